package app.friends;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text item. left is relative to its menu or row, top is in its menu's coordinates. kind 0 is a
 * data row, 1 a pager or placeholder row.
 */
public class MenuItem extends Component {
  public int color;
  public String text;
  public Font font;
  public int kind;
  public Menu parent;
  boolean inline;

  public MenuItem() {
  }

  public MenuItem(int color, String text, Font font) {
    this.color = color;
    this.text = text;
    this.font = font;
    // Width and height come from the font, so font must not be null here.
    width = font.stringWidth(text);
    height = font.getHeight();
  }

  public void paint(Graphics g) {
    // left is applied here and top in paintItem.
    g.translate(left, 0);
    if (font != null) {
      g.setFont(font);
    }
    paintItem(g);
    g.translate(-left, 0);
  }

  public void paintItem(Graphics g) {
    g.setColor(color);
    g.drawString(text, 0, top, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Frame of the focused item, offset pixels outside it.
   */
  public void paintOverlay(Graphics g, int offset) {
    g.setColor(0x3296d4);
    // drawRect covers w + 1 pixels. With offset 1 and width 50 the rect spans x -1 to 50, one
    // pixel outside each edge.
    g.drawRect(-offset, top - offset, width + 2 * offset - 1, height + 2 * offset - 1);
  }
}
