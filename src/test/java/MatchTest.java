/*
 * Plays matches through GameRunner, one logic frame and one paint at a time, and checks fighter
 * selection on the ring, a skill chain, separation at the left edge, damage, the time-out result
 * and a knock-out win. Engine state is shared by all tests, so each starts at the title screen,
 * and tests that change the computer's aggression set it back to 2 before asserting.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of a match, run frame by frame through the engine and Sprite's own code.
 */
public class MatchTest {
    static GameEngine engine;

    @BeforeClass
    public static void setUp() throws Exception {
        GameRunner.init();
        engine = GameRunner.engine;
    }

    @Before
    public void title() {
        // Focus on the first title entry makes FIRE open the select screen.
        GameEngine.screen = GameEngine.SCREEN_TITLE;
        GameEngine.menuIndex = 0;
    }

    static void run(int frames) {
        GameRunner.run(frames);
    }

    static void press(int keyCode, int frames) {
        GameRunner.press(keyCode, frames);
    }

    static void fight() {
        GameRunner.start(0);
        assertEquals(10, GameEngine.gameState);
    }

    @Test
    public void selectRingPicksTheFighter() throws Exception {
        press(engine.getKeyCode(Canvas.FIRE), 1);
        assertEquals(GameEngine.SCREEN_SELECT, GameEngine.screen);
        for (int i = 0; i < 2; i++) {
            press(engine.getKeyCode(Canvas.RIGHT), 1);
            // Waits after each turn so the ring has settled before the next press.
            Thread.sleep(1500);
        }
        // Two RIGHT steps from index 0 select index 2; FIRE then gives player one fighter kind 2
        // and the opponent some other kind.
        assertEquals(2, Spinner.selectedIndex);
        press(engine.getKeyCode(Canvas.FIRE), 1);
        assertEquals(GameEngine.SCREEN_MATCH, GameEngine.screen);
        assertEquals(2, Sprite.playerOne.kind);
        assertTrue(Sprite.playerTwo.kind != 2);
    }

    @Test
    public void aResetDuringATurnLeavesTheRingAtItsStart() throws Exception {
        press(engine.getKeyCode(Canvas.FIRE), 1);
        press(engine.getKeyCode(Canvas.RIGHT), 1);
        // Key code -7 is sent mid-turn, and the ring must end in its starting layout with index 0
        // selected.
        press(-7, 1);
        press(engine.getKeyCode(Canvas.FIRE), 1);
        Thread.sleep(1500);
        // The angles field is private, so it is read by reflection: six slots 60 degrees apart,
        // starting from 270.
        Field angles = Spinner.class.getDeclaredField("angles");
        angles.setAccessible(true);
        assertArrayEquals(new int[] { 270, 330, 390, 90, 150, 210 }, (int[]) angles.get(GameEngine.spinner));
        assertEquals(0, Spinner.selectedIndex);
    }

    @Test
    public void skillThreeChainsAsFarAsItsOwnLevel() {
        GameEngine.playerCharacter = 2;
        GameEngine.startMatch(0);
        for (int i = 0; i < 200 && GameEngine.gameState != 10; i++) {
            run(1);
        }
        // Skill 0 gets level 2, the computer the lowest aggression, and stat 3 with a cleared
        // cooldown lets the skill start at once.
        Sprite.abilityLevels[0][0] = 2;
        Sprite.abilityLevels[0][1] = 0;
        Sprite.setAggression(0);
        // Positions carry 8 fraction bits, so 200 << 8 (51200) is 200 pixels, far enough that the
        // opponent is not reached.
        Sprite.playerTwo.posX = Sprite.playerOne.posX + (200 << 8);
        GameEngine.setStat(3, 100);
        Sprite.setCooldown(0, (byte) 0);
        press(Canvas.KEY_NUM0, 2);
        int last = 0;
        // Records the action id for as long as player one stays in state 54; the last one seen
        // must be 75.
        for (int i = 0; i < 150 && Sprite.playerOne.state == 54; i++) {
            last = Sprite.playerOne.actionId;
            run(1);
        }
        Sprite.setAggression(2);
        assertEquals(75, last);
    }

    @Test
    public void stillFightersAtTheLeftEdgeArePushedApart() {
        fight();
        Sprite.setAggression(0);
        GameEngine.cameraX = 0;
        // Player two is placed at 20 pixels and player one at 40, only 20 apart with the camera at
        // the left edge.
        Sprite.playerTwo.posX = 20 << 8;
        Sprite.playerOne.posX = 40 << 8;
        run(1);
        Sprite.setAggression(2);
        assertTrue(Sprite.playerTwo.posX < 20 << 8);
        // One frame must move player two further left and leave at least 28 pixels between them.
        assertTrue(Sprite.playerOne.posX - Sprite.playerTwo.posX >= 28 << 8);
    }

    @Test
    public void anAttackThatHitsLowersTheOpponentsHp() {
        fight();
        int hp = GameEngine.enemyHp;
        // Retries up to 40 times, putting the opponent 30 pixels ahead and pressing 5 for two
        // frames each time.
        for (int i = 0; i < 40 && GameEngine.enemyHp == hp; i++) {
            Sprite.playerTwo.posX = Sprite.playerOne.posX + (30 << 8);
            press(Canvas.KEY_NUM5, 2);
            run(2);
        }
        assertTrue(GameEngine.enemyHp < hp);
    }

    @Test
    public void aTimeOutIsDecidedByHp() {
        fight();
        // The enemy ends one point below stat 1, so when the timer runs out the result must be 0.
        GameEngine.enemyHp = GameEngine.getStat(1) - 1;
        GameEngine.roundTimer = 1;
        run(2);
        assertTrue(GameEngine.roundOver);
        assertEquals(0, GameEngine.roundResult);
    }

    @Test
    public void aKnockOutCountsOneWinAndReturnsToTheMenu() {
        fight();
        // Win count before the knock-out, expected to rise by exactly one.
        int wins = Sprite.counters[15];
        GameEngine.enemyHp = 1;
        Sprite.setAggression(0);
        for (int i = 0; i < 40 && !GameEngine.roundOver; i++) {
            GameEngine.setStat(3, 100);
            Sprite.setCooldown(2, (byte) 0);
            Sprite.playerTwo.posX = Sprite.playerOne.posX + (30 << 8);
            press(Canvas.KEY_NUM7, 2);
            run(2);
        }
        Sprite.setAggression(2);
        assertTrue(GameEngine.roundOver);
        assertEquals(0, GameEngine.roundResult);
        // Allows up to 400 frames for the match screen to give way to the title.
        for (int i = 0; i < 400 && GameEngine.screen == GameEngine.SCREEN_MATCH; i++) {
            run(1);
        }
        assertEquals(GameEngine.SCREEN_TITLE, GameEngine.screen);
        assertEquals(wins + 1, Sprite.counters[15]);
    }
}
