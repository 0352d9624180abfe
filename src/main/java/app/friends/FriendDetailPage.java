/*
 * friendId, friendInfo and friendName must be set before construction. The constructor runs
 * loadData before buildMenu, so relation is known when the action row is chosen. FIRE on an action
 * deletes or adds by relation, shows loading and starts RemoveItemTask. Back leads to screen 7.
 */
package app.friends;

/**
 * A ranked player (index 11): the entry's text and, after the server's relation, "删除好友",
 * "加为好友" or nothing while a request is pending. RemoveItemTask reloads it after either.
 */
public final class FriendDetailPage extends BaseScreen {
  public static String friendId;
  public static String friendInfo;
  public static String friendName;
  Menu detailMenu;
  private String relation;

  public FriendDetailPage() {
    pageTitle = friendName;
    pageMode = 2;
    loadData(this);
    buildMenu(this);
    add(detailMenu);
    detailMenu.active = true;
    detailMenu.refresh();
  }

  static void loadData(FriendDetailPage p) {
    // Any relation other than "friend" or "requested", including null, makes buildMenu offer
    // "加为好友".
    p.relation = (String) GameClient.record("/op/friends/detail?id=" + friendId).get("relation");
  }

  static void buildMenu(FriendDetailPage p) {
    RowTable t = new RowTable();
    t.leftPadding = 5;
    t.lineSpacing = 4;
    Common.addWrappedText(t, friendInfo, p.contentWidth - 10, 0);
    if ("friend".equals(p.relation)) {
      t.actions.addElement(t.addText("删除好友", 0x59a9de));
    } else if ("requested".equals(p.relation)) {
      // With no action and selectedIndex -1, onItemAction returns at once, so a pending request
      // can't be sent twice.
      t.selectedIndex = -1;
      t.addText("已发送好友请求", 0xadadad);
    } else {
      t.actions.addElement(t.addText("加为好友", 0x59a9de));
    }
    p.detailMenu = p.contentMenu(t);
  }

  public final void update() {
    super.update();
    detailMenu.processKeys();
  }

  public final void onItemAction(Object o, int index) {
    if (((RowItem) detailMenu.getSelectedItem()).content.selectedIndex == -1) {
      return;
    }
    // Not being "friend" here means no relation, since the requested case never reaches this line.
    if ("friend".equals(relation)) {
      GameClient.deleteFriend(friendId);
    } else {
      GameClient.addFriend(friendId);
    }
    GameClient.showLoading();
    (new RemoveItemTask(this)).start();
  }

  public final void onBack() {
    GameClient.canvas.nextScreen = 7;
  }
}
