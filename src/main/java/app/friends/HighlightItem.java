/*
 * Menu item that paints its label centred in the left half of the screen. It uses a blue bar and
 * white text when it is the parent's selected item and the parent is active. When selected but
 * inactive it uses a white bar and black text.
 */
package app.friends;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HighlightItem extends MenuItem {
  private BaseScreen owner;

  HighlightItem(BaseScreen o, String label, Font font) {
    super(0, label, font);
    owner = o;
  }

  public final void paintItem(Graphics g) {
    if (parent.getSelectedItem() == this) {
      if (parent.active) {
        g.setColor(0x3296d4);
        // Bars start at a left margin of screenWidth / 50 + 2, which is 6 px at 240 px.
        g.fillRect(owner.screenWidth / 50 + 2, this.top + 1, this.width, this.height - 1);
        g.setColor(0xffffff);
        // The text is centred in the left half, starting after a margin of screenWidth/50 + 2; at
        // 240 px this is x = 6 + 114/2 = 63.
        g.drawString(this.text, owner.screenWidth / 50 + 2 +
                       (owner.screenWidth / 2 - owner.screenWidth / 50 - 2) /
                       2,
                       this.top + ( (this.height - g.getFont().getHeight())
                                 >> 1
                                 ), Graphics.HCENTER | Graphics.TOP);
        // Returning here keeps the black text below from being drawn over the white label.
        return;
      } else {
        g.setColor(0xffffff);
        g.fillRect(owner.screenWidth / 50 + 2, this.top + 1, this.width, this.height - 1);
      }
    }
    // Unselected items skip both fills and draw only black text.
    g.setColor(0x0);
    g.drawString(this.text, owner.screenWidth / 50 + 2 +
                   (owner.screenWidth / 2 - owner.screenWidth / 50 - 2) /
                   2,
                   this.top + ( (this.height - g.getFont().getHeight())
                             >> 1
                             ), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Nothing is drawn over the item.
   */
  public final void paintOverlay(Graphics g, int offset) {
  }
}
