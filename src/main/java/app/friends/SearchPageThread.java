package app.friends;

final class SearchPageThread extends Thread {
  private SearchResultScreen owner;

  SearchPageThread(SearchResultScreen o) {
    owner = o;
  }

  /**
   * Loads the requested result page, swaps in a fresh list with focus, then hides loading.
   */
  public final void run() {
    SearchResultScreen.loadResultsStatic(owner);
    // The old list is removed before the new one is built, so it never shows twice.
    owner.components.removeElement(owner.resultMenu);
    SearchResultScreen.buildResultsStatic(owner);
    owner.add(owner.resultMenu);
    owner.resultMenu.active = true;
    // setFocus also activates the list and lays it out.
    owner.resultMenu.setFocus(0);
    GameClient.hideLoading();
  }
}
