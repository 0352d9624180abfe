package app.friends;

import javax.microedition.lcdui.Graphics;

/**
 * Root of menus and items. Container.add sets listener, which receives onItemAction.
 */
public class Component {
  public int left;
  public int top;
  public int width;
  public int height;
  /**
   * Null until Container.add; then the container it was last added to.
   */
  public Container listener;
  public boolean useLastAction;

  public void paint(Graphics g) {
  }

  public void processKeys() {
  }
}
