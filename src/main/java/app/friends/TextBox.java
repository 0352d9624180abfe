/*
 * Draws a label and, to its right, a white input box with a blue-grey outline that shows the
 * item's text, or one asterisk per character when inputMode equals passwordMode. The constructor
 * splits the given width between label and input, and both setters keep width equal to labelWidth
 * plus inputWidth.
 */
package app.friends;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A labelled one-line input. The text is typed in MIDP's editor (MainCanvas.requestInput).
 */
public class TextBox extends MenuItem {
  public String label;
  public int labelWidth;
  public int inputMode = TextField.ANY;
  /**
   * Masking compares by equality, so only a mode exactly equal to this value is drawn as
   * asterisks.
   */
  public int passwordMode = TextField.PASSWORD;
  private int inputWidth;

  public TextBox(String label, Font font, int width) {
    super(0, "", font);
    this.label = label;
    // A 40-pixel label gives labelWidth 44; with width 200 the input box gets the other 156
    // pixels.
    labelWidth = font.stringWidth(label) + 4;
    inputWidth = width - labelWidth;
    this.width = width;
    // The 6 extra pixels leave 3 above the text, matching the top + 3 used when drawing.
    height = font.getHeight() + 6;
  }

  public void setLabelWidth(int w) {
    labelWidth = w;
    width = labelWidth + inputWidth;
  }

  public void setInputWidth(int w) {
    inputWidth = w;
    width = labelWidth + inputWidth;
  }

  public void setInputMode(int mode) {
    inputMode = mode;
  }

  public void paintItem(Graphics g) {
    g.setColor(0);
    g.drawString(label, 0, top + 3, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xffffff);
    g.fillRect(labelWidth, top, inputWidth, height);
    g.setColor(0x7f9db9);
    // One pixel less on each side keeps the outline inside the filled box.
    g.drawRect(labelWidth, top, inputWidth - 1, height - 1);
    String s = text;
    if (inputMode == passwordMode) {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
        b.append('*');
      }
      s = b.toString();
    }
    g.setColor(0);
    g.drawString(s, labelWidth + 3, top + 3, Graphics.TOP | Graphics.LEFT);
  }
}
