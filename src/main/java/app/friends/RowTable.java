package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * The items of a row, laid out when added: add and addText start a line, addInline and
 * addColumnText continue it. actions are the items left and right select; selectedIndex -1 means
 * none.
 */
public class RowTable {
  public int leftPadding;
  public byte rightPadding;
  public int itemSpacing;
  public int lineSpacing;
  public Font font = Common.defaultFont;
  public boolean bordered;
  public boolean wrapText;
  public boolean active;
  public int selectedIndex;
  public Vector actions = new Vector();
  public Vector items = new Vector();
  /**
   * This is the lowest y used by the items so far.
   */
  int bottom;

  public void setFocus(int i) {
    selectedIndex = i;
  }

  public void add(MenuItem m) {
    m.left = leftPadding;
    // The first item starts lineSpacing down. With spacing 8 and font height 16, the tops are 8
    // and then 32.
    m.top = bottom + lineSpacing;
    items.addElement(m);
    bottom = m.top + m.height;
  }

  public void addInline(MenuItem m) {
    // On an empty table there is no line to continue, so it starts one.
    if (items.size() == 0) {
      add(m);
      return;
    }
    MenuItem last = (MenuItem) items.lastElement();
    m.left = last.left + last.width + itemSpacing;
    m.top = last.top;
    items.addElement(m);
    // The line's bottom grows only if this item is taller.
    if (m.top + m.height > bottom) {
      bottom = m.top + m.height;
    }
  }

  public MenuItem addText(String s, int color) {
    MenuItem m = new MenuItem(color, s, font);
    add(m);
    return m;
  }

  public MenuItem addColumnText(String s, int color) {
    MenuItem m = new MenuItem(color, s, font);
    addInline(m);
    return m;
  }
}
