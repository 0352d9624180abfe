import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    static Sprite playerOne;
    static Sprite playerTwo;
    private int energy = 50;
    /**
     * Only row 0 is read here. A value of -1 marks a locked slot.
     */
    static byte[][] abilityLevels = new byte[2][5];
    private static byte[] abilityLevelsBackup = new byte[5];
    /**
     * Remaining cooldown ticks per ability slot. Zero means ready.
     */
    public static byte[] animFrames = new byte[5];
    public static byte[] baseCooldowns = new byte[5];
    /**
     * Per slot 0 to 2: whether its cooldown is allowed to count down.
     */
    private static boolean[] cancelFlags = new boolean[3];
    private static byte[] cooldownTable2 = new byte[]{60, 50, 50, 30};
    private static int comboLimit = 6;
    private static byte[] tempBytes = new byte[4];
    static boolean bonusEnabled = false;
    int actionCursor = 0;
    private static int baseX;
    static int count;
    private static int cellWidth;
    private static int baseHp;
    private static int baseMp;
    private static short[][] damageTable;
    private static short[][] altPatterns;
    static int sharedIndex;
    private static short[] regenTable;
    private static short[] bonusTable;
    private static short[][][] hitboxTable;
    private static short[][][] aiTablesAlt;
    private static int initialPos;
    private static short[][] collisionGrid;
    private static short[][][] gridLayers;
    private static short[][] cooldownTable;
    private static short[][] hitEffectTable;
    private static short[][][][] animSequenceTable;
    private static short[] comboLimits;
    private static short[][] lootTable;
    private static short[][] glowTable;
    private static boolean aiReady = false;
    public static byte[] healthThresholds = new byte[]{50, 50, 30, 20, 0};
    private byte[][] attackPattern = new byte[][]{{66}, {66, 65, 66}, {66, 65, 66, 65, 66}};
    private static int waveTimer;
    private static int waveIndex;
    private static int spawnDelay;
    private static int spawnCount;
    private static boolean waveActive;
    private byte hitCounter = 0;
    private static int bossHp;
    private static int bossMaxHp;
    private static short[][] spawnTable;
    private static int difficulty;
    private Random rng = new Random();
    private static short[][][] animTable;
    private static short[][][] attackPatternsB;
    private static short[][][] activePatterns;
    private static int levelTimer;
    private static int enemyCount;
    private static int scoreBonus;
    private static boolean playerFired = false;
    private static boolean enemyFired = false;
    private static short[] glowOffset = new short[2];
    static int killCount;
    private static int[] attackCost = new int[]{1, 1, 2, 2, 3};
    private static int[] attackPower = new int[]{1, 2, 2, 2, 2};
    private byte lastAnim = -1;
    private Sprite linkedSprite = null;
    private static boolean frozen = false;
    static boolean gameOver;
    private static byte timerTicks;
    private static long lastTickMillis;
    private static short dialogOffset = 90;
    private static short lives = 1;
    private static boolean fromRight = false;
    private static short coins = 0;
    private static boolean inShop = false;
    private static short ammo = 0;
    private static short bottomSlideX = 1;
    private static boolean bottomFromRight = false;
    private static short bottomY = 0;
    private static boolean bottomVisible = false;
    private static short shieldValue = 0;
    private static short burstValue = 0;
    private static short bottomPhase = 0;
    private static short attackCount = 0;
    private static short bonusPoints = 0;
    private static int[] animTable2 = new int[]{1, 4, 3, 18, 1, 20};
    int slotIndex;
    int combatTimer;
    private int comboCount3;
    private AnimationData animator;
    int actionId;
    private int phase;
    private boolean actionLocked;
    private int cooldown;
    private short[] frameData;
    private boolean flipVertical;
    boolean facingLeft;
    int state;
    private short[] comboKeys = new short[]{61, 62, 63};
    private int stateTimer;
    private boolean abilityUsed;
    // positions are fixed point with 8 fractional bits
    int posX;
    int posY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    int actionFrame;
    int kind;
    int comboHits2;
    private int statusFlags;
    private int bonus;
    private int frameDuration;
    private int delay;
    private int counter;
    private boolean active;
    private int chainTimer;
    static byte attackType;
    int pendingAction;
    static short[] bounds = new short[4];
    private static short[] cachedBounds = new short[4];
    private int elapsed;
    static boolean enabled = true;
    private static boolean hasSpecialAttack;
    static boolean running = true;
    public static short[] counters;
    private int attackTimer;
    private int paletteMode;
    private int hitTimer;
    private int targetX;
    private int targetY;
    private boolean canAttack = true;
    private byte lastHitType = -1;
    private boolean charging;
    private int chargeTime;
    private boolean guarding;
    static boolean paused;
    private boolean stunned;
    private boolean knockedBack;
    private boolean comboReady;
    private int guardTimer;
    private int stunTimer;
    private int knockbackX;
    private int knockbackY;
    private boolean hitThisFrame;
    private boolean[] inputHeld = new boolean[4];
    private boolean aiBusy;
    private boolean aiRetreat;
    private int aiTimer;
    private int aiState;

    static {
        short[] levels = {10, 20, 30, 40, 50};
        short[] pair = {10, 20};
        short[] weights = {5, 5, 5, 5};
    }

    public static boolean isSlotActive(int idx) {
        return abilityLevels[0][idx] != -1;
    }

    public static void setSlotState(int idx, int state) {
        Sprite.abilityLevels[0][idx] = (byte)state;
    }

    /**
     * Taking a backup also restarts every cooldown.
     */
    public static void backupSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevelsBackup[i] = Sprite.abilityLevels[0][i];
        }
        Sprite.initCooldowns();
    }

    public static void restoreSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevels[0][i] = Sprite.abilityLevelsBackup[i];
        }
        System.out.println("FF");
    }

    public static void resetSlots() {
        for (int i = 0; i < 5; ++i) {
            Sprite.abilityLevels[0][i] = 2;
        }
    }

    private void setMode(int mode) {
        this.stateTimer = mode;
    }

    /**
     * Only player one reads the stored levels. Any other sprite derives its level from difficulty.
     */
    private byte getAbilityLevel(int slot) {
        if (this == Sprite.playerOne) {
            return Sprite.abilityLevels[0][slot];
        }
        return this.getDifficultyLevel();
    }

    private static byte readSlotLevel(int slot) {
        return Sprite.abilityLevels[0][slot];
    }

    /**
     * Difficulty 0 and 1 map to level 0, difficulty 2 to level 1, and any other value to level 2.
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

    private void markReady(int slot) {
        // The cancel flags are shared, so only player one sets them.
        if (this == Sprite.playerTwo) {
            return;
        }
        Sprite.cancelFlags[slot] = true;
    }

    public static void initCooldowns() {
        System.out.println("init CD Time....");
        // Slots 0 and 1 share the first base cooldown.
        Sprite.baseCooldowns[0] = Sprite.baseCooldowns[1] = cooldownTable2[0];
        Sprite.baseCooldowns[2] = cooldownTable2[1];
        Sprite.baseCooldowns[3] = cooldownTable2[2];
        Sprite.baseCooldowns[4] = cooldownTable2[3];
        int i = 0;
        while (i < 3) {
            Sprite.cancelFlags[i] = true;
            ++i;
        }
        // Counters start at their full value, so every ability begins on cooldown.
        i = 0;
        while (i < 5) {
            Sprite.animFrames[i] = Sprite.baseCooldowns[i];
            ++i;
        }
    }

    public static void tickCooldowns() {
        // cancelFlags has three entries. The short-circuit keeps slots 3 and 4 from indexing it,
        // so they always count down.
        for (int i = 0; i < 5; ++i) {
            // the first three slots only count down while their flag is set
            if (i != 0 && i != 2 && i != 1 || cancelFlags[i]) {
                int n = i;
                int n2 = animFrames[n] - 1;
                animFrames[n] = (byte) n2;
            }
            // Counts are clamped so they never stay below zero.
            if (Sprite.animFrames[i] > 0) continue;
            Sprite.animFrames[i] = 0;
        }
    }

    public static void setCooldown(int slot, byte value) {
        Sprite.animFrames[slot] = value;
    }

    private boolean tryUseAbility(int slot) {
        if (Sprite.abilityLevels[0][slot] == -1) {
            Game.showWarning(2);
            return false;
        }
        // Slot 4 succeeds without any cooldown while the other player has action flag 16.
        if (slot == 4) {
            if (this == Sprite.playerOne) {
                if (Sprite.playerTwo.hasActionFlag(16)) {
                    return true;
                }
            } else if (this == Sprite.playerTwo && Sprite.playerOne.hasActionFlag(16)) {
                return true;
            }
        }
        // Zero means ready. Using the ability restarts its countdown from the base value.
        if (Sprite.animFrames[slot] == 0) {
            byte cd = Sprite.baseCooldowns[slot];
            Sprite.animFrames[slot] = cd;
            // Slots 0 to 2 stop counting down until markReady sets their flag again.
            if (slot == 0 || slot == 1 || slot == 2) {
                Sprite.cancelFlags[slot] = false;
            }
            if (slot == 4) {
                this.abilityUsed = true;
            }
            return true;
        }
        Game.showWarning(1);
        // Once slot 4 has been used, it keeps succeeding during its cooldown, after the warning is
        // shown.
        if (slot == 4 && this.abilityUsed) {
            return true;
        }
        return false;
    }

    public static void tickTimer() {
        if (Sprite.gameOver) {
            int n = timerTicks + 1;
            timerTicks = (byte) n;
            // gameOver clears itself after comboLimit calls, six as initialised.
            if (n >= comboLimit) {
                Sprite.timerTicks = 0;
                System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
                Sprite.gameOver = false;
            }
        }
    }

    private boolean isPlayerOne() {
        if (this == Sprite.playerOne) {
            return true;
        }
        return false;
    }

    public Sprite() {
        this.slotIndex = -1;
    }

    final boolean setupFromData(int spriteIndex, int dataIndex) {
        // A sprite already in a slot cannot be set up again. slotIndex is assigned last, so it
        // marks a completed setup.
        if (this.slotIndex >= 0) {
            return false;
        }
        // combatTimer holds the entity data index. release, computeBounds and updatePosition use
        // it to reach per-entity flags and rectangles.
        this.combatTimer = dataIndex;
        this.resetState();
        if (dataIndex >= 0) {
            int offset = Game.entityOffsets[dataIndex] + 2;
            byte[] data = Game.entityData;
            this.kind = data[offset++];
            this.actionId = data[offset++];
            int flags = Game.readInt(data, offset, 4);
            offset += 4;
            this.facingLeft = (flags & 1) != 0;
            this.flipVertical = (flags & 2) != 0;
            this.actionFrame = data[offset++];
            // The length byte counts bytes, so halving it gives the number of shorts.
            int frameCount = data[offset++] >> 1;
            this.frameData = new short[frameCount];
            // Coordinates are stored in whole pixels and shifted into fixed point.
            this.posX = Game.readInt(data, offset, 2) << 8;
            this.posY = Game.readInt(data, offset += 2, 2) << 8;
            offset += 2;
            offset += 8;
            if (frameCount > 0) {
                for (int i = 0; i < frameCount; ++i) {
                    this.frameData[i] = (short)Game.readInt(data, offset, 2);
                    offset += 2;
                }
            }
            this.animator = Game.animations[this.kind];
            this.setAnimation(this.actionId, true);
        } else {
            // A negative data index leaves the sprite with no animator.
            this.kind = -1;
        }
        this.slotIndex = spriteIndex;
        return true;
    }

    final boolean release() {
        this.facingLeft = false;
        this.flipVertical = false;
        if (this.animator != null) {
            this.animator = null;
        }
        // Facing and animator are cleared even when the sprite holds no slot.
        if (this.slotIndex < 0) {
            return false;
        }
        // The 0x400 mark is copied to the entity's shared flags before the slot is freed.
        if ((this.statusFlags & 0x400) != 0) {
            Game.entityFlags[this.combatTimer] |= 0x400;
        }
        this.slotIndex = -1;
        return true;
    }

    static Sprite createSprite(int kind, int actionId, int posX, int posY, boolean facingLeft) {
        Sprite sprite = Game.allocateSprite(-1, true);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.kind = kind;
        sprite.animator = Game.animations[kind];
        sprite.facingLeft = facingLeft;
        sprite.actionFrame = 10;
        if (actionId != -1) {
            sprite.setAnimation(actionId, true);
        }
        sprite.updateState();
        // The kind 25 value is set after updateState has run.
        if (kind == 25) {
            sprite.actionFrame = 14;
        }
        return sprite;
    }

    final boolean resetState() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.actionFrame = -1;
        this.chainTimer = 0;
        this.comboCount3 = 0;
        this.comboHits2 = 0;
        this.statusFlags = 0;
        this.energy = 50;
        this.frameData = null;
        this.animator = null;
        return true;
    }

    private short[] computeBounds(int which, short[] out) {
        // each frame holds three rectangles of four bytes
        int frameBase = delay * 12;
        // tempBytes is a shared static scratch buffer. If anything throws, out is returned as it
        // was before the call or only partly filled.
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
                // Mirroring negates and swaps the two edges so the left edge stays the smaller
                // one. Example: 2..10 becomes -10..-2.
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
                Geometry.translate(out, this.posX >> 8, this.posY >> 8);
            } else {
                // Case 2 takes the entity's own rectangle, four shorts per entity indexed by
                // combatTimer, and does not translate it.
                System.arraycopy(Game.entityRects, this.combatTimer << 2, out, 0, 4);
            }
        }
        catch (Exception ex) {}
        return out;
    }

    final void setAnimation(int actionId, boolean force) {
        if (actionId == this.actionId && !force) {
            return;
        }
        this.active = false;
        this.actionId = actionId;
        // The counter must be zero before loadFrameData so that the first frame's timing is read.
        this.counter = 0;
        this.bonus = 0;
        this.loadFrameData();
        byte animIndex = this.animator.frameData[this.actionId];
        this.accelY = 0;
        this.velY = 0;
        Sprite sprite = this;
        // motion holds four values per animation index: x speed, y speed, x acceleration, y
        // acceleration.
        int n = (animIndex << 2) + 1;
        AnimationData animationData = this.animator;
        sprite.velY = animationData.motion[n];
        int n2 = (animIndex << 2) + 3;
        AnimationData animationData2 = this.animator;
        sprite.accelY = animationData2.motion[n2];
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
        this.elapsed = 0;
        // Action flag 4 negates horizontal motion after facing has been applied, so it moves
        // against the facing direction.
        if (this.hasActionFlag(4)) {
            this.velX = -this.velX;
            this.accelX = -this.accelX;
        }
    }

    private int advanceFrame() {
        if (this.bonus >= 0) {
            int n = this.bonus + 1;
            bonus = n;
        }
        // bonus counts the ticks spent on the current frame. The frame changes once that count
        // reaches the duration read by loadFrameData.
        if (this.bonus < this.frameDuration) {
            return this.delay;
        }
        int n3 = this.counter + 1;
        counter = n3;
        try {
            int frameCount = this.animator.frameCounts[this.actionId];
            if (this.counter >= frameCount) {
                // flag 0x10 holds the last frame, otherwise the animation ends
                if ((this.statusFlags & 0x10) == 0) {
                    this.counter = -1;
                } else {
                    int n5 = this.counter - 1;
                    counter = n5;
                }
                // active marks that the end was reached and stays set until setAnimation. Without
                // flag 0x10, the counter of -1 becomes 0 on the next advance, so the animation
                // loops.
                this.active = true;
                return 0;
            }
        }
        catch (Exception exception) {
        }
        this.bonus = 0;
        this.loadFrameData();
        return this.delay;
    }

    private void loadFrameData() {
        // packed as frame index in the upper bits and duration in the lower five
        int packed = ((this.animator.frameTimings)[this.actionId][this.counter << 1] << 8) + ((this.animator.frameTimings)[this.actionId][(this.counter << 1) + 1] & 0xFF);
        this.delay = packed >> 5;
        this.frameDuration = packed & 0x1F;
    }

    final void render(Graphics g) {
        if (Game.resetPending) {
            Game.pendingTicks = 0;
        }
        if (Game.sceneState == 76 && this.kind == 24) {
            return;
        }
        if (this.kind == 38) {
            // Kind 38 is pinned 120 pixels right of the camera's left edge. The shift covers the
            // whole sum.
            this.posX = Game.cameraX + 120 << 8;
        }
        try {
            // Once the animation has ended, flag 0x4000 frees the sprite's slot instead of drawing
            // it.
            if (this.active && (this.statusFlags & 0x4000) != 0) {
                Game.removeSprite(this.slotIndex);
                return;
            }
            if (this.paletteMode == 0) {
                if (Game.currentStage == Game.paletteStage) {
                    this.animator.palette = Game.palettes[this.kind];
                }
            } else if (this.paletteMode == 1 && Game.currentStage == Game.paletteStage) {
                this.animator.palette = null;
            }
            if (this.kind == 25 && (this.actionId == 11 || this.actionId == 23)) {
                g.setColor(0x38);
                g.fillRect(0, 0, 240, 320);
            }
            if (this.kind == 41) {
                return;
            }
            if ((Sprite.isPlayerUnit(this.kind) && !this.hasActionFlag(0x800000) || this.kind == 27) && (this.kind != 0 || this.state != 76) && !this.hasExtraFlag(4)) {
                this.computeBounds(0, bounds);
                // A left-facing sprite counts as visible while its right edge is at or past the
                // camera's left edge, any other sprite while its left edge is within the 240 pixel
                // width. Either way the bottom edge must not pass y 277.
                boolean visible = (this.facingLeft ? bounds[2] >= Game.cameraX : bounds[0] <= Game.cameraX + 240) && bounds[3] <= 277;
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
                        sides = (byte)(Game.shadowFrames.length - 1);
                    }
                    // h drops by one per eight pixels of height. At 20 pixels above y 275, h is 8
                    // - 2 = 6 and the shadow is drawn at y 272.
                    int h = 8 - (323 - 48 - (this.posY >> 8) >> 3);
                    // The height in pixels above y 275 picks the shadow frame: over 80 none, over
                    // 60 frame 3, over 30 frame 2, over 20 frame 1, otherwise frame 0. This
                    // replaces whatever the width test above chose.
                    int dist = 275 * 256 - this.posY >> 8;
                    if (dist > 80) {
                        sides = -1;
                    } else if (dist > 60) {
                        sides = 3;
                    } else if (dist > 30) {
                        sides = 2;
                    } else if (dist > 20) {
                        sides = 1;
                    } else if (dist >= 0 || dist < 0) {
                        sides = 0;
                    }
                    if (sides >= 0) {
                        Game.drawRegion(Game.shadowImage, Game.shadowFrames[sides][0], Game.shadowFrames[sides][1], Game.shadowFrames[sides][2], Game.shadowFrames[sides][3], 0, (this.posX >> 8) - Game.cameraX, 275 - h / 2, 24);
                        Game.drawRegion(Game.shadowImage, Game.shadowFrames[sides][0], Game.shadowFrames[sides][1], Game.shadowFrames[sides][2], Game.shadowFrames[sides][3], 2, (this.posX >> 8) - Game.cameraX, 275 - h / 2, 0);
                    }
                }
            }
            int frame = this.delay;
            if (this.kind != 31 && this.kind != 32 && this.kind != 26) {
                if (this.kind == 25 && (this.actionId == 11 || this.actionId == 23)) {
                    this.animator.draw(frame, 120, 150, this.facingLeft, this.flipVertical);
                } else if (Game.isMode(2)) {
                    if (this.kind != 38) {
                        this.animator.draw(frame, (this.posX >> 8) - Game.cameraX, (this.posY >> 8) - Game.cameraY, this.facingLeft, this.flipVertical);
                    } else if (!(Game.overlayMode == 2 || Game.menuOpen || Game.cutsceneActive)) {
                        this.animator.draw(frame, (this.posX >> 8) - Game.cameraX, (this.posY >> 8) - Game.cameraY, this.facingLeft, this.flipVertical);
                    }
                } else {
                    this.animator.draw(frame, (this.posX >> 8) - Game.cameraX, (this.posY >> 8) - Game.cameraY, this.facingLeft, this.flipVertical);
                }
            } else {
                this.animator.draw(frame, this.posX >> 8, this.posY >> 8, this.facingLeft, this.flipVertical);
            }
            g.setClip(0, 0, 240, Screen.height);
            if (!Game.animationEnabled) {
                return;
            }
            // While frozen, only kind 25 with action 7 or 11 keeps animating.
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
            // Otherwise frames advance only on tick frames, and only for kind 25 while gameOver is
            // set.
            if (!Game.isTickFrame()) {
                return;
            }
            if (!Sprite.gameOver) {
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

    final void updatePosition() {
        if (bonusEnabled) {
            return;
        }
        // each script entry is nine bytes: time, action, dialog, x, y, flags
        byte[] scr = Game.pathScripts[Game.scriptSet][this.pendingAction];
        int units = scr.length / 9;
        int off;
        // The cursor moves back while scriptTime is before its entry and forward once scriptTime
        // reaches the next entry's time. It stops on an exact match, between two entries, or past
        // the last entry, and never goes below zero.
        while (true) {
            off = this.actionCursor * 9;
            int flags = scr[off + 8];
            if (Game.scriptTime == (scr[off] & 0xFF)) {
                // Entry commands fire only on every third frame, the same factor of three used by
                // the interpolation.
                if (Game.frameCounter % 3 == 0) {
                    // Flag 4 removes the sprite and sets the same 0x400 entity mark that release
                    // copies.
                    if ((flags & 4) != 0) {
                        Game.removeSprite(this.slotIndex);
                        Game.entityFlags[this.combatTimer] |= 0x400;
                        return;
                    }
                    if ((flags & 2) != 0) {
                        return;
                    }
                    short miscB = Game.toShort(scr[off + 2], scr[off + 2 + 1]);
                    int m = scr[off + 1] & 0xFF;
                    this.facingLeft = (flags & 1) == 1;
                    this.setAnimation(m, true);
                    // A non-negative dialog index opens that dialog and sets bonusEnabled, which
                    // makes this method return at once for as long as the flag stays set.
                    if (miscB >= 0) {
                        System.out.println(miscB);
                        bonusEnabled = true;
                        System.out.println("\u6682\u505c");
                        Game.showDialog(Game.dialogs[miscB + 0], miscB);
                        Game.changeState(16);
                        return;
                    }
                }
                break;
            }
            if (Game.scriptTime > (scr[scr.length - 9] & 0xFF)
                    || Game.scriptTime > (scr[off] & 0xFF) && Game.scriptTime < (scr[off + 9] & 0xFF)) {
                break;
            }
            if (Game.scriptTime < (scr[off] & 0xFF)) {
                this.actionCursor--;
                if (this.actionCursor < 0) {
                    this.actionCursor = 0;
                    return;
                }
                continue;
            }
            if (Game.scriptTime >= (scr[off + 9] & 0xFF)) {
                this.actionCursor++;
            }
        }
        if (this.actionCursor < units - 1) {
            // interpolate between this entry and the next one
            int x0 = Game.toShort(scr[off + 4], scr[off + 4 + 1]);
            int y0 = Game.toShort(scr[off + 6], scr[off + 6 + 1]);
            int x1 = Game.toShort(scr[off + 4 + 9], scr[off + 4 + 9 + 1]);
            int y1 = Game.toShort(scr[off + 6 + 9], scr[off + 6 + 9 + 1]);
            // Consecutive entries need strictly increasing times, since equal times make span zero
            // and the division throws.
            int span = ((scr[off + 9] & 0xFF) - (scr[off] & 0xFF)) * 3;
            int elapsed = Game.frameCounter - (scr[off] & 0xFF) * 3;
            // The shift applies after the addition, so the interpolated pixel value is turned into
            // fixed point as a whole. Script times count in steps of three frames. Example: times
            // 10 and 20, x from 100 to 200, frameCounter 45 gives span 30, elapsed 15 and posX 150
            // << 8.
            this.posX = x0 + (x1 - x0) * elapsed / span << 8;
            this.posY = y0 + (y1 - y0) * elapsed / span << 8;
        }
    }
}
