/*
 * Background reload of the current request page. It fetches the page, removes both lists from the
 * owner's components and adds a rebuilt request list with focus, then hides the loading indicator.
 */
package app.friends;

final class ShowRequestsThread
extends Thread {
  private FriendListScreen owner;

  ShowRequestsThread(FriendListScreen o) {
    owner = o;
  }

public final void run() {
    FriendListScreen.reloadRequestsStatic(owner);
  owner.components.removeElement(owner.friendMenu);
  owner.components.removeElement(owner.requestMenu);

  owner.buildRequestList();
owner.add(owner.requestMenu);
owner.requestMenu.active = true;
if(owner.friendMenu!=null)
  owner.friendMenu.active = false;
owner.requestMenu.refresh();
GameClient.hideLoading();

}
}
