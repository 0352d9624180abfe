/*
 * Drives every actor on the fighting stage: the two fighters (kinds 0 to 5) and the projectiles,
 * helpers and effects they spawn. update() branches on kind. Fighters run heroUpdate, a state
 * machine that reads inputs, chains skill animations and resolves hits through intersects,
 * resolveHit and dealDamage, then moves, scrolls the camera and separates the pair. Projectile
 * kinds walk the active-sprite list and hit fighters other than their owner. render() draws each
 * sprite and then times its frames through advanceFrame and loadFrameData. Much state is static
 * and shared by both fighters, and loadBattleTables must run before initSkillTables.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// A fighter on the stage. update() advances its state machine once per frame: input handling,
// skill and combo animations, hit resolution against the opponent, and movement.
public final class Sprite {
    /**
     * Set by registerPlayerOne. Nearly every branch that must tell the two fighters apart compares
     * this with this reference, so it must be assigned before the first heroUpdate call.
     */
    static Sprite playerOne;
    /**
     * Set by registerPlayerTwo. updateAi drives only this fighter, and startCooldown ignores it,
     * so ability cooldowns apply to player one alone.
     */
    static Sprite playerTwo;
    /**
     * Starts at 50, goes back to 50 in resetState, and grows by one on each update() call made
     * while frozen is clear.
     */
    private int energy = 50;
    /**
     * Ability levels indexed [row][slot]; only row 0 is read or written here. A value of -1 locks
     * the slot: isSlotActive reports false and tryUseAbility shows warning 2. Levels 0 to 2 choose
     * how many animations each skill state chains.
     */
    static byte[][] abilityLevels = new byte[2][5];
    /**
     * Copy of abilityLevels[0] taken by backupSlots and written back by restoreSlots.
     */
    private static byte[] abilityLevelsBackup = new byte[5];
    /**
     * Remaining frames per ability slot 0 to 4, where 0 means ready. tickCooldowns counts down and
     * clamps at 0, and tryUseAbility reloads a slot from baseCooldowns when the ability starts.
     */
    public static byte[] cooldowns = new byte[5];
    /**
     * Full cooldown per slot, filled by initCooldowns from defaultCooldowns: slots 0 and 1 get 60,
     * slot 2 gets 50, slot 3 gets 50 and slot 4 gets 30.
     */
    public static byte[] baseCooldowns = new byte[5];
    /**
     * Run flags for slots 0 to 2 only. tryUseAbility clears a slot's flag so its countdown pauses
     * while the skill plays, and startCooldown sets it again once the skill's last animation ends.
     */
    private static boolean[] cooldownRunning = new boolean[3];
    /**
     * Four defaults spread over five slots; initCooldowns gives the first value to both slot 0 and
     * slot 1.
     */
    private static byte[] defaultCooldowns = new byte[]{60, 50, 50, 30};
    /**
     * Number of tickTimer calls that counterFreeze stays set; the second static block sets it to 6
     * again.
     */
    private static int counterFreezeTicks = 6;
    /**
     * Scratch for one four-byte rectangle copied out of frameRects. It is static and shared, so
     * two computeBounds calls must never interleave.
     */
    private static byte[] tempBytes = new byte[4];
    /**
     * Set when a path script opens a dialog; updatePosition then returns at once on every call
     * until the flag is reset.
     */
    static boolean scriptDialogOpen = false;
    /**
     * Index of the current nine-byte entry in this sprite's path script. updatePosition moves it
     * forward or back until the entry brackets GameEngine.scriptTime.
     */
    int actionCursor = 0;
    /**
     * Read from battle data index 168. State 20 writes it into counters[0] when player one
     * revives.
     */
    private static int baseX;
    /**
     * Read from battle data index 175 by loadBattleTables.
     */
    static int count;
    /**
     * Upper bound for counters[14], player two's guard value that tickRegen refills. Read from
     * battle data index 176, replacing the 120 written just before.
     */
    private static int enemyMaxGuard;
    /**
     * Starting enemy HP: battle data index 181 multiplied by GameEngine.hpScale, so 40 with
     * hpScale 5 gives 200. resetBattleVars copies it into enemyHp and counters[8].
     */
    private static int baseHp;
    /**
     * Amount adjustRage applies each time this fighter lands a ground hit, read from battle data
     * index 182.
     */
    private static int rageGain;
    /**
     * Two rows of four values. dealDamage starts a hit on player one at damageTable[1][0] -
     * damageTable[0][1] and a hit on player two at damageTable[0][0] - damageTable[1][1]. Columns
     * 2 and 3 are the period in frames and the amount of each side's extra regeneration in
     * tickPeriodicEffects. initSkillTables fills row 1 from actorStats[0] while engine flag 1 is
     * clear.
     */
    private static short[][] damageTable;
    /**
     * One row per actor read from battle data index 169. It is the last table loadBattleTables
     * reads, and initSkillTables copies its first row into damageTable[1].
     */
    private static short[][] actorStats;
    /**
     * Number of actors; it sizes every per-actor table read in loadBattleTables.
     */
    static int actorCount;
    /**
     * Index 0 is a frame period and index 1 the points tickPeriodicEffects passes to addMp once
     * per period.
     */
    private static short[] regenTable;
    /**
     * Index 0 is a frame period and index 1 the amount tickRegen adds to counters[14] once per
     * period.
     */
    private static short[] bonusTable;
    /**
     * Per actor, a list of rows: an actionId followed by groups of four (elapsed, red, green,
     * blue). applyEffectTable uses it only on the update after a hit, while hitTintPending is set.
     */
    private static short[][][] hitTintTable;
    /**
     * Same layout as hitTintTable, but applied on every update of a fighter, so an animation can
     * tint the screen at chosen elapsed counts.
     */
    private static short[][][] tintTable;
    /**
     * Frames that chainOpen stays set after state 28 opens a chain, read from battle data index
     * 186.
     */
    private static int chainPeriod;
    /**
     * Per fighter kind, the actionIds that knock the target airborne: engage adds action flag 64
     * to the target when the attacker's actionId appears in the row.
     */
    private static short[][] knockdownActions;
    /**
     * Two tables of impact effects. [0] is indexed by the attacking fighter's kind and holds rows
     * of four (action, frameIndex, effectType, effect id). [1] is indexed by the owning fighter's
     * kind and holds rows of five whose first value is a characterKinds column. resolveHit starts
     * the effect of the first matching row.
     */
    private static short[][][] impactEffectTable;
    /**
     * Per owning fighter kind, triples read by resolveHit. A projectile that hits on a listed
     * frame adds flag 64 to its target, which turns the hit into a knockdown.
     */
    private static short[][] skillKnockdownFrames;
    /**
     * Per kind, triples (actionId, elapsed, effect action) read by checkSpecialHit, which spawns
     * the effect when a grounded sprite reaches the listed elapsed count.
     */
    private static short[][] hitEffectTable;
    /**
     * Per actor, six segments of rows of three shorts, read back to back starting right after the
     * table at data index 515.
     */
    private static short[][][][] animSequenceTable;
    /**
     * Three values read from battle data indices 512 to 514.
     */
    private static short[] comboLimits;
    private static short[][] hitDamageTable;
    /**
     * Per kind, triples (actionId, elapsed, glow effect id) consulted by playGlowEffect when a hit
     * lands.
     */
    private static short[][] glowTable;
    /**
     * Static, so one flag serves both fighters. Set after an airborne or ground hit lands; the
     * next fighter update applies hitTintTable once and clears it.
     */
    private static boolean hitTintPending = false;
    public static byte[] healthThresholds = new byte[]{50, 50, 30, 20, 0};
    /**
     * Per level 0 to 2, the animation ids that state 50 plays in turn; the lists hold one, three
     * and five entries.
     */
    private byte[][] attackPattern = new byte[][]{{66}, {66, 65, 66}, {66, 65, 66, 65, 66}};
    private static int waveTimer;
    /**
     * Vertical pixel offset from the target's feet for the kind 25 action 27 effect; heroUpdate
     * sets -35 before spawning it.
     */
    private static int poisonOffsetY;
    private static int spawnDelay;
    /**
     * Vertical pixel offset from player two's feet for the kind 25 action 24 effect.
     */
    private static int paralysisOffsetY;
    /**
     * Set when heroUpdate spawns the kind 25 action 27 effect on player one, which blocks a second
     * spawn. It clears when effectCleared removes that effect, and in resetBattleState.
     */
    private static boolean poisonActive;
    /**
     * Counts heroUpdate calls while extra flag 1 is set; tickHitCounter clears that flag when this
     * reaches 30.
     */
    private byte hitCounter = 0;
    /**
     * Multi-frame AI command in progress. 0 is none, 1 and 2 hold a direction, 3 to 5 follow a
     * jump until landing, and 6 holds away until player one idles. While it is nonzero, updateAi's
     * play step waits.
     */
    private static int ongoingCommand;
    /**
     * Calls spent in ongoingCommand 1 or 2; resetPattern sets it back to 0.
     */
    private static int ongoingTicks;
    /**
     * Command sequences from AI.bin, one row per sequence; updateAi turns each short into an input
     * bit or a multi-frame command.
     */
    private static short[][] aiData;
    /**
     * Aggression level set by setAggression. It indexes attackCost, attackPower and the second
     * dimension of the pattern tables, and getDifficultyLevel maps it to an ability level.
     */
    private static int difficulty;
    /**
     * Per-sprite generator behind randomInt.
     */
    private Random rng = new Random();
    /**
     * Near and far pattern tables from AI.bin, indexed [row][difficulty]. Each entry alternates a
     * chance and an aiData index, and updateAi uses the near table when the fighters are less than
     * 50 px apart.
     */
    private static short[][][] nearPatterns;
    private static short[][][] farPatterns;
    /**
     * The table chosen by the last pick in aiStep 0, or null while no pattern is active.
     */
    private static short[][][] activePatterns;
    /**
     * AI step: 0 chooses a pattern, 1 rolls its chance, 2 plays commands.
     */
    private static int aiStep;
    /**
     * Pair index inside the chosen pattern row: the chance sits at patternChoice * 2 and the
     * sequence index right after it.
     */
    private static int patternChoice;
    /**
     * Position of the next command to play in the chosen aiData sequence.
     */
    private static int commandIndex;
    /**
     * Set by fireSalvo for the side that fired. While a side's flag is set its kind 25 action 11
     * effect stays; frozen clears only once both flags are false.
     */
    private static boolean playerFired = false;
    private static boolean enemyFired = false;
    /**
     * Contact point in whole pixels, written by computeImpactPoint and read by the effect spawns
     * that follow it. Shared by all sprites, so it holds only the latest contact.
     */
    private static short[] impactPoint = new short[2];
    /**
     * Counts hits taken by player one in rage mode; every ten hits add one more point to each
     * later hit, since the bonus is rageHits / 10.
     */
    static int rageHits;
    /**
     * Indexed by difficulty 0 to 4. dealDamage on player two adds 1 and subtracts this value, so
     * difficulty 0 or 1 leaves damage unchanged and difficulty 4 removes 2.
     */
    private static int[] attackCost = new int[]{1, 1, 2, 2, 3};
    /**
     * Indexed by difficulty 0 to 4 and added to every hit dealDamage applies to player one.
     */
    private static int[] attackPower = new int[]{1, 2, 2, 2, 2};
    /**
     * Marker that spawnShot sets to 3 on the shot it creates.
     */
    private byte lastAnim = -1;
    /**
     * The fighter a kind 35 action 0 sprite grabbed. When that sprite later finishes action 3,
     * this fighter is put into knockdown state 18.
     */
    private Sprite linkedSprite = null;
    /**
     * Stage-wide pause for skill cut-ins. updateState sets it when a kind 25 action 7 or 8 effect
     * is created, and fireSalvo sets it too. While it is set, fighters and projectiles skip their
     * update, elapsed stops growing and render animates only kind 25 actions 7 and 11. It clears
     * once neither side has a salvo running, or in resetBattleVars.
     */
    private static boolean frozen = false;
    /**
     * Set when a counter move starts. heroUpdate returns at once while it is set, and tickTimer
     * clears it after counterFreezeTicks calls.
     */
    static boolean counterFreeze;
    /**
     * Calls counted by tickTimer while counterFreeze is set.
     */
    private static byte timerTicks;
    /**
     * Start of the current one-second poison interval in milliseconds; 0 means the next update
     * starts a new interval.
     */
    private static long lastTickMillis;
    /**
     * Slide limit for both panels: the slide value doubles until it reaches this. It comes from
     * column 2 of kindTable for the side that opened a panel last.
     */
    private static short dialogOffset = 90;
    /**
     * Top panel state: slide amount doubling from 1, the side it enters from, its y position,
     * visibility and the fighter kind shown. The bottom fields mirror these for player two's side.
     */
    private static short topSlideX = 1;
    private static boolean fromRight = false;
    private static short topY = 0;
    private static boolean topVisible = false;
    private static short topKind = 0;
    private static short bottomSlideX = 1;
    private static boolean bottomFromRight = false;
    private static short bottomY = 0;
    private static boolean bottomVisible = false;
    private static short bottomKind = 0;
    /**
     * Panel heights double from 14 up to GameEngine.maxEffectHeight before the slide starts.
     */
    private static short topHeight = 0;
    private static short bottomHeight = 0;
    /**
     * Steps counted after the slide is complete. At 11 the panel hides, and paint flashes it white
     * on even steps from 8.
     */
    private static short topStep = 0;
    private static short bottomStep = 0;
    /**
     * Per dialog index, the pixels the panel image is raised above the panel's y.
     */
    private static int[] dialogImageOffsets = new int[]{1, 4, 3, 18, 1, 20};
    /**
     * Slot in the engine's sprite array, or -1 while free. setupFromData refuses an occupied
     * sprite and release frees it.
     */
    int slotIndex;
    int entityIndex;
    private int comboCount3;
    /**
     * Per-kind AnimationData taken from GameEngine.animations. Every sprite of that kind shares
     * it, so render's palette writes affect them all.
     */
    private AnimationData animator;
    /**
     * Current animation id; it indexes the animator's per-action tables.
     */
    int actionId;
    /**
     * actionId saved when state 28 opens a chain; advancePhase plays phase + 1 next.
     */
    private int phase;
    /**
     * Open chain window. While it is set, advancePhase continues the chain instead of restarting
     * at 57, and isPathBlocked treats this fighter as attacking.
     */
    private boolean chainOpen;
    /**
     * Frames counted since the chain window opened.
     */
    private int clock;
    /**
     * Per-entity shorts copied from entity data; the count is half of a header byte.
     */
    private short[] frameData;
    private boolean flipVertical;
    /**
     * Mirrors the boxes in computeBounds and negates horizontal motion in setAnimation. heroUpdate
     * turns the fighter toward its opponent each frame unless action flag 32 is set.
     */
    boolean facingLeft;
    /**
     * Fighter state; it indexes stateFlags and selects the heroUpdate branch.
     */
    int state;
    /**
     * Animation ids of the three combo steps, indexed by comboStep 0 to 2.
     */
    private short[] comboAnimations = new short[]{61, 62, 63};
    /**
     * Jump type picked by the key that started it: 64 for keys 1/64, 128 for key 128, 32 for key
     * 32. The horizontal step in heroUpdate treats 64 and 32 differently from other values.
     */
    private int jumpMode;
    /**
     * Set when slot 4 fires and cleared on landing. After showing warning 1, tryUseAbility still
     * lets slot 4 through in the same jump even while it cools down.
     */
    private boolean abilityUsed;
    // positions are fixed point with 8 fractional bits
    /**
     * Positions and velocities are 8.8 fixed point: >> 8 gives pixels. Y grows downward, and 70912
     * (pixel 277) is the ground line.
     * Positions and velocities are fixed point with 8 fraction bits; bounds are whole pixels.
     */
    int posX;
    int posY;
    /**
     * Velocity and acceleration are reloaded from the animator's motion table by every
     * setAnimation, so changing animation also changes motion.
     */
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    /**
     * Sort layer for drawing. resetState sets -1; fighters use 12, and heroUpdate lifts an
     * attacking fighter to 14 over an opponent at 13.
     */
    int drawLayer;
    /**
     * Actor type. 0 to 5 are fighters (see isPlayerUnit), -1 marks an empty entity sprite, and
     * other values pick a branch of update and updateState.
     */
    int kind;
    int comboHits2;
    /**
     * Per-sprite status bits: 0x10 holds the last frame when an animation ends, 0x400 is copied
     * into entityFlags on release, and 0x4000 removes the sprite once its animation ends.
     */
    private int statusFlags;
    /**
     * Ticks spent on the current frame.
     */
    private int frameTicks;
    /**
     * Ticks the current frame lasts, from the low five bits of its timing entry.
     */
    private int frameDuration;
    /**
     * Image frame to draw, from the upper bits of the timing entry.
     */
    private int frameId;
    /**
     * Position in the current action's timing list; -1 after an ending without hold, which the
     * next advance turns into 0.
     */
    private int frameIndex;
    /**
     * Set when the action's last frame has elapsed and kept until setAnimation; most states poll
     * it to move on.
     */
    private boolean animationDone;
    private int chainTimer;
    static byte attackType;
    /**
     * Which script in GameEngine.pathScripts[scriptSet] updatePosition follows; set to -1 on a
     * sprite that loses focus to a kind 28 sprite.
     */
    int scriptIndex;
    /**
     * Shared scratch box of four shorts. Indices 0 and 2 are the horizontal edges.
     * Scratch box {left, top, right, bottom} in pixels shared by every sprite. It is valid only
     * until the next computeBounds into it.
     */
    static short[] bounds = new short[4];
    /**
     * Second scratch box. intersects leaves this sprite's attack box here, and callers then pass
     * it to computeImpactPoint and resolveHit.
     */
    private static short[] cachedBounds = new short[4];
    /**
     * Update calls since the last setAnimation, not counted while frozen. The glow, tint and
     * special-hit tables are keyed on this count.
     */
    private int elapsed;
    static boolean enabled = true;
    /**
     * Set when kind 23 action 15 ends its animation; that sprite then waits for player one to be
     * idle before starting its next animation.
     */
    private static boolean waitingForIdle;
    static boolean running = true;
    /**
     * Thirty shared status slots. Slots used here: 0 baseX, 8 enemy HP, 9 HP level, 11 and 12 team
     * and member, 14 player two's guard, 15 and 16 the win counts of player one and player two, 19
     * to 21 the tint colour or -1, 23 a status value and 24 the frozen flag.
     */
    public static short[] counters;
    /**
     * Set by releaseKillActor: 1 for player two, 0 for any other sprite.
     */
    private int attackTimer;
    /**
     * Palette rule for render: 0 loads the kind's palette on the palette stage, 1 clears it there,
     * 2 leaves it alone. updateState sets 2, and registerPlayerOne and registerPlayerTwo set 0 and
     * 1.
     */
    private int paletteMode;
    /**
     * Bits of the current state, normally replaced from stateFlags. Bits used here: 1 freezes X, 2
     * freezes Y, 4 reverses motion, 8 and 16384 mark a combo attack, 16 guarding, 32 keeps facing,
     * 64 airborne, 128 an unbreakable guard, 256 cannot be hit, 512 no separation, 1024 chain
     * contact, 4096 no body hits, 65536 touchable, 131072 watched projectile, 262144 no air
     * attack, 2097152 and 4194304 no camera follow, 8388608 helper, 16777216 already knocked down,
     * 67108864 counter stance.
     */
    private int actionFlags;
    /**
     * Extra bits: 1 makes action bits 16 and 256 read as clear until tickHitCounter drops it, 2
     * grants one revival at state 20, 16 turns a hit reaction or round settle into spawnShot, 256
     * skips the pose chosen at the end of state 20.
     */
    private int extraFlags;
    private int targetY;
    /**
     * Air-action permission: cleared when an air attack starts and by state 11, restored on
     * landing. Player one's air skill key needs it.
     */
    private boolean canAct = true;
    /**
     * Step in state 69's level-2 sequence; -1 before the first step, so the increments play 75,
     * 76, 77 and 78 and the fifth ends the skill.
     */
    private byte attackIndex = -1;
    /**
     * Set when an air attack begins and when some skills end in a fall; cleared on landing. It
     * stops the horizontal step for jumpMode 64 and reverses it for some other modes.
     */
    private boolean grounded;
    private int comboStep;
    /**
     * Set when this fighter's attack box lands on the opponent; the combo block reads it to start
     * the next strike.
     */
    private boolean hitLanded;
    /**
     * Set whenever player one performs a combo strike.
     */
    static boolean comboStruck;
    /**
     * Set once the third combo strike has started, so no further strike begins before landing.
     */
    private boolean comboFinished;
    /**
     * Set when a fighter finishes its combo; startKnockdown checks both fighters' value to pick
     * the juggle animation.
     */
    private boolean finished;
    /**
     * Set by startKnockdown for a juggle after a finished combo; state 82 then turns the landing
     * into state 18 with animation 44 and a spawn.
     */
    private boolean blocking;
    /**
     * Next entry of attackPattern[level] for state 50; back to 0 when the list ends.
     */
    private int patternStep;
    /**
     * Pending finisher spawn left by advancePhase: 1 for player one, 2 for player two, 0 for none.
     */
    private int spawnRequest;
    /**
     * Pattern row used for the current AI pick.
     */
    private int patternRow;
    /**
     * Counts hit frames of a kind 8 sprite, wrapping to 0 on the third; state 60 also resets it
     * when the skill ends.
     */
    private int runningCounter;
    /**
     * Set once player two leaves the ground during ongoingCommand 3 to 5; landing afterwards
     * resets the pattern.
     */
    private boolean chasing;
    /**
     * AI permission flags: [0] is set when a guard absorbs a hit and cleared at the start of each
     * resolveHit; [1] is set when player two starts a counter and consumed by the next sequence
     * command.
     */
    private boolean[] actedFlags = new boolean[4];
    /**
     * Set while player two is in state 20; when that state ends, updateAi may roll one random
     * reaction.
     */
    private boolean retreating;
    /**
     * Set when a combo strike starts in the air and cleared on landing; isPathBlocked treats it as
     * attacking.
     */
    private boolean attackLocked;
    /**
     * slotIndex of the fighter that spawned this sprite. Hit loops skip that fighter, and damage
     * and win credit go to it.
     */
    private int ownerIndex;
    /**
     * Animation that a touchable sprite (flag 65536) switches to when an opposing projectile's
     * attack box touches it; updateState gives kind 35 action 0 the value 1.
     */
    private int touchAnimation;
    /**
     * Action-flag mask of each fighter state 0 to 99. Most state changes pass
     * stateFlags[state] to setActionFlags.
     */
    static int[] stateFlags = new int[]{
            0, 0, 0, 33, 32, 36, 96, 96, 262240, 96,
            1, 96, 0, 16, 96, 96, 32, 32, 16777312, 16777312,
            801, 2097152, 2097152, 801, 0, 0, 289, 289, 32, 0,
            0, 96, 0, 16, 1, 16777312, 128, 16777312, 0, 288,
            32, 32, 4128, 32, 4128, 32, 32, 32, 32, 32,
            32, 32, 0, 0, 32, 32, 32, 0, 0, 32,
            32, 32, 0, 32, 0, 32, 32, 32, 0, 32,
            40, 257, 32, 32, 4194336, 4194336, 0, 0, 0, 0,
            0, 0, 96, 35, 0, 0, 33, 0, 0, 0,
            0, 67108897, 288, 288, 16416, 0, 289, 289, 289, 4194339
    };

    /**
     * True unless player one's slot idx is locked with -1.
     */
    public static boolean isSlotActive(int idx) {
        return abilityLevels[0][idx] != -1;
    }

    /**
     * Stores the level for slot idx in player one's row; -1 locks the slot.
     */
    public static void setSlotState(int idx, int state) {
        Sprite.abilityLevels[0][idx] = (byte)state;
    }

    /**
     * Saves player one's levels, then restarts every cooldown at full length through
     * initCooldowns.
     */
    public static void backupSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevelsBackup[i] = Sprite.abilityLevels[0][i];
        }
        Sprite.initCooldowns();
    }

    /**
     * Puts back the levels saved by backupSlots; cooldowns are left as they are.
     */
    public static void restoreSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevels[0][i] = Sprite.abilityLevelsBackup[i];
        }
        System.out.println("FF");
    }

    /**
     * Sets all five of player one's slots to level 2.
     */
    public static void resetSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevels[0][i] = 2;
        }
    }

    /**
     * Records the jump type for the movement step in heroUpdate.
     */
    private void setMode(int mode) {
        this.jumpMode = mode;
    }

    /**
     * Player one uses its own slot level; any other sprite gets getDifficultyLevel for every slot,
     * so the computer fighter's skills all share one level.
     */
    private byte getAbilityLevel(int slot) {
        if (this == Sprite.playerOne) {
            return Sprite.abilityLevels[0][slot];
        }
        return this.getDifficultyLevel();
    }

    /**
     * Reads player one's level whichever sprite calls; the combo and counter code use it for both
     * fighters.
     */
    private static byte readSlotLevel(int slot) {
        return Sprite.abilityLevels[0][slot];
    }

    /**
     * Maps difficulty to an ability level: 0 and 1 give 0, 2 gives 1, anything else gives 2.
     * Example: difficulty 3 gives level 2.
     */
    private byte getDifficultyLevel() {
        switch (difficulty) {
            case 0: {
                return 0;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Resumes the countdown of slot 0 to 2 once its skill has finished. Calls from player two are
     * ignored, since its skills do not use these cooldowns.
     */
    private void startCooldown(int slot) {
        if (this == Sprite.playerTwo) {
            return;
        }
        Sprite.cooldownRunning[slot] = true;
    }

    /**
     * Loads the five base cooldowns, marks the three pausable slots as running and starts every
     * slot at its full value, so no ability is ready right after this call.
     */
    public static void initCooldowns() {
        System.out.println("init CD Time....");
        Sprite.baseCooldowns[0] = Sprite.baseCooldowns[1] = defaultCooldowns[0];
        Sprite.baseCooldowns[2] = defaultCooldowns[1];
        Sprite.baseCooldowns[3] = defaultCooldowns[2];
        Sprite.baseCooldowns[4] = defaultCooldowns[3];
        int i = 0;
        while (i < 3) {
            Sprite.cooldownRunning[i] = true;
            ++i;
        }
        i = 0;
        while (i < 5) {
            Sprite.cooldowns[i] = Sprite.baseCooldowns[i];
            ++i;
        }
    }

    public static void tickCooldowns() {
        // cooldownRunning has three entries. The short-circuit keeps slots 3 and 4 from indexing it,
        // so they always count down.
        for (int i = 0; i < 5; ++i) {
            // the first three slots only count down while their flag is set
            if (i != 0 && i != 2 && i != 1 || cooldownRunning[i]) {
                cooldowns[i]--;
            }
            // Clamping keeps a ready slot at exactly 0. Without it the byte would keep falling
            // below zero, and tryUseAbility, which tests for 0, would never see the slot ready
            // again.
            if (Sprite.cooldowns[i] > 0) continue;
            Sprite.cooldowns[i] = 0;
        }
    }

    /**
     * Overwrites one slot's remaining count.
     */
    public static void setCooldown(int slot, byte value) {
        Sprite.cooldowns[slot] = value;
    }

    /**
     * Returns whether the ability in slot may start now, loading its cooldown when it does. A
     * locked slot fails with warning 2. Slot 4 always passes while the other fighter has guard
     * flag 16. A ready slot is reloaded from baseCooldowns, and slots 0 to 2 also pause until
     * startCooldown. A slot still cooling shows warning 1 and fails, except slot 4 after a use in
     * the same jump.
     */
    private boolean tryUseAbility(int slot) {
        if (Sprite.abilityLevels[0][slot] == -1) {
            GameEngine.showWarning(2);
            return false;
        }
        if (slot == 4) {
            if (this == Sprite.playerOne) {
                if (Sprite.playerTwo.hasActionFlag(16)) {
                    return true;
                }
            } else if (this == Sprite.playerTwo && Sprite.playerOne.hasActionFlag(16)) {
                return true;
            }
        }
        if (Sprite.cooldowns[slot] == 0) {
            byte cd = Sprite.baseCooldowns[slot];
            Sprite.cooldowns[slot] = cd;
            // Slots 0 to 2 stop counting down until startCooldown sets their flag again.
            if (slot == 0 || slot == 1 || slot == 2) {
                Sprite.cooldownRunning[slot] = false;
            }
            if (slot == 4) {
                this.abilityUsed = true;
            }
            return true;
        }
        GameEngine.showWarning(1);
        if (slot == 4 && this.abilityUsed) {
            return true;
        }
        return false;
    }

    /**
     * Counts calls while counterFreeze is set and clears the flag on the sixth call with the
     * default counterFreezeTicks.
     */
    public static void tickTimer() {
        if (Sprite.counterFreeze) {
            // counterFreeze clears itself after counterFreezeTicks calls, six as initialised.
            if (++timerTicks >= counterFreezeTicks) {
                Sprite.timerTicks = 0;
                System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
                Sprite.counterFreeze = false;
            }
        }
    }

    private boolean isPlayerOne() {
        if (this == Sprite.playerOne) {
            return true;
        }
        return false;
    }

    /**
     * A new sprite starts free, with slotIndex -1.
     */
    public Sprite() {
        this.slotIndex = -1;
    }

    /**
     * Claims this free sprite for entity dataIndex and loads it from GameEngine.entityData. After
     * a two-byte header come kind, actionId, four flag bytes (value 1 facing left, value 2
     * vertical flip), draw layer, a byte holding twice the short count, x and y as two-byte
     * pixels, eight skipped bytes and the shorts. Returns false if the sprite already holds a
     * slot; a negative dataIndex gives an empty sprite of kind -1.
     */
    final boolean setupFromData(int spriteIndex, int dataIndex) {
        if (this.slotIndex >= 0) {
            return false;
        }
        // entityIndex holds the entity data index. release, computeBounds and updatePosition use
        // it to reach per-entity flags and rectangles.
        this.entityIndex = dataIndex;
        this.resetState();
        if (dataIndex >= 0) {
            int offset = GameEngine.entityOffsets[dataIndex] + 2;
            byte[] data = GameEngine.entityData;
            this.kind = data[offset++];
            this.actionId = data[offset++];
            int flags = GameEngine.readInt(data, offset, 4);
            offset += 4;
            this.facingLeft = (flags & 1) != 0;
            this.flipVertical = (flags & 2) != 0;
            this.drawLayer = data[offset++];
            int frameCount = data[offset++] >> 1;
            this.frameData = new short[frameCount];
            // Pixel coordinates become 8.8 fixed point here, so x 100 becomes 25600.
            this.posX = GameEngine.readInt(data, offset, 2) << 8;
            // offset advances two bytes inside the call, so y is read right after x.
            this.posY = GameEngine.readInt(data, offset += 2, 2) << 8;
            offset += 2;
            offset += 8;
            if (frameCount > 0) {
                for (int i = 0; i < frameCount; ++i) {
                    this.frameData[i] = (short)GameEngine.readInt(data, offset, 2);
                    offset += 2;
                }
            }
            // The animator must be set before setAnimation, which reads its timing and motion
            // tables.
            this.animator = GameEngine.animations[this.kind];
            this.setAnimation(this.actionId, true);
        } else {
            this.kind = -1;
        }
        // slotIndex is assigned last; until then the sprite still counts as free.
        this.slotIndex = spriteIndex;
        return true;
    }

    /**
     * Frees this sprite and returns false if it was already free. Status bit 0x400 is copied into
     * the entity's flags so the entity keeps that mark after the sprite goes.
     */
    final boolean release() {
        this.facingLeft = false;
        this.flipVertical = false;
        if (this.animator != null) {
            this.animator = null;
        }
        if (this.slotIndex < 0) {
            return false;
        }
        if ((this.statusFlags & 0x400) != 0) {
            GameEngine.entityFlags[this.entityIndex] |= 0x400;
        }
        this.slotIndex = -1;
        return true;
    }

    /**
     * Takes a sprite from the engine pool and places it at posX, posY, which are already 8.8 fixed
     * point. actionId -1 leaves the animation unset. updateState then applies the kind's spawn
     * setup, and kind 25 ends on draw layer 14 whatever updateState chose; callers may still
     * override drawLayer on the returned sprite.
     */
    static Sprite createSprite(int kind, int actionId, int posX, int posY, boolean facingLeft) {
        Sprite sprite = GameEngine.allocateSprite(-1, true);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.kind = kind;
        sprite.animator = GameEngine.animations[kind];
        sprite.facingLeft = facingLeft;
        sprite.drawLayer = 10;
        if (actionId != -1) {
            sprite.setAnimation(actionId, true);
        }
        sprite.updateState();
        if (kind == 25) {
            sprite.drawLayer = 14;
        }
        return sprite;
    }

    /**
     * Clears motion, chain and combo counters and status bits, and drops the animator and frame
     * data. Always returns true.
     */
    final boolean resetState() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.drawLayer = -1;
        this.chainTimer = 0;
        this.comboCount3 = 0;
        this.comboHits2 = 0;
        this.statusFlags = 0;
        this.energy = 50;
        this.frameData = null;
        this.animator = null;
        return true;
    }

    /**
     * Fills out with a box in pixels and returns it. which 0 is the body box, 1 the attack box, 2
     * the entity's own rectangle and any other value the third frame rectangle. Rectangles are
     * stored as four signed bytes relative to the sprite origin, so a frame without one stores
     * zeros that become a box whose left equals its right; callers test bounds[0] != bounds[2] to
     * tell whether the frame has a box.
     */
    private short[] computeBounds(int which, short[] out) {
        // each frame holds three rectangles of four bytes
        int frameBase = frameId * 12;
        try {
            if (which != 2) {
                if (which == 0) {
                    System.arraycopy(this.animator.frameRects, frameBase, tempBytes, 0, 4);
                } else if (which == 1) {
                    System.arraycopy(this.animator.frameRects, frameBase + 4, tempBytes, 0, 4);
                } else {
                    System.arraycopy(this.animator.frameRects, frameBase + 8, tempBytes, 0, 4);
                }
                out[0] = tempBytes[0];
                out[1] = tempBytes[1];
                out[2] = tempBytes[2];
                out[3] = tempBytes[3];
                // Mirroring negates and swaps the edges so left stays below right. Example:
                // -10..20 facing left becomes -20..10.
                if (this.facingLeft) {
                    short tmp = out[0];
                    out[0] = (short)(-out[2]);
                    out[2] = (short)(-tmp);
                }
                if (this.flipVertical) {
                    short tmp2 = out[1];
                    out[1] = (short)(-out[3]);
                    out[3] = (short)(-tmp2);
                }
                // Offsets become stage pixels by adding the whole-pixel position; -20..10 at x 100
                // gives 80..110.
                Geometry.translate(out, this.posX >> 8, this.posY >> 8);
            } else {
                // Case 2 takes the entity's own rectangle, four shorts per entity indexed by
                // entityIndex, and does not translate it.
                System.arraycopy(GameEngine.entityRects, this.entityIndex << 2, out, 0, 4);
            }
        }
        catch (Exception ex) {}
        // An exception inside, such as a missing animator, is swallowed and out is returned with
        // whatever it already held.
        return out;
    }

    /**
     * Switches to actionId and restarts it at frame 0; the current id with force false does
     * nothing, so per-frame calls with force false do not restart. Motion comes in groups of four
     * (vx, vy, ax, ay) at motionIndices[actionId] * 4. Horizontal values are negated when facing
     * left and negated again under action flag 4, which is how state 5 moves the opposite way.
     */
    final void setAnimation(int actionId, boolean force) {
        if (actionId == this.actionId && !force) {
            return;
        }
        // Cleared so states that poll animationDone wait for the new action.
        this.animationDone = false;
        this.actionId = actionId;
        // frameIndex must be zero before loadFrameData so that the first frame's timing is read.
        this.frameIndex = 0;
        this.frameTicks = 0;
        this.loadFrameData();
        byte animIndex = this.animator.motionIndices[this.actionId];
        this.accelY = 0;
        this.velY = 0;
        this.velY = this.animator.motion[(animIndex << 2) + 1];
        this.accelY = this.animator.motion[(animIndex << 2) + 3];
        this.velX = 0;
        this.accelX = 0;
        this.velX = this.animator.motion[animIndex << 2];
        if (this.facingLeft) {
            this.velX = -this.velX;
        }
        this.accelX = this.animator.motion[(animIndex << 2) + 2];
        if (this.facingLeft) {
            this.accelX = -this.accelX;
        }
        // elapsed restarts at 0, so lookups keyed on elapsed count from the start of this action.
        this.elapsed = 0;
        if (this.hasActionFlag(4)) {
            this.velX = -this.velX;
            this.accelX = -this.accelX;
        }
    }

    /**
     * Advances one tick and returns the frame to draw. A negative frameTicks is not counted. At
     * the end of the list it returns 0 without loading a frame; an exception from the frame count
     * lookup is ignored and the next frame is then loaded as usual.
     */
    private int advanceFrame() {
        if (this.frameTicks >= 0) {
            ++this.frameTicks;
        }
        // frameTicks counts the ticks spent on the current frame. The frame changes once that count
        // reaches the duration read by loadFrameData.
        if (this.frameTicks < this.frameDuration) {
            return this.frameId;
        }
        ++this.frameIndex;
        try {
            int frameCount = this.animator.frameCounts[this.actionId];
            if (this.frameIndex >= frameCount) {
                // flag 0x10 holds the last frame, otherwise the animation ends
                if ((this.statusFlags & 0x10) == 0) {
                    this.frameIndex = -1;
                } else {
                    --this.frameIndex;
                }
                // animationDone marks that the end was reached and stays set until setAnimation. Without
                // flag 0x10, the frameIndex of -1 becomes 0 on the next advance, so the animation
                // loops.
                this.animationDone = true;
                return 0;
            }
        }
        catch (Exception exception) {
        }
        // A new frame restarts its tick count and reads its own image and duration.
        this.frameTicks = 0;
        this.loadFrameData();
        return this.frameId;
    }

    /**
     * Reads the two timing bytes of frameIndex as high byte times 256 plus the unsigned low byte.
     * Example: bytes 1 and 0x45 give 325, so frameId 10 and duration 5.
     */
    private void loadFrameData() {
        // packed as frame index in the upper bits and duration in the lower five
        int packed = (this.animator.frameTimings[this.actionId][this.frameIndex << 1] << 8) + (this.animator.frameTimings[this.actionId][(this.frameIndex << 1) + 1] & 0xFF);
        this.frameId = packed >> 5;
        this.frameDuration = packed & 0x1F;
    }

    /**
     * Draws this sprite and then advances its animation. Fighters get a ground shadow first; kind
     * 41 draws nothing and kind 24 is hidden in gameState 76. Drawing subtracts the camera except
     * for kinds 26, 31 and 32, which use screen coordinates. Frames advance after drawing, so the
     * frame shown is the one reached on the previous call.
     */
    final void render(Graphics g) {
        if (GameEngine.resetPending) {
            GameEngine.pendingTicks = 0;
        }
        if (GameEngine.gameState == 76 && this.kind == 24) {
            return;
        }
        if (this.kind == 38) {
            // Kind 38 stays at the screen centre. The addition binds before the shift, so cameraX
            // 300 gives 420 << 8 = 107520.
            this.posX = GameEngine.cameraX + 120 << 8;
        }
        try {
            // Sprites with status 0x4000 are removed as soon as their animation has ended, before
            // being drawn again.
            if (this.animationDone && (this.statusFlags & 0x4000) != 0) {
                GameEngine.removeSprite(this.slotIndex);
                return;
            }
            // The palette is written into the shared animator, so on the palette stage every
            // sprite of this kind draws with the palette set last.
            if (this.paletteMode == 0) {
                if (GameEngine.currentStage == GameEngine.paletteStage) {
                    this.animator.palette = GameEngine.palettes[this.kind];
                }
            } else if (this.paletteMode == 1 && GameEngine.currentStage == GameEngine.paletteStage) {
                this.animator.palette = null;
            }
            // Full-screen cut-in actions 11 and 23 of kind 25 fill the screen with colour 0x38 and
            // draw at the fixed point 120, 150.
            if (this.kind == 25 && (this.actionId == 11 || this.actionId == 23)) {
                g.setColor(0x38);
                g.fillRect(0, 0, 240, Screen.height);
            }
            if (this.kind == 41) {
                return;
            }
            // Shadows are drawn for non-helper fighters and for kind 27, except kind 0 in state 76
            // and sprites with extra flag 4.
            if ((Sprite.isPlayerUnit(this.kind) && !this.hasActionFlag(0x800000) || this.kind == 27) && (this.kind != 0 || this.state != 76) && !this.hasExtraFlag(4)) {
                this.computeBounds(0, bounds);
                // The body box must reach into the view on its facing side, and its bottom must
                // not be below pixel 277.
                boolean visible = (this.facingLeft ? bounds[2] >= GameEngine.cameraX : bounds[0] <= GameEngine.cameraX + 240) && bounds[3] <= 277;
                if (visible) {
                    // shadow size shrinks with the height above the ground line
                    byte sides = 0;
                    int width = Math.abs(bounds[2] - bounds[0]);
                    int diff = width - (323 - 48 - (this.posY >> 8) >> 3);
                    if (this.posY >= 277 * 256) {
                        if (diff < 40) {
                            sides = 0;
                        }
                    } else if (diff < 8) {
                        sides = (byte)(GameEngine.shadowFrames.length - 1);
                    }
                    // h = 8 - ((275 - y) >> 3) with y the pixel height. At y 277 the shift gives
                    // -1, so h is 9 and the shadow top sits at 275 - 4 = 271.
                    int h = 8 - (323 - 48 - (this.posY >> 8) >> 3);
                    // Height above the ground picks the shadow frame: more than 80 px shows none,
                    // 61 to 80 frame 3, 31 to 60 frame 2, 21 to 30 frame 1, lower frame 0.
                    // Example: posY 45312 (pixel 177) gives 98, so no shadow; a grounded fighter
                    // gives -2 and frame 0.
                    int dist = 275 * 256 - this.posY >> 8;
                    if (dist > 80) {
                        sides = -1;
                    } else if (dist > 60) {
                        sides = 3;
                    } else if (dist > 30) {
                        sides = 2;
                    } else if (dist > 20) {
                        sides = 1;
                    } else {
                        sides = 0;
                    }
                    if (sides >= 0) {
                        // The shadow frame is drawn twice, plain with its right edge at x and
                        // mirrored (transform 2) starting at x, so the shape is centred on the
                        // fighter.
                        GameEngine.drawRegion(GameEngine.shadowImage, GameEngine.shadowFrames[sides][0], GameEngine.shadowFrames[sides][1], GameEngine.shadowFrames[sides][2], GameEngine.shadowFrames[sides][3], 0, (this.posX >> 8) - GameEngine.cameraX, 275 - h / 2, Graphics.TOP | Graphics.RIGHT);
                        GameEngine.drawRegion(GameEngine.shadowImage, GameEngine.shadowFrames[sides][0], GameEngine.shadowFrames[sides][1], GameEngine.shadowFrames[sides][2], GameEngine.shadowFrames[sides][3], 2, (this.posX >> 8) - GameEngine.cameraX, 275 - h / 2, 0);
                    }
                }
            }
            int frame = this.frameId;
            if (this.kind != 31 && this.kind != 32 && this.kind != 26) {
                if (this.kind == 25 && (this.actionId == 11 || this.actionId == 23)) {
                    this.animator.draw(frame, 120, 150, this.facingLeft, this.flipVertical);
                } else if (GameEngine.hasFlag(2)) {
                    if (this.kind != 38) {
                        this.animator.draw(frame, (this.posX >> 8) - GameEngine.cameraX, (this.posY >> 8) - GameEngine.cameraY, this.facingLeft, this.flipVertical);
                    } else if (!(GameEngine.overlayMode == 2 || GameEngine.menuOpen || GameEngine.cutsceneActive)) {
                        this.animator.draw(frame, (this.posX >> 8) - GameEngine.cameraX, (this.posY >> 8) - GameEngine.cameraY, this.facingLeft, this.flipVertical);
                    }
                } else {
                    this.animator.draw(frame, (this.posX >> 8) - GameEngine.cameraX, (this.posY >> 8) - GameEngine.cameraY, this.facingLeft, this.flipVertical);
                }
            } else {
                this.animator.draw(frame, this.posX >> 8, this.posY >> 8, this.facingLeft, this.flipVertical);
            }
            // Resetting the clip lets later drawing start from the full 240-pixel-wide screen.
            g.setClip(0, 0, 240, Screen.height);
            // With animation disabled, sprites are still drawn but stay on their frame.
            if (!GameEngine.animationEnabled) {
                return;
            }
            // While frozen only the cut-in actions 7 and 11 of kind 25 keep animating, which lets
            // those effects reach the end that lifts the freeze.
            if (Sprite.frozen) {
                if (this.kind == 25 && this.actionId == 7) {
                    this.advanceFrame();
                    return;
                }
                if (this.kind != 25) return;
                if (this.actionId != 11) return;
                this.advanceFrame();
                return;
            }
            // Otherwise frames advance only on tick frames, and only for kind 25 while counterFreeze is
            // set.
            if (!GameEngine.isTickFrame()) {
                return;
            }
            if (!Sprite.counterFreeze) {
                this.advanceFrame();
                return;
            }
            if (this.kind != 25) return;
            this.advanceFrame();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves a scripted sprite along its path script. Each call first finds the entry for the
     * current GameEngine.scriptTime, runs that entry's actions only on frames divisible by 3, then
     * places the sprite between that entry and the next by linear interpolation.
     */
    final void updatePosition() {
        if (scriptDialogOpen) {
            return;
        }
        // each script entry is nine bytes: time, action, dialog, x, y, flags
        byte[] scr = GameEngine.pathScripts[GameEngine.scriptSet][this.scriptIndex];
        int units = scr.length / 9;
        int off;
        while (true) {
            off = this.actionCursor * 9;
            int flags = scr[off + 8];
            // An exact time match runs the entry: flag 4 removes the sprite and marks its entity,
            // flag 2 stops here, otherwise flag 1 sets facing and the entry's action restarts.
            if (GameEngine.scriptTime == (scr[off] & 0xFF)) {
                if (GameEngine.frameCounter % 3 == 0) {
                    if ((flags & 4) != 0) {
                        GameEngine.removeSprite(this.slotIndex);
                        GameEngine.entityFlags[this.entityIndex] |= 0x400;
                        return;
                    }
                    if ((flags & 2) != 0) {
                        return;
                    }
                    short dialogIndex = GameEngine.toShort(scr[off + 2], scr[off + 2 + 1]);
                    int action = scr[off + 1] & 0xFF;
                    this.facingLeft = (flags & 1) == 1;
                    this.setAnimation(action, true);
                    // A non-negative dialog index opens that dialog and sets scriptDialogOpen, which
                    // makes this method return at once for as long as the flag stays set.
                    if (dialogIndex >= 0) {
                        System.out.println(dialogIndex);
                        scriptDialogOpen = true;
                        System.out.println("\u6682\u505c");
                        GameEngine.showDialog(GameEngine.dialogs[dialogIndex], dialogIndex);
                        GameEngine.changeState(16);
                        return;
                    }
                }
                break;
            }
            // The search stops when the time is past the last entry, or lies strictly between this
            // entry and the next.
            if (GameEngine.scriptTime > (scr[scr.length - 9] & 0xFF)
                    || GameEngine.scriptTime > (scr[off] & 0xFF) && GameEngine.scriptTime < (scr[off + 9] & 0xFF)) {
                break;
            }
            // Before this entry: step back; at the first entry nothing more happens this call.
            if (GameEngine.scriptTime < (scr[off] & 0xFF)) {
                this.actionCursor--;
                if (this.actionCursor < 0) {
                    this.actionCursor = 0;
                    return;
                }
                continue;
            }
            // At or past the next entry's time: step forward and test again.
            if (GameEngine.scriptTime >= (scr[off + 9] & 0xFF)) {
                this.actionCursor++;
            }
        }
        if (this.actionCursor < units - 1) {
            // interpolate between this entry and the next one
            int x0 = GameEngine.toShort(scr[off + 4], scr[off + 4 + 1]);
            int y0 = GameEngine.toShort(scr[off + 6], scr[off + 6 + 1]);
            int x1 = GameEngine.toShort(scr[off + 4 + 9], scr[off + 4 + 9 + 1]);
            int y1 = GameEngine.toShort(scr[off + 6 + 9], scr[off + 6 + 9 + 1]);
            // Script times are in units of three frames, so span converts the gap into frames.
            // Example: entries at times 10 and 20 with x 0 and 100 and frameCounter 45 give span
            // 30, elapsed 15 and x 50, so posX 12800.
            int span = ((scr[off + 9] & 0xFF) - (scr[off] & 0xFF)) * 3;
            int elapsed = GameEngine.frameCounter - (scr[off] & 0xFF) * 3;
            this.posX = x0 + (x1 - x0) * elapsed / span << 8;
            this.posY = y0 + (y1 - y0) * elapsed / span << 8;
        }
    }

    /**
     * Per-frame logic for every sprite kind; free sprites are skipped. Fighters hand over to
     * heroUpdate, projectiles hit fighters and move, and effect kinds follow their owner, time out
     * or drive the cut-in panels. Fighters also get their screen tint applied at the end.
     */
    final void update() {
        if (slotIndex == -1) {
            return;
        }
        // While frozen, elapsed and energy do not grow.
        if (!frozen) {
            elapsed++;
            energy++;
        }
        kindSwitch: switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (GameEngine.pauseState == 0 && !frozen) {
                    // Without flag 8388608 these kinds are the two fighters and run heroUpdate.
                    if (!hasActionFlag(8388608)) {
                        heroUpdate();
                        break;
                    }
                    // Kind 4 with the helper flag is a spawned unit: it hits each non-helper
                    // fighter other than its owner and removes itself on the first hit.
                    if (kind == 4) {
                        // walk the linked list of active sprites
                        short next;
                        for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                            next = GameEngine.nextSpriteIndex[index];
                            Sprite other = GameEngine.sprites[index];
                            if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608) && other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                other.computeBounds(0, bounds);
                                if (intersects(bounds)) {
                                    computeImpactPoint(cachedBounds, bounds);
                                    // impactPoint is shifted into the 8-bit fixed-point position
                                    // scale, so 100 becomes 25600.
                                    createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                    // The flag is added before resolveHit, and only for targets
                                    // lacking flag 16.
                                    if (!other.hasActionFlag(16)) {
                                        other.addActionFlags(64);
                                    }
                                    other.resolveHit(this, cachedBounds, bounds);
                                    // state is set before setActionFlags because the flag row is looked
                                    // up by the new state.
                                    if (other.hasActionFlag(16)) {
                                        other.state = 33;
                                        other.setActionFlags(stateFlags[other.state]);
                                        other.setAnimation(54, false);
                                    } else if (actionId == 85) {
                                        other.state = 86;
                                        other.setActionFlags(stateFlags[other.state]);
                                        other.setAnimation(35, false);
                                        // The two branches differ only in which player's mode-1
                                        // box is loaded into bounds before spawnUnit.
                                        if (other == playerTwo) {
                                            playerTwo.computeBounds(1, bounds);
                                            spawnUnit(this, 8, 3);
                                        } else {
                                            playerOne.computeBounds(1, bounds);
                                            spawnUnit(this, 8, 3);
                                        }
                                    }
                                    GameEngine.removeSprite(slotIndex);
                                }
                            }
                        }
                        // Without a hit it lives until its animation ends, and it still moves this
                        // frame after removal is requested.
                        if (animationDone) {
                            GameEngine.removeSprite(slotIndex);
                        }
                        posX += velX;
                        posY += velY;
                        velX += accelX;
                        velY += accelY;
                        break;
                    }
                    // A kind 2 helper only moves.
                    if (kind == 2) {
                        posX += velX;
                        posY += velY;
                        velX += accelX;
                        velY += accelY;
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
            case 29:
            case 33:
            case 34:
            case 35:
            case 36:
                // These kinds also stop entirely once counterFreeze is set.
                if (GameEngine.pauseState == 0 && !frozen) {
                    if (!counterFreeze) {
                        switch (kind) {
                            // Kind 6 projectiles damage on actions 0 to 4, while other actions
                            // only move and expire. A hit fighter that is guarding with flag 16 is
                            // put into guard-hit state 33 with animation 54.
                            case 6:
                                {
                                    switch (actionId) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            {
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other = GameEngine.sprites[index];
                                                    if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (intersects(bounds)) {
                                                                computeImpactPoint(cachedBounds, bounds);
                                                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                                                other.resolveHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setActionFlags(stateFlags[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.ownerIndex != ownerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (intersects(bounds)) {
                                                            other.setAnimation(other.touchAnimation, true);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // Removal is requested once the animation ends, but the
                                    // position still advances this frame.
                                    if (animationDone) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                    posX += velX;
                                    posY += velY;
                                    velX += accelX;
                                    velY += accelY;
                                    break;
                                }
                            // Kind 7 follows the same pattern as kind 6 over actions 0 to 3.
                            case 7:
                                {
                                    switch (actionId) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                            {
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other = GameEngine.sprites[index];
                                                    if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (intersects(bounds)) {
                                                                computeImpactPoint(cachedBounds, bounds);
                                                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                                                other.resolveHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setActionFlags(stateFlags[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.ownerIndex != ownerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (intersects(bounds)) {
                                                            other.setAnimation(other.touchAnimation, true);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (animationDone) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                    posX += velX;
                                    posY += velY;
                                    velX += accelX;
                                    velY += accelY;
                                    break;
                                }
                            case 8:
                                {
                                    // Kind 8 damages on actions 0 and 2 to 7 and leaves action 1
                                    // inert.
                                    switch (actionId) {
                                        case 0:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                            {
                                                // In state 0 the hit count starts again on every
                                                // frame.
                                                if (state == 0) {
                                                    runningCounter = 0;
                                                }
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other = GameEngine.sprites[index];
                                                    if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (intersects(bounds)) {
                                                                // runningCounter counts overlapping frames and wraps
                                                                // to 0 on the third: 1, 2, 0, 1 and so on.
                                                                runningCounter++;
                                                                System.out.println(new StringBuffer().append("dd:")
                                                                        .append(runningCounter).toString());
                                                                if (runningCounter == 3) {
                                                                    runningCounter = 0;
                                                                }
                                                                computeImpactPoint(cachedBounds, bounds);
                                                                // Glows from this kind are drawn on layer 16. This kind
                                                                // never moves and is removed only inside the
                                                                // damaging actions.
                                                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft).drawLayer = 16;
                                                                other.resolveHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setActionFlags(stateFlags[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.ownerIndex != ownerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (intersects(bounds)) {
                                                            other.setAnimation(other.touchAnimation, true);
                                                        }
                                                    }
                                                }
                                                if (animationDone) {
                                                    GameEngine.removeSprite(slotIndex);
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case 29:
                                {
                                    // Kind 29 damages on actions 0 to 3 and 69 and flashes the
                                    // screen red on each hit. Unlike the other projectiles it
                                    // neither updates impactPoint nor spawns a spark.
                                    switch (actionId) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 69:
                                            {
                                                // Action 3 first tries to spawn a kind 29 action 2
                                                // sprite 80 px above the top of its own body box.
                                                // When that succeeds the kindSwitch is left, so this
                                                // frame has no hit test, no removal and no movement.
                                                if (actionId == 3) {
                                                    computeBounds(0, bounds);
                                                    if (bounds[0] != bounds[2]) {
                                                        bounds[1] -= 80;
                                                        spawnUnit(this, 29, 2);
                                                        break kindSwitch;
                                                    }
                                                }
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other = GameEngine.sprites[index];
                                                    if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (intersects(bounds)) {
                                                                other.resolveHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setActionFlags(stateFlags[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                                GameEngine.flashScreen(255, 0, 0);
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.ownerIndex != ownerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (intersects(bounds)) {
                                                            other.setAnimation(other.touchAnimation, true);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (animationDone) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                    posX += velX;
                                    posY += velY;
                                    velX += accelX;
                                    velY += accelY;
                                    break;
                                }
                            case 33:
                                advanceWithCollisions();
                                break;
                            case 34:
                                collideWithUnits();
                                break;
                            case 35:
                                updateByPhase();
                                break;
                            case 36:
                                {
                                    // Kind 36 matches kind 6 over actions 0 to 4.
                                    switch (actionId) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            {
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other = GameEngine.sprites[index];
                                                    if (isPlayerUnit(other.kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != ownerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (intersects(bounds)) {
                                                                computeImpactPoint(cachedBounds, bounds);
                                                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                                                other.resolveHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setActionFlags(stateFlags[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.ownerIndex != ownerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (intersects(bounds)) {
                                                            other.setAnimation(other.touchAnimation, true);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (animationDone) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                    posX += velX;
                                    posY += velY;
                                    velX += accelX;
                                    velY += accelY;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                break;
            // Kind 23 action 15 waits for its animation to end, then for player one to be idle,
            // before switching to animation 16 in special mode or to the stage table's entry for
            // the current stage.
            case 23:
                if (GameEngine.pauseState == 0) {
                    switch (actionId) {
                        case 15:
                            if (waitingForIdle && playerOne.state == 0) {
                                waitingForIdle = false;
                                if (GameEngine.specialMode) {
                                    setAnimation(16, true);
                                } else {
                                    // The stage table is read row-major, at column + row *
                                    // columns, value 2.
                                    setAnimation(GameEngine.stageTable[GameEngine.stageColumn + GameEngine.stageRow * GameEngine.stageColumns][2], true);
                                }
                            }
                            if (animationDone) {
                                waitingForIdle = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Kind 24 holds its last frame (status 0x10 from updateState) while animationDone
            // stays set, so action 0 is removed and scores 10 on the first update after it ends;
            // action 5 runs once and then becomes action 0.
            case 24:
                if (GameEngine.pauseState == 0) {
                    switch (actionId) {
                        case 0:
                            if (animationDone) {
                                GameEngine.removeSprite(slotIndex);
                                GameEngine.addScore(10);
                            }
                            break;
                        case 5:
                            if (animationDone) {
                                setAnimation(0, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 25:
                if (GameEngine.pauseState == 0) {
                    switch (actionId) {
                        // Action 7 is a cut-in that keeps animating while frozen. When it ends,
                        // unless a counter freeze is running, it opens its owner's panel and
                        // removes itself; the panel takes y 65, or 250 if the other panel is
                        // already showing.
                        case 7:
                            if (animationDone) {
                                if (counterFreeze) {
                                    GameEngine.removeSprite(slotIndex);
                                    break;
                                }
                                if (ownerIndex == playerOne.slotIndex) {
                                    fromRight = playerOne.facingLeft;
                                    topVisible = true;
                                    topY = 65;
                                    if (bottomVisible) {
                                        topY = 250;
                                    }
                                    topSlideX = 1;
                                    topHeight = 14;
                                    topStep = 0;
                                    topKind = (byte) playerOne.kind;
                                    // dialogOffset is one static shared by both players. Whichever
                                    // effect starts last sets the limit both of them grow toward.
                                    dialogOffset = GameEngine.kindTable[topKind][2];
                                } else {
                                    bottomFromRight = playerTwo.facingLeft;
                                    bottomVisible = true;
                                    bottomY = 65;
                                    if (topVisible) {
                                        bottomY = 250;
                                    }
                                    bottomSlideX = 1;
                                    bottomHeight = 14;
                                    bottomStep = 0;
                                    bottomKind = (byte) playerTwo.kind;
                                    dialogOffset = GameEngine.kindTable[bottomKind][2];
                                }
                                GameEngine.removeSprite(slotIndex);
                            }
                            break;
                        case 11:
                            {
                                // grow the effect: height first, then scale, then count steps
                                effectStep: {
                                    if (ownerIndex == playerOne.slotIndex) {
                                        if (!topVisible) {
                                            break effectStep;
                                        }
                                        // Growth runs in three phases. Height doubles each tick up
                                        // to maxEffectHeight, then scale doubles up to
                                        // dialogOffset, then the step counts to 11 and the effect
                                        // ends. From 14 with a maximum of 100, height goes 28, 56,
                                        // then 112 clamped to 100. Scale then goes 2, 4 … 64, then
                                        // 128 clamped to 90 under the default limit. A start of 0
                                        // would never grow, which is why activation sets height 14
                                        // and scale 1.
                                        if ((topHeight += topHeight) >= GameEngine.maxEffectHeight) {
                                            topHeight = GameEngine.maxEffectHeight;
                                            if ((topSlideX += topSlideX) >= dialogOffset) {
                                                topSlideX = dialogOffset;
                                                if (++topStep >= 11) {
                                                    topStep = 11;
                                                    topVisible = false;
                                                } else if (topStep >= 8) {}
                                            }
                                        }
                                    } else {
                                        if (!bottomVisible) {
                                            break effectStep;
                                        }
                                        if ((bottomHeight += bottomHeight) >= GameEngine.maxEffectHeight) {
                                            bottomHeight = GameEngine.maxEffectHeight;
                                            if ((bottomSlideX += bottomSlideX) >= dialogOffset) {
                                                bottomSlideX = dialogOffset;
                                                if (++bottomStep >= 11) {
                                                    bottomStep = 11;
                                                    bottomVisible = false;
                                                }
                                            }
                                        }
                                    }
                                    // A hidden panel means that side's salvo is over.
                                    if (!topVisible) {
                                        playerFired = false;
                                    }
                                    if (!bottomVisible) {
                                        enemyFired = false;
                                    }
                                }
                                // A side's growing effect is removed once that side has no salvo
                                // running.
                                if (ownerIndex == playerOne.slotIndex) {
                                    if (!playerFired) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                } else if (!enemyFired) {
                                    GameEngine.removeSprite(slotIndex);
                                }
                                // frozen lifts only when neither side's salvo is running, so a
                                // salvo from the other side keeps the stage paused.
                                if (!playerFired && !enemyFired) {
                                    frozen = false;
                                }
                                break;
                            }
                        case 14:
                        case 15:
                            if (animationDone) {
                                GameEngine.removeSprite(slotIndex);
                            }
                            break;
                        case 17:
                        case 18:
                            if (lastAnim == 1) {}
                            break;
                        // Action 24 owned by player one rides on player two, paralysisOffsetY
                        // above its feet, and is removed once eventStates[4][0] is no longer 1.
                        case 24:
                            if (ownerIndex == playerOne.slotIndex) {
                                posX = playerTwo.posX;
                                posY = playerTwo.posY + (paralysisOffsetY << 8);
                            }
                            if (GameEngine.eventStates[4][0] != 1) {
                                System.out.println(new StringBuffer().append("\u91ca\u653e\u9ebb\u75f9 =")
                                        .append(slotIndex).toString());
                                GameEngine.removeSprite(slotIndex);
                                System.out.println(new StringBuffer().append("\u91ca\u653e\u9ebb\u75f9 =")
                                        .append(slotIndex).toString());
                            }
                            break;
                        case 27:
                            // Action 27 owned by player two rides on player one and lowers stat 1
                            // once per real second.
                            if (ownerIndex == playerTwo.slotIndex) {
                                posX = playerOne.posX;
                                posY = playerOne.posY + (poisonOffsetY << 8);
                                if (lastTickMillis == 0L) {
                                    lastTickMillis = System.currentTimeMillis();
                                }
                                // damage over time, once per second
                                if ((System.currentTimeMillis() - lastTickMillis) / 1000L >= 1L) {
                                    lastTickMillis = System.currentTimeMillis();
                                    int damage;
                                    // Damage is damageTable[1][0] - damageTable[0][1] plus stat 1
                                    // / 100, at least 1. Example: 10 - 8 + 250 / 100 = 4. Item 12
                                    // blocks it, and stat 1 is raised back to 1 if it drops to 0
                                    // or below, so this effect never leaves it at 0.
                                    if ((damage = damageTable[1][0] - damageTable[0][1] + GameEngine.getStat(1) / 100) <= 0) {
                                        damage = 1;
                                    }
                                    if (GameEngine.getItemCount(12) == 0) {
                                        GameEngine.addStat(1, -damage);
                                    }
                                    if (GameEngine.getStat(1) <= 0) {
                                        GameEngine.setStat(1, 1);
                                    }
                                }
                                if (GameEngine.effectCleared) {
                                    GameEngine.removeSprite(slotIndex);
                                    poisonActive = false;
                                }
                            }
                            // Owned by player one, the sprite follows player two. It is removed
                            // only after its animation ends while eventStates[3][0] is not 1.
                            if (ownerIndex == playerOne.slotIndex) {
                                posX = playerTwo.posX;
                                posY = playerTwo.posY + (poisonOffsetY << 8);
                                if (GameEngine.eventStates[3][0] != 1 && animationDone) {
                                    GameEngine.removeSprite(slotIndex);
                                }
                            }
                            break;
                        default:
                            // Any other kind 25 effect plays once and is removed.
                            if (animationDone) {
                                GameEngine.removeSprite(slotIndex);
                            }
                            break;
                    }
                }
                break;
            // Kind 27 is a unit tied to one fighter. While its body overlaps the opponent's attack
            // box it switches to action 4, puts player two into animation 64 and lowers enemyHp.
            // It drops to the ground in action 0, then walks in action 1 carrying its owner along
            // and turning at the screen edges.
            case 27:
                if (GameEngine.pauseState == 0) {
                    Sprite owner;
                    Sprite opponent;
                    if (ownerIndex == playerTwo.slotIndex) {
                        owner = playerTwo;
                        opponent = playerOne;
                    } else {
                        owner = playerOne;
                        opponent = playerTwo;
                    }
                    // ownBounds is the shared bounds array, so it stays valid only until the next
                    // computeBounds into bounds.
                    short[] ownBounds = computeBounds(0, bounds);
                    short[] targetBounds = new short[4];
                    opponent.computeBounds(1, targetBounds);
                    if (GameEngine.effectCleared) {
                        GameEngine.removeSprite(slotIndex);
                        GameEngine.eventStates[5][0] = 1;
                        break;
                    }
                    if (Geometry.intersects(ownBounds, targetBounds)) {
                        setAnimation(4, true);
                        sendAttackOrder(playerTwo);
                        // Damage is damageTable[0][0] - damageTable[1][1] plus player one's move
                        // or skill value, at least 1, applied on every overlapping frame. enemyHp
                        // at 1 or below removes the unit and defeats player two.
                        int baseDamage = damageTable[0][0] - damageTable[1][1];
                        int damage;
                        if (isPlayerUnit(opponent.kind)) {
                            damage = baseDamage + playerOne.getMoveDamage();
                            System.out.println(new StringBuffer().append("$$$$$$$$$$$$$$$:").append(damage).toString());
                        } else {
                            damage = baseDamage + playerOne.findSkillValue();
                        }
                        if (damage <= 0) {
                            damage = 1;
                        }
                        if ((GameEngine.enemyHp -= damage) <= 1) {
                            GameEngine.updateHud();
                            GameEngine.removeSprite(slotIndex);
                            GameEngine.eventStates[5][0] = 1;
                            playerTwo.onDefeat();
                        }
                    } else {
                        GameEngine.updateHud();
                    }
                    if (actionId == 0) {
                        // The drop ends only once the unit stands on the ground line and its
                        // animation has finished.
                        if (posY == 70912 && animationDone) {
                            setAnimation(1, true);
                        }
                    } else if (actionId == 1) {
                        owner.posX = posX;
                        owner.posY = posY;
                        computeBounds(0, bounds);
                        // The edges are swapped when facing right, so bounds[0] is always the
                        // leading edge tested against the view.
                        if (!facingLeft) {
                            short left = bounds[0];
                            bounds[0] = bounds[2];
                            bounds[2] = left;
                        }
                        // turn around at the edges of the visible screen
                        if (bounds[0] < GameEngine.cameraX || bounds[0] > GameEngine.cameraX + 240) {
                            facingLeft = !facingLeft;
                            setAnimation(1, true);
                        }
                    } else if (actionId == 4 && animationDone) {
                        setAnimation(0, true);
                    }
                    // This kind moves only while the stage is not frozen, and its velocity is
                    // never accelerated.
                    if (!frozen) {
                        posX += velX;
                        posY += velY;
                    }
                    if (posY >= 70912) {
                        posY = 70912;
                    }
                    // The unit is removed once event 5 has reached state 2 while player two is in
                    // state 99.
                    if (GameEngine.eventStates[5][0] == 2 && playerTwo.state == 99) {
                        GameEngine.removeSprite(slotIndex);
                    }
                }
                break;
            default:
                break;
        }
        // Fighters apply the one-shot hit tint first and the per-animation tint after it, so a
        // matching tintTable entry overrides the hit tint's colour on the same frame.
        if (isPlayerUnit(kind)) {
            if (hitTintPending) {
                applyEffectTable(hitTintTable);
                hitTintPending = false;
            }
            applyEffectTable(tintTable);
        }
    }

    /**
     * Defeat of playerTwo by player one's kind-27 helper: knocked down, round settled as a kill
     * by player one.
     */
    private void onDefeat() {
        // recordKill runs on this fighter with player one as the killer, so player one gets the
        // win counter and lastWinner 0.
        recordKill(playerOne);
    }

    static {
        frozen = false;
        topSlideX = 1;
        fromRight = false;
        topY = 0;
        topVisible = false;
        topKind = 0;
        bottomSlideX = 1;
        bottomFromRight = false;
        bottomY = 0;
        bottomVisible = false;
        bottomKind = 0;
        topHeight = 0;
        bottomHeight = 0;
        topStep = 0;
        bottomStep = 0;
    }

    /**
     * One-time setup after createSprite, chosen by kind. Apart from the resets, nothing runs while
     * GameEngine.blockState is nonzero, except for kind 28, which ignores it. Fighters get layer
     * 12 and cleared chain and air state; projectiles get layer 16 and, for some kinds, flag
     * 131072.
     */
    public final void updateState() {
        if (this.kind == -1) {
            return;
        }
        // Kinds beyond the sprite table keep the animator's current sprite index.
        if (this.kind < GameEngine.spriteTableCount) {
            this.animator.spriteIndex = GameEngine.spriteTableIndex[this.kind];
        }
        // These two resets run for every kind before the switch. Cases that break or return early
        // keep paletteMode at 2 and actionFlags at 0.
        this.paletteMode = 2;
        this.actionFlags = 0;
        switch (this.kind) {
        case 0:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.targetY = 0;
                this.chainOpen = false;
                this.canAct = true;
                if (this.hasActionFlag(8388608)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.drawLayer = 12;// AM_SkillStart
                }
                return;
            }
            break;
        case 1:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.targetY = 0;
                this.chainOpen = false;
                this.canAct = true;
                if (this.hasActionFlag(8388608)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.drawLayer = 12;// AM_SkillStart
                }
                return;

            }
            break;
        case 2:
        case 3:
        case 4:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.targetY = 0;
                this.chainOpen = false;
                this.canAct = true;
                if (this.hasActionFlag(8388608)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.drawLayer = 12;// AM_SkillStart
                }
                return;
            }
            break;
        case 5:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.targetY = 0;
                this.chainOpen = false;
                this.canAct = true;
                if (this.hasActionFlag(8388608)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.drawLayer = 12;// AM_SkillStart
                }
                return;
            }
            break;
        case 6:
        case 7:
        case 8:
        case 29:
        case 33:
        case 34:
        case 35:
        case 36:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 16;// AM_SkillLoop
                switch (this.kind) {
                case 6:
                case 29:
                case 36:
                    return;
                case 7:
                case 33:
                case 34:
                    // Flag 131072 makes isPathBlocked treat the sprite as an incoming projectile.
                    this.setActionFlags(131072);
                    return;
                case 8:
                    // Kind 8 action 2 is left without that flag.
                    if (this.actionId != 2) {
                        this.setActionFlags(131072);
                    }
                    return;
                case 35:
                    // For kind 35, action 0 also arms touchAnimation and sets the wider flag mask.
                    // Any other action gets the plain mask.
                    if (this.actionId == 0) {
                        this.touchAnimation = 1;
                        this.setActionFlags(196608);
                        return;
                    }
                    this.setActionFlags(131072);
                    return;
                default:
                    return;
                }
            }
            break;
        case 23:
            if (GameEngine.blockState == 0) {
                this.drawLayer = 11;// AM_AutoMagic
                waitingForIdle = false;
            }
            break;
        case 24:
            if (GameEngine.blockState == 0) {
                this.statusFlags |= 0x10;
                this.drawLayer = 16;// AM_SkillLoop
            }
            break;
        case 25:// SPS_SCRIPT
            if (GameEngine.blockState != 0) {
                return;
            }
            switch (this.actionId) {
            case 7:
            case 8:
                // A cut-in action 7 or 8 freezes the stage, except during a counter freeze; both
                // actions also get layer 16.
                if (counterFreeze) {
                    return;
                }
                frozen = true;
                break;
            case 11:
                this.drawLayer = 11;// AM_AutoMagic
                return;
            case 22:
            case 23:
                return;
            default:
                break;
            }
            this.drawLayer = 16;// AM_SkillLoop
            return;
        case 27:
            return;
        case 28:
            // Only one sprite holds focus at a time. Taking it clears the previous holder's
            // pending action, and entityIndex is used as the focus and entry index.
            GameEngine.focusLocked = true;
            // 只保留一个焦点精灵，旧的清除待处理动作
            if (GameEngine.focusSprite != null && GameEngine.focusSprite != this) {
                GameEngine.focusSprite.scriptIndex = -1;
            }
            GameEngine.focusData = GameEngine.getFocusData(this.entityIndex);
            GameEngine.focusIndex = this.entityIndex;
            GameEngine.focusSprite = this;
            GameEngine.focusState = -1;
            // Bit 0x400 marks this entry as having been focused. entityIndex must be a valid index
            // into entityFlags.
            GameEngine.entityFlags[this.entityIndex] |= 0x400;
            break;
        case 41:
            return;
        default:
            break;
        }

    }

    /**
     * Restores battle values for a new round: enemy HP, tint, freeze and panels are reset, and
     * counters take the current team, member and stat 6.
     */
    static void resetBattleVars() {
        counters[8] = (short) Sprite.baseHp;
        counters[9] = 10;

        counters[11] = (short) GameEngine.teamIndex;
        counters[12] = (short) GameEngine.memberIndex;

        counters[14] = (short) GameEngine.getStat(6);

        // -1 in slots 19 to 21 means no tint, as in syncStatusToArray.
        counters[19] = -1;
        counters[20] = -1;
        counters[21] = -1;
        GameEngine.enemyHp = Sprite.baseHp;
        GameEngine.tintActive = false;
        Sprite.hitTintPending = false;
        Sprite.frozen = false;
        GameEngine.resetBattle();
        GameEngine.skillUsed = new boolean[2];
        GameEngine.noDamage = false;
        GameEngine.skillFlags = new boolean[2];
        GameEngine.selectedSkill = -1;
        Sprite.topSlideX = 1;
        Sprite.fromRight = false;
        Sprite.topY = 0;
        Sprite.topVisible = false;
        Sprite.topKind = 0;
        Sprite.bottomSlideX = 1;
        Sprite.bottomFromRight = false;
        Sprite.bottomY = 0;
        Sprite.bottomVisible = false;
        Sprite.bottomKind = 0;
        Sprite.topHeight = 0;
        Sprite.bottomHeight = 0;
        Sprite.topStep = 0;
        Sprite.bottomStep = 0;
    }

    /**
     * actorStats is read at the end of loadBattleTables, so that method must run first whenever
     * flag 1 is clear. Otherwise actorStats[0] is null.
     */
    static void initSkillTables() {
        Sprite.damageTable = new short[2][4];
        if (!GameEngine.hasFlag(1)) {
            Sprite.damageTable[1][0] = Sprite.actorStats[0][0];
            Sprite.damageTable[1][1] = Sprite.actorStats[0][1];
            Sprite.damageTable[1][2] = Sprite.actorStats[0][2];
            Sprite.damageTable[1][3] = Sprite.actorStats[0][3];
        }
        Sprite.counters = new short[30];
        GameEngine.battleFlag = false;
        Sprite.counters[10] = 0;
        Sprite.counters[15] = 0;
        Sprite.counters[16] = 0;
        GameEngine.battleCounter = 0;
        GameEngine.initBattle();
    }

    /**
     * Copies live engine values into their counters slots; slot 24 is 1 while frozen, and slots 19
     * to 21 hold the tint colour or -1 each.
     */
    static void syncStatusToArray() {
        Sprite.counters[11] = (short) GameEngine.teamIndex;
        Sprite.counters[12] = (short) GameEngine.memberIndex;
        Sprite.counters[8] = (short) GameEngine.enemyHp;
        Sprite.counters[9] = (short) GameEngine.hpLevel;
        Sprite.counters[23] = (short) GameEngine.statusValue;
        if (Sprite.frozen) {
            Sprite.counters[24] = 1;
        } else {
            Sprite.counters[24] = 0;
        }
        if (GameEngine.tintActive) {
            Sprite.counters[19] = (short) GameEngine.tintRed;
            Sprite.counters[20] = (short) GameEngine.tintGreen;
            Sprite.counters[21] = (short) GameEngine.tintBlue;
        } else {
            Sprite.counters[19] = -1;
            Sprite.counters[20] = -1;
            Sprite.counters[21] = -1;
        }
    }

    /**
     * Reads every battle table from engine data by fixed index. Order matters: the per-actor row
     * counts at 240 and 246 come before the sub-tables that follow one another from 252 and 372,
     * and the animation sequences start right after the table at 515.
     */
    static void loadBattleTables() {
        Sprite.actorCount = GameEngine.readShort(167);
        Sprite.baseX = GameEngine.readShort(168);
        Sprite.count = GameEngine.readShort(175);
        Sprite.enemyMaxGuard = 120;
        Sprite.enemyMaxGuard = GameEngine.readShort(176);
        Sprite.regenTable = GameEngine.readShorts(178);
        Sprite.bonusTable = GameEngine.readShorts(179);
        Sprite.baseHp = GameEngine.readShort(181) * GameEngine.hpScale;
        Sprite.rageGain = GameEngine.readShort(182);
        Sprite.hitTintTable = new short[Sprite.actorCount][][];
        Sprite.tintTable = new short[Sprite.actorCount][][];
        final short[][] hitTintRowCounts = Projection.readTable(240, Sprite.actorCount);
        final short[][] tintRowCounts = Projection.readTable(246, Sprite.actorCount);
        // 每个角色的子表依次紧接存放，长度取自计数表
        int offset = 252;
        // Each actor's sub-table starts where the previous one ended, offset by the row count
        // stored for that actor.
        for (int actor = 0; actor < Sprite.actorCount; offset += hitTintRowCounts[actor][0], ++actor) {
            Sprite.hitTintTable[actor] = Projection.readTable(offset, hitTintRowCounts[actor][0]);
        }
        int offset2 = 372;
        for (int actor = 0; actor < Sprite.actorCount; offset2 += tintRowCounts[actor][0], ++actor) {
            Sprite.tintTable[actor] = Projection.readTable(offset2, tintRowCounts[actor][0]);
        }
        Projection.readTable(228, Sprite.actorCount);
        Sprite.chainPeriod = GameEngine.readShort(186);
        Sprite.knockdownActions = Projection.readTable(234, Sprite.actorCount);
        (Sprite.impactEffectTable = new short[2][][])[0] = Projection.readTable(486, Sprite.actorCount);
        Sprite.impactEffectTable[1] = Projection.readTable(492, Sprite.actorCount);
        Sprite.skillKnockdownFrames = Projection.readTable(498, Sprite.actorCount);
        Sprite.glowTable = Projection.readTable(462, Sprite.actorCount);
        // This table has two rows per actor. Row kind*2 holds (frameId, value) pairs used by
        // getMoveDamage, and row kind*2+1 holds 4-value entries used by findSkillValue.
        Sprite.hitDamageTable = Projection.readTable(468, Sprite.actorCount << 1);
        final short itemCount = GameEngine.readShort(199);
        GameEngine.itemTable = Projection.readTable(200, itemCount);
        GameEngine.itemValueTable = Projection.readTable(214, itemCount);
        Projection.readTable(187, Sprite.actorCount << 1);
        Projection.readTable(504, Sprite.actorCount);
        Projection.readTable(515, Sprite.actorCount << 1);
        Sprite.comboLimits = new short[3];
        for (int i = 0; i < 3; ++i) {
            Sprite.comboLimits[i] = GameEngine.readShort(i + 512);
        }
        // Sequence data begins after the table at 515, which spans actorCount * 2 entries.
        int offset3 = 515 + (Sprite.actorCount << 1);
        Sprite.animSequenceTable = new short[Sprite.actorCount][6][][];
        for (int actor = 0; actor < Sprite.actorCount; ++actor) {
            for (int segment = 0; segment < 6; ++segment) {
                // 每段以行数开头，每行 3 个值
                final int rowCount = GameEngine.readShort(offset3);
                Sprite.animSequenceTable[actor][segment] = Projection.readTable(offset3 + 1, rowCount * 3);
                // The offset skips the row-count entry plus three values per row, so a segment
                // with 4 rows advances 13.
                offset3 += rowCount * 3 + 1;
            }
        }
        // prepareTables runs before the last two tables are read. Anything it does cannot rely on
        // hitEffectTable or actorStats from this load.
        GameEngine.prepareTables();
        Sprite.hitEffectTable = Projection.readTable(480, Sprite.actorCount);
        Sprite.actorStats = Projection.readTable(169, Sprite.actorCount);
    }

    /**
     * Spawns a kind 25 effect at this sprite's position when an entry of hitEffectTable matches
     * actionId and elapsed. The first match ends the search, even when the sprite is off the
     * ground and nothing spawns.
     */
    private void checkSpecialHit() {
        final short[] entries;
        if ((entries = Sprite.hitEffectTable[kind]) == null) {
            return;
        }
        for (int i = 0; i < entries.length / 3; ++i) {
            if (entries[i * 3] == this.actionId && this.elapsed == entries[i * 3 + 1]) {
                if (isOnGround(this)) {
                    createSprite(25, entries[i * 3 + 2],
                            this.posX, this.posY,
                            this.facingLeft);
                }
                return;
            }
        }
    }

    /** 按 delay 在表中查找对应的数值 */
    private int getMoveDamage() {
        // Returns 0 while engine noDamage is set, so both guard loss and HP damage lose the move
        // value.
        if (GameEngine.noDamage) {
            return 0;
        }
        // The row is scanned in pairs (frameId, value). It returns the value of the first pair whose
        // frameId matches, and 0 when none does.
        for (int i = 0; i < Sprite.hitDamageTable[kind << 1].length; i += 2) {
            if (this.frameId != Sprite.hitDamageTable[kind << 1][i]) {
                continue;
            }
            return Sprite.hitDamageTable[kind << 1][i + 1];
        }
        return 0;

    }

    /** 按攻击者的技能在表中查找对应的数值 */
    private int findSkillValue() {
        // Value a projectile adds to damage, taken from the odd row of hitDamageTable for a skill
        // number. The switch maps the owner's kind to a skill number, and any kind not listed
        // keeps its own number.
        if (GameEngine.noDamage) {
            return 0;
        }
        int skill;
        switch (skill = GameEngine.sprites[this.ownerIndex].kind) {
        case 6:
            skill = 0;
            break;
        case 7:
            skill = 1;
            break;
        case 8:
            skill = 4;
            break;
        case 29:
        case 25:
            skill = 3;
            break;
        case 36:
            skill = 2;
            break;
        case 32:
        case 33:
        case 34:
        case 35:
            skill = 5;
            break;
        }
        try {
            // Each entry has 4 values: (actor-kind column, actionId, frameIndex, value). For example,
            // skill 3 reads row 7.
            for (int i = 0; i < Sprite.hitDamageTable[(skill << 1) + 1].length; i += 4) {
                if (i >= Sprite.hitDamageTable[(skill << 1) + 1].length) {
                    break;
                }
                final short kindColumn = Sprite.hitDamageTable[(skill << 1) + 1][i];
                final short action = Sprite.hitDamageTable[(skill << 1) + 1][i + 1];
                final short frame = Sprite.hitDamageTable[(skill << 1) + 1][i + 2];
                final short value = Sprite.hitDamageTable[(skill << 1) + 1][i + 3];
                int attackerKind;
                if (this.ownerIndex == Sprite.playerOne.slotIndex) {
                    attackerKind = Sprite.playerOne.kind;
                } else {
                    attackerKind = Sprite.playerTwo.kind;
                }
                // An entry matches when this projectile's kind equals the owner character's kind
                // in the given column, and its actionId and frameIndex match.
                if (this.kind == GameEngine.characterKinds[attackerKind][kindColumn] && action == this.actionId
                        && frame == this.frameIndex) {
                    return value;
                }
                continue;
            }
            return 0;
        } catch (Exception ex) {
            System.out.println("skill ID:" + skill);
            return 0;
        }
    }

    /**
     * Spawns hit effects at impactPoint. The first glowTable entry matching actionId and elapsed
     * gives its glow plus effect 4; without a match only the plain spark, effect 3, appears.
     */
    private void playGlowEffect() {
        for (int i = 0; i < Sprite.glowTable[kind].length / 3; ++i) {
            final short action = Sprite.glowTable[kind][i * 3];
            final short frame = Sprite.glowTable[kind][i * 3 + 1];
            final short glowId = Sprite.glowTable[kind][i * 3 + 2];
            if (this.actionId == action && this.elapsed == frame) {
                System.out
                        .println(new StringBuffer().append("daoguang_id:").append(glowId).toString());
                createSprite(25, glowId,
                        Sprite.impactPoint[0] << 8, Sprite.impactPoint[1] << 8, this.facingLeft);
                createSprite(25, 4,
                        Sprite.impactPoint[0] << 8, Sprite.impactPoint[1] << 8, this.facingLeft);
                return;
            }
        }
        createSprite(25, 3,
                Sprite.impactPoint[0] << 8, Sprite.impactPoint[1] << 8, this.facingLeft);
    }

    /**
     * Sets the engine tint from the first group whose row actionId matches and whose elapsed
     * equals the current count. Example: row {65, 3, 255, 0, 0} tints red on elapsed 3 of action
     * 65. Without a match the tint is left as it was.
     */
    private void applyEffectTable(final short[][][] tables) {
        for (int i = 0; i < tables[kind].length; ++i) {
            if (tables[kind][i][0] != this.actionId) {
                continue;
            }
            for (int group = 0; group < (tables[kind][i].length - 1) / 4; ++group) {
                if (this.elapsed != tables[kind][i][1 + (group << 2)]) {
                    continue;
                }
                GameEngine.tintActive = true;
                GameEngine.tintRed = tables[kind][i][2 + (group << 2)];
                GameEngine.tintGreen = tables[kind][i][3 + (group << 2)];
                GameEngine.tintBlue = tables[kind][i][4 + (group << 2)];
                return;
            }
        }
    }

    /**
     * Puts the given sprite into animation 64.
     */
    private static void sendAttackOrder(final Sprite sprite) {
        sprite.setAnimation(64, true);
    }

    /**
     * attackTimer marks the side: 1 for player two, 0 otherwise.
     */
    private void releaseKillActor() {
        this.attackTimer = ((this != Sprite.playerTwo) ? 0 : 1);
        System.out.println(">>---m_nReleaseKillActor:" + this.attackTimer);
    }

    /** 释放技能（能力 2） */
    private void performSkillOne() {

        // Skill on slot 2, started only on the ground. Player one also needs engine flag 2 or at
        // least 30 of stat 3 plus a ready slot, waits while the link is busy, and in flag-2 mode
        // sends command 11 unless linked with linkState 0. State is 40 + 5 * kind and the
        // animation 65, or 65 + level for kind 3.
        if (!isOnGround(this)) {
            return;
        }

        if (this == playerOne) {
            if (!GameEngine.hasFlag(2) && GameEngine.getStat(3) < 30) {
                GameEngine.showHint(0);
                return;
            }

            if (isPlayerOne()) {
                if (GameEngine.hasFlag(2)) {
                    if (GameEngine.isLinked()) {
                        if (GameEngine.isBusy()) return;
                        if (!this.tryUseAbility(2)) return;
                    } else if (!this.tryUseAbility(2)) return;
                } else if (!this.tryUseAbility(2)) return;
            }
            if (GameEngine.hasFlag(2)
                    && (!GameEngine.isLinked() || GameEngine.linkState != 0)) {
                GameEngine.sendCommand(11);
            }
        }
        this.releaseKillActor();

        this.tryNotifyAction(2);
        this.notifyPlayer(8);
        // The state follows the kind, in steps of 5 from 40. stateFlags is indexed by that
        // state, so the state must be set before setActionFlags.
        switch (this.kind) {
        case 0:
            this.state = 40;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 45;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 50;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 55;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(this.getAbilityLevel(2) + 65, true);
            this.reduceMpCost();
            break;
        case 4:
            this.state = 60;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 65;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        }
    }

    /** 释放技能（能力 1） */
    private void performSkillTwo() {
        // Skill on slot 1, ground only. Outside flag-2 mode player one needs no lock and at least
        // 50 of stat 3, plus a ready slot; command 12 goes out in flag-2 mode. State is 41 + 5 *
        // kind, and the animation depends on kind.
        if (!isOnGround(this)) {
            return;
        }

        if (this == playerOne) {
            if (!GameEngine.hasFlag(2)) {
                if (GameEngine.isLocked()) {
                    return;
                }
                if (GameEngine.getStat(3) < 50) {
                    GameEngine.showHint(0);
                    return;
                }
            }
            if (this.isPlayerOne()) {
                if (GameEngine.hasFlag(2)) {
                    if (GameEngine.isLinked()) {
                        if (GameEngine.isBusy()) return;
                        if (!this.tryUseAbility(1)) return;
                    } else if (!this.tryUseAbility(1)) return;
                } else if (!this.tryUseAbility(1)) return;
            }
            if (GameEngine.hasFlag(2)
                    && (!GameEngine.isLinked() || GameEngine.linkState != 0)) {
                GameEngine.sendCommand(12);
            }
        }
        this.notifyPlayer(4);
        this.tryNotifyAction(1);
        System.out.println("ActionKeyNum9");
        this.releaseKillActor();
        switch (this.kind) {
        case 0:
            this.state = 41;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(70, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 46;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(69, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 51;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(67, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 56;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        case 4:
            this.state = 61;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 66;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        }
    }

    /**
     * Forwards n to GameEngine.notifyAction outside flag-2 mode: n 0 only for sprites other than
     * player one, any other n only for sprites other than player two.
     */
    private void tryNotifyAction(final int n) {
        if (GameEngine.hasFlag(2)) {
            return;
        }
        if (n == 0) {
            if (this == Sprite.playerOne) {
                return;
            }
        } else if (this == Sprite.playerTwo) {
            return;
        }
        GameEngine.notifyAction(n);
    }

    /** 释放技能（能力 0） */
    private void performSkillThree() {
        // Skill on slot 0, with the same checks as performSkillTwo and command 13. States are 43,
        // 49, 54, 59, 63 and 69 by kind; for kind 3, player two also calls onSpecialSkill.
        if (!isOnGround(this)) {
            return;
        }

        if (this == Sprite.playerOne) {
            if (!GameEngine.hasFlag(2)) {
                if (GameEngine.isLocked()) {
                    return;
                }
                if (GameEngine.getStat(3) < 50) {
                    GameEngine.showHint(0);
                    return;
                }
            }
            if (this.isPlayerOne()) {
                if (GameEngine.hasFlag(2)) {
                    if (GameEngine.isLinked()) {
                        if (GameEngine.isBusy()) {
                            return;
                        }
                        if (!this.tryUseAbility(0)) {
                            return;
                        }
                    } else if (!this.tryUseAbility(0)) {
                        return;
                    }
                } else if (!this.tryUseAbility(0)) {
                    return;
                }
            }
            if (GameEngine.hasFlag(2)
                    && (!GameEngine.isLinked() || GameEngine.linkState != 0)) {
                GameEngine.sendCommand(13);
            }
        }
        this.notifyPlayer(4);
        this.tryNotifyAction(1);
        this.releaseKillActor();
        switch (this.kind) {
        case 0:
            this.state = 43;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(77, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 49;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(73, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 54;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(71, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 59;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(72, true);
            this.reduceMpCost();
            if (this == Sprite.playerTwo) {
                GameEngine.onSpecialSkill();
            }
            break;
        case 4:
            this.state = 63;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(73, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 69;
            this.setActionFlags(Sprite.stateFlags[this.state]);
            this.setAnimation(72, true);
            this.reduceMpCost();
            break;
        }
    }

    /**
     * Registers this sprite as player one with palette rule 0. With engine flag 1 clear the engine
     * initialises player one; otherwise the fighter starts in state 0.
     */
    final void registerPlayerOne() {
        Sprite.playerOne = this;
        this.paletteMode = 0;
        if (!GameEngine.hasFlag(1)) {
            GameEngine.initPlayerOne();
            return;
        }
        this.state = 0;
    }

    /**
     * Registers this sprite as player two with palette rule 1. With engine flag 1 clear the engine
     * initialises player two; otherwise the fighter starts in state 0.
     */
    final void registerPlayerTwo() {
        Sprite.playerTwo = this;
        this.paletteMode = 1;
        if (!GameEngine.hasFlag(1)) {
            GameEngine.initPlayerTwo();
            return;
        }
        this.state = 0;
    }

    /**
     * Replaces all action bits, unlike addActionFlags, which only adds bits.
     */
    private void setActionFlags(final int actionFlags) {
        this.actionFlags = 0;
        this.addActionFlags(actionFlags);
    }

    /** 追加action标识 */
    private void addActionFlags(final int actionFlags) {
        this.actionFlags |= actionFlags;
    }

    /** 判定action标识 */
    final boolean hasActionFlag(final int n) {
        // Bits 256 and 16 always read as clear while extra bit 1 is set in extraFlags.
        if (n == 256 || n == 16) {
            if (this.hasExtraFlag(1)) {
                return false;
            }
        }
        if ((this.actionFlags & n) != 0x0) {
            return true;
        }
        return false;
    }

    // 清理action标识
    private void clearActionFlag(final int n) {
        this.actionFlags &= ~n;
    }

    /** 判定extra标识 */
    private boolean hasExtraFlag(final int n) {
        if ((this.extraFlags & n) != 0x0) {
            return true;
        }
        return false;
    }

    /** 清理extra标识 */
    private void clearExtraFlag(final int n) {
        this.extraFlags &= ~n;
    }

    /**
     * Regenerates points on frame periods. Every regenTable[0] frames adds regenTable[1], and each
     * side also has its own period and amount in damageTable columns 2 and 3 when both are
     * nonzero. Example: period 30 adds on frames 0, 30 and 60. addMp changes only player one's
     * stat 3, so for player two these calls change nothing.
     */
    private void tickPeriodicEffects() {
        if (GameEngine.frameCount % Sprite.regenTable[0] == 0) {
            this.addMp(Sprite.regenTable[1]);
        }
        if (this == Sprite.playerOne) {
            if (Sprite.damageTable[0][2] != 0 && Sprite.damageTable[0][3] != 0
                    && GameEngine.frameCount % Sprite.damageTable[0][2] == 0) {
                this.addMp(Sprite.damageTable[0][3]);
            }
        } else {
            if (Sprite.damageTable[1][2] != 0 && Sprite.damageTable[1][3] != 0
                    && GameEngine.frameCount % Sprite.damageTable[1][2] == 0) {
                this.addMp(Sprite.damageTable[1][3]);
            }
        }
    }

    /**
     * Refills guard values every bonusTable[0] frames while engine flag 16 is set.
     */
    private void tickRegen() {
        if (!GameEngine.hasFlag(16)) {
            return;
        }
        if (GameEngine.frameCount % Sprite.bonusTable[0] == 0) {
            if (this == Sprite.playerOne) {
                // playerOne gains 3 of stat 5, capped at stat 6. Other sprites gain bonusTable[1]
                // in counters[14], capped at enemyMaxGuard.
                GameEngine.addStat(5, 3);
                if (GameEngine.getStat(5) > GameEngine.getStat(6)) {
                    GameEngine.setStat(5, GameEngine.getStat(6));
                }
            } else {
                Sprite.counters[14] += Sprite.bonusTable[1];
                if (Sprite.counters[14] > Sprite.enemyMaxGuard) {
                    Sprite.counters[14] = (short) Sprite.enemyMaxGuard;
                }
            }
        }
    }

    /** 减少法术点消耗 */
    private void reduceMpCost() {
        // Outside flag-2 mode, only clamps player one's stat 3 at 0 and marks skillUsed[0]; no
        // cost is subtracted in this method.
        if (GameEngine.hasFlag(2)) {
            return;
        }
        if (this == Sprite.playerOne) {
            System.out.println("\u51cf\u5c11MP");
            if (GameEngine.getStat(3) < 0) {
                GameEngine.setStat(3, 0);
            }
            GameEngine.skillUsed[0] = true;
        }
    }

    /**
     * Changes stat 3 by n outside flag-2 mode. Player one adds and caps at stat 4; another fighter
     * in drain mode subtracts and floors at 0; otherwise it adds and caps. Example: stat 3 at 95
     * with cap 100 and n 10 ends at 100.
     */
    private void adjustRage(final int n) {
        if (GameEngine.hasFlag(2)) {
            return;
        }
        if (this == Sprite.playerOne) {
            GameEngine.addStat(3, n);
            if (GameEngine.getStat(3) >= GameEngine.getStat(4)) {
                GameEngine.setStat(3, GameEngine.getStat(4));
            }
        } else if (GameEngine.isDrainMode()) {
            System.out.println("\u51cf!!!!!!!!!!!");
            GameEngine.addStat(3, -n);
            if (GameEngine.getStat(3) <= 0) {
                GameEngine.setStat(3, 0);
            }
        } else {
            GameEngine.addStat(3, n);
            if (GameEngine.getStat(3) >= GameEngine.getStat(4)) {
                GameEngine.setStat(3, GameEngine.getStat(4));
            }
        }
    }

    /**
     * Adds n to player one's stat 3, capped at stat 4; other sprites and flag-2 mode change
     * nothing.
     */
    private void addMp(final int n) {
        if (GameEngine.hasFlag(2)) {
            return;
        }
        if (this == Sprite.playerOne) {
            GameEngine.addStat(3, n);
            if (GameEngine.getStat(3) >= GameEngine.getStat(4)) {
                GameEngine.setStat(3, GameEngine.getStat(4));
            }
        }
    }

    /** 纵坐标（定点数的整数部分）是否为 277 */
    private static boolean isOnGround(final Sprite sprite) {
        // The test is exact on the whole-pixel part: posY 70911 gives 276, so a fighter one
        // fraction above the line counts as off the ground.
        if (sprite.posY >> 8 == 277) {
            return true;
        }
        return false;
    }

    /** 开启红色着色 */
    private static void startRedTint(final int character) {
        // Every fighter character 0 to 5 gets red 255; any other value leaves red at 0, so the
        // tint is still switched on with colour 0, 0, 0.
        int red = 0;
        switch (character) {
        case 0:
            red = 255;
            break;
        case 1:
            red = 255;
            break;
        case 2:
            red = 255;
            break;
        case 3:
            red = 255;
            break;
        case 4:
            red = 255;
            break;
        case 5:
            red = 255;
            break;
        }
        GameEngine.tintActive = true;
        GameEngine.setTint(red, 0, 0);
    }

    /**
     * Pixel offset {x, y} added to the counter effect's spawn point, per character. Character 2
     * and unknown values give {0, 0}.
     */
    private static int[] getCounterEffectOffset(final int character) {
        int n2 = 0;
        int n3 = 0;
        switch (character) {
        case 0:
            n2 = 14;
            n3 = 33;

            break;
        case 1:
            n2 = 8;
            n3 = 30;

            break;
        case 2:
            break;
        case 3:
            n2 = 14;
            n3 = 33;

            break;
        case 4:
            n2 = 10;
            n3 = 33;

            break;
        case 5:
            n2 = 14;
            n3 = 33;
            break;
        }
        return new int[] { n2, n3 };
    }

    /**
     * Allows the poison effect to spawn again and restarts its one-second timer.
     */
    public static void resetBattleState() {
        poisonActive = false;
        lastTickMillis = 0L;
    }

    static {
        Sprite.abilityLevelsBackup = new byte[5];
        Sprite.counterFreezeTicks = 6;
    }

    /**
     * Per-frame step for one fighter, called for both. Order matters: scripted events and the
     * round-end handshake come first, then the intro state 39, the gameState gate, cooldowns and
     * per-frame resets, AI and combo updates, the pause gate, the state switch, air and combo
     * input, hit resolution, movement, ground clamp, camera, separation, facing and draw layer.
     * Most state changes are followed by setActionFlags(stateFlags[state]), which keeps the
     * action flags in step with the state, so any state used must be a valid index into
     * stateFlags.
     */
    private void heroUpdate() {
        // Once a counter sequence further down sets counterFreeze, every later update() call on
        // either fighter returns here. The state and animation chosen by that sequence are
        // therefore never advanced again. Nothing in this method clears the flag.
        if (counterFreeze) {
            return;
        }
        // Paused cooldowns resume while player one is idle; startCooldown ignores calls made on
        // player two.
        if (playerOne.state == 0) {
            startCooldowns();
        }
        // Scripted stage events, only while engine flag 16 is set. Each eventTriggers entry is
        // handled once and then cleared, so the same event is not replayed on the next frame or by
        // the other fighter's update. bounds serves as scratch space holding the spawn position in
        // pixels: [0] is x, [1] is y.
        if (GameEngine.hasFlag(16)) {
            // poisonActive is never cleared in this method, so this effect is spawned at most
            // once. lastTickMillis is reset at the same moment.
            if (!GameEngine.roundOver && GameEngine.canTriggerPoison() && !poisonActive && GameEngine.getSetting(13) == 0) {
                waveTimer = 0;
                System.out.println("中毒!!!");
                // poisonOffsetY -35 lifts the effect 35 px above the feet. Example: posY 70912
                // >> 8 = 277, and 277 - 35 = 242.
                poisonOffsetY = -35;
                bounds[0] = (short) (playerOne.posX >> 8);
                bounds[1] = (short) ((playerOne.posY >> 8) + poisonOffsetY);
                spawnUnit(this, 25, 27);
                poisonActive = true;
                lastTickMillis = 0L;
            }
            // When roundTimer hits 0, the round is decided by comparing getStat(1) with enemyHp:
            // equal gives result 2, higher gives 0, lower gives 1. The roundOver guard makes this
            // happen once; resultHandled is cleared so the result is processed afterwards.
            if (GameEngine.roundTimer == 0L && GameEngine.hasFlag(16) && !GameEngine.roundOver) {
                if (GameEngine.getStat(1) == GameEngine.enemyHp) {
                    GameEngine.roundResult = 2;
                } else if (GameEngine.getStat(1) > GameEngine.enemyHp) {
                    GameEngine.roundResult = 0;
                    System.out.println("" + counters[16]);
                } else {
                    GameEngine.roundResult = 1;
                }
                GameEngine.roundOver = true;
                GameEngine.resultHandled = false;
            }
            // Event 1: effect 31 appears 35 px above player one, and player two enters
            // hit-reaction state 21.
            if (GameEngine.eventTriggers[1]) {
                bounds[0] = (short) (playerOne.posX >> 8);
                bounds[1] = (short) ((playerOne.posY >> 8) - 35);
                playerOne.spawnUnit(this, 25, 31);
                playerTwo.state = 21;
                playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                playerTwo.setAnimation(15, true);
                GameEngine.eventTriggers[1] = false;
            }
            // Event 5: player two stops in state 99 with animation 52 and a kind 27 unit spawns at
            // its feet.
            if (GameEngine.eventTriggers[5]) {
                playerTwo.state = 99;
                playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                playerTwo.setAnimation(52, true);
                GameEngine.eventTriggers[5] = false;
                bounds[0] = (short) (playerTwo.posX >> 8);
                bounds[1] = (short) (playerTwo.posY >> 8);
                spawnUnit(this, 27, 0);
            }
            // When event 5 reaches state 2, player two leaves state 99 for idle.
            if (GameEngine.eventStates[5][0] == 2 && playerTwo.state == 99) {
                playerTwo.startIdle();
            }
            // Event 3: effect 27 attaches to player two, owned by player one.
            if (GameEngine.eventTriggers[3]) {
                waveTimer = 0;
                poisonOffsetY = -35;
                bounds[0] = (short) (playerTwo.posX >> 8);
                bounds[1] = (short) ((playerTwo.posY >> 8) + poisonOffsetY);
                spawnUnit(playerOne, 25, 27);
                GameEngine.eventTriggers[3] = false;
            }
            // Event 4: effect 24 attaches to player two, owned by player one.
            if (GameEngine.eventTriggers[4]) {
                spawnDelay = 0;
                paralysisOffsetY = -35;
                bounds[0] = (short) (playerTwo.posX >> 8);
                bounds[1] = (short) ((playerTwo.posY >> 8) + paralysisOffsetY);
                spawnUnit(playerOne, 25, 24);
                GameEngine.eventTriggers[4] = false;
            }
            if (GameEngine.eventTriggers[5]) {
                System.out.println("八戒传说 ");
                GameEngine.eventTriggers[5] = false;
            }
            // Events 6 and 7 put player two into state 97 with animation 50 and spawn effect 14 at
            // its feet or effect 13 85 px higher.
            if (GameEngine.eventTriggers[6]) {
                playerTwo.state = 97;
                playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                playerTwo.setAnimation(50, true);
                GameEngine.eventStates[6][0] = 2;
                GameEngine.eventTriggers[6] = false;
                bounds[0] = (short) (playerTwo.posX >> 8);
                bounds[1] = (short) (playerTwo.posY >> 8);
                playerTwo.spawnUnit(this, 25, 14);
            }
            if (GameEngine.eventTriggers[7]) {
                playerTwo.state = 97;
                playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                playerTwo.setAnimation(50, true);
                GameEngine.eventStates[7][0] = 2;
                GameEngine.eventTriggers[7] = false;
                bounds[0] = (short) (playerTwo.posX >> 8);
                bounds[1] = (short) ((playerTwo.posY >> 8) - 85);
                playerTwo.spawnUnit(this, 25, 13);
            }
            // Event 2 plays a per-character pose for player two in state 96; unknown characters
            // get animation 0.
            if (GameEngine.eventTriggers[2]) {
                playerTwo.state = 96;
                playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                int animation = 0;
                switch (GameEngine.enemyCharacter) {
                    case 0:
                        animation = 87;
                        break;
                    case 1:
                        animation = 82;
                        break;
                    case 2:
                        animation = 80;
                        break;
                    case 3:
                        animation = 82;
                        break;
                    case 4:
                        animation = 88;
                        break;
                    case 5:
                        animation = 83;
                        break;
                    default:
                        break;
                }
                playerTwo.setAnimation(animation, true);
                GameEngine.eventStates[2][0] = 2;
                GameEngine.eventTriggers[2] = false;
            }
        }
        Sprite opponent;
        if (this == playerOne) {
            // Round-end handshake, mirrored for player two below. roundResult 0 means player one
            // won, 1 player two, 2 a draw. The winner sets its roundEndFlags entry once in pose
            // state 26. The loser sets its own entry when its defeat pose (state 23) ends with the
            // winner idle, and puts the winner into pose 26; if both are idle, it poses both. A
            // draw flags once state 27 has finished.
            if (GameEngine.roundOver && GameEngine.gameState == 10) {
                if (GameEngine.roundResult == 0) {
                    if (state == 26) {
                        GameEngine.roundEndFlags[0] = true;
                    }
                } else if (GameEngine.roundResult == 1) {
                    if (state == 23 && animationDone && playerTwo.state == 0 && !GameEngine.resultHandled) {
                        GameEngine.roundEndFlags[0] = true;
                        playerTwo.state = 26;
                        playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                        playerTwo.setAnimation(30, true);
                        playerTwo.statusFlags |= 0x10;
                    } else if (playerTwo.state == 0 && state == 0) {
                        GameEngine.roundEndFlags[0] = true;
                        playerTwo.state = 26;
                        playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                        playerTwo.setAnimation(30, true);
                        playerTwo.statusFlags |= 0x10;
                        state = 27;
                        setActionFlags(stateFlags[state]);
                        setAnimation(31, true);
                        statusFlags |= 0x10;
                    }
                } else if (GameEngine.roundResult == 2 && state == 27 && animationDone) {
                    GameEngine.roundEndFlags[0] = true;
                }
            }
            opponent = playerTwo;
            // Intro state 39: once the intro animation ends on an action other than 0, the fighter
            // goes idle and reports introDone. Position moves by velocity only, without
            // acceleration, and nothing else runs this frame.
            if (state == 39) {
                switch (kind) {
                    case 0:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 1:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 2:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 3:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 4:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 5:
                        if (animationDone && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    default:
                        break;
                }
                posX += velX;
                posY += velY;
                return;
            }
        } else {
            if (GameEngine.roundOver && GameEngine.gameState == 10) {
                if (GameEngine.roundResult == 1) {
                    if (state == 26) {
                        GameEngine.roundEndFlags[1] = true;
                    }
                } else if (GameEngine.roundResult == 0) {
                    if (state == 23 && animationDone && playerOne.state == 0 && !GameEngine.resultHandled) {
                        GameEngine.roundEndFlags[1] = true;
                        playerOne.state = 26;
                        playerOne.setActionFlags(stateFlags[playerOne.state]);
                        playerOne.setAnimation(30, true);
                        playerOne.statusFlags |= 0x10;
                    } else if (playerOne.state == 0 && state == 0) {
                        GameEngine.roundEndFlags[1] = true;
                        playerOne.state = 26;
                        playerOne.setActionFlags(stateFlags[playerOne.state]);
                        playerOne.setAnimation(30, true);
                        playerOne.statusFlags |= 0x10;
                        state = 27;
                        setActionFlags(stateFlags[state]);
                        setAnimation(31, true);
                        statusFlags |= 0x10;
                    }
                } else if (GameEngine.roundResult == 2 && state == 27 && animationDone) {
                    GameEngine.roundEndFlags[1] = true;
                }
            }
            opponent = playerOne;
            if (state == 39) {
                switch (kind) {
                    case 0:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 1:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 2:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 3:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 4:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    case 5:
                        if (animationDone && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(stateFlags[state]);
                        }
                        break;
                    default:
                        break;
                }
                posX += velX;
                posY += velY;
                return;
            }
        }
        // Everything below runs only during active play, gameState 10.
        if (GameEngine.gameState != 10) {
            return;
        }
        tickPeriodicEffects();
        tickRegen();
        tickHitCounter(opponent);
        // Standing on the ground line clears the per-jump combo and air-attack state.
        if (isOnGround(this)) {
            grounded = false;
            comboStep = 0;
            hitLanded = false;
            comboFinished = false;
            finished = false;
            this.abilityUsed = false;
            attackLocked = false;
        }
        // AI and ongoing commands queue inputs before the state switch reads keys.
        updateAi();
        updateOngoingCommand();
        // When the engine is paused with pauseLocked set, the fighter stops here after its
        // bookkeeping.
        if (GameEngine.isPaused() && GameEngine.pauseLocked) {
            return;
        }
        // chainOpen stays set for chainPeriod frames after state 28 starts it with clock = 0.
        // Example: with chainPeriod 6, it clears on the sixth call after being set.
        if (chainOpen) {
            clock++;
            if (clock >= chainPeriod) {
                chainOpen = false;
            }
        }
        // Most states change only on frames where animationDone is set and leave otherwise unchanged.
        // States that wait for landing compare posY with the ground line instead.
        switch (state) {
            // Idle (0), guard (13) and state 36 share input handling; a draw result forces the
            // draw pose first. Priority: a fresh press of 8/1024 or 4/256 starts state 16 or 17 by
            // facing with effect 12; held or buffered 4/256 or 8/1024 moves as state 1 or 2, or
            // guards in 13 when isPathBlocked; then jump keys 1/64, 128 and 32; attack keys
            // 512/1048576; then special 4096 and skills 2048, 8192 and 16.
            case 0:
            case 13:
            case 36:
                if (GameEngine.roundResult == 2) {
                    state = 27;
                    setActionFlags(stateFlags[state]);
                    setAnimation(31, true);
                    statusFlags |= 0x10;
                }
                if (!GameEngine.isKeyPressed(this, 8) && !GameEngine.isKeyPressed(this, 1024)) {
                    if (!GameEngine.isKeyPressed(this, 4) && !GameEngine.isKeyPressed(this, 256)) {
                        if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64) && !GameEngine.isKeyBuffered(this, 1) && !GameEngine.isKeyBuffered(this, 64)) {
                                    if (!GameEngine.isKeyHeld(this, 128) && !GameEngine.isKeyBuffered(this, 128)) {
                                        if (!GameEngine.isKeyHeld(this, 32) && !GameEngine.isKeyBuffered(this, 32)) {
                                            if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                                                // Special 4096 on player two also notifies the
                                                // engine.
                                                if (GameEngine.isKeyHeld(this, 4096)) {
                                                    System.out.println("&&&&&&&&");
                                                    performSpecial();
                                                    if (this == playerTwo) {
                                                        GameEngine.onSpecialUsed();
                                                    }
                                                } else if (GameEngine.isKeyHeld(this, 2048)) {
                                                    performSkillOne();
                                                } else if (GameEngine.isKeyHeld(this, 8192)) {
                                                    performSkillTwo();
                                                } else if (!GameEngine.isKeyHeld(this, 16384)) {
                                                    if (GameEngine.isKeyHeld(this, 16)) {
                                                        performSkillThree();
                                                    } else if (!GameEngine.isKeyHeld(this, 32768) && (state == 13 || state == 36)) {
                                                        state = 0;
                                                        setActionFlags(stateFlags[state]);
                                                        setAnimation(0, false);
                                                    }
                                                }
                                            } else {
                                                GameEngine.checkTutorialStep(8);
                                                advancePhase();
                                            }
                                        } else {
                                            // Key 32 jumps with mode 32: state 5 facing right,
                                            // state 4 facing left.
                                            GameEngine.checkTutorialStep(5);
                                            if (!facingLeft) {
                                                state = 5;
                                            } else {
                                                state = 4;
                                            }
                                            setMode(32);
                                            setActionFlags(stateFlags[state]);
                                            setAnimation(3, true);
                                        }
                                    } else {
                                        // Key 128 is the mirror: state 5 facing left, state 4
                                        // facing right, with mode 128. State 5 carries action flag
                                        // 4, which reverses the jump's horizontal motion.
                                        GameEngine.checkTutorialStep(6);
                                        if (facingLeft) {
                                            state = 5;
                                        } else {
                                            state = 4;
                                        }
                                        setMode(128);
                                        setActionFlags(stateFlags[state]);
                                        setAnimation(3, true);
                                    }
                                } else {
                                    // Keys 1/64 jump with mode 64 through state 3, whose flags
                                    // freeze horizontal motion.
                                    GameEngine.checkTutorialStep(4);
                                    setMode(64);
                                    state = 3;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(3, true);
                                }
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(2, true);
                                }
                                if (GameEngine.getTutorialStep() == 0) {
                                    GameEngine.checkTutorialStep(0);
                                }
                            } else {
                                GameEngine.checkTutorialStep(1);
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 1;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(1, true);
                                }
                            }
                        } else if (!facingLeft) {
                            GameEngine.checkTutorialStep(0);
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(stateFlags[state]);
                                setAnimation(2, true);
                            }
                        } else {
                            if (GameEngine.getTutorialStep() == 1) {
                                GameEngine.checkTutorialStep(1);
                            }
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(stateFlags[state]);
                                setAnimation(1, true);
                            }
                        }
                    } else {
                        if (!facingLeft) {
                            GameEngine.checkTutorialStep(3);
                            state = 17;
                            setActionFlags(stateFlags[state]);
                            setAnimation(14, true);
                        } else {
                            if (GameEngine.getTutorialStep() == 2) {
                                GameEngine.checkTutorialStep(2);
                            }
                            state = 16;
                            setActionFlags(stateFlags[state]);
                            setAnimation(13, true);
                        }
                        createSprite(25, 12, posX, posY, true);
                    }
                } else {
                    if (!facingLeft) {
                        GameEngine.checkTutorialStep(2);
                        state = 16;
                        setActionFlags(stateFlags[state]);
                        setAnimation(13, true);
                    } else {
                        if (GameEngine.getTutorialStep() == 3) {
                            GameEngine.checkTutorialStep(3);
                        }
                        state = 17;
                        setActionFlags(stateFlags[state]);
                        setAnimation(14, true);
                    }
                    createSprite(25, 12, posX, posY, false);
                }
                // 70912 is the ground line (277 in 8.8 fixed point)
                if ((state == 0 || state == 95) && posY < 70912) {
                    System.out.println("向下");
                    state = 9;
                    setAnimation(7, true);
                }
                if (state == 95) {
                    System.out.println("DFDFDFDFsa");
                }
                break;
            // State 1: jump keys 1/64 take priority and start state 4 with mode 64; after that it
            // follows the idle order without the fresh-press check. With no direction key it
            // returns to idle. Movement animations use force false so an unchanged one keeps
            // playing.
            case 1:
                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64)) {
                    if (GameEngine.isKeyHeld(this, 128)) {
                        if (facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(128);
                        setActionFlags(stateFlags[state]);
                        setAnimation(3, true);
                    } else if (GameEngine.isKeyHeld(this, 32)) {
                        if (!facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(32);
                        setActionFlags(stateFlags[state]);
                        setAnimation(3, true);
                    } else if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                        if (GameEngine.isKeyHeld(this, 4096)) {
                            performSpecial();
                            if (this == playerTwo) {
                                GameEngine.onSpecialUsed();
                            }
                        } else if (GameEngine.isKeyHeld(this, 2048)) {
                            performSkillOne();
                        } else if (GameEngine.isKeyHeld(this, 8192)) {
                            performSkillTwo();
                        } else if (GameEngine.isKeyHeld(this, 16384)) {
                            ;
                        } else if (GameEngine.isKeyHeld(this, 16)) {
                            performSkillThree();
                        } else if (GameEngine.isKeyHeld(this, 32768)) {
                            ;
                        } else if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                startIdle();
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(2, false);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(stateFlags[state]);
                                setAnimation(1, false);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(stateFlags[state]);
                                setAnimation(2, false);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(stateFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(stateFlags[state]);
                            setAnimation(1, false);
                        }
                    } else {
                        advancePhase();
                    }
                } else {
                    state = 4;
                    setMode(64);
                    setActionFlags(stateFlags[state]);
                    setAnimation(3, true);
                    setAnimation(3, true);
                }
                break;
            // State 2 mirrors state 1, but its jump keys 1/64 start state 5.
            case 2:
                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64)) {
                    if (GameEngine.isKeyHeld(this, 128)) {
                        if (facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(128);
                        setActionFlags(stateFlags[state]);
                        setAnimation(3, true);
                    } else if (GameEngine.isKeyHeld(this, 32)) {
                        if (!facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(32);
                        setActionFlags(stateFlags[state]);
                        setAnimation(3, true);
                    } else if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                        if (GameEngine.isKeyHeld(this, 4096)) {
                            performSpecial();
                            if (this == playerTwo) {
                                GameEngine.onSpecialUsed();
                            }
                        } else if (GameEngine.isKeyHeld(this, 2048)) {
                            performSkillOne();
                        } else if (GameEngine.isKeyHeld(this, 8192)) {
                            performSkillTwo();
                        } else if (GameEngine.isKeyHeld(this, 16384)) {
                            ;
                        } else if (GameEngine.isKeyHeld(this, 16)) {
                            performSkillThree();
                        } else if (GameEngine.isKeyHeld(this, 32768)) {
                            ;
                        } else if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                startIdle();
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(2, false);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(stateFlags[state]);
                                setAnimation(1, false);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(stateFlags[state]);
                                setAnimation(2, false);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(stateFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(stateFlags[state]);
                            setAnimation(1, false);
                        }
                    } else {
                        advancePhase();
                    }
                } else {
                    state = 5;
                    setMode(64);
                    setActionFlags(stateFlags[state]);
                    setAnimation(3, true);
                }
                break;
            // Jump start states 3 to 5 lead into rising state 6, adding the airborne bit to the
            // state's other flags, and spawn effect 9; state 5's effect faces the other way.
            case 3:
                if (animationDone) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, posX, posY, facingLeft);
                }
                break;
            case 4:
                if (animationDone) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, posX, posY, facingLeft);
                }
                break;
            case 5:
                if (animationDone) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, posX, posY, !facingLeft);
                }
                break;
            // 6, 7 and 8 step through the air animations; 9 waits for the ground line and then
            // lands in 10 with the airborne bit cleared.
            case 6:
                if (animationDone) {
                    state = 7;
                    setAnimation(5, true);
                }
                break;
            case 7:
                if (animationDone) {
                    state = 8;
                    setAnimation(6, true);
                }
                break;
            case 8:
                if (animationDone) {
                    state = 9;
                    setAnimation(7, true);
                }
                break;
            case 9:
                if (posY == 70912) {
                    state = 10;
                    clearActionFlag(64);
                    setAnimation(8, true);
                }
                break;
            // Landing ends in idle with another effect 9.
            case 10:
                if (animationDone) {
                    startIdle();
                    createSprite(25, 9, posX, posY, facingLeft);
                }
                break;
            // For kind 5, state 11 ends in fall state 8 with air actions disabled.
            case 11:
                switch (kind) {
                    case 5:
                        if (animationDone) {
                            canAct = false;
                            state = 8;
                            setActionFlags(stateFlags[state]);
                            setAnimation(6, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // 14 leads into 15, which waits for the ground line and then lands in 10.
            case 14:
                if (animationDone) {
                    state = 15;
                    setActionFlags(stateFlags[state]);
                    setAnimation(11, true);
                }
                break;
            case 15:
                if (posY == 70912) {
                    state = 10;
                    setActionFlags(stateFlags[state]);
                    setAnimation(8, true);
                }
                break;
            case 16:
            case 17:
                // While in state 16 or 17, keys 512/1048576 call advancePhase. Mask 65 moves the
                // fighter into state 4 or 5 with mode 64. The animationDone check below runs afterwards
                // in the same frame.
                if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                    if (GameEngine.isKeyHeld(this, 65)) {
                        if (state == 17) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(64);
                        setActionFlags(stateFlags[state]);
                        setAnimation(3, true);
                    }
                } else {
                    System.out.println("空连");
                    advancePhase();
                }
                if (animationDone) {
                    startIdle();
                }
                break;
            case 18:
                if (animationDone) {
                    // Launch height decides the path. Above pixel 200 the fighter goes straight to
                    // state 37; otherwise it goes through 35 first. Example: posY 50000 >> 8 =
                    // 195, which is below 200, so it takes state 37. Both paths reach 19, which
                    // waits for the ground, and then 20.
                    if (posY >> 8 < 200) {
                        state = 37;
                        setActionFlags(stateFlags[state]);
                        setAnimation(21, true);
                        break;
                    }
                    state = 35;
                    setActionFlags(stateFlags[state]);
                    setAnimation(19, true);
                }
                break;
            // 19 waits for the ground line and then plays animation 22 in state 20, with effect 9.
            case 19:
                if (posY == 70912) {
                    state = 20;
                    setActionFlags(stateFlags[state]);
                    setAnimation(22, true);
                    createSprite(25, 9, posX, posY, facingLeft);
                }
                break;
            // End of state 20. A fighter that is down at round end either revives through extra
            // flag 2, taking back the opponent's win count and knocking the opponent down, or
            // takes defeat pose 23 unless extra flag 256 is set. Otherwise it resumes through
            // spawnShot when extra flag 16 is set, or through state 36 and animation 27.
            case 20:
                if (animationDone) {
                    boolean defeated;
                    if (this == playerOne) {
                        defeated = GameEngine.getStat(1) <= 0;
                    } else {
                        defeated = GameEngine.enemyHp <= 0;
                    }
                    if (GameEngine.roundOver && defeated) {
                        if (hasExtraFlag(2)) {
                            if (this == playerTwo) {
                                state = 71;
                                setActionFlags(stateFlags[state]);
                                setAnimation(0, true);
                                GameEngine.roundResult = -1;
                                counters[15]--;
                            } else {
                                state = 71;
                                setActionFlags(stateFlags[state]);
                                setAnimation(0, true);
                                GameEngine.roundResult = -1;
                                counters[16]--;
                                counters[0] = (short) baseX;
                            }
                            opponent.state = 18;
                            opponent.setActionFlags(stateFlags[opponent.state]);
                            opponent.setAnimation(18, true);
                            clearExtraFlag(2);
                            break;
                        }
                        if (!hasExtraFlag(256)) {
                            state = 23;
                            setActionFlags(stateFlags[state]);
                            setAnimation(26, true);
                        }
                        break;
                    }
                    if (!hasExtraFlag(256)) {
                        if (hasExtraFlag(16)) {
                            spawnShot();
                            GameEngine.onRoundSettled();
                            break;
                        }
                        state = 36;
                        setActionFlags(stateFlags[state]);
                        setAnimation(27, true);
                        GameEngine.onRoundSettled();
                    }
                }
                break;
            // Hit-reaction states 21 and 22 step through consecutive animations while actionId is
            // below 16, then go idle. Example: 15 plays 16, then idle.
            case 21:
            case 22:
                if (animationDone) {
                    if (actionId < 16) {
                        setAnimation(actionId + 1, true);
                        break;
                    }
                    startIdle();
                    GameEngine.onRoundSettled();
                }
                break;
            // State 24 lasts while 512 stays buffered and 1048576 is not held.
            case 24:
                if (GameEngine.isKeyBuffered(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                    break;
                }
                startIdle();
                break;
            case 25:
                if (animationDone) {
                    startIdle();
                }
                break;
            case 28:
                if (animationDone) {
                    // A landed contact this state recorded (flag 1024) opens a window of chainPeriod
                    // frames and keeps phase = actionId, then re-evaluates movement. Without
                    // contact it returns to idle and closes the window.
                    if (hasActionFlag(1024)) {
                        clock = 0;
                        if (kind == 1) {
                            addActionFlags(4096);
                        }
                        chainOpen = true;
                        phase = actionId;
                        if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                startIdle();
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(stateFlags[state]);
                                    setAnimation(2, true);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(stateFlags[state]);
                                setAnimation(1, true);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(stateFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(stateFlags[state]);
                                setAnimation(2, true);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(stateFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(stateFlags[state]);
                            setAnimation(1, true);
                        }
                    } else {
                        startIdle();
                        chainOpen = false;
                    }
                }
                // Kind 3 in actions 59 and 60 emits its projectile from the third box on every
                // frame of this state.
                if (kind == 3 && (actionId == 59 || actionId == 60)) {
                    emitProjectile();
                    break;
                }
                break;
            case 31:
                // 31 lands in 10 like state 9.
                if (posY == 70912) {
                    state = 10;
                    clearActionFlag(64);
                    setAnimation(8, true);
                }
                break;
            case 32:
                break;
            // Guard-hit state 33: held or buffered 4/256 returns to guard 13, 8/1024 moves or
            // guards, and with no keys it idles after the animation.
            case 33:
                if (GameEngine.isKeyHeld(this, 4) || GameEngine.isKeyBuffered(this, 4) || GameEngine.isKeyHeld(this, 256) || GameEngine.isKeyBuffered(this, 256)) {
                    state = 13;
                    setActionFlags(stateFlags[state]);
                    setAnimation(9, false);
                } else if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                    if (animationDone) {
                        startIdle();
                    }
                } else if (facingLeft) {
                    if (isPathBlocked(opponent)) {
                        state = 13;
                        setActionFlags(stateFlags[state]);
                        setAnimation(9, false);
                    } else {
                        state = 2;
                        setActionFlags(stateFlags[state]);
                        setAnimation(2, false);
                    }
                } else if (isPathBlocked(opponent)) {
                    state = 13;
                    setActionFlags(stateFlags[state]);
                    setAnimation(9, false);
                } else {
                    state = 1;
                    setActionFlags(stateFlags[state]);
                    setAnimation(1, false);
                }
                break;
            case 34:
                if (animationDone) {
                    startIdle();
                }
                break;
            case 35:
                if (animationDone) {
                    // 35 leads to 37, which leads to ground-wait state 19.
                    state = 37;
                    setActionFlags(stateFlags[state]);
                    setAnimation(21, true);
                }
                break;
            case 37:
                if (animationDone) {
                    state = 19;
                    setActionFlags(stateFlags[state]);
                    setAnimation(20, true);
                }
                break;
            case 40: {
                // Kind 0's slot-2 skill: animations 65 to 65 + level, then 68 and 69, then idle
                // and the cooldown resumes. Example level 1: 65, 66, 68, 69. Challenge and
                // tutorial progress are recorded at the end.
                byte level = getAbilityLevel(2);
                if (animationDone) {
                    if (actionId < level + 65) {
                        setAnimation(actionId + 1, true);
                    } else if (actionId < 68) {
                        setAnimation(68, true);
                    } else if (actionId < 69) {
                        setAnimation(69, true);
                    } else {
                        startIdle();
                        startCooldown(2);
                        if (GameEngine.isChallengeMode()) {
                            GameEngine.recordSkill(2);
                            if (GameEngine.isChallengeDone() && !GameEngine.challengeFlag) {
                                GameEngine.challengeFlag = true;
                            } else {
                                GameEngine.advanceChallenge();
                            }
                        }
                        if (GameEngine.checkTutorialStep(11)) {
                            GameEngine.showHint(0, 2);
                        }
                    }
                }
                switch (actionId) {
                    case 65:
                    case 66:
                    case 67:
                        // On each frame of actions 65 to 67 with an attack box, a kind 6
                        // projectile spawns at the box with action actionId - 65.
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            spawnUnit(this, 6, actionId - 65);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 41: {
                // Kind 0's slot-1 skill from 70, which fires the salvo: level 0 plays 71, 72;
                // level 1 plays 71, 73, 74; level 2 plays 71, 73, 75, 76 and ends in a fall.
                byte level = getAbilityLevel(1);
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId < 71) {
                                setAnimation(71, true);
                            } else if (actionId < 72) {
                                setAnimation(72, true);
                            } else {
                                startIdle();
                                startCooldown(1);
                            }
                            break;
                        case 1:
                            if (actionId < 71) {
                                setAnimation(71, true);
                            } else if (actionId < 73) {
                                setAnimation(73, true);
                            } else if (actionId < 74) {
                                setAnimation(74, true);
                            } else {
                                startIdle();
                                startCooldown(1);
                            }
                            break;
                        case 2:
                            if (actionId < 71) {
                                setAnimation(71, true);
                            } else if (actionId < 73) {
                                setAnimation(73, true);
                            } else if (actionId < 75) {
                                setAnimation(75, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else {
                                startFall();
                                startCooldown(1);
                                if (GameEngine.isChallengeMode()) {
                                    GameEngine.recordSkill(1);
                                }
                                if (GameEngine.checkTutorialStep(12)) {
                                    GameEngine.showHint(0, 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 70) {
                    fireSalvo();
                }
                switch (actionId) {
                    case 71:
                    case 73:
                    case 76:
                        // Actions 71, 73 and 76 spawn kind 6 action 3 from the attack box, raised
                        // 48, 99 and 33 px.
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            if (actionId == 71) {
                                bounds[1] -= 48;
                            } else if (actionId == 73) {
                                bounds[1] -= 99;
                            } else if (actionId == 76) {
                                bounds[1] -= 33;
                            }
                            spawnUnit(this, 6, 3);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // 42 and 44 carry flag 4096, which blocks body hits; it is dropped when the animation
            // ends.
            case 42:
                if (animationDone) {
                    clearActionFlag(4096);
                }
                break;
            case 43: {
                // Kind 0's slot-0 skill from 77: level 0 runs up to 79; level 1 goes 78 then 80;
                // level 2 goes 78, 80, 81, 82.
                byte level = getAbilityLevel(0);
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId < 79) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 1:
                            if (actionId < 78) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 80) {
                                setAnimation(80, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 2:
                            if (actionId < 78) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 80) {
                                setAnimation(80, true);
                            } else if (actionId < 81) {
                                setAnimation(81, true);
                            } else if (actionId < 82) {
                                setAnimation(82, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                                if (GameEngine.checkTutorialStep(13)) {
                                    GameEngine.showHint(0, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 77) {
                    fireSalvo();
                }
                // Action 82 spawns kind 6 action 4 50 px above the attack box's top.
                if (actionId == 82) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        bounds[1] -= 50;
                        spawnUnit(this, 6, 4);
                    }
                }
                break;
            }
            case 44:
                if (animationDone) {
                    clearActionFlag(4096);
                }
                fireSalvo();
                break;
            case 45: {
                // Kind 1's slot-2 skill: levels 0 and 1 run 65 to 65 + level and then idle; level
                // 2 runs 65 to 68 and then falls.
                byte level = getAbilityLevel(2);
                if (animationDone) {
                    if (actionId < 65 + (level == 2 ? 3 : level)) {
                        setAnimation(actionId + 1, true);
                    } else {
                        if (level == 2) {
                            startFall();
                        } else {
                            startIdle();
                        }
                        startCooldown(2);
                    }
                }
                computeBounds(1, bounds);
                break;
            }
            case 46: {
                // Kind 1's slot-1 skill from 69, which fires the salvo: it runs up to 70 + level.
                byte level = getAbilityLevel(1);
                if (animationDone) {
                    if (actionId < level + 70) {
                        setAnimation(actionId + 1, true);
                    } else {
                        startIdle();
                        startCooldown(1);
                    }
                }
                if (actionId == 69) {
                    fireSalvo();
                }
                // Actions 70 to 72 spawn kind 7 100 px up and 80 px ahead of the box: action 71
                // with action 2, the others with action 1.
                switch (actionId) {
                    case 70:
                    case 72:
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            bounds[1] -= 100;
                            bounds[0] += !facingLeft ? 80 : -80;
                            spawnUnit(this, 7, 1);
                        }
                        break;
                    case 71:
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            bounds[1] -= 100;
                            bounds[0] += !facingLeft ? 80 : -80;
                            spawnUnit(this, 7, 2);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 47:
                break;
            // 48 goes idle and then straight into the next animation, leaving state 0 with that
            // animation; it calls fireSalvo on each frame it runs.
            case 48:
                if (animationDone) {
                    startIdle();
                    setAnimation(actionId + 1, true);
                }
                fireSalvo();
                break;
            case 49: {
                // Kind 1's slot-0 skill from 73, which fires the salvo: level 0 runs up to 75;
                // level 1 goes 74 then 76; level 2 goes 74, 76, 77.
                byte level = getAbilityLevel(0);
                if (actionId == 73) {
                    fireSalvo();
                }
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId < 75) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 1:
                            if (actionId < 74) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 2:
                            if (actionId < 74) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else if (actionId < 77) {
                                setAnimation(77, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                switch (actionId) {
                    case 75:
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            // Facing right, this sets bounds[0] to -128 regardless of its old
                            // value (x + (-128 - x) = -128). Facing left, it shifts the box 368 px
                            // right; example: 100 becomes 468.
                            bounds[0] += !facingLeft ? -128 - bounds[0] : 368;
                            spawnUnit(this, 7, 3);
                        }
                        break;
                    case 76:
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            bounds[0] += !facingLeft ? -128 - bounds[0] : 368;
                            spawnUnit(this, 7, 3);
                        }
                        break;
                    case 77:
                        computeBounds(1, bounds);
                        if (bounds[0] != bounds[2]) {
                            bounds[1] -= 100;
                            bounds[0] += !facingLeft ? 80 : -80;
                            spawnUnit(this, 7, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 50: {
                byte level = getAbilityLevel(2);
                // attackPattern[level] lists animation ids; level must be 0 to 2 to index it.
                // patternStep walks the list one entry per active frame. Level 2 plays 66, 65, 66,
                // 65, 66, and patternStep returns to 0 when the list is exhausted.
                int patternLength = attackPattern[level].length;
                if (animationDone) {
                    if (patternStep < patternLength) {
                        setAnimation(attackPattern[level][patternStep], true);
                        patternStep++;
                    } else {
                        patternStep = 0;
                        startIdle();
                        startCooldown(2);
                    }
                }
                // Actions 65 and 66 spawn kind 36 on every frame with an attack box; 66's spawn is
                // lowered 22 px.
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    if (actionId == 65) {
                        spawnUnit(this, 36, 0);
                    }
                    if (actionId == 66) {
                        bounds[1] += 22;
                        spawnUnit(this, 36, 1);
                    }
                }
                break;
            }
            case 51: {
                // Kind 2's slot-1 skill from 67, which fires the salvo: it runs up to 68 + level.
                // After 67 each frame spawns kind 36, with action 4 at level 0 or on action 68,
                // and action 3 otherwise.
                byte level = getAbilityLevel(1);
                if (animationDone) {
                    if (actionId < level + 68) {
                        setAnimation(actionId + 1, true);
                    } else {
                        startCooldown(1);
                        startIdle();
                    }
                }
                if (actionId == 67) {
                    fireSalvo();
                }
                if (actionId > 67) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        switch (level) {
                            case 0:
                                spawnUnit(this, 36, 4);
                                break;
                            case 1:
                            case 2:
                                if (actionId == 68) {
                                    spawnUnit(this, 36, 4);
                                    break;
                                }
                                spawnUnit(this, 36, 3);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            case 54: {
                // Kind 2's slot-0 skill from 71: levels 0 and 1 run up to 72 + level; level 2 goes
                // 72, 74, 75. Actions 73, 74 and 75 spawn kind 36 actions 3, 2 and 1.
                byte level = getAbilityLevel(0);
                if (animationDone) {
                    switch (level) {
                        case 0:
                        case 1:
                            if (actionId < level + 72) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 2:
                            if (actionId < 72) {
                                setAnimation(72, true);
                            } else if (actionId < 74) {
                                setAnimation(74, true);
                            } else if (actionId < 75) {
                                setAnimation(75, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 71) {
                    fireSalvo();
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    if (actionId == 73) {
                        spawnUnit(this, 36, 3);
                    }
                    if (actionId == 74) {
                        spawnUnit(this, 36, 2);
                        break;
                    }
                    if (actionId == 75) {
                        bounds[1] += 22;
                        spawnUnit(this, 36, 1);
                    }
                }
                break;
            }
            // Kind 3's slot-2 skill: one animation that spawns kind 29 action 1 115 px above the
            // attack box on each frame with a box.
            case 55: {
                if (animationDone) {
                    startIdle();
                    startCooldown(2);
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    bounds[1] -= 115;
                    spawnUnit(this, 29, 1);
                }
                break;
            }
            case 56: {
                // Kind 3's slot-1 skill from 68: it runs up to 69 + level, and after 68 each frame
                // spawns kind 29 action 2 110 px up.
                byte level = getAbilityLevel(1);
                if (animationDone) {
                    if (actionId < level + 69) {
                        setAnimation(actionId + 1, true);
                    } else {
                        startIdle();
                        startCooldown(1);
                    }
                }
                if (actionId == 68) {
                    fireSalvo();
                }
                if (actionId > 68) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        bounds[1] -= 110;
                        spawnUnit(this, 29, 2);
                    }
                }
                break;
            }
            case 59: {
                // Kind 3's slot-0 skill from 72: the last action is 73 + level + 1 for levels 1
                // and 2 and 73 for level 0. So level 2 runs to 76 and falls, level 1 to 75 and
                // falls, level 0 to 73 and idles. Action 76 spawns kind 29 action 3.
                byte level = getAbilityLevel(0);
                if (animationDone) {
                    if (level == 2) {
                        if (actionId < 73 + (level > 0 ? level + 1 : level)) {
                            setAnimation(actionId + 1, true);
                        } else {
                            startFall();
                            startCooldown(0);
                        }
                    } else if (actionId < 73 + (level > 0 ? level + 1 : level)) {
                        setAnimation(actionId + 1, true);
                    } else {
                        if (level == 1) {
                            startFall();
                        } else {
                            startIdle();
                        }
                        startCooldown(0);
                    }
                }
                if (actionId == 72) {
                    fireSalvo();
                }
                // posY is in 8.8 fixed point while the guard compares whole pixels, so 160 here
                // is 160 / 256 = 0.625 px.
                if (actionId == 74 && posY >> 8 <= 160) {
                    posY -= 160;
                    setAnimation(75, true);
                }
                if (actionId == 76) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        spawnUnit(this, 29, 3);
                    }
                }
                break;
            }
            case 60: {
                // Kind 4's slot-2 skill: runs 65 to 65 + level. On a frame where the animation
                // ends it only switches, so that frame spawns nothing.
                if (animationDone) {
                    byte level = getAbilityLevel(2);
                    if (actionId < level + 65) {
                        setAnimation(actionId + 1, true);
                        break;
                    }
                    runningCounter = 0;
                    startIdle();
                    startCooldown(2);
                    break;
                }
                computeBounds(1, bounds);
                switch (actionId) {
                    case 65:
                        if (bounds[0] != bounds[2]) {
                            bounds[1] += 10;
                            // The spawn sits 10 px inside the leading edge: left + 10 facing
                            // right, right - 10 facing left. Example box 100..160 gives 110 or
                            // 150.
                            bounds[0] += facingLeft ? bounds[2] - bounds[0] - 10 : 10;
                            spawnUnit(this, 8, 5);
                        }
                        break;
                    case 66:
                        if (bounds[0] != bounds[2]) {
                            bounds[1] += 10;
                            bounds[0] += facingLeft ? bounds[2] - bounds[0] - 10 : 10;
                            spawnUnit(this, 8, 6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 61: {
                // Kind 4's slot-1 skill from 68: 68 leads to 69, then the level picks the last
                // action, 70, 71 or 72. Action 68 fires the salvo; other actions spawn kind 8 on
                // every frame, and level 2 uses action 4 from frameIndex 9 on.
                byte level = getAbilityLevel(1);
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 70) {
                                setAnimation(70, true);
                            } else {
                                startIdle();
                                startCooldown(1);
                            }
                            break;
                        case 1:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 71) {
                                setAnimation(71, true);
                            } else {
                                startIdle();
                                startCooldown(1);
                            }
                            break;
                        case 2:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 72) {
                                setAnimation(72, true);
                            } else {
                                startIdle();
                                startCooldown(1);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 68) {
                    fireSalvo();
                    break;
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    if (level == 2) {
                        if (frameIndex >= 9) {
                            spawnUnit(this, 8, 4);
                            break;
                        }
                        spawnUnit(this, 8, 0);
                        break;
                    }
                    spawnUnit(this, 8, 0);
                }
                break;
            }
            case 63: {
                // Kind 4's slot-0 skill from 73: level 0 runs to 75; level 1 goes 74 then 76;
                // level 2 goes 74, 77, 78, 80 (with 79 in between once high enough), then falls
                // with grounded set.
                byte level = getAbilityLevel(0);
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId < 75) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 1:
                            if (actionId < 74) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 2:
                            if (actionId < 74) {
                                setAnimation(74, true);
                            } else if (actionId < 74) {
                                setAnimation(74, true);
                            } else if (actionId < 77) {
                                setAnimation(77, true);
                            } else if (actionId < 78) {
                                setAnimation(78, true);
                            } else if (actionId < 80) {
                                setAnimation(80, true);
                            } else {
                                grounded = true;
                                startFall();
                                startCooldown(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 73) {
                    fireSalvo();
                } else if (actionId == 76) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        // Action 76 spawns a kind 8 helper at the attack box.
                        spawnHelper(this, 8, 0);
                    }
                } else if (actionId == 77) {
                    // Frame 77 spawns only when frameIndex is exactly 3, lifted 30 px and drawn on
                    // layer 10. The edge offset is mirrored from state 60: 10 px inside the left
                    // edge facing right, 10 px inside the right edge facing left.
                    if (frameIndex == 3) {
                        computeBounds(1, bounds);
                        bounds[1] -= 30;
                        bounds[0] += !facingLeft ? 10 : bounds[2] - bounds[0] - 10;
                        spawnHelper(this, 8, 4).drawLayer = 10;
                    }
                } else if (actionId == 78) {
                    if (posY >> 8 <= 160) {
                        setAnimation(79, true);
                    }
                } else if (actionId == 80) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        bounds[1] += 45;
                        // Action 80 spawns a kind 4 helper with action 81, 45 px below the box
                        // top.
                        spawnHelper(this, 4, 81);
                    }
                }
                break;
            }
            case 65: {
                // Kind 5's slot-2 skill: on every frame with an attack box it spawns kind 34 128
                // px ahead with the ability level as action, starts screen effect 40 and sets
                // counters[19] to 255.
                if (animationDone) {
                    startIdle();
                    startCooldown(2);
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    bounds[0] += facingLeft ? -128 : 128;
                    counters[19] = 255;
                    GameEngine.startScreenEffect(40, 0, 120);
                    spawnUnit(this, 34, getAbilityLevel(2));
                }
                break;
            }
            case 66: {
                // Kind 5's slot-1 skill: after 68 it jumps straight to lastFrame = 69 + level.
                // Level 0 spawns one kind 33, level 1 two and level 2 three, at fixed offsets from
                // the attack box.
                int lastFrame = 69 + getAbilityLevel(1);
                if (animationDone) {
                    if (actionId < lastFrame) {
                        setAnimation(lastFrame, true);
                    } else {
                        startIdle();
                        startCooldown(1);
                    }
                }
                if (actionId == 68) {
                    fireSalvo();
                    break;
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    switch (lastFrame - 69) {
                        case 0:
                            bounds[0] += 20;
                            spawnUnit(this, 33, 0);
                            break;
                        case 1:
                            bounds[0] += 60;
                            spawnUnit(this, 33, 0);
                            bounds[1] += 20;
                            bounds[0] -= 40;
                            spawnUnit(this, 33, 0);
                            break;
                        case 2:
                            bounds[0] += facingLeft ? -60 : 20;
                            bounds[1] -= facingLeft ? 14 : 10;
                            spawnUnit(this, 33, 0);
                            bounds[0] += 40;
                            spawnUnit(this, 33, 0);
                            bounds[1] += 30;
                            bounds[0] -= facingLeft ? -20 : 40;
                            spawnUnit(this, 33, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 67:
                System.out.println("kenriv skill1_heroUpdate");
                break;
            case 69: {
                // Kind 5's slot-0 skill from 72, which fires the salvo: levels 0 and 1 run up to
                // 73 + level; level 2 plays 75 to 78 through attackIndex.
                byte level = getAbilityLevel(0);
                if (animationDone) {
                    switch (level) {
                        case 0:
                            if (actionId < level + 72 + 1) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 1:
                            if (actionId < level + 72 + 1) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                startCooldown(0);
                            }
                            break;
                        case 2:
                            attackIndex++;
                            if (attackIndex < 4) {
                                setAnimation(75 + attackIndex, true);
                                break;
                            }
                            startIdle();
                            startCooldown(0);
                            attackIndex = -1;
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 72) {
                    fireSalvo();
                    break;
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    switch (level) {
                        case 1:
                            // Level 1 spawns two kind 33 sprites on frameIndex 5 of action 74,
                            // placed by facing.
                            if (actionId == 74) {
                                System.out.println(frameIndex);
                                if (frameIndex == 5) {
                                    System.out.println(facingLeft);
                                    if (facingLeft) {
                                        spawnUnit(this, 33, 0);
                                        bounds[0] -= 40;
                                        bounds[1] -= 20;
                                        spawnUnit(this, 33, 0);
                                        break;
                                    }
                                    bounds[0] += 60;
                                    bounds[1] -= 20;
                                    spawnUnit(this, 33, 0);
                                    bounds[1] += 20;
                                    bounds[0] -= 40;
                                    spawnUnit(this, 33, 0);
                                }
                            }
                            break;
                        case 2:
                            // Level 2: action 77 spawns kind 35 action 0 52 px down, shifted by
                            // right - 25 when facing left.
                            if (actionId == 77) {
                                if (facingLeft) {
                                    bounds[0] += bounds[2] - 25;
                                }
                                bounds[1] += 52;
                                spawnUnit(this, 35, 0);
                            }
                            if (actionId == 78) {
                                // Facing left, bounds[0] becomes right + 240 - left; example: box
                                // 40..100 gives 300. Facing right, it becomes 0.
                                bounds[0] += facingLeft ? bounds[2] - bounds[0] + 240 - bounds[0] : -bounds[0];
                                bounds[1] += 30;
                                spawnUnit(this, 35, 2);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 70:
                // State 70 drops flag 8 on every frame.
                clearActionFlag(8);
                break;
            case 71:
                // State 71 ends a revival: idle, and the round is open again with no result.
                if (animationDone) {
                    startIdle();
                    GameEngine.roundOver = false;
                    GameEngine.roundEndFlags = new boolean[2];
                    GameEngine.roundResult = -1;
                }
                break;
            case 72:
            // 72 and 73 clear extra flags 8 and 16 when their animation ends.
            case 73:
                if (animationDone) {
                    if (hasExtraFlag(8)) {
                        clearExtraFlag(8);
                    }
                    if (hasExtraFlag(16)) {
                        clearExtraFlag(16);
                    }
                    startIdle();
                }
                break;
            case 74: {
                computeBounds(0, bounds);
                // State 74 waits while its body box is fully inside the 240 px view starting at
                // cameraX. State 75 then calls startKnockdown on its next active frame.
                if (bounds[0] > GameEngine.cameraX && bounds[2] < GameEngine.cameraX + 240) {
                    break;
                }
                state = 75;
                setActionFlags(stateFlags[state]);
                break;
            }
            case 75:
                if (animationDone) {
                    startKnockdown(opponent);
                }
                break;
            case 76:
                break;
            // 78, 79 and 91 return to idle when their animation ends.
            case 78:
                if (animationDone) {
                    startIdle();
                }
                break;
            case 79:
                if (animationDone) {
                    startIdle();
                }
                break;
            case 81:
                // 81 restarts defeat animation 26 each time it ends.
                if (animationDone) {
                    setAnimation(26, true);
                }
                break;
            case 82:
                // Juggle state 82: landing with blocking set turns it into knockdown 18 with
                // animation 44 and spawns effect 10 40 px below the body top. Otherwise, when the
                // animation ends, it goes to 37 while higher than pixel row 160, else to 18.
                if (posY >> 8 >= 277 && blocking) {
                    state = 18;
                    setActionFlags(stateFlags[state]);
                    setAnimation(44, true);
                    computeBounds(0, bounds);
                    if (bounds[0] != bounds[2]) {
                        bounds[1] += 40;
                        spawnUnit(this, 25, 10);
                    }
                    blocking = false;
                }
                if (animationDone) {
                    if (posY >> 8 < 160) {
                        state = 37;
                        setActionFlags(stateFlags[state]);
                        setAnimation(21, true);
                        break;
                    }
                    state = 18;
                    setActionFlags(stateFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 83:
                // 83 holds a grabbed fighter until the round ends.
                if (GameEngine.roundOver) {
                    state = 18;
                    setActionFlags(stateFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 86:
                // 86 ends in knockdown 18.
                if (animationDone) {
                    state = 18;
                    setActionFlags(stateFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 91:
                if (animationDone) {
                    startIdle();
                }
                break;
            case 92:
                // Counter move 92 goes idle when its animation ends. Each kind spawns its counter
                // attack on one action, and kind 0 does it by calling performSkillOne.
                if (animationDone) {
                    startIdle();
                }
                switch (kind) {
                    case 0:
                        if (actionId == 86) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                performSkillOne();
                            }
                        }
                        break;
                    case 1:
                        if (actionId == 79) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                if (facingLeft) {
                                    bounds[0] += 14;
                                }
                                bounds[1] += 10;
                                spawnUnit(this, 7, 0);
                            }
                        }
                        break;
                    case 2:
                        if (actionId == 79) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                spawnUnit(this, 36, 2);
                            }
                        }
                        break;
                    case 3:
                        if (actionId == 80) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                bounds[1] -= 114;
                                spawnUnit(this, 29, 1);
                            }
                        }
                        break;
                    case 4:
                        if (actionId == 84) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                // The helper flag makes update() run the helper branch for this
                                // kind 4 sprite instead of heroUpdate.
                                spawnUnit(this, 4, 85).addActionFlags(8388608);
                            }
                            break;
                        }
                        if (actionId == 86) {
                            computeBounds(1, bounds);
                            if (bounds[0] != bounds[2]) {
                                spawnUnit(this, 4, 87).addActionFlags(8388608);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 93: {
                // 93 spawns kind 35 action 2 on every frame with an attack box.
                if (animationDone) {
                    startIdle();
                }
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    spawnUnit(this, 35, 2);
                }
                break;
            }
            case 94:
                if (animationDone) {
                    // When state 94 finishes, player characters land in idle and others go to
                    // state 8, which later falls through 9 to the ground. Kinds 4 and 5 spawn on
                    // frame 63 and clear hitLanded.
                    if (isOnGround(this)) {
                        System.out.println("地面上");
                        state = 0;
                        setActionFlags(stateFlags[state]);
                        setAnimation(0, false);
                        break;
                    }
                    state = 8;
                    setActionFlags(stateFlags[state]);
                    setAnimation(6, false);
                    break;
                }
                switch (kind) {
                    case 4:
                        computeBounds(1, bounds);
                        break;
                    default:
                        break;
                }
                if (actionId == 63) {
                    computeBounds(1, bounds);
                    if (bounds[0] != bounds[2]) {
                        switch (kind) {
                            case 4:
                                spawnUnit(this, 8, 7);
                                hitLanded = false;
                                break;
                            case 5:
                                spawnUnit(this, 33, 3);
                                hitLanded = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 96:
                // 96 to 98 report event state 2 when their pose ends; 97 and 98 both report event
                // 6.
                if (animationDone) {
                    startIdle();
                    GameEngine.eventStates[2][0] = 2;
                }
                break;
            case 97:
                if (animationDone) {
                    startIdle();
                    GameEngine.eventStates[6][0] = 2;
                }
                break;
            case 98:
                if (animationDone) {
                    startIdle();
                    GameEngine.eventStates[6][0] = 2;
                }
                break;
            default:
                break;
        }
        // airborne attack input
        if (hasActionFlag(64) && !hasActionFlag(262144) && (state == 6 || state == 7 || state == 8 || state == 9 || state == 31)) {
            // 1049088 is 1048576 | 512, either attack key. Player two skips the cooldown check,
            // and a fighter that already carries flag 32768 does not start again.
            if (GameEngine.isKeyHeld(this, 1049088) && (this == playerTwo || tryUseAbility(4))) {
                System.out.println("m_nJumpAttackFrIndex:" + comboStep);
                if (!hasActionFlag(32768)) {
                    addActionFlags(16384);
                    addActionFlags(8);
                    canAct = false;
                    targetY = 0;
                    grounded = true;
                }
            } else if (this == playerOne && GameEngine.isKeyHeld(this, GameEngine.keyConfig.getKeyMask(GameEngine.playerCharacter, 0)) && canAct) {
                performSkillOne();
            }
        }
        // Combo stage. comboStep indexes comboAnimations {61, 62, 63}, so it must stay in 0..2
        // whenever it is used as an index; the check at the end of this block wraps it back to 0
        // once it reaches 3. comboFinished, hitLanded, comboStep and finished are reset at
        // the top of each update for player characters, so for them only values set earlier in the
        // same call count here.
        if (hasActionFlag(16384)) {
            if (comboStep == 0 && !comboFinished) {
                // Non-player characters enter the combo at a step chosen by readSlotLevel(4).
                // Level 0 jumps straight to the third step: index 2, animation 63, then
                // comboStep becomes 3 and the combo finishes in the same frame. Level 1 starts
                // at index 1 (animation 62) and leaves comboStep at 2. Level 2 plays animation
                // 61 directly. Action flag 32768 is added in every case so the airborne input
                // above does not restart the stage.
                if (!isOnGround(this)) {
                    byte slotLevel = readSlotLevel(4);
                    notifyPlayer(2);
                    switch (slotLevel) {
                        case 0:
                            state = 94;
                            comboStep = 2;
                            setActionFlags(stateFlags[state]);
                            setAnimation(comboAnimations[comboStep], true);
                            addActionFlags(32768);
                            comboStep++;
                            if (comboStep > 2) {
                                comboFinished = true;
                                System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                                if (GameEngine.checkTutorialStep(9) && GameEngine.hasFlag(2)) {
                                    GameEngine.showHint(0, 4);
                                }
                                comboStep = 0;
                                hitLanded = false;
                                finished = true;
                            }
                            if (this == playerOne) {
                                comboStruck = true;
                            }
                            break;
                        case 1:
                            comboStep = 1;
                            state = 94;
                            setActionFlags(stateFlags[state]);
                            setAnimation(comboAnimations[comboStep], true);
                            addActionFlags(32768);
                            comboStep++;
                            break;
                        case 2:
                            finished = false;
                            state = 94;
                            setActionFlags(stateFlags[state]);
                            setAnimation(61, true);
                            addActionFlags(32768);
                            comboStep++;
                            attackLocked = true;
                            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                        default:
                            break;
                    }
                    attackLocked = true;
                }
            } else if (!comboFinished && hitLanded) {
                System.out.println("攻击$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                byte level = getAbilityLevel(4);
                switch (level) {
                    case 1:
                        state = 94;
                        comboStep = 2;
                        setActionFlags(stateFlags[state]);
                        setAnimation(comboAnimations[comboStep], true);
                        addActionFlags(32768);
                        comboStep++;
                        if (comboStep > 2) {
                            comboFinished = true;
                            System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                            if (GameEngine.checkTutorialStep(9) && GameEngine.hasFlag(2)) {
                                GameEngine.showHint(0, 4);
                            }
                            comboStep = 0;
                            hitLanded = false;
                            finished = true;
                        }
                        if (this == playerOne) {
                            comboStruck = true;
                        }
                        break;
                    case 2:
                        strikeCombo(level);
                        break;
                    default:
                        break;
                }
                notifyPlayer(2);
            }
            if (comboStep >= comboAnimations.length) {
                comboStep = 0;
            }
        }
        // hit resolution against the opponent
        opponent.computeBounds(0, bounds);
        // This fighter's attack box is tested against the opponent's body box; flag 4096
        // suppresses these contact hits.
        if (intersects(bounds) && !hasActionFlag(4096)) {
            computeImpactPoint(cachedBounds, bounds);
            // Opponent action flags are checked in priority order. 256 ignores the contact
            // completely. 128 locks this fighter and spawns effect 5 at impactPoint. 16 only calls
            // resolveHit. 64 (airborne) calls resolveHit, plays the glow and arms hitLanded.
            // Otherwise it is a ground hit: rage is added and the counter checks run before the
            // normal engage.
            if (!opponent.hasActionFlag(256)) {
                if (opponent.hasActionFlag(128)) {
                    setActionLock(0, true);
                    // impactPoint holds whole pixels, so it is shifted back into 8.8 fixed point for
                    // createSprite: 150 << 8 = 38400.
                    createSprite(25, 5, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                } else if (opponent.hasActionFlag(16)) {
                    opponent.resolveHit(this, cachedBounds, bounds);
                } else {
                    if (opponent.hasActionFlag(64)) {
                        playGlowEffect();
                        opponent.resolveHit(this, cachedBounds, bounds);
                        hitLanded = true;
                        System.out.println("空中被攻击");
                    } else {
                        hitLanded = true;
                        System.out.println("[[[[受击");
                        adjustRage(rageGain);
                        // A ground hit that lands while playerOne carries action flag 67108864
                        // starts playerOne's counter move instead of a normal hit. Setting
                        // counterFreeze stops all further updates (see the first check of this
                        // method), so this branch runs at most once. Every path through it returns
                        // before the movement, ground clamp, facing and draw-layer steps below.
                        if (playerOne.hasActionFlag(67108864)) {
                            System.out.println("反击");
                            byte counterLevel = readSlotLevel(3);
                            tryNotifyAction(0);
                            counterFreeze = true;
                            startRedTint(GameEngine.playerCharacter);
                            playerTwo.setAnimation(0, true);
                            playerOne.computeBounds(0, bounds);
                            // getCounterEffectOffset gives a per-character offset pair. range[0] is added to
                            // the left edge and range[1] to the top edge of playerOne's body box,
                            // both in pixels, to place the counter effect. The box is recomputed
                            // here because bounds still holds the opponent's box from the
                            // intersection test.
                            int[] range = getCounterEffectOffset(GameEngine.playerCharacter);
                            if (bounds[0] != bounds[2]) {
                                bounds[0] += range[0];
                                bounds[1] += range[1];
                                spawnUnit(this, 25, 29).drawLayer = 14;
                            }
                            counterSwitch:
                            switch (GameEngine.playerCharacter) {
                                case 0:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(stateFlags[playerOne.state]);
                                    // The animation id is a per-character base plus the counter
                                    // level, so level 2 for character 0 plays 86.
                                    playerOne.setAnimation(counterLevel + 84, true);
                                    return;
                                case 1:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(stateFlags[playerOne.state]);
                                    playerOne.setAnimation(counterLevel + 79, true);
                                    return;
                                case 2:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(stateFlags[playerOne.state]);
                                    playerOne.setAnimation(counterLevel + 77, true);
                                    return;
                                case 3:
                                    switch (counterLevel) {
                                        case 0:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(79, true);
                                            return;
                                        case 1:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(80, true);
                                            return;
                                        case 2:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(81, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (counterLevel) {
                                        case 0:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(83, true);
                                            break counterSwitch;
                                        case 1:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(84, true);
                                            break counterSwitch;
                                        case 2:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(86, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                case 5:
                                    switch (counterLevel) {
                                        case 0:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(80, true);
                                            break counterSwitch;
                                        case 1:
                                            playerOne.state = 93;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(81, true);
                                            break counterSwitch;
                                        case 2:
                                            playerOne.state = 65;
                                            playerOne.setActionFlags(stateFlags[playerOne.state]);
                                            playerOne.setAnimation(65, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                default:
                                    break;
                            }
                            return;
                        }
                        // Mirror case: player two in counter stance answers player one's ground
                        // hit, using getDifficultyLevel as the level, and sets actedFlags[1] so
                        // the AI may continue its sequence.
                        if (playerTwo.hasActionFlag(67108864)) {
                            System.out.println("被反击@@@@@@@@@@@@@" + GameEngine.enemyCharacter);
                            byte enemyLevel = getDifficultyLevel();
                            counterFreeze = true;
                            setActionLock(1, true);
                            startRedTint(GameEngine.enemyCharacter);
                            playerTwo.computeBounds(0, bounds);
                            int[] range = getCounterEffectOffset(GameEngine.enemyCharacter);
                            if (bounds[0] != bounds[2]) {
                                bounds[0] += range[0];
                                bounds[1] += range[1];
                                spawnUnit(this, 25, 29).drawLayer = 14;
                            }
                            playerOne.setAnimation(0, true);
                            enemyCounterSwitch:
                            switch (GameEngine.enemyCharacter) {
                                case 0:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 84, true);
                                    return;
                                case 1:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 79, true);
                                    return;
                                case 2:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 77, true);
                                    return;
                                case 3:
                                    System.out.println("猪 八戒");
                                    switch (enemyLevel) {
                                        case 0:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(79, true);
                                            break enemyCounterSwitch;
                                        case 1:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(80, true);
                                            break enemyCounterSwitch;
                                        case 2:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(81, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                case 4:
                                    switch (enemyLevel) {
                                        case 0:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(83, true);
                                            break enemyCounterSwitch;
                                        case 1:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(84, true);
                                            break enemyCounterSwitch;
                                        case 2:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(86, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                case 5:
                                    switch (getAbilityLevel(3)) {
                                        case 0:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(80, true);
                                            return;
                                        case 1:
                                            playerTwo.state = 93;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(81, true);
                                            return;
                                        case 2:
                                            playerTwo.state = 65;
                                            playerTwo.setActionFlags(stateFlags[playerTwo.state]);
                                            playerTwo.setAnimation(65, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        engage(opponent);
                        // State 60 is kind 4's slot-2 skill; past action 66 a landed hit also
                        // spawns kind 8 action 2 at the impact point.
                        if (state == 60 && actionId > 66) {
                            createSprite(8, 2, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                        }
                    }
                    // hitTintPending is static, so a hit by either fighter sets it for both. It is
                    // reached only for airborne and ground hits that did not start a counter
                    // sequence.
                    hitTintPending = true;
                }
                // State 28 records the contact so its end can open a chain window.
                if (state == 28) {
                    addActionFlags(1024);
                }
            }
        }
        // Horizontal movement. Action flag 1 freezes X. Action flag 16 moves only while the bodies
        // still overlap; once they separate, the camera does not follow this fighter for the
        // frame. jumpMode 64 moves unless grounded is set. For the other modes, grounded
        // reverses the step in two cases: facing right with jumpMode 32, or facing left with any
        // other jumpMode. Every path except flag 16 also requires physicsEnabled, and all but
        // the jumpMode-32 paths stop while counterFreeze is set.
        boolean followCamera = true;
        if (!hasActionFlag(1)) {
            if (hasActionFlag(16)) {
                computeBounds(0, bounds);
                if (opponent.intersects(bounds)) {
                    posX += velX;
                } else {
                    followCamera = false;
                }
            } else if (jumpMode == 64) {
                if (!grounded && !counterFreeze && GameEngine.physicsEnabled) {
                    posX += velX;
                }
            } else if (!facingLeft) {
                if (jumpMode == 32) {
                    if (GameEngine.physicsEnabled) {
                        posX += grounded ? -velX : velX;
                    }
                } else if (!counterFreeze && GameEngine.physicsEnabled) {
                    posX += velX;
                }
            } else if (jumpMode == 32) {
                if (GameEngine.physicsEnabled) {
                    posX += velX;
                }
            } else if (!counterFreeze && GameEngine.physicsEnabled) {
                posX += grounded ? -velX : velX;
            }
        }
        if (!hasActionFlag(2) && GameEngine.physicsEnabled) {
            posY += velY;
        }
        // Velocity is advanced after the position step, so this frame moves by the old velocity
        // and the acceleration takes effect next frame. Example: velY -1024 with
        // accelY 128 moves up 4 px now and 3.5 px next frame.
        if (GameEngine.physicsEnabled) {
            velX += accelX;
            velY += accelY;
        }
        // Above the ground line the airborne bit is set; on it the bit is cleared and air actions
        // allowed again, except in state 19, which handles landing itself.
        if (posY < 70912) {
            addActionFlags(64);
        } else if (state != 19) {
            clearActionFlag(64);
            canAct = true;
        }
        if (posY > 70912) {
            posY = 70912;
        }
        // Flags 2097152 and 4194304 keep the camera still for this fighter.
        if (hasActionFlag(2097152) || hasActionFlag(4194304)) {
            followCamera = false;
        }
        if (followCamera) {
            scrollCamera(opponent);
        }
        // Separation runs after the camera move so the fighters end inside the new view.
        separateOverlap(opponent);
        // Turn toward the opponent unless the state keeps facing with flag 32.
        if (!hasActionFlag(32)) {
            if (posX < opponent.posX) {
                facingLeft = false;
            } else {
                facingLeft = true;
            }
        }
        // An attacking or comboing fighter is drawn above the other: 14 over 13.
        if (hasActionFlag(8) || hasActionFlag(16384)) {
            drawLayer = 14;
            if (this == playerOne) {
                playerTwo.drawLayer = 13;
            } else {
                playerOne.drawLayer = 13;
            }
        }
        // Special hit effects and pending finisher spawns run last, once the position is final.
        checkSpecialHit();
        serveSpawnRequest();
    }

    private void strikeCombo(int mode) {
        this.hitLanded = false;
        // Mode 1 strikes only before the third hit, and mode 2 always strikes. comboStep indexes
        // comboAnimations, which holds three entries.
        if (mode == 1 && this.comboStep < 2 || mode == 2) {
            this.state = 94;
            this.setActionFlags(stateFlags[this.state]);
            this.setAnimation(this.comboAnimations[this.comboStep], true);
            this.addActionFlags(32768);
            ++this.comboStep;
            // Resetting to 0 after the third strike keeps comboStep within comboAnimations' indices 0
            // to 2.
            if (this.comboStep > 2) {
                this.comboFinished = true;
                System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                if (GameEngine.checkTutorialStep(9) && GameEngine.hasFlag(2)) {
                    GameEngine.showHint(0, 4);
                }

                this.comboStep = 0;
                this.hitLanded = false;
                this.finished = true;
            }

            if (this == playerOne) {
                comboStruck = true;
            }
        }

    }

    /**
     * Restarts each paused countdown among slots 0 to 2; startCooldown ignores player two.
     */
    private void startCooldowns() {
        if (!cooldownRunning[0]) {
            startCooldown(0);
        }
        if (!cooldownRunning[2]) {
            startCooldown(2);
        }
        if (!cooldownRunning[1]) {
            startCooldown(1);
        }

    }

    private void serveSpawnRequest() {
        // A nonzero spawnRequest is a pending spawn request. It stays pending, and is retried on the
        // next call, until computeBounds returns a box whose two x bounds differ.
        switch (this.spawnRequest) {
            case 0:
                break;
            default:
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    bounds[1] -= 40;
                    bounds[0] += 40;
                    this.spawnUnit(this, 29, 0);
                    this.spawnRequest = 0;
                }
        }

    }

    /**
     * Idle: state 0 with its flags and animation 0 restarted.
     */
    private void startIdle() {
        this.state = 0;
        this.setActionFlags(stateFlags[this.state]);
        this.setAnimation(0, true);
    }

    /**
     * Fall: state 8 with animation 6. Unlike startIdle, it keeps the action flags of the previous
     * state.
     */
    private void startFall() {
        this.state = 8;
        this.setAnimation(6, true);
    }

    /**
     * Plays the hit effects, marks the target airborne when this action is a knockdown action,
     * then applies the hit. bounds must still hold the target's body box and cachedBounds this
     * sprite's attack box, as intersects leaves them.
     */
    private void engage(Sprite target) {
        this.playGlowEffect();

        for (int index = 0; index < knockdownActions[this.kind].length; ++index) {
            // Flag 64 is added at most once, when actionId appears anywhere in this kind's row of
            // knockdownActions.
            if (knockdownActions[this.kind][index] == this.actionId) {
                target.addActionFlags(64);
                break;
            }
        }

        target.resolveHit(this, cachedBounds, bounds);
    }

    /**
     * Effects are shown only for player one.
     */
    private void notifyPlayer(int effectId) {
        if (this == playerOne) {
            GameEngine.showEffect(effectId);
        }

    }

    private void performSpecial() {
        if (!isOnGround(this)) {
            return;
        }

        if (this == playerOne) {
            // Player one needs engine flag 2 or a counter 3 value of at least 20. Otherwise the
            // low-points hint is shown, but the special still proceeds below.
            if (GameEngine.hasFlag(2) || GameEngine.getStat(3) >= 20) {
                if (isPlayerOne() && !tryUseAbility(3)) {
                    return;
                }

                if (GameEngine.hasFlag(2) && GameEngine.checkTutorialStep(7)) {
                    GameEngine.showHint(0, 3);
                }
            } else {
                GameEngine.showHint(0);
            }
        }

        this.notifyPlayer(16);
        if (!isOnGround(this)) {
            System.out.println("非空中");
            return;
        }

        this.releaseKillActor();
        this.state = 91;
        this.setActionFlags(stateFlags[this.state]);
        int animation = 0;
        switch (this.kind) {
            case 0:
                animation = 83;
                break;
            case 1:
                animation = 78;
                break;
            case 2:
                animation = 76;
                break;
            case 3:
                animation = 78;
                break;
            case 4:
                animation = 82;
                break;
            case 5:
                animation = 79;
        }

        this.setAnimation(animation, true);
        this.reduceMpCost();
    }

    private void tickHitCounter(Sprite other) {
        if (this.hasExtraFlag(1)) {
            ++this.hitCounter;
            if (this.hitCounter >= 30) {
                this.hitCounter = 0;
                this.clearExtraFlag(1);
            }
        }

    }

    private void spawnShot() {
        this.state = 73;
        this.setActionFlags(stateFlags[this.state]);
        this.setAnimation(40, true);
        this.computeBounds(0, bounds);
        // The shot starts at this sprite's own x and 10 pixels above the computed box top.
        // ownerIndex is set so isPathBlocked can tell whose shot it is.
        bounds[0] = (short) (this.posX >> 8);
        bounds[1] -= 10;
        Sprite shot = createSprite(25, 13, bounds[0] << 8, bounds[1] << 8, this.facingLeft);
        shot.ownerIndex = this.slotIndex;
        shot.lastAnim = 3;
    }

    private void advancePhase() {
        if (!this.chainOpen) {
            this.setAnimation(57, true);
        } else if (this.phase != 60) {
            this.setAnimation(this.phase + 1, true);
            if (this.phase == 58 && GameEngine.isTimerReady()) {
                GameEngine.resetTimer(0);
            }

            // Reaching phase 60 spawns unit 7 beside the sprite: 43 pixels left when facing left,
            // 40 right otherwise, and 40 up. AI value 3 instead leaves a spawn request of 1
            // for player one or 2 for player two, which serveSpawnRequest serves later.
            if (this.phase + 1 == 60) {
                System.out.println("#########################");
                GameEngine.checkTutorialStep(10);

                if (this == playerOne) {
                    switch (GameEngine.playerFinisher) {
                        case 1:
                            if (this.facingLeft) {
                                bounds[0] = (short) ((this.posX >> 8) - 43);
                                bounds[1] = (short) ((this.posY >> 8) - 40);
                                this.spawnUnit(this, 7, 0);
                            } else {
                                bounds[0] = (short) ((this.posX >> 8) + 40);
                                bounds[1] = (short) ((this.posY >> 8) - 40);
                                this.spawnUnit(this, 7, 0);
                            }
                            break;
                        case 3:
                            this.spawnRequest = 1;
                            break;
                    }
                } else if (this == playerTwo) {
                    switch (GameEngine.enemyFinisher) {
                        case 1:
                            if (this.facingLeft) {
                                bounds[0] = (short) ((this.posX >> 8) - 43);
                                bounds[1] = (short) ((this.posY >> 8) - 40);
                                this.spawnUnit(this, 7, 0);
                            } else {
                                bounds[0] = (short) ((this.posX >> 8) + 40);
                                bounds[1] = (short) ((this.posY >> 8) - 40);
                                this.spawnUnit(this, 7, 0);
                            }
                            break;
                        case 3:
                            this.spawnRequest = 2;
                            break;
                    }
                }
            }
        } else {
            System.out.println("OK YES");
            GameEngine.checkTutorialStep(10);
        }

        this.notifyPlayer(1);
        this.state = 28;
        this.setActionFlags(stateFlags[this.state]);
    }

    private void setActionLock(int index, boolean value) {
        this.actedFlags[index] = value;
    }

    public static void setAggression(int level) {
        difficulty = level;
    }

    private int randomInt(int bound) {
        return (this.rng.nextInt() >>> 1) % bound;
    }

    // AI.bin: command sequences, then two tables of (chance, sequence) pairs per state and aggression level
    public static void loadAiData() {
        String path = "/AI.bin";

        try {
            InputStream input = ("").getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(input);
            short count = stream.readShort();
            aiData = new short[count][];

            int row;
            byte length;
            for (row = 0; row < count; ++row) {
                length = stream.readByte();
                aiData[row] = new short[length];

                for (int col = 0; col < length; ++col) {
                    aiData[row][col] = stream.readShort();
                }
            }

            count = stream.readShort();
            length = stream.readByte();
            nearPatterns = new short[count][length][];
            farPatterns = new short[count][length][];

            int col;
            for (row = 0; row < count; ++row) {
                for (col = 0; col < length; ++col) {
                    byte entryLength = stream.readByte();
                    nearPatterns[row][col] = new short[entryLength];

                    for (int entry = 0; entry < entryLength; ++entry) {
                        nearPatterns[row][col][entry] = stream.readShort();
                    }
                }
            }

            for (row = 0; row < count; ++row) {
                for (col = 0; col < length; ++col) {
                    byte entryLength = stream.readByte();
                    farPatterns[row][col] = new short[entryLength];

                    for (int entry = 0; entry < entryLength; ++entry) {
                        farPatterns[row][col][entry] = stream.readShort();
                    }
                }
            }

            System.out.println("read AI data Success!!!");
            stream.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isAirborne() {
        return playerTwo.state == 18 || playerTwo.state == 19 || playerTwo.state == 20 || playerTwo.state == 21 || playerTwo.state == 36 || playerTwo.state == 37 || playerTwo.state == 82 || playerTwo.state == 13;
    }

    private void updateAi() {
        if (GameEngine.gameState != 10) {
            return;
        }

        if (this == playerOne) {
            return;
        }

        if (GameEngine.hasFlag(2)) {
            GameEngine.clearCommands();
            switch (GameEngine.pickAction()) {
                case 0:
                    GameEngine.addInput(64);
                    return;
                case 1:
                    if (playerOne.facingLeft) {
                        GameEngine.addInput(256);
                    } else {
                        GameEngine.addInput(1024);
                    }
                    return;
                case 2:
                    GameEngine.addInput(512);
            }

            return;
        }

        if (state == 99) {
            return;
        }

        if (playerTwo.state == 20 && !retreating) {
            retreating = true;
        }

        if (retreating && playerTwo.state != 20) {
            int chance = (difficulty + 1) * 10;
            if (randomInt(100) < chance) {
                int choice = randomInt(7);
                GameEngine.clearCommands();
                switch (choice) {

                    case 0:
                        GameEngine.addInput(16);
                        break;
                    case 1:
                        GameEngine.addInput(8192);
                        break;
                    case 2:
                        GameEngine.addInput(4096);
                        break;
                    case 3:
                        if (playerTwo.facingLeft) {
                            GameEngine.addDirection(1024);
                        } else {
                            GameEngine.addDirection(256);
                        }
                        break;
                    case 4:
                        if (playerTwo.facingLeft) {
                            GameEngine.addDirection(256);
                            GameEngine.addInput(512);
                        } else {
                            GameEngine.addDirection(1024);
                            GameEngine.addInput(512);
                        }
                        break;
                    case 5:
                        GameEngine.addInput(512);
                        break;
                }
            }
            retreating = false;
        } else {
            int distance = Math.abs(playerOne.posX - this.posX) >> 8;

            // aiStep is a three-step machine: 0 picks a pattern, 1 rolls its chance, 2 plays
            // one command. Looping up to three times lets a fresh pick run 0, 1 and 2 in a single
            // call.
            for (int step = 0; step < 3; ++step) {
                switch (aiStep) {
                    case 0:
                        if (distance < 50) {
                            patternRow = playerOne.state;
                            patternRow = 19;
                            // Each pattern row is a list of pairs: the chance at the even index
                            // and the aiData sequence at the odd index. A row of length 6 gives 3
                            // pairs, so patternChoice is 0 to 2.
                            patternChoice = randomInt(nearPatterns[patternRow][difficulty].length >> 1);
                            System.out.println(new StringBuffer().append("nRandom:").append(patternChoice).toString());
                            activePatterns = nearPatterns;
                        } else {
                            patternRow = playerOne.state;
                            patternRow = 19;
                            patternChoice = randomInt(farPatterns[patternRow][difficulty].length >> 1);
                            activePatterns = farPatterns;
                        }

                        aiStep = 1;
                        GameEngine.clearCommands();
                        break;
                    case 1:
                        int chanceRoll = randomInt(100);
                        if (chanceRoll <= activePatterns[patternRow][difficulty][patternChoice << 1]) {
                            aiStep = 2;
                        } else {
                            GameEngine.clearCommands();
                            aiStep = 0;
                            activePatterns = null;
                            return;
                        }
                        break;
                    case 2:
                        if (ongoingCommand != 0) {
                            return;
                        }

                        if (playerTwo.state == 0) {
                            int patternIndex = activePatterns[patternRow][difficulty][(patternChoice << 1) + 1];
                            if (patternIndex < 0) {
                                patternIndex = 17;
                            }
                            if (patternIndex >= aiData.length) {
                                --patternIndex;
                            }
                            int patternLength = aiData[patternIndex].length;
                            // commandIndex is the position inside the sequence. Once it passes the
                            // last command, all pattern state is cleared and the next call picks
                            // afresh.
                            if (commandIndex > patternLength - 1) {
                                commandIndex = 0;
                                activePatterns = null;
                                GameEngine.clearCommands();
                                aiStep = 0;
                                return;
                            }

                            short command = aiData[patternIndex][commandIndex];
                            if (GameEngine.inputMatrix[0][0] == 1) {
                                if (command == 4 && playerOne.facingLeft) {
                                    resetPattern();
                                    return;
                                }

                                if (command == 6 && !playerOne.facingLeft) {
                                    resetPattern();
                                    return;
                                }
                            }

                            if (GameEngine.inputMatrix[4][0] == 1) {
                                if (command == 7 || command == 9 || command == 0) {
                                    resetPattern();
                                    return;
                                }
                            }

                            GameEngine.clearCommands();
                            if (commandIndex > 0) {
                                boolean proceed = true;
                                // other commands only continue a sequence while player one is in one of these states or a lock flag is set
                                if (command != 1 && command != 3 && command != 2 && command != 8 && command != 4 && command != 6 && command != 13
                                        && command != 12 && command != 14 && command != 15 && command != 16 && command != 17) {
                                    if (playerOne.state != 18 && playerOne.state != 19 && playerOne.state != 20 && playerOne.state != 21
                                            && playerOne.state != 36 && playerOne.state != 37 && playerOne.state != 82 && playerOne.state != 13
                                            && !this.actedFlags[0] && !this.actedFlags[1]) {
                                        proceed = false;
                                    } else {
                                        this.actedFlags[1] = false;
                                    }
                                }

                                if (!proceed) {
                                    commandIndex = 0;
                                    activePatterns = null;
                                    GameEngine.clearCommands();
                                    aiStep = 0;
                                    return;
                                }
                            }

                            // These commands are either handled by updateOngoingCommand over later
                            // calls or map to a direction. Their input is sent here, so they skip
                            // the one-bit table below.
                            if (command == 12 || command == 13 || command == 10 || command == 11 || command == 14 || command == 15 || command == 16 || command == -1 || command == 4 || command == 6 || command == 17) {
                                GameEngine.clearCommands();
                                switch (command) {
                                    case 4:
                                        // ongoingCommand 1 and 2 hold a direction for nine
                                        // updateOngoingCommand calls before the pattern resets. While
                                        // ongoingCommand is nonzero, step 2 returns without advancing
                                        // the sequence.
                                        ongoingCommand = 1;
                                        break;
                                    case 6:
                                        ongoingCommand = 2;
                                        break;
                                    case 10:
                                        GameEngine.addInput(16384);
                                        break;
                                    case 11:
                                        GameEngine.addInput(32768);
                                        break;
                                    case 12:
                                        if (playerTwo.facingLeft) {
                                            GameEngine.addDirection(256);
                                        } else {
                                            GameEngine.addDirection(1024);
                                        }
                                        break;
                                    case 13:
                                        if (playerTwo.facingLeft) {
                                            GameEngine.addDirection(1024);
                                        } else {
                                            GameEngine.addDirection(256);
                                        }
                                        break;
                                    case 14:
                                        GameEngine.addInput(64);
                                        ongoingCommand = 3;
                                        break;
                                    case 15:
                                        GameEngine.addInput(32);
                                        ongoingCommand = 4;
                                        break;
                                    case 16:
                                        GameEngine.addInput(128);
                                        ongoingCommand = 5;
                                        break;
                                    case 17:
                                        ongoingCommand = 6;
                                }
                            } else {
                                int input = -1;
                                switch (command) {
                                    case 0:
                                        input = 16;
                                        break;
                                    case 1:
                                        input = 32;
                                        break;
                                    case 2:
                                        input = 64;
                                        break;
                                    case 3:
                                        input = 128;
                                        break;
                                    case 4:
                                        input = 256;
                                        break;
                                    case 5:
                                        input = 512;
                                        break;
                                    case 6:
                                        input = 1024;
                                        break;
                                    case 7:
                                        input = 2048;
                                        break;
                                    case 8:
                                        input = 4096;
                                        break;
                                    case 9:
                                        input = 8192;
                                        break;
                                    case 10:
                                        input = 16384;
                                        break;
                                    case 11:
                                        input = 32768;
                                        break;
                                    case 12:
                                        input = 256;
                                        break;
                                    case 13:
                                        input = 1024;
                                }

                                GameEngine.addInput(input);
                            }

                            ++commandIndex;
                        }

                        return;
                }
            }
        }

    }

    private void updateOngoingCommand() {
        switch (ongoingCommand) {
            case 1:
                GameEngine.clearCommands();
                GameEngine.addInputMask(256);
                ++ongoingTicks;
                // ongoingTicks starts at 0 after resetPattern, so the break and reset happen on the
                // ninth call.
                if (ongoingTicks > 8) {
                    break;
                }
                return;
            case 2:
                GameEngine.clearCommands();
                GameEngine.addInputMask(1024);
                ++ongoingTicks;
                if (ongoingTicks > 8) {
                    break;
                }
                return;
            case 3:
                // Cases 3 to 5 keep sending 512 while player two is above pixel row 200. chasing
                // records that player two left the isOnGround condition, and the pattern
                // resets once it returns.
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isOnGround(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isOnGround(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 4:
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isOnGround(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isOnGround(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 5:
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isOnGround(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isOnGround(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 6:
                // Case 6 keeps pressing away from the facing side, a guard, until player one is
                // back in state 0, then resets.
                if (playerOne.state != 0) {
                    if (this.facingLeft) {
                        GameEngine.addInput(1024);
                    } else {
                        GameEngine.addInput(256);
                    }

                    return;
                }
                break;
            default:
                return;
        }

        resetPattern();
    }

    public static void resetPattern() {
        commandIndex = 0;
        ongoingTicks = 0;
        patternChoice = 0;
        activePatterns = null;
        ongoingCommand = 0;
        GameEngine.clearCommands();
        aiStep = 0;
    }

    private boolean isPathBlocked(Sprite target) {
        if (target.hasActionFlag(8) || target.chainOpen || target.hasActionFlag(16384) || target.attackLocked) {
            return true;
        }

        // walk the actor list; nextSpriteIndex holds the next slot after each one
        short next;
        // The walk ends at the first negative entry in nextSpriteIndex.
        for (int slot = GameEngine.lastSpriteIndex; slot >= 0; slot = next) {
            next = GameEngine.nextSpriteIndex[slot];
            Sprite other = GameEngine.sprites[slot];
            if (other.hasActionFlag(131072) && this.slotIndex != other.ownerIndex) {
                if (GameEngine.sprites[other.ownerIndex].posX > this.posX && other.velX < 0) {
                    return true;
                }

                if (GameEngine.sprites[other.ownerIndex].posX < this.posX && other.velX > 0) {
                    return true;
                }

                if (Math.abs(this.posX - other.posX >> 8) < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fireSalvo() {

        this.computeBounds(1, bounds);
        if (bounds[0] != this.posX >> 8 && bounds[1] != this.posY >> 8 && bounds[2] != this.posX >> 8 && bounds[3] != this.posY >> 8) {

            Sprite shot = createSprite(25, 7, bounds[0] << 8, bounds[1] << 8, this.facingLeft);
            Sprite barrage = createSprite(25, 11, GameEngine.cameraX + 120 << 8, 40960, this.facingLeft);
            barrage.drawLayer = 10;
            shot.ownerIndex = this.slotIndex;
            barrage.ownerIndex = this.slotIndex;
            frozen = true;
            this.animationDone = true;
            if (this == playerOne) {
                playerFired = true;
            } else {
                enemyFired = true;
            }

        }
    }

    /**
     * Applies one hit from attacker to this sprite. Player units are looked up in
     * impactEffectTable[0] by attacker kind; projectiles are looked up in impactEffectTable[1] under
     * their owner's character. A guarded hit returns before registerHit and dealDamage, so it
     * never costs HP.
     */
    private void resolveHit(Sprite attacker, short[] attackBox, short[] targetBox) {
        if (attacker == playerOne) {
            System.out.println("DAMN>>>>>>>>>");
            GameEngine.debugDump();
            System.out.println(new StringBuffer().append("!!!!!!!!gameState:").append(playerOne.state).toString());
        }
        int tableIndex = 0;
        actedFlags[0] = false;
        int kindIndex = attacker.kind;
        if (!isPlayerUnit(attacker.kind)) {
            // projectile: look up the owning player's character
            tableIndex = 1;
            if (attacker.ownerIndex == playerOne.slotIndex) {
                kindIndex = playerOne.kind;
            } else {
                kindIndex = playerTwo.kind;
            }
            // skillKnockdownFrames rows hold three shorts: slot, action and frame. slot indexes
            // GameEngine.characterKinds for the owner's character.
            for (short offset = 0; offset < skillKnockdownFrames[kindIndex].length; offset += 3) {
                short slot = skillKnockdownFrames[kindIndex][offset];
                short action = skillKnockdownFrames[kindIndex][offset + 1];
                short frame = skillKnockdownFrames[kindIndex][offset + 2];
                if (attacker.kind == GameEngine.characterKinds[kindIndex][slot] && attacker.actionId == action
                        && attacker.frameIndex == frame) {
                    addActionFlags(64);
                    break;
                }
            }
        }
        if (tableIndex == 0) {
            for (short offset = 0; offset < impactEffectTable[tableIndex][kindIndex].length; offset += 4) {
                if (attacker.actionId == impactEffectTable[tableIndex][kindIndex][offset]
                        && attacker.frameIndex == impactEffectTable[tableIndex][kindIndex][offset + 1]) {
                    GameEngine.effectType = (byte) impactEffectTable[tableIndex][kindIndex][offset + 2];
                    GameEngine.startEffect(impactEffectTable[tableIndex][kindIndex][offset + 3]);
                    break;
                }
            }
        } else if (tableIndex == 1) {
            for (short offset = 0; offset < impactEffectTable[tableIndex][kindIndex].length; offset += 5) {
                if (attacker.kind == GameEngine.characterKinds[kindIndex][impactEffectTable[tableIndex][kindIndex][offset]]
                        && attacker.actionId == impactEffectTable[tableIndex][kindIndex][offset + 1]
                        && attacker.frameIndex == impactEffectTable[tableIndex][kindIndex][offset + 2]) {
                    GameEngine.effectType = (byte) impactEffectTable[tableIndex][kindIndex][offset + 3];
                    GameEngine.startEffect(impactEffectTable[tableIndex][kindIndex][offset + 4]);
                    break;
                }
            }
        }
        if (state != 73 && state != 77 && state != 70 && state != 88 && state != 90) {
            // State 86 spawns a kind-8 sprite on draw layer 16 instead of reacting.
            if (state == 86) {
                createSprite(8, 2, posX, posY, facingLeft).drawLayer = 16;
            } else {
                if (hasActionFlag(16) || hasActionFlag(128)) {
                    // guarding
                    attacker.computeImpactPoint(attackBox, targetBox);
                    int counterIndex;
                    if (this == playerOne) {
                        counterIndex = 13;
                    } else {
                        if (this != playerTwo) {
                            return;
                        }
                        counterIndex = 14;
                    }
                    if (isPlayerUnit(attacker.kind)) {
                        if (this == playerOne) {
                            if (GameEngine.hasFlag(16)) {
                                GameEngine.addStat(5, -attacker.getMoveDamage());
                                if (GameEngine.getStat(5) < 0) {
                                    GameEngine.setStat(5, 0);
                                }
                            }
                        } else if (GameEngine.hasFlag(16)) {
                            counters[counterIndex] -= attacker.getMoveDamage();
                        }
                    } else if (this == playerOne) {
                        System.out.println("\u53d7\u5230\u6280\u80fd\u4f24\u5bb3 ");
                        if (GameEngine.hasFlag(16)) {
                            GameEngine.addStat(5, -attacker.findSkillValue());
                            if (GameEngine.getStat(5) < 0) {
                                GameEngine.setStat(5, 0);
                            }
                        }
                    } else if (GameEngine.hasFlag(16)) {
                        counters[counterIndex] -= attacker.findSkillValue();
                    }
                    boolean guardBroken = counterIndex == 13 ? GameEngine.getStat(5) <= 0 : counters[14] <= 0;
                    if (guardBroken && hasActionFlag(16)) {
                        state = 34;
                        setActionFlags(stateFlags[state]);
                        setAnimation(12, true);
                        createSprite(25, 6, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                        return;
                    }
                    computeBounds(0, bounds);
                    short sparkX = bounds[0];
                    int sparkY = bounds[1] + (bounds[3] - bounds[1] >> 1);
                    if (!facingLeft) {
                        sparkX = bounds[2];
                    }
                    actedFlags[0] = true;
                    createSprite(25, 5, sparkX << 8, sparkY << 8, facingLeft);
                    return;
                }
                if (state != 81) {
                    if (hasActionFlag(64)) {
                        startKnockdown(attacker);
                    } else if (state == 21) {
                        if (hasExtraFlag(16)) {
                            spawnShot();
                        } else {
                            state = 21;
                            setActionFlags(stateFlags[state]);
                            setAnimation(15, true);
                        }
                    } else if (state != 22 && state != 74 && state != 75 && state != 83) {
                        if (hasExtraFlag(16)) {
                            spawnShot();
                        } else {
                            state = 21;
                            setActionFlags(stateFlags[state]);
                            setAnimation(15, true);
                        }
                    }
                }
            }
        }
        GameEngine.registerHit(this);
        dealDamage(attacker);
    }

    private void startKnockdown(Sprite attacker) {
        if (isPlayerUnit(attacker.kind)) {
            if (attacker.posX < posX) {
                facingLeft = true;
            }
            else {
                facingLeft = false;
            }
        }
        else if (GameEngine.sprites[attacker.ownerIndex].posX < posX) {
            // Projectiles are faced by their owner's position, found through ownerIndex.
            facingLeft = true;
        }
        else {
            facingLeft = false;
        }
        if (hasActionFlag(16777216)) {
            if (!playerTwo.finished && !playerOne.finished) {
                state = 82;
                setActionFlags(stateFlags[state]);
                setAnimation(17, true);
                GameEngine.effectType = 3;
                GameEngine.startEffect(10);
                return;
            }
            System.out.println("YES");
            blocking = true;
            state = 82;
            setActionFlags(stateFlags[state]);
            setAnimation(43, true);
            GameEngine.effectType = 3;
            GameEngine.startEffect(10);
            return;
        }
        state = 18;
        setActionFlags(stateFlags[state]);
        setAnimation(18, true);
    }

    private void computeImpactPoint(short[] first, short[] second) {
        if (facingLeft) {
            impactPoint[0] = (short) (first[0] + second[2] >> 1);
        }
        else {
            impactPoint[0] = (short) (first[2] + second[0] >> 1);
        }
        impactPoint[1] = (short) (first[1] + first[3] >> 1);
    }

    private void dealDamage(Sprite attacker) {
        if (GameEngine.damageDisabled) {
            return;
        }
        if (this == playerOne) {
            int damage = damageTable[1][0] - damageTable[0][1];
            if (isPlayerUnit(attacker.kind)) {
                damage += attacker.getMoveDamage();
            }
            else {
                damage += attacker.findSkillValue();
            }
            if (!GameEngine.hasFlag(2) && GameEngine.isRageMode()) {
                damage += rageHits / 10;
                ++rageHits;
            }
            damage += attackPower[difficulty];
            if (damage <= 0) {
                damage = 1;
            }
            System.out.println(new StringBuffer().append("\u653b\u51fb\u529b:").append(damage).toString());
            if (GameEngine.hasFlag(2)) {
                damage = 0;
            }
            if (GameEngine.getItemCount(12) == 0) {
                GameEngine.addStat(1, -damage);
            }
            if (GameEngine.getStat(1) < 0) {
                if (GameEngine.getItemCount(1) > 0) {
                    GameEngine.useItem(1);
                    GameEngine.setStat(1, GameEngine.getStat(2));
                    GameEngine.setStat(3, GameEngine.getStat(4));
                    System.out.println("YES");
                    GameEngine.triggerEvent(175);
                }
                else {
                    GameEngine.setStat(1, 0);
                    recordKill(attacker);
                }
            }
        }
        else if (this == playerTwo) {
            int damage = damageTable[0][0] - damageTable[1][1];
            if (isPlayerUnit(attacker.kind)) {
                damage += attacker.getMoveDamage();
                damage += GameEngine.getDifficultyBonus();
                System.out.println(new StringBuffer().append("$$$$$$$$$$$$$$$:").append(damage).toString());
            }
            else {
                damage += attacker.findSkillValue() + 1;
                damage += (GameEngine.getDifficultyBonus() >> 1) + 1;
            }
            damage = damage + 1 - attackCost[difficulty];
            if (damage <= 0) {
                damage = 1;
            }
            GameEngine.enemyHp -= damage;
            if (GameEngine.enemyHp <= 0) {
                GameEngine.enemyHp = 0;
                if (!GameEngine.hasFlag(2)) {
                    recordKill(attacker);
                }
            }
        }
    }

    private void recordKill(Sprite killer) {
        if (killer.hasExtraFlag(32)) {
            killer.clearExtraFlag(32);
        }
        state = 18;
        setActionFlags(stateFlags[state]);
        // Flag 8388608 marks spawned helper units. Like projectiles, they are credited to their
        // owner through ownerIndex.
        if (isPlayerUnit(killer.kind) && !killer.hasActionFlag(8388608)) {
            if (killer.posX < posX) {
                facingLeft = true;
            }
            else {
                facingLeft = false;
            }
        }
        else if (GameEngine.sprites[killer.ownerIndex].posX < posX) {
            facingLeft = true;
        }
        else {
            facingLeft = false;
        }
        setAnimation(18, true);
        if (!GameEngine.damageDisabled) {
            if (isPlayerUnit(killer.kind) && !killer.hasActionFlag(8388608)) {
                if (killer == playerOne) {
                    GameEngine.lastWinner = 0;
                    counters[15]++;
                }
                else {
                    GameEngine.lastWinner = 1;
                    counters[16]++;
                }
            }
            else if (GameEngine.sprites[killer.ownerIndex] == playerOne) {
                GameEngine.lastWinner = 0;
                counters[15]++;
            }
            else {
                GameEngine.lastWinner = 1;
                counters[16]++;
            }
            GameEngine.endRound();
        }
    }

    static boolean isPlayerUnit(int kind) {
        return kind >= 0 && kind <= 5;
    }

    private void scrollCamera(Sprite other) {
        if (velX < 0) {
            computeBounds(0, bounds);
            if ((posX >> 8) - GameEngine.cameraX < 80) {
                GameEngine.cameraX += velX >> 8;
                if (bounds[0] < 0) {
                    posX += 0 - bounds[0] << 8;
                    GameEngine.cameraX = 0;
                }
                else if (GameEngine.cameraX < 0) {
                    GameEngine.cameraX = 0;
                }
                other.computeBounds(0, cachedBounds);
                if (cachedBounds[2] > GameEngine.cameraX + 240) {
                    final int dx = cachedBounds[2] - (GameEngine.cameraX + 240);
                    GameEngine.cameraX += dx;
                    if (bounds[0] < GameEngine.cameraX) {
                        posX += GameEngine.cameraX - bounds[0] << 8;
                    }
                    return;
                }
            }
        }
        else if (velX > 0) {
            computeBounds(0, bounds);
            if ((posX >> 8) - (GameEngine.cameraX + 240) > -80) {
                GameEngine.cameraX += velX >> 8;
                if (bounds[2] > GameEngine.stageWidth) {
                    posX -= bounds[2] - GameEngine.stageWidth << 8;
                    GameEngine.cameraX = GameEngine.stageWidth - 240;
                }
                else if (GameEngine.cameraX + 240 > GameEngine.stageWidth) {
                    GameEngine.cameraX = GameEngine.stageWidth - 240;
                }
                other.computeBounds(0, cachedBounds);
                if (cachedBounds[0] < GameEngine.cameraX) {
                    final int dx = GameEngine.cameraX - cachedBounds[0];
                    GameEngine.cameraX -= dx;
                    if (bounds[2] > GameEngine.cameraX + 240) {
                        posX -= bounds[2] - (GameEngine.cameraX + 240) << 8;
                    }
                }
            }
        }
    }

    private void pushApartLeft(Sprite other) {
        final int overlap = cachedBounds[2] - bounds[0];
        if (bounds[2] + overlap > GameEngine.stageWidth) {
            other.posX += GameEngine.stageWidth - bounds[2] << 8;
            posX -= bounds[2] + overlap - GameEngine.stageWidth << 8;
        }
        else {
            posX -= overlap << 8;
            other.posX += overlap >> 1 << 8;
        }
    }

    private void pushApartRight(Sprite other) {
        final int overlap = bounds[2] - cachedBounds[0];
        if (bounds[0] - overlap < 0) {
            other.posX -= bounds[0] << 8;
            posX += Math.abs(bounds[0] - overlap << 8);
        }
        else {
            posX += overlap << 8;
            other.posX -= overlap >> 1 << 8;
        }
    }

    private void separateOverlap(Sprite other) {
        if (hasActionFlag(4194304) || other.hasActionFlag(4194304)) {
            return;
        }
        if (hasActionFlag(512) || other.hasActionFlag(512)) {
            return;
        }
        other.computeBounds(0, bounds);
        boolean overlapping = false;
        if (bounds[0] != bounds[2] || bounds[1] != bounds[3]) {
            computeBounds(0, cachedBounds);
            if ((cachedBounds[0] != cachedBounds[2] || cachedBounds[1] != cachedBounds[3])
                    && cachedBounds[0] < bounds[2] && cachedBounds[1] < bounds[3]
                    && cachedBounds[2] > bounds[0] && cachedBounds[3] > bounds[1]) {
                overlapping = true;
            }
        }
        if (overlapping) {
            computeBounds(0, cachedBounds);
            if (velX < 0) {
                if (posX > other.posX) {
                    pushApartRight(other);
                }
                else {
                    pushApartLeft(other);
                }
            }
            else if (velX > 0) {
                if (posX < other.posX) {
                    pushApartLeft(other);
                }
                else {
                    pushApartRight(other);
                }
            }
            else if (centerX(cachedBounds) < centerX(bounds)) {
                final int overlap = cachedBounds[2] - bounds[0];
                if (cachedBounds[0] - overlap < 0) {
                    other.posX -= cachedBounds[0] - overlap << 8;
                    posX -= cachedBounds[0] << 8;
                }
                else {
                    posX -= overlap << 8;
                }
            }
            else if (centerX(cachedBounds) > centerX(bounds)) {
                final int overlap = bounds[2] - cachedBounds[0];
                if (cachedBounds[2] + overlap > GameEngine.stageWidth) {
                    posX += GameEngine.stageWidth - cachedBounds[2] << 8;
                    other.posX -= cachedBounds[2] + overlap - GameEngine.stageWidth << 8;
                }
                else {
                    posX += overlap << 8;
                }
            }
            else {
                // same center: nudge one of them and try again
                if (cachedBounds[0] == 0) {
                    other.posX += 512;
                }
                else if (bounds[0] == 0) {
                    posX += 512;
                }
                else if (cachedBounds[2] == GameEngine.stageWidth) {
                    other.posX -= 512;
                }
                else {
                    posX -= 512;
                }
                separateOverlap(other);
            }
        }
        computeBounds(0, bounds);
        if (bounds[0] < GameEngine.cameraX) {
            posX += GameEngine.cameraX - bounds[0] << 8;
        }
        if (bounds[2] > GameEngine.cameraX + 240) {
            posX -= bounds[2] - (GameEngine.cameraX + 240) << 8;
        }
    }

    private static int centerX(short[] box) {
        final int width = box[2] - box[0];
        return (width >> 1) + box[0];
    }

    private Sprite spawnUnit(Sprite owner, int kind, int flags) {
        Sprite sprite = createSprite(kind, flags, bounds[0] << 8, bounds[1] << 8, facingLeft);
        if (sprite != null) {
            sprite.ownerIndex = owner.slotIndex;
        }
        return sprite;
    }

    private Sprite spawnHelper(Sprite owner, int kind, int flags) {
        final Sprite sprite = createSprite(kind, flags, bounds[0] << 8, bounds[1] << 8, facingLeft);
        sprite.addActionFlags(8388608);
        sprite.ownerIndex = owner.slotIndex;
        return sprite;
    }

    private void emitProjectile() {
        computeBounds(3, bounds);
        if (bounds[0] != bounds[2]) {
            createSprite(25, 12, bounds[0] << 8, bounds[1] << 8, !facingLeft);
        }
    }

    /**
     * Hits every fighter except the owner, this sprite, flag-256 sprites and helpers. Touching an
     * opposing flag-65536 sprite switches it to animation touchAnimation. Then moves one step.
     */
    private void advanceWithCollisions() {
        short next;
        for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
            next = GameEngine.nextSpriteIndex[index];
            final Sprite sprite = GameEngine.sprites[index];
            if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                if (sprite.slotIndex != ownerIndex && sprite != this && !sprite.hasActionFlag(256)) {
                    sprite.computeBounds(0, bounds);
                    if (intersects(bounds)) {
                        computeImpactPoint(cachedBounds, bounds);
                        createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                        sprite.resolveHit(this, cachedBounds, bounds);
                        if (sprite.hasActionFlag(16)) {
                            sprite.state = 33;
                            sprite.setActionFlags(stateFlags[sprite.state]);
                            sprite.setAnimation(54, false);
                        }
                    }
                }
            }
            else if (sprite.hasActionFlag(65536) && sprite != this && sprite.ownerIndex != ownerIndex) {
                sprite.computeBounds(0, bounds);
                if (intersects(bounds)) {
                    sprite.setAnimation(sprite.touchAnimation, true);
                }
            }
        }
        // A set animationDone flag removes this sprite after its hit pass.
        if (animationDone) {
            GameEngine.removeSprite(slotIndex);
        }
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
    }

    private void collideWithUnits() {
        short next;
        for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
            next = GameEngine.nextSpriteIndex[index];
            final Sprite sprite = GameEngine.sprites[index];
            if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                if (sprite.slotIndex != ownerIndex && !sprite.hasActionFlag(256)) {
                    sprite.computeBounds(0, bounds);
                    if (intersects(bounds)) {
                        computeImpactPoint(cachedBounds, bounds);
                        createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                        sprite.resolveHit(this, cachedBounds, bounds);
                        if (sprite.hasActionFlag(16)) {
                            sprite.state = 33;
                            sprite.setActionFlags(stateFlags[sprite.state]);
                            sprite.setAnimation(54, false);
                        }
                    }
                }
            }
            else if (sprite.hasActionFlag(65536) && sprite != this && sprite.ownerIndex != ownerIndex) {
                sprite.computeBounds(0, bounds);
                if (intersects(bounds)) {
                    sprite.setAnimation(sprite.touchAnimation, true);
                }
            }
        }
        if (animationDone) {
            GameEngine.removeSprite(slotIndex);
        }
    }

    private void updateByPhase() {
        switch (actionId) {
            case 0:
            case 1: {
                short next;
                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                    next = GameEngine.nextSpriteIndex[index];
                    final Sprite sprite = GameEngine.sprites[index];
                    if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                        if (sprite.slotIndex != ownerIndex && !sprite.hasActionFlag(256)) {
                            sprite.computeBounds(0, bounds);
                            if (intersects(bounds)) {
                                computeImpactPoint(cachedBounds, bounds);
                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                sprite.resolveHit(this, cachedBounds, bounds);
                                if (sprite.hasActionFlag(16)) {
                                    sprite.state = 33;
                                    sprite.setActionFlags(stateFlags[sprite.state]);
                                    sprite.setAnimation(54, false);
                                }
                                else if (actionId == 0) {
                                    setAnimation(3, true);
                                    sprite.state = 83;
                                    sprite.setActionFlags(stateFlags[sprite.state]);
                                    sprite.setAnimation(37, false);
                                    linkedSprite = sprite;
                                }
                                if (actionId == 2) {
                                    setAnimation(1, false);
                                }
                            }
                        }
                    }
                    else if (sprite.hasActionFlag(65536) && sprite != this && sprite.ownerIndex != ownerIndex) {
                        sprite.computeBounds(0, bounds);
                        if (intersects(bounds)) {
                            if (actionId == 0) {
                                setAnimation(1, true);
                            }
                            sprite.setAnimation(sprite.touchAnimation, true);
                        }
                    }
                }
                computeBounds(0, bounds);
                if (actionId == 1 && animationDone) {
                    GameEngine.removeSprite(slotIndex);
                }
                break;
            }
            case 2:
            case 3: {
                short next;
                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                    next = GameEngine.nextSpriteIndex[index];
                    final Sprite sprite = GameEngine.sprites[index];
                    if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                        if (sprite.slotIndex != ownerIndex && !sprite.hasActionFlag(256)) {
                            sprite.computeBounds(0, bounds);
                            if (intersects(bounds)) {
                                computeImpactPoint(cachedBounds, bounds);
                                createSprite(25, 3, impactPoint[0] << 8, impactPoint[1] << 8, facingLeft);
                                if (sprite.hasActionFlag(16)) {
                                    sprite.state = 33;
                                    sprite.setActionFlags(stateFlags[sprite.state]);
                                    sprite.setAnimation(54, false);
                                    setAnimation(1, true);
                                }
                                else if (actionId == 2) {
                                    setAnimation(1, true);
                                }
                            }
                        }
                    }
                    else if (sprite.hasActionFlag(65536) && sprite != this && sprite.ownerIndex != ownerIndex) {
                        sprite.computeBounds(0, bounds);
                        if (intersects(bounds)) {
                            sprite.setAnimation(sprite.touchAnimation, true);
                        }
                    }
                }
                computeBounds(0, bounds);
                // remove once it has left the visible area
                if (facingLeft) {
                    if (bounds[2] < GameEngine.cameraX) {
                        GameEngine.removeSprite(slotIndex);
                        break;
                    }
                }
                else if (bounds[0] > GameEngine.cameraX + 240) {
                    GameEngine.removeSprite(slotIndex);
                    break;
                }
                if (actionId == 3 && animationDone) {
                    GameEngine.removeSprite(slotIndex);
                    linkedSprite.state = 18;
                    linkedSprite.setActionFlags(stateFlags[linkedSprite.state]);
                    linkedSprite.setAnimation(18, true);
                }
                break;
            }
            default:
                break;
        }
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
    }

    // Draws the top or the bottom dialog box sliding in from its side.
    static void paint(Graphics g) {
        if (topVisible) {
            GameEngine.drawDialogFrame(g, 0, topY, topHeight);
            g.setClip(0, topY + 5, 240, 100);
            if (!fromRight) {
                if (GameEngine.topDialogImage == null) {
                    GameEngine.topDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.topDialogIndex).append(".img").toString());
                }
                if (GameEngine.topDialogIndex != 3 && GameEngine.topDialogIndex != 0) {
                    // With dialogOffset 90 and topSlideX 1 this draws at x = -89, so the image starts
                    // mostly off the left edge.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, topSlideX - dialogOffset, topY - dialogImageOffsets[GameEngine.topDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, topSlideX - dialogOffset, topY - dialogImageOffsets[GameEngine.topDialogIndex], 0);
                }
            } else {
                if (GameEngine.topDialogImage == null) {
                    GameEngine.topDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.topDialogIndex).append(".img").toString());
                }

                if (GameEngine.topDialogIndex != 3 && GameEngine.topDialogIndex != 0) {
                    // Sliding from the right, topSlideX 1 gives x = 239.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 240 - topSlideX, topY - dialogImageOffsets[GameEngine.topDialogIndex], 0);
                } else {
                    // TRANS_NONE and TRANS_MIRROR are swapped compared with the left-side branch.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 240 - topSlideX, topY - dialogImageOffsets[GameEngine.topDialogIndex], 0);
                }
            }

            if (topStep >= 8) {
                if (topStep % 2 == 0) {
                    g.setColor(16777215);
                    g.fillRect(0, topY, 240, GameEngine.dialogHeight);
                }
            }
        } else if (bottomVisible) {
            GameEngine.drawDialogFrame(g, 0, bottomY, bottomHeight);
            g.setClip(0, bottomY + 4, 240, 100);

            if (!bottomFromRight) {
                if (GameEngine.bottomDialogImage == null) {
                    GameEngine.bottomDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.bottomDialogIndex).append(".img").toString());
                }

                if (GameEngine.bottomDialogIndex != 3 && GameEngine.bottomDialogIndex != 0) {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, bottomSlideX - dialogOffset, bottomY - dialogImageOffsets[GameEngine.bottomDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, bottomSlideX - dialogOffset, bottomY - dialogImageOffsets[GameEngine.bottomDialogIndex], 0);
                }
            } else {
                if (GameEngine.bottomDialogImage == null) {
                    GameEngine.bottomDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.bottomDialogIndex).append(".img").toString());
                }

                if (GameEngine.bottomDialogIndex != 3 && GameEngine.bottomDialogIndex != 0) {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, 240 - bottomSlideX, bottomY - dialogImageOffsets[GameEngine.bottomDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 240 - bottomSlideX, bottomY - dialogImageOffsets[GameEngine.bottomDialogIndex], 0);
                }
            }

            if (bottomStep >= 8) {
                if (bottomStep % 2 == 0) {
                    g.setColor(16777215);
                    g.fillRect(0, bottomY, 240, GameEngine.dialogHeight);
                }
            }
        }
    }

    private boolean intersects(short[] box) {
        if (box[0] == box[2] && box[1] == box[3]) {
            return false;
        }

        computeBounds(1, cachedBounds);
        if (cachedBounds[0] == cachedBounds[2] && cachedBounds[1] == cachedBounds[3]) {
            return false;
        }

        return cachedBounds[0] < box[2] && cachedBounds[1] < box[3] && cachedBounds[2] > box[0] && cachedBounds[3] > box[1];
    }
}
