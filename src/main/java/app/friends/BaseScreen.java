package app.friends;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A titled page: a 25 px title bar, the content area below it and a 25 px soft-key bar. The right
 * soft key calls onBack.
 */
public class BaseScreen extends Container {
  public String pageTitle = "";
  public int pageMode;
  public Font pageFont = Common.defaultFont;
  /**
   * These read GameClient.canvas when the screen is built, so the canvas must exist first.
   */
  public int screenWidth = GameClient.canvas.getWidth();
  public int contentX;
  public int contentY = 25;
  public int contentWidth = screenWidth;
  /**
   * Leaves 25 px each for the title and soft-key bars: a 320 px canvas gives 270.
   */
  public int contentHeight = GameClient.canvas.getHeight() - 50;

  public void update() {
    if (KeyState.action == KeyState.BACK) {
      onBack();
    }
  }

  /**
   * Adds a two-tab bar; gap is the margin left of each tab's text.
   */
  public Menu createTabs(String first, String second, int x, int y, int w, int h, int gap) {
    Menu bar = new SelectList();
    bar.setBounds(x, y, w, h);
    for (int i = 0; i < 2; i++) {
      MenuItem tab = new HighlightItem(this, i == 0 ? first : second, pageFont);
      // Tabs sit end to end from 0: w 240 and gap 10 give two 110 px tabs at 0 and 110.
      tab.width = w / 2 - gap;
      tab.left = i * tab.width;
      tab.top = y;
      tab.height = h;
      bar.add(tab);
    }
    add(bar);
    return bar;
  }

  /**
   * A list menu over the content area whose one row shows t.
   */
  Menu contentMenu(RowTable t) {
    Menu m = new ListMenu();
    m.setBounds(contentX, contentY, contentWidth, contentHeight);
    RowItem row = new RowItem();
    row.width = contentWidth;
    row.setContent(t);
    m.add(row);
    return m;
  }

  public void paint(Graphics g) {
    int h = contentY + contentHeight;
    g.setColor(0x59a9de);
    g.fillRect(0, 0, screenWidth, contentY);
    // The soft-key bar starts where the content area ends.
    g.fillRect(0, h, screenWidth, 25);
    g.setColor(0xffffff);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    g.drawString(pageTitle, screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
    g.setFont(Common.defaultFont);
    g.drawString("选择", 4, h + 5, Graphics.TOP | Graphics.LEFT);
    // Only mode 2 draws the back label, though update calls onBack in every mode.
    if (pageMode == 2) {
      g.drawString("返回", screenWidth - 4, h + 5, Graphics.TOP | Graphics.RIGHT);
    }
    // Components paint last, over the bars.
    super.paint(g);
  }
}
