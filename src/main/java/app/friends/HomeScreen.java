/*
 * Builds the platform's start list, one row per NAMES entry, each holding a single blue text
 * action. FIRE on a row looks up the same position in SCREENS and hands that index to the canvas
 * to build next.
 */
package app.friends;

import core.GameData;
import javax.microedition.lcdui.Display;

/**
 * The platform's home (index 0): one row per part, back returns to the game.
 */
final class HomeScreen extends BaseScreen {
  private static final String[] NAMES = {"好友", "排行", "分享", "账户设置"};
  /**
   * Parallel to NAMES, so an entry must be added to both at the same position.
   */
  private static final int[] SCREENS = {5, 7, 10, 8};
  private Menu menu;

  HomeScreen() {
    pageTitle = "游戏社区";
    pageMode = 2;
    menu = new ListMenu();
    menu.setBounds(contentX, contentY, contentWidth, contentHeight);
    menu.scrollWrap = true;
    for (int i = 0; i < NAMES.length; i++) {
      RowItem row = new RowItem();
      row.width = menu.width;
      RowTable t = new RowTable();
      t.leftPadding = 10;
      t.lineSpacing = 8;
      t.actions.addElement(t.addText(NAMES[i], 0x59a9de));
      row.setContent(t);
      menu.add(row);
    }
    add(menu);
    menu.active = true;
    menu.refresh();
  }

  public final void update() {
    super.update();
    menu.processKeys();
  }

  public final void onItemAction(Object o, int index) {
    // Takes effect at the start of the canvas's next tick.
    GameClient.canvas.nextScreen = SCREENS[index];
  }

  public final void onBack() {
    // Showing the game's displayable hides this canvas, and hideNotify then stops its frame loop.
    Display.getDisplay(GameData.instance.midlet).setCurrent(GameData.instance.game);
  }
}
