/*
 * Starts matches in the stage, tutorial and challenge modes through GameRunner and checks what
 * each mode adds: tutorial steps, stage events, poison and its cure, a scripted walker with its
 * dialog, challenge counts, locked slots, the revive item and pause. Helpers find the first active
 * sprite of a kind, detect poison by its effect sprite and wait for the computer to land a hit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each title-menu mode reaching its own branch of Sprite's code, and the rules under them.
 */
public class ModesTest {
    /**
     * Mode numbers passed to startMatch; the other test classes use 0 for a plain fight.
     */
    static final int STAGE = 1;
    static final int TUTORIAL = 2;
    static final int CHALLENGE = 4;
    static GameEngine engine;

    @BeforeClass
    public static void setUp() throws Exception {
        GameRunner.init();
        engine = GameRunner.engine;
    }

    static void run(int frames) {
        GameRunner.run(frames);
    }

    static void start(int mode) {
        GameRunner.start(mode);
    }

    /**
     * Returns the first active sprite of that kind, or null when none is listed.
     */
    static Sprite entityOfKind(int kind) {
        Sprite[] list = GameEngine.activeSprites();
        for (int i = 0; i < list.length; i++) {
            if (list[i].kind == kind) {
                return list[i];
            }
        }
        return null;
    }

    @Test
    public void aTutorialStepAdvancesOnPlayerOnesMoveOnly() {
        start(TUTORIAL);
        assertEquals(0, GameEngine.getTutorialStep());
        GameEngine.updating = Sprite.playerTwo;
        // While player two is the sprite being updated, a step check must fail, so only player
        // one's moves count.
        assertFalse(GameEngine.checkTutorialStep(0));
        engine.keyPressed(engine.getKeyCode(Canvas.LEFT));
        for (int i = 0; i < 60 && GameEngine.getTutorialStep() == 0; i++) {
            run(1);
        }
        engine.keyReleased(engine.getKeyCode(Canvas.LEFT));
        // Holding LEFT puts player one in state 2 and advances the tutorial to step 1.
        assertEquals(2, Sprite.playerOne.state);
        assertEquals(1, GameEngine.getTutorialStep());
    }

    @Test
    public void aStageEventFiresOnce() {
        start(STAGE);
        // Event 44 sets trigger 6; the next frame clears it, puts player two in state 97 and sets
        // event 6's first state to 2.
        GameEngine.fireEvents(44);
        assertTrue(GameEngine.eventTriggers[6]);
        run(1);
        assertFalse(GameEngine.eventTriggers[6]);
        assertEquals(97, Sprite.playerTwo.state);
        assertEquals(2, GameEngine.eventStates[6][0]);
        int effects = GameEngine.activeSprites().length;
        run(1);
        // After that frame the effects only shrink in number.
        assertTrue(GameEngine.activeSprites().length <= effects);
    }

    @Test
    public void theCureEndsThePoison() {
        start(STAGE);
        // Converts seconds to frames: if poisonFrom were 10 and FRAME_MILLIS 50, this would be 10
        // * 1000 / 50 = 200 frames.
        GameEngine.matchFrames = GameEngine.poisonFrom * 1000 / GameEngine.FRAME_MILLIS;
        run(2);
        assertTrue(poisoned());
        // Event 40 is the cure; three frames later no poison effect remains.
        GameEngine.fireEvents(40);
        run(3);
        assertFalse(poisoned());
    }

    static boolean poisoned() {
        Sprite[] list = GameEngine.activeSprites();
        for (int i = 0; i < list.length; i++) {
            // Poison shows as an effect sprite of kind 25 running action 27.
            if (list[i].kind == 25 && list[i].actionId == 27) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aScriptedSpriteFollowsItsPathAndOpensItsDialog() {
        start(STAGE);
        Sprite walker = entityOfKind(25);
        int x = walker.posX;
        run(10);
        assertTrue(walker.posX > x);
        // Runs until state 16, in which the first stage dialog is shown.
        for (int i = 0; i < 100 && GameEngine.gameState != 16; i++) {
            run(1);
        }
        assertEquals(16, GameEngine.gameState);
        assertEquals(GameEngine.dialogs[0], GameEngine.dialogText);
        assertTrue(walker.posX >> 8 > 100);
        assertTrue(Sprite.scriptDialogOpen);
        // FIRE closes the dialog on the key events alone, with no frame run, and returns the game
        // to state 10.
        engine.keyPressed(engine.getKeyCode(Canvas.FIRE));
        engine.keyReleased(engine.getKeyCode(Canvas.FIRE));
        assertEquals(10, GameEngine.gameState);
        assertFalse(Sprite.scriptDialogOpen);
        assertNull(GameEngine.dialogText);
    }

    @Test
    public void aChallengeRecordsItsSkill() {
        start(CHALLENGE);
        // The opponent 200 pixels away cannot interrupt, and KEY_NUM7 uses skill slot 2 with its
        // cooldown cleared.
        Sprite.playerTwo.posX = Sprite.playerOne.posX + (200 << 8);
        GameEngine.setStat(3, 100);
        Sprite.setCooldown(2, (byte) 0);
        engine.keyPressed(Canvas.KEY_NUM7);
        run(2);
        engine.keyReleased(Canvas.KEY_NUM7);
        for (int i = 0; i < 200 && GameEngine.challengeCounts[2] == 0; i++) {
            run(1);
        }
        assertEquals(1, GameEngine.challengeCounts[2]);
        // One use is counted for slot 2, but that alone does not finish the challenge.
        assertFalse(GameEngine.isChallengeDone());
    }

    @Test
    public void aLockedSlotRefusesItsSkill() {
        start(CHALLENGE);
        // Slot 0 starts inactive in the challenge, and trying its skill shows the LOCKED message.
        assertFalse(Sprite.isSlotActive(0));
        GameEngine.setStat(3, 100);
        engine.keyPressed(Canvas.KEY_NUM0);
        run(2);
        engine.keyReleased(Canvas.KEY_NUM0);
        assertEquals("LOCKED", GameEngine.message);
    }

    @Test
    public void theReviveItemRefillsHpOnceAndItem12KeepsIt() {
        start(STAGE);
        assertEquals(1, GameEngine.getItemCount(1));
        // Stat 1 at 1 means the next hit would empty it, so the single revive item must refill it
        // to stat 2 and be used up.
        GameEngine.setStat(1, 1);
        hitPlayerOne();
        assertEquals(GameEngine.getStat(2), GameEngine.getStat(1));
        assertEquals(0, GameEngine.getItemCount(1));
        // With item 12 held, a hit must leave stat 1 unchanged.
        GameEngine.itemCounts[12] = 1;
        int hp = GameEngine.getStat(1);
        hitPlayerOne();
        assertEquals(hp, GameEngine.getStat(1));
    }

    /**
     * Brings the idle computer, at its most aggressive, close until one of its hits lands; the
     * stage's dialog is closed when it opens.
     */
    static void hitPlayerOne() {
        int hp = GameEngine.getStat(1);
        int revives = GameEngine.getItemCount(1);
        Sprite.setAggression(4);
        for (int i = 0; i < 600; i++) {
            if (GameEngine.gameState == 16) {
                // A press with zero frames only sends the key events, which closes the dialog.
                GameRunner.press(engine.getKeyCode(Canvas.FIRE), 0);
            }
            if (Sprite.playerTwo.state == 0) {
                // Moves the opponent 30 pixels ahead whenever it stands in state 0, so it keeps in
                // reach.
                Sprite.playerTwo.posX = Sprite.playerOne.posX + (30 << 8);
            }
            run(1);
            // Stops at the first change of stat 1 or the revive count, or when player one enters
            // state 21 or 18.
            if (GameEngine.getStat(1) != hp || GameEngine.getItemCount(1) != revives || Sprite.playerOne.state == 21 || Sprite.playerOne.state == 18) {
                break;
            }
        }
        Sprite.setAggression(2);
    }

    @Test
    public void pauseStopsTheFightersAndTheClock() {
        start(STAGE);
        long timer = GameEngine.roundTimer;
        // Key code -6 toggles pause; five frames of pressing 5 must leave the timer and player
        // one's state unchanged.
        engine.keyPressed(-6);
        engine.keyReleased(-6);
        Sprite.playerTwo.posX = Sprite.playerOne.posX + (30 << 8);
        int state = Sprite.playerOne.state;
        engine.keyPressed(Canvas.KEY_NUM5);
        run(5);
        engine.keyReleased(Canvas.KEY_NUM5);
        assertEquals(timer, GameEngine.roundTimer);
        assertEquals(state, Sprite.playerOne.state);
        engine.keyPressed(-6);
        engine.keyReleased(-6);
        run(1);
        // After pause is toggled off, one frame already lowers the timer.
        assertTrue(GameEngine.roundTimer < timer);
    }
}
