/*
 * Covers the ranking, account-settings and sharing pages opened by indices 7, 8 and 10: the
 * titles, the text of each row's selected action, and the messages and server changes that follow
 * a submit.
 */
package app.friends;

import static org.junit.Assert.*;

import org.junit.Test;

public class PagesTest extends PlatformTest {
  /**
   * Returns the text of the action currently selected in the row's table.
   */
  static String actionText(Menu m, int row) {
    RowTable t = ((RowItem) m.items.elementAt(row)).content;
    return ((MenuItem) t.actions.elementAt(t.selectedIndex)).text;
  }

  @Test
  public void rankingLeavesOpenThePlayerAndTheLinkPage() throws Exception {
    open(7);
    press(FIRE);
    press(DOWN);
    press(FIRE);
    press(FIRE);
    FriendDetailPage p = (FriendDetailPage) GameClient.screens[0];
    assertEquals("1. 张三  58600分", p.pageTitle);
    // The detail page keeps the friend's id in a static field.
    assertEquals("1001", FriendDetailPage.friendId);
    assertTrue(rowText(p.detailMenu, 0).startsWith("张三：总积分58600"));
    assertEquals("删除好友", actionText(p.detailMenu, 0));
    press(KeyState.BACK);
    press(DOWN);
    press(DOWN);
    press(FIRE);
    LinkPage l = (LinkPage) GameClient.screens[0];
    assertEquals("排行说明", l.pageTitle);
    // The link page also keeps its id in a static field; "0" is the id of the ranking note.
    assertEquals("0", LinkPage.linkId);
  }

  @Test
  public void aPermissionChangeReachesTheServer() throws Exception {
    AccountSettingsPage a = (AccountSettingsPage) open(8);
    press(FIRE);
    press(DOWN);
    assertEquals("允许", actionText(a.confirmMenu, 1));
    press(FIRE);
    assertEquals("已允许", GameClient.message);
    // After a successful change the row's action switches to the opposite choice.
    assertEquals("拒绝", actionText(a.confirmMenu, 1));
    press(KeyState.BACK);
    // BACK reopens the settings as a new page object rather than returning to the old one.
    assertTrue(GameClient.screens[0] instanceof AccountSettingsPage && GameClient.screens[0] != a);
  }

  @Test
  public void theBindFormPostsNameAndPasswordWithItsHiddenFields() throws Exception {
    AccountSettingsPage a = (AccountSettingsPage) open(8);
    press(DOWN);
    press(FIRE);
    press(FIRE);
    press(FIRE);
    // The name with an ampersand must come back unchanged in the message.
    type("zhang&san");
    press(DOWN);
    press(FIRE);
    type("secret");
    // The typed password is stored on the page.
    assertEquals("secret", a.password);
    press(DOWN);
    press(FIRE);
    assertEquals("已绑定新浪微博账号zhang&san", GameClient.message);
    assertEquals("拒绝", actionText(a.confirmMenu, 0));
  }

  @Test
  public void anEmptyPasswordIsRefusedThenTheSharingIsBound() throws Exception {
    SharingPage s = (SharingPage) open(10);
    press(FIRE);
    press(FIRE);
    type("zhangsan");
    press(DOWN);
    press(DOWN);
    press(FIRE);
    // Submitting with an empty password shows the refusal; UP then returns to the password field.
    assertEquals("用户名或者密码不能为空！！", GameClient.message);
    press(UP);
    press(FIRE);
    type("secret");
    press(DOWN);
    press(FIRE);
    assertEquals("已绑定新浪微博账号zhangsan", GameClient.message);
    // An extra frame lets the sharing page reload and show its bound state.
    frame();
    s = (SharingPage) GameClient.screens[0];
    assertEquals("分享到新浪微博（已绑定）", rowText(s.sharingMenu, 0));
  }
}
