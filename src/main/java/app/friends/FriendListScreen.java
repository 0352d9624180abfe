/*
 * Shows the user's friends and pending friend requests as two paged lists under an add button and
 * a two-tab bar. Focus moves down from the button to the tab bar and then to the list of the
 * selected tab; update sends keys only to whichever of these holds focus. Each list is rebuilt
 * whole and swapped into components. Fetches run in ShowFriendsThread, ShowRequestsThread or
 * AcceptRequestThread through the static helpers here. Page counts come from GameClient's shared
 * pageCount and currentPage, copied straight after each fetch.
 */
package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class FriendListScreen extends BaseScreen {
  /**
   * Replaced by a new ListMenu on each buildFriendList call; callers remove the old one from
   * components before adding the new one.
   */
  public Menu friendMenu;
  /**
   * Page to request next, starting at 1. Each fetch overwrites it with the page the server
   * returned, and the pager adds or subtracts one from that value.
   */
  private int pageIndex = 1;
  private int pageSize = 10;
  private int pageCount;
  private int currentPage;
  /**
   * Separate paging state for the request list, so each tab keeps its own page.
   */
  private int requestPageIndex = 1;
  private int requestPageSize = 10;
  private int requestPageCount;
  private int requestCurrentPage;
  /**
   * Friends on the current page in row order: row i of friendMenu maps to element i, which
   * onItemAction and the delete dialog rely on.
   */
  public Vector friendVector;
  private Vector requestVector;
  private TextButton addButton;
  /**
   * Static so DeleteConfirmAction reads the friend chosen here when it confirms.
   */
  public static Friend selectedFriend = null;
  private Menu tabBar;
  public Menu requestMenu;
  /**
   * Running y position during layout: contentY + 2, then the 21 px button, then 2, then the 25 px
   * tab bar, so both lists start at contentY + 50.
   */
  private int contentTop;

  public FriendListScreen() {
    super.pageTitle = "好友";
    super.pageMode = 2;
    // The first friend page is fetched on the calling thread before layout. requestMenu is not
    // built here and stays null until the request tab is first chosen.
    this.reloadFriends();

    pageFont = Common.defaultFont;
    this.contentTop = contentY;
    this.contentTop+=2 ;
    addButton = new TextButton("添加好友", Common.buttonFont,
                          Common.buttonFont.stringWidth("添加好友"));

    // Centres the button: with contentWidth 240 and a 60 px button, left is contentX + 90.
    addButton.left = contentX + (contentWidth - addButton.width) / 2;
    addButton.top = this.contentTop;
    addButton.height = 21;
    addButton.focused = false;
    addButton.style = 1;
    addButton.font = Common.buttonFont;

    add(addButton);
    this.contentTop += addButton.height;

    this.contentTop += 2;

    // tab bar
    tabBar = createTabs("好友列表", "好友请求", contentX, this.contentTop, contentWidth, 25, 6);
    tabBar.active = true;
    tabBar.refresh();

    this.contentTop += 25;
    this.buildFriendList();
    add(friendMenu);

    friendMenu.active = false; 
  }

  /**
   * Reads GameClient.pageCount and currentPage right after the fetch, since those values belong to
   * the last call. pageIndex is set to the page the server returned.
   */
  private void reloadFriends() {

    friendVector = GameClient.getFriends(this.pageIndex, this.pageSize);
    this.pageCount = GameClient.pageCount;
    this.currentPage = GameClient.currentPage;
    this.pageIndex = this.currentPage;
  }

/**
 * At most one branch runs per call, checked in this order: add button, tab bar, friend list,
 * request list.
 */
public final void update() {
    super.update();

    if (addButton.focused) {
      switch (KeyState.lastAction) {
        case Canvas.DOWN:
          addButton.focused = false;
          tabBar.active = true;
          break;
        // FIRE lets the button act and then falls through to return; any key other than DOWN also
        // returns without moving focus.
        case Canvas.FIRE:
          addButton.processKeys();
        default:
          return;
      }
    } else if (tabBar.active) {
      tabBar.processKeys();
      // Up moves focus to the add button. Down moves it into the list for the
      // selected tab.
      switch (KeyState.action) {
        case Canvas.UP:
          addButton.focused = true;
          tabBar.active = false;
          break;
        case Canvas.DOWN:
          if (tabBar.selectedIndex == 0) {
            addButton.focused = false;
            tabBar.active = false;
            friendMenu.active = true;
            friendMenu.refresh();
          } else if (tabBar.selectedIndex == 1) {
            addButton.focused = false;
            tabBar.active = false;
            requestMenu.active = true;
            requestMenu.refresh();
          }
          break;
      }
    } else if (this.friendMenu != null && this.friendMenu.active) {
      // Up from the first row returns focus to the tab bar. The row's action table is deactivated
      // and selectedIndex is set to -1 so no row stays highlighted.
      if (KeyState.action == Canvas.UP && (this.friendMenu.selectedIndex == 0 || friendMenu.items.size() == 0)) {
        tabBar.active = true;
        friendMenu.active = false;
        ( (RowItem) friendMenu.getSelectedItem()).content.active = false;
        friendMenu.selectedIndex = -1;
        friendMenu.updateSelection();
      } else {
        friendMenu.processKeys();
      }
    } else if (this.requestMenu != null && requestMenu.active) {
      // Same hand-back to the tab bar for the request list.
      if (KeyState.action == Canvas.UP && (this.requestMenu.selectedIndex == 0 || requestMenu.items.size() == 0)) {
        tabBar.active = true;
        requestMenu.active = false;
        ( (RowItem) requestMenu.getSelectedItem()).content.active = false;
        requestMenu.selectedIndex = -1;
        requestMenu.updateSelection();
      } else {
        requestMenu.processKeys();
      }

    }
  }

public final void onItemAction(Object o, int a) {
    super.onItemAction(o, a);
    if (o == addButton) {
      GameClient.canvas.nextScreen = 52;
    } else if (o == tabBar) {
      // The friends tab rebuilds from the cached friendVector without fetching. Both lists stay
      // inactive, so focus remains on the tab bar until DOWN.
      if (tabBar.selectedIndex == 0) { // friends
        components.removeElement(requestMenu);
        components.removeElement(friendMenu);

        buildFriendList();
        components.addElement(friendMenu);

        friendMenu.active = false;
        if (requestMenu != null) {
          requestMenu.active = false;
        }
      } else if (tabBar.selectedIndex == 1) { // requests
        // Nothing is cached on the first visit, so the page is fetched in ShowRequestsThread,
        // which builds the list and gives it focus itself.
        if(requestMenu==null){
          goToRequestPage();
          return;
        }   
        components.removeElement(friendMenu);
        components.removeElement(requestMenu);

        buildRequestList();
        components.addElement(requestMenu);

        friendMenu.active = false;
        requestMenu.active = false;
        
        
      }
    } else if (o == friendMenu) {
      MenuItem choiceItem =
          friendMenu.getSelectedItem();
      // kind 0 is a friend row; kind 1 is handled as the pager row, whose buttons include 上一页
      // (previous page).
      switch (choiceItem.kind) {
        case 0:
          selectedFriend = (Friend) friendVector.
              elementAt(friendMenu.selectedIndex);
          // The row table's selectedIndex picks the action in the order buildFriendList added
          // them: 0 send message, 1 view details, 2 delete.
          if ( ((RowItem) friendMenu.getSelectedItem()).content.selectedIndex == 0) {
            SendMessageScreen.recipient =
                (Friend) friendVector.elementAt(friendMenu.selectedIndex);
            GameClient.canvas.nextScreen = 9;
          } else if ( ( (RowItem) friendMenu.getSelectedItem()).content.selectedIndex == 1) {
             Common.log("...............xiang xi ye............");
             
             FriendDetailScreen.friend =
                 (Friend) friendVector.elementAt(friendMenu.selectedIndex);
            FriendDetailScreen.sourceTitle="好友首页";
            
              GameClient.canvas.nextScreen=111;
              
             Common.log("...............xiang xi ye............"); 
          }

          else if ( ( (RowItem) friendMenu.getSelectedItem()).content.selectedIndex == 2) {
              selectedFriend =
                  (Friend) friendVector.elementAt(friendMenu.selectedIndex);

                DeleteConfirmAction action;
                (action = new DeleteConfirmAction(this)).setMessage("确认删除?");
                // The dialog is stored in GameClient.screens[1]; the deletion happens only in its
                // onConfirm.
                GameClient.screens[1] = action;
            }
          break;
        case 1:
          RowTable it = ( (RowItem) choiceItem).content;
          // -1 means no pager button is focused. Any button other than previous page counts as
          // next: from page 3, previous requests page 2 and next requests page 4.
          if (it.selectedIndex == -1) {
            return;
          } else if ( ( (MenuItem) it.actions.elementAt(it.selectedIndex)).text.
                     equals("上一页")) {
            Common.log("...prePage");
            pageIndex--;
            goToFriendPage();
          } else {
            Common.log("...nextPage");
            pageIndex++;
            goToFriendPage();
          }
          break;
      }
    } else if (o == requestMenu) {
      RowTable it;
      MenuItem choiceItem =
          requestMenu.getSelectedItem();
      switch (choiceItem.kind) {
        case 0:
          selectedFriend = (Friend) requestVector.
              elementAt(requestMenu.selectedIndex);
          if ( ((RowItem) requestMenu.getSelectedItem()).content.selectedIndex == 0) {
            // The accept call runs on this thread before the loading indicator appears; only the
            // reload of both lists runs in AcceptRequestThread.
            GameClient.acceptRequest(selectedFriend.
                                   id);
            GameClient.showLoading();
            (new AcceptRequestThread(this)).start();
          } else if ( ( (RowItem) requestMenu.getSelectedItem()).content.selectedIndex == 1) {
            IgnoreConfirmAction action;
            (action = new IgnoreConfirmAction(this)).setMessage("确认忽略?");
            GameClient.screens[1] = action;
          }
          break;
        case 1:
          it = ( (RowItem) choiceItem).content;
          if (it.selectedIndex == -1) {
            return;
          } else if ( ( (MenuItem) it.actions.elementAt(it.selectedIndex)).text.
                     equals("上一页")) {
            Common.log("...prePage");
            requestPageIndex--;
            goToRequestPage();
          } else {
            Common.log("...nextPage");
            requestPageIndex++;
            goToRequestPage();
          }
          break;
      }
    }
  }

  /**
   * 创建朋友列表
   */
public final void buildFriendList() {
    this.friendMenu = new ListMenu();
    this.friendMenu.setWidth(contentWidth);
    this.friendMenu.scrollable = true;
    this.friendMenu.active = false;
    this.friendMenu.listener = this;

    // Each friend becomes one row holding a RowTable: nickname, phone, then the actions send, view
    // and delete, appended in that order to match onItemAction's indices 0 to 2.
    for (int i = 0; i < friendVector.size(); i++) {
      Friend user = (Friend) friendVector.
          elementAt(i);
      RowItem userItem = new RowItem();

      userItem.width = this.friendMenu.width;

      RowTable menuTable = new RowTable();
      menuTable.leftPadding = 5;
      menuTable.itemSpacing = 2;
      menuTable.lineSpacing = 2;
      menuTable.font = Common.defaultFont;
      menuTable.bordered = false;
      userItem.setContent(menuTable);
      // nickName
      menuTable.addText(user.nickname, 0);

      // A nickname at least half the screen width minus 10 px wide (110 px on a 240 px screen)
      // gets its phone through addText instead of a column at half the list width.
      if (Common.defaultFont.stringWidth(user.nickname) >=
          this.screenWidth / 2 -
          10) {
        menuTable.addText(String.valueOf(user.phonePrefix) +
                              user.phoneNumber, 0);
      } else {
        // phoneNumber
        menuTable.addColumnText(String.valueOf(user.phonePrefix) +
                              user.phoneNumber, 0)
            .left = this.friendMenu.width / 2;
      }

      // send message
      menuTable.actions.addElement
          (menuTable.addText("发信息", 0x59a9de));

      // view
      MenuItem tempItem ;
      tempItem =
       new MenuItem(0x59a9de, "查看",
                               menuTable.font);
      menuTable.addInline(tempItem);

      // Inline actions get 5 px of extra left offset when the screen is under 200 px wide, and 10
      // px otherwise.
      if (this.screenWidth < 200) {
        tempItem.left += 5;
      } else {
        tempItem.left += 10;
      }

      // The item just added is read back as items.lastElement() and registered as an action.
      menuTable.actions.addElement
          (menuTable.items.lastElement());

      // delete
      tempItem =
       new MenuItem(0x59a9de, "删除",
                               menuTable.font);
      menuTable.addInline(tempItem);

      if (this.screenWidth < 200) {
        tempItem.left += 5;
      } else {
          tempItem.left += 10;
      }

      menuTable.actions.addElement
          (menuTable.items.lastElement());

      menuTable.active = false;
      menuTable.setFocus(0);

      userItem.setContent(menuTable);

      this.friendMenu.add(userItem);
      userItem.setContent(menuTable);
    }

    // An empty page gets a placeholder row instead of a pager; its byte argument is screenWidth /
    // 40, which is 6 at 240 px.
    if (friendVector.size() == 0) {
      this.friendMenu.add(Common.createEmptyItem(this.friendMenu.
                                       width, (byte) (this.screenWidth / 40)));
    } else {
      Common.addPager(this.friendMenu, this.screenWidth,
                               this.pageCount, this.currentPage);
    }

    this.friendMenu.setBounds(contentX, contentTop,
                           this.contentWidth, this.contentHeight + 25 - contentTop);
    friendMenu.active = false;

  }

public final void onBack() {
    GameClient.canvas.nextScreen = 0;
  }

  private void goToFriendPage() {
    GameClient.showLoading();
    (new ShowFriendsThread(this)).start();
  }

  private void goToRequestPage() {
    GameClient.showLoading();
    (new ShowRequestsThread(this)).start();
  }

  /**
   * 创建请求列表
   */
public final void buildRequestList() {
    this.requestMenu = new ListMenu();
    this.requestMenu.setWidth(contentWidth);
    this.requestMenu.scrollable = true;
    this.requestMenu.active = false;

    this.requestMenu.listener = this;

    // Request rows have only two actions, accept (0) and reject (1), matching the request branch
    // of onItemAction.
    for (int i = 0; i < requestVector.size(); i++) {
      Friend user =
          (Friend)requestVector.elementAt(i);
      RowItem userItem = new RowItem();

      userItem.width = this.friendMenu.width;

      RowTable menuTable = new RowTable();
      menuTable.leftPadding = 5;
      menuTable.itemSpacing = 2;
      menuTable.lineSpacing = 2;
      menuTable.font = Common.defaultFont;
      menuTable.bordered = false;
      userItem.setContent(menuTable);
      // nickName
      menuTable.addText(user.nickname, 0);

      // phoneNumber
      menuTable.addColumnText(String.valueOf(user.phonePrefix) +
                            user.phoneNumber, 0)
          .left = this.friendMenu.width / 2;

      // add
      menuTable.actions.addElement
          (menuTable.addText("添加", 0x59a9de));

      // reject
      MenuItem tempItem ;
      tempItem =
       new MenuItem(0x59a9de, "拒绝",
                               menuTable.font);
      menuTable.addInline(tempItem);
      // Reject starts at half the list width.
      tempItem.left = this.requestMenu.width /
          2;
      menuTable.actions.addElement
          (menuTable.items.lastElement());

      menuTable.active = false;
      menuTable.setFocus(0);

      userItem.setContent(menuTable);

      this.requestMenu.add(userItem);

      userItem.setContent(menuTable);

    }

    if (requestVector.size() == 0) {
      this.requestMenu.add(Common.createEmptyItem(requestMenu.
                                        width, (byte) (this.screenWidth / 40)));
    } else {
      Common.addPager(this.requestMenu, this.screenWidth,
                               this.requestPageCount, this.requestCurrentPage);
    }

    this.requestMenu.setBounds(contentX, contentTop,
                            this.contentWidth, this.contentHeight + 25 - contentTop);
    requestMenu.active = false;

  }

  /**
   * Package-level entry points that let the worker threads reload data kept in private fields.
   */
  static void reloadFriendsStatic(FriendListScreen obj) {
    obj.reloadFriends();
  }

  static void reloadRequestsStatic(FriendListScreen obj) {

    // Same pattern as reloadFriends, for requests: the shared GameClient page values are copied
    // right after the fetch, before another call can replace them.
    obj.requestVector = GameClient.getFriendRequests(obj.requestPageIndex,
                                       obj.requestPageSize);
    obj.requestPageCount = GameClient.pageCount;
    obj.requestCurrentPage = GameClient.currentPage;
    obj.requestPageIndex = obj.requestCurrentPage;
  }

  /**
   * Ignores a friend request and then reloads the request page.
   */
  static void ignoreRequestStatic(FriendListScreen obj,
                                 Friend user) {
    GameClient.ignoreRequest(user.id);
    obj.goToRequestPage();
  }

}
