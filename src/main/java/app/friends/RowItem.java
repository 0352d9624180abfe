/*
 * Draws the items of its RowTable instead of plain text, shifting each by marginLeft plus the
 * item's own left and by the row's top. It frames the table's selected action only while the table
 * is active.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

/**
 * A list row holding a RowTable; its height follows the table.
 */
public class RowItem extends MenuItem {
  public RowTable content;
  public int marginLeft;
  public int marginRight;

  public void setContent(RowTable t) {
    content = t;
    // The row's height is the table's bottom plus one more lineSpacing.
    height = t.bottom + t.lineSpacing;
  }

  public void paintItem(Graphics g) {
    for (int i = 0; i < content.items.size(); i++) {
      MenuItem m = (MenuItem) content.items.elementAt(i);
      g.setFont(m.font);
      g.translate(marginLeft + m.left, top);
      m.paintItem(g);
      if (content.active && content.selectedIndex >= 0 && content.actions.elementAt(content.selectedIndex) == m) {
        m.paintOverlay(g, 1);
      }
      g.translate(-marginLeft - m.left, -top);
    }
  }
}
