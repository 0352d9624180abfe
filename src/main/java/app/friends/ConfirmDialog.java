/*
 * The dialog keeps only the chosen button index and the message; update acts on the frame's
 * KeyState.action and paint draws an 80 px box centred vertically with 20 px side margins. Because
 * FIRE clears slot 1 before onConfirm runs, whatever onConfirm puts in slot 1 stays there.
 */
package app.friends;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Modal box in screen slot 1 with buttons 0 "取消" and 1 "确定". Left and right choose, FIRE closes
 * it and calls onConfirm, back closes it.
 */
public class ConfirmDialog extends Container {
  public int selectedButton;
  private String message;

  public void setMessage(String s) {
    message = s;
  }

  public void onConfirm() {
  }

  public void update() {
    switch (KeyState.action) {
      case Canvas.LEFT:
      case Canvas.RIGHT:
        // With two buttons, both LEFT and RIGHT flip 0 and 1; selectedButton starts at 0, so "取消"
        // is chosen first.
        selectedButton = 1 - selectedButton;
        break;
      case Canvas.FIRE:
        GameClient.screens[1] = null;
        onConfirm();
        break;
      case KeyState.BACK:
        GameClient.screens[1] = null;
        break;
    }
  }

  public void paint(Graphics g) {
    Font f = Common.defaultFont;
    int w = GameClient.canvas.getWidth() - 40;
    int y = GameClient.canvas.getHeight() / 2 - 40;
    g.setFont(f);
    g.setColor(0x59a9de);
    g.fillRect(20, y, w, 80);
    g.setColor(0xffffff);
    g.fillRect(22, y + 2, w - 4, 76);
    g.setColor(0);
    g.drawString(message, 20 + w / 2, y + 12, Graphics.TOP | Graphics.HCENTER);
    for (int i = 0; i < 2; i++) {
      // Button centres sit at a quarter and three quarters of the box: a 240 px canvas gives w 200
      // and x 70 and 170.
      int x = 20 + w / 4 + i * w / 2;
      if (i == selectedButton) {
        g.setColor(0x3296d4);
        g.fillRect(x - 25, y + 44, 50, f.getHeight() + 6);
      }
      g.setColor(i == selectedButton ? 0xffffff : 0);
      g.drawString(i == 0 ? "取消" : "确定", x, y + 47, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
