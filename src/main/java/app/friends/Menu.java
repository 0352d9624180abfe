package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A form: items stacked in lines inside the bounds. Up and left select the previous item, down and
 * right the next, FIRE passes the selected index to the listener.
 */
public class Menu extends Component {
  public Vector items = new Vector();
  public boolean active;
  public int selectedIndex;
  public int boundsX;
  public int boundsY;
  public int boundsWidth;
  public int boundsHeight;
  public int topMargin;
  public int lineSpacing;
  public boolean drawBackground = true;
  public boolean scrollable;
  public boolean scrollWrap;
  public Component focusedChild;
  /**
   * This is the number of pixels the items are moved up.
   */
  private int scroll;

  public void setWidth(int w) {
    width = w;
  }

  public void setBounds(int x, int y, int w, int h) {
    boundsX = x;
    boundsY = y;
    boundsWidth = w;
    boundsHeight = h;
    width = w;
  }

  public void add(MenuItem m) {
    m.parent = this;
    items.addElement(m);
  }

  /**
   * Needs an item before m. m is placed right after it with no gap and keeps the row's line.
   */
  public void addInline(MenuItem m) {
    add(m);
    m.inline = true;
    MenuItem last = (MenuItem) items.elementAt(items.size() - 2);
    m.left = last.left + last.width;
  }

  /**
   * add already starts a line, so there is nothing to mark.
   */
  public void breakAfter(MenuItem m) {
  }

  /**
   * Centres the form's submit button.
   */
  public void setSubmitItem(MenuItem m) {
    // Uses the current width, so call this after setBounds.
    m.left = (width - m.width) / 2;
  }

  /**
   * Selects item i and gives the menu the focus.
   */
  public void setFocus(int i) {
    selectedIndex = i;
    active = true;
    refresh();
  }

  public MenuItem getSelectedItem() {
    if (selectedIndex < 0 || selectedIndex >= items.size()) {
      return null;
    }
    return (MenuItem) items.elementAt(selectedIndex);
  }

  /**
   * Drops the selected row, e.g. after its data was deleted.
   */
  public void removeSelected() {
    // selectedIndex must be valid here; refresh then pulls it back inside the items.
    items.removeElementAt(selectedIndex);
    refresh();
  }

  public void refresh() {
    onLayout();
    updateSelection();
    MenuItem s = getSelectedItem();
    if (scrollable && s != null) {
      // Keeps the selected item in view. With boundsY 40, boundsHeight 100, an item top of 180,
      // height 20 and scroll 0, the bottom 200 is past 140, so scroll becomes 60.
      if (s.top - scroll < boundsY) {
        scroll = s.top - boundsY;
      } else if (s.top + s.height - scroll > boundsY + boundsHeight) {
        scroll = s.top + s.height - boundsY - boundsHeight;
      }
    }
  }

  /**
   * Inline items keep the line's y. Any other item starts lineSpacing below the lowest bottom so
   * far, and the first item starts at boundsY + topMargin.
   */
  public void onLayout() {
    int y = boundsY + topMargin;
    int bottom = y;
    for (int i = 0; i < items.size(); i++) {
      MenuItem m = (MenuItem) items.elementAt(i);
      if (!m.inline && i > 0) {
        y = bottom + lineSpacing;
      }
      m.top = y;
      if (y + m.height > bottom) {
        bottom = y + m.height;
      }
    }
  }

  /**
   * Keeps selectedIndex inside the items and gives the selected row's table the focus.
   */
  public void updateSelection() {
    int n = items.size();
    // An empty menu ends with selectedIndex -1.
    if (selectedIndex >= n) {
      selectedIndex = n - 1;
    }
    if (selectedIndex < 0 && n > 0) {
      selectedIndex = 0;
    }
    for (int i = 0; i < n; i++) {
      if (items.elementAt(i) instanceof RowItem) {
        ((RowItem) items.elementAt(i)).content.active = active && i == selectedIndex;
      }
    }
  }

  public void processKeys() {
    onKeyAction();
  }

  protected void onKeyAction() {
    switch (KeyState.action) {
      case Canvas.UP:
      case Canvas.LEFT:
        // The base form stops at the ends; ListMenu adds wrapping.
        if (selectedIndex > 0) {
          selectedIndex--;
        }
        break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
        if (selectedIndex < items.size() - 1) {
          selectedIndex++;
        }
        break;
      case Canvas.FIRE:
        listener.onItemAction(this, selectedIndex);
        // Returns before refresh, because the listener may replace the screen.
        return;
    }
    refresh();
  }

  public void paint(Graphics g) {
    // Layout runs on every paint, so changes to the items show without an explicit refresh.
    refresh();
    // The caller's clip is saved here and restored at the end.
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(boundsX, boundsY, boundsWidth, boundsHeight);
    if (drawBackground) {
      g.setColor(0xffffff);
      g.fillRect(boundsX, boundsY, boundsWidth, boundsHeight);
    }
    // Scrolling only moves drawing; item tops stay in menu coordinates.
    g.translate(0, -scroll);
    paintList(g);
    g.translate(0, scroll);
    g.setClip(cx, cy, cw, ch);
  }

  /**
   * Paints the items at boundsX, the selected one of an active menu framed.
   */
  public void paintList(Graphics g) {
    // Item left values are relative to boundsX.
    g.translate(boundsX, 0);
    for (int i = 0; i < items.size(); i++) {
      MenuItem m = (MenuItem) items.elementAt(i);
      m.paint(g);
      if (active && i == selectedIndex) {
        // MenuItem.paint has already undone its own shift, so the frame needs left applied again.
        g.translate(m.left, 0);
        m.paintOverlay(g, 1);
        g.translate(-m.left, 0);
      }
    }
    g.translate(-boundsX, 0);
  }
}
