import java.util.Random;

public final class Sprite {
    static Sprite playerOne;
    static Sprite playerTwo;
    int slotIndex;
    int subType;
    int actionId;
    private boolean actionLocked;
    private short[] frameData;
    private boolean flipVertical;
    boolean facingLeft;
    int state;
    private int counter;
    public static byte[] animFrames = new byte[5];
    public static byte[] baseCooldowns = new byte[5];
    private boolean abilityUsed;
    /**
     * Positions and velocities are fixed point with 8 fraction bits; bounds are whole pixels.
     */
    int posX;
    int posY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    int lifeTime;
    int kind;
    private int stateTimer;
    private int actionFrame;
    private boolean active;
    static boolean bonusEnabled = false;
    /**
     * Scratch box {left, top, right, bottom} in pixels shared by every sprite. It is valid only
     * until the next computeBounds into it.
     */
    static short[] bounds = new short[4];
    private static short[] cachedBounds = new short[4];
    public static short[] counters;
    private static int tempCount;
    private static short[][] damageTable;
    private static short[][][] animTable;
    private static short[][] cooldownTable;
    private static short[][][] hitReactionTable;
    private static short[][] skillHitTable;
    private static short[][] lootTable;
    private static short[][] glowTable;
    private int hitCount;
    private int comboTimer;
    private int combatTimer;
    private boolean finished;
    private boolean blocking;
    private int attackDelay;
    private static int aggression;
    private Random rng = new Random();
    private static short[][][] gridLayers;
    private boolean[] actedFlags = new boolean[4];
    private static short[] glowOffset = new short[2];
    static int comboCount2;
    /**
     * attackCost and attackPower are indexed by aggression, so aggression must stay in 0..4.
     */
    private static int[] attackCost = { 1, 1, 2, 2, 3 };
    private static int[] attackPower = { 1, 2, 2, 2, 2 };
    /**
     * Slot of the sprite that owns this projectile or helper; its owner's hits skip it.
     */
    private int attackerIndex;
    private int nextWaveDelay;
    private Sprite linkedSprite = null;

    /**
     * Applies one hit from attacker to this sprite. Player units are looked up in
     * hitReactionTable[0] by attacker kind; projectiles are looked up in hitReactionTable[1] under
     * their owner's character. A guarded hit returns before registerHit and dealDamage, so it
     * never costs HP.
     */
    private void resolveHit(Sprite attacker, short[] attackBox, short[] targetBox) {
        if (attacker == playerOne) {
            System.out.println("DAMN>>>>>>>>>");
            Game.debugDump();
            System.out.println(new StringBuffer().append("!!!!!!!!gameState:").append(playerOne.state).toString());
        }
        int tableIndex = 0;
        // Cleared on every hit and set only when the hit is guarded, so it always describes the
        // latest hit.
        actedFlags[0] = false;
        int kindIndex = attacker.kind;
        if (!isPlayerUnit(attacker.kind)) {
            // projectile: look up the owning player's character
            tableIndex = 1;
            if (attacker.attackerIndex == playerOne.slotIndex) {
                kindIndex = playerOne.kind;
            } else {
                kindIndex = playerTwo.kind;
            }
            // skillHitTable rows hold three shorts: slot, action and frame. slot indexes
            // Game.characterKinds for the owner's character.
            for (short s1 = 0; s1 < skillHitTable[kindIndex].length; s1 += 3) {
                short slot = skillHitTable[kindIndex][s1];
                short action = skillHitTable[kindIndex][s1 + 1];
                short frame = skillHitTable[kindIndex][s1 + 2];
                if (attacker.kind == Game.characterKinds[kindIndex][slot] && attacker.actionId == action
                        && attacker.actionFrame == frame) {
                    addActionFlags(64);
                    break;
                }
            }
        }
        // Rows are four shorts (action, frame, effect type, effect arg) for units and five for
        // projectiles, whose first short is a character slot.
        if (tableIndex == 0) {
            for (short s1 = 0; s1 < hitReactionTable[tableIndex][kindIndex].length; s1 += 4) {
                if (attacker.actionId == hitReactionTable[tableIndex][kindIndex][s1]
                        && attacker.actionFrame == hitReactionTable[tableIndex][kindIndex][s1 + 1]) {
                    Game.effectType = (byte) hitReactionTable[tableIndex][kindIndex][s1 + 2];
                    Game.startEffect(hitReactionTable[tableIndex][kindIndex][s1 + 3]);
                    break;
                }
            }
        } else if (tableIndex == 1) {
            for (short s1 = 0; s1 < hitReactionTable[tableIndex][kindIndex].length; s1 += 5) {
                if (attacker.kind == Game.characterKinds[kindIndex][hitReactionTable[tableIndex][kindIndex][s1]]
                        && attacker.actionId == hitReactionTable[tableIndex][kindIndex][s1 + 1]
                        && attacker.actionFrame == hitReactionTable[tableIndex][kindIndex][s1 + 2]) {
                    Game.effectType = (byte) hitReactionTable[tableIndex][kindIndex][s1 + 3];
                    Game.startEffect(hitReactionTable[tableIndex][kindIndex][s1 + 4]);
                    break;
                }
            }
        }
        // Target states 73, 77, 70, 88 and 90 get no guard or stagger reaction, but the hit is
        // still registered and damage still applies below.
        if (state != 73 && state != 77 && state != 70 && state != 88 && state != 90) {
            // State 86 spawns a kind-8 sprite that lives 16 ticks instead of reacting.
            if (state == 86) {
                createSprite(8, 2, posX, posY, facingLeft).lifeTime = 16;
            } else {
                if (hasActionFlag(16) || hasActionFlag(128)) {
                    // guarding
                    attacker.computeImpactPoint(attackBox, targetBox);
                    // Guard meter: stat 5 for player one, counters[14] for player two. Any other
                    // sprite leaves here with no guard handling and no damage.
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
                            if (Game.hasStatus(16)) {
                                Game.addStat(5, -attacker.getMoveDamage());
                                if (Game.getStat(5) < 0) {
                                    Game.setStat(5, 0);
                                }
                            }
                        } else if (Game.hasStatus(16)) {
                            counters[counterIndex] -= attacker.getMoveDamage();
                        }
                    } else if (this == playerOne) {
                        System.out.println("\u53d7\u5230\u6280\u80fd\u4f24\u5bb3 ");
                        if (Game.hasStatus(16)) {
                            Game.addStat(5, -attacker.findSkillValue());
                            if (Game.getStat(5) < 0) {
                                Game.setStat(5, 0);
                            }
                        }
                    } else if (Game.hasStatus(16)) {
                        counters[counterIndex] -= attacker.findSkillValue();
                    }
                    // Only flag 16 can break; with flag 128 alone the guard holds even at zero.
                    boolean guardBroken = counterIndex == 13 ? Game.getStat(5) <= 0 : counters[14] <= 0;
                    if (guardBroken && hasActionFlag(16)) {
                        state = 34;
                        setActionFlags(collisionFlags[state]);
                        setAnimation(12, true);
                        createSprite(25, 6, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                        return;
                    }
                    // The spark goes on the front edge of this sprite's box, at its vertical
                    // middle.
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
                // State 81 suppresses the reaction but still takes damage.
                if (state != 81) {
                    if (hasActionFlag(64)) {
                        startAttack(attacker);
                    } else if (state == 21) {
                        if (hasExtraFlag(16)) {
                            clearAttackState();
                        } else {
                            state = 21;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(15, true);
                        }
                    } else if (state != 22 && state != 74 && state != 75 && state != 83) {
                        // States 22, 74, 75 and 83 keep their state; 83 is the grabbed state set
                        // in updateByPhase.
                        if (hasExtraFlag(16)) {
                            clearAttackState();
                        } else {
                            state = 21;
                            setActionFlags(collisionFlags[state]);
                            setAnimation(15, true);
                        }
                    }
                }
            }
        }
        Game.registerHit(this);
        dealDamage(attacker);
    }

    /**
     * Turns to face the attacker, or the projectile's owner, before entering the hit state.
     */
    private void startAttack(Sprite attacker) {
        if (isPlayerUnit(attacker.kind)) {
            if (attacker.posX < posX) {
                facingLeft = true;
            }
            else {
                facingLeft = false;
            }
        }
        else if (Game.sprites[attacker.attackerIndex].posX < posX) {
            // Projectiles are faced by their owner's position, found through attackerIndex.
            facingLeft = true;
        }
        else {
            facingLeft = false;
        }
        // Flag 16777216 gives state 82. Animation 43 and the blocking flag are used only once
        // either player has finished.
        if (hasActionFlag(16777216)) {
            if (!playerTwo.finished && !playerOne.finished) {
                state = 82;
                setActionFlags(collisionFlags[state]);
                setAnimation(17, true);
                Game.effectType = 3;
                Game.startEffect(10);
                return;
            }
            System.out.println("YES");
            blocking = true;
            state = 82;
            setActionFlags(collisionFlags[state]);
            setAnimation(43, true);
            Game.effectType = 3;
            Game.startEffect(10);
            return;
        }
        state = 18;
        setActionFlags(collisionFlags[state]);
        setAnimation(18, true);
    }

    /**
     * Midpoint between the first box's leading edge and the second box's near edge; y is the first
     * box's vertical middle. Example: first {100,40,130,80} and second {120,..,160,..}, facing
     * right, give (125, 60).
     */
    private void computeImpactPoint(short[] first, short[] second) {
        if (facingLeft) {
            glowOffset[0] = (short) (first[0] + second[2] >> 1);
        }
        else {
            glowOffset[0] = (short) (first[2] + second[0] >> 1);
        }
        glowOffset[1] = (short) (first[1] + first[3] >> 1);
    }

    /**
     * Damage always comes out at least 1, unless status 2 zeroes it afterwards for player one.
     */
    private void dealDamage(Sprite attacker) {
        if (Game.damageDisabled) {
            return;
        }
        if (this == playerOne) {
            // Player one: defence gap + move or skill damage + rage bonus +
            // attackPower[aggression].
            int damage = damageTable[1][0] - damageTable[0][1];
            if (isPlayerUnit(attacker.kind)) {
                damage += attacker.getMoveDamage();
            }
            else {
                damage += attacker.findSkillValue();
            }
            if (!Game.hasStatus(2) && Game.isRageMode()) {
                // Rage adds one point per ten earlier rage hits; after 25 hits the bonus is 2. The
                // count rises after use.
                damage += comboCount2 / 10;
                ++comboCount2;
            }
            if ((damage += attackPower[aggression]) <= 0) {
                damage = 1;
            }
            System.out.println(new StringBuffer().append("\u653b\u51fb\u529b:").append(damage).toString());
            if (Game.hasStatus(2)) {
                damage = 0;
            }
            // While item 12 is held, player one's HP does not drop.
            if (Game.getItemCount(12) == 0) {
                Game.addStat(1, -damage);
            }
            // Only a negative HP starts the revive or kill below.
            if (Game.getStat(1) < 0) {
                // Reviving spends one item 1 and refills stat 1 from stat 2 and stat 3 from stat
                // 4.
                if (Game.getItemCount(1) > 0) {
                    Game.useItem(1);
                    Game.setStat(1, Game.getStat(2));
                    Game.setStat(3, Game.getStat(4));
                    System.out.println("YES");
                    Game.triggerEvent(175);
                }
                else {
                    Game.setStat(1, 0);
                    recordKill(attacker);
                }
            }
        }
        else if (this == playerTwo) {
            // Player two: base 3, move 4, difficulty 2 and aggression 4 give 3+4+2+1-3 = 7.
            int damage = damageTable[0][0] - damageTable[1][1];
            if (isPlayerUnit(attacker.kind)) {
                damage += attacker.getMoveDamage();
                damage += Game.getDifficultyBonus();
                System.out.println(new StringBuffer().append("$$$$$$$$$$$$$$$:").append(damage).toString());
            }
            else {
                // Projectiles add one to the skill value and use half the difficulty bonus plus
                // one.
                damage += attacker.findSkillValue() + 1;
                damage += (Game.getDifficultyBonus() >> 1) + 1;
            }
            if ((damage = damage + 1 - attackCost[aggression]) <= 0) {
                damage = 1;
            }
            Game.opponentHp -= damage;
            if (Game.opponentHp <= 0) {
                Game.opponentHp = 0;
                if (!Game.hasStatus(2)) {
                    recordKill(attacker);
                }
            }
        }
    }

    /**
     * Knocks this sprite down facing the killer. Win counters and round end are skipped when
     * damage is disabled.
     */
    private void recordKill(Sprite killer) {
        if (killer.hasExtraFlag(32)) {
            killer.clearExtraFlag(32);
        }
        state = 18;
        setActionFlags(collisionFlags[state]);
        // Flag 8388608 marks spawned helper units. Like projectiles, they are credited to their
        // owner through attackerIndex.
        if (isPlayerUnit(killer.kind) && !killer.hasActionFlag(8388608)) {
            if (killer.posX < posX) {
                facingLeft = true;
            }
            else {
                facingLeft = false;
            }
        }
        else if (Game.sprites[killer.attackerIndex].posX < posX) {
            facingLeft = true;
        }
        else {
            facingLeft = false;
        }
        setAnimation(18, true);
        if (!Game.damageDisabled) {
            if (isPlayerUnit(killer.kind) && !killer.hasActionFlag(8388608)) {
                if (killer == playerOne) {
                    Game.lastWinner = 0;
                    // counters[15] counts player one's wins and counters[16] counts player two's.
                    counters[15]++;
                }
                else {
                    Game.lastWinner = 1;
                    counters[16]++;
                }
            }
            else if (Game.sprites[killer.attackerIndex] == playerOne) {
                Game.lastWinner = 0;
                counters[15]++;
            }
            else {
                Game.lastWinner = 1;
                counters[16]++;
            }
            Game.endRound();
        }
    }

    /**
     * Kinds 0 to 5 are fighters; every other kind is treated as a projectile or effect.
     */
    static boolean isPlayerUnit(int kind) {
        return kind >= 0 && kind <= 5;
    }

    /**
     * The view is 240 px wide and scrolls once this sprite is within 80 px of the side it moves
     * toward. The camera stays within [0, stageWidth - 240], and the other fighter must stay in
     * view, so the mover is pushed back instead.
     */
    private void scrollCamera(Sprite other) {
        if (velX < 0) {
            computeBounds(0, bounds);
            if ((posX >> 8) - Game.cameraX < 80) {
                final int camX = velX >> 8;
                Game.cameraX += camX;
                if (bounds[0] < 0) {
                    // - binds tighter than <<, so this shifts the whole pixel difference into
                    // fixed point.
                    posX += 0 - bounds[0] << 8;
                    Game.cameraX = 0;
                }
                else if (Game.cameraX < 0) {
                    Game.cameraX = 0;
                }
                other.computeBounds(0, cachedBounds);
                if (cachedBounds[2] > Game.cameraX + 240) {
                    final int dx = cachedBounds[2] - (Game.cameraX + 240);
                    Game.cameraX += dx;
                    if (bounds[0] < Game.cameraX) {
                        posX += Game.cameraX - bounds[0] << 8;
                    }
                    return;
                }
            }
        }
        else if (velX > 0) {
            computeBounds(0, bounds);
            if ((posX >> 8) - (Game.cameraX + 240) > -80) {
                final int camX = velX >> 8;
                Game.cameraX += camX;
                if (bounds[2] > Game.stageWidth) {
                    posX -= bounds[2] - Game.stageWidth << 8;
                    Game.cameraX = Game.stageWidth - 240;
                }
                else if (Game.cameraX + 240 > Game.stageWidth) {
                    Game.cameraX = Game.stageWidth - 240;
                }
                other.computeBounds(0, cachedBounds);
                if (cachedBounds[0] < Game.cameraX) {
                    final int dx = Game.cameraX - cachedBounds[0];
                    Game.cameraX -= dx;
                    if (bounds[2] > Game.cameraX + 240) {
                        posX -= dx << 8;
                    }
                }
            }
        }
    }

    /**
     * In separateOverlap, cachedBounds holds this sprite and bounds holds the other. This sprite
     * moves left by the full overlap and the other right by half. Example: overlap 10 gives -10
     * and +5 px. At the stage's right edge, the other stops at the edge and this sprite takes the
     * rest.
     */
    private void pushApartLeft(Sprite other) {
        final int overlap = cachedBounds[2] - bounds[0];
        if (bounds[2] + overlap > Game.stageWidth) {
            other.posX += Game.stageWidth - bounds[2] << 8;
            posX -= bounds[2] + overlap - Game.stageWidth << 8;
        }
        else {
            posX -= overlap << 8;
            other.posX += overlap >> 1 << 8;
        }
    }

    /**
     * Mirror of pushApartLeft; at the left stage edge the other stops at 0.
     */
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

    /**
     * Pushes two overlapping fighters apart, then keeps this sprite inside the camera view. Flags
     * 4194304 and 512 on either sprite turn separation off.
     */
    private void separateOverlap(Sprite other) {
        if (hasActionFlag(4194304) || other.hasActionFlag(4194304)) {
            return;
        }
        if (hasActionFlag(512) || other.hasActionFlag(512)) {
            return;
        }
        other.computeBounds(0, bounds);
        boolean overlapping = false;
        // A zero-size box means the sprite has no body box this frame.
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
            // A moving sprite is pushed back against its own motion. A still one is moved by
            // comparing centers.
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
                    posX += Math.abs(cachedBounds[0] << 8);
                }
                else {
                    posX -= overlap << 8;
                }
            }
            else if (centerX(cachedBounds) > centerX(bounds)) {
                final int overlap = bounds[2] - cachedBounds[0];
                if (cachedBounds[2] + overlap > Game.stageWidth) {
                    posX += Game.stageWidth - cachedBounds[2] << 8;
                    other.posX -= cachedBounds[2] + overlap - Game.stageWidth << 8;
                }
                else {
                    posX += overlap << 8;
                }
            }
            else {
                // same center: nudge one of them and try again
                if (cachedBounds[0] == 0) {
                    // 512 is 2 px in fixed point. The nudge goes away from any stage edge, and the
                    // recursion then resolves the now unequal centers.
                    other.posX += 512;
                }
                else if (bounds[0] == 0) {
                    posX += 512;
                }
                else if (cachedBounds[2] == Game.stageWidth) {
                    other.posX -= 512;
                }
                else {
                    final short rightEdge = bounds[2];
                    posX -= 512;
                }
                separateOverlap(other);
            }
        }
        // Runs even without overlap, so this sprite never leaves the 240 px view.
        computeBounds(0, bounds);
        if (bounds[0] < Game.cameraX) {
            posX += Game.cameraX - bounds[0] << 8;
        }
        if (bounds[2] > Game.cameraX + 240) {
            posX -= bounds[2] - (Game.cameraX + 240) << 8;
        }
    }

    /**
     * Example: box {10,_,30,_} gives 20.
     */
    private static int centerX(short[] box) {
        final int width = box[2] - box[0];
        return (width >> 1) + box[0];
    }

    /**
     * Spawns at the top-left of whatever bounds currently holds, so fill bounds first. May return
     * null.
     */
    private Sprite spawnUnit(Sprite owner, int kind, int flags) {
        Sprite sprite;
        if ((sprite = createSprite(kind, flags, bounds[0] << 8, bounds[1] << 8, facingLeft)) != null) {
            sprite.attackerIndex = owner.slotIndex;
        }
        return sprite;
    }

    /**
     * Flag 8388608 hides the helper from fighter hit checks and credits its kills to owner.
     */
    private Sprite spawnUnitAt(Sprite owner, int kind, int flags) {
        final Sprite sprite = createSprite(kind, flags, bounds[0] << 8, bounds[1] << 8, facingLeft);
        sprite.addActionFlags(8388608);
        sprite.attackerIndex = owner.slotIndex;
        return sprite;
    }

    /**
     * Body box 3 with zero width means no emitter this frame. The effect faces opposite to this
     * sprite.
     */
    private void emitProjectile() {
        computeBounds(3, bounds);
        if (bounds[0] != bounds[2]) {
            final boolean flipped = !facingLeft;
            createSprite(25, 12, bounds[0] << 8, bounds[1] << 8, flipped);
        }
    }

    /**
     * Hits every fighter except the owner, this sprite, flag-256 sprites and helpers. Touching an
     * opposing flag-65536 sprite switches it to animation nextWaveDelay. Then moves one step.
     */
    private void advanceWithCollisions() {
        short next;
        for (int index = Game.headIndex; index >= 0; index = next) {
            // The next link is read before the body runs hit handling and spawning.
            next = Game.nextIndex[index];
            final Sprite sprite = Game.sprites[index];
            if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                if (sprite.slotIndex != attackerIndex && sprite != this && !sprite.hasActionFlag(256)) {
                    sprite.computeBounds(0, bounds);
                    if (intersects(bounds)) {
                        computeImpactPoint(cachedBounds, bounds);
                        createSprite(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                        sprite.resolveHit(this, cachedBounds, bounds);
                        if (sprite.hasActionFlag(16)) {
                            sprite.state = 33;
                            sprite.setActionFlags(collisionFlags[sprite.state]);
                            sprite.setAnimation(54, false);
                        }
                    }
                }
            }
            else if (sprite.hasActionFlag(65536) && sprite != this && sprite.attackerIndex != attackerIndex) {
                sprite.computeBounds(0, bounds);
                if (intersects(bounds)) {
                    sprite.setAnimation(sprite.nextWaveDelay, true);
                }
            }
        }
        // A set active flag removes this sprite after its hit pass.
        if (active) {
            Game.removeSprite(slotIndex);
        }
        // Position advances with the old velocity before acceleration is added.
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
    }

    /**
     * Same hit pass as advanceWithCollisions, without the self check and without moving.
     */
    private void collideWithUnits() {
        short next;
        for (int index = Game.headIndex; index >= 0; index = next) {
            next = Game.nextIndex[index];
            final Sprite sprite = Game.sprites[index];
            if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                if (sprite.slotIndex != attackerIndex && !sprite.hasActionFlag(256)) {
                    sprite.computeBounds(0, bounds);
                    if (intersects(bounds)) {
                        computeImpactPoint(cachedBounds, bounds);
                        createSprite(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                        sprite.resolveHit(this, cachedBounds, bounds);
                        if (sprite.hasActionFlag(16)) {
                            sprite.state = 33;
                            sprite.setActionFlags(collisionFlags[sprite.state]);
                            sprite.setAnimation(54, false);
                        }
                    }
                }
            }
            else if (sprite.hasActionFlag(65536) && sprite != this && sprite.attackerIndex != attackerIndex) {
                sprite.computeBounds(0, bounds);
                if (intersects(bounds)) {
                    sprite.setAnimation(sprite.nextWaveDelay, true);
                }
            }
        }
        if (active) {
            Game.removeSprite(slotIndex);
        }
    }

    /**
     * actionId 0/1 grabs and 2/3 carries: a phase-0 hit on an unguarded fighter stores it in
     * linkedSprite.
     */
    private void updateByPhase() {
        switch (actionId) {
            case 0:
            case 1: {
                short next;
                for (int index = Game.headIndex; index >= 0; index = next) {
                    next = Game.nextIndex[index];
                    final Sprite sprite = Game.sprites[index];
                    if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                        if (sprite.slotIndex != attackerIndex && !sprite.hasActionFlag(256)) {
                            sprite.computeBounds(0, bounds);
                            if (intersects(bounds)) {
                                computeImpactPoint(cachedBounds, bounds);
                                createSprite(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                sprite.resolveHit(this, cachedBounds, bounds);
                                if (sprite.hasActionFlag(16)) {
                                    sprite.state = 33;
                                    sprite.setActionFlags(collisionFlags[sprite.state]);
                                    sprite.setAnimation(54, false);
                                }
                                else if (actionId == 0) {
                                    // Grab: the target goes to state 83 until phase 3 releases it.
                                    setAnimation(3, true);
                                    sprite.state = 83;
                                    sprite.setActionFlags(collisionFlags[sprite.state]);
                                    sprite.setAnimation(37, false);
                                    linkedSprite = sprite;
                                }
                                if (actionId == 2) {
                                    setAnimation(1, false);
                                }
                            }
                        }
                    }
                    else if (sprite.hasActionFlag(65536) && sprite != this && sprite.attackerIndex != attackerIndex) {
                        sprite.computeBounds(0, bounds);
                        if (intersects(bounds)) {
                            if (actionId == 0) {
                                setAnimation(1, true);
                            }
                            sprite.setAnimation(sprite.nextWaveDelay, true);
                        }
                    }
                }
                computeBounds(0, bounds);
                if (actionId == 1 && active) {
                    Game.removeSprite(slotIndex);
                }
                break;
            }
            // Phases 2 and 3 show a hit spark but never call resolveHit, so they deal no damage.
            case 2:
            case 3: {
                short next;
                for (int index = Game.headIndex; index >= 0; index = next) {
                    next = Game.nextIndex[index];
                    final Sprite sprite = Game.sprites[index];
                    if (isPlayerUnit(sprite.kind) && !sprite.hasActionFlag(8388608)) {
                        if (sprite.slotIndex != attackerIndex && !sprite.hasActionFlag(256)) {
                            sprite.computeBounds(0, bounds);
                            if (intersects(bounds)) {
                                computeImpactPoint(cachedBounds, bounds);
                                createSprite(25, 3, glowOffset[0] << 8, glowOffset[1] << 8, facingLeft);
                                if (sprite.hasActionFlag(16)) {
                                    sprite.state = 33;
                                    sprite.setActionFlags(collisionFlags[sprite.state]);
                                    sprite.setAnimation(54, false);
                                    setAnimation(1, true);
                                }
                                else if (actionId == 2) {
                                    setAnimation(1, true);
                                }
                            }
                        }
                    }
                    else if (sprite.hasActionFlag(65536) && sprite != this && sprite.attackerIndex != attackerIndex) {
                        sprite.computeBounds(0, bounds);
                        if (intersects(bounds)) {
                            sprite.setAnimation(sprite.nextWaveDelay, true);
                        }
                    }
                }
                computeBounds(0, bounds);
                // remove once it has left the visible area
                if (facingLeft) {
                    if (bounds[2] < Game.cameraX) {
                        Game.removeSprite(slotIndex);
                        break;
                    }
                }
                else if (bounds[0] > Game.cameraX + 240) {
                    Game.removeSprite(slotIndex);
                    break;
                }
                // Relies on linkedSprite having been set by an earlier phase-0 grab on this
                // sprite. The released target returns to state 18.
                if (actionId == 3 && active) {
                    Game.removeSprite(slotIndex);
                    linkedSprite.state = 18;
                    linkedSprite.setActionFlags(collisionFlags[linkedSprite.state]);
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
}
