import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import core.GameData;

/**
 * The program's start: creates the engine, hands it and this MIDlet to the platform module,
 * shows it and starts its loop.
 */
public final class GameMIDlet extends MIDlet {

    protected void startApp() {
        // startApp runs again on every resume, so only the first call, with no engine yet, builds
        // and shows one.
        if (GameEngine.instance == null) {
            GameEngine engine = new GameEngine();
            // GameData gets the MIDlet and the engine before the engine is shown and started.
            GameData.instance = new GameData(this, engine);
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
