public final class Sprite {

    static Sprite playerOne;
    static Sprite playerTwo;
    private int energy = 50;
    int slotIndex;
    int combatTimer;
    private int comboCount3;
    private AnimationData animator;
    int actionId;
    private boolean actionLocked;
    private short[] frameData;
    private boolean flipVertical;

    boolean facingLeft;
    int state;
    private short[] comboKeys = new short[] { 61, 62, 63 };
    static byte[][] abilityLevels = new byte[2][5];
    private static byte[] abilityLevelsBackup;
    private int stateTimer;
    public static byte[] animFrames = new byte[5];
    private static boolean[] cancelFlags = new boolean[3];
    private boolean abilityUsed;
    private static int comboLimit;

    int posX;
    int posY;
    private int velY;
    private int accelX;
    private int accelY;
    int actionFrame;
    int kind;
    private int statusFlags;
    private int bonus;
    private int frameDuration;
    private int delay;
    private int counter;
    private boolean active;
    static byte attackType;
    int pendingAction;
    int counter2 = 0;
    static boolean bonusEnabled = false;
    private int elapsed;
    private static boolean hasSpecialAttack;
    public static short[] counters;
    private static int baseX;
    static int count;
    private static int cellWidth;
    private static int baseHp;
    private static int baseMp;
    private static short[][] damageTable;
    private static short[][] altPatterns;
    static int actorCount;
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
    private int attackTimer;
    private int attackCooldown;
    private int actionFlags;
    private int comboTimer;
    private int hitCount;
    private boolean canAct = true;
    private boolean grounded;
    private static boolean gameOver2;
    private static short[] glowOffset = new short[2];
    private int attackerIndex;
    private int nextWaveDelay;
    private static boolean frozen;
    static boolean gameOver;
    private static long lastTickMillis;
    private static short lives;
    private static boolean fromRight;
    private static short coins;
    private static boolean inShop;
    private static short ammo;
    private static short bottomSlideX;
    private static boolean bottomFromRight;
    private static short bottomY;
    private static boolean bottomVisible;
    private static short shieldValue;
    private static short burstValue;
    private static short bottomPhase;
    private static short attackCount;
    private static short bonusPoints;
    static {
        frozen = false;
        lives = 1;
        fromRight = false;
        coins = 0;
        inShop = false;
        ammo = 0;
        bottomSlideX = 1;
        bottomFromRight = false;
        bottomY = 0;
        bottomVisible = false;
        shieldValue = 0;
        burstValue = 0;
        bottomPhase = 0;
        attackCount = 0;
        bonusPoints = 0;
    }

    /**
     * Kind -1 marks an empty sprite, so nothing below runs for it, not even the cooldown and flag
     * reset.
     */
    public final void updateState() {
        if (this.kind == -1) {
            return;
        }
        // The sprite index is copied only while kind is inside the engine's sprite table; larger
        // kinds keep whatever index the animator already had.
        if (this.kind < GameEngine.spriteTableCount) {
            this.animator.spriteIndex = GameEngine.spriteTableIndex[this.kind];
        }
        // These two resets run for every kind before the switch. Cases that break or return early
        // keep attackCooldown at 2 and actionFlags at 0.
        this.attackCooldown = 2;
        this.actionFlags = 0;
        switch (this.kind) {
        case 0:
            if (GameEngine.blockState == 0) {
                this.actionFrame = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.hitCount = 0;
                this.actionLocked = false;
                this.canAct = true;
                // Bit 8388608 is tested after actionFlags has just been cleared to 0 above.
                if ((this.hasActionFlag(8388608) == true)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.actionFrame = 12;// AM_SkillStart
                }
                return;
            }
            break;
        case 1:
            if (GameEngine.blockState == 0) {
                this.actionFrame = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.hitCount = 0;
                this.actionLocked = false;
                this.canAct = true;
                if ((this.hasActionFlag(8388608) == true)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.actionFrame = 12;// AM_SkillStart
                }
                return;

            }
            break;
        case 2:
        case 3:
        case 4:
            if (GameEngine.blockState == 0) {
                this.actionFrame = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.hitCount = 0;
                this.actionLocked = false;
                this.canAct = true;
                if ((this.hasActionFlag(8388608) == true)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.actionFrame = 12;// AM_SkillStart
                }
                return;
            }
            break;
        case 5:
            if (GameEngine.blockState == 0) {
                this.actionFrame = 12;// AM_SkillStart
                this.actionFlags = 0;
                this.hitCount = 0;
                this.actionLocked = false;
                this.canAct = true;
                if ((this.hasActionFlag(8388608) == true)) {
                    if (this.kind == 4) {
                        this.setActionFlags(196608);
                    }
                    this.actionFrame = 12;// AM_SkillStart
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
            // All these kinds enter the skill loop frame. The inner switch only decides which
            // action flags accompany it.
            if (GameEngine.blockState == 0) {
                this.actionFrame = 16;// AM_SkillLoop
                switch (this.kind) {
                case 6:
                case 29:
                case 36:
                    return;
                case 7:
                case 33:
                case 34:
                    this.setActionFlags(131072);
                    return;
                case 8:
                    if (this.actionId != 2) {
                        this.setActionFlags(131072);
                    }
                    return;
                case 35:
                    // For kind 35, action 0 also arms nextWaveDelay and sets the wider flag mask.
                    // Any other action gets the plain mask.
                    if (this.actionId == 0) {
                        this.nextWaveDelay = (1);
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
                this.actionFrame = 11;// AM_AutoMagic
                hasSpecialAttack = false;
            }
            break;
        case 24:
            if (GameEngine.blockState == 0) {
                this.statusFlags |= 0x10;
                this.actionFrame = 16;// AM_SkillLoop
            }
            break;
        case 25:// SPS_SCRIPT
            if (GameEngine.blockState != 0) {
                return;
            }
            switch (this.actionId) {
            case 7:
            case 8:
                // Actions 7 and 8 freeze the battle unless it is already over. In both cases they
                // fall through to the skill loop frame.
                if (gameOver) {
                    return;
                }
                frozen = true;
                break;
            case 11:
                this.actionFrame = 11;// AM_AutoMagic
                return;
            case 22:
            case 23:
                return;
            default:
                break;
            }
            this.actionFrame = 16;// AM_SkillLoop
            return;
        case 27:
            return;
        case 28:
            // Only one sprite holds focus at a time. Taking it clears the previous holder's
            // pending action, and combatTimer is used as the focus and entry index.
            GameEngine.focusLocked = true;
            // 只保留一个焦点精灵，旧的清除待处理动作
            if (GameEngine.focusSprite != null && GameEngine.focusSprite != this) {
                GameEngine.focusSprite.pendingAction = -1;
            }
            GameEngine.focusData = GameEngine.getFocusData(this.combatTimer);
            GameEngine.focusIndex = this.combatTimer;
            GameEngine.focusSprite = this;
            GameEngine.focusState = -1;
            // Bit 0x400 marks this entry as having been focused. combatTimer must be a valid index
            // into entryFlags.
            GameEngine.entryFlags[this.combatTimer] |= 0x400;
            break;
        case 41:
            return;
        default:
            break;
        }

    }

    /**
     * This must be called after initSkillTables, because counters is allocated there and is null
     * before that. The static fields reset here must match the values in the static initializer.
     */
    static void resetBattleVars() {
        counters[8] = (short) Sprite.baseHp;
        counters[9] = (short) 10;

        counters[11] = (short) GameEngine.teamIndex;
        counters[12] = (short) GameEngine.memberIndex;

        counters[14] = (short) GameEngine.getStat(6);

        // Slots 19 to 21 hold the tint colour. -1 in all three means no tint; syncStatusToArray
        // uses the same convention.
        counters[19] = -1;
        counters[20] = -1;
        counters[21] = -1;
        GameEngine.currentHp = Sprite.baseHp;
        GameEngine.tintActive = false;
        Sprite.aiReady = false;
        Sprite.frozen = false;
        GameEngine.resetBattle();
        // New arrays are created here rather than cleared, so any reference kept to the old arrays
        // does not see the reset.
        GameEngine.skillUsed = new boolean[2];
        GameEngine.noDamage = false;
        GameEngine.skillFlags = new boolean[2];
        GameEngine.selectedSkill = -1;
        Sprite.lives = 1;
        Sprite.fromRight = false;
        Sprite.coins = 0;
        Sprite.inShop = false;
        Sprite.ammo = 0;
        Sprite.bottomSlideX = 1;
        Sprite.bottomFromRight = false;
        Sprite.bottomY = 0;
        Sprite.bottomVisible = false;
        Sprite.shieldValue = 0;
        Sprite.burstValue = 0;
        Sprite.bottomPhase = 0;
        Sprite.attackCount = 0;
        Sprite.bonusPoints = 0;
    }

    /**
     * altPatterns is read at the end of loadBattleTables, so that method must run first whenever
     * flag 1 is clear. Otherwise altPatterns[0] is null.
     */
    static void initSkillTables() {
        // Row 0 stays all zero and row 1 copies the first pattern only when flag 1 is clear. A
        // zero in column 2 or 3 switches off the periodic MP gain in tickPeriodicEffects.
        Sprite.damageTable = new short[2][4];
        if (!GameEngine.hasFlag(1)) {
            Sprite.damageTable[1][0] = Sprite.altPatterns[0][0];
            Sprite.damageTable[1][1] = Sprite.altPatterns[0][1];
            Sprite.damageTable[1][2] = Sprite.altPatterns[0][2];
            Sprite.damageTable[1][3] = Sprite.altPatterns[0][3];
        }
        Sprite.counters = new short[30];
        GameEngine.battleFlag = false;
        Sprite.counters[10] = 0;
        Sprite.counters[15] = 0;
        Sprite.counters[16] = 0;
        GameEngine.battleCounter = 0;
        GameEngine.initBattle();
    }

    static void syncStatusToArray() {
        Sprite.counters[11] = (short) GameEngine.teamIndex;
        Sprite.counters[12] = (short) GameEngine.memberIndex;
        // Each value is narrowed to short, so anything outside -32768..32767 wraps.
        Sprite.counters[8] = (short) GameEngine.currentHp;
        Sprite.counters[9] = (short) GameEngine.hpLevel;
        Sprite.counters[23] = (short) GameEngine.statusValue;
        // The frozen state is stored as a number: 1 when frozen, 0 otherwise.
        if (Sprite.frozen) {
            Sprite.counters[24] = (short) 1;
        } else {
            Sprite.counters[24] = (short) 0;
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

    static void loadBattleTables() {
        Sprite.actorCount = GameEngine.readShort(167);
        Sprite.baseX = GameEngine.readShort(168);
        Sprite.count = GameEngine.readShort(175);
        Sprite.cellWidth = 120;
        Sprite.cellWidth = GameEngine.readShort(176);
        Sprite.regenTable = GameEngine.readShorts(178);
        Sprite.bonusTable = GameEngine.readShorts(179);
        // The HP read from the table is scaled. For example, 40 with an hpScale of 5 gives a base
        // HP of 200.
        Sprite.baseHp = GameEngine.readShort(181) * GameEngine.hpScale;
        Sprite.baseMp = GameEngine.readShort(182);
        Sprite.hitboxTable = new short[Sprite.actorCount][][];
        Sprite.aiTablesAlt = new short[Sprite.actorCount][][];
        final short[][] array = Projection.readTable(240, Sprite.actorCount);
        final short[][] array4 = Projection.readTable(246, Sprite.actorCount);
        // 每个角色的子表依次紧接存放，长度取自计数表
        int offset = 252;
        // The offset advances by each actor's row count, taken from column 0 of the count table.
        // With counts 3 and 2, actor 0 reads from 252 and actor 1 from 255.
        for (int n3 = 0; n3 < Sprite.actorCount; offset += array[n3][0], ++n3) {
            Sprite.hitboxTable[n3] = Projection.readTable(offset, array[n3][0]);
        }
        int offset2 = 372;
        for (int n6 = 0; n6 < Sprite.actorCount; offset2 += array4[n6][0], ++n6) {
            Sprite.aiTablesAlt[n6] = Projection.readTable(offset2, array4[n6][0]);
        }
        Projection.readTable(228, Sprite.actorCount);
        Sprite.initialPos = GameEngine.readShort(186);
        Sprite.collisionGrid = Projection.readTable(234, Sprite.actorCount);
        (Sprite.gridLayers = new short[2][][])[0] = Projection.readTable(486, Sprite.actorCount);
        Sprite.gridLayers[1] = Projection.readTable(492, Sprite.actorCount);
        Sprite.cooldownTable = Projection.readTable(498, Sprite.actorCount);
        Sprite.glowTable = Projection.readTable(462, Sprite.actorCount);
        // This table has two rows per actor. Row kind*2 holds (delay, value) pairs used by
        // getMoveDamage, and row kind*2+1 holds 4-value entries used by findSkillValue.
        Sprite.lootTable = Projection.readTable(468, Sprite.actorCount << 1);
        final short itemCount = GameEngine.readShort(199);
        GameEngine.itemTable = Projection.readTable(200, (int) itemCount);
        GameEngine.itemValueTable = Projection.readTable(214, (int) itemCount);
        Projection.readTable(187, Sprite.actorCount << 1);
        Projection.readTable(504, Sprite.actorCount);
        Projection.readTable(515, Sprite.actorCount << 1);
        Sprite.comboLimits = new short[3];
        // The three combo limits come from the consecutive slots 512, 513 and 514.
        for (int n7 = 0; n7 < 3; ++n7) {
            Sprite.comboLimits[n7] = GameEngine.readShort(n7 + 512);
        }
        // Reading starts actorCount*2 slots past 515, the same length passed to the read at 515
        // above.
        int offset3 = 515 + (Sprite.actorCount << 1);
        Sprite.animSequenceTable = new short[Sprite.actorCount][6][][];
        for (int n8 = 0; n8 < Sprite.actorCount; ++n8) {
            for (int n9 = 0; n9 < 6; ++n9) {
                // 每段以行数开头，每行 3 个值
                final int rowCount = GameEngine.readShort(offset3);
                Sprite.animSequenceTable[n8][n9] = Projection.readTable(offset3 + 1, rowCount * 3);
                // The segment header takes one slot. For example, rowCount 2 reads 6 values from
                // offset+1, and the next segment starts at offset+7.
                offset3 += rowCount * 3 + 1;
            }
        }
        // prepareTables runs before the last two tables are read. Anything it does cannot rely on
        // hitEffectTable or altPatterns from this load.
        GameEngine.prepareTables();
        Sprite.hitEffectTable = Projection.readTable(480, Sprite.actorCount);
        Sprite.altPatterns = Projection.readTable(169, Sprite.actorCount);
    }

    /**
     * Entries are triples (actionId, elapsed frame, effect id). Only the first match counts, and a
     * null row means this kind has no special hits.
     */
    private void checkSpecialHit() {
        final int kind = this.kind;
        final short[] array;
        if ((array = Sprite.hitEffectTable[kind]) == null) {
            return;
        }
        // Trailing values that do not fill a whole triple are ignored.
        for (int i = 0; i < array.length / 3; ++i) {
            final short n;
            if ((n = array[i * 3]) == this.actionId && this.elapsed == array[i * 3 + 1]) {
                // The effect is spawned only for sprites on row 277. A match still ends the search
                // for other sprites, with nothing spawned.
                if (isPlayerCharacter(this)) {
                    createSprite(25, array[i * 3 + 2],
                            this.posX, this.posY,
                            this.facingLeft);
                }
                return;
            }
        }
    }

    /** 按 delay 在表中查找对应的数值 */
    private int getMoveDamage() {
        if (GameEngine.noDamage) {
            return 0;
        }
        final int kind = this.kind;
        // The row is scanned in pairs (delay, value). It returns the value of the first pair whose
        // delay matches, and 0 when none does.
        for (int i = 0; i < Sprite.lootTable[kind << 1].length; i += 2) {
            if (this.delay != Sprite.lootTable[kind << 1][i]) {
                continue;
            }
            final int n2 = Sprite.lootTable[kind << 1][i + 1];
            return n2;
        }
        return 0;

    }

    /** 按攻击者的技能在表中查找对应的数值 */
    private int findSkillValue() {
        if (GameEngine.noDamage) {
            return 0;
        }
        int skill;
        // These cases turn the attacker's kind into a row index. Kinds not listed use their own
        // number, so they must still index a valid row: row kind*2+1.
        switch (skill = GameEngine.actors[this.attackerIndex].kind) {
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
            // Each entry has 4 values: (actor-kind column, actionId, counter, value). For example,
            // skill 3 reads row 7.
            for (int n2 = 0; n2 < Sprite.lootTable[(skill << 1) + 1].length; n2 += 4) {
                if (n2 >= Sprite.lootTable[(skill << 1) + 1].length) {
                    break;
                }
                final short n3 = Sprite.lootTable[(skill << 1) + 1][n2];
                final short n4 = Sprite.lootTable[(skill << 1) + 1][n2 + 1];
                final short n5 = Sprite.lootTable[(skill << 1) + 1][n2 + 2];
                final short n6 = Sprite.lootTable[(skill << 1) + 1][n2 + 3];
                int n7;
                // The attacker's kind is taken from playerOne when the slots match and from
                // playerTwo otherwise. Any other attacker is treated as playerTwo.
                if (this.attackerIndex == Sprite.playerOne.slotIndex) {
                    n7 = Sprite.playerOne.kind;
                } else {
                    n7 = Sprite.playerTwo.kind;
                }
                if (this.kind == GameEngine.actorKinds[n7][n3] && n4 == this.actionId
                        && n5 == this.counter) {
                    final int n8 = n6;
                    return n8;
                }
                continue;
            }
            return 0;
        } catch (Exception ex) {
            System.out.println("skill ID:" + skill);
            return 0;
        }
    }

    private void playGlowEffect() {
        final int kind = this.kind;
        // Triples are (actionId, elapsed frame, glow id). A match spawns that glow plus effect 4.
        // With no match, effect 3 is spawned instead.
        for (int i = 0; i < Sprite.glowTable[kind].length / 3; ++i) {
            final short n = Sprite.glowTable[kind][i * 3];
            final short n2 = Sprite.glowTable[kind][i * 3 + 1];
            final short n3 = Sprite.glowTable[kind][i * 3 + 2];
            if (this.actionId == n && this.elapsed == n2) {
                System.out
                        .println(new StringBuffer().append("daoguang_id:").append(n3).toString());
                createSprite(25, n3,
                        Sprite.glowOffset[0] << 8, Sprite.glowOffset[1] << 8, this.facingLeft);
                createSprite(25, 4,
                        Sprite.glowOffset[0] << 8, Sprite.glowOffset[1] << 8, this.facingLeft);
                return;
            }
        }
        createSprite(25, 3,
                Sprite.glowOffset[0] << 8, Sprite.glowOffset[1] << 8, this.facingLeft);
    }

    /**
     * Row layout: actionId, then groups of 4 (elapsed, red, green, blue). A row of length 9 holds
     * 2 groups. The first group whose frame matches sets the tint.
     */
    private void applyEffectTable(final short[][][] array) {
        final int kind = this.kind;
        for (int i = 0; i < array[kind].length; ++i) {
            final short n;
            if ((n = array[kind][i][0]) != this.actionId) {
                continue;
            }
            for (int n3 = 0; n3 < (array[kind][i].length - 1) / 4; ++n3) {
                if (this.elapsed != array[kind][i][1 + (n3 << 2)]) {
                    continue;
                }
                GameEngine.tintActive = true;
                GameEngine.tintRed = array[kind][i][2 + (n3 << 2)];
                GameEngine.tintGreen = array[kind][i][3 + (n3 << 2)];
                GameEngine.tintBlue = array[kind][i][4 + (n3 << 2)];
                return;
            }
        }
    }

    private static void sendAttackOrder(final Sprite sprite) {
        sprite.setAnimation(64, true);
    }

    private void releaseKillActor() {
        // playerTwo is stored as 1 and every other sprite as 0.
        this.attackTimer = ((this != Sprite.playerTwo) ? 0 : 1);
        System.out.println(">>---m_nReleaseKillActor:" + this.attackTimer);
    }

    /** 释放技能（能力 2） */
    private void performSkillOne() {

        if (!isPlayerCharacter(this)) {
            return;
        }

        // Only playerOne is gated here. Without flag 2 it needs at least 30 of stat 3. With flag 2
        // while linked, a busy engine cancels the skill before the ability is spent.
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
            // The command is sent when flag 2 is set, unless the link is up with linkState 0.
            if (GameEngine.hasFlag(2)
                    && (!GameEngine.isLinked() || GameEngine.linkState != 0)) {
                GameEngine.sendCommand(11);
            }
        }
        this.releaseKillActor();

        this.tryNotifyAction(2);
        this.notifyPlayer(8);
        // The state follows the kind, in steps of 5 from 40. collisionFlags is indexed by that
        // state, so the state must be set before setActionFlags.
        switch (this.kind) {
        case 0:
            this.state = 40;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 45;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 50;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 55;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            // For kind 3 the animation moves with the ability level. For example, level 2 plays
            // 67.
            this.setAnimation(this.getAbilityLevel(2) + 65, true);
            this.reduceMpCost();
            break;
        case 4:
            this.state = 60;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 65;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(65, true);
            this.reduceMpCost();
            break;
        }
    }

    /** 释放技能（能力 1） */
    private void performSkillTwo() {
        if (!isPlayerCharacter(this)) {
            return;
        }

        // This works like performSkillOne, but the stat-3 threshold is 50, and a locked engine
        // cancels the skill when flag 2 is clear.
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
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(70, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 46;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(69, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 51;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(67, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 56;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        case 4:
            this.state = 61;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 66;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(68, true);
            this.reduceMpCost();
            break;
        }
    }

    /**
     * Nothing is sent when flag 2 is set. Action 0 is not sent for playerOne, and other actions
     * are not sent for playerTwo.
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
        if (!isPlayerCharacter(this)) {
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
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(77, true);
            this.reduceMpCost();
            break;
        case 1:
            this.state = 49;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(73, true);
            this.reduceMpCost();
            break;
        case 2:
            this.state = 54;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(71, true);
            this.reduceMpCost();
            break;
        case 3:
            this.state = 59;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(72, true);
            this.reduceMpCost();
            // Kind 3 calls the extra engine hook only when the caster is playerTwo.
            if (this == Sprite.playerTwo) {
                GameEngine.onSpecialSkill();
            }
            break;
        case 4:
            this.state = 63;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(73, true);
            this.reduceMpCost();
            break;
        case 5:
            this.state = 69;
            this.setActionFlags(Sprite.collisionFlags[this.state]);
            this.setAnimation(72, true);
            this.reduceMpCost();
            break;
        }
    }

    final void registerPlayerOne() {
        Sprite.playerOne = this;
        this.attackCooldown = 0;
        if (!GameEngine.hasFlag(1)) {
            GameEngine.initPlayerOne();
            return;
        }
        // With flag 1 the state is reset here. Without it, the engine's initializer decides the
        // state and this method returns before touching it.
        this.state = 0;
    }

    final void registerPlayerTwo() {
        Sprite.playerTwo = this;
        this.attackCooldown = 1;
        if (!GameEngine.hasFlag(1)) {
            GameEngine.initPlayerTwo();
            return;
        }
        this.state = 0;
    }

    /**
     * This replaces all existing flags. Use addActionFlags to keep them.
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
        // Bits 256 and 16 always read as clear while extra bit 1 is set in comboTimer.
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
        if ((this.comboTimer & n) != 0x0) {
            return true;
        }
        return false;
    }

    /** 清理extra标识 */
    private void clearExtraFlag(final int n) {
        this.comboTimer &= ~n;
    }

    private void tickPeriodicEffects() {
        // regenTable[0] is the period in frames and must be nonzero, or the modulo throws
        // ArithmeticException.
        if (GameEngine.frameCount % Sprite.regenTable[0] == 0) {
            this.addMp(Sprite.regenTable[1]);
        }
        if (this == Sprite.playerOne) {
            // Both period and amount must be nonzero. The zero check also keeps the modulo from
            // dividing by zero.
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

    private void tickRegen() {
        // Only active with flag 16. bonusTable[0] is the period and must be nonzero.
        if (!GameEngine.hasFlag(16)) {
            return;
        }
        if (GameEngine.frameCount % Sprite.bonusTable[0] == 0) {
            if (this == Sprite.playerOne) {
                // playerOne gains 3 of stat 5, capped at stat 6. Other sprites gain bonusTable[1]
                // in counters[14], capped at cellWidth.
                GameEngine.addStat(5, 3);
                if (GameEngine.getStat(5) > GameEngine.getStat(6)) {
                    GameEngine.setStat(5, GameEngine.getStat(6));
                }
            } else {
                Sprite.counters[14] += Sprite.bonusTable[1];
                if (Sprite.counters[14] > Sprite.cellWidth) {
                    Sprite.counters[14] = (short) Sprite.cellWidth;
                }
            }
        }
    }

    /** 减少法术点消耗 */
    private void reduceMpCost() {
        // Only playerOne is affected, and only while flag 2 is clear. Stat 3 is floored at 0 and
        // the use is recorded in skillUsed[0]; no amount is subtracted here.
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

    private void adjustRage(final int n) {
        if (GameEngine.hasFlag(2)) {
            return;
        }
        // playerOne always gains, capped at stat 4. For example, 95 plus 10 with a cap of 100
        // gives 100. Other sprites drain stat 3, floored at 0, only in drain mode.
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

    private void addMp(final int n) {
        if (GameEngine.hasFlag(2)) {
            return;
        }
        // Only playerOne's MP changes, and the result never exceeds stat 4.
        if (this == Sprite.playerOne) {
            GameEngine.addStat(3, n);
            if (GameEngine.getStat(3) >= GameEngine.getStat(4)) {
                GameEngine.setStat(3, GameEngine.getStat(4));
            }
        }
    }

    /** 纵坐标（定点数的整数部分）是否为 277 */
    private static boolean isPlayerCharacter(final Sprite sprite) {
        // posY has 8 fractional bits, so every value from 70912 to 71167 passes.
        if (sprite.posY >> 8 == 277) {
            return true;
        }
        return false;
    }

    /** 开启红色着色 */
    private static void setFlagColor(final int n) {
        // Every listed value gives full red. Any other value still turns tinting on, with the
        // colour (0, 0, 0).
        int travision = 0;
        switch (n) {
        case 0:
            travision = 255;
            break;
        case 1:
            travision = 255;
            break;
        case 2:
            travision = 255;
            break;
        case 3:
            travision = 255;
            break;
        case 4:
            travision = 255;
            break;
        case 5:
            travision = 255;
            break;
        }
        GameEngine.tintActive = true;
        GameEngine.setTint(travision, 0, 0);
    }

    /**
     * This returns a pair of values. For input 2 and any unlisted value, both are 0.
     */
    private static int[] getAnimRange(final int n) {
        int n2 = 0;
        int n3 = 0;
        switch (n) {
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

    public static void resetBattleState() {
        gameOver2 = false;
        lastTickMillis = 0L;
    }

    static {
        // Static initializers run in textual order, so these fields are set after the first static
        // block.
        Sprite.abilityLevelsBackup = new byte[5];
        Sprite.comboLimit = 6;
    }
}
