package app.friends;

import core.GameData;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import support.MicroEmuTestSupport;

/** Starts the stand-in server (stubs/PlatformServer.java) on a free local port for each test, and drives the canvas frame by frame. */
public abstract class PlatformTest {
  static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
  Process server;
  MainCanvas canvas;
  Image screen = null;

  @Before
  public void startServer() throws Exception {
    MicroEmuTestSupport.init();
    // Port 0 lets the OS pick a free port. The server reports its URL on its first output line.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlatformServer.java", "0").redirectErrorStream(true).start();
    String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    // The URL may follow other text on that line.
    System.setProperty("platform.server", line.substring(line.indexOf("http")));
    // No game screen to return to.
    GameData.instance = new GameData(MIDletBridge.getCurrentMIDlet(), null);
    canvas = new MainCanvas();
    screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    // message is static, so it is reset for each test.
    GameClient.message = null;
  }

  @After
  public void stopServer() {
    // Ends the server so no process outlives the test.
    server.destroy();
  }

  /** Opens the screen of that index. */
  Container open(int index) throws Exception {
    canvas.nextScreen = index;
    frame();
    return GameClient.screens[0];
  }

  /** Presses a game action (or KeyState.BACK) and runs two frames, as handlers read this frame's or the previous frame's key. */
  void press(int action) throws Exception {
    // -7 is the raw soft-key code read as back.
    canvas.keyPressed(action == KeyState.BACK ? -7 : canvas.getKeyCode(action));
    frame();
    frame();
  }

  /** One frame, after any worker thread is done; then paints. */
  void frame() throws Exception {
    settle();
    canvas.tick();
    settle();
    canvas.paint(screen.getGraphics());
  }

  /** Waits while loading shows or another thread runs the module's code (a worker may hide loading before it starts the next one). */
  static void settle() throws InterruptedException {
    boolean busy = true;
    // Loops until one pass sees neither loading nor a worker in the module.
    while (busy) {
      busy = GameClient.loading;
      for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
        for (StackTraceElement f : e.getValue()) {
          // The test's own thread is always in app.friends code, so it is left out.
          busy |= e.getKey() != Thread.currentThread() && f.getClassName().startsWith("app.friends.");
        }
      }
      if (busy) {
        Thread.sleep(5);
      }
    }
  }

  /**
   * Types text into the MIDP editor that the screen opened, and presses OK. Showing the canvas
   * again starts its own loop; once the display has done so the loop is stopped, as the test runs
   * the frames.
   */
  void type(String text) throws Exception {
    canvas.editor.setString(text);
    canvas.commandAction(canvas.ok, canvas.editor);
    boolean[] shown = {false};
    // callSerially runs after the pending display events, so the flag means the canvas has been
    // shown.
    Display.getDisplay(GameData.instance.midlet).callSerially(() -> shown[0] = true);
    while (!shown[0]) {
      Thread.sleep(5);
    }
    // Stops the canvas's own loop so only the test drives frames.
    canvas.hideNotify();
    settle();
  }

  /** The text of a list row's first item. */
  static String rowText(Menu m, int row) {
    return ((MenuItem) ((RowItem) m.items.elementAt(row)).content.items.elementAt(0)).text;
  }
}
