/*
 * Runs on its own thread to reload a FriendDetailPage: loads data, swaps the old detailMenu for a
 * rebuilt active one, then hides loading.
 */
package app.friends;

final class RemoveItemTask extends Thread
{
    private FriendDetailPage page=null;

    RemoveItemTask(FriendDetailPage thePage)
    {
        super();
        page=thePage;
    }

    public final void run()
    {
        FriendDetailPage.loadData(page);
        page.components.removeElement(page.detailMenu);
        FriendDetailPage.buildMenu(page);
        page.add(page.detailMenu);
        page.detailMenu.active = true;
        page.detailMenu.refresh();

        GameClient.hideLoading();
    }
}
