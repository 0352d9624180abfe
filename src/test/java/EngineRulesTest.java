/*
 * Checks the engine's sprite pool, record table, computer input and key states through the one
 * engine that GameRunner creates. Engine state is static and shared by every test, so each test
 * first starts a match or sets the screen itself.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine rules the match rests on: the sprite pool and its list, the record table, the AI
 * data and the key states.
 */
public class EngineRulesTest {
    static GameEngine engine;

    @BeforeClass
    public static void setUp() throws Exception {
        GameRunner.init();
        engine = GameRunner.engine;
    }

    @Test
    public void removedSlotsLeaveTheListAndAreReused() {
        GameEngine.startMatch(0);
        int before = GameEngine.activeSprites().length;
        // Three sprites of kind 25 are added after the match's own sprites.
        Sprite a = Sprite.createSprite(25, 1, 0, 0, false);
        Sprite b = Sprite.createSprite(25, 1, 0, 0, false);
        Sprite c = Sprite.createSprite(25, 1, 0, 0, false);
        int slot = b.slotIndex;
        GameEngine.removeSprite(slot);
        GameEngine.removeSprite(slot);
        // Removing an already free slot or slot -1 changes nothing, so the count is before + 3 -
        // 1.
        GameEngine.removeSprite(-1);
        Sprite[] list = GameEngine.activeSprites();
        assertEquals(before + 2, list.length);
        // The list is expected newest first, with the removed b gone from between c and a.
        assertSame(c, list[0]);
        assertSame(a, list[1]);
        // The freed slot is handed out first and yields the same Sprite object.
        assertSame(b, GameEngine.allocateSprite(-1, true));
        // Drains the pool until allocation returns null, after which every pool entry must be
        // listed as active.
        while (GameEngine.allocateSprite(-1, true) != null) {
        }
        assertEquals(GameEngine.sprites.length, GameEngine.activeSprites().length);
    }

    @Test
    public void recordTableReadsConsecutiveRecords() {
        assertEquals(6, GameEngine.readShort(167));
        short[][] table = Projection.readTable(178, 2);
        // assertSame shows that table rows are the very arrays readShorts returns for consecutive
        // indices 178 and 179.
        assertSame(GameEngine.readShorts(178), table[0]);
        assertSame(GameEngine.readShorts(179), table[1]);
        assertTrue(table[0][0] != 0);
        // A count of 0 gives an empty table, and record 177 reads as an empty array.
        assertEquals(0, Projection.readTable(178, 0).length);
        assertEquals(0, GameEngine.readShorts(177).length);
    }

    @Test
    public void theComputerPressesKeysFromItsAiData() {
        GameRunner.start(0);
        boolean pressed = false;
        for (int i = 0; i < 300 && !pressed; i++) {
            GameRunner.run(1);
            // Index 1 of keysHeld is the computer's side; up to 300 frames are allowed for it to
            // press something during the fight state 10.
            pressed = GameEngine.gameState == 10 && GameEngine.keysHeld[1] != 0;
        }
        assertTrue(pressed);
    }

    @Test
    public void aTapIsPressedOneFrameHeldUntilReleasedAndBufferedAWhile() {
        GameEngine.startMatch(0);
        GameEngine.screen = GameEngine.SCREEN_TITLE;
        // Drops commands left from earlier tests so the next frame sees only this press.
        GameEngine.clearCommands();
        Sprite one = Sprite.playerOne;
        engine.keyPressed(engine.getKeyCode(Canvas.LEFT));
        GameEngine.frame();
        assertTrue(GameEngine.isKeyPressed(one, 4));
        // With LEFT down, a mask of 4 | 8 counts as held, while player two's keys stay untouched.
        assertTrue(GameEngine.isKeyHeld(one, 4 | 8));
        assertFalse(GameEngine.isKeyHeld(Sprite.playerTwo, 4));
        GameEngine.frame();
        // Pressed is true only on the first frame after the key goes down; held lasts until
        // release.
        assertFalse(GameEngine.isKeyPressed(one, 4));
        assertTrue(GameEngine.isKeyHeld(one, 4));
        engine.keyReleased(engine.getKeyCode(Canvas.LEFT));
        GameEngine.frame();
        assertFalse(GameEngine.isKeyHeld(one, 4));
        // A released key stays buffered on the following frame and is gone two frames later.
        assertTrue(GameEngine.isKeyBuffered(one, 4));
        GameEngine.frame();
        GameEngine.frame();
        assertFalse(GameEngine.isKeyBuffered(one, 4));
        engine.keyPressed(Canvas.KEY_NUM3);
        // A number key sets its bit at once, before any frame, and is released so later tests
        // start with no key down.
        assertTrue(GameEngine.isKeyHeld(one, 128));
        engine.keyReleased(Canvas.KEY_NUM3);
    }
}
