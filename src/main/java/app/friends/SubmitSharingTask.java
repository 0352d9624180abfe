package app.friends;

final class SubmitSharingTask extends Thread {
  private SharingPage page;

  SubmitSharingTask(SharingPage p) {
    page = p;
  }

  /**
   * Posts the form off the UI thread, hides loading, and reloads the page only when the server
   * accepted it.
   */
  public final void run() {
    page.submitted = SharingPage.updateSharingSetting(SharingPage.getSubmitUrl(page), page.nameTF.text, page.password, SharingPage.getSourceParam(page));
    // Loading is hidden before the reload. submitted stays on the page for later checks.
    GameClient.hideLoading();
    if (page.submitted) {
      page.reloadPage();
    }
  }
}
