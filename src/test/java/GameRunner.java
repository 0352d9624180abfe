import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import support.MicroEmuTestSupport;

/**
 * Runs the engine as its loop does, one logic frame and then one paint at a time.
 */
final class GameRunner {
    static GameEngine engine;
    static Graphics g;

    static void init() throws Exception {
        MicroEmuTestSupport.init();
        // The engine is made once per JVM, so its static state carries from test to test.
        if (engine == null) {
            engine = new GameEngine();
            // An offscreen 240x320 image that paints go to.
            g = Image.createImage(240, 320).getGraphics();
        }
    }

    static void run(int frames) {
        for (int i = 0; i < frames; i++) {
            GameEngine.frame();
            engine.paint(g);
        }
    }

    /**
     * The key is held through the frames. With 0 frames it is pressed and released with none run.
     */
    static void press(int keyCode, int frames) {
        engine.keyPressed(keyCode);
        run(frames);
        engine.keyReleased(keyCode);
    }

    /** Starts a match of fighter 0 against fighter 1 in the mode and runs it past the intro. */
    static void start(int mode) {
        GameEngine.playerCharacter = 0;
        GameEngine.enemyCharacter = 1;
        GameEngine.startMatch(mode);
        // Gives up after 200 frames and returns even if state 10 was not reached.
        for (int i = 0; i < 200 && GameEngine.gameState != 10; i++) {
            run(1);
        }
    }
}
