package app.friends;

final class AcceptRequestThread
extends Thread {
  private TabbedListScreen owner;

  AcceptRequestThread(TabbedListScreen o) {
    owner = o;
  }

/**
 * Runs in the background: reloads and rebuilds the second list, shows it with focus, and hides the
 * loading indicator last.
 */
public final void run() {
    owner.currentList = null;
    TabbedListScreen.reloadStatic(owner);
    ((Container) owner).components.removeElement(owner.firstList);
    ((Container) owner).components.removeElement(owner.secondList);
    TabbedListScreen.rebuildStatic(owner);

    owner.add(owner.secondList);
    if(owner.firstList!=null)
      owner.firstList.active=false;
    owner.secondList.active = true;
    owner.secondList.refresh();
    Manager.hideLoading();

  }
}
