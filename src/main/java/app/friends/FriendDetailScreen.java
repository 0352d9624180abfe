/*
 * The static friend and sourceTitle must be set before construction, which reads the detail record
 * and builds infoMenu. listMenu, once built and active, takes the keys in place of infoMenu. "发信息"
 * sets the recipient and moves to screen 9; "TA的好友" and the pager's buttons start
 * ShowSearchThread, which uses reloadListStatic and buildListMenu. Back returns to screen 53 when
 * the source was "好友搜索结果", otherwise to screen 5.
 */
package app.friends;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A friend's detail (index 111): nickname, phone and the server's detail text, with the actions
 * "发信息" and "TA的好友". The latter swaps in the friend's own paged friend list (ShowSearchThread).
 */
public final class FriendDetailScreen extends BaseScreen {
  public static Friend friend;
  public static String sourceTitle;
  public Menu infoMenu;
  public Menu listMenu;
  private Vector list;
  private int listPage = 1;

  public FriendDetailScreen() {
    pageTitle = friend.nickname;
    pageMode = 2;
    Hashtable detail = GameClient.record("/op/friends/detail?id=" + friend.id);
    RowTable t = new RowTable();
    t.leftPadding = 5;
    t.itemSpacing = 20;
    t.lineSpacing = 4;
    t.addText(friend.nickname, 0);
    t.addText(friend.phonePrefix + friend.phoneNumber, 0);
    if (detail.get("detail") != null) {
      Common.addWrappedText(t, (String) detail.get("detail"), contentWidth - 10, 0x808080);
    }
    t.actions.addElement(t.addText("发信息", 0x59a9de));
    t.actions.addElement(t.addColumnText("TA的好友", 0x59a9de));
    infoMenu = contentMenu(t);
    add(infoMenu);
    infoMenu.active = true;
    infoMenu.refresh();
  }

  public final void update() {
    super.update();
    if (listMenu != null && listMenu.active) {
      listMenu.processKeys();
    } else {
      infoMenu.processKeys();
    }
  }

  public final void onItemAction(Object o, int index) {
    // Action 0 is "发信息"; from infoMenu, only "TA的好友" gets past this, loading page listPage.
    if (o == infoMenu && ((RowItem) infoMenu.getSelectedItem()).content.selectedIndex == 0) {
      SendMessageScreen.recipient = friend;
      GameClient.canvas.nextScreen = 9;
      return;
    }
    if (o == listMenu) {
      RowTable t = ((RowItem) listMenu.getSelectedItem()).content;
      // Friend rows have no actions, and the empty row is kind 1 but has selectedIndex -1, so only
      // a pager button changes the page.
      if (listMenu.getSelectedItem().kind != 1 || t.selectedIndex == -1) {
        return;
      }
      // On page 3 of 5 the pager has both buttons: choosing "上一页" sets listPage to 2, "下一页" to 4.
      listPage += "上一页".equals(((MenuItem) t.actions.elementAt(t.selectedIndex)).text) ? -1 : 1;
    }
    GameClient.showLoading();
    (new ShowSearchThread(this)).start();
  }

  public final void onBack() {
    GameClient.canvas.nextScreen = "好友搜索结果".equals(sourceTitle) ? 53 : 5;
  }

  static void reloadListStatic(FriendDetailScreen o) {
    o.list = GameClient.pagedList("/op/friends/friend_list?uid=" + friend.id + "&page=" + o.listPage + "&size=10");
    // listPage takes the page the server reports, so later steps count from that page, not from
    // the requested one.
    o.listPage = GameClient.currentPage;
  }

  public void buildListMenu() {
    listMenu = new ListMenu();
    listMenu.setBounds(contentX, contentY, contentWidth, contentHeight);
    listMenu.scrollable = true;
    for (int i = 0; i < list.size(); i++) {
      Friend f = (Friend) list.elementAt(i);
      RowItem row = new RowItem();
      row.width = contentWidth;
      RowTable t = new RowTable();
      t.leftPadding = 5;
      t.lineSpacing = 4;
      t.selectedIndex = -1;
      t.addText(f.nickname, 0);
      // The phone column starts at half the content width, 120 px on a 240 px screen.
      t.addColumnText(f.phonePrefix + f.phoneNumber, 0).left = contentWidth / 2;
      row.setContent(t);
      listMenu.add(row);
    }
    // An empty list gets the placeholder row and no pager; otherwise the pager follows the friend
    // rows.
    if (list.size() == 0) {
      listMenu.add(Common.createEmptyItem(contentWidth, (byte) 5));
    } else {
      Common.addPager(listMenu, screenWidth, GameClient.pageCount, GameClient.currentPage);
    }
  }
}
