package app.friends;

final class SubmitTask extends Thread {
  private AddFriendScreen owner;

  SubmitTask(AddFriendScreen o) {
    owner = o;
  }

  /**
   * Searches by phone when one is typed, else by nickname, and shows the results; with both
   * fields empty it only says so.
   */
  public final void run() {
    // A phone number wins when both fields are filled.
    if (owner.phoneField.text.length() > 0) {
      SearchResultScreen.setSearchArgs(owner.phoneField.text, "phone");
    } else if (owner.nicknameField.text.length() > 0) {
      SearchResultScreen.setSearchArgs(owner.nicknameField.text, "nickname");
    } else {
      GameClient.showMessage("请输入手机号码或昵称");
      GameClient.hideLoading();
      return;
    }
    // The screen is replaced from this thread while loading still holds the frame loop back.
    // screens[1] is left as it was.
    GameClient.screens[0] = new SearchResultScreen();
    GameClient.hideLoading();
  }
}
