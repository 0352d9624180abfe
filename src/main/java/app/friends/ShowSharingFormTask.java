package app.friends;

final class ShowSharingFormTask extends Thread {
  private SharingPage page;

  ShowSharingFormTask(SharingPage p) {
    page = p;
  }

  /**
   * Shows the chosen entry's form in place of the list, with an empty password; back then returns
   * to page 10.
   */
  public final void run() {
    page.buildFormMenu();
    // The password is cleared so an earlier entry is not sent again.
    page.password = "";
    page.components.removeElement(page.sharingMenu);
    page.sharingMenu.active = false;
    page.add(page.formMenu);
    page.formMenu.setFocus(0);
    // Recorded so that back returns to page 10 instead of leaving.
    SharingPage.setPendingAction(page, 1);
    GameClient.hideLoading();
  }
}
