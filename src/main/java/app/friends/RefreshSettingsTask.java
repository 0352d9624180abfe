package app.friends;

final class RefreshSettingsTask extends Thread {
  private AccountSettingsPage page;

  RefreshSettingsTask(AccountSettingsPage p) {
    page = p;
  }

  /**
   * Fetches the chosen setting's items and shows them in place of the other menus; back then
   * returns to page 8.
   */
  public final void run() {
    // The list is fetched before the old menus are removed.
    AccountSettingsPage.loadSettingList(page);
    // Any of these menus may not have been built yet.
    Menu[] old = {page.settingsMenu, page.confirmMenu, page.formMenu};
    for (int i = 0; i < old.length; i++) {
      if (old[i] != null) {
        page.components.removeElement(old[i]);
        old[i].active = false;
      }
    }
    AccountSettingsPage.buildConfirmMenu(page);
    page.add(page.confirmMenu);
    // Set active before refresh so the first row's table takes the focus.
    page.confirmMenu.active = true;
    page.confirmMenu.refresh();
    AccountSettingsPage.markPendingRefresh();
    // Loading is hidden last, because the frame loop skips keys and painting until then.
    GameClient.hideLoading();
  }
}
