/*
 * Drives the friends screens against the local server that PlatformTest starts, pressing keys two
 * frames at a time and typing through the editor, then checks both the menus and the server's
 * records. Screen 5 lists friends and requests; screen 52 is the add-friend form.
 */
package app.friends;

import static org.junit.Assert.*;

import org.junit.Test;

public class FriendsTest extends PlatformTest {
  @Test
  public void friendListPagesForwardAndBack() throws Exception {
    FriendListScreen s = (FriendListScreen) open(5);
    // A page holds 10 friends plus a pager row at index 10, which makes 11 items.
    assertEquals(11, s.friendMenu.items.size());
    assertEquals("张三", rowText(s.friendMenu, 0));
    press(DOWN);
    s.friendMenu.setFocus(10);
    // FIRE on the pager opens page 2, whose first friend is 1011.
    press(FIRE);
    assertEquals("1011", ((Friend) s.friendVector.elementAt(0)).id);
    s.friendMenu.setFocus(10);
    press(RIGHT);
    // On page 2 the pager offers previous and next, so RIGHT selects next; page 3 has one friend
    // and its pager row.
    press(FIRE);
    assertEquals(2, s.friendMenu.items.size());
    assertEquals("阿明", rowText(s.friendMenu, 0));
    assertEquals("3/3", rowText(s.friendMenu, 1));
    s.friendMenu.setFocus(1);
    // The last page offers only previous, which leads back to page 2.
    press(FIRE);
    assertEquals("1011", ((Friend) s.friendVector.elementAt(0)).id);
  }

  @Test
  public void deleteConfirmedInTheDialogRemovesTheRow() throws Exception {
    FriendListScreen s = (FriendListScreen) open(5);
    press(DOWN);
    press(RIGHT);
    press(RIGHT);
    // DOWN enters the list and two RIGHT presses select row 0's third action, which opens a
    // confirm dialog in screens[1].
    press(FIRE);
    assertTrue(GameClient.screens[1] instanceof DeleteConfirmAction);
    press(RIGHT);
    // RIGHT then FIRE confirms; the dialog closes and the server's first friend becomes 1002.
    press(FIRE);
    assertNull(GameClient.screens[1]);
    assertEquals(10, s.friendMenu.items.size());
    assertEquals("李四", rowText(s.friendMenu, 0));
    assertEquals("1002", ((Friend) GameClient.getFriends(1, 10).elementAt(0)).id);
  }

  @Test
  public void deletingTheLastFriendOfAPageReloadsWithFocus() throws Exception {
    FriendListScreen s = (FriendListScreen) open(5);
    press(DOWN);
    s.friendMenu.setFocus(10);
    press(FIRE);
    s.friendMenu.setFocus(10);
    press(RIGHT);
    press(FIRE);
    s.friendMenu.setFocus(0);
    press(RIGHT);
    press(RIGHT);
    // Deletes the only friend on page 3, which makes the list reload the previous page.
    press(FIRE);
    press(RIGHT);
    press(FIRE);
    assertEquals(11, s.friendMenu.items.size());
    assertTrue(s.components.contains(s.friendMenu));
    // The reloaded menu must still be on screen and active so that DOWN moves the focus.
    assertTrue(s.friendMenu.active);
    press(DOWN);
    assertEquals(1, s.friendMenu.selectedIndex);
  }

  @Test
  public void acceptAndIgnoreRequests() throws Exception {
    FriendListScreen s = (FriendListScreen) open(5);
    press(RIGHT);
    // RIGHT from the list switches to the request menu, which has 4 rows.
    assertEquals(4, s.requestMenu.items.size());
    press(DOWN);
    press(FIRE);
    assertEquals(3, s.requestMenu.items.size());
    // Accepting the first request adds it to the friend list, where it appears on page 3.
    assertEquals("1022", ((Friend) GameClient.getFriends(3, 10).elementAt(1)).id);
    press(RIGHT);
    press(FIRE);
    // Ignoring goes through its own confirm dialog.
    assertTrue(GameClient.screens[1] instanceof IgnoreConfirmAction);
    press(RIGHT);
    press(FIRE);
    assertEquals(2, s.requestMenu.items.size());
    assertEquals("1024", ((Friend) GameClient.getFriendRequests(1, 10).elementAt(0)).id);
    // An ignored request is not added, so page 3 still holds only 2 friends.
    assertEquals(2, GameClient.getFriends(3, 10).size());
  }

  /** Fills the add-friend form through the editor and runs the search. */
  SearchResultScreen search(String phone, String nickname) throws Exception {
    // FIRE opens the editor for the phone field, DOWN and FIRE the nickname, and a last DOWN and
    // FIRE submits.
    open(52);
    press(FIRE);
    type(phone);
    press(DOWN);
    press(FIRE);
    type(nickname);
    press(DOWN);
    press(FIRE);
    return (SearchResultScreen) GameClient.screens[0];
  }

  @Test
  public void searchByPhoneAndByNickname() throws Exception {
    // A phone number finds 2 rows, and a one-character nickname part finds 7.
    SearchResultScreen r = search("13810063352", "");
    assertEquals(2, r.resultMenu.items.size());
    assertEquals("小明", rowText(r.resultMenu, 0));
    r = search("", "阿");
    assertEquals(7, r.resultMenu.items.size());
    assertEquals("阿杰", rowText(r.resultMenu, 0));
  }

  @Test
  public void searchWithBothFieldsEmptySaysSo() throws Exception {
    open(52);
    // Two DOWN presses reach the search button with both fields empty; a message is shown and the
    // form stays open.
    press(DOWN);
    press(DOWN);
    press(FIRE);
    assertEquals("请输入手机号码或昵称", GameClient.message);
    assertTrue(GameClient.screens[0] instanceof AddFriendScreen);
  }

  @Test
  public void addAFoundUser() throws Exception {
    search("", "晓东");
    // The relation goes from none to requested once FIRE on the found row sends a request.
    assertEquals("none", GameClient.record("/op/friends/detail?id=1029").get("relation"));
    press(FIRE);
    assertEquals("已向晓东发送好友请求", GameClient.message);
    assertEquals("requested", GameClient.record("/op/friends/detail?id=1029").get("relation"));
  }

  @Test
  public void sendAMessageFromTheDetail() throws Exception {
    open(5);
    press(DOWN);
    press(RIGHT);
    press(FIRE);
    FriendDetailScreen d = (FriendDetailScreen) GameClient.screens[0];
    assertEquals("张三", d.pageTitle);
    press(FIRE);
    SendMessageScreen m = (SendMessageScreen) GameClient.screens[0];
    press(FIRE);
    type("晚上一起打");
    press(DOWN);
    press(FIRE);
    assertEquals("信息已发送", GameClient.message);
    assertTrue(GameClient.screens[0] instanceof FriendListScreen);
    // The sent message shows up at the end of the friend's detail record.
    assertTrue(((String) GameClient.record("/op/friends/detail?id=1001").get("detail")).endsWith("收到我的信息1条"));
  }
}
