import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: creates the engine, shows it and starts its loop.
 */
public final class GameMIDlet extends MIDlet {

    protected void startApp() {
        if (GameEngine.instance == null) {
            GameEngine engine = new GameEngine();
            Display.getDisplay(this).setCurrent(engine);
            engine.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameEngine.running = false;
    }
}
