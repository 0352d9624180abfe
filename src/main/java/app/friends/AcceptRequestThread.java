/*
 * Background refresh run after a friend request is accepted. It reloads the friend page and the
 * request page, rebuilds the request list, gives that list focus and hides the loading indicator.
 */
package app.friends;

final class AcceptRequestThread
extends Thread {
  private FriendListScreen owner;

  AcceptRequestThread(FriendListScreen o) {
    owner = o;
  }

public final void run() {
    FriendListScreen.reloadFriendsStatic(owner);
    FriendListScreen.reloadRequestsStatic(owner);
    owner.components.removeElement(owner.friendMenu);
    owner.components.removeElement(owner.requestMenu);
    owner.buildRequestList();

    owner.add(owner.requestMenu);
    if(owner.friendMenu!=null)
      owner.friendMenu.active=false;
    owner.requestMenu.active = true;
    owner.requestMenu.refresh();
    GameClient.hideLoading();

  }
}
