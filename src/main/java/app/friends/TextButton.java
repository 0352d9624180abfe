/*
 * Paints a filled rectangle with centred text: style 1 uses a blue fill with white text, any other
 * style a pale fill with black text, and a focused button gets an overlay. processKeys always
 * reports action code 0.
 */
package app.friends;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A button. style 1 is filled. processKeys fires the listener; the caller checks the key.
 */
public class TextButton extends MenuItem {
  public boolean focused;
  public int style;

  public TextButton(String text, Font font) {
    // Text 60 pixels wide gives a 76-pixel button, 8 pixels of padding on each side.
    this(text, font, font.stringWidth(text) + 16);
  }

  public TextButton(String text, Font font, int width) {
    super(0, text, font);
    this.width = width;
    height = font.getHeight() + 6;
  }

  public void processKeys() {
    listener.onItemAction(this, 0);
  }

  public void paintItem(Graphics g) {
    g.setColor(style == 1 ? 0x59a9de : 0xdde9f2);
    g.fillRect(0, top, width, height);
    g.setColor(style == 1 ? 0xffffff : 0);
    // With height = font height + 6, the offset (height - font height) / 2 is 3.
    g.drawString(text, width / 2, top + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    if (focused) {
      paintOverlay(g, 1);
    }
  }
}
