/*
 * Background reload for FriendDetailScreen. It calls its static reload and removes infoMenu and
 * any existing listMenu. It then adds a rebuilt listMenu with focus, deactivates infoMenu and
 * hides the loading indicator.
 */
package app.friends;

final class ShowSearchThread
    extends Thread {
  private FriendDetailScreen owner;

  ShowSearchThread(FriendDetailScreen o) {
    this.owner = o;
  }

  public final void run() {
    FriendDetailScreen.reloadListStatic(owner);
    owner.components.
        removeElement(owner.infoMenu);
    if (owner.listMenu != null) {
      owner.components.removeElement
          (owner.listMenu);
    }

    owner.buildListMenu();
    owner.add(owner.listMenu);
    owner.listMenu.active = true;
    if (owner.infoMenu != null) {
      owner.infoMenu.active = false;
    }

    owner.listMenu.refresh();
    GameClient.hideLoading();
  }
}
