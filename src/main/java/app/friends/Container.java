package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the components of a screen or dialog, paints them in order and passes them its events.
 */
public class Container {
  public Vector components = new Vector();

  public void add(Component c) {
    // Setting listener here routes the component's actions to this container.
    c.listener = this;
    components.addElement(c);
  }

  public void onItemAction(Object o, int index) {
  }

  public void onBack() {
  }

  /**
   * Called once a frame with KeyState set.
   */
  public void update() {
  }

  public void paint(Graphics g) {
    // Add order is paint order; later components draw over earlier ones.
    for (int i = 0; i < components.size(); i++) {
      ((Component) components.elementAt(i)).paint(g);
    }
  }
}
