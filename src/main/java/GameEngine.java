/*
 * Runs the game as a full-screen canvas driven by its own thread: run calls frame, then repaints,
 * then sleeps out the rest of the frame. Key events arrive on the UI thread and are folded into
 * bit masks that drive the title and select menus. frame turns them into per-frame pressed and
 * buffered bits and, during a match, updates every active sprite and advances stage events, camera
 * focus and the round's states. Sprites live in a fixed pool of 64 that is linked into an active
 * list through nextSpriteIndex, which updates, drawing and removal all walk. frame, the key
 * handlers and paint all lock the class, so state never changes mid-paint, and load must run
 * before any match.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.friends.MainCanvas;
import com.calmero.open.GameCenter;
import core.GameData;

/**
 * The engine: a full-screen canvas with its own loop thread. It holds the sprite pool, keys,
 * camera, stats and round flow that Sprite works on, the title menu and the fighter select, and
 * draws everything onto the Graphics being painted.
 */
public final class GameEngine extends Canvas implements Runnable {
    /**
     * The canvas most recently constructed; the constructor sets it before loading.
     */
    static GameEngine instance;
    /**
     * The loop in run keeps going while this is true; start sets it before launching the thread.
     */
    static boolean running;
    /** The Graphics being painted; drawRegion and AnimationData.draw draw on it. */
    static Graphics graphics;

    /**
     * Target length of one loop pass, so 1000 / 50 = 20 frames make a second; rounds, events and
     * the poison start all convert seconds with it.
     */
    static final int FRAME_MILLIS = 50;
    static final int SCREEN_TITLE = 0;
    static final int SCREEN_SELECT = 1;
    static final int SCREEN_MATCH = 2;
    /**
     * One of the SCREEN_ values; it selects both what paint draws and how menuKey treats a key.
     */
    static int screen;
    static int menuIndex;
    /**
     * The sixth entry has no mode file: its index equals modeFiles.length, which chooseMenu takes
     * as the platform entry.
     */
    static String[] menuItems = {"VS COMPUTER", "STAGE", "TUTORIAL", "TRAINING", "CHALLENGE", "PLATFORM"};
    /** The data file of each mode, in menu order; the last entry opens the platform. */
    static String[] modeFiles = {"/mode_vs.txt", "/mode_stage.txt", "/mode_tutorial.txt", "/mode_training.txt", "/mode_challenge.txt"};
    /**
     * Set on the title menu and kept until FIRE on the select screen passes it to startMatch.
     */
    static int mode;
    static Spinner spinner;
    static Random random = new Random();

    // Sprite pool and its active list: the head is the last slot linked, -1 when empty.
    static Sprite[] sprites;
    /**
     * Head of the active list; slots are linked at the head, so the list runs from the newest
     * linked slot to the oldest.
     */
    static int lastSpriteIndex = -1;
    /**
     * Per slot, the next slot in the active list; a negative value ends the walk.
     */
    static short[] nextSpriteIndex;
    static AnimationData[] animations;
    /**
     * One entry per sprite kind, the same 42 kinds that the animation banks are loaded for.
     */
    static int[][] palettes = new int[42][];
    static int spriteTableCount;
    static int[] spriteTableIndex = new int[0];
    /** Per fighter kind; column 2 is the growth limit of its special's portrait. */
    static short[][] kindTable = {{0, 0, 90}, {1, 1, 90}, {2, 2, 90}, {3, 3, 90}, {4, 4, 90}, {5, 5, 90}};
    /** Per character, the sprite kinds of its projectiles and skill units by hit-table column. */
    static short[][] characterKinds = {{6, 6, 6, 7, 29}, {7, 7, 7, 7, 29}, {36, 36, 36, 7, 29}, {29, 29, 29, 7, 29}, {8, 8, 8, 7, 29}, {34, 33, 35, 7, 29}};

    // Keys, as the bits Sprite tests: [0] player one (device), [1] player two (AI).
    static int[] keysHeld = new int[2];
    /**
     * Bits that went down since the previous frame; slot 1 is cleared at the end of every frame.
     */
    static int[] keysPressed = new int[2];
    /**
     * Player one's presses from the last four frames ORed together, so a press in frame n still
     * counts in frames n+1 to n+3.
     */
    static int[] keysBuffered = new int[2];
    /**
     * Collects presses from the UI thread between frames, so a tap released before the next frame
     * is not lost.
     */
    private static int pressedSinceFrame;
    /**
     * Ring of the last four frames' presses, indexed by frameCount modulo its length.
     */
    private static int[] pressHistory = new int[4];
    static KeyConfig keyConfig = new KeyConfig();
    static int[][] inputMatrix = new int[5][1];

    // Camera and stage.
    static int cameraX;
    static int cameraY;
    /**
     * Replaced in load by the width of stage.png.
     */
    static int stageWidth = 480;
    static Image stageImage;
    static short[][] stageTable = new short[1][3];
    static int stageColumns = 1;
    static int stageColumn;
    static int stageRow;
    static boolean specialMode;
    static int currentStage;
    static int paletteStage = -1;
    static short maxEffectHeight = 100;
    static Image shadowImage;
    /** {srcX, srcY, w, h} of the shadow's left half in shadow.png, largest first. */
    static int[][] shadowFrames = {{0, 0, 24, 8}, {0, 8, 20, 7}, {0, 16, 16, 6}, {0, 24, 12, 5}};

    // Entities and path scripts of the stage.
    static int[] entityOffsets = new int[0];
    /**
     * One 22-byte record per stage entity, written by buildEntities.
     */
    static byte[] entityData = new byte[0];
    /**
     * Four shorts per entity: the left, top, right and bottom values of its entity line.
     */
    static short[] entityRects = new short[0];
    /**
     * Bit 0x400 keeps an entity from being placed; buildEntities resets every entry to zero.
     */
    static int[] entityFlags = new int[0];
    /**
     * Path scripts by script set and index; scriptSet chooses the set.
     */
    static byte[][][] pathScripts = new byte[1][0][];
    static int scriptSet;
    /**
     * Advances once every three frames, because it is derived from frameCounter / 3.
     */
    static int scriptTime;
    /**
     * Unlike frameCount, this is reset by startMatch, so scriptTime restarts with each match.
     */
    static int frameCounter;
    static String[] dialogs = new String[0];
    /**
     * While true, matchFrame eases the camera toward focusSprite; focusState counts the frames
     * left.
     */
    static boolean focusLocked;
    static Sprite focusSprite;
    static short[] focusData;
    static int focusIndex;
    static int focusState;

    // Match and round.
    static int modeFlags;
    /** The sprite whose update is running. */
    static Sprite updating;
    /**
     * The values used here are 3 for the intro, 10 for fighting, 12 for the result screen and 16
     * for an open dialog, which FIRE closes.
     */
    static int gameState;
    static boolean roundOver;
    /**
     * -1 for none; paintHud shows 0 as a win, 1 as a loss, 2 as a draw and any other value as the
     * tutorial's end.
     */
    static int roundResult = -1;
    static boolean resultHandled;
    /**
     * Both entries must be set, together with roundOver, before the result state is entered.
     */
    static boolean[] roundEndFlags = new boolean[2];
    static boolean[] introDone = new boolean[2];
    /**
     * Counted in frames: 60 seconds is 1200.
     */
    static long roundTimer;
    static int lastWinner;
    /**
     * Frames left on the result screen before returning to the title.
     */
    static int resultTimer;
    static int enemyHp;
    static int enemyMaxHp;
    static int hpScale = 5;
    static int hpLevel = 10;
    static int playerCharacter;
    static int enemyCharacter;
    static int playerFinisher;
    static int enemyFinisher;
    /**
     * paintHud shows entries 1 and 2 as player one's HP and its maximum, 3 and 4 as the blue bar's
     * value and maximum, and 5 and 6 as the grey bar's.
     */
    static int[] stats = new int[8];
    /**
     * paintHud shows the count at index 1 as REVIVE.
     */
    static int[] itemCounts = new int[14];
    static short[][] itemTable;
    static short[][] itemValueTable;
    static int teamIndex;
    static int memberIndex;
    static int statusValue;
    static boolean[] skillUsed = new boolean[2];
    static boolean[] skillFlags = new boolean[2];
    static int selectedSkill = -1;
    static boolean battleFlag;
    static int battleCounter;
    static boolean damageDisabled;
    static boolean noDamage;
    static boolean physicsEnabled = true;
    static boolean effectCleared;
    static int difficultyBonus;
    static boolean rageMode;
    static boolean drainMode;
    static int pauseState;
    static int blockState;
    static boolean pauseLocked;
    static boolean[] eventTriggers = new boolean[8];
    static int[][] eventStates = new int[8][1];
    static boolean challengeFlag;
    static int linkState;

    // What the mode's data file sets: timed stage events {second, what, index, value} (what: 0
    // trigger, 1 event state, 2 cure), the second the poison may start from, settings, tutorial
    // hints and their success texts, and the challenge's skill goals per ability slot.
    static int[][] events = new int[0][];
    /**
     * -1 means the mode has no poison.
     */
    static int poisonFrom = -1;
    static int[] settings = new int[16];
    static String[] hints = new String[0];
    static String[] successes = new String[0];
    /**
     * Index into hints of the step being asked for; -1 means there is no tutorial.
     */
    static int tutorialStep = -1;
    static int[] challengeGoals = new int[5];
    static int[] challengeCounts = new int[5];
    /**
     * Counts only unpaused frames while fighting; stage events and the poison start are timed by
     * it.
     */
    static int matchFrames;
    static boolean skillsLocked;
    /**
     * Each slot's level for Sprite.setSlotState; loadMode resets every slot to 2 before reading
     * slot lines.
     */
    static int[] slotLevels = new int[5];
    static int score;
    static int[] entityScripts = new int[0];

    // Drawing state.
    static boolean animationEnabled = true;
    static boolean resetPending;
    /**
     * Set by frame and cleared by paint, so isTickFrame tells whether a logic frame has passed
     * since the last paint.
     */
    static int pendingTicks;
    private static boolean tickPending;
    static int frameCount;
    static boolean tintActive;
    static int tintRed;
    static int tintGreen;
    static int tintBlue;
    static byte effectType;
    static boolean menuOpen;
    static boolean cutsceneActive;
    static int overlayMode;
    static Image topDialogImage;
    static Image bottomDialogImage;
    static int topDialogIndex;
    static int bottomDialogIndex;
    static int dialogHeight = 100;
    static String message;
    static int messageTimer;
    static String dialogText;
    static int dialogReturnState;
    static int flashColor;
    static int flashTimer;
    static int screenEffectX;
    static int screenEffectTimer;
    static int shakeTimer;
    static int effectBits;
    static int effectTimer;
    static int hudPlayerHp;
    static int hudEnemyHp;

    /**
     * Everything is loaded on the constructing thread, before start can launch the loop.
     */
    public GameEngine() {
        setFullScreenMode(true);
        instance = this;
        load();
    }

    /**
     * Loads the tables and data once, in the order Sprite's loaders need.
     */
    static void load() {
        // The pool is built once; a slot whose slotIndex is negative is free for allocateSprite.
        sprites = new Sprite[64];
        nextSpriteIndex = new short[64];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite();
        }
        // Projection records are loaded before anything else; readShort and readShorts index them,
        // for example record 180 in startMatch.
        Projection.load("/records.txt");
        // The result is indexed by sprite kind, with 42 kinds.
        animations = AnimationData.load("/anims.txt", 42);
        shadowImage = loadImage("/shadow.png");
        stageImage = loadImage("/stage.png");
        // stage.png must load, since loadImage returns null on failure and the width is read from
        // the image.
        stageWidth = stageImage.getWidth();
        spinnerImage = loadImage("/spinner.png");
        Sprite.loadBattleTables();
        Sprite.initSkillTables();
        Sprite.loadAiData();
        Sprite.setAggression(2);
        Sprite.resetSlots();
        Sprite.backupSlots();
        spinner = new Spinner();
    }

    final void start() {
        running = true;
        new Thread(this).start();
    }

    /**
     * serviceRepaints waits for paint to finish, so logic and drawing take turns rather than
     * overlap.
     */
    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            // For example, a pass that took 30 ms sleeps the remaining 20; one that took 60 ms
            // still sleeps 1 ms so that other threads get to run.
            long left = FRAME_MILLIS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * One logic frame.
     */
    static synchronized void frame() {
        // frameCount indexes the press ring and never resets; frameCounter restarts with each
        // match.
        frameCount++;
        frameCounter++;
        scriptTime = frameCounter / 3;
        // Takes the presses gathered since the last frame and empties the collector for the next
        // one.
        keysPressed[0] = pressedSinceFrame;
        pressedSinceFrame = 0;
        // With four entries, this frame's presses overwrite those from four frames ago before the
        // buffer is rebuilt.
        pressHistory[frameCount % pressHistory.length] = keysPressed[0];
        keysBuffered[0] = 0;
        for (int i = 0; i < pressHistory.length; i++) {
            keysBuffered[0] |= pressHistory[i];
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
        // Only a match runs game logic; the title and select screens change only on key events.
        if (screen == SCREEN_MATCH) {
            matchFrame();
        }
        // Player two's taps from addDirection are cleared once the match update is done, so each
        // one lasts only for the frame it was given in.
        keysPressed[1] = 0;
        tickPending = true;
    }

    private static void matchFrame() {
        // A snapshot, so sprites linked or removed during updates do not disturb this walk; a
        // negative slotIndex skips a sprite released earlier in this pass.
        Sprite[] active = activeSprites();
        for (int i = 0; i < active.length; i++) {
            if (active[i].slotIndex >= 0) {
                updating = active[i];
                active[i].update();
            }
        }
        updating = null;
        // Taken again so that sprites spawned during the updates get their position step in this
        // same frame.
        active = activeSprites();
        for (int i = 0; i < active.length; i++) {
            // Only sprites running a path script, with scriptIndex at 0 or more, are moved here.
            if (active[i].slotIndex >= 0 && active[i].scriptIndex >= 0) {
                active[i].updatePosition();
            }
        }
        // Fires once per whole second of unpaused fighting: every 20 frames, so matchFrames 20, 40
        // and so on pass seconds 1, 2 and so on.
        if (gameState == 10 && pauseState == 0) {
            matchFrames++;
            if (matchFrames % (1000 / FRAME_MILLIS) == 0) {
                fireEvents(matchFrames * FRAME_MILLIS / 1000);
            }
        }
        // A negative focusState starts a 40-frame follow. posX is 8.8 fixed point, so >> 8 gives
        // pixels, and each frame closes a quarter of the gap that would centre the sprite at 120.
        // With the camera at 0 and the sprite at 200, the target is 80 and the camera moves by 20.
        if (focusLocked && focusSprite != null) {
            if (focusState < 0) {
                focusState = 40;
            }
            cameraX += ((focusSprite.posX >> 8) - 120 - cameraX) / 4;
            // Keeps the view inside the stage: at most stageWidth - 240, so 240 on a 480-pixel
            // stage.
            cameraX = Math.max(0, Math.min(stageWidth - 240, cameraX));
            if (--focusState == 0) {
                focusLocked = false;
            }
        }
        // A set challenge flag ends the round as a player-one win; the roundOver check stops this
        // from repeating.
        if (challengeFlag && !roundOver) {
            showMessage("CHALLENGE CLEAR");
            lastWinner = 0;
            endRound();
        }
        // The timer ticks on every match frame, but cooldowns only while fighting.
        Sprite.tickTimer();
        if (gameState == 10) {
            Sprite.tickCooldowns();
        }
        // The intro ends only when both fighters have reported that they are done.
        if (gameState == 3 && introDone[0] && introDone[1]) {
            gameState = 10;
        }
        // The round clock runs only in modes with flag 16, and only while fighting, unpaused and
        // not over; it stops at 0.
        if (gameState == 10 && hasFlag(16) && !roundOver && roundTimer > 0 && pauseState == 0) {
            roundTimer--;
        }
        // resultHandled makes this happen once; 60 frames at 50 ms shows the result for about
        // three seconds before returning to the title.
        if (gameState == 10 && roundOver && roundEndFlags[0] && roundEndFlags[1] && !resultHandled) {
            resultHandled = true;
            gameState = 12;
            resultTimer = 60;
        }
        if (gameState == 12 && --resultTimer <= 0) {
            screen = SCREEN_TITLE;
        }
        updateHud();
    }

    /**
     * The active list walked from its head, read before any sprite is updated or drawn.
     */
    static Sprite[] activeSprites() {
        // The list is walked twice, first to count and then to fill, so the array has the exact
        // size; its order runs from the head, newest slot first.
        int n = 0;
        for (int i = lastSpriteIndex; i >= 0; i = nextSpriteIndex[i]) {
            n++;
        }
        Sprite[] list = new Sprite[n];
        n = 0;
        for (int i = lastSpriteIndex; i >= 0; i = nextSpriteIndex[i]) {
            list[n++] = sprites[i];
        }
        return list;
    }

    // ---- match set-up and round flow

    /**
     * Starts a one-round match of playerCharacter against enemyCharacter in the given mode.
     */
    static synchronized void startMatch(int index) {
        mode = index;
        // The mode file is read first, because the slot levels, flags 1, 2 and 16, and the
        // entities and scripts used below all come from it.
        loadMode(modeFiles[index]);
        for (int i = 0; i < 5; i++) {
            Sprite.setSlotState(i, slotLevels[i]);
        }
        Sprite.initCooldowns();
        score = 0;
        // Every pool sprite is released and the head reset, so earlier links no longer matter.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].release();
        }
        lastSpriteIndex = -1;
        stats[3] = 0;
        stats[4] = 100;
        stats[5] = stats[6] = 100;
        Sprite.initSkillTables();
        Sprite.resetBattleVars();
        Sprite.resetBattleState();
        Sprite.resetPattern();
        Sprite.counterFreeze = false;
        Sprite.scriptDialogOpen = false;
        // Both player one's HP and its maximum, as well as the enemy's maximum, start at the
        // current enemyHp.
        stats[1] = stats[2] = enemyMaxHp = enemyHp;
        // Centres the view: a 480-pixel stage gives 120.
        cameraX = (stageWidth - 240) / 2;
        roundOver = false;
        damageDisabled = false;
        roundResult = -1;
        resultHandled = false;
        roundEndFlags = new boolean[2];
        introDone = new boolean[2];
        eventTriggers = new boolean[8];
        eventStates = new int[8][1];
        // 60 seconds at 50 ms per frame gives 1200 frames.
        roundTimer = 60 * 1000 / FRAME_MILLIS;
        // Flag 1 skips the intro and starts fighting at once.
        gameState = hasFlag(1) ? 10 : 3;
        matchFrames = 0;
        frameCounter = 0;
        effectCleared = false;
        challengeFlag = false;
        challengeCounts = new int[5];
        // Flag 2 starts the tutorial at its first hint.
        tutorialStep = hasFlag(2) ? 0 : -1;
        pauseState = 0;
        pauseLocked = false;
        focusLocked = false;
        focusSprite = null;
        dialogText = null;
        // The dialog images are kept only when the same pair of characters fights again.
        if (topDialogIndex != playerCharacter || bottomDialogIndex != enemyCharacter) {
            topDialogImage = bottomDialogImage = null;
        }
        topDialogIndex = playerCharacter;
        bottomDialogIndex = enemyCharacter;
        // Entities are linked first, so the fighters created next sit nearer the head of the
        // active list.
        placeEntities();
        // Shifts bind looser than + and -, so this is (stageWidth / 2 - 50) << 8 in 8.8 fixed
        // point: on a 480-pixel stage, 190 << 8 = 48640, with player two 100 pixels to the right.
        Sprite one = Sprite.createSprite(playerCharacter, 0, stageWidth / 2 - 50 << 8, 277 << 8, false);
        Sprite two = Sprite.createSprite(enemyCharacter, 0, stageWidth / 2 + 50 << 8, 277 << 8, true);
        one.registerPlayerOne();
        two.registerPlayerTwo();
        // Record 180 holds one value per character.
        playerFinisher = readShorts(180)[playerCharacter];
        enemyFinisher = readShorts(180)[enemyCharacter];
        // Clears a key still held from the menu and all of player two's input, so neither carries
        // into the match.
        keysHeld[0] = 0;
        clearCommands();
        screen = SCREEN_MATCH;

        updateHud();
    }

    /**
     * Fires the stage events of this second of the round.
     */
    static void fireEvents(int second) {
        // Each event whose second matches fires. For example {5, 1, 2, 3} sets eventStates[2][0]
        // to 3 at second 5, while kind 2 sets effectCleared, which stops canTriggerPoison.
        for (int i = 0; i < events.length; i++) {
            int[] e = events[i];
            if (e[0] != second) {
                continue;
            }
            if (e[1] == 0) {
                eventTriggers[e[2]] = true;
            } else if (e[1] == 1) {
                eventStates[e[2]][0] = e[3];
            } else {
                effectCleared = true;
            }
        }
    }

    /**
     * Reads a mode's data file: its flags, bonuses, items, settings, stage events, entities, path
     * scripts, dialogs, tutorial hints and challenge goals.
     */
    static void loadMode(String path) {
        // Every per-mode value is reset first, so a key missing from this file does not carry over
        // from the previous mode.
        String[] lines = readLines(path);
        modeFlags = 0;
        difficultyBonus = 0;
        rageMode = false;
        drainMode = false;
        poisonFrom = -1;
        itemCounts = new int[14];
        settings = new int[16];
        challengeGoals = new int[5];
        skillsLocked = false;
        slotLevels = new int[]{2, 2, 2, 2, 2};
        Vector eventList = new Vector();
        Vector entities = new Vector();
        Vector scripts = new Vector();
        Vector dialogList = new Vector();
        Vector hintList = new Vector();
        Vector successList = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Numbers are parsed from every line; the keyword itself yields none, because letters
            // are skipped.
            int[] v = parseInts(line);
            // The first matching prefix wins, in this order.
            if (line.startsWith("flags")) {
                modeFlags = v[0];
            } else if (line.startsWith("bonus")) {
                difficultyBonus = v[0];
            } else if (line.startsWith("rage")) {
                rageMode = true;
            } else if (line.startsWith("drain")) {
                drainMode = true;
            } else if (line.startsWith("item")) {
                itemCounts[v[0]] = v[1];
            } else if (line.startsWith("setting")) {
                settings[v[0]] = v[1];
            } else if (line.startsWith("poison")) {
                poisonFrom = v[0];
            } else if (line.startsWith("at")) {
                // The kind word follows "at", so indexOf is above 0 when it is present. "at 10
                // trigger 3" gives {10, 0, 3, 0}, "at 12 state 2 5" gives {12, 1, 2, 5}, and any
                // other word gives kind 2.
                int what = line.indexOf("trigger") > 0 ? 0 : line.indexOf("state") > 0 ? 1 : 2;
                eventList.addElement(new int[]{v[0], what, v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0});
            } else if (line.startsWith("entity")) {
                entities.addElement(v);
            } else if (line.startsWith("script")) {
                scripts.addElement(v);
            } else if (line.startsWith("dialog")) {
                // substring(6) drops the word "dialog", just as 4 and 7 drop "hint" and "success".
                dialogList.addElement(line.substring(6).trim());
            } else if (line.startsWith("hint")) {
                hintList.addElement(line.substring(4).trim());
            } else if (line.startsWith("success")) {
                successList.addElement(line.substring(7).trim());
            } else if (line.startsWith("locked")) {
                skillsLocked = true;
            } else if (line.startsWith("slot")) {
                slotLevels[v[0]] = v[1];
            } else if (line.startsWith("goal")) {
                challengeGoals[v[0]] = v[1];
            }
        }
        events = new int[eventList.size()][];
        eventList.copyInto(events);
        dialogs = new String[dialogList.size()];
        dialogList.copyInto(dialogs);
        hints = new String[hintList.size()];
        hintList.copyInto(hints);
        successes = new String[successList.size()];
        successList.copyInto(successes);
        // Entities and scripts are built after the scan, from the lines collected in file order.
        buildEntities(entities);
        buildScripts(scripts);
    }

    /**
     * Entity lines "entity kind action flags layer x y script left top right bottom" become
     * records of entityData (the layout setupFromData reads), their boxes and flags.
     */
    static void buildEntities(Vector entities) {
        // Record layout: byte 1 is the entity's index, 2 its kind, 3 its action, 7 its flags and 8
        // its layer; bytes 10 and 11 hold x and bytes 12 and 13 hold y, both big-endian. The other
        // bytes stay 0.
        int n = entities.size();
        entityOffsets = new int[n];
        entityData = new byte[n * 22];
        entityRects = new short[n * 4];
        entityFlags = new int[n];
        // Because entityFlags is created anew, no entity starts with bit 0x400 set.
        entityScripts = new int[n];
        for (int i = 0; i < n; i++) {
            int[] v = (int[]) entities.elementAt(i);
            int at = entityOffsets[i] = i * 22;
            entityData[at + 1] = (byte) i;
            entityData[at + 2] = (byte) v[0];
            entityData[at + 3] = (byte) v[1];
            entityData[at + 7] = (byte) v[2];
            entityData[at + 8] = (byte) v[3];
            // For example, x = 300 is stored as 0x01, 0x2C, and readInt with two bytes reads it
            // back signed.
            entityData[at + 10] = (byte) (v[4] >> 8);
            entityData[at + 11] = (byte) v[4];
            entityData[at + 12] = (byte) (v[5] >> 8);
            entityData[at + 13] = (byte) v[5];
            entityScripts[i] = v[6];
            for (int k = 0; k < 4; k++) {
                entityRects[i * 4 + k] = (short) v[7 + k];
            }
        }
    }

    /**
     * Script lines "script index time animation dialog x y flags" become the 9-byte entries of
     * pathScripts[0][index], in file order.
     */
    static void buildScripts(Vector scripts) {
        // The number of scripts is the highest index plus one; an index with no lines gets an
        // empty script.
        int count = 0;
        for (int i = 0; i < scripts.size(); i++) {
            count = Math.max(count, ((int[]) scripts.elementAt(i))[0] + 1);
        }
        pathScripts = new byte[1][count][];
        // Each index gathers its lines in file order, scanning every script line once per index.
        for (int index = 0; index < count; index++) {
            Vector entries = new Vector();
            for (int i = 0; i < scripts.size(); i++) {
                int[] v = (int[]) scripts.elementAt(i);
                if (v[0] == index) {
                    entries.addElement(v);
                }
            }
            byte[] script = new byte[entries.size() * 9];
            for (int i = 0; i < entries.size(); i++) {
                int[] v = (int[]) entries.elementAt(i);
                int at = i * 9;
                // Entry layout: byte 0 is the time, 1 the animation, 2 to 7 dialog, x and y as
                // big-endian 16-bit values, and 8 the flags; x = -20 becomes 0xFF, 0xEC.
                script[at] = (byte) v[1];
                script[at + 1] = (byte) v[2];
                for (int k = 0; k < 3; k++) {
                    script[at + 2 + k * 2] = (byte) (v[3 + k] >> 8);
                    script[at + 3 + k * 2] = (byte) v[3 + k];
                }
                script[at + 8] = (byte) v[6];
            }
            pathScripts[0][index] = script;
        }
    }

    /**
     * Places the stage's entities that are not marked done; each runs its path script, if any.
     */
    static void placeEntities() {
        // Set 0 is the only set that buildScripts creates.
        scriptSet = 0;
        for (int i = 0; i < entityOffsets.length; i++) {
            if ((entityFlags[i] & 0x400) == 0) {
                // Linked, so each placed entity joins the active list and is updated and drawn.
                Sprite sprite = allocateSprite(i, true);
                sprite.updateState();
                // The entity line's script value; a negative one leaves the entity out of
                // updatePosition in matchFrame.
                sprite.scriptIndex = entityScripts[i];
                sprite.actionCursor = 0;
            }
        }
    }

    static void initPlayerOne() {
        Sprite.playerOne.state = 39;
        Sprite.playerOne.setAnimation(39, true);
    }

    static void initPlayerTwo() {
        Sprite.playerTwo.state = 39;
        Sprite.playerTwo.setAnimation(39, true);
    }

    /**
     * A KO: the round is over with the last winner's result, to be handled after the poses. No
     * later hit deals damage, so the KO counts once.
     */
    static void endRound() {
        roundOver = true;
        damageDisabled = true;
        // The result comes from lastWinner, so a caller sets lastWinner first, as matchFrame does
        // before a challenge clear.
        roundResult = lastWinner;
        resultHandled = false;
    }

    static void onRoundSettled() {
    }

    static void initBattle() {
    }

    static void resetBattle() {
    }

    static void prepareTables() {
    }

    // ---- sprite pool

    /**
     * Takes a free pool slot, sets its sprite up from entity data (-1 for none) and, when link is
     * set, puts it at the head of the active list. Null when the pool is full.
     */
    static Sprite allocateSprite(int dataIndex, boolean link) {
        // Takes the lowest free slot. scriptIndex is cleared before setup so a reused slot does
        // not keep its old path script.
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].slotIndex < 0) {
                sprites[i].scriptIndex = -1;
                sprites[i].setupFromData(i, dataIndex);
                if (link) {
                    // Linking at the head needs no walk.
                    nextSpriteIndex[i] = (short) lastSpriteIndex;
                    lastSpriteIndex = i;
                }
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Unlinks a slot and frees its sprite. -1 and slots already removed are ignored; the removed
     * slot keeps its link so a walk standing on it goes on.
     */
    static void removeSprite(int slot) {
        if (slot < 0) {
            return;
        }
        if (lastSpriteIndex == slot) {
            // Removing the head only moves the head to its successor.
            lastSpriteIndex = nextSpriteIndex[slot];
        } else {
            // Otherwise the walk looks for the predecessor and splices the slot out of the list.
            for (int i = lastSpriteIndex; i >= 0; i = nextSpriteIndex[i]) {
                if (nextSpriteIndex[i] == slot) {
                    nextSpriteIndex[i] = nextSpriteIndex[slot];
                    break;
                }
            }
        }
        sprites[slot].release();
    }

    // ---- keys

    /**
     * The key bit of a device key: digit d is 16 << d, then * and #, then the game actions.
     */
    final int keyBit(int keyCode) {
        // MIDP digit key codes are consecutive, so digit 3 gives 16 << 3 = 128. Directions take
        // bits 1 to 8, digits 16 to 8192, star 16384, pound 32768 and FIRE 1048576. Digits are
        // checked before game actions, so a digit mapped to a game action still gives its digit
        // bit.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 << keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 16384;
        }
        if (keyCode == KEY_POUND) {
            return 32768;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 1048576;
            default:
                return 0;
        }
    }

    /**
     * Runs on the UI thread under the class lock, so it never interleaves with frame or paint.
     */
    protected final void keyPressed(int keyCode) {
        synchronized (GameEngine.class) {
            int bit = keyBit(keyCode);
            keysHeld[0] |= bit;
            pressedSinceFrame |= bit;
            menuKey(keyCode, bit);
        }
    }

    protected final void keyReleased(int keyCode) {
        synchronized (GameEngine.class) {
            // Only this key's bit is cleared; a key whose bit is 0 changes nothing.
            keysHeld[0] &= ~keyBit(keyCode);
        }
    }

    /**
     * The keys of who's side; none once the round is over, so both fighters settle into their
     * end-of-round poses.
     */
    private static int keys(Sprite who, int[] keys) {
        // Player two reads slot 1; every other sprite, entities included, reads player one's slot.
        return roundOver ? 0 : keys[who == Sprite.playerTwo ? 1 : 0];
    }

    static boolean isKeyPressed(Sprite who, int mask) {
        return (keys(who, keysPressed) & mask) != 0;
    }

    static boolean isKeyHeld(Sprite who, int mask) {
        // A press in this frame also counts as held, so a tap released before the frame still
        // reads as held for that frame.
        return ((keys(who, keysHeld) | keys(who, keysPressed)) & mask) != 0;
    }

    static boolean isKeyBuffered(Sprite who, int mask) {
        return (keys(who, keysBuffered) & mask) != 0;
    }

    static void clearCommands() {
        keysHeld[1] = 0;
        keysPressed[1] = 0;
        keysBuffered[1] = 0;
    }

    /**
     * Player two's keys from the AI: held and buffered at once. Negative masks are no key.
     */
    static void addInput(int mask) {
        // Player two's held and buffered bits stay set until clearCommands.
        if (mask > 0) {
            keysHeld[1] |= mask;
            keysBuffered[1] |= mask;
        }
    }

    /**
     * A tap of a direction for player two.
     */
    static void addDirection(int mask) {
        // Only the pressed bit is set, which frame clears at its end.
        keysPressed[1] |= mask;
    }

    /**
     * A direction player two keeps holding.
     */
    static void addInputMask(int mask) {
        keysHeld[1] |= mask;
        keysBuffered[1] |= mask;
    }

    /**
     * The tutorial's sparring partner: now and then a jump (0), a step (1) or an attack (2).
     */
    static int pickAction() {
        // Returns 0 to 29, so each of the three actions comes on about one call in thirty.
        return random.nextInt(30);
    }

    // ---- menus

    private void menuKey(int keyCode, int bit) {
        if (screen == SCREEN_TITLE) {
            if (bit == 1) {
                // Wraps around: moving up from entry 0 selects entry 5.
                menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
            } else if (bit == 2) {
                menuIndex = (menuIndex + 1) % menuItems.length;
            } else if (bit == 1048576) {
                chooseMenu(menuIndex);
            }
        } else if (screen == SCREEN_SELECT) {
            if (bit == 4) {
                // Left and right turn the spinner; FIRE takes its selected fighter.
                spinner.shift(0);
            } else if (bit == 8) {
                spinner.shift(1);
            } else if (bit == 1048576) {
                playerCharacter = Spinner.selectedIndex;
                // With r from 0 to 4, (p + 1 + r) % 6 is never p: p = 4 and r = 3 give 8 % 6 = 2.
                enemyCharacter = (playerCharacter + 1 + random.nextInt(5)) % 6;
                startMatch(mode);
            } else if (keyCode == -7) {
                screen = SCREEN_TITLE;
            }
        } else if (keyCode == -7) {
            screen = SCREEN_TITLE;
        } else if (gameState == 16 && bit == 1048576) {
            closeDialog();
        } else if (keyCode == -6) {
            pauseState = pauseState == 0 ? 1 : 0;
            pauseLocked = pauseState != 0;
        }
    }

    static void chooseMenu(int index) {
        // The entry after the last mode opens the platform canvas, but only when GameCenter is
        // initialized; otherwise the title stays as it is.
        if (index == modeFiles.length) {
            if (GameCenter.isInitialized()) {
                Display.getDisplay(GameData.instance.midlet).setCurrent(new MainCanvas());
            }
            return;
        }
        mode = index;
        // Choosing a mode only opens the fighter select; the match starts when the fighter is
        // confirmed.
        spinner.reset();
        screen = SCREEN_SELECT;
    }

    // ---- stats, flags and items

    static int getStat(int id) {
        return stats[id];
    }

    static void setStat(int id, int value) {
        stats[id] = value;
    }

    static void addStat(int id, int delta) {
        stats[id] += delta;
    }

    static boolean hasFlag(int bit) {
        // The bits tested here are 1 to skip the intro, 2 for the tutorial and 16 for the round
        // clock.
        return (modeFlags & bit) != 0;
    }

    static int getItemCount(int item) {
        return itemCounts[item];
    }

    static void useItem(int item) {
        // The count never goes below 0.
        if (itemCounts[item] > 0) {
            itemCounts[item]--;
        }
    }

    static int getDifficultyBonus() {
        return difficultyBonus;
    }

    static boolean isRageMode() {
        return rageMode;
    }

    static boolean isDrainMode() {
        return drainMode;
    }

    static boolean isPaused() {
        return pauseState != 0;
    }

    static boolean isLocked() {
        return skillsLocked;
    }

    static int getSetting(int id) {
        return settings[id];
    }

    /**
     * The stage's poison may start once the round has run from its given second, until the cure.
     */
    static boolean canTriggerPoison() {
        // Seconds are whole seconds of matchFrames; with poisonFrom 10 this holds from frame 200
        // on, until a cure event sets effectCleared.
        return poisonFrom >= 0 && !effectCleared && matchFrames * FRAME_MILLIS / 1000 >= poisonFrom;
    }

    static boolean isTimerReady() {
        return false;
    }

    static void resetTimer(int value) {
    }

    static void registerHit(Sprite target) {
    }

    static void triggerEvent(int id) {
    }

    static void addScore(int points) {
        score += points;
    }

    static void onSpecialUsed() {
    }

    static void onSpecialSkill() {
    }

    static void debugDump() {
    }

    // ---- tutorial, challenge and link

    /**
     * The tutorial step the player is asked for, -1 outside the tutorial.
     */
    static int getTutorialStep() {
        return tutorialStep;
    }

    /**
     * True, and the tutorial moves on to the next step's hint, when player one has just done the
     * step asked for.
     */
    static boolean checkTutorialStep(int step) {
        // Only counts while player one's own update is running and the step is the one asked for.
        if (tutorialStep < 0 || step != tutorialStep || updating != Sprite.playerOne) {
            return false;
        }
        tutorialStep++;
        // After the last hint the tutorial ends on the result screen; roundResult stays -1, so
        // paintHud shows the tutorial's end.
        if (tutorialStep == hints.length) {
            tutorialStep = -1;
            gameState = 12;
            resultTimer = 60;
        }
        return true;
    }

    static boolean isChallengeMode() {
        // Challenge mode means a goal for slot 1 or slot 2, the two counts the HUD shows.
        return challengeGoals[1] + challengeGoals[2] > 0;
    }

    static void recordSkill(int slot) {
        challengeCounts[slot]++;
    }

    /**
     * Done once every ability slot has been used as often as its goal asks.
     */
    static boolean isChallengeDone() {
        // Every slot is checked; a slot with goal 0 is met from the start.
        for (int i = 0; i < challengeGoals.length; i++) {
            if (challengeCounts[i] < challengeGoals[i]) {
                return false;
            }
        }
        return true;
    }

    static void advanceChallenge() {
        showMessage("KEEP GOING");
    }

    static boolean isLinked() {
        return false;
    }

    static boolean isBusy() {
        return false;
    }

    /**
     * A skill command of the tutorial's player: 11, 12 or 13 for skills one to three.
     */
    static void sendCommand(int command) {
        // Command 11 shows "SKILL 1".
        showMessage("SKILL " + (command - 10));
    }

    // ---- messages, dialogs and effects

    static void showMessage(String text) {
        // Shown for 30 frames, which is 1.5 seconds; frame counts it down and paint draws it.
        message = text;
        messageTimer = 30;
    }

    static void showWarning(int code) {
        // Code 2 means locked; any other code shows NOT READY.
        showMessage(code == 2 ? "LOCKED" : "NOT READY");
    }

    static void showHint(int hint) {
        showMessage("NOT ENOUGH MP");
    }

    /**
     * A tutorial success text.
     */
    static void showHint(int hint, int step) {
        // A step beyond the success texts shows nothing.
        if (step < successes.length) {
            showMessage(successes[step]);
        }
    }

    /**
     * An action banner: 0 counter, 1 skill two or three, 2 skill one.
     */
    static void notifyAction(int n) {
        showMessage(n == 0 ? "COUNTER!" : n == 1 ? "SKILL!" : "SKILL ONE!");
    }

    /**
     * Flashes the HUD's ability slots named by bits: 1 attack, 4 skills two and three, 8 skill
     * one, 16 special.
     */
    static void showEffect(int bits) {
        effectBits = bits;
        // Counted down by paintHud, so it lasts four paints.
        effectTimer = 4;
    }

    /**
     * Takes the HP shown by the HUD.
     */
    static void updateHud() {
        hudPlayerHp = stats[1];
        hudEnemyHp = enemyHp;
    }

    static void setTint(int r, int g, int b) {
        tintRed = r;
        tintGreen = g;
        tintBlue = b;
    }

    static void flashScreen(int r, int g, int b) {
        // Packs the parts as 0xRRGGBB; paintEffects fills the screen with it for two paints.
        flashColor = r << 16 | g << 8 | b;
        flashTimer = 2;
    }

    /**
     * A burst lasting time frames centred at x.
     */
    static void startScreenEffect(int time, int kind, int x) {
        screenEffectTimer = time;
        // The kind is not stored; the burst is always a white ring at height 180.
        screenEffectX = x;
    }

    /**
     * Shakes the view for arg frames; effectType is the shake's strength.
     */
    static void startEffect(int arg) {
        shakeTimer = arg;
    }

    static void changeState(int state) {
        gameState = state;
    }

    /**
     * Opens a path script's dialog; FIRE closes it and the match goes on.
     */
    static void showDialog(String text, int index) {
        dialogText = text;
        // The current state is saved so closeDialog can return to it.
        dialogReturnState = gameState;
    }

    static void closeDialog() {
        dialogText = null;
        Sprite.scriptDialogOpen = false;
        gameState = dialogReturnState;
    }

    static void drawDialogFrame(Graphics g, int x, int y, int phase) {
        g.setColor(0x202040);
        // phase is the frame's height; the outline is one pixel smaller, so it stays inside the
        // fill.
        g.fillRect(x, y, 240, phase);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 239, phase - 1);
    }

    /**
     * The entity's box.
     */
    static short[] getFocusData(int entity) {
        short[] box = new short[4];
        // Four shorts per entity, copied so that a caller cannot change entityRects.
        System.arraycopy(entityRects, entity << 2, box, 0, 4);
        return box;
    }

    static boolean isTickFrame() {
        return tickPending;
    }

    // ---- drawing

    /**
     * Draws a region of img onto the Graphics being painted, as Graphics.drawRegion does.
     */
    static void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // An anchor of 0 is passed on as TOP | LEFT; paintSelect passes 17, which is TOP |
        // HCENTER.
        graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    static Image spinnerImage;

    protected final void paint(Graphics g) {
        synchronized (GameEngine.class) {
            // Stored for drawRegion and AnimationData.draw, which take no Graphics argument.
            graphics = g;
            // Undoes any translation left over, such as the shake offset from the previous paint.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 240, Screen.height);
            g.setColor(0);
            g.fillRect(0, 0, 240, Screen.height);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            if (screen == SCREEN_TITLE) {
                paintTitle(g);
            } else if (screen == SCREEN_SELECT) {
                paintSelect(g);
            } else {
                paintMatch(g);
            }
            if (messageTimer > 0) {
                g.setColor(0xFFFF00);
                g.drawString(message, 120, 60, Graphics.TOP | Graphics.HCENTER);
            }
            // Marks that the frame's result has now been drawn.
            tickPending = false;
        }
    }

    private static void paintTitle(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("FIGHTER", 120, 60, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < menuItems.length; i++) {
            g.setColor(i == menuIndex ? 0xFFCC00 : 0x808080);
            g.drawString(menuItems[i], 120, 140 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void paintSelect(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("SELECT FIGHTER", 120, 10, Graphics.TOP | Graphics.HCENTER);
        spinner.drawAngles();
        // spinner.png holds six equal cells side by side, one per fighter.
        int cell = spinnerImage.getWidth() / 6;
        drawRegion(spinnerImage, Spinner.selectedIndex * cell, 0, cell, spinnerImage.getHeight(), 0, 50, 200, 17);
        g.setColor(0xFFFFFF);
        g.drawString("FIGHTER " + (Spinner.selectedIndex + 1), 50, 250, Graphics.TOP | Graphics.HCENTER);
    }

    private static void paintMatch(Graphics g) {
        // The offset flips sign on each paint: with shakeTimer at 3, it becomes 2 and moves by
        // +effectType, then 1 and moves by -effectType.
        if (shakeTimer > 0) {
            shakeTimer--;
            g.translate(0, shakeTimer % 2 == 0 ? effectType : -effectType);
        }
        drawRegion(stageImage, cameraX, 0, 240, Math.min(Screen.height, stageImage.getHeight()), 0, 0, 0, 0);
        Sprite[] list = activeSprites();
        // A stable insertion sort by drawLayer: lower layers are drawn first, under the higher
        // ones, and sprites with equal layers keep their list order.
        for (int i = 1; i < list.length; i++) {
            Sprite s = list[i];
            int j = i - 1;
            while (j >= 0 && list[j].drawLayer > s.drawLayer) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = s;
        }
        for (int i = 0; i < list.length; i++) {
            // Sprites released during the frame are skipped.
            if (list[i].slotIndex >= 0) {
                list[i].render(g);
            }
        }
        // The clip is restored after sprite rendering and again after Sprite.paint, so later
        // drawing covers the full screen.
        g.setClip(0, 0, 240, Screen.height);
        Sprite.paint(g);
        g.setClip(0, 0, 240, Screen.height);
        paintEffects(g);
        paintHud(g);
        if (dialogText != null) {
            drawDialogFrame(g, 0, 210, dialogHeight);
            g.setColor(0xFFFFFF);
            g.drawString(dialogText, 8, 220, Graphics.TOP | Graphics.LEFT);
        }
        if (pauseState != 0) {
            g.setColor(0xFFFFFF);
            g.drawString("PAUSE", 120, 140, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Tint frame, flash and burst.
     */
    private static void paintEffects(Graphics g) {
        if (tintActive) {
            g.setColor(tintRed << 16 | tintGreen << 8 | tintBlue);
            g.drawRect(0, 0, 239, Screen.height - 1);
            g.drawRect(1, 1, 237, Screen.height - 3);
        }
        if (flashTimer > 0) {
            flashTimer--;
            g.setColor(flashColor);
            g.fillRect(0, 0, 240, Screen.height);
        }
        if (screenEffectTimer > 0) {
            // The ring grows as the timer falls: t = 39 gives a radius of 4, t = 30 gives 40, and
            // t = 40 gives 160.
            int r = 4 * (40 - screenEffectTimer % 40);
            screenEffectTimer--;
            g.setColor(0xFFFFFF);
            g.drawArc(screenEffectX - r, 180 - r, r * 2, r * 2, 0, 360);
        }
    }

    private static void paintHud(Graphics g) {
        // Clears the shake translation so the HUD stays still.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // HP bars are green; the bar from stats 3 and 4 is blue, and the grey bars use stats 6 as
        // their maximum.
        drawBar(g, 4, 4, hudPlayerHp, stats[2], 0x30D030);
        drawBar(g, 136, 4, hudEnemyHp, enemyMaxHp, 0x30D030);
        drawBar(g, 4, 14, stats[3], stats[4], 0x3060F0);
        drawBar(g, 4, 24, stats[5], stats[6], 0xE0E0E0);
        drawBar(g, 136, 24, Sprite.counters[14], stats[6], 0xE0E0E0);
        if (effectTimer > 0) {
            effectTimer--;
        }
        // Five slot boxes at a 26-pixel pitch. An inactive slot is crossed out, and a cooling slot
        // fills from the bottom, 20 - 20 * cd / base pixels high: with base 40 and cd 10, the fill
        // starts 5 pixels down and is 15 high.
        for (int i = 0; i < 5; i++) {
            int x = 4 + i * 26;
            g.setColor(0x404040);
            g.fillRect(x, 296, 22, 20);
            if (!Sprite.isSlotActive(i)) {
                g.setColor(0x800000);
                g.drawLine(x, 296, x + 21, 315);
                g.drawLine(x + 21, 296, x, 315);
            } else if (Sprite.baseCooldowns[i] > 0) {
                g.setColor(Sprite.cooldowns[i] == 0 ? 0xFFCC00 : 0x806000);
                g.fillRect(x, 296 + 20 * Sprite.cooldowns[i] / Sprite.baseCooldowns[i], 22, 20 - 20 * Sprite.cooldowns[i] / Sprite.baseCooldowns[i]);
            }
            // The box outline turns red while its SLOT_BITS bit is flashing.
            g.setColor(effectTimer > 0 && (effectBits & SLOT_BITS[i]) != 0 ? 0xFF0000 : 0xFFFFFF);
            g.drawRect(x, 296, 22, 20);
        }
        g.setColor(0xFFFFFF);
        if (itemCounts[1] > 0) {
            g.drawString("REVIVE " + itemCounts[1], 236, 300, Graphics.TOP | Graphics.RIGHT);
        }
        if (hasFlag(16)) {
            // Rounds seconds up: 1199 frames gives (59950 + 999) / 1000 = 60, and a single frame
            // still shows 1.
            g.drawString(String.valueOf((roundTimer * FRAME_MILLIS + 999) / 1000), 120, 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (tutorialStep >= 0) {
            g.drawString(hints[tutorialStep], 120, 40, Graphics.TOP | Graphics.HCENTER);
        }
        if (isChallengeMode()) {
            // Shows slot 2's count as skill one and slot 1's as skill two.
            g.drawString("SKILL ONE " + challengeCounts[2] + "/" + challengeGoals[2] + "  SKILL TWO " + challengeCounts[1] + "/" + challengeGoals[1], 120, 40, Graphics.TOP | Graphics.HCENTER);
        }
        if (score > 0) {
            g.drawString("SCORE " + score, 4, 276, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(Sprite.counters[15] + " : " + Sprite.counters[16], 120, 20, Graphics.TOP | Graphics.HCENTER);
        if (gameState == 12) {
            String text = roundResult == 0 ? "YOU WIN" : roundResult == 1 ? "YOU LOSE" : roundResult == 2 ? "DRAW" : "TUTORIAL COMPLETE";
            g.setColor(0xFFCC00);
            g.drawString(text, 120, 120, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The showEffect bit of each ability slot. */
    static final int[] SLOT_BITS = {4, 4, 8, 16, 1};

    static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x404040);
        g.fillRect(x, y, 100, 8);
        g.setColor(color);
        // The width is value * 100 / max, a negative value is drawn as 0, and a zero max draws an
        // empty bar; 45 of 60 gives 75 pixels.
        g.fillRect(x, y, max > 0 ? Math.max(0, value) * 100 / max : 0, 8);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 100, 8);
    }

    // ---- data

    static Image loadImage(String path) {
        try {
            // Returns null on failure; AnimationData.draw skips the image when it is null.
            return Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static short readShort(int record) {
        short[] r = Projection.records[record];
        // Returns the record's first value, or 0 for an empty record.
        return r.length > 0 ? r[0] : 0;
    }

    static short[] readShorts(int record) {
        return Projection.records[record];
    }

    /**
     * A big-endian value of byteCount bytes; two-byte values are signed.
     */
    static int readInt(byte[] data, int offset, int byteCount) {
        // Two bytes are read signed through toShort; other counts build an unsigned big-endian
        // value, so 0x01, 0x00, 0x2C read as three bytes gives 65580.
        if (byteCount == 2) {
            return toShort(data[offset], data[offset + 1]);
        }
        int value = 0;
        for (int i = 0; i < byteCount; i++) {
            value = value << 8 | data[offset + i] & 0xFF;
        }
        return value;
    }

    static short toShort(byte b0, byte b1) {
        // Masking the low byte stops its sign from spreading; the sign comes from the high byte
        // only, so 0xFF, 0xEC gives -20.
        return (short) (b0 << 8 | b1 & 0xFF);
    }

    /**
     * The lines of a UTF-8 text resource, trimmed, without blank and comment lines.
     */
    static String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            // A missing resource throws inside the try, and the result is then an empty array.
            InputStream in = "".getClass().getResourceAsStream(path);
            byte[] buffer = new byte[4096];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The text is decoded only after the whole stream has been read.
            String text = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                // Splitting on '\n' leaves a '\r' on CRLF lines, which trim removes.
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The integers of a line, in order; words and anything after '#' are skipped.
     */
    static int[] parseInts(String line) {
        // Anything after '#' is dropped before the scan.
        int hash = line.indexOf('#');
        if (hash >= 0) {
            line = line.substring(0, hash);
        }
        Vector values = new Vector();
        int i = 0;
        int length = line.length();
        while (i < length) {
            char c = line.charAt(i);
            // A '-' starts a number only when a digit follows it.
            boolean minus = c == '-' && i + 1 < length && Character.isDigit(line.charAt(i + 1));
            // A number starts only where no digit or lowercase letter comes before it, so the 2 in
            // "slot2" is skipped; "rect 3 -2 -5" gives {3, -2, -5}.
            if ((Character.isDigit(c) || minus) && (i == 0 || !Character.isDigit(line.charAt(i - 1)) && !Character.isLowerCase(line.charAt(i - 1)))) {
                int end = i + 1;
                while (end < length && Character.isDigit(line.charAt(end))) {
                    end++;
                }
                values.addElement(line.substring(i, end));
                i = end;
            } else {
                i++;
            }
        }
        int[] result = new int[values.size()];
        for (int j = 0; j < result.length; j++) {
            // Integer.parseInt accepts the leading minus kept in each token.
            result[j] = Integer.parseInt((String) values.elementAt(j));
        }
        return result;
    }
}
