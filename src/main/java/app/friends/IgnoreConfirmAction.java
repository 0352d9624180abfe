package app.friends;

final class IgnoreConfirmAction extends ConfirmDialog {
  private FriendListScreen owner;

  IgnoreConfirmAction(FriendListScreen o) {
    owner = o;
  }

  /**
   * Button index 1 ignores the selected request and reloads the request page.
   */
  public final void onConfirm() {
    // Any other button does nothing here.
    if (selectedButton == 1) {
      FriendListScreen.ignoreRequestStatic(owner, FriendListScreen.selectedFriend);
    }
  }
}
