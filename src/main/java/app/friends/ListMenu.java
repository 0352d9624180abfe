package app.friends;

import javax.microedition.lcdui.Canvas;

/**
 * A vertical list of RowItems: up and down move the row, left and right the selected row's
 * action, FIRE passes the row index to the listener. scrollWrap wraps at the ends.
 */
public class ListMenu extends Menu {
  protected void onKeyAction() {
    int n = items.size();
    switch (KeyState.action) {
      case Canvas.UP:
        if (selectedIndex > 0) {
          selectedIndex--;
        } else if (scrollWrap) {
          // On an empty list this gives -1, which getSelectedItem reads as no selection.
          selectedIndex = n - 1;
        }
        break;
      case Canvas.DOWN:
        if (selectedIndex < n - 1) {
          selectedIndex++;
        } else if (scrollWrap) {
          selectedIndex = 0;
        }
        break;
      case Canvas.LEFT:
      case Canvas.RIGHT:
        // Expects a selected RowItem; an empty list or another item type throws here.
        RowTable t = ((RowItem) getSelectedItem()).content;
        int i = t.selectedIndex + (KeyState.action == Canvas.LEFT ? -1 : 1);
        // Moving left or right stops at the ends and does not wrap.
        if (i >= 0 && i < t.actions.size()) {
          t.selectedIndex = i;
        }
        break;
      case Canvas.FIRE:
        listener.onItemAction(this, selectedIndex);
        // Returns before refresh, because the listener may already have replaced the screen.
        return;
    }
    refresh();
  }
}
