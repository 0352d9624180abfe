/*
 * Menu variant where only Left and Right change the selection, and the listener is told after each
 * move. The list is painted over a filled blue background.
 */
package app.friends;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class SelectList extends Menu {
  public final void onLayout() {
  }

  protected final void onKeyAction() {
    // The focused child handles the keys first, and the selection can still move afterwards.
    if (this.focusedChild != null) {
        this.focusedChild.processKeys();
    }
    int key = KeyState.action;
    // useLastAction makes KeyState.lastAction the key source instead of KeyState.action.
    if (this.useLastAction) {
        key = KeyState.lastAction;
    }
    // only left (2) and right (5) move the selection
    if (key != Canvas.LEFT && key != Canvas.RIGHT) {
        return;
    }
    if (key == Canvas.LEFT) {
        this.selectedIndex--;
    }
    else {
        this.selectedIndex++;
    }
    this.updateSelection();
    super.listener.onItemAction(this, selectedIndex);
  }

  public final void paintList(Graphics g) {
    g.setColor(0x59a9de);
    g.fillRect(this.boundsX, this.boundsY, this.boundsWidth, this.boundsHeight);
    super.paintList(g);
  }
}
