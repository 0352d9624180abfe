import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Positions and velocities are fixed point with 8 fractional bits: posX >> 8 gives pixels and
 * pixel << 8 converts back, so 25600 is pixel 100. playerOne and playerTwo are compared by
 * reference throughout, so each side must keep the same instance while a match runs.
 */
public final class Sprite {

    static Sprite playerOne;
    static Sprite playerTwo;
    int slotIndex;
    int combatTimer;
    int actionId;
    private int phase;
    private boolean actionLocked;
    private int cooldown;
    private boolean flipVertical;
    boolean facingLeft;
    int state;
    private short[] comboKeys = new short[]{61, 62, 63};
    private int stateTimer;
    public static byte[] baseCooldowns = new byte[5];
    private static boolean[] cancelFlags = new boolean[3];
    private boolean abilityUsed;
    int posX;
    int posY;
    private int velX;
    private int velY;
    int actionFrame;
    int kind;
    private int bonus;
    private int delay;
    private boolean active;
    private int chainTimer;
    static short[] bounds = new short[4];
    private static short[] cachedBounds = new short[4];
    private int elapsed;
    static boolean enabled = true;
    public static short[] counters;
    private static int baseX;
    static int count;
    private static int cellWidth;
    private static int baseHp;
    private static int baseMp;
    private static short[][] damageTable;
    private static short[][] altPatterns;
    static int frameTick;

    private static short[][][] attackPatternsA;
    private static short[][][] hitboxTable;
    private static int initialPos;
    private static short[][] collisionGrid;

    private int spriteID1;
    private int spriteID2;
    private int spriteID3;
    private static boolean aiReady = false;
    private int attackDelay;
    private boolean counterReady;
    static boolean isBossFight;
    private boolean comboFinished;
    private boolean finished;
    private byte hitCounter = 0;
    private int jumpHeight;
    private int fallSpeed;
    private static int comboState;
    private static int comboHits;
    private boolean chasing;
    private static short[][] aiData;
    private static int aggression;
    private Random rng = new Random();
    private static short[][][] animTable;
    private static short[][][] attackPatternsB;
    private static short[][][] activePatterns;
    private static int levelTimer;
    private static int enemyCount;
    private static int scoreBonus;
    private boolean[] actedFlags = new boolean[4];
    private boolean retreating;
    private boolean attackLocked;
    private static boolean playerFired = false;
    private static boolean enemyFired = false;
    private int attackerIndex;
    private byte lastAnim = -1;
    private static boolean frozen = false;
    private static short bottomPhase = 0;
    private static short attackCount = 0;

    private void strikeCombo(int mode) {
        this.counterReady = false;
        // Mode 1 strikes only before the third hit, and mode 2 always strikes. attackDelay indexes
        // comboKeys, which holds three entries.
        if (mode == 1 && this.attackDelay < 2 || mode == 2) {
            this.state = 94;
            this.setActionFlags(collisionFlags[this.state]);
            this.setAnimation(this.comboKeys[this.attackDelay], true);
            this.addActionFlags(32768);
            ++this.attackDelay;
            // Resetting to 0 after the third strike keeps attackDelay within comboKeys' indices 0
            // to 2.
            if (this.attackDelay > 2) {
                this.comboFinished = true;
                System.out.println("三连击结束!!!!!!!!!!!!!!!!!!!!");
                if (GameEngine.isAvailable(9) && GameEngine.hasFlag(2)) {
                    GameEngine.setSpecial(0, 4);
                }

                this.attackDelay = 0;
                this.counterReady = false;
                this.finished = true;
            }

            if (this == playerOne) {
                isBossFight = true;
            }
        }

    }

    private void ensureLoaded() {
        // Marks entries 0, 2 and 1 in that order, each only if it is not already set.
        if (!cancelFlags[0]) {
            markReady(0);
        }
        if (!cancelFlags[2]) {
            markReady(2);
        }
        if (!cancelFlags[1]) {
            markReady(1);
        }

    }

    private void updateMove() {
        Sprite self = this;
        // A nonzero jumpHeight is a pending spawn request. It stays pending, and is retried on the
        // next call, until computeBounds returns a box whose two x bounds differ.
        switch (this.jumpHeight) {
            case 0:
                break;
            default:
                self = this;
                computeBounds(1, bounds);
                if (bounds[0] != bounds[2]) {
                    short[] box = bounds;
                    // The spawn point is moved 40 pixels up and 40 to the right of the computed
                    // corner before spawnUnit reads bounds.
                    box[1] -= 40;
                    box = bounds;
                    box[0] += 40;
                    self.spawnUnit(self, 29, 0);
                    int cleared = 0;
                    Sprite owner = self;
                    self.jumpHeight = cleared;
                }
        }

    }

    private void startIdle() {
        this.state = 0;
        this.setActionFlags(collisionFlags[this.state]);
        this.setAnimation(0, true);
    }

    private void startGuard() {
        this.state = 8;
        this.setAnimation(6, true);
    }

    private void engage(Sprite target) {
        this.playGlowEffect();

        for (int index = 0; index < collisionGrid[this.kind].length; ++index) {
            // Flag 64 is added at most once, when actionId appears anywhere in this kind's row of
            // collisionGrid.
            if (collisionGrid[this.kind][index] == this.actionId) {
                target.addActionFlags(64);
                break;
            }
        }

        target.resolveHit(this, cachedBounds, bounds);
    }

    private void notifyPlayer(int effectId) {
        if (this == playerOne) {
            GameEngine.showEffect(effectId);
        }

    }

    private void performSpecial() {
        if (!isPlayerCharacter(this)) {
            return;
        }

        if (this == playerOne) {
            // Player one needs engine flag 2 or a counter 3 value of at least 20. Otherwise the
            // command is reset, but the special still proceeds below.
            if (GameEngine.hasFlag(2) || GameEngine.getCounter(3) >= 20) {
                if (isPlayerOne() && !tryUseAbility(3)) {
                    return;
                }

                if (GameEngine.hasFlag(2) && GameEngine.isAvailable(7)) {
                    GameEngine.setSpecial(0, 3);
                }
            } else {
                GameEngine.setCommand(0);
            }
        }

        this.notifyPlayer(16);
        if (!isPlayerCharacter(this)) {
            System.out.println("非空中");
            return;
        }

        this.releaseKillActor();
        this.state = 91;
        this.setActionFlags(collisionFlags[this.state]);
        int animation = 0;
        // A kind outside 0 to 5 leaves animation 0.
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
            // The extra flag is cleared after 30 calls while it is set, and the counter restarts
            // from 0.
            if (this.hitCounter >= 30) {
                this.hitCounter = 0;
                this.clearExtraFlag(1);
            }
        }

    }

    private void spawnShot() {
        this.state = 73;
        this.setActionFlags(collisionFlags[this.state]);
        this.setAnimation(40, true);
        this.computeBounds(0, bounds);
        // The shot starts at this sprite's own x and 10 pixels above the computed box top.
        // attackerIndex is set so isPathBlocked can tell whose shot it is.
        bounds[0] = (short) (this.posX >> 8);
        bounds[1] -= 10;
        int shotAnim = 3;
        int shotType = 13;
        int shotGroup = 25;
        Sprite shot;
        (shot = createSprite(25, 13, bounds[0] << 8, bounds[1] << 8, this.facingLeft)).attackerIndex = this.slotIndex;
        shot.lastAnim = 3;
    }

    private void advancePhase() {
        if (!this.actionLocked) {
            this.setAnimation(57, true);
        } else if (this.phase != 60) {
            this.setAnimation(this.phase + 1, true);
            if (this.phase == 58 && GameEngine.isTimerReady()) {
                GameEngine.resetTimer(0);
            }

            // Reaching phase 60 spawns unit 7 beside the sprite: 43 pixels left when facing left,
            // 40 right otherwise, and 40 up. AI value 3 instead leaves a jumpHeight request of 1
            // for player one or 2 for player two, which updateMove serves later.
            if (this.phase + 1 == 60) {
                System.out.println("#########################");
                GameEngine.isAvailable(10);

                if (this == playerOne) {
                    switch (GameEngine.aiState) {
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
                            int mode = 1;
                            Sprite self = this;
                            this.jumpHeight = mode;
                            break;
                    }
                } else if (this == playerTwo) {
                    switch (GameEngine.aiMode) {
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
                            int mode = 2;
                            Sprite self = this;
                            this.jumpHeight = mode;
                            break;
                    }
                }
            }
        } else {
            System.out.println("OK YES");
            GameEngine.isAvailable(10);
        }

        this.notifyPlayer(1);
        this.state = 28;
        this.setActionFlags(collisionFlags[this.state]);
    }

    private void setActionLock(int index, boolean value) {
        this.actedFlags[index] = value;
    }

    /**
     * The level is also a column index into the loaded tables, and sets the retreat chance at
     * (level + 1) * 10 percent.
     */
    public static void setAggression(int level) {
        aggression = level;
    }

    private int randomInt(int bound) {
        // The unsigned shift clears the sign bit, so the value is never negative and the result
        // lies in [0, bound). A bound of 0 throws ArithmeticException, so callers must not pass an
        // empty table length.
        return (this.rng.nextInt() >>> 1) % bound;
    }

    // AI.bin: command sequences, then two tables of (chance, sequence) pairs per state and aggression level
    public static void loadAiData() {
        String path = "/AI.bin";

        try {
            InputStream input = ("").getClass().getResourceAsStream(path);
            DataInputStream stream;
            // Lengths are read as signed bytes, so one row holds at most 127 shorts; a larger
            // value reads as negative and the array allocation throws.
            short count = (stream = new DataInputStream(input)).readShort();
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

            // Both pattern tables share this one row count and column count, and are read back to
            // back in this order.
            count = stream.readShort();
            // Columns are indexed by aggression, so setAggression must stay below this count.
            length = stream.readByte();
            animTable = new short[count][length][];
            attackPatternsB = new short[count][length][];

            int col;
            for (row = 0; row < count; ++row) {
                for (col = 0; col < length; ++col) {
                    byte entryLength = stream.readByte();
                    animTable[row][col] = new short[entryLength];

                    for (int entry = 0; entry < entryLength; ++entry) {
                        animTable[row][col][entry] = stream.readShort();
                    }
                }
            }

            for (row = 0; row < count; ++row) {
                for (col = 0; col < length; ++col) {
                    byte entryLength = stream.readByte();
                    attackPatternsB[row][col] = new short[entryLength];

                    for (int entry = 0; entry < entryLength; ++entry) {
                        attackPatternsB[row][col][entry] = stream.readShort();
                    }
                }
            }

            System.out.println("read AI data Success!!!");
            stream.close();
            input.close();
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    public static boolean isAirborne() {
        // The same state set is tested for player one when updateAi decides whether a sequence may
        // continue.
        return playerTwo.state == 18 || playerTwo.state == 19 || playerTwo.state == 20 || playerTwo.state == 21 || playerTwo.state == 36 || playerTwo.state == 37 || playerTwo.state == 82 || playerTwo.state == 13;
    }

    private void updateAi() {
        if (GameEngine.matchPhase != 10) {
            return;
        }

        if (this == playerOne) {
            return;
        }

        // With engine flag 2 set, the pattern machine is bypassed and one direct input is chosen
        // by the engine each call.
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
            // The chance grows by 10 per aggression level, so level 2 acts on 30 of 100 rolls.
            int chance = (aggression + 1) * 10;
            int roll;
            if ((roll = randomInt(100)) < chance) {
                // Seven outcomes but only cases 0 to 5 act, so a roll of 6 just clears the
                // commands.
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
            // The roll happens once, on the first call after player two leaves state 20; the flag
            // is cleared whether or not it acted.
            retreating = false;
        } else {
            int distance = Math.abs(playerOne.posX - this.posX) >> 8;

            // levelTimer is a three-step machine: 0 picks a pattern, 1 rolls its chance, 2 plays
            // one command. Looping up to three times lets a fresh pick run 0, 1 and 2 in a single
            // call.
            for (int step = 0; step < 3; ++step) {
                switch (levelTimer) {
                    case 0:
                        if (distance < 50) {
                            fallSpeed = playerOne.state;
                            fallSpeed = 19;
                            // Each pattern row is a list of pairs: the chance at the even index
                            // and the aiData sequence at the odd index. A row of length 6 gives 3
                            // pairs, so enemyCount is 0 to 2.
                            enemyCount = randomInt(animTable[fallSpeed][aggression].length >> 1);
                            System.out.println(new StringBuffer().append("nRandom:").append(enemyCount).toString());
                            activePatterns = animTable;
                        } else {
                            fallSpeed = playerOne.state;
                            fallSpeed = 19;
                            enemyCount = randomInt(attackPatternsB[fallSpeed][aggression].length >> 1);
                            activePatterns = attackPatternsB;
                        }

                        byte nextTimer = 1;
                        levelTimer = nextTimer;
                        GameEngine.clearCommands();
                        break;
                    case 1:
                        int chanceRoll = randomInt(100);
                        // The roll is 0 to 99 and passes when it is at most the chance. A chance
                        // of 100 always passes, and 0 still passes on a roll of 0.
                        if (chanceRoll <= activePatterns[fallSpeed][aggression][enemyCount << 1]) {
                            byte advance = 2;
                            levelTimer = advance;
                        } else {
                            GameEngine.clearCommands();
                            byte restart = 0;
                            levelTimer = restart;
                            activePatterns = null;
                            return;
                        }
                        break;
                    case 2:
                        if (comboState != 0) {
                            return;
                        }

                        if (playerTwo.state == 0) {
                            int patternIndex;
                            // A negative sequence index falls back to 17. An index at or past the
                            // end is lowered by exactly one, so it lands on the last sequence only
                            // if it was exactly aiData.length.
                            if ((patternIndex = activePatterns[fallSpeed][aggression][(enemyCount << 1) + 1]) < 0) {
                                patternIndex = 17;
                            }
                            if (patternIndex >= aiData.length) {
                                --patternIndex;
                            }
                            int patternLength = aiData[patternIndex].length;
                            // scoreBonus is the position inside the sequence. Once it passes the
                            // last command, all pattern state is cleared and the next call picks
                            // afresh.
                            if (scoreBonus > patternLength - 1) {
                                scoreBonus = 0;
                                activePatterns = null;
                                GameEngine.clearCommands();
                                levelTimer = 0;
                                return;
                            }

                            short command = aiData[patternIndex][scoreBonus];
                            // Commands 4 and 6 are dropped when they would run against player
                            // one's facing, and 7, 9 and 0 are dropped when the matrix entry at
                            // row 4 is set. In each case the whole pattern is abandoned.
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
                            // The first command of a sequence always runs; the check below applies
                            // only from the second onward.
                            if (scoreBonus > 0) {
                                boolean proceed = true;
                                // other commands only continue a sequence while player one is in one of these states or a lock flag is set
                                if (command != 1 && command != 3 && command != 2 && command != 8 && command != 4 && command != 6 && command != 13
                                        && command != 12 && command != 14 && command != 15 && command != 15 && command != 17) {
                                    if (playerOne.state != 18 && playerOne.state != 19 && playerOne.state != 20 && playerOne.state != 21
                                            && playerOne.state != 36 && playerOne.state != 37 && playerOne.state != 82 && playerOne.state != 13
                                            && !this.actedFlags[0] && !this.actedFlags[1]) {
                                        proceed = false;
                                    } else {
                                        // Only the second lock flag is consumed here, so
                                        // actedFlags[0] keeps allowing continuation until
                                        // something else clears it.
                                        this.actedFlags[1] = false;
                                    }
                                }

                                if (!proceed) {
                                    scoreBonus = 0;
                                    activePatterns = null;
                                    GameEngine.clearCommands();
                                    levelTimer = 0;
                                    return;
                                }
                            }

                            // These commands are either handled by updateComboState over later
                            // calls or map to a direction. Their input is sent here, so they skip
                            // the one-bit table below.
                            if (command == 12 || command == 13 || command == 10 || command == 11 || command == 14 || command == 15 || command == 16 || command == -1 || command == 4 || command == 6 || command == 17) {
                                GameEngine.clearCommands();
                                switch (command) {
                                    case 4:
                                        // comboState 1 and 2 hold a direction for nine
                                        // updateComboState calls before the pattern resets. While
                                        // comboState is nonzero, step 2 returns without advancing
                                        // the sequence.
                                        comboState = 1;
                                        break;
                                    case 6:
                                        comboState = 2;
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
                                        comboState = 3;
                                        break;
                                    case 15:
                                        GameEngine.addInput(32);
                                        comboState = 4;
                                        break;
                                    case 16:
                                        GameEngine.addInput(128);
                                        comboState = 5;
                                        break;
                                    case 17:
                                        comboState = 6;
                                }
                            } else {
                                // Only commands 0 to 3, 5, 7, 8 and 9 reach this branch. Each maps
                                // to 16 << command, so command 5 sends 512.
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

                            ++scoreBonus;
                        }

                        return;
                }
            }
        }

    }

    private void updateComboState() {
        switch (comboState) {
            case 1:
                GameEngine.clearCommands();
                GameEngine.addInputMask(256);
                ++comboHits;
                // comboHits starts at 0 after resetPattern, so the break and reset happen on the
                // ninth call.
                if (comboHits > 8) {
                    break;
                }
                return;
            case 2:
                GameEngine.clearCommands();
                GameEngine.addInputMask(1024);
                ++comboHits;
                if (comboHits > 8) {
                    break;
                }
                return;
            case 3:
                // Cases 3 to 5 keep sending 512 while player two is above pixel row 200. chasing
                // records that player two left the isPlayerCharacter condition, and the pattern
                // resets once it returns.
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isPlayerCharacter(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isPlayerCharacter(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 4:
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isPlayerCharacter(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isPlayerCharacter(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 5:
                if (playerTwo.posY >> 8 < 200) {
                    GameEngine.addInput(512);
                }

                if (!isPlayerCharacter(playerTwo) && !this.chasing) {
                    this.chasing = true;
                }

                if (isPlayerCharacter(playerTwo) && this.chasing) {
                    resetPattern();
                    this.chasing = false;
                }

                return;
            case 6:
                // Case 6 keeps pressing toward the facing side until player one is back in state
                // 0, then resets.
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

    /**
     * Clears every static field of the pattern machine, so the next updateAi call starts again at
     * step 0 with no active table.
     */
    public static void resetPattern() {
        int cleared = 0;
        scoreBonus = cleared;
        comboHits = 0;
        enemyCount = 0;
        activePatterns = null;
        byte idle = 0;
        comboState = idle;
        GameEngine.clearCommands();
        idle = 0;
        levelTimer = idle;
    }

    private boolean isPathBlocked(Sprite target) {
        if (target.hasActionFlag(8) || target.actionLocked || target.hasActionFlag(16384) || target.attackLocked) {
            return true;
        }

        // walk the actor list; actorOrder holds the next slot after each one
        short next;
        // The walk ends at the first negative entry in actorOrder.
        for (int slot = GameEngine.actorTotal; slot >= 0; slot = next) {
            next = GameEngine.actorOrder[slot];
            Sprite other;
            // Only actors carrying flag 131072 and not owned by this sprite count. One whose owner
            // is on the far side and that moves toward this sprite blocks at any range.
            if ((other = GameEngine.actors[slot]).hasActionFlag(131072) && this.slotIndex != other.attackerIndex) {
                if (GameEngine.actors[other.attackerIndex].posX > this.posX && other.velX < 0) {
                    return true;
                }

                if (GameEngine.actors[other.attackerIndex].posX < this.posX && other.velX > 0) {
                    return true;
                }

                int distance;
                // The subtraction binds before the shift, so the pixel distance comes from the raw
                // fixed-point difference. Anything under 120 pixels blocks.
                if ((distance = Math.abs(this.posX - other.posX >> 8)) < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fireSalvo() {

        this.computeBounds(1, bounds);
        // The salvo fires only when none of the four bounds equals this sprite's own pixel
        // position.
        if (bounds[0] != this.posX >> 8 && bounds[1] != this.posY >> 8 && bounds[2] != this.posX >> 8 && bounds[3] != this.posY >> 8) {

            Sprite shot = createSprite(25, 7, bounds[0] << 8, bounds[1] << 8, this.facingLeft);
            // The barrage is placed 120 pixels right of the camera, and 40960 is pixel row 160.
            Sprite barrage = createSprite(25, 11, GameEngine.cameraX + 120 << 8, 40960, this.facingLeft);
            byte frame = 10;
            barrage.actionFrame = frame;
            shot.attackerIndex = this.slotIndex;
            barrage.attackerIndex = this.slotIndex;
            frozen = true;
            this.active = true;
            if (this == playerOne) {
                playerFired = true;
            } else {
                enemyFired = true;
            }

        }
    }

}
