/*
 * Shows one page of user search results for a keyword and type set earlier through setSearchArgs.
 * The constructor fetches the first page on the calling thread, builds the list and gives it
 * focus. Each row offers add-friend and view actions. A pager row changes pages by running
 * SearchPageThread in the background. Paging values come from the shared GameClient.pageCount and
 * currentPage, copied right after each fetch.
 */
package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class SearchResultScreen extends BaseScreen {
  private int pageIndex = 1;
  private int pageSize = 10;
  private int pageCount;
  private int currentPage;
  /**
   * Static so they can be set before the screen is built; the constructor fetches with them at
   * once.
   */
  private static String searchKeyword;
  private static String searchType;
  public Menu resultMenu;
  private Vector resultVector;

public static void setSearchArgs(String keyword, String type) {
    searchKeyword = keyword;
    searchType = type;
  }

public SearchResultScreen() {
  super.pageMode = 2;
  super.pageTitle = "搜索结果";
  this.loadResults();
  this.buildResults();
  this.add(this.resultMenu);
  this.resultMenu.active = true;
  this.resultMenu.setFocus(0);
}


  private void buildResults() {
    resultMenu = new ListMenu();
    this.resultMenu.setWidth(screenWidth);
    this.resultMenu.scrollable = true;
    this.resultMenu.setBounds(contentX, this.contentY, this.contentWidth, this.contentHeight);

    for(int i = 0;i<resultVector.size();i++){
      Friend user =
          (Friend)resultVector.elementAt(i);
      RowItem userItem = new RowItem();

      userItem.width = this.resultMenu.width;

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
    MenuItem
        tempText;
        // The phone is shown as prefix followed by number, in a column at half the list width.
        tempText = new MenuItem(0, (new StringBuffer(String.valueOf(user.phonePrefix))).append(user.
        phoneNumber).toString(), menuTable.font);
    menuTable.addInline(tempText);
    tempText.left = this.resultMenu.width / 2;

    // add
    menuTable.actions.addElement
        (menuTable.addText("添加好友", 0x59a9de));

    // view
    MenuItem tempItem ;
    // View is added after add, so onItemAction treats index 0 as add and any other index as view.
    tempItem =
     new MenuItem(0x59a9de, "查看",
                             menuTable.font);
    menuTable.addInline(tempItem);
    tempItem.left = this.resultMenu.width /
        2;
    menuTable.actions.addElement
        (menuTable.items.lastElement());

    menuTable.active = false;
    menuTable.setFocus(0);

    userItem.setContent(menuTable);

    this.resultMenu.add(userItem);

    userItem.setContent(menuTable);

    }
    // An empty result page shows a placeholder row instead of a pager.
    if (resultVector.size() == 0) {
      this.resultMenu.add(Common.createEmptyItem(this.resultMenu.
                                       width, (byte) (this.screenWidth / 40)));
    }else{
      Common.addPager(this.resultMenu, this.screenWidth,pageCount,currentPage);
    }
  }

  private void goToResultPage(){
    GameClient.showLoading();
    (new SearchPageThread(this)).start();
  }

  /**
   * GameClient.pageCount and currentPage are read straight after the search. pageIndex is set to the
   * page the server returned.
   */
  private void loadResults(){
  this.resultVector = GameClient.searchUsers(this.searchKeyword,this.searchType,this.pageIndex,this.pageSize);
  this.pageCount = GameClient.pageCount;
  this.currentPage = GameClient.currentPage;
  this.pageIndex = this.currentPage;
  }

public final void update() {
    super.update();
    if (this.resultMenu.active){
      switch(KeyState.action){
        case Canvas.UP:
          // Up on the first row sets selectedIndex to the item count, one past the last index,
          // before processKeys handles the same key.
          if(this.resultMenu.selectedIndex==0)
            this.resultMenu.selectedIndex = (short) this.resultMenu.items.size();
          break;
        default:
          ;

      }
      }
    // Forced active on every update, so the list always keeps focus on this screen.
    this.resultMenu.active=true;
    this.resultMenu.processKeys();
  }

public final void onItemAction(Object o, int a) {
    super.onItemAction(o, a);
    if(o == resultMenu){
      RowTable it;
      MenuItem choiceItem = this.resultMenu.getSelectedItem();
      switch(choiceItem.kind){
        case 0:

          if(((RowItem)resultMenu.getSelectedItem()).content.selectedIndex == 0){
            // Adding sends the request on this thread, with no loading indicator, and the screen
            // stays open.
            GameClient.addFriend(((Friend)resultVector.elementAt(this.resultMenu.selectedIndex)).id);
          }else{
            FriendDetailScreen.friend = (Friend)resultVector.elementAt(this.resultMenu.selectedIndex);
            FriendDetailScreen.sourceTitle="好友搜索结果";
            GameClient.canvas.nextScreen = 111;
          }
          break;
        case 1:
          it = ((RowItem)choiceItem).content;
          // Pager: the previous-page button lowers pageIndex and any other button raises it, then
          // SearchPageThread fetches that page.
          if(it.selectedIndex == -1){
            return;
          }else if(((MenuItem)it.actions.elementAt(it.selectedIndex)).text.equals("上一页")){
            pageIndex--;
            goToResultPage();
          }else{
            pageIndex++;
            goToResultPage();
          }
          break;
      }
    }

  }

public final void onBack() {
    GameClient.canvas.nextScreen = 52;
  }

  /**
   * Package-level access to the private load and build steps.
   */
  static void loadResultsStatic(SearchResultScreen obj) {
      obj.loadResults();
  }

  static void buildResultsStatic(SearchResultScreen obj) {
      obj.buildResults();
  }
}
