/*
 * Builds a two-item form: a content text box and a centred send button. Sending runs on a worker
 * thread while loading is shown, so the canvas pauses input and form painting until the post
 * finishes.
 */
package app.friends;

/**
 * Writes a message to recipient (index 9): the text box opens the editor (code 7), "发送" posts it
 * and returns to the friend list.
 */
public final class SendMessageScreen extends BaseScreen implements Runnable {
  public static Friend recipient;
  public TextBox contentField;
  private Menu form;

  public SendMessageScreen() {
    // recipient must be set before index 9 is requested, because it is read here.
    pageTitle = "发信息给" + recipient.nickname;
    pageMode = 2;
    form = new Menu();
    form.setBounds(contentX, contentY, contentWidth, contentHeight);
    form.drawBackground = false;
    form.lineSpacing = 6;
    form.topMargin = 8;
    contentField = new TextBox("内容:", pageFont, 4 * form.width / 5);
    form.add(contentField);
    TextButton send = new TextButton("发送", pageFont);
    form.add(send);
    form.setSubmitItem(send);
    add(form);
    form.active = true;
  }

  public final void update() {
    super.update();
    form.processKeys();
  }

  public final void onItemAction(Object o, int index) {
    if (index == 0) {
      GameClient.getInput().requestInput((byte) 7);
    } else {
      GameClient.showLoading();
      (new Thread(this)).start();
    }
  }

  public final void run() {
    if (GameClient.sendMessage(recipient.id, contentField.text)) {
      // On failure the form stays open, showing the server's msg or the network error.
      GameClient.canvas.nextScreen = 5;
    }
    GameClient.hideLoading();
  }

  public final void onBack() {
    GameClient.canvas.nextScreen = 5;
  }
}
