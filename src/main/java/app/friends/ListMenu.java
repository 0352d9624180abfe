package app.friends;

/**
 * A vertical list of RowItems: up and down move the row, left and right the selected row's
 * action, FIRE passes the row index to the listener. scrollWrap wraps at the ends.
 */
public class ListMenu extends Menu {
  protected void onKeyAction() {
    int n = items.size();
    switch (KeyState.action) {
      case 1:
        if (selectedIndex > 0) {
          selectedIndex--;
        } else if (scrollWrap) {
          selectedIndex = n - 1;
        }
        break;
      case 6:
        if (selectedIndex < n - 1) {
          selectedIndex++;
        } else if (scrollWrap) {
          selectedIndex = 0;
        }
        break;
      case 2:
      case 5:
        RowTable t = ((RowItem) getSelectedItem()).content;
        int i = t.selectedIndex + (KeyState.action == 2 ? -1 : 1);
        if (i >= 0 && i < t.actions.size()) {
          t.selectedIndex = i;
        }
        break;
      case 8:
        listener.onItemAction(this, selectedIndex);
        return;
    }
    refresh();
  }
}
