/*
 * Shows one link's text as wrapped lines in a content menu. The caller must set title and linkId
 * before requesting index 12, because the constructor reads them.
 */
package app.friends;

/**
 * A text page fetched by linkId (index 12).
 */
public final class LinkPage extends BaseScreen {
  public static String title;
  public static String url;
  public static String linkId;
  private Menu menu;

  public LinkPage() {
    pageTitle = title;
    pageMode = 2;
    // A failed fetch or a missing text key gives an empty page.
    String text = (String) GameClient.record("/op/games/" + GameClient.gameId + "/link?id=" + linkId).get("text");
    RowTable t = new RowTable();
    t.leftPadding = 5;
    t.lineSpacing = 4;
    t.selectedIndex = -1;
    Common.addWrappedText(t, text == null ? "" : text, contentWidth - 10, 0);
    menu = contentMenu(t);
    add(menu);
  }

  public final void onBack() {
    GameClient.canvas.nextScreen = 7;
  }
}
