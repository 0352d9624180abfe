/*
 * Background reload of the current friend page. It fetches the page, removes both lists from the
 * owner's components and adds a rebuilt friend list with focus, then hides the loading indicator.
 */
package app.friends;

final class ShowFriendsThread
extends Thread {
  private FriendListScreen owner;

  ShowFriendsThread(FriendListScreen o) {
    owner = o;
  }

public final void run() {
FriendListScreen.reloadFriendsStatic(owner);
  owner.components.removeElement(owner.friendMenu);
  owner.components.removeElement(owner.requestMenu);

owner.buildFriendList();
owner.add(owner.friendMenu);
owner.friendMenu.active = true;
if(owner.requestMenu!=null)
  owner.requestMenu.active = false;
owner.friendMenu.refresh();
GameClient.hideLoading();

}
}
