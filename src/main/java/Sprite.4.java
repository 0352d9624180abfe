import java.util.Random;

// A fighter on the stage. update() advances its state machine once per frame: input handling,
// skill and combo animations, hit resolution against the opponent, and movement.
public final class Sprite {
    static Sprite playerOne;
    static Sprite playerTwo;
    int spriteType;
    int frameIndex;
    private AnimationData animator;
    int actionId;
    private int countdown;
    private boolean actionFrame;
    private int clock;
    private boolean visible;
    boolean facingLeft;
    int state;
    /**
     * Animation ids of the three combo steps, indexed by attackDelay 0 to 2.
     */
    private short[] comboKeys = {61, 62, 63};
    private static byte[] slotData = new byte[5];
    private int frameDelta;
    private static boolean[] cancelFlags = new boolean[3];
    private boolean hasTriggered;
    private static int speedFactor = 6;
    /**
     * Positions and velocities are 8.8 fixed point: >> 8 gives pixels. Y grows downward, and 70912
     * (pixel 277) is the ground line.
     */
    int playerX;
    int playerY;
    private int velocityX;
    private int velocityY;
    private int accelerationX;
    private int accelerationY;
    int drawLayer;
    int kind;
    int tick;
    private int statusFlags;
    private int targetX;
    private int targetY;
    private int counter;
    private boolean active;
    private int stateTimer;
    static byte stageLevel;
    int hitStreak = 0;
    /**
     * Static scratch box shared by both fighters: left, top, right, bottom in pixels. Any
     * computeBounds call overwrites it, so it must be read before the next one.
     */
    static short[] hitBox = new short[4];
    private static short[] overlapBox = new short[4];
    private int energy;
    static boolean enabled = true;
    public static short[] counters;
    private static int baseX;
    static int roundIndex;
    private static int comboWindow;
    private static int comboTimer;
    private static int baseMp;
    private static short[][] frameTable;
    static int frameTotal;
    private static short[][][] hitBoxes;
    private static short[][][] attackBoxes;
    private static int period;
    private static short[][] animOffsets;
    private static short[][][] bodyBoxes;
    private static short[] effectFrames;
    private static boolean aiReady = false;
    private int aiTimer;
    private int aiState;
    private int chargeTime;
    private int chargeLevel;
    private int airAttackTimer;
    private boolean canAct = true;
    /**
     * -1 means no step of the level-2 chain in state 69 has played yet.
     */
    private byte attackIndex = -1;
    private boolean grounded;
    private int attackDelay;
    private boolean counterReady;
    static boolean isBossFight;
    private boolean comboFinished;
    private boolean finished;
    private boolean blocking;
    /**
     * Animation id sequences for state 50, one per ability level 0 to 2.
     */
    private byte[][] attackPattern = {{66}, {66, 65, 66}, {66, 65, 66, 65, 66}};
    private int feverCharge;
    private static int hitCount;
    private static int effectRadius;
    private static int phaseRounds;
    private static int hitStop;
    private static boolean resourceBound;
    private int runningCounter;
    private Random random = new Random();
    private boolean attackLocked;
    /**
     * Impact point in pixels; it is shifted << 8 when passed to createSprite.
     */
    private static short[] hitAnchor = new short[2];
    private static boolean frozen = false;
    static boolean gameEnding;
    private static long toolTime;
    private static short spawnCount = 0;

    /**
     * Per-frame step for one fighter, called for both. Order matters: scripted events and the
     * round-end handshake come first, then the intro state 39, the gameState gate, cooldowns and
     * per-frame resets, AI and combo updates, the pause gate, the state switch, air and combo
     * input, hit resolution, movement, ground clamp, camera, separation, facing and draw layer.
     * Most state changes are followed by setActionFlags(collisionFlags[state]), which keeps the
     * action flags in step with the state, so any state used must be a valid index into
     * collisionFlags.
     */
    private void update() {
        // Once a counter sequence further down sets gameEnding, every later update() call on
        // either fighter returns here. The state and animation chosen by that sequence are
        // therefore never advanced again. Nothing in this method clears the flag.
        if (gameEnding) {
            return;
        }
        if (playerOne.state == 0) {
            ensureLoaded();
        }
        // Scripted stage events, only while engine flag 16 is set. Each eventTriggers entry is
        // handled once and then cleared, so the same event is not replayed on the next frame or by
        // the other fighter's update. hitBox serves as scratch space holding the spawn position in
        // pixels: [0] is x, [1] is y.
        if (GameEngine.checkFlag(16)) {
            // resourceBound is never cleared in this method, so this effect is spawned at most
            // once. toolTime is reset at the same moment.
            if (!GameEngine.roundOver && GameEngine.canTriggerPoison() && !resourceBound && GameEngine.getSetting(13) == 0) {
                hitCount = 0;
                System.out.println("中毒!!!");
                // effectRadius -35 lifts the effect 35 px above the feet. Example: playerY 70912
                // >> 8 = 277, and 277 - 35 = 242.
                effectRadius = -35;
                hitBox[0] = (short) (playerOne.playerX >> 8);
                hitBox[1] = (short) ((playerOne.playerY >> 8) + effectRadius);
                spawnUnit(this, 25, 27);
                resourceBound = true;
                toolTime = 0L;
            }
            // When roundTimer hits 0, the round is decided by comparing getHp(1) with enemyHp:
            // equal gives result 2, higher gives 0, lower gives 1. The roundOver guard makes this
            // happen once; resultHandled is cleared so the result is processed afterwards.
            if (GameEngine.roundTimer == 0L && GameEngine.checkFlag(16) && !GameEngine.roundOver) {
                if (GameEngine.getHp(1) == GameEngine.enemyHp) {
                    GameEngine.roundResult = 2;
                } else if (GameEngine.getHp(1) > GameEngine.enemyHp) {
                    GameEngine.roundResult = 0;
                    System.out.println("" + counters[16]);
                } else {
                    GameEngine.roundResult = 1;
                }
                GameEngine.roundOver = true;
                GameEngine.resultHandled = false;
            }
            if (GameEngine.eventTriggers[1]) {
                hitBox[0] = (short) (playerOne.playerX >> 8);
                hitBox[1] = (short) ((playerOne.playerY >> 8) - 35);
                playerOne.spawnUnit(this, 25, 31);
                playerTwo.state = 21;
                playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                playerTwo.setAnimation(15, true);
                GameEngine.eventTriggers[1] = false;
            }
            if (GameEngine.eventTriggers[5]) {
                playerTwo.state = 99;
                playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                playerTwo.setAnimation(52, true);
                GameEngine.eventTriggers[5] = false;
                hitBox[0] = (short) (playerTwo.playerX >> 8);
                hitBox[1] = (short) (playerTwo.playerY >> 8);
                spawnUnit(this, 27, 0);
            }
            // State 99, entered through trigger 5, lasts until eventStates[5][0] reaches 2;
            // playerTwo then returns to idle.
            if (GameEngine.eventStates[5][0] == 2 && playerTwo.state == 99) {
                playerTwo.startIdle();
            }
            if (GameEngine.eventTriggers[3]) {
                hitCount = 0;
                effectRadius = -35;
                hitBox[0] = (short) (playerTwo.playerX >> 8);
                hitBox[1] = (short) ((playerTwo.playerY >> 8) + effectRadius);
                spawnUnit(playerOne, 25, 27);
                GameEngine.eventTriggers[3] = false;
            }
            if (GameEngine.eventTriggers[4]) {
                phaseRounds = 0;
                hitStop = -35;
                hitBox[0] = (short) (playerTwo.playerX >> 8);
                hitBox[1] = (short) ((playerTwo.playerY >> 8) + hitStop);
                spawnUnit(playerOne, 25, 24);
                GameEngine.eventTriggers[4] = false;
            }
            if (GameEngine.eventTriggers[5]) {
                System.out.println("八戒传说 ");
                GameEngine.eventTriggers[5] = false;
            }
            // Triggers 6 and 7 both put playerTwo into state 97 with animation 50 and mark their
            // event state as 2 at once. They differ only in the effect spawned: 14 at the feet, or
            // 13 lifted 85 px.
            if (GameEngine.eventTriggers[6]) {
                playerTwo.state = 97;
                playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                playerTwo.setAnimation(50, true);
                GameEngine.eventStates[6][0] = 2;
                GameEngine.eventTriggers[6] = false;
                hitBox[0] = (short) (playerTwo.playerX >> 8);
                hitBox[1] = (short) (playerTwo.playerY >> 8);
                playerTwo.spawnUnit(this, 25, 14);
            }
            if (GameEngine.eventTriggers[7]) {
                playerTwo.state = 97;
                playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                playerTwo.setAnimation(50, true);
                GameEngine.eventStates[7][0] = 2;
                GameEngine.eventTriggers[7] = false;
                hitBox[0] = (short) (playerTwo.playerX >> 8);
                hitBox[1] = (short) ((playerTwo.playerY >> 8) - 85);
                playerTwo.spawnUnit(this, 25, 13);
            }
            if (GameEngine.eventTriggers[2]) {
                playerTwo.state = 96;
                playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                // enemyCharacter outside 0..5 leaves animation 0.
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
            // Round-end handshake for playerOne. For result 0, roundEndFlags[0] is raised once
            // playerOne is in state 26. For result 1, playerTwo is moved to state 26 (animation
            // 30) when playerOne has finished state 23 or both are idle. In the both-idle case
            // playerOne also enters state 27 (animation 31). For result 2, the flag is raised once
            // state 27 finishes. Bit 0x10 of statusFlags is set on every fighter placed in state
            // 26 or 27.
            if (GameEngine.roundOver && GameEngine.gameState == 10) {
                if (GameEngine.roundResult == 0) {
                    if (state == 26) {
                        GameEngine.roundEndFlags[0] = true;
                    }
                } else if (GameEngine.roundResult == 1) {
                    if (state == 23 && active && playerTwo.state == 0 && !GameEngine.resultHandled) {
                        GameEngine.roundEndFlags[0] = true;
                        playerTwo.state = 26;
                        playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                        playerTwo.setAnimation(30, true);
                        playerTwo.statusFlags |= 0x10;
                    } else if (playerTwo.state == 0 && state == 0) {
                        GameEngine.roundEndFlags[0] = true;
                        playerTwo.state = 26;
                        playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                        playerTwo.setAnimation(30, true);
                        playerTwo.statusFlags |= 0x10;
                        state = 27;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(31, true);
                        statusFlags |= 0x10;
                    }
                } else if (GameEngine.roundResult == 2 && state == 27 && active) {
                    GameEngine.roundEndFlags[0] = true;
                }
            }
            opponent = playerTwo;
            // Intro state 39 ends, for every kind 0 to 5, on the active frame once actionId is not
            // 0. The fighter then goes to idle and introDone[0] is set. Position is integrated
            // from raw velocity, and the method returns before the gameState gate, physics flags
            // and ground clamp.
            if (state == 39) {
                switch (kind) {
                    case 0:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 1:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 2:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 3:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 4:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 5:
                        if (active && actionId != 0) {
                            playerOne.setAnimation(0, true);
                            GameEngine.introDone[0] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    default:
                        break;
                }
                playerX += velocityX;
                playerY += velocityY;
                return;
            }
        } else {
            // Same handshake for playerTwo with results 0 and 1 swapped and roundEndFlags[1] used.
            if (GameEngine.roundOver && GameEngine.gameState == 10) {
                if (GameEngine.roundResult == 1) {
                    if (state == 26) {
                        GameEngine.roundEndFlags[1] = true;
                    }
                } else if (GameEngine.roundResult == 0) {
                    if (state == 23 && active && playerOne.state == 0 && !GameEngine.resultHandled) {
                        GameEngine.roundEndFlags[1] = true;
                        playerOne.state = 26;
                        playerOne.setActionFlags(collisionFlags[playerOne.state]);
                        playerOne.setAnimation(30, true);
                        playerOne.statusFlags |= 0x10;
                    } else if (playerOne.state == 0 && state == 0) {
                        GameEngine.roundEndFlags[1] = true;
                        playerOne.state = 26;
                        playerOne.setActionFlags(collisionFlags[playerOne.state]);
                        playerOne.setAnimation(30, true);
                        playerOne.statusFlags |= 0x10;
                        state = 27;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(31, true);
                        statusFlags |= 0x10;
                    }
                } else if (GameEngine.roundResult == 2 && state == 27 && active) {
                    GameEngine.roundEndFlags[1] = true;
                }
            }
            opponent = playerOne;
            // Intro state 39 for playerTwo; it sets introDone[1] and, like playerOne's, returns
            // after a raw velocity step.
            if (state == 39) {
                switch (kind) {
                    case 0:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 1:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 2:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 3:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 4:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    case 5:
                        if (active && actionId != 0) {
                            playerTwo.setAnimation(0, true);
                            GameEngine.introDone[1] = true;
                            state = 0;
                            setActionFlags(collisionFlags[state]);
                        }
                        break;
                    default:
                        break;
                }
                playerX += velocityX;
                playerY += velocityY;
                return;
            }
        }
        // Everything below runs only in gameState 10. The round-end handshake above runs only in
        // that state too, while the intro handling does not.
        if (GameEngine.gameState != 10) {
            return;
        }
        decayCooldowns();
        tickRegen();
        tickHitCounter(opponent);
        // These per-frame flags are cleared for player characters only, so for them they carry
        // only values set later in this same call.
        if (isPlayerCharacter(this)) {
            grounded = false;
            attackDelay = 0;
            counterReady = false;
            comboFinished = false;
            finished = false;
            this.hasTriggered = false;
            attackLocked = false;
        }
        updateAi();
        updateComboState();
        // A locked pause stops the fighter after the AI and combo updates but before the state
        // machine and movement.
        if (GameEngine.isPaused() && GameEngine.pauseLocked) {
            return;
        }
        // actionFrame stays set for period frames after state 28 starts it with clock = 0.
        // Example: with period 6, it clears on the sixth call after being set.
        if (actionFrame) {
            clock++;
            if (clock >= period) {
                actionFrame = false;
            }
        }
        // Most states change only on frames where active is set and leave otherwise unchanged.
        // States that wait for landing compare playerY with the ground line instead.
        switch (state) {
            case 0:
            case 13:
            case 36:
                // A draw result sends an idle or blocked fighter to state 27, the same pose used
                // by the round-end handshake above.
                if (GameEngine.roundResult == 2) {
                    state = 27;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(31, true);
                    statusFlags |= 0x10;
                }
                // Idle input priority. Keys 8/1024 and 4/256 act as alternatives for the same
                // action, and pressed beats held or buffered. Which state is entered depends on
                // facing: pressing 8/1024 gives state 16 when facing right and 17 when facing
                // left, and 4/256 the reverse. Then come held movement (states 1 and 2, or 13 when
                // isPathBlocked), mode 64 (state 3), modes 128 and 32 (states 4 and 5 by facing),
                // advancePhase for 512/1048576, and finally the skills 4096, 2048, 8192 and 16.
                if (!GameEngine.isKeyPressed(this, 8) && !GameEngine.isKeyPressed(this, 1024)) {
                    if (!GameEngine.isKeyPressed(this, 4) && !GameEngine.isKeyPressed(this, 256)) {
                        if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64) && !GameEngine.isKeyBuffered(this, 1) && !GameEngine.isKeyBuffered(this, 64)) {
                                    if (!GameEngine.isKeyHeld(this, 128) && !GameEngine.isKeyBuffered(this, 128)) {
                                        if (!GameEngine.isKeyHeld(this, 32) && !GameEngine.isKeyBuffered(this, 32)) {
                                            if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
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
                                                        setActionFlags(collisionFlags[state]);
                                                        setAnimation(0, false);
                                                    }
                                                }
                                            } else {
                                                GameEngine.checkTutorialStep(8);
                                                advancePhase();
                                            }
                                        } else {
                                            GameEngine.checkTutorialStep(5);
                                            if (!facingLeft) {
                                                state = 5;
                                            } else {
                                                state = 4;
                                            }
                                            setMode(32);
                                            setActionFlags(collisionFlags[state]);
                                            setAnimation(3, true);
                                        }
                                    } else {
                                        GameEngine.checkTutorialStep(6);
                                        if (facingLeft) {
                                            state = 5;
                                        } else {
                                            state = 4;
                                        }
                                        setMode(128);
                                        setActionFlags(collisionFlags[state]);
                                        setAnimation(3, true);
                                    }
                                } else {
                                    GameEngine.checkTutorialStep(4);
                                    setMode(64);
                                    state = 3;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(3, true);
                                }
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(2, true);
                                }
                                if (GameEngine.getTutorialStep() == 0) {
                                    GameEngine.checkTutorialStep(0);
                                }
                            } else {
                                GameEngine.checkTutorialStep(1);
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 1;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(1, true);
                                }
                            }
                        } else if (!facingLeft) {
                            GameEngine.checkTutorialStep(0);
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(2, true);
                            }
                        } else {
                            if (GameEngine.getTutorialStep() == 1) {
                                GameEngine.checkTutorialStep(1);
                            }
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(1, true);
                            }
                        }
                    } else {
                        if (!facingLeft) {
                            GameEngine.checkTutorialStep(3);
                            state = 17;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(14, true);
                        } else {
                            if (GameEngine.getTutorialStep() == 2) {
                                GameEngine.checkTutorialStep(2);
                            }
                            state = 16;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(13, true);
                        }
                        // The effect is spawned at the feet with its flip flag set to true after a
                        // 4/256 press and false after an 8/1024 press, whichever state was chosen.
                        createSprite(25, 12, playerX, playerY, true);
                    }
                } else {
                    if (!facingLeft) {
                        GameEngine.checkTutorialStep(2);
                        state = 16;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(13, true);
                    } else {
                        if (GameEngine.getTutorialStep() == 3) {
                            GameEngine.checkTutorialStep(3);
                        }
                        state = 17;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(14, true);
                    }
                    createSprite(25, 12, playerX, playerY, false);
                }
                // 70912 is the ground line (277 in 8.8 fixed point)
                if ((state == 0 || state == 95) && playerY < 70912) {
                    System.out.println("向下");
                    state = 9;
                    setAnimation(7, true);
                }
                if (state == 95) {
                    System.out.println("DFDFDFDFsa");
                }
                break;
            case 1:
                // While moving, keys 1/64 switch to state 4 with mode 64, and keys 128/32 pick
                // state 4 or 5 by facing. Otherwise the move is re-evaluated each frame with the
                // same rules as idle, restarting the animation without a reset (false), and
                // releasing all movement keys returns to idle.
                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64)) {
                    if (GameEngine.isKeyHeld(this, 128)) {
                        if (facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(128);
                        setActionFlags(collisionFlags[state]);
                        setAnimation(3, true);
                    } else if (GameEngine.isKeyHeld(this, 32)) {
                        if (!facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(32);
                        setActionFlags(collisionFlags[state]);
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
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(2, false);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(1, false);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(2, false);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(1, false);
                        }
                    } else {
                        advancePhase();
                    }
                } else {
                    state = 4;
                    setMode(64);
                    setActionFlags(collisionFlags[state]);
                    setAnimation(3, true);
                    setAnimation(3, true);
                }
                break;
            case 2:
                if (!GameEngine.isKeyHeld(this, 1) && !GameEngine.isKeyHeld(this, 64)) {
                    if (GameEngine.isKeyHeld(this, 128)) {
                        if (facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(128);
                        setActionFlags(collisionFlags[state]);
                        setAnimation(3, true);
                    } else if (GameEngine.isKeyHeld(this, 32)) {
                        if (!facingLeft) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        setMode(32);
                        setActionFlags(collisionFlags[state]);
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
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(2, false);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(1, false);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(2, false);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(1, false);
                        }
                    } else {
                        advancePhase();
                    }
                } else {
                    state = 5;
                    setMode(64);
                    setActionFlags(collisionFlags[state]);
                    setAnimation(3, true);
                }
                break;
            // States 3, 4 and 5 all enter airborne state 6 and add action flag 64. State 5 spawns
            // its effect with the opposite flip. The chain then goes 6 to 7 to 8 to 9 on active
            // frames; 9 waits for the exact ground line, clears flag 64 and enters 10, which
            // returns to idle with a landing effect.
            case 3:
                if (active) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, playerX, playerY, facingLeft);
                }
                break;
            case 4:
                if (active) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, playerX, playerY, facingLeft);
                }
                break;
            case 5:
                if (active) {
                    state = 6;
                    addActionFlags(64);
                    setAnimation(4, true);
                    createSprite(25, 9, playerX, playerY, !facingLeft);
                }
                break;
            case 6:
                if (active) {
                    state = 7;
                    setAnimation(5, true);
                }
                break;
            case 7:
                if (active) {
                    state = 8;
                    setAnimation(6, true);
                }
                break;
            case 8:
                if (active) {
                    state = 9;
                    setAnimation(7, true);
                }
                break;
            case 9:
                if (playerY == 70912) {
                    state = 10;
                    clearActionFlag(64);
                    setAnimation(8, true);
                }
                break;
            case 10:
                if (active) {
                    startIdle();
                    createSprite(25, 9, playerX, playerY, facingLeft);
                }
                break;
            case 11:
                // State 11 is handled only for kind 5. It clears canAct, so playerOne's air skill
                // stays unavailable until the next landing.
                switch (kind) {
                    case 5:
                        if (active) {
                            canAct = false;
                            state = 8;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(6, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                if (active) {
                    state = 15;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(11, true);
                }
                break;
            case 15:
                if (playerY == 70912) {
                    state = 10;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(8, true);
                }
                break;
            case 16:
            case 17:
                // While in state 16 or 17, keys 512/1048576 call advancePhase. Mask 65 moves the
                // fighter into state 4 or 5 with mode 64. The active check below runs afterwards
                // in the same frame.
                if (!GameEngine.isKeyHeld(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                    if (GameEngine.isKeyHeld(this, 65)) {
                        if (state == 17) {
                            if (facingLeft) {
                                state = 5;
                            } else {
                                state = 5;
                            }
                        } else {
                            state = 4;
                        }
                        setMode(64);
                        setActionFlags(collisionFlags[state]);
                        setAnimation(3, true);
                    }
                } else {
                    System.out.println("空连");
                    advancePhase();
                }
                if (active) {
                    startIdle();
                }
                break;
            case 18:
                if (active) {
                    // Launch height decides the path. Above pixel 200 the fighter goes straight to
                    // state 37; otherwise it goes through 35 first. Example: playerY 50000 >> 8 =
                    // 195, which is below 200, so it takes state 37. Both paths reach 19, which
                    // waits for the ground, and then 20.
                    if (playerY >> 8 < 200) {
                        state = 37;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(21, true);
                        break;
                    }
                    state = 35;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(19, true);
                }
                break;
            case 19:
                if (playerY == 70912) {
                    state = 20;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(22, true);
                    createSprite(25, 9, playerX, playerY, facingLeft);
                }
                break;
            case 20:
                // Landing after a knockdown. A defeated fighter holding extra flag 2 consumes it:
                // it enters state 71, the round result is reset to -1, and its counter (15 for
                // playerTwo, 16 for playerOne) is decremented. State 71 later clears roundOver and
                // roundEndFlags. The opponent is sent to state 18. Without the flag, a defeated
                // fighter enters state 23 unless extra flag 256 is set.
                if (active) {
                    boolean defeated;
                    if (this == playerOne) {
                        defeated = GameEngine.getHp(1) <= 0;
                    } else {
                        defeated = GameEngine.enemyHp <= 0;
                    }
                    if (GameEngine.roundOver && defeated) {
                        if (hasExtraFlag(2)) {
                            if (this == playerTwo) {
                                state = 71;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(0, true);
                                GameEngine.roundResult = -1;
                                counters[15]--;
                            } else {
                                state = 71;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(0, true);
                                GameEngine.roundResult = -1;
                                counters[16]--;
                                counters[0] = (short) baseX;
                            }
                            opponent.state = 18;
                            opponent.setActionFlags(collisionFlags[opponent.state]);
                            opponent.setAnimation(18, true);
                            clearExtraFlag(2);
                            break;
                        }
                        if (!hasExtraFlag(256)) {
                            state = 23;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(26, true);
                        }
                        break;
                    }
                    // When not defeated, extra flag 16 calls spawnShot instead of entering state
                    // 36. Both paths report onRoundSettled, and both are skipped while extra flag
                    // 256 is set.
                    if (!hasExtraFlag(256)) {
                        if (hasExtraFlag(16)) {
                            spawnShot();
                            GameEngine.onRoundSettled();
                            break;
                        }
                        state = 36;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(27, true);
                        GameEngine.onRoundSettled();
                    }
                }
                break;
            case 21:
            case 22:
                if (active) {
                    // States 21 and 22 step actionId by one on each active frame up to 16, then
                    // return to idle.
                    if (actionId < 16) {
                        setAnimation(actionId + 1, true);
                        break;
                    }
                    startIdle();
                    GameEngine.onRoundSettled();
                }
                break;
            case 24:
                // State 24 lasts while key 512 stays buffered and 1048576 is not held.
                if (GameEngine.isKeyBuffered(this, 512) && !GameEngine.isKeyHeld(this, 1048576)) {
                    break;
                }
                startIdle();
                break;
            case 25:
                if (active) {
                    startIdle();
                }
                break;
            case 28:
                if (active) {
                    // A landed contact this state recorded (flag 1024) opens a window of period
                    // frames and keeps countdown = actionId, then re-evaluates movement. Without
                    // contact it returns to idle and closes the window.
                    if (hasActionFlag(1024)) {
                        clock = 0;
                        if (kind == 1) {
                            addActionFlags(4096);
                        }
                        actionFrame = true;
                        countdown = actionId;
                        if (!GameEngine.isKeyHeld(this, 4) && !GameEngine.isKeyBuffered(this, 4) && !GameEngine.isKeyHeld(this, 256) && !GameEngine.isKeyBuffered(this, 256)) {
                            if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                                startIdle();
                            } else if (facingLeft) {
                                if (isPathBlocked(opponent)) {
                                    state = 13;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(9, false);
                                } else {
                                    state = 2;
                                    setActionFlags(collisionFlags[state]);
                                    setAnimation(2, true);
                                }
                            } else if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 1;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(1, true);
                            }
                        } else if (!facingLeft) {
                            if (isPathBlocked(opponent)) {
                                state = 13;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(9, false);
                            } else {
                                state = 2;
                                setActionFlags(collisionFlags[state]);
                                setAnimation(2, true);
                            }
                        } else if (isPathBlocked(opponent)) {
                            state = 13;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(9, false);
                        } else {
                            state = 1;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(1, true);
                        }
                    } else {
                        startIdle();
                        actionFrame = false;
                    }
                }
                // Kind 3 emits a projectile on every frame spent in state 28 on actionId 59 or 60,
                // not only once.
                if (kind == 3 && (actionId == 59 || actionId == 60)) {
                    emitProjectile();
                    break;
                }
                if (kind == 1 && actionId != 57) {
                    ;
                }
                break;
            case 31:
                if (playerY == 70912) {
                    state = 10;
                    clearActionFlag(64);
                    setAnimation(8, true);
                }
                break;
            case 32:
                if (active) {
                    ;
                }
                break;
            case 33:
                if (GameEngine.isKeyHeld(this, 4) || GameEngine.isKeyBuffered(this, 4) || GameEngine.isKeyHeld(this, 256) || GameEngine.isKeyBuffered(this, 256)) {
                    if (!facingLeft) {
                        state = 13;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(9, false);
                    } else {
                        state = 13;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(9, false);
                    }
                } else if (!GameEngine.isKeyHeld(this, 8) && !GameEngine.isKeyBuffered(this, 8) && !GameEngine.isKeyHeld(this, 1024) && !GameEngine.isKeyBuffered(this, 1024)) {
                    if (active) {
                        startIdle();
                    }
                } else if (facingLeft) {
                    if (isPathBlocked(opponent)) {
                        state = 13;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(9, false);
                    } else {
                        state = 2;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(2, false);
                    }
                } else if (isPathBlocked(opponent)) {
                    state = 13;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(9, false);
                } else {
                    state = 1;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(1, false);
                }
                break;
            case 34:
                if (active) {
                    startIdle();
                }
                break;
            case 35:
                if (active) {
                    state = 37;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(21, true);
                }
                break;
            case 37:
                if (active) {
                    state = 19;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(20, true);
                }
                break;
            case 40: {
                // getAbilityLevel returns 0 to 2 and lengthens the chain. In state 40 the steps go
                // one at a time below 65 + level, then to 68 and 69. Level 0 plays 65, 68, 69;
                // level 2 plays 65, 66, 67, 68, 69.
                byte level = getAbilityLevel(2);
                if (active) {
                    if (actionId < level + 65) {
                        setAnimation(actionId + 1, true);
                    } else if (actionId < 68) {
                        setAnimation(68, true);
                    } else if (actionId < 69) {
                        setAnimation(69, true);
                    } else {
                        startIdle();
                        markReady(2);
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
                        // computeBounds writes left, top, right, bottom in pixels. A box with left
                        // equal to right is treated as no box for this frame, so nothing is
                        // spawned. actionId 65 to 67 select spawn variants 0 to 2.
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            spawnUnit(this, 6, actionId - 65);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 41: {
                byte level = getAbilityLevel(1);
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId < 71) {
                                setAnimation(71, true);
                            } else if (actionId < 72) {
                                setAnimation(72, true);
                            } else {
                                startIdle();
                                markReady(1);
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
                                markReady(1);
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
                                startGuard();
                                markReady(1);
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
                        // Each frame lifts its spawn by a fixed amount from the box top: 48 px for
                        // 71, 99 for 73, 33 for 76.
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            if (actionId == 71) {
                                hitBox[1] -= 48;
                            } else if (actionId == 73) {
                                hitBox[1] -= 99;
                            } else if (actionId == 76) {
                                hitBox[1] -= 33;
                            }
                            spawnUnit(this, 6, 3);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 42:
                if (active) {
                    clearActionFlag(4096);
                }
                break;
            case 43: {
                byte level = getAbilityLevel(0);
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId < 79) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
                            }
                            break;
                        case 1:
                            if (actionId < 78) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 80) {
                                setAnimation(80, true);
                            } else {
                                startIdle();
                                markReady(0);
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
                                markReady(0);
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
                if (actionId == 82) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        hitBox[1] -= 50;
                        spawnUnit(this, 6, 4);
                    }
                }
                break;
            }
            case 44:
                if (active) {
                    clearActionFlag(4096);
                }
                fireSalvo();
                break;
            case 45: {
                byte level = getAbilityLevel(2);
                if (active) {
                    // At level 2 this state adds 3 steps instead of 2, so it runs to 68 and ends
                    // in guard rather than idle.
                    if (actionId < 65 + (level == 2 ? (byte) 3 : level)) {
                        setAnimation(actionId + 1, true);
                    } else {
                        if (level == 2) {
                            startGuard();
                        } else {
                            startIdle();
                        }
                        markReady(2);
                    }
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    ;
                }
                break;
            }
            case 46: {
                byte level = getAbilityLevel(1);
                if (active) {
                    if (actionId < level + 70) {
                        setAnimation(actionId + 1, true);
                    } else {
                        startIdle();
                        markReady(1);
                    }
                }
                if (actionId == 69) {
                    fireSalvo();
                }
                switch (actionId) {
                    case 70:
                    case 72:
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[1] -= 100;
                            // The spawn sits 100 px above the box top and 80 px ahead in the
                            // facing direction.
                            hitBox[0] += !facingLeft ? 80 : -80;
                            spawnUnit(this, 7, 1);
                        }
                        break;
                    case 71:
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[1] -= 100;
                            hitBox[0] += !facingLeft ? 80 : -80;
                            spawnUnit(this, 7, 2);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 47:
                if (active) {
                    ;
                }
                break;
            case 48:
                if (active) {
                    startIdle();
                    setAnimation(actionId + 1, true);
                }
                fireSalvo();
                break;
            case 49: {
                byte level = getAbilityLevel(0);
                if (actionId == 73) {
                    fireSalvo();
                }
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId < 75) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
                            }
                            break;
                        case 1:
                            if (actionId < 74) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else {
                                startIdle();
                                markReady(0);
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
                                markReady(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                switch (actionId) {
                    case 75:
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            // Facing right, this sets hitBox[0] to -128 regardless of its old
                            // value (x + (-128 - x) = -128). Facing left, it shifts the box 368 px
                            // right; example: 100 becomes 468.
                            hitBox[0] += !facingLeft ? -128 - hitBox[0] : 368;
                            spawnUnit(this, 7, 3);
                        }
                        break;
                    case 76:
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[0] += !facingLeft ? -128 - hitBox[0] : 368;
                            spawnUnit(this, 7, 3);
                        }
                        break;
                    case 77:
                        computeBounds(1, hitBox);
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[1] -= 100;
                            hitBox[0] += !facingLeft ? 80 : -80;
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
                // feverCharge walks the list one entry per active frame. Level 2 plays 66, 65, 66,
                // 65, 66, and the counter returns to 0 when the list is exhausted.
                int patternLength = attackPattern[level].length;
                if (active) {
                    if (feverCharge < patternLength) {
                        setAnimation(attackPattern[level][feverCharge], true);
                        feverCharge++;
                    } else {
                        feverCharge = 0;
                        startIdle();
                        markReady(2);
                    }
                }
                computeBounds(1, hitBox);
                // Animation 65 spawns variant 0 at the box. Animation 66 spawns variant 1, 22 px
                // lower.
                if (hitBox[0] != hitBox[2]) {
                    if (actionId == 65) {
                        spawnUnit(this, 36, 0);
                    }
                    if (actionId == 66) {
                        hitBox[1] += 22;
                        spawnUnit(this, 36, 1);
                    }
                }
                break;
            }
            case 51: {
                byte level = getAbilityLevel(1);
                if (active) {
                    if (actionId < level + 68) {
                        setAnimation(actionId + 1, true);
                    } else {
                        markReady(1);
                        startIdle();
                    }
                }
                if (actionId == 67) {
                    fireSalvo();
                }
                if (actionId > 67) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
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
                byte level = getAbilityLevel(1);
                if (active) {
                    switch (level) {
                        case 0:
                        case 1:
                            if (actionId < level + 72) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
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
                                markReady(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 71) {
                    fireSalvo();
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    if (actionId == 73) {
                        spawnUnit(this, 36, 3);
                    }
                    if (actionId == 74) {
                        spawnUnit(this, 36, 2);
                        break;
                    }
                    if (actionId == 75) {
                        hitBox[1] += 22;
                        spawnUnit(this, 36, 1);
                    }
                }
                break;
            }
            case 55: {
                if (active) {
                    startIdle();
                    markReady(2);
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    hitBox[1] -= 115;
                    spawnUnit(this, 29, 1);
                }
                break;
            }
            case 56: {
                byte level = getAbilityLevel(1);
                if (active) {
                    if (actionId < level + 69) {
                        setAnimation(actionId + 1, true);
                    } else {
                        startIdle();
                        markReady(1);
                    }
                }
                if (actionId == 68) {
                    fireSalvo();
                }
                if (actionId > 68) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        hitBox[1] -= 110;
                        spawnUnit(this, 29, 2);
                    }
                }
                break;
            }
            case 59: {
                byte level = getAbilityLevel(0);
                if (active) {
                    if (level == 2) {
                        if (actionId < 73 + (level > 0 ? level + 1 : (int) level)) {
                            setAnimation(actionId + 1, true);
                        } else {
                            startGuard();
                            markReady(0);
                        }
                    } else if (actionId < 73 + (level > 0 ? level + 1 : (int) level)) {
                        setAnimation(actionId + 1, true);
                    } else {
                        if (level == 1) {
                            startGuard();
                        } else {
                            startIdle();
                        }
                        markReady(0);
                    }
                }
                if (actionId == 72) {
                    fireSalvo();
                }
                // playerY is in 8.8 fixed point while the guard compares whole pixels, so 160 here
                // is 160 / 256 = 0.625 px.
                if (actionId == 74 && playerY >> 8 <= 160) {
                    playerY -= 160;
                    setAnimation(75, true);
                }
                if (actionId == 76) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        spawnUnit(this, 29, 3);
                    }
                }
                break;
            }
            case 60: {
                // State 60 returns before the spawn code on active frames, so spawns happen only
                // on the frames in between. runningCounter is reset when the chain ends.
                if (active) {
                    byte level = getAbilityLevel(2);
                    if (actionId < level + 65) {
                        setAnimation(actionId + 1, true);
                        break;
                    }
                    runningCounter = 0;
                    startIdle();
                    markReady(2);
                    break;
                }
                computeBounds(1, hitBox);
                switch (actionId) {
                    case 65:
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[1] += 10;
                            // Facing left, the spawn lands 10 px inside the right edge, otherwise
                            // 10 px inside the left edge. Example: box 40..100 gives 90 when
                            // facing left and 50 when facing right.
                            hitBox[0] += facingLeft ? hitBox[2] - hitBox[0] - 10 : 10;
                            spawnUnit(this, 8, 5);
                        }
                        break;
                    case 66:
                        if (hitBox[0] != hitBox[2]) {
                            hitBox[1] += 10;
                            hitBox[0] += facingLeft ? hitBox[2] - hitBox[0] - 10 : 10;
                            spawnUnit(this, 8, 6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 61: {
                byte level = getAbilityLevel(1);
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 70) {
                                setAnimation(70, true);
                            } else {
                                startIdle();
                                markReady(1);
                            }
                            break;
                        case 1:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 71) {
                                setAnimation(71, true);
                            } else {
                                startIdle();
                                markReady(1);
                            }
                            break;
                        case 2:
                            if (actionId == 68) {
                                setAnimation(69, true);
                            } else if (actionId < 72) {
                                setAnimation(72, true);
                            } else {
                                startIdle();
                                markReady(1);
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
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    // At level 2, a counter of 9 or more spawns variant 4 instead of 0.
                    if (level == 2) {
                        if (counter >= 9) {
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
                byte level = getAbilityLevel(0);
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId < 75) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
                            }
                            break;
                        case 1:
                            if (actionId < 74) {
                                setAnimation(actionId + 1, true);
                            } else if (actionId < 76) {
                                setAnimation(76, true);
                            } else {
                                startIdle();
                                markReady(0);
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
                                startGuard();
                                markReady(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (actionId == 73) {
                    fireSalvo();
                } else if (actionId == 76) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        spawnUnitAt(this, 8, 0);
                    }
                } else if (actionId == 77) {
                    // Frame 77 spawns only when counter is exactly 3, lifted 30 px and drawn on
                    // layer 10. The edge offset is mirrored from state 60: 10 px inside the left
                    // edge facing right, 10 px inside the right edge facing left.
                    if (counter == 3) {
                        computeBounds(1, hitBox);
                        hitBox[1] -= 30;
                        hitBox[0] += !facingLeft ? 10 : hitBox[2] - hitBox[0] - 10;
                        spawnUnitAt(this, 8, 4).drawLayer = 10;
                    }
                } else if (actionId == 78) {
                    if (playerY >> 8 <= 160) {
                        setAnimation(79, true);
                    }
                } else if (actionId == 80) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        hitBox[1] += 45;
                        spawnUnitAt(this, 4, 81);
                    }
                }
                break;
            }
            case 65: {
                if (active) {
                    startIdle();
                    markReady(2);
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    hitBox[0] += facingLeft ? -128 : 128;
                    // Counter 19 is set to 255 and a screen effect runs alongside the spawn, which
                    // is 128 px ahead in the facing direction with the ability level as variant.
                    counters[19] = 255;
                    GameEngine.startScreenEffect(40, 0, 120);
                    spawnUnit(this, 34, getAbilityLevel(2));
                }
                break;
            }
            case 66: {
                // lastFrame - 69 is the ability level, and it sets how many units spawn: 1, 2 or
                // 3, each offset from the previous one.
                int lastFrame = 69 + getAbilityLevel(1);
                if (active) {
                    if (actionId < lastFrame) {
                        setAnimation(lastFrame, true);
                    } else {
                        startIdle();
                        markReady(1);
                    }
                }
                if (actionId == 68) {
                    fireSalvo();
                    break;
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    switch (lastFrame - 69) {
                        case 0:
                            hitBox[0] += 20;
                            spawnUnit(this, 33, 0);
                            break;
                        case 1:
                            hitBox[0] += 60;
                            spawnUnit(this, 33, 0);
                            hitBox[1] += 20;
                            hitBox[0] -= 40;
                            spawnUnit(this, 33, 0);
                            break;
                        case 2:
                            hitBox[0] += facingLeft ? -60 : 20;
                            hitBox[1] -= facingLeft ? 14 : 10;
                            spawnUnit(this, 33, 0);
                            hitBox[0] += 40;
                            spawnUnit(this, 33, 0);
                            hitBox[1] += 30;
                            hitBox[0] -= facingLeft ? -20 : 40;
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
                if (active) {
                    ;
                }
                break;
            case 69: {
                byte level = getAbilityLevel(0);
                if (active) {
                    switch (level) {
                        case 0:
                            if (actionId < level + 72 + 1) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
                            }
                            break;
                        case 1:
                            if (actionId < level + 72 + 1) {
                                setAnimation(actionId + 1, true);
                            } else {
                                startIdle();
                                markReady(0);
                            }
                            break;
                        case 2:
                            // attackIndex starts at -1, so the first active frame plays 75, and up
                            // to four steps play 75 to 78. It returns to -1 when the chain ends so
                            // the next use starts over.
                            attackIndex++;
                            if (attackIndex < 4) {
                                setAnimation(75 + attackIndex, true);
                                break;
                            }
                            startIdle();
                            markReady(0);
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
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    switch (level) {
                        case 1:
                            if (actionId == 74) {
                                System.out.println(counter);
                                if (counter == 5) {
                                    System.out.println(facingLeft);
                                    if (facingLeft) {
                                        spawnUnit(this, 33, 0);
                                        hitBox[0] -= 40;
                                        hitBox[1] -= 20;
                                        spawnUnit(this, 33, 0);
                                        break;
                                    }
                                    hitBox[0] += 60;
                                    hitBox[1] -= 20;
                                    spawnUnit(this, 33, 0);
                                    hitBox[1] += 20;
                                    hitBox[0] -= 40;
                                    spawnUnit(this, 33, 0);
                                }
                            }
                            break;
                        case 2:
                            if (actionId == 77) {
                                if (facingLeft) {
                                    hitBox[0] += hitBox[2] - 25;
                                }
                                hitBox[1] += 52;
                                spawnUnit(this, 35, 0);
                            }
                            if (actionId == 78) {
                                // Facing left, hitBox[0] becomes right + 240 - left; example: box
                                // 40..100 gives 300. Facing right, it becomes 0.
                                hitBox[0] += facingLeft ? hitBox[2] - hitBox[0] + 240 - hitBox[0] : -hitBox[0];
                                hitBox[1] += 30;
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
                clearActionFlag(8);
                break;
            case 71:
                if (active) {
                    startIdle();
                    GameEngine.roundOver = false;
                    // Replacing the array clears both fighters' round-end flags together, along
                    // with roundOver and the result, which undoes the round end.
                    GameEngine.roundEndFlags = new boolean[2];
                    GameEngine.roundResult = -1;
                }
                break;
            case 72:
            case 73:
                if (active) {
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
                computeBounds(0, hitBox);
                // State 74 waits while its body box is fully inside the 240 px view starting at
                // cameraX. State 75 then engages the opponent on its next active frame.
                if (hitBox[0] > GameEngine.cameraX && hitBox[2] < GameEngine.cameraX + 240) {
                    break;
                }
                state = 75;
                setActionFlags(collisionFlags[state]);
                break;
            }
            case 75:
                if (active) {
                    engage(opponent);
                }
                break;
            case 76:
                if (active) {
                    ;
                }
                break;
            case 78:
                if (active) {
                    startIdle();
                }
                break;
            case 79:
                if (active) {
                    startIdle();
                }
                break;
            case 81:
                if (active) {
                    setAnimation(26, true);
                }
                break;
            case 82:
                // On reaching the ground (pixel 277) with blocking set, the fighter switches to
                // state 18 and spawns an effect 40 px below the box top. Clearing blocking makes
                // this fire once. An active frame in the air goes to 37 above pixel 160, otherwise
                // to 18.
                if (playerY >> 8 >= 277 && blocking) {
                    state = 18;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(44, true);
                    computeBounds(0, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        hitBox[1] += 40;
                        spawnUnit(this, 25, 10);
                    }
                    blocking = false;
                }
                if (active) {
                    if (playerY >> 8 < 160) {
                        state = 37;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(21, true);
                        break;
                    }
                    state = 18;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 83:
                if (GameEngine.roundOver) {
                    state = 18;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 86:
                if (active) {
                    state = 18;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(18, true);
                }
                break;
            case 91:
                if (active) {
                    startIdle();
                }
                break;
            case 92:
                if (active) {
                    startIdle();
                }
                // Counter state 92 spawns per kind on fixed animation frames. Kind 4 tags its
                // spawned unit with action flag 8388608.
                switch (kind) {
                    case 0:
                        if (actionId == 86) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                performSkillOne();
                            }
                        }
                        break;
                    case 1:
                        if (actionId == 79) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                if (facingLeft) {
                                    hitBox[0] += 14;
                                }
                                hitBox[1] += 10;
                                spawnUnit(this, 7, 0);
                            }
                        }
                        break;
                    case 2:
                        if (actionId == 79) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                spawnUnit(this, 36, 2);
                            }
                        }
                        break;
                    case 3:
                        if (actionId == 80) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                hitBox[1] -= 114;
                                spawnUnit(this, 29, 1);
                            }
                        }
                        break;
                    case 4:
                        if (actionId == 84) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                spawnUnit(this, 4, 85).addActionFlags(8388608);
                            }
                            break;
                        }
                        if (actionId == 86) {
                            computeBounds(1, hitBox);
                            if (hitBox[0] != hitBox[2]) {
                                spawnUnit(this, 4, 87).addActionFlags(8388608);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 93: {
                if (active) {
                    startIdle();
                }
                computeBounds(1, hitBox);
                if (hitBox[0] != hitBox[2]) {
                    spawnUnit(this, 35, 2);
                }
                break;
            }
            case 94:
                if (active) {
                    // When state 94 finishes, player characters land in idle and others go to
                    // state 8, which later falls through 9 to the ground. Kinds 4 and 5 spawn on
                    // frame 63 and clear counterReady.
                    if (isPlayerCharacter(this)) {
                        System.out.println("地面上");
                        state = 0;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(0, false);
                        break;
                    }
                    state = 8;
                    setActionFlags(collisionFlags[state]);
                    setAnimation(6, false);
                    break;
                }
                switch (kind) {
                    case 4:
                        computeBounds(1, hitBox);
                        break;
                    default:
                        break;
                }
                if (actionId == 63) {
                    computeBounds(1, hitBox);
                    if (hitBox[0] != hitBox[2]) {
                        switch (kind) {
                            case 4:
                                spawnUnit(this, 8, 7);
                                counterReady = false;
                                break;
                            case 5:
                                spawnUnit(this, 33, 3);
                                counterReady = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 96:
                if (active) {
                    startIdle();
                    GameEngine.eventStates[2][0] = 2;
                }
                break;
            case 97:
                // States 97 and 98 both mark event 6 as 2 when they end.
                if (active) {
                    startIdle();
                    GameEngine.eventStates[6][0] = 2;
                }
                break;
            case 98:
                if (active) {
                    startIdle();
                    GameEngine.eventStates[6][0] = 2;
                }
                break;
            default:
                break;
        }
        // airborne attack input
        if (hasActionFlag(64) && !hasActionFlag(262144) && (state == 6 || state == 7 || state == 8 || state == 9 || state == 31)) {
            if (GameEngine.isKeyHeld(this, 1049088) && (this == playerTwo || tryUseAbility(4))) {
                System.out.println("m_nJumpAttackFrIndex:" + attackDelay);
                if (!hasActionFlag(32768)) {
                    addActionFlags(16384);
                    addActionFlags(8);
                    canAct = false;
                    airAttackTimer = 0;
                    grounded = true;
                }
            } else if (this == playerOne && GameEngine.isKeyHeld(this, GameEngine.keyConfig.getKeyMask(GameEngine.playerCharacter, 0)) && canAct) {
                performSkillOne();
            }
        }
        // Combo stage. attackDelay indexes comboKeys {61, 62, 63}, so it must stay in 0..2
        // whenever it is used as an index; the check at the end of this block wraps it back to 0
        // once it reaches 3. comboFinished, counterReady, attackDelay and finished are reset at
        // the top of each update for player characters, so for them only values set earlier in the
        // same call count here.
        if (hasActionFlag(16384)) {
            if (attackDelay == 0 && !comboFinished) {
                // Non-player characters enter the combo at a step chosen by readSlotLevel(4).
                // Level 0 jumps straight to the third step: index 2, animation 63, then
                // attackDelay becomes 3 and the combo finishes in the same frame. Level 1 starts
                // at index 1 (animation 62) and leaves attackDelay at 2. Level 2 plays animation
                // 61 directly. Action flag 32768 is added in every case so the airborne input
                // above does not restart the stage.
                if (!isPlayerCharacter(this)) {
                    byte slotLevel = readSlotLevel(4);
                    startCooldown(2);
                    switch (slotLevel) {
                        case 0:
                            state = 94;
                            attackDelay = 2;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(comboKeys[attackDelay], true);
                            addActionFlags(32768);
                            attackDelay++;
                            if (attackDelay > 2) {
                                comboFinished = true;
                                System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                                if (GameEngine.checkTutorialStep(9) && GameEngine.checkFlag(2)) {
                                    GameEngine.showHint(0, 4);
                                }
                                attackDelay = 0;
                                counterReady = false;
                                finished = true;
                            }
                            if (this == playerOne) {
                                isBossFight = true;
                            }
                            break;
                        case 1:
                            attackDelay = 1;
                            state = 94;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(comboKeys[attackDelay], true);
                            addActionFlags(32768);
                            attackDelay++;
                            break;
                        case 2:
                            finished = false;
                            state = 94;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(61, true);
                            addActionFlags(32768);
                            attackDelay++;
                            attackLocked = true;
                            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                        default:
                            break;
                    }
                    attackLocked = true;
                }
            } else if (!comboFinished && counterReady) {
                System.out.println("攻击$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                byte level = getAbilityLevel(4);
                switch (level) {
                    case 1:
                        state = 94;
                        attackDelay = 2;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(comboKeys[attackDelay], true);
                        addActionFlags(32768);
                        attackDelay++;
                        if (attackDelay > 2) {
                            comboFinished = true;
                            System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                            if (GameEngine.checkTutorialStep(9) && GameEngine.checkFlag(2)) {
                                GameEngine.showHint(0, 4);
                            }
                            attackDelay = 0;
                            counterReady = false;
                            finished = true;
                        }
                        if (this == playerOne) {
                            isBossFight = true;
                        }
                        break;
                    case 2:
                        strikeCombo(level);
                        break;
                    default:
                        break;
                }
                startCooldown(2);
            }
            if (attackDelay >= comboKeys.length) {
                attackDelay = 0;
            }
        }
        // hit resolution against the opponent
        opponent.computeBounds(0, hitBox);
        if (intersects(hitBox) && !hasActionFlag(4096)) {
            computeImpactPoint(overlapBox, hitBox);
            // Opponent action flags are checked in priority order. 256 ignores the contact
            // completely. 128 locks this fighter and spawns effect 5 at hitAnchor. 16 only calls
            // resolveHit. 64 (airborne) calls resolveHit, plays the glow and arms counterReady.
            // Otherwise it is a ground hit: rage is added and the counter checks run before the
            // normal startAttack.
            if (!opponent.hasActionFlag(256)) {
                if (opponent.hasActionFlag(128)) {
                    setActionLock(0, true);
                    // hitAnchor holds whole pixels, so it is shifted back into 8.8 fixed point for
                    // createSprite: 150 << 8 = 38400.
                    createSprite(25, 5, hitAnchor[0] << 8, hitAnchor[1] << 8, facingLeft);
                } else if (opponent.hasActionFlag(16)) {
                    opponent.resolveHit(this, overlapBox, hitBox);
                } else {
                    if (opponent.hasActionFlag(64)) {
                        playGlowEffect();
                        opponent.resolveHit(this, overlapBox, hitBox);
                        counterReady = true;
                        System.out.println("空中被攻击");
                    } else {
                        counterReady = true;
                        System.out.println("[[[[受击");
                        adjustRage(baseMp);
                        // A ground hit that lands while playerOne carries action flag 67108864
                        // starts playerOne's counter move instead of a normal hit. Setting
                        // gameEnding stops all further updates (see the first check of this
                        // method), so this branch runs at most once. Every path through it returns
                        // before the movement, ground clamp, facing and draw-layer steps below.
                        if (playerOne.hasActionFlag(67108864)) {
                            System.out.println("反击");
                            byte counterLevel = readSlotLevel(3);
                            tryNotifyAction(0);
                            gameEnding = true;
                            setFlagColor(GameEngine.playerCharacter);
                            playerTwo.setAnimation(0, true);
                            playerOne.computeBounds(0, hitBox);
                            // getAnimRange gives a per-character offset pair. range[0] is added to
                            // the left edge and range[1] to the top edge of playerOne's body box,
                            // both in pixels, to place the counter effect. The box is recomputed
                            // here because hitBox still holds the opponent's box from the
                            // intersection test.
                            int[] range = getAnimRange(GameEngine.playerCharacter);
                            if (hitBox[0] != hitBox[2]) {
                                hitBox[0] = (short) (hitBox[0] + range[0]);
                                hitBox[1] += range[1];
                                spawnUnit(this, 25, 29).drawLayer = 14;
                            }
                            // For characters 0 to 2 the animation is a base plus the counter
                            // level: character 0 at level 2 plays 84 + 2 = 86, and character 1 at
                            // level 2 plays 79 + 2 = 81. Characters 3 to 5 map each level
                            // explicitly. For character 5, level 1 uses state 93 and level 2 uses
                            // state 65 instead of 92. The labeled breaks leave the outer switch
                            // and fall to the return after it, so every path ends this update.
                            counterSwitch:
                            switch (GameEngine.playerCharacter) {
                                case 0:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                    playerOne.setAnimation(counterLevel + 84, true);
                                    return;
                                case 1:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                    playerOne.setAnimation(counterLevel + 79, true);
                                    return;
                                case 2:
                                    playerOne.state = 92;
                                    playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                    playerOne.setAnimation(counterLevel + 77, true);
                                    return;
                                case 3:
                                    switch (counterLevel) {
                                        case 0:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(79, true);
                                            return;
                                        case 1:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(80, true);
                                            return;
                                        case 2:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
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
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(83, true);
                                            break counterSwitch;
                                        case 1:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(84, true);
                                            break counterSwitch;
                                        case 2:
                                            playerOne.state = 92;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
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
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(80, true);
                                            break counterSwitch;
                                        case 1:
                                            playerOne.state = 93;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
                                            playerOne.setAnimation(81, true);
                                            break counterSwitch;
                                        case 2:
                                            playerOne.state = 65;
                                            playerOne.setActionFlags(collisionFlags[playerOne.state]);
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
                        // This mirrors the block above for a counter by playerTwo. The level comes
                        // from getDifficultyLevel(), except for character 5, which chooses by
                        // getAbilityLevel(3). This branch also applies setActionLock(1, true) and
                        // resets playerOne to animation 0 after placing the effect from
                        // playerTwo's body box.
                        if (playerTwo.hasActionFlag(67108864)) {
                            System.out.println("被反击@@@@@@@@@@@@@" + GameEngine.enemyCharacter);
                            byte enemyLevel = getDifficultyLevel();
                            gameEnding = true;
                            setActionLock(1, true);
                            setFlagColor(GameEngine.enemyCharacter);
                            playerTwo.computeBounds(0, hitBox);
                            int[] range = getAnimRange(GameEngine.enemyCharacter);
                            if (hitBox[0] != hitBox[2]) {
                                hitBox[0] = (short) (hitBox[0] + range[0]);
                                hitBox[1] += range[1];
                                spawnUnit(this, 25, 29).drawLayer = 14;
                            }
                            playerOne.setAnimation(0, true);
                            enemyCounterSwitch:
                            switch (GameEngine.enemyCharacter) {
                                case 0:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 84, true);
                                    return;
                                case 1:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 79, true);
                                    return;
                                case 2:
                                    playerTwo.state = 92;
                                    playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                    playerTwo.setAnimation(enemyLevel + 77, true);
                                    return;
                                case 3:
                                    System.out.println("猪 八戒");
                                    switch (enemyLevel) {
                                        case 0:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(79, true);
                                            break enemyCounterSwitch;
                                        case 1:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(80, true);
                                            break enemyCounterSwitch;
                                        case 2:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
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
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(83, true);
                                            break enemyCounterSwitch;
                                        case 1:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(84, true);
                                            break enemyCounterSwitch;
                                        case 2:
                                            playerTwo.state = 92;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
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
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(80, true);
                                            return;
                                        case 1:
                                            playerTwo.state = 93;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
                                            playerTwo.setAnimation(81, true);
                                            return;
                                        case 2:
                                            playerTwo.state = 65;
                                            playerTwo.setActionFlags(collisionFlags[playerTwo.state]);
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
                        startAttack(opponent);
                        if (state == 60 && actionId > 66) {
                            createSprite(8, 2, hitAnchor[0] << 8, hitAnchor[1] << 8, facingLeft);
                        }
                    }
                    // aiReady is static, so a hit by either fighter sets it for both. It is
                    // reached only for airborne and ground hits that did not start a counter
                    // sequence.
                    aiReady = true;
                }
                // State 28 marks any contact the opponent does not ignore, including a blocked
                // one. The state-28 branch of the switch checks this flag on its next active frame
                // to decide between chaining movement and dropping to idle.
                if (state == 28) {
                    addActionFlags(1024);
                }
            }
        }
        // Horizontal movement. Action flag 1 freezes X. Action flag 16 moves only while the bodies
        // still overlap; once they separate, the camera does not follow this fighter for the
        // frame. frameDelta 64 moves unless grounded is set. For the other modes, grounded
        // reverses the step in two cases: facing right with frameDelta 32, or facing left with any
        // other frameDelta. Every path except flag 16 also requires physicsEnabled, and all but
        // the frameDelta-32 paths stop while gameEnding is set.
        boolean followCamera = true;
        if (!hasActionFlag(1)) {
            if (hasActionFlag(16)) {
                computeBounds(0, hitBox);
                if (opponent.intersects(hitBox)) {
                    playerX += velocityX;
                } else {
                    followCamera = false;
                }
            } else if (frameDelta == 64) {
                if (!grounded && !gameEnding && GameEngine.physicsEnabled) {
                    playerX += velocityX;
                }
            } else if (!facingLeft) {
                if (frameDelta == 32) {
                    if (GameEngine.physicsEnabled) {
                        playerX += grounded ? -velocityX : velocityX;
                    }
                } else if (!gameEnding && GameEngine.physicsEnabled) {
                    playerX += velocityX;
                }
            } else if (frameDelta == 32) {
                if (GameEngine.physicsEnabled) {
                    playerX += velocityX;
                }
            } else if (!gameEnding && GameEngine.physicsEnabled) {
                playerX += grounded ? -velocityX : velocityX;
            }
        }
        if (!hasActionFlag(2) && GameEngine.physicsEnabled) {
            playerY += velocityY;
        }
        // Velocity is advanced after the position step, so this frame moves by the old velocity
        // and the acceleration takes effect next frame. Example: velocityY -1024 with
        // accelerationY 128 moves up 4 px now and 3.5 px next frame.
        if (GameEngine.physicsEnabled) {
            velocityX += accelerationX;
            velocityY += accelerationY;
        }
        // Action flag 64 tracks height: it is set whenever the fighter is above the ground line
        // (smaller Y is higher). On the ground it is cleared and canAct restored, except in state
        // 19, which keeps the flag while it reaches the ground.
        if (playerY < 70912) {
            addActionFlags(64);
        } else if (state != 19) {
            clearActionFlag(64);
            canAct = true;
        }
        // The clamp pins landings to exactly 70912. The landing checks in states 9, 15, 19 and 31
        // compare with == and depend on it; without it, a fall that overshoots the line would
        // never match. It runs after those checks, so a fighter that overshoots is detected one
        // frame later.
        if (playerY > 70912) {
            playerY = 70912;
        }
        if (hasActionFlag(2097152) || hasActionFlag(4194304)) {
            followCamera = false;
        }
        if (followCamera) {
            scrollCamera(opponent);
        }
        separateOverlap(opponent);
        // Facing follows the opponent unless action flag 32 locks it. With equal X the fighter
        // faces left. This runs after separateOverlap so the decision uses the separated
        // positions.
        if (!hasActionFlag(32)) {
            if (playerX < opponent.playerX) {
                facingLeft = false;
            } else {
                facingLeft = true;
            }
        }
        // A fighter in an air attack or combo (flags 8 or 16384) is drawn on layer 14 and the
        // other fighter on 13, so the attacker appears in front. Nothing here restores the
        // previous layers.
        if (hasActionFlag(8) || hasActionFlag(16384)) {
            drawLayer = 14;
            if (this == playerOne) {
                playerTwo.drawLayer = 13;
            } else {
                playerOne.drawLayer = 13;
            }
        }
        checkSpecialHit();
        updateMove();
    }
}
