/*
 * Form screen for finding a user to add, with a phone box, a nickname box and a search button.
 * Choosing a box requests text input from GameClient with a mode byte; choosing the button shows
 * the loading indicator and runs SubmitTask in its own thread.
 */
package app.friends;

public final class AddFriendScreen extends BaseScreen {
  private Menu form;
  public TextBox phoneField;
  public TextBox nicknameField;
  private TextButton submitButton;

  public AddFriendScreen() {
    super.pageMode = 2;
    super.pageTitle = "添加好友";
    form = new Menu();
    form.setBounds(contentX, this.contentY, this.contentWidth, this.contentHeight);
    form.drawBackground = false;
    form.lineSpacing = 6;
    form.topMargin = 8;

    pageFont = Common.defaultFont;
    int width = 4 * form.width / 5;
    phoneField = new TextBox("手机号码:", pageFont,
                          width);
    // The input width is the pixel width of an 11-digit sample string.
    phoneField.setInputWidth(pageFont.stringWidth("12332123432"));

    nicknameField = new TextBox("昵称:", pageFont,
                          width);
    // The nickname label takes the phone label's width so both inputs start at the same x.
    nicknameField.setLabelWidth(phoneField.labelWidth);
    nicknameField.setInputWidth(pageFont.stringWidth("12332123432"));

    submitButton = new TextButton("搜索", pageFont);

    form.add(phoneField);
    form.add(nicknameField);
    form.add(submitButton);

    form.setSubmitItem(submitButton);

    form.setFocus(0);
    add(form);
  }

public final void onItemAction(Object o, int a) {
    super.onItemAction(o, a);
    if(o==form){
      switch (form.selectedIndex) {
      case 0: // phoneNumber
        GameClient.getInput().requestInput((byte) 3);
        break;
      case 1: // nickname
        GameClient.getInput().requestInput((byte)6);
        break;
      case 2: // submit
        GameClient.showLoading();
        (new SubmitTask(this)).start();
    }
    }

  }

public final void update() {
   super.update();
   form.processKeys();
  }

public final void onBack() {
    GameClient.canvas.nextScreen = 5;
  }
}
