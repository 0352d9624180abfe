package app.friends;

public final class AddFriendScreen extends BaseScreen {
  private Menu form;
  public InputField phoneField;
  public InputField nicknameField;
  private Button submitButton;

  /**
   * Form with phone and nickname fields plus a search button that submits.
   */
  public AddFriendScreen() {
    super.screenType = 2;
    super.title = "添加好友";
    form = new Menu();
    form.setBounds(contentX, this.contentY, this.contentWidth, this.contentHeight);
    form.showBorder = false;
    form.rowSpacing = 6;
    form.topMargin = 8;

    font = Util.smallFont;
    // Fields take 4/5 of the form width. The nickname label is given the phone label's width so
    // the inputs line up.
    int width = 4 * form.width / 5;
    phoneField = new InputField("手机号码:", font,
                          width);
    // The input box is sized to the width of an 11-digit number.
    phoneField.setInputWidth(font.stringWidth("12332123432"));

    nicknameField = new InputField("昵称:", font,
                          width);
    nicknameField.setLabelWidth(phoneField.labelWidth);
    nicknameField.setInputWidth(font.stringWidth("12332123432"));

    submitButton = new Button("搜索", font);

    form.addItem(phoneField);
    form.addItem(nicknameField);
    form.addItem(submitButton);

    form.setSubmitItem(submitButton);

    form.select(0);
    add(form);
  }

public final void onItemAction(Object o, int a) {
    super.onItemAction(o, a);
    if(o==form){
      // The form index picks the editor mode for each field. Index 2 runs the search in the
      // background behind a loading indicator.
      switch (form.selectedIndex) {
      case 0: // phoneNumber
        Manager.getInstance().openEditor((byte) 3);
        break;
      case 1: // nickname
        Manager.getInstance().openEditor((byte)6);
        break;
      case 2: // submit
        Manager.showLoading();
        (new SubmitTask(this)).start();
    }
    }

  }

public final void handleInput() {
   super.handleInput();
   form.handleInput();
  }

public final void onBack() {
    ((MainCanvas) Manager.canvas).nextScreen = 5;
  }
}
