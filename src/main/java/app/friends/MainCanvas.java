/*
 * Runs the platform UI on a MIDP canvas. A thread started in showNotify calls tick, repaint and
 * serviceRepaints about every 50 ms until hideNotify clears loop. keyPressed keeps only the latest
 * key, tick turns it into KeyState.action for one frame, and paint draws screens[0], then
 * screens[1], then any timed message. Text entry switches to a system TextBox; commandAction
 * returns to the canvas and writes the text into the field that requestInput chose.
 */
package app.friends;

import core.GameData;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The platform's full-screen canvas. Each frame it builds the screen nextScreen asks for (even the
 * one showing), then gives the frame's key to the dialog in screens[1] or else to the screen in
 * screens[0]. While loading is shown it neither handles keys nor paints the screen, because a
 * worker thread is rebuilding it.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
  /**
   * A value of -1 means no change is pending. It starts at 0, which create maps to HomeScreen, so
   * the first tick builds the home screen.
   */
  public int nextScreen;
  /**
   * Holds only the last press since the previous frame; earlier presses in the same frame are
   * lost.
   */
  private int key;
  private Thread loop;
  javax.microedition.lcdui.TextBox editor;
  private TextBox editField;
  private int editCode;
  Command ok = new Command("确定", Command.OK, 1);

  /**
   * Opens the home screen (index 0).
   */
  public MainCanvas() {
    setFullScreenMode(true);
    GameClient.canvas = this;
    GameClient.screens = new Container[2];
  }

  protected void showNotify() {
    loop = new Thread(this);
    loop.start();
  }

  protected void hideNotify() {
    loop = null;
  }

  public void run() {
    Thread me = Thread.currentThread();
    // Comparing with this thread ends the loop after the current frame once hideNotify clears loop
    // or a later showNotify starts a new thread.
    while (loop == me) {
      tick();
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * One frame.
   */
  void tick() {
    if (GameClient.loading) {
      // Presses made while loading are discarded rather than handled after loading ends.
      key = 0;
      KeyState.lastAction = 0;
      return;
    }
    if (nextScreen >= 0) {
      int n = nextScreen;
      nextScreen = -1;
      // Clearing the dialog slot keeps a dialog from outliving the screen it belonged to.
      GameClient.screens[1] = null;
      GameClient.screens[0] = create(n);
    }
    KeyState.action = key;
    key = 0;
    (GameClient.screens[1] != null ? GameClient.screens[1] : GameClient.screens[0]).update();
    // Lets components compare this frame's key with the previous one.
    KeyState.lastAction = KeyState.action;
  }

  static Container create(int index) {
    switch (index) {
      case 5:
        return new FriendListScreen();
      case 7:
        return new RankingPage();
      case 8:
        return new AccountSettingsPage();
      case 9:
        return new SendMessageScreen();
      case 10:
        return new SharingPage();
      case 11:
        return new FriendDetailPage();
      case 12:
        return new LinkPage();
      case 52:
        return new AddFriendScreen();
      case 53:
        return new SearchResultScreen();
      case 111:
        return new FriendDetailScreen();
    }
    // Any index not listed above, including 0, gives the home screen.
    return new HomeScreen();
  }

  protected void keyPressed(int code) {
    // -7 becomes BACK, -6 is treated as FIRE, and every other code goes through getGameAction.
    key = code == -7 ? KeyState.BACK : code == -6 ? FIRE : getGameAction(code);
  }

  protected void paint(Graphics g) {
    g.setColor(0xeef5fb);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (GameClient.loading) {
      box(g, "加载中...");
      return;
    }
    for (int i = 0; i < 2; i++) {
      if (GameClient.screens[i] != null) {
        GameClient.screens[i].paint(g);
      }
    }
    // The message is never cleared; it simply stops being painted after 2000 ms.
    if (GameClient.message != null && System.currentTimeMillis() - GameClient.messageTime < 2000) {
      box(g, GameClient.message);
    }
  }

  private void box(Graphics g, String s) {
    // The box is the text width plus 20 px wide, 26 px high, and starts 70 px above the bottom
    // edge.
    int w = Common.defaultFont.stringWidth(s) + 20;
    int y = getHeight() - 70;
    g.setColor(0x333333);
    g.fillRect((getWidth() - w) / 2, y, w, 26);
    g.setColor(0xffffff);
    g.setFont(Common.defaultFont);
    g.drawString(s, getWidth() / 2, y + 5, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Opens MIDP's text editor on the field that the code names (3 phone, 6 nickname, 7 message, 90
   * and 91 account name and password, 92 and 93 sharing name and password); OK writes the text
   * back.
   */
  public void requestInput(byte code) {
    Container s = GameClient.screens[0];
    switch (code) {
      case 3:
        editField = ((AddFriendScreen) s).phoneField;
        break;
      case 6:
        editField = ((AddFriendScreen) s).nicknameField;
        break;
      case 7:
        editField = ((SendMessageScreen) s).contentField;
        break;
      case 90:
        editField = ((AccountSettingsPage) s).nameTF;
        break;
      case 91:
        editField = ((AccountSettingsPage) s).passwordTF;
        break;
      case 92:
        editField = ((SharingPage) s).nameTF;
        break;
      case 93:
        editField = ((SharingPage) s).passwordTF;
        break;
    }
    editCode = code;
    // The editor starts from the field's current text and allows up to 64 characters.
    editor = new javax.microedition.lcdui.TextBox(editField.label, editField.text, 64, editField.inputMode);
    editor.addCommand(ok);
    editor.addCommand(new Command("取消", Command.CANCEL, 1));
    editor.setCommandListener(this);
    Display.getDisplay(GameData.instance.midlet).setCurrent(editor);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == ok) {
      editField.text = editor.getString();
      // For the two password codes the text is also copied into the page's password field.
      if (editCode == 91) {
        ((AccountSettingsPage) GameClient.screens[0]).password = editField.text;
      } else if (editCode == 93) {
        ((SharingPage) GameClient.screens[0]).password = editField.text;
      }
    }
    // OK and cancel both return to the canvas; cancel leaves the field unchanged.
    Display.getDisplay(GameData.instance.midlet).setCurrent(this);
  }
}
