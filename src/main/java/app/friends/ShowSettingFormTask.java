package app.friends;

final class ShowSettingFormTask extends Thread {
  private AccountSettingsPage page;

  ShowSettingFormTask(AccountSettingsPage p) {
    page = p;
  }

  /**
   * Shows the bind form in place of the items, with an empty password.
   */
  public final void run() {
    AccountSettingsPage.buildFormMenu(page);
    // The password is cleared so an earlier entry is not sent again.
    page.password = "";
    page.components.removeElement(page.confirmMenu);
    page.confirmMenu.active = false;
    page.add(page.formMenu);
    // setFocus also activates the form and lays it out.
    page.formMenu.setFocus(0);
    GameClient.hideLoading();
  }
}
