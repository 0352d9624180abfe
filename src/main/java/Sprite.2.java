public final class Sprite {
    static Sprite playerOne;
    static Sprite playerTwo;
    private int energy = 50;
    int slotIndex;
    int combatTimer;
    int actionId;
    private short[] frameData;
    private boolean flipVertical;
    boolean facingLeft;
    int state;
    private int comboCount;
    public static byte[] animFrames = new byte[5];
    public static byte[] baseCooldowns = new byte[5];
    private boolean abilityUsed;
    int posX;
    int posY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    int lifeTime;
    int kind;
    private int attackDelay;
    private boolean animationDone;
    static boolean bonusEnabled = false;
    /**
     * Shared scratch box of four shorts. Indices 0 and 2 are the horizontal edges.
     */
    static short[] bounds = new short[4];
    private static short[] cachedBounds = new short[4];
    private int counter;
    private static boolean waitingForIdle;
    public static short[] counters;
    private static int bestScore;
    private static short[][] damageTable;
    private static short[][] altPatterns;
    private static short[][][] hitboxTable;
    private static short[][][] aiTablesAlt;
    private static short[][] collisionGrid;
    private static short[][][] gridLayers;
    private static boolean tablesDirty = false;
    private int actionFrame;
    private int burstCount;
    private int nextWaveDelay;
    private static int counterOffsetY;
    private static int paralysisOffsetY;
    private static boolean statusEffectActive;
    private int hitCount;
    private static boolean playerFired = false;
    private static boolean enemyFired = false;
    private static short[] glowOffset = new short[2];
    private int attackerIndex;
    private byte lastAnim = -1;
    private int blockedAction;
    private static boolean frozen = false;
    static boolean gameOver;
    private static long lastTickMillis;
    private static short growthLimit = 90;
    private static short oneEffectScale = 1;
    private static boolean oneEffectFacing = false;
    private static short oneEffectDelay = 0;
    private static boolean oneEffectActive = false;
    private static short oneEffectKind = 0;
    private static short twoEffectScale = 1;
    private static boolean twoEffectFacing = false;
    private static short twoEffectDelay = 0;
    private static boolean twoEffectActive = false;
    private static short twoEffectKind = 0;
    private static short oneEffectHeight = 0;
    private static short twoEffectHeight = 0;
    private static short oneEffectStep = 0;
    private static short twoEffectStep = 0;
    private static int[] animTable2 = {1, 4, 3, 18, 1, 20};

    /**
     * Advances one sprite by one tick. Almost all work is gated by pauseState and by the static
     * frozen flag.
     */
    final void update() {
        // A slot index of -1 means the sprite is not placed. Nothing ticks and no tables are
        // applied.
        if (slotIndex == -1) {
            return;
        }
        // While frozen, counter and energy do not grow.
        if (!frozen) {
            counter++;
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
                    // Without flag 8388608 these kinds only collide with units and do not move.
                    if (!hasActionFlag(8388608)) {
                        collideWithUnits();
                        break;
                    }
                    if (kind == 4) {
                        // walk the linked list of active sprites
                        short next;
                        // The list is walked from lastSpriteIndex through nextSpriteIndex until
                        // the index goes negative. next is read before the body, which can call
                        // removeSprite.
                        for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                            next = GameEngine.nextSpriteIndex[index];
                            Sprite other;
                            if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608) && other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                // bounds is a static scratch array shared by every sprite. Each
                                // computeBounds overwrites it, so it must be read before the next
                                // call.
                                other.computeBounds(0, bounds);
                                if (hitTest(bounds)) {
                                    intersectBounds(cachedBounds, bounds);
                                    // glowOffset is shifted into the 8-bit fixed-point position
                                    // scale, so 100 becomes 25600.
                                    spawn(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                    // The flag is added before takeHit, and only for targets
                                    // lacking flag 16.
                                    if (!other.hasActionFlag(16)) {
                                        other.addFlags(64);
                                    }
                                    other.takeHit(this, cachedBounds, bounds);
                                    // state is set before setFlags because the flag row is looked
                                    // up by the new state.
                                    if (other.hasActionFlag(16)) {
                                        other.state = 33;
                                        other.setFlags(flagTable[other.state]);
                                        other.setAnimation(54, false);
                                    } else if (actionId == 85) {
                                        other.state = 86;
                                        other.setFlags(flagTable[other.state]);
                                        other.setAnimation(35, false);
                                        // The two branches differ only in which player's mode-1
                                        // box is loaded into bounds before spawnEffect.
                                        if (other == playerTwo) {
                                            playerTwo.computeBounds(1, bounds);
                                            spawnEffect(this, 8, 3);
                                        } else {
                                            playerOne.computeBounds(1, bounds);
                                            spawnEffect(this, 8, 3);
                                        }
                                    }
                                    // The projectile removes itself on a hit but the loop goes on.
                                    // Other overlapping units can still be hit in the same tick,
                                    // and the movement below still runs.
                                    GameEngine.removeSprite(slotIndex);
                                }
                            }
                        }
                        if (animationDone) {
                            GameEngine.removeSprite(slotIndex);
                        }
                        // Position advances by the old velocity before acceleration is added. From
                        // pos 0, vel 256, acc 16 this gives pos 256, then vel 272.
                        posX += velX;
                        posY += velY;
                        velX += accelX;
                        velY += accelY;
                        break;
                    }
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
                // These kinds also stop entirely once gameOver is set.
                if (GameEngine.pauseState == 0 && !frozen) {
                    if (!gameOver) {
                        switch (kind) {
                            case 6:
                                {
                                    // Only actions 0-4 deal hits. Every action still moves and
                                    // expires at animation end.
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
                                                    Sprite other;
                                                    if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (hitTest(bounds)) {
                                                                intersectBounds(cachedBounds, bounds);
                                                                spawn(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                                                other.takeHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setFlags(flagTable[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.attackerIndex != attackerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (hitTest(bounds)) {
                                                            other.setAnimation(other.blockedAction, true);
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
                                                    Sprite other;
                                                    if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (hitTest(bounds)) {
                                                                intersectBounds(cachedBounds, bounds);
                                                                spawn(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                                                other.takeHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setFlags(flagTable[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.attackerIndex != attackerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (hitTest(bounds)) {
                                                            other.setAnimation(other.blockedAction, true);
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
                                    switch (actionId) {
                                        case 0:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                            {
                                                // State 0 resets the hit counter. The counter runs
                                                // 1, 2, then wraps to 0 on the third hit.
                                                if (state == 0) {
                                                    hitCount = 0;
                                                }
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other;
                                                    if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (hitTest(bounds)) {
                                                                hitCount++;
                                                                System.out.println(new StringBuffer().append("dd:")
                                                                        .append(hitCount).toString());
                                                                if (hitCount == 3) {
                                                                    hitCount = 0;
                                                                }
                                                                intersectBounds(cachedBounds, bounds);
                                                                // Glows from this kind live 16 ticks. This kind
                                                                // never moves and is removed only inside the
                                                                // damaging actions.
                                                                spawn(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft).lifeTime = 16;
                                                                other.takeHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setFlags(flagTable[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.attackerIndex != attackerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (hitTest(bounds)) {
                                                            other.setAnimation(other.blockedAction, true);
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
                                    switch (actionId) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 69:
                                            {
                                                // For action 3 with a horizontally non-empty box,
                                                // the top is raised by 80 and an effect is spawned.
                                                // break kindSwitch then skips the hit loop, removal
                                                // and movement for this tick, though the table step
                                                // at the end still runs.
                                                if (actionId == 3) {
                                                    computeBounds(0, bounds);
                                                    if (bounds[0] != bounds[2]) {
                                                        bounds[1] -= 80;
                                                        spawnEffect(this, 29, 2);
                                                        break kindSwitch;
                                                    }
                                                }
                                                short next;
                                                for (int index = GameEngine.lastSpriteIndex; index >= 0; index = next) {
                                                    next = GameEngine.nextSpriteIndex[index];
                                                    Sprite other;
                                                    if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (hitTest(bounds)) {
                                                                other.takeHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setFlags(flagTable[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                                // The screen flashes once per target hit, so two
                                                                // targets hit in one tick flash twice.
                                                                GameEngine.flashScreen(255, 0, 0);
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.attackerIndex != attackerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (hitTest(bounds)) {
                                                            other.setAnimation(other.blockedAction, true);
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
                                tickKind33();
                                break;
                            case 34:
                                tickKind34();
                                break;
                            case 35:
                                tickKind35();
                                break;
                            case 36:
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
                                                    Sprite other;
                                                    if (isPlayerUnit((other = GameEngine.sprites[index]).kind) && !other.hasActionFlag(8388608)) {
                                                        if (other.slotIndex != attackerIndex && !other.hasActionFlag(256)) {
                                                            other.computeBounds(0, bounds);
                                                            if (hitTest(bounds)) {
                                                                intersectBounds(cachedBounds, bounds);
                                                                spawn(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                                                other.takeHit(this, cachedBounds, bounds);
                                                                if (other.hasActionFlag(16)) {
                                                                    other.state = 33;
                                                                    other.setFlags(flagTable[other.state]);
                                                                    other.setAnimation(54, false);
                                                                }
                                                            }
                                                        }
                                                    } else if (other.hasActionFlag(65536) && other != this && other.attackerIndex != attackerIndex) {
                                                        other.computeBounds(0, bounds);
                                                        if (hitTest(bounds)) {
                                                            other.setAnimation(other.blockedAction, true);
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
            case 23:
                if (GameEngine.pauseState == 0) {
                    switch (actionId) {
                        case 15:
                            // waitingForIdle is static and shared by all kind-23 sprites. It is
                            // set when the animation ends, so the switch happens on a later tick
                            // once player one's state is 0.
                            if (waitingForIdle && playerOne.state == 0) {
                                waitingForIdle = false;
                                if (GameEngine.specialMode) {
                                    setAnimation(16, true);
                                } else {
                                    // The stage table is indexed row-major. With width 10, row 2
                                    // and column 3, the index is 23.
                                    setAnimation(GameEngine.stageTable[GameEngine.stageColumn + GameEngine.stageRow * GameEngine.stageWidth][2], true);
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
            case 24:
                if (GameEngine.pauseState == 0) {
                    switch (actionId) {
                        case 0:
                            // The 10 points are added once, since the sprite is removed in the
                            // same step.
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
                        case 7:
                            if (animationDone) {
                                if (gameOver) {
                                    GameEngine.removeSprite(slotIndex);
                                    break;
                                }
                                if (attackerIndex == playerOne.slotIndex) {
                                    oneEffectFacing = playerOne.facingLeft;
                                    oneEffectActive = true;
                                    oneEffectDelay = 65;
                                    // When the other side's effect is already running, this one
                                    // waits 250 instead of 65.
                                    if (twoEffectActive) {
                                        oneEffectDelay = 250;
                                    }
                                    oneEffectScale = 1;
                                    oneEffectHeight = 14;
                                    oneEffectStep = 0;
                                    // The byte cast keeps only the low 8 bits of kind, giving
                                    // -128..127.
                                    oneEffectKind = (byte) playerOne.kind;
                                    // growthLimit is one static shared by both players. Whichever
                                    // effect starts last sets the limit both of them grow toward.
                                    growthLimit = GameEngine.kindTable[oneEffectKind][2];
                                } else {
                                    twoEffectFacing = playerTwo.facingLeft;
                                    twoEffectActive = true;
                                    twoEffectDelay = 65;
                                    if (oneEffectActive) {
                                        twoEffectDelay = 250;
                                    }
                                    twoEffectScale = 1;
                                    twoEffectHeight = 14;
                                    twoEffectStep = 0;
                                    twoEffectKind = (byte) playerTwo.kind;
                                    growthLimit = GameEngine.kindTable[twoEffectKind][2];
                                }
                                GameEngine.removeSprite(slotIndex);
                            }
                            break;
                        case 11:
                            {
                                // grow the effect: height first, then scale, then count steps
                                effectStep: {
                                    if (attackerIndex == playerOne.slotIndex) {
                                        if (!oneEffectActive) {
                                            // Leaving here when the effect is inactive skips the
                                            // fired-flag resets below. Removal and unfreezing then
                                            // rest on flags already cleared earlier.
                                            break effectStep;
                                        }
                                        // Growth runs in three phases. Height doubles each tick up
                                        // to maxEffectHeight, then scale doubles up to
                                        // growthLimit, then the step counts to 11 and the effect
                                        // ends. From 14 with a maximum of 100, height goes 28, 56,
                                        // then 112 clamped to 100. Scale then goes 2, 4 … 64, then
                                        // 128 clamped to 90 under the default limit. A start of 0
                                        // would never grow, which is why activation sets height 14
                                        // and scale 1.
                                        if ((oneEffectHeight += oneEffectHeight) >= GameEngine.maxEffectHeight) {
                                            oneEffectHeight = GameEngine.maxEffectHeight;
                                            if ((oneEffectScale += oneEffectScale) >= growthLimit) {
                                                oneEffectScale = growthLimit;
                                                if (++oneEffectStep >= 11) {
                                                    oneEffectStep = 11;
                                                    oneEffectActive = false;
                                                } else if (oneEffectStep >= 8) {}
                                            }
                                        }
                                    } else {
                                        if (!twoEffectActive) {
                                            break effectStep;
                                        }
                                        if ((twoEffectHeight += twoEffectHeight) >= GameEngine.maxEffectHeight) {
                                            twoEffectHeight = GameEngine.maxEffectHeight;
                                            if ((twoEffectScale += twoEffectScale) >= growthLimit) {
                                                twoEffectScale = growthLimit;
                                                if (++twoEffectStep >= 11) {
                                                    twoEffectStep = 11;
                                                    twoEffectActive = false;
                                                }
                                            }
                                        }
                                    }
                                    if (!oneEffectActive) {
                                        playerFired = false;
                                    }
                                    if (!twoEffectActive) {
                                        enemyFired = false;
                                    }
                                }
                                // The sprite stays alive only while its owner's fired flag is set.
                                // A sprite not owned by player one is treated as player two's.
                                if (attackerIndex == playerOne.slotIndex) {
                                    if (!playerFired) {
                                        GameEngine.removeSprite(slotIndex);
                                    }
                                } else if (!enemyFired) {
                                    GameEngine.removeSprite(slotIndex);
                                }
                                // frozen is static and stops counters and movement for every
                                // sprite. It is lifted only once neither side has an effect still
                                // fired.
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
                        case 24:
                            if (attackerIndex == playerOne.slotIndex) {
                                posX = playerTwo.posX;
                                posY = playerTwo.posY + (paralysisOffsetY << 8);
                            }
                            if (GameEngine.eventFlags[4][0] != 1) {
                                System.out.println(new StringBuffer().append("\u91ca\u653e\u9ebb\u75f9 =")
                                        .append(slotIndex).toString());
                                GameEngine.removeSprite(slotIndex);
                                System.out.println(new StringBuffer().append("\u91ca\u653e\u9ebb\u75f9 =")
                                        .append(slotIndex).toString());
                            }
                            break;
                        case 27:
                            if (attackerIndex == playerTwo.slotIndex) {
                                posX = playerOne.posX;
                                posY = playerOne.posY + (counterOffsetY << 8);
                                // Zero means the timer has not started. Only this branch sets it,
                                // and it is static, so it is shared across sprites.
                                if (lastTickMillis == 0L) {
                                    lastTickMillis = System.currentTimeMillis();
                                }
                                // damage over time, once per second
                                if ((System.currentTimeMillis() - lastTickMillis) / 1000L >= 1L) {
                                    lastTickMillis = System.currentTimeMillis();
                                    int damage;
                                    // Damage is damageTable[1][0] - damageTable[0][1] + health /
                                    // 100, at least 1. For example, 30 - 20 + 450 / 100 gives 14.
                                    // The division truncates.
                                    if ((damage = damageTable[1][0] - damageTable[0][1] + GameEngine.getHealth(1) / 100) <= 0) {
                                        damage = 1;
                                    }
                                    // No damage is dealt while item 12 is held, but the timer
                                    // still restarts.
                                    if (GameEngine.itemCount(12) == 0) {
                                        GameEngine.addHealth(1, -damage);
                                    }
                                    // The health floor of 1 means this effect can never defeat the
                                    // target on its own.
                                    if (GameEngine.getHealth(1) <= 0) {
                                        GameEngine.setHealth(1, 1);
                                    }
                                }
                                if (GameEngine.effectCleared) {
                                    GameEngine.removeSprite(slotIndex);
                                    statusEffectActive = false;
                                }
                            }
                            // Owned by player one, the sprite follows player two. It is removed
                            // only after its animation ends while eventFlags[3][0] is not 1.
                            if (attackerIndex == playerOne.slotIndex) {
                                posX = playerTwo.posX;
                                posY = playerTwo.posY + (counterOffsetY << 8);
                                if (GameEngine.eventFlags[3][0] != 1 && animationDone) {
                                    GameEngine.removeSprite(slotIndex);
                                }
                            }
                            break;
                        default:
                            if (animationDone) {
                                GameEngine.removeSprite(slotIndex);
                            }
                            break;
                    }
                }
                break;
            case 27:
                if (GameEngine.pauseState == 0) {
                    Sprite owner;
                    Sprite opponent;
                    // Anything not owned by player two is treated as player one's.
                    if (attackerIndex == playerTwo.slotIndex) {
                        owner = playerTwo;
                        opponent = playerOne;
                    } else {
                        owner = playerOne;
                        opponent = playerTwo;
                    }
                    short[] ownBounds = computeBounds(0, bounds);
                    // The target box goes into its own array, separate from the shared bounds
                    // scratch, so both boxes exist for the intersection test.
                    short[] targetBounds = new short[4];
                    opponent.computeBounds(1, targetBounds);
                    // A cleared effect removes the sprite before any damage is dealt this tick.
                    if (GameEngine.effectCleared) {
                        GameEngine.removeSprite(slotIndex);
                        GameEngine.eventFlags[5][0] = 1;
                        break;
                    }
                    if (Geometry.intersects(ownBounds, targetBounds)) {
                        setAnimation(4, true);
                        lockOn(playerTwo);
                        // Damage is applied on every tick the boxes overlap, never less than 1.
                        // For example, 25 - 10 + a bonus of 3 gives 18.
                        int baseDamage = damageTable[0][0] - damageTable[1][1];
                        int damage;
                        if (isPlayerUnit(opponent.kind)) {
                            damage = baseDamage + playerOne.attackBonusOnPlayer();
                            System.out.println(new StringBuffer().append("$$$$$$$$$$$$$$$:").append(damage).toString());
                        } else {
                            damage = baseDamage + playerOne.attackBonusOnEnemy();
                        }
                        if (damage <= 0) {
                            damage = 1;
                        }
                        // The enemy counts as beaten at 1 or less, not at 0.
                        if ((GameEngine.enemyHealth -= damage) <= 1) {
                            GameEngine.updateHud();
                            GameEngine.removeSprite(slotIndex);
                            GameEngine.eventFlags[5][0] = 1;
                            playerTwo.onDefeat();
                        }
                    } else {
                        GameEngine.updateHud();
                    }
                    if (actionId == 0) {
                        // This needs posY to equal 70912 exactly. That is 277 << 8 in fixed point,
                        // and the clamp below snaps posY to that value.
                        if (posY == 70912 && animationDone) {
                            setAnimation(1, true);
                        }
                    } else if (actionId == 1) {
                        // While walking, the owner is dragged to this sprite's position every
                        // tick.
                        owner.posX = posX;
                        owner.posY = posY;
                        computeBounds(0, bounds);
                        // After the swap bounds[0] is the leading edge in the facing direction.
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
                    // Movement stops while frozen, but the floor clamp still applies. This kind
                    // has no acceleration.
                    if (!frozen) {
                        posX += velX;
                        posY += velY;
                    }
                    if (posY >= 70912) {
                        posY = 70912;
                    }
                    if (GameEngine.eventFlags[5][0] == 2 && playerTwo.state == 99) {
                        GameEngine.removeSprite(slotIndex);
                    }
                }
                break;
            default:
                break;
        }
        // This also runs after a break out of kindSwitch. The hitbox tables are applied once after
        // being marked dirty, always before the alternate tables, which are applied every tick.
        if (isPlayerUnit(kind)) {
            if (tablesDirty) {
                applyTables(hitboxTable);
                tablesDirty = false;
            }
            applyTables(aiTablesAlt);
        }
    }
}
