import static org.junit.Assert.*;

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
            Thread.sleep(1500);
        }
        assertEquals(2, Spinner.frame);
        press(engine.getKeyCode(Canvas.FIRE), 1);
        assertEquals(GameEngine.SCREEN_MATCH, GameEngine.screen);
        assertEquals(2, Sprite.playerOne.kind);
        assertTrue(Sprite.playerTwo.kind != 2);
    }

    @Test
    public void anAttackThatHitsLowersTheOpponentsHp() {
        fight();
        int hp = GameEngine.enemyHp;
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
        GameEngine.enemyHp = GameEngine.getStat(1) - 1;
        GameEngine.roundTimer = 1;
        run(2);
        assertTrue(GameEngine.roundOver);
        assertEquals(0, GameEngine.roundResult);
    }

    @Test
    public void aKnockOutCountsOneWinAndReturnsToTheMenu() {
        fight();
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
        for (int i = 0; i < 400 && GameEngine.screen == GameEngine.SCREEN_MATCH; i++) {
            run(1);
        }
        assertEquals(GameEngine.SCREEN_TITLE, GameEngine.screen);
        assertEquals(wins + 1, Sprite.counters[15]);
    }
}
