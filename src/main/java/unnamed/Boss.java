/*
 * Runs one scripted boss or track enemy per instance, and phase chooses between two rule sets.
 * Phase 1 steps through ResourceLoader.bossScripts entries made of movement actions and the
 * special opcodes 50 to 57 and 100 to 110. Phase 2 steps through enemyScripts rows, or
 * customFrames for script 3, and switches scripts by distance, attack-box contact and difficulty.
 * Each update() call ends finished animations, fires frame-timed shots and effects, deals contact
 * damage, then runs moveStep, applyMovement and think() before advanceFrame and checkDeath.
 * advance() fetches the next entry and turns it into velocities and an animation through
 * applyMove, isEntryDone reports whether that entry has finished, and setDemo restarts a script at
 * its first entry. The static bossCount, windUpEnd, pickIndex and attackLocked are shared by every
 * instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scripted boss and track enemy. phase 1 runs bossScripts scripts with its own opcode set, and
 * phase 2 runs enemyScripts scripts chosen by difficulty and contact with the player.
 */
public final class Boss extends Actor {
    /**
     * Row index into typeStats and ResourceLoader.enemyActionMaps, read from row[4] by
     * initFromTable. Many per-type branches below test it directly, for example types 19, 22, 23,
     * 24 and 25 in phase 1.
     */
    public  byte enemyType;
    /**
     * Index into stepOffsets for the five type-24 shots of animation 15. update() resets it to 0
     * when that animation ends.
     */
    public  byte shotIndex;
    /**
     * Read from row[3]. It selects the attackBoxes entry and, in phase 2, the enemyScripts set, so
     * it must be a valid index into both.
     */
    public  byte bodyBoxIndex;
    /**
     * The phase-1 row index passed to the constructor. It picks the drop pattern, the starting
     * flags and several damage and column choices for type 22.
     */
    private byte variant;
    /**
     * Set to 1 by the constructor and to 2 by startFromTrack. In phase-2 think() it decides
     * whether a lost target sends the enemy to script 3 (value 1) or to script 5 (any other
     * value), and it gates the type-18 switch to script 6.
     */
    private byte difficulty;
    /**
     * Column 3 of typeStats. attackCounter is compared with it by post-increment, so the test
     * passes on the (attackLimit + 1)th check after a reset.
     */
    private byte attackLimit;
    private byte attackCounter;
    /**
     * row[6] of the boss row. advance() restarts it when a phase-1 script runs out on some
     * screens, and restartDemo() runs it.
     */
    public  byte followUpScript;
    /**
     * Column 6 of typeStats: the number of bullets spawned by phase-2 action 14.
     */
    public  byte dropCount;
    /**
     * Vertical steps added to posY before each type-24 shot; see the comment in update().
     */
    public  byte[] stepOffsets;
    /**
     * Completion state for opcode 111. advance() sets it from the entry, and isEntryDone returns
     * it.
     */
    public  boolean triggered;
    /**
     * Column 5 of typeStats, used as the phase-2 walk speed by actions 1 and 36.
     */
    private byte walkSpeed;
    /**
     * Phase-2 left limit for clampToBounds; -1 turns it off.
     */
    public  int minX;
    /**
     * Phase-2 right limit for clampToBounds; -1 turns it off.
     */
    public  int maxX;

    /**
     * Player x captured by opcodes 55, 56 and 57 at a fixed tick, so later tests compare against
     * where the player was at that tick, not where it is now.
     */
    private int targetX;
    /**
     * Spawn y set by initFromTable. Opcodes 55 and 56 overwrite it with the player's y, action 13
     * moves vertically toward it, and phase-2 think() switches to script 5 once posY is greater
     * than it.
     */
    private int baseY;
    /**
     * X bands for opcode 57: from index 0 up to index 1, from index 1 up to index 2, and from
     * index 2 up to and including index 3.
     */
    private short[] patrolBounds;
    /**
     * Horizontal step set by move opcodes and opcode 7. applyMove passes it through applyFacing to
     * get velX for the move actions.
     */
    private short stepX;
    /**
     * Vertical speed set by move opcodes and computed by opcode 7. applyMove copies it into velY
     * for the move actions.
     */
    private short stepY;
    /**
     * Target coordinate of the current phase-1 entry: x for horizontal moves and opcode 57, y for
     * opcodes 3, 8 and 26. The value 0 marks opcode 57 as not yet aimed.
     */
    private short aimPoint;
    /**
     * Added to velY each frame of animation 7 and set by opcode 7. The default of 3 applies until
     * such an entry runs.
     */
    private short jumpGravity = 3;
    /**
     * scriptEntry[4] of opcode 7. On a type-25 landing, 0 means bounce near y 288 and any other
     * value means advance at once.
     */
    private short bounceMode;
    /**
     * Set to 20 when an effect hits. advanceFrame counts it down and parks it at -1 once it
     * reaches 0.
     */
    private byte hitTimer = -1;
    /**
     * Last damage to draw above the boss. 0 hides the number, and advanceFrame clears it once
     * damageTimer runs out.
     */
    private int damageShown;
    /**
     * Countdown for the damage number. paintDamage uses it to lift the number as it falls from 5
     * to 0.
     */
    private byte damageTimer = 5;
    /**
     * Landings counted by the type-25 bounce in moveVertical. advance() runs once it passes 1.
     */
    public  byte bounceCount;
    /**
     * Phase-2 flag set when attack script 2 ends or when animation 38 finishes in script 2.
     * think() uses it to leave the attack when the player leaves the box, or to switch scripts
     * when the player comes within 10 px.
     */
    private boolean chasing;
    /**
     * Lets opcode 56 act at most once per entry. It is cleared at the end of that entry and when
     * animation 15 ends for type 26.
     */
    public  boolean acted;
    /**
     * Opcode 56 sets it while walking to close a gap so that it does not pick a new walk each
     * tick. update() also sets it after most dash animations end.
     */
    public  boolean tracking;
    /**
     * Copy of the last box built by lightAttackPlayer.
     */
    public  int[] hitBox;
    /**
     * Script that was running when attack script 2 started; it is restored when script 2 ends.
     */
    private int savedScript;
    /**
     * Entry index saved with savedScript. The restore replays that entry.
     */
    private int savedEntry;
    /**
     * Direction of opcode 26: 0 rises toward aimPoint and 1 descends toward it.
     */
    private byte moveDirection;
    /**
     * X stops for opcode 57: the boss walks to anchorX[0] or anchorX[2] and stops at or beyond
     * either one.
     */
    private short[] anchorX = {50, 175, 290};

    /**
     * Five (frameCounter, x offset) pairs for the rush in opcode 50. When frameCounter equals the
     * first value of a pair, an effect spawns at posX minus the offset; for example, count 10
     * places it 40 px from posX.
     */
    public  static final byte[]    effectPairs   = {4, 60, 10, 40, 16, 20, 22, 0, 25, -30};
    /**
     * X positions of the four markers spawned near the end of wind-up animations 10 and 11.
     */
    public  static final short[]   spawnXs       = {306, 226, 146, 76};
    public  static final byte[][]  dropPatterns;
    /**
     * Id of the last image drawn by paintFrame, kept only for its error message.
     */
    public  int imageIndex2;
    /**
     * Script given to customFrames by startFromTrack: {36} applies action 36, and {100, 10} waits
     * until entryTicks passes 10.
     */
    private static final short[][] fallbackFrames;
    /**
     * One row per enemyType, 27 rows for types 0 to 26. The columns are, in order, slot 3, slot 4,
     * pc, attackLimit, animSet, walkSpeed and dropCount, as initFromTable reads them.
     */
    private static final short[][] typeStats;
    /**
     * Per bodyBoxIndex, {x offset, y offset, width, height} of the attack range, mirrored by
     * facing in getAttackBox. The null entry at index 10 means no attack box.
     */
    private static final short[][] attackBoxes;

    /**
     * Entries of phase-2 script 3: trackEnemyScripts for constructor-built track enemies,
     * fallbackFrames for enemies started by startFromTrack, and null for bosses.
     */
    private short[][] customFrames;
    /**
     * Scratch rectangle reused for every layer drawn by paintFrame and paintTrail.
     */
    public  short[] cellRect;
    /**
     * Tick count at which the last wind-up animation 10 or 11 ended, or -1 when none has ended
     * yet. It is static, so every Boss shares one value.
     */
    public  static short windUpEnd = -1;
    /**
     * Random choice for opcode 50: 0 pairs wind-up 10 with dash 1, and 1 pairs wind-up 11 with
     * dash 9. It is static and shared.
     */
    public  static short pickIndex = 0;

    /**
     * Number of phase-1 bosses still counted: the constructor adds one and the end of death
     * animation 14 removes one. spawnDeathDrops acts when it reaches 0 or less.
     */
    public static byte bossCount;
    /**
     * Set when a type-21 enemy fires its shot. While it is true, every phase-2 think() returns
     * before making any decision.
     */
    public static boolean attackLocked = false;

    /**
     * Row of shadowSizes used by draw(). Opcode-26 movement raises it while going up and lowers it
     * while going down.
     */
    public int shadowStep;
    public int[][] shadowSizes;

    static {
        attackBoxes = new short[][]{
                {10, -40, 40, 31},
                {-130, -43, 260, 60},
                {15, -36, 80, 30},
                {-30, -20, 60, 150},
                {-50, -20, 130, 160},
                {10, -50, 20, 31},
                {-2, -32, 50, 32},
                {0, -30, 48, 31},
                {-10, -30, 50, 30},
                {10, -40, 90, 31},
                null};
        fallbackFrames = new short[][]{{36}, {100, 10}};
        // columns: 0..6 as read by tableValue()
        typeStats = new short[][]{
                {22, 0, 1, 8, 3, 2, 3},
                {22, 0, 2, 20, 4, 3, 3},
                {26, 0, 3, 8, 5, 2, 3},
                {26, 0, 4, 5, 6, 3, 5},
                {28, 0, 7, 5, 7, 2, 5},
                {24, 0, 5, 5, 8, 3, 5},
                {28, 0, 5, 1, 9, 2, 5},
                {22, 0, 1, 8, 10, 5, 3},
                {22, 0, 1, 8, 11, 2, 3},
                {22, 0, 1, 8, 12, 2, 3},
                {25, 0, 6, 8, 13, 2, 6},
                {22, 0, 1, 8, 14, 2, 6},
                {22, 0, 7, 8, 15, 2, 5},
                {30, 0, 7, 8, 16, 2, 5},
                {22, 0, 3, 8, 17, 2, 3},
                {22, 0, 3, 8, 18, 2, 3},
                {22, 0, 3, 8, 19, 2, 3},
                {22, 0, 8, 8, 20, 2, 3},
                {22, 0, 8, 8, 21, 2, 5},
                {50, 0, 5, -1, 22, -1, 10},
                {26, 0, 6, 8, 23, 2, 3},
                {22, 0, 5, 8, 24, 2, 3},
                {50, 0, 9, -1, 25, -1, 10},
                {36, 0, 2, -1, 26, -1, 10},
                {40, 0, 10, -1, 27, -1, 10},
                {35, 0, 8, -1, 38, -1, 10},
                {55, 0, 5, -1, 39, -1, 10}};
        // triples of (dx, dy, type) spawned around a defeated boss
        dropPatterns = new byte[][]{
                {-40, 0, 2, -29, -29, 2, 29, 29, 2, -29, 29, 2, 29, -29, 2, 40, 0, 2, 0, -40, 2, 0, 40, 2,
                        -13, -14, 13, 13, 14, 13, -13, 14, 13, 13, -14, 13},
                {-40, -10, 2, 40, -10, 2, -40, 45, 2, 40, 45, 2, 0, -40, 2, -15, -10, 2, 15, -10, 2, 20, 15, 2,
                        -20, 15, 2, 0, 30, 2},
                {0, -19, 2, -17, -32, 2, 17, -32, 2, -30, -19, 2, 30, -19, 2, -32, -3, 2, 32, -3, 2, -17, 9, 2,
                        17, 9, 2, 0, 24, 2},
                {0, -31, 2, -10, -18, 2, 10, -18, 2, -30, -18, 2, 30, -18, 2, -23, 0, 2, 23, 0, 2, -30, 18, 2,
                        30, 18, 2, -10, 18, 2, 10, 18, 2, 0, 31, 2},
                {0, -36, 2, -7, -21, 2, -11, -13, 2, -30, -6, 2, -45, 0, 2, -30, 6, 2, -11, 13, 2, -7, 21, 2,
                        0, 36, 2, 7, 21, 2, 11, 13, 2, 30, 6, 2, 45, 0, 2, 30, -6, 2, 11, -13, 2, 7, -21, 2},
                {-9, -37, 2, -9, -24, 2, -32, -24, 2, -32, -12, 2, -9, 12, 2, -9, 29, 2, -9, 49, 2, 9, 49, 2,
                        9, 29, 2, 9, 12, 2, 32, -12, 2, 32, -24, 2, 9, -24, 2, 9, -37, 2},
                {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2,
                        24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2},
                {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2,
                        24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2}};
    }

    /**
     * Builds an inactive placeholder with the same buffers as the full constructor; it loads no
     * row and starts no script.
     */
    public Boss() {
        patrolBounds = new short[]{0, 96, 255, 352};
        chasing = false;
        shotIndex = 0;
        stepOffsets = new byte[]{0, -30, -30, -30, -30};
        customFrames = null;
        acted = false;
        tracking = false;
        hitBox = new int[4];
        cellRect = new short[4];
        shadowStep = 0;
        // Nine soft-shadow sizes (width, height), each 9 px narrower and 6 px lower than the one
        // before. shadowStep selects the row.
        shadowSizes = new int[][]{{207,154},{198,148},{189,142},{180,136},{171,130},{162,124},{153,118},{144,112},{135,106}};
        alive = false;
    }

    /**
     * Linear search of GameCanvas.stageIds for the current screenId. Returns the first matching
     * index, or -1 when the screen has no stage entry.
     */
    public final int findStageIndex() {
        for (int i = 0; i < GameCanvas.stageIds.length; i++) {
            if (GameCanvas.stageIds[i] == GameCanvas.screenId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a phase-1 boss (type 1) or a phase-2 track enemy (type 2) from a table row, places
     * it, loads its stats and starts its first script entry. Any exception is printed, and the
     * object keeps whatever was set before it.
     */
    public Boss(int type, int index, int cellSet) {
        patrolBounds = new short[]{0, 96, 255, 352};
        chasing = false;
        this.shotIndex = 0;
        stepOffsets = new byte[]{0, -30, -30, -30, -30};
        customFrames = null;
        acted = false;
        tracking = false;
        hitBox = new int[4];
        cellRect = new short[4];
        shadowStep = 0;
        shadowSizes = new int[][]{{207,154},{198,148},{189,142},{180,136},{171,130},{162,124},{153,118},{144,112},{135,106}};
        // Raised as construction proceeds, so the catch message shows how far it got.
        int debugStep = 0;
        try {
            short[] row = null;
            // Any type other than 1 or 2 leaves row null, so reading row[0] below throws and
            // initFromTable never runs; alive then stays false.
            phase = (byte) type;
            switch (type) {
                case 1:
                    variant = (byte) index;
                    // cellSet 0 reads the stage boss table and any other value reads the cg boss
                    // table. row[3] also serves as bodyBoxIndex in initFromTable.
                    row = cellSet == 0 ? ResourceLoader.stageBosses[index] : ResourceLoader.cgBosses[index];
                    if (findStageIndex() != -1) {
                        // When the screen has a stage entry, the game control value at that index
                        // picks between the two scripts of the row: row[7] when it is 1, else
                        // row[3].
                        pendingAction = Sprite.game.gameControl.getStageState(findStageIndex()) == 1 ? row[7] : row[3];
                    } else {
                        pendingAction = row[3];
                    }
                    followUpScript = (byte) row[6];
                    flags = variant == 0 ? (byte) 0 : (byte) 1;
                    // Only phase-1 bosses are counted.
                    bossCount++;
                    break;
                case 2:
                    debugStep = 1;
                    // In this row, indices 0 to 4 give x, y, health, bodyBoxIndex and enemyType,
                    // and indices 5 and 6 give the clamp limits.
                    row = ResourceLoader.trackEnemyRows[index];
                    debugStep = 2;
                    customFrames = ResourceLoader.trackEnemyScripts[index];
                    debugStep = 3;
                    // Script 3 reads its entries from customFrames instead of enemyScripts.
                    pendingAction = 3;
                    minX = row[5];
                    maxX = row[6];
                    break;
            }
            nextX = posX = row[0];
            nextY = posY = row[1];
            debugStep = 4;
            // initFromTable copies posY into baseY, so the position must already be set, as it is
            // on the lines above.
            initFromTable(row);
            debugStep = 5;
            difficulty = 1;
            triggered = true;
            // Idle is set up first. entryIndex is then -1 so that advance() moves to entry 0
            // and runs the first script command.
            applyMove((byte) 0);
            entryIndex = -1;
            advance();
        } catch (Exception e) {
            System.out.println("boss init error = " + e + " type = " + type + " debug = " + debugStep + "index = " + index);
        }
    }

    /**
     * Fills the stats from a table row and from typeStats: slot 0 becomes health with its maximum,
     * slot 3 becomes the contact damage read by dealContactDamage, and the remaining columns feed
     * pc, attackLimit, animSet, walkSpeed and dropCount. For example, enemyType 3 gives slot 3 =
     * 26, attackLimit 5, animSet 6, walkSpeed 3 and dropCount 5.
     */
    private void initFromTable(short[] row) {
        // Every slot gets a fresh Stat, so values from any earlier use of this object are dropped.
        for (int i = 0; i < slots.length; i++) slots[i] = new Stat();
        baseY = posY;
        slots[0].value = row[2];
        slots[0].max   = row[2];
        bodyBoxIndex = (byte) row[3];
        // enemyType must be set before the tableValue calls below, which index typeStats with it.
        enemyType    = (byte) row[4];
        slots[3].value = tableValue(0);
        slots[4].value = tableValue(1);
        pc       = tableValue(2);
        attackLimit    = (byte) tableValue(3);
        animSet    = (byte) tableValue(4);
        walkSpeed    = (byte) tableValue(5);
        dropCount = (byte) tableValue(6);
        // Actor.halted is static, so initialising any enemy clears it for every actor.
        Actor.halted = false;
        // alive is set last, so an exception earlier in initialisation leaves the enemy inactive.
        alive = true;
    }

    /**
     * Example: enemyType 19 and column 3 give -1, the attackLimit of that row. An enemyType
     * outside 0 to 26 throws.
     */
    private short tableValue(int col) {
        return typeStats[enemyType][col];
    }

    /**
     * Starts a phase-2 enemy from a track item. d[0] chooses the placement, d[6] and d[7] are the
     * clamp limits, and d[2] to d[4] feed initFromTable as in the constructor. The enemy then runs
     * script 5 at difficulty 2, with fallbackFrames as its script-3 entries.
     */
    public final void startFromTrack(short[][] items, int index) {
        short[] d = items[index];
        // 1 places the enemy left of the camera, 5 px further per index; 2 places it at cameraX +
        // 245 plus 10 px per index; 3 takes x from d[1] and y from cameraY; any other value uses
        // d[0] and d[1] as x and y. For example, placement 1 with index 2 and cameraX 100 gives x
        // 85.
        switch (d[0]) {
            case 1:
                posX = Sprite.game.cameraX - 5 - index * 5;
                posY = d[1];
                break;
            case 2:
                posX = Sprite.game.cameraX + 240 + 5 + index * 10;
                posY = d[1];
                break;
            case 3:
                posX = d[1];
                posY = Sprite.game.cameraY;
                break;
            default:
                posX = d[0];
                posY = d[1];
                break;
        }
        customFrames = fallbackFrames;
        pendingAction = 5;
        minX = d[6];
        maxX = d[7];
        initFromTable(d);
        difficulty        = 2;
        phase = 2;
        entryIndex     = -1;
        // Clears any damage number left from earlier use.
        damageShown       = 0;
        // advance() loads entry 0 of script 5 before applyMove(0) runs, so the idle velocities and
        // frames replace whatever that first entry applied.
        advance();
        applyMove((byte) 0);
    }

    /**
     * Places the enemy exactly as startFromTrack does, then plays the entrance effect chosen by
     * the static GameCanvas.appearEffect. It loads no stats and starts no script.
     */
    public final void showEffect(short[][] items, int index) {
        short[] d = items[index];
        switch (d[0]) {
            case 1:
                posX = Sprite.game.cameraX - 5 - index * 5;
                posY = d[1];
                break;
            case 2:
                posX = Sprite.game.cameraX + 240 + 5 + index * 10;
                posY = d[1];
                break;
            case 3:
                posX = d[1];
                posY = Sprite.game.cameraY;
                break;
            default:
                posX = d[0];
                posY = d[1];
                break;
        }
        // 17 also starts a scroll and spawns the effect 32 px below posY, 18 spawns it 20 px
        // below, and 19 spawns it at posY. Any other value shows nothing.
        switch (GameCanvas.appearEffect) {
            case 17:
                Sprite.game.startScroll(1, 1, Draw.scrollTableX[1].length - 1, Draw.scrollTableY[1].length - 1);
                Effect2.spawn(posX, posY + 32, 1, 13, 0, 0, 0, 17);
                return;
            case 18:
                Effect2.spawn(posX, posY + 20, 1, 13, 1, 0, 0, 18);
                return;
            case 19:
                Effect2.spawn(posX, posY, 1, 13, 2, 0, 0, 19);
                break;
        }
    }

    /**
     * Turns an action number into velocities for the current phase, then switches the animation
     * through setFrameActions with the type's action map. Actions without a case stop the enemy,
     * so callers that need another speed set it after this call, as think() does for opcode 56.
     * Example: phase 2, action 1 and walkSpeed 3 give velX = applyFacing(3) and velY 0.
     */
    public final void applyMove(byte action) {
        switch (phase) {
            case 1:
                switch (action) {
                    case 1: case 9:
                        // Type 24 keeps its current velocity for the dash actions.
                        if (enemyType != 24) {
                            // stepX and stepY come from the last move or jump entry read by
                            // advance().
                            velX = applyFacing(stepX);
                            velY = stepY;
                        }
                        break;
                    case 2: case 3: case 7: case 8: case 19:
                        velX = applyFacing(stepX);
                        velY = stepY;
                        break;
                    // Starts a fall at 2 px per frame. applyGravity then adds 2 per frame, up to
                    // 24.
                    case 4: case 18:
                        velX = 0; velY = 2;
                        break;
                    // Action 13: type 22 stands still for variants 0, 4, 6 and 13 and uses
                    // applyFacing(5) otherwise, type 26 stops horizontally, and other types use
                    // applyFacing(3) while closing on baseY.
                    case 13:
                        switch (enemyType) {
                            case 22:
                                velX = (variant == 4 || variant == 0 || variant == 6 || variant == 13) ? 0 : applyFacing(5);
                                break;
                            case 26:
                                velX = 0;
                                break;
                            default:
                                velX = applyFacing(3);
                                // y grows downward here, so a boss below baseY rises 1 px per
                                // frame and one at or above it drops 4 px. Opcode 55 advances once
                                // the gap is 25 px or less.
                                if (posY > baseY) {
                                    velY = -1;
                                } else {
                                    velY = 4;
                                }
                                break;
                        }
                        break;
                    default:
                        velY = 0; velX = 0;
                }
                break;
            case 2:
                switch (action) {
                    case 0:
                        velX = 0; velY = 0;
                        break;
                    case 1:
                        velX = applyFacing(walkSpeed);
                        velY = 0;
                        break;
                    // Action 3 starts a fall at 1 px per frame. applyGravity then adds 6 per
                    // frame, up to 28.
                    case 3:
                        velX = 0; velY = 1;
                        break;
                    // Action 4 is a jump: gravity 3 and a starting speed from computeFall with 60.
                    // animId is forced to 4 before setFrameActions runs.
                    case 4:
                        setGravity(3);
                        velX = applyFacing(3);
                        velY = (short) computeFall(getGravity(), 60);
                        animId = 4;
                        break;
                    case 11:
                        // Hit reaction: outside game state 16, when the enemy's facing flag equals
                        // the player's flags value it is flipped. velY is left unchanged.
                        if (Sprite.game.gameState != 16 && getFlag((byte)0) == Sprite.game.player.flags) {
                            if (getFlag((byte)0) == 1) {
                                setFlag((byte)0, (byte)0);
                            } else {
                                setFlag((byte)0, (byte)1);
                            }
                        }
                        velX = 0;
                        break;
                    case 14: {
                        velY = 0; velX = 0;
                        // The enemy is deactivated at once, and the death effect and its bullets
                        // spawn from the current position.
                        alive = false;
                        Effect2.spawn(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                        // On death the first four bullets are type 2 and later ones are drawn from
                        // dropTypes. Each one is spread further left and down by a random 10 to
                        // 20 px and 10 to 30 px per index, and bullet 0 sits at the origin.
                        for (int ei = 0; ei < dropCount; ei++) {
                            // spreadX and spreadY are drawn anew for each bullet, so the spacing
                            // is uneven; for example, ei 2 with spreads of 15 and 20 lands 30 px
                            // left and 40 px down.
                            int spreadX = Draw.randomBetween(10, 20);
                            int spreadY = Draw.randomBetween(10, 30);
                            byte dropType;
                            if (ei > 3) {
                                dropType = Draw.dropTypes[Draw.random(3)];
                            } else {
                                dropType = 2;
                            }
                            Sprite.game.spawnBullet(posX - ei * spreadX, posY + ei * spreadY, dropType);
                        }
                        break;
                    }
                    case 36:
                        // Action 36 walks: type 0 at walkSpeed + 5, type 20 stands, and all others
                        // at walkSpeed.
                        switch (enemyType) {
                            case 0:
                                velX = applyFacing(walkSpeed + 5); velY = 0;
                                break;
                            case 20:
                                velX = 0; velY = 0;
                                break;
                            default:
                                velX = applyFacing(walkSpeed); velY = 0;
                                break;
                        }
                        break;
                    case 37:
                        // Action 37 sets velX to the negation of applyFacing(4). Type 20 keeps its
                        // velocity.
                        if (enemyType != 20) {
                            velX = -applyFacing(4);
                            velY = 0;
                        }
                        break;
                    case 38:
                        // Action 38 restarts the repeat count that update() checks when this
                        // animation ends.
                        attackCounter = 0; velY = 0; velX = 0;
                        break;
                    default:
                        velY = 0; velX = 0;
                        break;
                }
                break;
            }
        try {
            // enemyActionMaps is indexed by enemyType. An exception is printed, and the velocities
            // set above remain.
            setFrameActions(action, ResourceLoader.enemyActionMaps[enemyType]);
        } catch (Exception e) {
            System.out.println("changeFrame =  " + e + " enemyType = " + enemyType + " action = " + action);
        }
    }

    /**
     * Returns false in death animation 14, in the other animations listed for the phase, and for
     * any phase other than 1 or 2.
     */
    public final boolean isActionable() {
        switch (phase) {
            case 1:
                return animId != 14 && animId != 24;
            case 2:
                return animId != 14 && animId != 22 && animId != 9;
            }
        return false;
    }

    /**
     * True only for a type-3 enemy that is no longer alive.
     */
    public final boolean isPassive() {
        return enemyType == 3 && !alive;
    }

    /**
     * Reacts to a player hit. In phase 2 the enemy turns and leaves script 3 for script 1. An
     * impact effect is then spawned according to the player's kind, and the damage from
     * camera.attackDamage for the player's animation is applied as source 1. An exception is
     * printed, and the rest of the hit is skipped.
     */
    public final void hitByPlayer(int playerAnimId) {
        try {
            switch (phase) {
                case 2:
                    if (Sprite.game.gameState != 16 && getFlag((byte)0) == Sprite.game.player.flags) {
                        if (getFlag((byte)0) == 1) {
                            setFlag((byte)0, (byte)0);
                        } else {
                            setFlag((byte)0, (byte)1);
                        }
                    }
                    if (pendingAction == 3) setDemo(1);
                    break;
            }
            switch (Sprite.game.player.kind) {
                case 0:
                    // For player kind 0, type 19 ignores the hit during these animations before
                    // any effect spawns. For kinds 1 and 2, the same animations are filtered
                    // inside takeDamage.
                    if (enemyType == 19 && (animId == 15 || animId == 26 || animId == 12 || animId == 57 || animId == 2)) {
                        return;
                    }
                    // Offsets the effect by randomBetween(-5, 5) on each axis. The last-but-one
                    // argument is 1 when the player is to the right of the enemy.
                    int r1 = Draw.randomBetween(-5, 5);
                    int r2 = Draw.randomBetween(-5, 5);
                    Effect2.spawn(posX + r1, posY + 30 + r2, 1, 17, 1, 0, Sprite.game.player.posX - posX > 0 ? 1 : 0, 12);
                    break;
                case 1:
                    Effect2.spawn(posX, posY, 1, 18, 0, 0, Sprite.game.player.flags, 12);
                    break;
                case 2:
                    Effect2.spawn(posX, posY, 1, 19, 0, 0, Sprite.game.player.flags, 12);
                    break;
            }
            takeDamage(Sprite.game.camera.attackDamage(Sprite.game.player.animId), 1);
        } catch (Exception e) {
            System.out.println("attack err-r " + e + " bug = " + 0);
        }
    }

    /**
     * Makes one decision per frame. It skips blocking animations and, in phase 2, returns while
     * the shared attackLocked is set. It then calls tick() and runs the phase-1 logic for opcode
     * scriptEntry[0] or the phase-2 logic for pendingAction. Errors are printed with the last
     * debugStep.
     */
    private void think() {
        int debugStep = 0;
        try {
            if (phase == 2) {
                if (animId == 22 || animId == 11 || animId == 3 || animId == 14) return;
                if (attackLocked) return;
            } else if (phase == 1) {
                if (animId == 17 || animId == 14 || animId == 24) return;
            }
            debugStep = 1;
            // tick() runs before the game-state check, so it still runs in state 19.
            tick();
            if (Sprite.game.gameState == 19) return;
            debugStep = 2;
            switch (phase) {
                case 1:
                    switch (scriptEntry[0]) {
                        case 50:
                            if (entryTicks == 2) {
                                pickIndex = (byte) Draw.random(2);
                                // Opcode 50 is a rush. At count 2 the boss randomly picks wind-up
                                // action 10 or 11. windUpEnd records the count at which that
                                // wind-up finished, and one count later the matching dash (1 or 9)
                                // starts.
                                switch (pickIndex) {
                                    case 0: applyMove((byte)10); break;
                                    case 1: applyMove((byte)11); break;
                                }
                                break;
                            } else if (entryTicks == windUpEnd + 1) {
                                // applyMove(1) and applyMove(9) overwrite velX with stepX for
                                // every type except 24, so this speed of 10 survives only for type
                                // 24.
                                velX = applyFacing(10);
                                switch (pickIndex) {
                                    case 0: applyMove((byte)1); break;
                                    case 1: applyMove((byte)9); break;
                                }
                                break;
                            } else {
                                System.out.println("----------------------actionState" + animId);
                                if (animId == 9 || animId == 1) {
                                    // effectPairs.length >> 1 is 5, so there is one test per pair.
                                    for (int i = 0; i < effectPairs.length >> 1; i++) {
                                        if (frameCounter == effectPairs[i << 1]) {
                                            // The pair for count 25 uses the raw offset, not
                                            // applyFacing. With flags 1 it adds 28, so -30 becomes
                                            // -2 and the effect lands 2 px right of posX.
                                            if (frameCounter == 25) {
                                                int offset = flags == 1 ? effectPairs[(i << 1) + 1] + 28 : effectPairs[(i << 1) + 1];
                                                if (animId == 9) {
                                                    Effect2.spawn(posX - offset, posY, 1, 20, 0, 0, 0, 24);
                                                } else {
                                                    Effect.spawn(30, 18, 34, posX - offset, Sprite.game.cameraY, 1, 14, Sprite.game.bullets, 3, 0);
                                                }
                                            } else if (animId == 9) {
                                                if (flags == 0) {
                                                    Effect2.spawn(posX - applyFacing(effectPairs[(i << 1) + 1]), posY, 1, 20, 0, 0, 0, 24);
                                                } else {
                                                    Effect2.spawn(posX - applyFacing(effectPairs[(i << 1) + 1]) + 20, posY, 1, 20, 0, 0, 0, 24);
                                                }
                                            } else {
                                                Effect.spawn(30, 18, 34, posX - applyFacing(effectPairs[(i << 1) + 1]), Sprite.game.cameraY, 1, 14, Sprite.game.bullets, 3, 0);
                                            }
                                        }
                                    }
                                }
                                // Once the dash has started, a boss with flags 0 below x 75 is put
                                // back at 75, and a boss with flags 1 at or past 290 is put at
                                // 290; either case moves to the next entry.
                                if (windUpEnd != -1 && entryTicks > windUpEnd + 1) {
                                    if (posX < 75 && flags == 0) {
                                        posX = 75;
                                        advance();
                                    }
                                    if (posX >= 290 && flags == 1) {
                                        posX = 290;
                                        advance();
                                    }
                                }
                                break;
                            }
                        case 51:
                            // Opcode 51 only turns to the player and moves on in the same tick.
                            faceTarget(Sprite.game.player.posX);
                            advance();
                            break;
                        case 53:
                            // At count 2, opcode 53 plays action 15 when x is above 125 and
                            // otherwise skips the entry. Once started, it ends after
                            // entryDuration, which is 60.
                            switch (entryTicks) {
                                case 2:
                                    if (posX > 125) applyMove((byte)15);
                                    else advance();
                                    break;
                                default:
                                    if (entryTicks > entryDuration) advance();
                                    break;
                            }
                            break;
                        case 54:
                            switch (entryTicks) {
                                // Opcode 54 plays action 16 at count 2 and ends after 60 ticks.
                                case 2: applyMove((byte)16); break;
                                default:
                                    if (entryTicks > entryDuration) advance();
                                    break;
                            }
                            break;
                        case 55:
                            switch (entryTicks) {
                                case 2:
                                    // The player's position is taken once, at count 2. Action 13
                                    // then closes the vertical gap to that y.
                                    targetX = Sprite.game.player.posX;
                                    baseY  = Sprite.game.player.posY;
                                    faceTarget(targetX);
                                    applyMove((byte)13);
                                    break;
                                default:
                                    // This entry has no time limit: it ends only when posY comes
                                    // within 25 px of the captured y.
                                    if (Math.abs(posY - baseY) <= 25) advance();
                                    break;
                            }
                            break;
                        case 56:
                            switch (entryTicks) {
                                case 2:
                                    // aimPoint and baseY both receive the player's y.
                                    aimPoint = (short) (baseY = Sprite.game.player.posY);
                                    targetX = Sprite.game.player.posX;
                                    break;
                                default:
                                    // Opcode 56 records the player position at count 2. If the
                                    // vertical gap exceeds 25 px it walks, turning back from x
                                    // below 60 or above 400. If the horizontal gap exceeds 180 px
                                    // it walks toward the player. Otherwise, once per entry
                                    // through acted, it stops and then rushes when within
                                    // 60 px or uses action 15 when within 180 px.
                                    if (Math.abs(posY - baseY) > 25 && !tracking) {
                                        applyMove((byte)2);
                                        // The x limits 60 and 400 turn the walk back inward.
                                        // Between them velX is applyFacing(5).
                                        if (posX < 60) velX = 5;
                                        else if (posX > 400) velX = -5;
                                        else { velX = applyFacing(5); velY = 0; }
                                        tracking = true;
                                    } else if (Math.abs(posX - targetX) > 180 && !tracking) {
                                        faceTarget(Sprite.game.player.posX);
                                        velX = applyFacing(5);
                                        applyMove((byte)2);
                                        tracking = true;
                                    } else if (!acted) {
                                        tracking = false;
                                        applyMove((byte)0);
                                        velX = 0;
                                        // Example: a gap of 50 px rushes with action 1 at step 5,
                                        // a gap of 120 px uses action 15, and a gap of 180 px or
                                        // more only stops the boss.
                                        if (Math.abs(posX - targetX) < 60) {
                                            faceTarget(Sprite.game.player.posX);
                                            stepX = 5;
                                            velX = applyFacing(5);
                                            applyMove((byte)1);
                                        } else if (Math.abs(posX - targetX) < 180) {
                                            faceTarget(Sprite.game.player.posX);
                                            applyMove((byte)15);
                                        }
                                        acted = true;
                                    }
                                    break;
                            }
                            // Opcode 56 ends after entryDuration, which is 30 and is set in
                            // advance(). acted is cleared so the next entry can act again.
                            if (entryTicks > entryDuration) {
                                advance();
                                acted = false;
                            }
                            break;
                        case 57:
                            switch (entryTicks) {
                                // At count 10 the player's x is captured. At count 20 the band
                                // holding that x chooses which anchor to walk to.
                                case 10:
                                    targetX = Sprite.game.player.posX;
                                    break;
                                case 20:
                                    if (targetX >= 0 && targetX < patrolBounds[1]) {
                                        aimPoint = anchorX[0];
                                        stepX = 10; stepY = 0;
                                    } else if (targetX >= patrolBounds[1] && targetX < patrolBounds[2]) {
                                        // A player in the middle band ends the entry without
                                        // moving.
                                        advance(); return;
                                    } else if (targetX >= patrolBounds[2] && targetX <= patrolBounds[3]) {
                                        aimPoint = anchorX[2];
                                        stepX = 10; stepY = 0;
                                    }
                                    faceTarget(aimPoint);
                                    System.out.println("     ++++++++++++++++++++++>>> bossAimPoint  = " + aimPoint);
                                    applyMove((byte)2);
                                    break;
                            }
                            // aimPoint stays 0 until count 20, so the boss does not stop before it
                            // has aimed. Example: walking left at 10 px from x 60, it reaches 50
                            // and stops.
                            if (aimPoint != 0 && (posX <= anchorX[0] || posX >= anchorX[2])) {
                                applyMove((byte)0);
                                advance();
                            }
                            break;
                    }
                    break;
                case 2: {
                    switch (pendingAction) {
                        // Scripts 1 and 3 share these checks.
                        case 1: case 3:
                            if (pendingAction == 1) {
                                faceTarget(Sprite.game.player.posX);
                                // In script 1, a player 100 px or more away ends the chase:
                                // difficulty 1 returns to script 3 and any other difficulty goes
                                // to script 5.
                                if (Math.abs(posX - Sprite.game.player.posX) >= 100) {
                                    if (difficulty == 1) {
                                        setDemo(3);
                                    } else {
                                        System.out.println(" find_way_demo to Free_demo ");
                                        setDemo(5);
                                    }
                                }
                            }
                            // Below its base y, the enemy switches to script 5.
                            if (posY > baseY) {
                                setDemo(5);
                            }
                            // While chasing, a player within 10 px sends difficulty 1 to script 6
                            // and other difficulties to script 5.
                            if (chasing && Math.abs(Sprite.game.player.posX - posX) <= 10) {
                                if (difficulty == 1) setDemo(6); else setDemo(5);
                            }
                            if (getAttackBox() != null) {
                                debugStep = 4;
                                // Overlap with a visible player saves the current script and entry
                                // for the restore in advance() and starts attack script 2.
                                if (Sprite.rectsIntersect(getAttackBox(), Sprite.game.player.getBounds(true))) {
                                    if (Sprite.game.player.visible) {
                                        faceTarget(Sprite.game.player.posX);
                                        chasing       = false;
                                        savedScript   = pendingAction;
                                        savedEntry = entryIndex;
                                        setDemo(2);
                                    }
                                }
                            }
                            break;
                        case 2:
                            switch (enemyType) {
                                case 18:
                                    // A type-18 enemy at difficulty 1 switches to script 6 once
                                    // the player is within 50 px.
                                    if (Math.abs(Sprite.game.player.posX - posX) <= 50 && difficulty == 1) {
                                        setDemo(6);
                                    }
                                    break;
                            }
                            if (getAttackBox() != null) {
                                debugStep = 5;
                                // After an attack round, a player outside the attack box sends the
                                // enemy back to script 3 or 5 by difficulty.
                                if (chasing && !Sprite.rectsIntersect(getAttackBox(), Sprite.game.player.getBounds(true))) {
                                    if (difficulty == 1) setDemo(3); else setDemo(5);
                                }
                            }
                            break;
                        case 5:
                            // Script 5 turns only when the player is 30 px or more away, so it
                            // does not flip while the player is close.
                            if (Math.abs(posX - Sprite.game.player.posX) >= 30) {
                                faceTarget(Sprite.game.player.posX);
                            }
                            debugStep = 6;
                            if (getAttackBox() != null &&
                                Sprite.rectsIntersect(getAttackBox(), Sprite.game.player.getBounds(true)) &&
                                Sprite.game.player.visible) {
                                // Post-increment: with attackLimit 5, the first five overlapping
                                // ticks only idle and the sixth starts script 2.
                                if (attackCounter++ >= attackLimit) {
                                    attackCounter = 0;
                                    faceTarget(Sprite.game.player.posX);
                                    chasing       = false;
                                    savedScript   = pendingAction;
                                    savedEntry = entryIndex;
                                    setDemo(2);
                                } else {
                                    applyMove((byte)0);
                                }
                            }
                            break;
                    }
                    break;
                }
                }
        } catch (Exception e) {
            System.out.println(" thinking ex = " + e + " debug = " + debugStep);
        }
    }

    /**
     * Sets facing flag 0 to 1 when the target is at or right of posX, and to 0 when it is left; a
     * tie faces 1.
     */
    private void faceTarget(int target) {
        if (posX <= target) setFlag((byte)0, (byte)1);
        else                setFlag((byte)0, (byte)0);
    }

    /**
     * Per-frame step. When frameCounter passes the last frame of frameSeq, the finished animation
     * is handled first. Then the frame is read and the frame-timed shots of the phase fire. Unless
     * the game state is 3 or 5, damage, movement and think() run. advanceFrame and checkDeath come
     * last. An enemy that is not alive does nothing.
     */
    public final void update() {
        int debugStep = 0;
        try {
            if (!alive) return;
            int lastFrame = frameSeq.length - 1;
            switch (phase) {
                case 1: {
                    // frameCounter is reset before the handlers run, so they see count 0.
                    if (frameCounter > lastFrame) {
                        frameCounter = 0;
                        switch (animId) {
                            case 1: case 9:
                                // On screen 21 a finished dash returns from update at once,
                                // skipping movement, think(), advanceFrame and checkDeath for this
                                // frame.
                                if (GameCanvas.screenId == 21) return;
                                switch (enemyType) {
                                    // Types 22 and 25 advance, types 24 and 26 keep dashing, and
                                    // all others set tracking and advance.
                                    case 22: case 25: advance(); break;
                                    case 24: case 26: break;
                                    default: tracking = true; advance(); break;
                                }
                                break;
                            case 6: applyMove((byte)0); break;
                            case 10: case 11:
                                // Records the tick count for opcode 50, which starts the dash one
                                // tick later.
                                windUpEnd = entryTicks;
                                break;
                            // Action 13 ends its entry here only for type 22.
                            case 13: if (enemyType == 22) advance(); break;
                            case 14: {
                                // Death ends here: the game flags are set, one boss is removed
                                // from bossCount, progress for this enemy type and screen is
                                // applied, and petsOwned makes each dialog appear once. The boss
                                // is deactivated before the effect burst and the final-boss check.
                                Sprite.game.bossDefeated = true;
                                Sprite.game.bossDying = false;
                                bossCount--;
                                switch (enemyType) {
                                    case 19:
                                        if (GameCanvas.petsOwned[1] == 0) {
                                            Sprite.game.newPet.startIdle(posX, posY - 60, 21, 13, 1, 37);
                                            GameCanvas.petPending = true;
                                            GameCanvas.petsOwned[1] = 1;
                                        }
                                        System.out.println("  ...........  >>> ga.task.getNewTaskId()  =  " + Sprite.game.gameControl.getStage());
                                        if (Sprite.game.gameControl.getStage() == 10) {
                                            Sprite.game.gameControl.taskCounter++;
                                            Sprite.game.gameControl.advanceTask();
                                        }
                                        if (Sprite.game.gameControl.getStage() != 16) {
                                            Sprite.game.doors[2].setAlerted(true);
                                        }
                                        if (Sprite.game.gameControl.getStage() == 16) Sprite.game.setState((byte)1);
                                        break;
                                    case 22:
                                        switch (GameCanvas.screenId) {
                                            case 12:
                                                if (GameCanvas.petsOwned[3] == 0) {
                                                    Sprite.game.newPet.startIdle(posX, posY - 60, 21, 15, 1, 37);
                                                    GameCanvas.petPending = true;
                                                    GameCanvas.petsOwned[3] = 1;
                                                }
                                                Sprite.game.doors[0].setAlerted(true);
                                                Sprite.game.gameControl.taskCounter++;
                                                Sprite.game.gameControl.advanceTask();
                                                break;
                                            case 22:
                                                if (GameCanvas.petsOwned[4] == 0) {
                                                    Sprite.game.newPet.startIdle(posX, posY - 60, 21, 16, 1, 37);
                                                    GameCanvas.petPending = true;
                                                    GameCanvas.petsOwned[4] = 1;
                                                }
                                                Sprite.game.doors[0].setAlerted(true);
                                                Sprite.game.gameControl.taskCounter++;
                                                Sprite.game.gameControl.advanceTask();
                                                break;
                                            case 25:
                                                if (GameCanvas.petsOwned[2] == 0) {
                                                    Sprite.game.newPet.startIdle(posX, posY - 60, 21, 14, 1, 37);
                                                    GameCanvas.petPending = true;
                                                    GameCanvas.petsOwned[2] = 1;
                                                }
                                                Sprite.game.doors[0].setAlerted(true);
                                                Sprite.game.people[0].visible = true;
                                                Sprite.game.currentAction = 24;
                                                break;
                                        }
                                        break;
                                    case 20: case 23: case 24: case 25:
                                        if (Sprite.game.gameControl.getStage() == 14) {
                                            System.out.println("   11111111111111111111111111");
                                            Sprite.game.people[0].active = true;
                                        }
                                        Sprite.game.doors[0].setAlerted(true);
                                        Sprite.game.gameControl.taskCounter++;
                                        Sprite.game.gameControl.advanceTask();
                                        break;
                                }
                                alive = false;
                                active  = false;
                                spawnDeathDrops();
                                break;
                            }
                            case 15:
                                switch (enemyType) {
                                    case 23: applyMove((byte)0); advance(); break;
                                    case 24: this.shotIndex = 0; applyMove((byte)4); break;
                                    case 26: acted = false; advance(); break;
                                    default: advance(); break;
                                }
                                break;
                            case 16: advance(); break;
                            case 17: applyMove((byte)0); break;
                            case 24:
                                // Animation 24 leads to the death animation only when health has
                                // reached zero; otherwise the boss goes idle.
                                if (slots[0].value <= 0) applyMove((byte)14);
                                else                      applyMove((byte)0);
                                break;
                        }
                    }
                    debugStep = 3;
                    frame = frameSeq[frameCounter];
                    debugStep = 4;
                    // Cleared every frame, and set again only by opcode-26 movement. While it is
                    // set, paintFrame measures the layers instead of drawing them.
                    measuring = false;
                    switch (animId) {
                        case 1: case 9:
                            switch (enemyType) {
                                case 22: {
                                    try {
                                        short[] xList = null;
                                        int markerBaseY = 0;
                                        short[] xList1 = {112, 160, 208, 320, 272, 224};
                                        short[] xList2 = {64, 112, 160, 304, 256, 208};
                                        int damage = 0;
                                        // The variant selects the column set, the marker base y
                                        // and the damage passed to Effect.spawn. Variants
                                        // outside both sets leave xList null.
                                        if (variant == 4 || variant == 2 || variant == 8 || variant == 13) {
                                            xList = xList1; markerBaseY = 352; damage = 50;
                                        } else if (variant == 6 || variant == 0) {
                                            xList = xList2; markerBaseY = 288; damage = 70;
                                        }
                                        // Frame 23 spawns markers 11 px left of each column, and
                                        // frame 26 strikes the same columns from cameraY. Flags 0
                                        // takes the first three columns and flags 1 the last
                                        // three. Example: variant 2 with flags 1 uses 320, 272 and
                                        // 224 with damage 50.
                                        if (frameCounter == 23) {
                                            for (int idx = 0; idx < xList.length / 2; idx++) {
                                                if (flags == 0) {
                                                    debugStep = 1;
                                                    Effect2.spawn(xList[idx] - 11, markerBaseY - 22, 7, 20, 2, 0, 0, 23);
                                                } else {
                                                    debugStep = 2;
                                                    Effect2.spawn(xList[idx + 3] - 11, markerBaseY - 22, 7, 20, 2, 0, 0, 23);
                                                }
                                            }
                                        } else if (frameCounter == 26) {
                                            for (int idx = 0; idx < xList.length / 2; idx++) {
                                                if (flags == 0) {
                                                    debugStep = 3;
                                                    Effect.spawn(30, 18, damage, xList[idx], Sprite.game.cameraY, 1, 14, Sprite.game.bullets, 3);
                                                } else {
                                                    debugStep = 4;
                                                    Effect.spawn(30, 18, damage, xList[idx + 3], Sprite.game.cameraY, 1, 14, Sprite.game.bullets, 3);
                                                }
                                            }
                                            debugStep = 5;
                                            Sprite.game.startScroll(1, 1, Draw.scrollTableX[1].length - 1, Draw.scrollTableY[1].length - 1);
                                        }
                                        break;
                                    } catch (Exception e) {
                                        System.out.println("b1 rush error ex1 = " + e + " debug = " + debugStep);
                                        break;
                                    }
                                }
                                // Type 23 dash: velX becomes 0 at count 1 of frame 3, 10 at count
                                // 20 of frame 4, and -10 with an extra 10 px step back at count
                                // 44, then 0 at count 68. The last two also start a scroll.
                                case 23:
                                    if (frame == 3 && frameCounter == 1) {
                                        velX = 0;
                                    } else if (frame == 4 && frameCounter == 20) {
                                        velX = 10;
                                    } else if (frame == 4 && frameCounter == 44) {
                                        Sprite.game.startScroll(-1, 0, -1, 7);
                                        velX = -10;
                                        posX -= 10;
                                    } else if (frame == 4 && frameCounter == 68) {
                                        Sprite.game.startScroll(-1, 0, -1, 7);
                                        velX = 0;
                                    }
                                    break;
                                // Type 25 marks three fixed columns at count 8 and strikes them at
                                // count 12 for 45 damage.
                                case 25: {
                                    short[] xs2 = {80, 176, 256};
                                    if (frameCounter == 8) {
                                        for (int idx = 0; idx < xs2.length; idx++) {
                                            Effect2.spawn(xs2[idx] - 11, 266, 7, 20, 2, 0, 0, 23);
                                        }
                                    } else if (frameCounter == 12) {
                                        for (int idx = 0; idx < xs2.length; idx++) {
                                            Effect.spawn(30, 18, 45, xs2[idx], Sprite.game.cameraY, 1, 14, Sprite.game.bullets, 3);
                                        }
                                        Sprite.game.startScroll(1, 1, Draw.scrollTableX[1].length - 1, Draw.scrollTableY[1].length - 1);
                                    }
                                    break;
                                }
                            }
                            break;
                        case 6:
                            switch (enemyType) {
                                case 19:
                                    // Type 19 starts a scroll at count 22.
                                    if (frameCounter == 22) Sprite.game.startScroll(-1, 4, -1, Draw.scrollTableY[4].length - 1);
                                    break;
                            }
                            break;
                        case 10: case 11:
                            // Markers appear at count frameSeq.length - 5; for a 20-frame wind-up
                            // that is count 15, four counts before the last.
                            if (frameCounter == frameSeq.length - 5) {
                                for (int idx = 0; idx < spawnXs.length; idx++) {
                                    Effect2.spawn(spawnXs[idx] - 11, 266, 7, 20, 2, 0, 0, 23);
                                }
                            }
                            break;
                        case 14:
                            // Sets bossDying at count 1 of the death animation, except on screen
                            // 21. The end handler clears it.
                            if (frameCounter == 1 && GameCanvas.screenId != 21) {
                                Sprite.game.bossDying = true;
                            }
                            break;
                        case 15:
                            switch (enemyType) {
                                case 19:
                                    // Type 19 spawns its effect only when count 22 shows frame 23.
                                    if (frameCounter == 22 && frame == 23) Effect2.spawn(posX, posY - 10, 1, 12, 10, 0, 0, 31);
                                    break;
                                case 22:
                                    // Type 22 fires five shots 10 counts apart, from posX +
                                    // applyFacing(60).
                                    if (frameCounter == 11) Effect.spawn(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13, Sprite.game.bullets, 0);
                                    if (frameCounter == 21) Effect.spawn(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13, Sprite.game.bullets, 0);
                                    if (frameCounter == 31) Effect.spawn(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13, Sprite.game.bullets, 0);
                                    if (frameCounter == 41) Effect.spawn(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13, Sprite.game.bullets, 0);
                                    if (frameCounter == 51) Effect.spawn(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13, Sprite.game.bullets, 0);
                                    break;
                                case 23:
                                    // Type 23 fires every 9 counts from 28 to 64 while frame 12 is
                                    // showing.
                                    if (frame == 12 && frameCounter == 28 || frame == 12 && frameCounter == 37 || frame == 12 && frameCounter == 46 ||
                                        frame == 12 && frameCounter == 55 || frame == 12 && frameCounter == 64) {
                                        Effect.spawn(0, applyFacing(10), 20, 24, posX + applyFacing(21), posY - 23, 1, 13, Sprite.game.bullets, 0);
                                    }
                                    break;
                                case 24:
                                    if (frame == 44 && frameCounter == 18 || frame == 44 && frameCounter == 24 ||
                                        frame == 44 && frameCounter == 30 || frame == 44 && frameCounter == 36 || frame == 44 && frameCounter == 42) {
                                        // The five shot frames step posY through stepOffsets {0,
                                        // -30, -30, -30, -30}. The first shot fires from the
                                        // current height and each later shot fires 30 px higher,
                                        // 120 px in total. shotIndex is reset to 0 when
                                        // animation 15 ends, and a sixth step would index past the
                                        // array.
                                        posY += stepOffsets[this.shotIndex];
                                        Effect.spawn(0, applyFacing(10), applyFacing(6), 15, posX + applyFacing(45), posY - 28, 1, 10, Sprite.game.bullets, 0);
                                        this.shotIndex++;
                                    }
                                    break;
                                case 25:
                                    // Type 25 fires three shots, each faster (10, 18, 26) and 17
                                    // px higher than the one before.
                                    if (frame == 11 && frameCounter == 5) Effect.spawn(0, applyFacing(10), 0, 16, posX + applyFacing(37), posY - 17, 1, 5, Sprite.game.bullets, 2);
                                    if (frame == 11 && frameCounter == 16) Effect.spawn(0, applyFacing(18), 0, 16, posX + applyFacing(37), posY - 34, 1, 5, Sprite.game.bullets, 2);
                                    if (frame == 11 && frameCounter == 27) Effect.spawn(0, applyFacing(26), 0, 10, posX + applyFacing(37), posY - 51, 1, 5, Sprite.game.bullets, 2);
                                    break;
                                case 26:
                                    // Type 26 fires one shot at count 12 of frame 9.
                                    if (frame == 9 && frameCounter == 12) Effect.spawn(0, applyFacing(10), applyFacing(6), 20, posX + applyFacing(43), posY - 12, 1, 3, Sprite.game.bullets, 0);
                                    break;
                            }
                            break;
                        case 16:
                            debugStep = 10;
                            switch (enemyType) {
                                case 22:
                                    debugStep = 11;
                                    if (frame == 40 && frameCounter == 11) {
                                        // The first argument of the five spawns is 0, 2, 4, 6 or 8
                                        // plus 30 for variant 0 and plus 20 otherwise. Damage is
                                        // 30 for variants 4 and 8, 45 for variant 1, 60 for
                                        // variant 13 and 0 for the rest, so variant 1 gives 20 to
                                        // 28 at 45 damage.
                                        int delay = variant == 0 ? 30 : 20;
                                        int damage = 0;
                                        if (variant == 4 || variant == 8) {
                                            damage = 30;
                                        } else if (variant == 1) {
                                            damage = 45;
                                        } else if (variant == 13) {
                                            damage = 60;
                                        }
                                        debugStep = 12;
                                        Effect.spawn(0 + delay, 10, damage, posX + applyFacing(55), posY - 23 + 10, 1, 12, Sprite.game.bullets, 3);
                                        Effect.spawn(2 + delay, 10, damage, posX + applyFacing(55), posY - 23 + 10, 1, 12, Sprite.game.bullets, 3);
                                        Effect.spawn(4 + delay, 10, damage, posX + applyFacing(55), posY - 23 + 10, 1, 12, Sprite.game.bullets, 3);
                                        Effect.spawn(6 + delay, 10, damage, posX + applyFacing(55), posY - 23 + 10, 1, 12, Sprite.game.bullets, 3);
                                        Effect.spawn(8 + delay, 10, damage, posX + applyFacing(55), posY - 23 + 10, 1, 12, Sprite.game.bullets, 3);
                                    }
                                    debugStep = 13;
                                    break;
                                case 24:
                                    if (frame == 33 && frameCounter == 16 || frame == 33 && frameCounter == 26 ||
                                        frame == 33 && frameCounter == 36 || frame == 33 && frameCounter == 46 || frame == 33 && frameCounter == 56) {
                                        // Type 24 fires five shots 10 counts apart while frame 33
                                        // is showing.
                                        Effect.spawn(0, -1, 12, 20, posX + applyFacing(45), posY - 28, 1, 15, Sprite.game.bullets, 6);
                                    }
                                    break;
                            }
                            break;
                        case 26:
                            if (enemyType == 19) {
                                switch (moveDirection) {
                                    case 0:
                                        // Type 19 moves vertically toward aimPoint at 10 px per
                                        // frame: up for direction 0, down for direction 1. Each
                                        // moving frame shifts shadowStep by one, which steps the
                                        // soft shadow through shadowSizes. measuring is set only on
                                        // moving frames, because it was cleared above.
                                        if (posY > aimPoint) {
                                            measuring = true;
                                            shadowStep++;
                                            velY = -10; velX = 0;
                                        }
                                        break;
                                    case 1:
                                        if (posY < aimPoint) {
                                            measuring = true;
                                            shadowStep--;
                                            velY = 10; velX = 0;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                }
                case 2:
                    if (frameCounter > lastFrame) {
                        frameCounter = 0;
                        switch (animId) {
                            case 8: case 11: case 13:
                                applyMove((byte)0);
                                break;
                            case 38:
                                // attackCounter counts finished rounds of animation 38 and is
                                // reset whenever applyMove(38) starts one. When it reaches
                                // attackLimit the enemy idles and, if it was in script 2, is
                                // marked as chasing. Script 1 restarts in every case.
                                if (attackCounter++ >= attackLimit) {
                                    applyMove((byte)0);
                                    if (pendingAction == 2) chasing = true;
                                }
                                setDemo(1);
                                break;
                        }
                    }
                    debugStep = 10;
                    frame = frameSeq[frameCounter];
                    switch (animId) {
                        case 8:
                            switch (enemyType) {
                                case 1:
                                    // Type 1 drops 8 px per frame during animation 8 until
                                    // seekSurface(1) returns true.
                                    if (!seekSurface(1)) {
                                        velX = 0; velY = 8;
                                    } else {
                                        velX = 0; velY = 0;
                                    }
                                    break;
                                case 12:
                                    // Type 12 starts a scroll at count 6.
                                    if (frameCounter == 6) Sprite.game.startScroll(-1, 5, -1, Draw.scrollTableY[5].length - 1);
                                    break;
                            }
                            break;
                        case 9:
                            // The enemy is deactivated one count before the last frame, and its
                            // effect spawns 20 px below posY.
                            if (frameCounter == lastFrame - 1) {
                                alive = false;
                                Effect2.spawn(posX, posY + 20, 1, 12, 8, 0, 0, 26);
                            }
                            break;
                        case 13:
                            switch (enemyType) {
                                case 2:
                                    // Each type fires one shot at a single (frame, count) pair.
                                    // The shots differ in speed, damage, start offset and last
                                    // argument.
                                    if (frame == 7 && frameCounter == 3) Effect.spawn(0, applyFacing(10), applyFacing(6), 28, posX + applyFacing(21), posY - 5, 1, 2, Sprite.game.bullets, 0);
                                    break;
                                case 6:
                                    if (frame == 9 && frameCounter == 12) Effect.spawn(0, applyFacing(10), applyFacing(6), 28, posX + applyFacing(43), posY - 12, 1, 3, Sprite.game.bullets, 0);
                                    break;
                                case 9:
                                    if (frame == 12 && frameCounter == 7) Effect.spawn(0, applyFacing(10), 0, 28, posX + applyFacing(37), posY - 17, 1, 6, Sprite.game.bullets, 2);
                                    break;
                                case 14:
                                    if (frame == 24 && frameCounter == 9) Effect.spawn(0, applyFacing(10), applyFacing(6), 28, posX + applyFacing(15), posY, 1, 1, Sprite.game.bullets, 0);
                                    break;
                                case 18:
                                    if (frame == 11 && frameCounter == 5) Effect.spawn(0, applyFacing(10), 0, 8, posX + applyFacing(37), posY - 17, 1, 5, Sprite.game.bullets, 2);
                                    break;
                                case 21:
                                    if (frame == 13 && frameCounter == 6) {
                                        Effect.spawn(0, applyFacing(10), applyFacing(6), 28, posX + applyFacing(37), posY - 24, 1, 4, Sprite.game.bullets, 5);
                                        // attackLocked is static, so after this shot every phase-2
                                        // think() returns early.
                                        Boss.attackLocked = true;
                                    }
                                    break;
                            }
                            break;
                    }
                    debugStep = 20;
                    // Phase 2 deals contact damage here, and again below when the game state is
                    // neither 3 nor 5.
                    dealContactDamage();
                    break;
            }
            debugStep = 1;
            // States 3 and 5 pause damage, movement and decisions while the animation still
            // advances. advance() enters state 5 before showing a script message.
            if (Sprite.game.gameState != 3 && Sprite.game.gameState != 5) {
                dealContactDamage();
                moveStep();
                debugStep = 3;
                applyMovement();
                debugStep = 4000;
                // think() runs after movement, so its distance tests use the position reached this
                // frame.
                think();
            }
            debugStep = 5;
            advanceFrame();
            debugStep = 6;
            checkDeath();
        } catch (Exception e) {
            System.out.println("update error  enemey =  " + e + "  debug =" + debugStep
                               + " actionState = " + animId + " frameCounter = "
                               + frameCounter + " t.stat " + (frameSeq.length - 1));
        }
    }

    /**
     * Spawns the drop pattern for a dead phase-1 boss. When bossCount has dropped to 0 or less, it
     * also fires the closing event and clears the bullets. Any exception is printed.
     */
    private void spawnDeathDrops() {
        try {
            int pattern;
            // dropPatterns has eight patterns indexed by variant - 1. A variant past the end
            // picks a pattern at random, and variant 0 and screen 21 use pattern 0.
            if (variant - 1 >= dropPatterns.length) {
                pattern = Draw.random(7);
            } else {
                // Variants 0 and 1 both map to pattern 0, and variant 3 maps to pattern 2, which
                // spawns 10 bullets.
                pattern = variant == 0 ? 0 : variant - 1;
            }
            if (GameCanvas.screenId == 21) pattern = 0;
            // Each triple becomes one bullet at (posX + dx, posY + dy - 20) with the given type.
            // Pattern 0 has 12 triples: eight of type 2 and four of type 13.
            for (int idx = 0; idx < dropPatterns[pattern].length / 3; idx++) {
                Sprite.game.spawnBullet(posX + dropPatterns[pattern][idx * 3],
                                        posY + dropPatterns[pattern][idx * 3 + 1] - 20,
                                        dropPatterns[pattern][idx * 3 + 2]);
            }
            // bossCount is shared by every Boss. The closing event and the clearing of the
            // bullets run only once the last phase-1 boss of the scene has died.
            if (bossCount <= 0) {
                Sprite.game.gameControl.handleEvent(2, enemyType);
                Sprite.game.clearBullets();
            }
        } catch (Exception e) {
            System.out.println("update boss ex = " + e);
        }
    }

    /**
     * Runs at the end of every update of a live enemy, after advanceFrame.
     */
    private void checkDeath() {
        // Falling below the map (mapHeight tiles of 16 px) deactivates the boss. Phase 1 also
        // clears the bullets.
        if (posY >= Sprite.game.mapHeight * 16) {
            alive = false;
            if (phase == 1) {
                Sprite.game.clearBullets();
            }
            System.out.println("====================EnemyDead");
        }
    }

    /**
     * Counts the frame and runs two display timers. A damage number stays for six calls, while
     * damageTimer goes from 5 down to 0 and is then reset and hidden. hitTimer runs from 20 down
     * to 0 and becomes -1 on the next call.
     */
    public final void advanceFrame() {
        frameCounter++;
        if (damageShown != 0) {
            if (damageTimer > 0) damageTimer--;
            else { damageTimer = 5; damageShown = 0; }
        }
        if (hitTimer > 0) hitTimer--;
        else hitTimer = -1;
    }

    /**
     * prevX is kept so that isEntryDone can detect a step over its target. Hits and ground are
     * tested against the proposed position before the limits clamp it.
     */
    private void moveStep() {
        nextX = posX + velX;
        nextY = posY + velY;
        prevX = posX;
        checkHits();
        // Ground handling runs before the clamp, so the clamp has the last word on x.
        handleGround();
        clampToBounds();
    }

    /**
     * Example: minX 100 and a proposed x of 96 move both posX and nextX to 100. Writing posX
     * directly keeps the limit even when applyMovement does not run.
     */
    private void clampToBounds() {
        if (phase == 1) return;
        // Limits apply only in phase 2. A value of -1 switches off that
        // side.
        if (minX != -1 && nextX <= minX) { posX = nextX = minX; }
        if (maxX != -1 && nextX >= maxX) { posX = nextX = maxX; }
    }

    /**
     * When findPlatform() returns 0, a falling animation 3 with non-negative velY ends in idle, a
     * jump (animation 4) or rise keeps its proposed y, and anything else has nextY snapped to
     * groundY. Any other result clears groundIndex and onGround.
     */
    private void handleGround() {
        if (findPlatform() == 0) {
            if (animId == 3 && velY >= 0) applyMove((byte)0);
            if (animId == 4 || velY < 0) return;
            nextY = groundY;
        } else {
            groundIndex = -1;
            onGround = false;
        }
    }

    /**
     * Collects damage for one frame. Outside animations 14 and 9 it tests stat effects of seven
     * types, scenery bubbles and doors. It then tests one effect, filtered by canBeHitBy. Each
     * source is tested on its own, so several can hit in the same frame.
     */
    private void checkHits() {
        if (animId != 14 && animId != 9) {
            Effect2 stat0 = Sprite.game.findStatAt(getBounds(true), 25);
            Effect2 stat1 = Sprite.game.findStatAt(getBounds(true), 30);
            Effect2 stat2 = Sprite.game.findStatAt(getBounds(true), 32);
            Effect2 stat3 = Sprite.game.findStatAt(getBounds(true), 33);
            Effect2 stat4 = Sprite.game.findStatAt(getBounds(true), 34);
            Effect2 stat5 = Sprite.game.findStatAt(getBounds(true), 35);
            Effect2 stat6 = Sprite.game.findStatAt(getBounds(true), 36);
            // Stat type 25 deals a fixed 10 plus slots[18]. The other types deal their damage
            // value. Only type 30 counts as source 2.
            if (stat0 != null) takeDamage(10 + slots[18].value, 3);
            if (stat1 != null) takeDamage(stat1.damage, 2);
            if (stat2 != null) takeDamage(stat2.damage, 3);
            if (stat3 != null) takeDamage(stat3.damage, 3);
            if (stat4 != null) takeDamage(stat4.damage, 3);
            if (stat5 != null) takeDamage(stat5.damage, 3);
            if (stat6 != null) takeDamage(stat6.damage, 3);
            if (Sprite.game.scenery != null) {
                int[] box = getBounds(false);
                // The scenery collider is cast to BubbleEffect, so every scenery entry must be
                // one.
                BubbleEffect bubbleHit = (BubbleEffect) Sprite.game.findCollider(box, Sprite.game.scenery);
                if (bubbleHit != null) takeDamage(bubbleHit.damage, 2);
            }
            // The boss's own bounds are passed as playerBox.
            checkHitBoxes(getBounds(true));
        }
        Effect effect = (Effect) Sprite.game.findCollider(getBounds(true), Sprite.game.effects);
        // Only an effect that canBeHitBy accepts counts. The hit then marks the player's blow as
        // landed and starts hitTimer.
        if (effect == null || !canBeHitBy(effect)) return;
        hitTimer = 20;
        Sprite.game.player.blowLanded = true;
        // A kind-0 effect is deactivated only when its pc is 1 and its animId is not 7. A kind-2
        // effect is deactivated after an impact effect spawns. Other kinds stay active.
        switch (effect.kind) {
            case 0:
                if (effect.pc == 1 && effect.animId != 7) effect.active = false;
                break;
            case 2:
                Effect2.spawn(posX, posY + 32, 1, 13, 4, 0, 0, 15);
                effect.active = false;
                break;
        }
        switch (phase) {
            case 1:
                // Phase 1 takes no effect damage during animation 4, and the effect's animId is
                // passed as the source.
                if (animId != 4) takeDamage(effect.damage, effect.animId);
                break;
            case 2:
                // Phase 2 starts the hit reaction here, and takeDamage applies it again when the
                // damage is positive.
                applyMove((byte)11);
                takeDamage(effect.damage, effect.animId);
                break;
        }
    }

    /**
     * Tests every active door that overlaps the given box. Type 8 is ignored and type 9 is
     * resolved as a wall through resolveWall. Any other type with non-zero damage hurts as source
     * 2, which adds no combo and shows no number.
     */
    public final void checkHitBoxes(int[] playerBox) {
        if (Sprite.game.doors != null) {
            for (int i = 0; i < Sprite.game.doors.length; i++) {
                if (Sprite.game.doors[i].isActive() && Sprite.rectsIntersect(Sprite.game.doors[i].getBounds(), playerBox)) {
                    switch (Sprite.game.doors[i].getType()) {
                        case 8: break;
                        case 9:
                            resolveWall(Sprite.game.doors[i].getX(), Sprite.game.doors[i].getY(), Sprite.game.doors[i].getWidth(), Sprite.game.doors[i].getHeight(), Sprite.game.doors[i].getKind());
                            break;
                        default:
                            if (Sprite.game.doors[i].getDamage() != 0) takeDamage(Sprite.game.doors[i].getDamage(), 2);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Decides whether an effect may hurt the boss in its current animation.
     */
    private boolean canBeHitBy(Effect effect) {
        switch (phase) {
            case 1:
                // Besides the boss's own blocking animations, an effect must have a delay of 0 or
                // less to land, except phase-2 effects with pc 1 or 3.
                return animId != 14 && animId != 24 && effect.delay <= 0;
            case 2:
                // Effects with pc 1 or 3 skip the delay test but are also blocked during animation
                // 22.
                switch (effect.pc) {
                    case 1: case 3:
                        return animId != 14 && animId != 3 && animId != 11 && animId != 22;
                    default:
                        return animId != 14 && animId != 3 && effect.delay <= 0 && animId != 11;
                }
            }
        return false;
    }

    /**
     * Movement is applied only in display state 9. Otherwise nextX and nextY are dropped and the
     * position holds, apart from any clamp already written to posX.
     */
    private void applyMovement() {
        if (Sprite.game.displayState != 9) return;
        applyGravity();
        moveAxes();
        posX = nextX;
        posY = nextY;
    }

    /**
     * In phase 1 types 20, 19 and 1, and in phase 2 type 1, skip these axis checks, so their
     * proposed position is used unchanged.
     */
    private void moveAxes() {
        switch (phase) {
            case 1:
                if (enemyType == 20 || enemyType == 19 || enemyType == 1) return;
                switch (animId) {
                    // Falling animations resolve the vertical axis before the horizontal one, and
                    // all other animations use the reverse order.
                    case 4: case 18: moveVertical(); moveHorizontal(); break;
                    default: moveHorizontal(); moveVertical(); break;
                }
                break;
            case 2:
                if (enemyType == 1) return;
                switch (animId) {
                    case 3: case 4: moveVertical(); moveHorizontal(); break;
                    default: moveHorizontal(); moveVertical(); break;
                }
                break;
            }
    }

    /**
     * Only a moving enemy whose seekSurface(0) returns false is pushed out of walls by
     * handleFall(0).
     */
    private void moveHorizontal() {
        switch (phase) {
            case 1:
            case 2:
                if (velX != 0 && !seekSurface(0)) {
                    handleFall(0);
                }
                break;
        }
    }

    private void moveVertical() {
        switch (phase) {
            case 1:
                // Phase 1: moving up only calls seekSurface(1), moving down onto a surface ends
                // the landing, and a velY of 0 lets handleFall(1) start a fall.
                if (velY < 0) {
                    seekSurface(1);
                } else if (velY > 0) {
                    if (seekSurface(1)) {
                        switch (animId) {
                            case 4: case 7:
                                // Variant-0 landings and every animation-7 landing start a scroll;
                                // a variant-0 boss landing from animation 7 starts it twice.
                                if (variant == 0) Sprite.game.startScroll(-1, 1, -1, 5);
                                if (animId == 7) Sprite.game.startScroll(-1, 1, -1, 5);
                                if (enemyType == 25) {
                                    switch (bounceMode) {
                                        case 0:
                                            // A bounce-mode-0 landing within 20 px of y 288 sets
                                            // velX to -4 for flags 0 or 4 for flags 1, sets velY
                                            // to -2 and counts the bounce. After two bounces the
                                            // entry advances.
                                            if (Math.abs(288 - posY) < 20) {
                                                if (flags == 0) { velX = -4; velY = -2; bounceCount++; }
                                                else            { velX =  4; velY = -2; bounceCount++; }
                                            }
                                            if (bounceCount > 1) advance();
                                            break;
                                        default: advance(); break;
                                    }
                                } else if (enemyType == 22) advance();
                                break;
                            default: applyMove((byte)0); break;
                        }
                    }
                } else {
                    handleFall(1);
                }
                break;
            case 2:
                // Phase 2: a landing ends a fall (animation 3) in idle and a jump (animation 4) by
                // advancing. Moving down without a surface in any other animation starts a fall
                // with action 3.
                if (velY < 0) seekSurface(1);
                if (velY > 0) {
                    if (seekSurface(1)) {
                        switch (animId) {
                            case 3: applyMove((byte)0); velY = 0; break;
                            case 4: advance(); break;
                        }
                    } else if (animId != 3 && animId != 4) {
                        applyMove((byte)3);
                    }
                } else {
                    handleFall(1);
                }
                break;
            default: break;
        }
    }

    /**
     * Axis 0 pushes the proposed x out of a wall found in the column ahead, and axis 1 starts a
     * fall when the enemy in a listed animation has nothing under it.
     */
    private void handleFall(int axis) {
        switch (phase) {
            case 1:
                if (axis == 0) {
                    // hitboxW is the box size plus the box offset stored at index animId * 2 for
                    // the animation set.
                    int  hitboxW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];
                    int[] topAhead;
                    int[] bottomAhead;
                    if (getFlag((byte)0) == 1) {
                        topAhead = getProbePoint(2);
                        bottomAhead = getProbePoint(3);
                    } else {
                        topAhead = getProbePoint(0);
                        bottomAhead = getProbePoint(1);
                    }
                    // Scans the rows between the two probe points in the probe column. For facing
                    // 1, a wall in column 10 with hitboxW 20 puts nextX at 160 - 20 + 1 = 141; for
                    // facing 0, at 160 + 16 + 20 - 2 = 194.
                    for (int row = topAhead[1] + 1; row <= bottomAhead[1]; row++) {
                        if (Actor.isWallTile(Sprite.game.tileAttribute(topAhead[0], row), this)) {
                            if (getFlag((byte)0) == 1) nextX = topAhead[0] * 16 - hitboxW + 1;
                            else                        nextX = topAhead[0] * 16 + 16 + hitboxW - 2;
                        }
                    }
                } else if (axis == 1) {
                    // Phase 1 starts a fall only from idle, and type 22 never starts one here.
                    switch (animId) {
                        case 0:
                            if (!seekSurface(1) && !onGround && !isCarried()) {
                                switch (enemyType) {
                                    case 22: break;
                                    default:
                                        applyMove((byte)4);
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case 2:
                if (axis == 0) {
                    int  hitboxW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];
                    int[] topAhead;
                    int[] bottomAhead;
                    if (getFlag((byte)0) == 1) {
                        topAhead = getProbePoint(2);
                        bottomAhead = getProbePoint(3);
                    } else {
                        topAhead = getProbePoint(0);
                        bottomAhead = getProbePoint(1);
                    }
                    for (int row = topAhead[1] + 1; row <= bottomAhead[1]; row++) {
                        if (Actor.isWallTile(Sprite.game.tileAttribute(topAhead[0], row), this)) {
                            if (getFlag((byte)0) == 1) nextX = topAhead[0] * 16 - hitboxW + 1;
                            else                        nextX = topAhead[0] * 16 + 16 + hitboxW - 2;
                        }
                    }
                } else if (axis == 1) {
                    switch (animId) {
                        // These animations fall when unsupported, except for types 2 to 6, 20 and
                        // 21, which never do.
                        case 0: case 1: case 11: case 30: case 36:
                            if (!seekSurface(1) && !onGround && !isCarried()) {
                                switch (enemyType) {
                                    case 2: case 3: case 4: case 5: case 6: case 20: case 21:
                                        break;
                                    default:
                                        if (!seekSurface(1) && !onGround && !isCarried()) {
                                            applyMove((byte)3);
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    private void applyGravity() {
        switch (phase) {
            case 1:
                switch (animId) {
                    case 4: case 18:
                        // Vertical speed per frame is capped per animation: phase 1 jumps +2 up to
                        // 24 and dives +jumpGravity up to 16; phase 2 falls +6 up to 28 and jumps
                        // +4 up to 20.
                        velY += 2;
                        if (velY >= 24) velY = 24;
                        break;
                    case 7:
                        velY += jumpGravity;
                        if (velY >= 16) velY = 16;
                        break;
                }
                // Types 20 and 19 skip the wall stop.
                if (enemyType == 20 || enemyType == 19) break;
                stopAtWall();
                break;
            case 2:
                switch (animId) {
                    case 3:
                        velY += 6;
                        if (velY >= 28) velY = 28;
                        break;
                    case 4:
                        velY += 4;
                        if (velY >= 20) velY = 20;
                        break;
                }
            default:
                break;
        }
    }

    /**
     * During hit reaction 11, each drawn layer's screenX is moved 1 px right on even counts and 1
     * px left on odd ones.
     */
    public final void onDrawPart() {
        switch (phase) {
            case 2:
                switch (animId) {
                    case 11:
                        if (frameCounter % 2 == 0) screenX++;
                        else                       screenX--;
                        break;
                }
                break;
        }
    }

    /**
     * Sets cameraHeld before restarting followUpScript.
     */
    public final void restartDemo() {
        GameCanvas.cameraHeld = true;
        setDemo(followUpScript);
    }

    /**
     * Returns the first actor with phase 1 whose enemyType matches, or null. Every phase-1 actor
     * is cast to Boss, so each one must be a Boss.
     */
    public static final Boss findByType(int eType) {
        for (int i = 0; i < Sprite.game.actors.length; i++) {
            if (Sprite.game.actors[i].phase == 1) {
                Boss boss = (Boss) Sprite.game.actors[i];
                if (boss.enemyType == eType) return boss;
            }
        }
        return null;
    }

    /**
     * Moves to the next script entry and applies it. In phase 1, opcodes 50 to 57 and 100 to 110
     * set timers, targets or state, any other non-negative opcode is an action number passed to
     * applyMove, and negative opcodes show a message. In phase 2, the end of a script chooses the
     * next one.
     */
    public final void advance() {
        switch (phase) {
            case 1: {
                entryIndex++;
                // A phase-1 script is bossScripts[pendingAction], and entryIndex indexes its
                // entries. Running off the end resets to -1 and applies the follow-up for the
                // current screen. Some screens restart followUpScript, and others hand
                // control to a game action.
                if (entryIndex >= ResourceLoader.bossScripts[pendingAction].length) {
                    entryIndex = -1;
                    switch (GameCanvas.screenId) {
                        case 2:
                            // Screen 2 continues only when demo flag 21 is 1, or when demo flag 14
                            // is 1 in game state 0.
                            if ((Draw.demoFlags[14] != 1 || Sprite.game.gameState != 0) && Draw.demoFlags[21] != 1) break;
                            // Stages 3, 10 and 16 turn on the monster bars. Each then restarts
                            // followUpScript when its demo flag (19, 20 or 21) is 1, and otherwise
                            // hands over to game action 19, 20 or 21.
                            switch (Sprite.game.gameControl.getStage()) {
                                case 3:
                                    GameCanvas.monsterBarsOn = true;
                                    if (Draw.demoFlags[19] == 1) setDemo(followUpScript);
                                    else Sprite.game.currentAction = 19;
                                    break;
                                case 10:
                                    GameCanvas.monsterBarsOn = true;
                                    if (Draw.demoFlags[20] == 1) setDemo(followUpScript);
                                    else Sprite.game.currentAction = 20;
                                    break;
                                case 16:
                                    GameCanvas.monsterBarsOn = true;
                                    if (Draw.demoFlags[21] == 1) setDemo(followUpScript);
                                    else Sprite.game.currentAction = 21;
                                    break;
                            }
                            break;
                        case 8:
                        case 12:
                        case 16:
                        case 20:
                        case 25:
                            setDemo(followUpScript); break;
                        case 22:
                            // Screen 22 hands over to action 6 when the player reaches x 2788 in
                            // stage 7. cameraHeld is then set, and the test requires it to be
                            // clear.
                            if (Sprite.game.player.posX >= 2788 && !GameCanvas.cameraHeld && Sprite.game.gameControl.getStage() == 7) {
                                Sprite.game.currentAction = 6;
                                GameCanvas.cameraHeld = true;
                            }
                            break;
                    }
                    break;
                }
                // The entry is fetched only after the end test, so entryIndex is in range here.
                scriptEntry = ResourceLoader.bossScripts[pendingAction][entryIndex];
                if (scriptEntry[0] >= 0) {
                    switch (scriptEntry[0]) {
                        case 50:
                            // Timed opcodes restart entryTicks at 1, and isEntryDone and think()
                            // compare it with entryDuration.
                            entryTicks = 1; entryDuration = 100;
                            break;
                        case 51:
                            break;
                        case 53:
                            entryTicks = 1; entryDuration = 60;
                            break;
                        case 54:
                            entryTicks = 1; entryDuration = 60;
                            break;
                        case 55: case 56:
                            entryTicks = 1; entryDuration = 30;
                            break;
                        case 57:
                            // aimPoint 0 keeps think()'s stop test inactive until opcode 57 aims
                            // at count 20, and action 12 stops the boss in the meantime.
                            aimPoint = 0;
                            entryTicks = 1; entryDuration = 100;
                            applyMove((byte)12);
                            break;
                        case 100:
                            entryTicks = 1; entryDuration = scriptEntry[1];
                            break;
                        case 101:
                            // Opcode 101 sets the facing from scriptEntry[1] without changing the
                            // animation.
                            setFlag((byte)0, (byte)scriptEntry[1]);
                            break;
                        case 104:
                            // Opcode 104 resets Draw.alpha, holds the camera and waits
                            // scriptEntry[1] ticks.
                            Draw.alpha = 0;
                            entryTicks = 1; entryDuration = scriptEntry[1];
                            GameCanvas.cameraHeld = true;
                            break;
                        case 105:
                            switch (pendingAction) {
                                case 1:
                                    // Only script 1 rebuilds the people and retargets the camera;
                                    // every script then waits scriptEntry[1] ticks.
                                    Sprite.game.camera.place(0, 250, 512, 1, 6);
                                    // The old people are dropped before initSprites creates new
                                    // ones. Index 0 of the new people then becomes the camera
                                    // target.
                                    Sprite.game.people = null;
                                    Sprite.game.initSprites(3, 3);
                                    Effect2.spawn(Sprite.game.people[0].posX + 8, Sprite.game.people[0].posY + 35, 1, 12, 7, 0, 0, 14);
                                    Sprite.game.cameraTarget = Sprite.game.people[0];
                                    GameCanvas.cameraHeld = false;
                                    break;
                            }
                            entryTicks = 1; entryDuration = scriptEntry[1];
                            break;
                        case 109:
                            entryTicks = 1; entryDuration = scriptEntry[1];
                            Sprite.game.startScroll(-1, 0, -1, 7);
                            break;
                        case 110:
                            // Opcode 110 stores a target index from the entry, and isEntryDone
                            // never completes it.
                            targetIndex = scriptEntry[1];
                            break;
                        default:
                            // measuring is cleared here, so only an opcode-26 entry of type 19
                            // sets it again.
                            measuring = false;
                            switch (scriptEntry[0]) {
                                case 1: case 2: case 3: case 8: case 9: case 19:
                                    // Example entry {2, 200, 6, 0}: aimPoint 200, stepX 6 and
                                    // stepY 0; the boss faces toward x 200 and applyMove(2) starts
                                    // it walking. isEntryDone ends the entry when it reaches or
                                    // passes 200.
                                    aimPoint = scriptEntry[1];
                                    stepX     = scriptEntry[2];
                                    stepY     = scriptEntry[3];
                                    faceTarget(aimPoint);
                                    break;
                                case 5:
                                    entryTicks = 1; entryDuration = scriptEntry[1];
                                    break;
                                case 7: {
                                    stepX       = scriptEntry[1];
                                    short jumpHeight = scriptEntry[2];
                                    jumpGravity = scriptEntry[3];
                                    setGravity(jumpGravity);
                                    // Opcode 7 is a jump: stepX is the horizontal step,
                                    // scriptEntry[2] feeds computeFall together with the gravity,
                                    // and scriptEntry[4] is the bounce mode read on landing.
                                    stepY    = (short) computeFall(getGravity(), jumpHeight);
                                    velY       = stepY;
                                    bounceMode = scriptEntry[4];
                                    break;
                                }
                                case 26:
                                    if (enemyType == 19) {
                                        measuring = true;
                                    }
                                    velY          = scriptEntry[1];
                                    aimPoint      = scriptEntry[2];
                                    moveDirection = (byte)scriptEntry[3];
                                    faceTarget(aimPoint);
                                    break;
                            }
                            // The opcode serves as the action number.
                            applyMove((byte)scriptEntry[0]);
                            break;
                    }
                } else {
                    // negative entries index a message to show
                    int msgIdx = Math.abs(scriptEntry[0]) - 1;
                    // For example, -3 shows message 2. scriptEntry[1] sets the portrait side.
                    Sprite.game.portraitSide = (byte)scriptEntry[1];
                    Sprite.game.setState((byte)5);
                    Sprite.game.showMessage(msgIdx);
                }
                break;
            }
            case 2: {
                entryIndex++;
                int debugStep = 0;
                try {
                    // Script 3 reads its entries from customFrames and every other script reads
                    // enemyScripts[bodyBoxIndex][pendingAction], so the end-of-script test must
                    // use the same source that the fetch below uses.
                    if (pendingAction != 3 && entryIndex >= ResourceLoader.enemyScripts[bodyBoxIndex][pendingAction].length ||
                        pendingAction == 3 && entryIndex >= customFrames.length) {
                        // Script 0 continues with script 3 and script 3 with script 0, scripts 4
                        // and 6 continue with 5 and 3, script 2 restores the saved script, and any
                        // other script loops from its first entry.
                        switch (pendingAction) {
                            case 0:
                                setDemo(3); break;
                            case 2:
                                chasing    = true;
                                // Script 2 is the attack script. When it ends, the script and
                                // entry saved on entry are restored. entryIndex is set one
                                // below the saved index because the recursive advance() increments
                                // it first. For example, a saved index of 4 becomes 3 here and 4
                                // again inside advance(), so the interrupted entry replays.
                                pendingAction = (byte) savedScript;
                                entryIndex = (byte)(savedEntry - 1);
                                advance();
                                break;
                            case 3:
                                setDemo(0); break;
                            case 4:
                                setDemo(5); break;
                            case 6:
                                setDemo(3); break;
                            default:
                                entryIndex = -1;
                                debugStep  = 4;
                                advance();
                                break;
                        }
                        break;
                    }
                    try {
                        if (pendingAction == 3) {
                            // The fetch uses the same source as the end test above.
                            scriptEntry = customFrames[entryIndex];
                        } else {
                            scriptEntry = ResourceLoader.enemyScripts[bodyBoxIndex][pendingAction][entryIndex];
                        }
                        switch (scriptEntry[0]) {
                            case 100:
                                entryTicks = 1; entryDuration = scriptEntry[1];
                                break;
                            case 101:
                                setFlag((byte)0, (byte)scriptEntry[1]);
                                break;
                            case 111:
                                // Opcode 111 completes only when scriptEntry[1] is non-zero, since
                                // isEntryDone returns triggered.
                                triggered = scriptEntry[1] != 0;
                                break;
                            default:
                                debugStep = 11;
                                if (scriptEntry[0] >= 0) {
                                    // Non-negative opcodes other than 100, 101 and 111 are action
                                    // numbers.
                                    applyMove((byte)scriptEntry[0]);
                                } else {
                                    // Negative opcodes show message |n| - 1 and enter state 5, as
                                    // in phase 1, but set no portrait side.
                                    int mIdx = Math.abs(scriptEntry[0]) - 1;
                                    Sprite.game.setState((byte)5);
                                    Sprite.game.showMessage(mIdx);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("  FIND_WAY_DEMO ex " + e + " ap = " + entryIndex);
                    }
                } catch (Exception e) {
                    System.out.println(" ex1 = " + e + " dp " + pendingAction + " demoType = " + bodyBoxIndex + "  bug = " + debugStep + " ap = " + entryIndex);
                }
                break;
            }
        }
    }

    /**
     * During attacking animations, hurts the player and the NPCs that overlap the current frame
     * box. The player takes the slot-3 value, or a fixed 70 for variant 6, and NPCs always take 5.
     */
    private void dealContactDamage() {
        switch (phase) {
            case 1:
                switch (animId) {
                    case 1: case 4: case 7: case 13: case 16: case 18: case 15: case 9:
                        if (variant == 6) {
                            Sprite.game.damagePlayer(getFrameBox(), 70);
                            Sprite.game.damageNpcs(getFrameBox(), 5);
                        } else {
                            Sprite.game.damagePlayer(getFrameBox(), getSlotValue(3));
                            Sprite.game.damageNpcs(getFrameBox(), 5);
                        }
                        break;
                    case 6:
                        switch (enemyType) {
                            case 19:
                                // Type 19 uses lightAttackPlayer instead. For type 20, velX
                                // becomes applyFacing(8) before the usual damage.
                                lightAttackPlayer(); return;
                            case 20:
                                velX = applyFacing(8); break;
                        }
                        if (variant == 6) {
                            Sprite.game.damagePlayer(getFrameBox(), 70);
                            Sprite.game.damageNpcs(getFrameBox(), 5);
                        } else {
                            Sprite.game.damagePlayer(getFrameBox(), getSlotValue(3));
                            Sprite.game.damageNpcs(getFrameBox(), 5);
                        }
                        break;
                }
                break;
            case 2: {
                try {
                    switch (animId) {
                        // Phase-2 attacking animations deal slot-3 damage with no variant
                        // exception.
                        case 4: case 8: case 13: case 36:
                            Sprite.game.damagePlayer(getFrameBox(), getSlotValue(3));
                            Sprite.game.damageNpcs(getFrameBox(), 5);
                            break;
                    }
                } catch (Exception e) {
                    System.out.println("attack   ex = " + e + "   bug= " + 0);
                }
                break;
            }
        }
    }

    /**
     * When the current animation has a frame box at this count, builds one box per offsetBoxes
     * entry and copies each into hitBox; from count 22 on, each box deals 50 damage. The offsets
     * are added to the position as they are, whatever the facing.
     */
    public final void lightAttackPlayer() {
        try {
            if (ResourceLoader.actionMaps != null) {
                byte frameEntry = ResourceLoader.actionMaps[animSet][animId];
                // actionMaps maps the animation to a frameBoxSequences row, and -1 in either table
                // means no box.
                if (frameEntry != -1 && ResourceLoader.frameBoxSequences[animSet][frameEntry][frameCounter] != -1) {
                    int[] box = new int[4];
                    for (int j = 0; j < offsetBoxes.length; j++) {
                        box[0] = posX + offsetBoxes[j][0];
                        box[1] = posY + offsetBoxes[j][1];
                        box[2] = offsetBoxes[j][2];
                        box[3] = offsetBoxes[j][3];
                        hitBox[0] = box[0];
                        hitBox[1] = box[1];
                        hitBox[2] = box[2];
                        hitBox[3] = box[3];
                        if (frameCounter >= 22) {
                            Sprite.game.damagePlayer(box, 50);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("LightAttackPlayer error  " + e);
        }
    }

    /**
     * Returns a new box, or null when bodyBoxIndex has no attack box. Example: row 0 {10, -40, 40,
     * 31} at posX 100 gives x 110 to 150 for facing 1 and 100 - 10 - 40 = 50 to 90 for facing 0,
     * the mirror image about posX.
     */
    public final int[] getAttackBox() {
        int[] box = new int[4];
        if (attackBoxes[bodyBoxIndex] == null) return null;
        box[0] = posX + attackBoxes[bodyBoxIndex][0];
        box[1] = posY + attackBoxes[bodyBoxIndex][1];
        box[2] = attackBoxes[bodyBoxIndex][2];
        box[3] = attackBoxes[bodyBoxIndex][3];
        if (getFlag((byte)0) == 0) {
            box[0] = posX - attackBoxes[bodyBoxIndex][0] - box[2];
        }
        return box;
    }

    /**
     * Draws the current frame layer by layer. While measuring is set, it draws nothing and only
     * collects the screen bounding box of all layers into bounds. It also records the position,
     * frame, flags and animation in row 0 of trail and trailHistory.
     */
    public final void paintFrame(Graphics g) {
        try {
            short[] frameLayer;
            // The layer table depends on pc: 3, 4, 7, 9 and 10 use drawActorLayerB, 5 uses
            // drawActorLayerD, and every other value uses drawActorLayerC.
            if (pc == 3 || pc == 4 || pc == 9 || pc == 10 || pc == 7) {
                frameLayer = ResourceLoader.drawActorLayerB[pc][frame];
            } else if (pc == 5) {
                frameLayer = ResourceLoader.drawActorLayerD[pc][frame];
            } else {
                frameLayer = ResourceLoader.drawActorLayerC[pc][frame];
            }
            int cameraX = Sprite.game.cameraX;
            int cameraY = Sprite.game.cameraY;
            // The extremes start inverted so that the first layer sets all four.
            int left  = 240;
            int top  = 320;
            int right = 0;
            int bottom = 0;
            for (int layerIdx = 0; layerIdx < frameLayer.length / 4; layerIdx++) {
                int off = layerIdx * 4;
                // A layer is four shorts: image id, 1-based cell number, x offset and y offset.
                // The cell number selects four entries of actorCells (x, y, width, height). For
                // example, cell 3 reads indices 8 to 11.
                int cellIndex = (Math.abs(frameLayer[off + 1]) - 1) * 4;
                for (int k = 0; k < 4; k++) cellRect[k] = ResourceLoader.actorCells[pc][cellIndex + k];
                // Facing 0 mirrors each layer about posX. Example: with x offset 10, cell width
                // 30, posX 100 and cameraX 0, the layer is drawn at 110 for facing 1 and at 100 -
                // 10 - 30 = 60 for facing 0.
                if (getFlag((byte)0) == 1) screenX = posX + frameLayer[off + 2] - cameraX;
                else                       screenX = posX - frameLayer[off + 2] - cellRect[2] - cameraX;
                screenY = posY + frameLayer[off + 3] - cameraY;
                // while measuring, only the bounding box of all layers is collected
                if (measuring) {
                    if (left > screenX) left = screenX;
                    if (top > screenY) top = screenY;
                    if (screenX + cellRect[2] > right) right = screenX + cellRect[2];
                    if (screenY + cellRect[3] > bottom) bottom = screenY + cellRect[3];
                }
                // Both values are passed with their signs, while the cell and image lookups use
                // their absolute values.
                byte flip   = Sprite.quadrant(frameLayer[off], frameLayer[off + 1]);
                imageIndex2   = Math.abs(frameLayer[off]);
                Image img   = getImage(Math.abs(frameLayer[off]));
                // onDrawPart may shift screenX after the bounds were measured, so the shift
                // affects drawing only.
                onDrawPart();
                if (!measuring) {
                    if (getFlag((byte)0) == 1) {
                        Draw.drawFrame(g, cellRect, screenX, screenY, flip, img);
                    } else {
                        Draw.drawFrameMirrored(g, cellRect, screenX, screenY, flip, img);
                    }
                }
            }
            trailHistory[0][0] = trail[0][0] = posX;
            trailHistory[0][1] = trail[0][1] = posY;
            trailHistory[0][2] = trail[0][2] = frame;
            trailHistory[0][3] = trail[0][3] = flags;
            trailHistory[0][4] = trail[0][4] = animId;
            if (measuring) {
                // The measured box is {left, top, width, height} in screen coordinates. draw()
                // anchors the soft shadow to it.
                bounds = new int[]{left, top, right - left, bottom - top};
            }
        } catch (Exception e) {
            System.out.println("super pain error = " + e + " pic = " + pc + "imageIndex=  " + imageIndex2);
        }
    }

    /**
     * Redraws a stored trail row. It uses the layer logic of paintFrame, but reads from
     * trail[trailIdx], takes the facing from trailFlag, never measures, and reads images straight
     * from actorImages, so getImage's variant-2 swap does not apply.
     */
    public final void paintTrail(Graphics g, int trailIdx) {
        short[] frameLayer;
        if (pc == 3 || pc == 4 || pc == 9 || pc == 10 || pc == 7) {
            frameLayer = ResourceLoader.drawActorLayerB[pc][trail[trailIdx][2]];
        } else if (pc == 5) {
            frameLayer = ResourceLoader.drawActorLayerD[pc][trail[trailIdx][2]];
        } else {
            frameLayer = ResourceLoader.drawActorLayerC[pc][trail[trailIdx][2]];
        }
        int cameraX = Sprite.game.cameraX;
        int cameraY = Sprite.game.cameraY;
        for (int layerIdx = 0; layerIdx < frameLayer.length / 4; layerIdx++) {
            int off = layerIdx * 4;
            int cellIndex = (Math.abs(frameLayer[off + 1]) - 1) * 4;
            for (int k = 0; k < 4; k++) cellRect[k] = ResourceLoader.actorCells[pc][cellIndex + k];
            if (trailFlag((byte)0, trailIdx) == 1) {
                screenX = trail[trailIdx][0] + frameLayer[off + 2] - cameraX;
            } else {
                screenX = trail[trailIdx][0] - frameLayer[off + 2] - cellRect[2] - cameraX;
            }
            screenY = trail[trailIdx][1] + frameLayer[off + 3] - cameraY;
            byte flip   = Sprite.quadrant(frameLayer[off], frameLayer[off + 1]);
            // Sets imageIndex, not imageIndex2.
            imageIndex = Math.abs(frameLayer[off]);
            Image img   = Sprite.game.actorImages[imageIndex];
            onDrawPart();
            if (trailFlag((byte)0, trailIdx) == 1) {
                Draw.drawFrame(g, cellRect, screenX, screenY, flip, img);
            } else {
                Draw.drawFrameMirrored(g, cellRect, screenX, screenY, flip, img);
            }
        }
    }

    /**
     * Only variant 2 in animation 11 replaces image 33 with image 10; every other case returns
     * actorImages[idx].
     */
    public final Image getImage(int idx) {
        if (variant == 2) {
            if (animId == 11) {
                if (idx == 33) return Sprite.game.actorImages[10];
                else           return Sprite.game.actorImages[idx];
            }
            return Sprite.game.actorImages[idx];
        }
        return Sprite.game.actorImages[idx];
    }

    /**
     * Draws the frame, then the soft shadow, then the damage number outside game state 16, and the
     * outline boxes when GameCanvas.debugOverlay is set.
     */
    public final void draw(Graphics g) {
        paintFrame(g);
        // The soft shadow is drawn only on frames where paintFrame measured, and only while
        // shadowStep is 0 to 8, the rows of shadowSizes.
        if (bounds != null && shadowStep < shadowSizes.length && measuring) {
            paintSoftShadow(g, bounds, shadowSizes[shadowStep][0], shadowSizes[shadowStep][1]);
        }
        if (Sprite.game.gameState != 16) paintDamage(g);
        if (GameCanvas.debugOverlay) paintDebugBoxes(g);
    }

    /**
     * Each digit cell is a tenth of the image width. The number starts 50 px above posY when
     * damageTimer is 5 and rises 4 px per tick to 70 px above at 0.
     */
    private void paintDamage(Graphics g) {
        if (damageShown != 0) {
            Draw.drawDigits(g, Sprite.game.statusBarImages[9],
                                 posX - Sprite.game.cameraX,
                                 posY - Sprite.game.cameraY - 70 + damageTimer * 4,
                                 Draw.imageWidth(Sprite.game.statusBarImages[9]) / 10,
                                 Draw.imageHeight(Sprite.game.statusBarImages[9]),
                                 damageShown, 17);
        }
    }

    /**
     * Draws outlines relative to the camera: the bounds from getBounds(true), the box in b2, the
     * frame box for the current count mirrored like getAttackBox, and the attack box. Each call
     * resets the clip to 0, 0, 240, 320, and a missing attack box returns before the last outline.
     */
    private void paintDebugBoxes(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 255);
        int[] b1 = getBounds(true);
        g.drawRect(b1[0] - Sprite.game.cameraX, b1[1] - Sprite.game.cameraY, b1[2], b1[3]);
        int[] b2 = new int[4];
        g.setColor(16711680);
        g.drawRect(b2[0] - Sprite.game.cameraX, b2[1] - Sprite.game.cameraY, b2[2], b2[3]);
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 0);
        if (ResourceLoader.actionMaps != null) {
            int debugStep = 0;
            try {
                debugStep = 1;
                byte row     = ResourceLoader.actionMaps[animSet][animId];
                debugStep = 2;
                // -1 in actionMaps or frameBoxSequences means there is no frame box at this count.
                if (row != -1 && ResourceLoader.frameBoxSequences[animSet][row][frameCounter] != -1) {
                    debugStep = 3;
                    byte index = ResourceLoader.frameBoxSequences[animSet][row][frameCounter];
                    debugStep = 4;
                    int[] t = new int[4];
                    debugStep = 5;
                    t[0] = posX + ResourceLoader.frameBoxes[animSet][index][0];
                    debugStep = 6;
                    t[1] = posY + ResourceLoader.frameBoxes[animSet][index][1];
                    debugStep = 7;
                    t[2] = ResourceLoader.frameBoxes[animSet][index][2];
                    debugStep = 8;
                    t[3] = ResourceLoader.frameBoxes[animSet][index][3];
                    debugStep = 0;
                    if (getFlag((byte)0) == 0) {
                        t[0] = posX - ResourceLoader.frameBoxes[animSet][index][0] - t[2];
                    }
                    g.drawRect(t[0] - Sprite.game.cameraX, t[1] - Sprite.game.cameraY, t[2], t[3]);
                }
            } catch (Exception e) {
                System.out.println(" attackPic = " + animSet + " actionState = " + animId
                                   + " ex = " + e + " bug = " + debugStep
                                   + " frameCounter = " + frameCounter);
            }
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(16711680);
        try {
            int[] t = new int[4];
            if (attackBoxes[bodyBoxIndex] == null) return;
            t[0] = posX + attackBoxes[bodyBoxIndex][0];
            t[1] = posY + attackBoxes[bodyBoxIndex][1];
            t[2] = attackBoxes[bodyBoxIndex][2];
            t[3] = attackBoxes[bodyBoxIndex][3];
            if (getFlag((byte)0) == 0) {
                t[0] = posX - attackBoxes[bodyBoxIndex][0] - t[2];
            }
            g.drawRect(t[0] - Sprite.game.cameraX, t[1] - Sprite.game.cameraY, t[2], t[3]);
        } catch (Exception e) {
            System.out.println("kkkkkkkkkk = " + e);
        }
    }

    /**
     * Reports whether the current script entry has completed. Timed entries complete once
     * entryTicks passes entryDuration, move entries complete when the target coordinate is reached,
     * and other entries complete when the animation reaches its last frame. Entries 7 and 50 to 57
     * always return false because think() or the opcode itself calls advance().
     */
    public final boolean isEntryDone() {
        try {
            switch (phase) {
                case 1:
                    switch (scriptEntry[0]) {
                        case 1: case 9:
                            // On screen 21 every type ends a dash on reaching aimPoint, while
                            // elsewhere types 22 to 25 do not end it here. Example: with aimPoint
                            // 200 and facing 1, a step from 196 to 202 snaps posX to 200 and
                            // idles.
                            if (GameCanvas.screenId == 21 && (getFlag((byte)0) == 1 && posX >= aimPoint || getFlag((byte)0) == 0 && posX <= aimPoint)) {
                                posX = aimPoint;
                                applyMove((byte)0);
                                return true;
                            }
                            if (enemyType != 22 && enemyType != 23 && enemyType != 24 && enemyType != 25
                                    && (getFlag((byte)0) == 1 && posX >= aimPoint || getFlag((byte)0) == 0 && posX <= aimPoint)) {
                                posX = aimPoint;
                                applyMove((byte)0);
                                return true;
                            }
                            break;
                        case 2: case 19:
                            if (getFlag((byte)0) == 1 && posX >= aimPoint || getFlag((byte)0) == 0 && posX <= aimPoint) {
                                posX = aimPoint;
                                applyMove((byte)0);
                                return true;
                            }
                            break;
                        case 3:
                            // Opcode 3 rises until posY reaches aimPoint, then plays action 5.
                            if (posY <= aimPoint) {
                                applyMove((byte)5);
                                return true;
                            }
                            break;
                        case 4: case 18:
                            // Only a boss that is not rising can land.
                            if (velY >= 0) {
                                int[] probe = getProbePoint(5);
                                // For landing, look at the tile row containing point 5 and the row
                                // just above it. The entry completes on a landable tile, when
                                // already on ground, or when standing on a carrier.
                                int firstRow = probe[1] - 1;
                                int lastRow = probe[1];
                                int col = probe[0];
                                for (int row = firstRow; row <= lastRow; row++) {
                                    if (Actor.blocksVertical(Sprite.game.tileAttribute(col, row), velY) || onGround || isCarried()) {
                                        return true;
                                    }
                                }
                            }
                            break;
                        case 5: case 100: case 104: case 105:
                            if (entryTicks > entryDuration) return true;
                            break;
                        case 7:
                            // Opcode 7 ends on landing, through advance() in moveVertical.
                            return false;
                        case 8:
                            switch (enemyType) {
                                case 22:
                                    // Opcode 8: type 22 stops at the aimed height and advances.
                                    // Type 23 then sets velX to 8 toward camera.posX, turns at x
                                    // 50 and 340, and advances once within 20 px. Both call
                                    // advance() themselves and return false.
                                    if (posY <= aimPoint) velY = 0;
                                    if (velY == 0 && posY <= aimPoint) advance();
                                    break;
                                case 23:
                                    if (posY <= aimPoint) velY = 0;
                                    if (velY == 0 && posY <= aimPoint) {
                                        if (posX <= 50) velX = 8;
                                        else if (posX >= 340) velX = -8;
                                        else {
                                            velX = posX - Sprite.game.camera.posX >= 0 ? -8 : 8;
                                            if (Math.abs(posX - Sprite.game.camera.posX) <= 20) advance();
                                        }
                                    }
                                    break;
                            }
                            break;
                        // These opcodes never report completion here.
                        case 10: case 11: case 110:
                            break;
                        case 26:
                            // For type 19, opcode 26 ends once posY passes aimPoint in the chosen
                            // direction; the boss is stopped and the next entry runs.
                            if (enemyType == 19) {
                                switch (moveDirection) {
                                    case 0:
                                        if (posY <= aimPoint) {
                                            velX = 0; velY = 0;
                                            advance();
                                        }
                                        break;
                                    case 1:
                                        if (posY >= aimPoint) {
                                            velX = 0; velY = 0;
                                            advance();
                                        }
                                        break;
                                }
                            }
                            break;
                        case 50: case 51: case 53: case 54: case 55: case 56: case 57:
                            return false;
                        case 109:
                            // Opcode 109 also needs Sprite.game.isSubSceneNode() to return true.
                            if (Sprite.game.isSubSceneNode() && entryTicks > entryDuration) return true;
                            break;
                        default:
                            if (frameCounter >= frameSeq.length - 1) return true;
                            break;
                    }
                    // An entry whose boss has dropped to idle gets its action applied again.
                    // Opcodes 100, 101 and 110 are skipped because they are not actions.
                    if (animId == 0 && animId != scriptEntry[0] && scriptEntry[0] != 100 && scriptEntry[0] != 101 && scriptEntry[0] != 110) {
                        applyMove((byte)scriptEntry[0]);
                    }
                    return false;
                case 2:
                    // No entry completes during animation 38.
                    if (animId != 38) {
                        switch (scriptEntry[0]) {
                            case 1: {
                                // Opcode 1 walks to x scriptEntry[1]. The facing flips when the
                                // last step came from the wrong side, velX is passed through
                                // applyFacing, and walking restarts from idle.
                                short pos = scriptEntry[1];
                                if (posX == pos) {
                                    applyMove((byte)0);
                                    return true;
                                }
                                if (prevX <= pos && getFlag((byte)0) == 0) {
                                    setFlag((byte)0, (byte)1);
                                } else if (prevX >= pos && getFlag((byte)0) == 1) {
                                    setFlag((byte)0, (byte)0);
                                }
                                velX = applyFacing(velX);
                                if (animId == 0) applyMove((byte)1);
                                // Opposite signs mean the target lies between prevX and posX.
                                // Example: prevX 96, posX 104 and target 100 give -4 * 4 = -16, so
                                // posX snaps to 100.
                                if ((prevX - pos) * (posX - pos) < 0) {
                                    posX = scriptEntry[1];
                                    applyMove((byte)0);
                                    return true;
                                }
                                return false;
                            }
                            case 100:
                                return entryTicks > entryDuration;
                            case 111:
                                return triggered;
                            default:
                                // Any other opcode ends on the last frame of its animation.
                                return frameCounter >= frameSeq.length - 1;
                        }
                    }
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            System.out.println("enemy demofinish ex = " + e + " enemytype = " + enemyType);
            return false;
        }
    }

    /**
     * Restarts a script at its first entry. Phase 1 keeps the current motion until the first entry
     * applies its own, and phase 2 idles first. Other phases do nothing.
     */
    public final void setDemo(int type) {
        switch (phase) {
            case 1:
                entryIndex = -1;
                pendingAction  = (short) type;
                advance();
                return;
            case 2:
                entryIndex = -1;
                pendingAction  = (short) type;
                applyMove((byte)0);
                advance();
                break;
            }
    }

    private void takeDamage(int damage, int source) {
        // Type 19 ignores every hit except source 2 while in animations 15, 26, 12, 57 or 2.
        // hitByPlayer applies the same test before spawning the hit effect.
        if (enemyType == 19 && source != 2 && (animId == 15 || animId == 26 || animId == 12 || animId == 57 || animId == 2)) {
            return;
        }
        // Every hit that gets this far adds to hitCombo unless it is source 2, even when its
        // damage is 0.
        if (source != 2) Sprite.game.hitCombo++;
        if (damage > 0) {
            // A positive hit from source 1 changes player slot 1 by 6 unless the player is in
            // animation 13. In phase 2, a positive hit also starts hit reaction 11.
            if (source == 1 && Sprite.game.player.animId != 13) {
                Sprite.game.player.changeSlot(1, 6);
            }
            switch (phase) {
                case 2:
                    applyMove((byte)11);
                    break;
            }
        }
        // When changeSlot(0, -damage) returns 0 or less, death action 14 starts, and phase 1 also
        // spawns the death effect here. In phase 2, action 14 spawns its own effect and bullets
        // inside applyMove.
        if (changeSlot(0, -damage) <= 0) {
            switch (phase) {
                case 1:
                    applyMove((byte)14);
                    Effect2.spawn(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                    break;
                case 2:
                    applyMove((byte)14);
                    break;
            }
        }
        // Source-2 damage shows no number; any other source restarts the 5-tick display.
        if (source != 2) {
            this.damageShown  = damage;
            damageTimer    = 5;
        }
    }

    /**
     * Stops a moving boss at a wall ahead. The column and row range come from probe points 2 and 3
     * when moving right, and from probe points 0 and 1 when moving left. Returns true after
     * rewriting nextX when a wall tile is found, and false when none is found or velX is 0.
     */
    public final boolean stopAtWall() {
        int  idleGap = 0;
        int  hitboxW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];
        int[] t1   = getProbePoint(2);
        int  minRow = t1[1];
        t1 = getProbePoint(3);
        int  maxRow = t1[1];
        t1 = getProbePoint(2);
        int   colX = t1[0];
        if (velX > 0) {
            for (int row = minRow; row <= maxRow; row++) {
                int tile = Sprite.game.tileAttribute(colX, row);
                if (Actor.isWallTile(tile, this)) {
                    if (animId == 0) idleGap = 7;
                    // When the boss is idle, an extra 7 px gap is left from the wall. For example,
                    // column 20 with hitboxW 12 gives 320 - 12 - 7 = 301 moving right. Moving
                    // left, the matching formula places the boss past the right edge of the
                    // column.
                    nextX = colX * 16 - hitboxW - idleGap;
                    return true;
                }
            }
        }
        if (velX < 0) {
            t1  = getProbePoint(0);
            minRow = t1[1];
            t1  = getProbePoint(1);
            maxRow = t1[1];
            t1  = getProbePoint(0);
            colX = t1[0];
            for (int row = minRow; row <= maxRow; row++) {
                int tile = Sprite.game.tileAttribute(colX, row);
                if (animId == 0) idleGap = 7;
                if (Actor.isWallTile(tile, this)) {
                    nextX = (colX + 1) * 16 + hitboxW + idleGap;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Per-entry hook for phase 1. Only entry 33 of script 1 has an effect.
     */
    public final void onEntryTick(int entry) {
        switch (phase) {
            case 1:
                switch (pendingAction) {
                    case 1:
                        switch (entry) {
                            case 33:
                                // Entry 33 of script 1 hides the boss once it has risen to y 452
                                // or above.
                                if (posY <= 452) visible = false;
                                break;
                        }
                        break;
                }
                break;
        }
    }
}
