package app.friends;

final class RefreshSharingTask extends Thread {
  RefreshSharingTask(SharingPage p) {
  }

  /**
   * Asks for a fresh sharing page (10), which fetches the list again.
   */
  public final void run() {
    // Set before loading is hidden, so the first frame after loading builds the new page.
    GameClient.canvas.nextScreen = 10;
    GameClient.hideLoading();
  }
}
