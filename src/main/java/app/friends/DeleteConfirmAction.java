/*
 * Confirmation dialog for deleting selectedFriend. When button 1 is chosen and the server delete
 * succeeds, the matching row is removed locally; if the page is then empty it is reloaded in a
 * background thread.
 */
package app.friends;

final class DeleteConfirmAction extends ConfirmDialog {
  private FriendListScreen owner;

  DeleteConfirmAction(FriendListScreen o) {
    owner = o;
  }

public final void onConfirm() {
    if (selectedButton == 1) {
      boolean removed = GameClient.deleteFriend(FriendListScreen.selectedFriend.id);
      if (removed) {
        owner.friendVector.removeElementAt(owner.friendMenu.selectedIndex);
        owner.friendMenu.removeSelected();

        if (owner.friendVector.size()==0){
          GameClient.showLoading();
          (new ShowFriendsThread(owner)).start();
        }
  }
}
}
}
