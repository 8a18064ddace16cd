package unnamed;

import act_02.Twin;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main canvas that holds the menu and in-game state and dispatches key input. Keys are stored as
 * single-bit flags from getKeyCode, so several can be combined in one int.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Flag of the latest press. handleInput clears it after each pass through keyReleased(0), so a
     * press is handled only once.
     */
    public static int pressedKey;
    /**
     * Bitwise OR of every flag currently held down. keyPressed sets bits and keyReleased clears
     * them.
     */
    public static int heldKeys;
    public static int rawKeyCode;
    public int offsetX;
    public int offsetY;
    private int savedMenuIndex;
    private int sceneTimer;
    private int sceneTick;
    public int cursorFrame;
    private int scrollDelta;
    private int arrowFrame;
    public int state;
    public int selectedItem;
    public int tick;
    public int menuRow;
    public int menuIndex;
    public int pageIndex;
    public int stageCounter;
    private short dialogIndex;
    /**
     * A value of -1 means unset. initOtherInfo restores it on every level load.
     */
    private short earthStartX = -1;
    private short skills = -1;
    private short panelWidth = 320;
    private short panelMode = 2;
    public static short pendingEvent = -1;
    public static short pendingEventArg = -1;
    public short[] frameLimits;
    public short[] frameOffsets;
    public short[] layerY;
    public int menuScroll = 0;
    public int x;
    public int y = 240;
    public short anchorX;
    public short anchorY;
    public int totalScore = 0;
    public byte mode;
    public short[] eventFlags;
    public short[] animSpeeds;
    public byte[] animData;
    public byte[] layerFlags;
    public short eventStep;
    public short eventX;
    public short eventY;
    public byte effectType;
    public byte effectFrame;
    public byte effectCount;
    public String dialogText = null;
    private byte savedGameState = 0;
    private byte savedDisplayState = 0;
    /**
     * Size of the effectSprites pool that initActors builds when trackBlocks data exists.
     */
    private byte actorCount = 8;
    private byte pendingState;
    public static byte currentRow;
    public byte[] itemCounts;
    public byte[] itemFlags;
    public byte[] animSteps;
    public byte[] buyCount = new byte[4];
    public byte currentAction = -1;
    public static byte screenId = -1;
    public byte selection = -1;
    public byte gameState;
    public byte displayState;
    public boolean exitRequested = false;
    private boolean dirtyFlag = false;
    private boolean keyActivity = true;
    public static boolean bossIsDie = false;
    public boolean eventActive = false;
    public boolean eventDone = false;
    public boolean soundEnabled = false;
    public boolean keyDown;
    public boolean continueGame = false;
    public static Font defaultFont;
    public Actor[] actors;
    public Actor player;
    public Actor cameraTarget;
    public Camera camera;
    public Recorder recorder = new Recorder();
    public Boss[] effectSprites;
    public Monster2[] enemyGroups;
    public Draw draw;
    public Dialog dialog;
    public Dialog menuPrev;
    public ResourceLoader dashboard;
    public Game gameControl = null;
    /**
     * These are fixed-size pools. resetEffects refills effects and bullets, but it only
     * deactivates stats, so createStats must fill stats first.
     */
    public Effect2[] stats = new Effect2[20];
    public Effect[] effects = new Effect[60];
    public Effect[] bullets = new Effect[40];
    public Zone[] areas;
    public Zone[] regions;
    public Hazard[] backLayers;
    public Gate[] doors;
    public Bullet[] bullets2 = new Bullet[20];
    public Bullet[] spawns;
    public Image[] background;
    public Overlay overlay;
    /**
     * One row per roll type. Each per-layer field sits in its own block of seven columns (see
     * initRollMap).
     */
    public static final short[][] rollData;
    /**
     * Holds pairs of inclusive first and last enemy ids, with two entries per stage.
     */
    public static byte[] enemyRanges;
    public int keyPressCount;
    public int hintedStage;
    private byte dialogPageCount;
    private byte dialogScroll;
    private byte dialogPage;
    private boolean dialogActive;
    private boolean dialogPageEnd;
    public byte dialogType;
    public boolean confirmOverwrite;
    public boolean unlocked;
    public int overlayMode;
    public static byte sceneSelection;
    public static boolean eventTriggered;
    public int hitTimer;
    public int hitCount;
    public static int shakeTimer;
    public static int flashTimer;
    private boolean bossWarned;
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static boolean leftBlocked;
    public static boolean rightBlocked;
    public static boolean upBlocked;
    public static boolean downBlocked;
    public static byte[] stageFlags;
    public static int eventTimer;
    private int fadeTimer;
    private int fadeStep;
    private int fadeAlpha;
    private int fadeColor;
    public int bossTimer;
    public int tipTimer;
    public byte tipIndex;
    public static int skRow;
    public int waveCount;
    public static boolean bossDefeated;
    public boolean levelCleared;

    /**
     * Resets all per-level state before loadSceneData and initScene run, so both see cleared flags
     * and timers. Any exception is swallowed and logged with the last value of i, and every later
     * step is skipped. For example, i = 4 means loadSceneData failed and initScene never ran.
     */
    private void initOtherInfo(int level) {
        // progress marker reported when an exception is caught
        int i = 0;
        try {
            dirtyFlag = false;
            // The boss counts as already dead only when loading level 3.
            bossIsDie = level == 3;
            Hazard.triggered = false;
            eventTriggered = false;
            eventActive = false;
            eventDone = false;
            levelCleared = false;
            Camera.lockedActor = null;
            rightBlocked = false;
            leftBlocked = false;
            upBlocked = false;
            downBlocked = false;
            bossWarned = false;
            Draw.flashing = false;
            bossDefeated = false;
            Draw.step = 20;
            scrollOffsetX = 0;
            scrollOffsetY = 0;
            eventTimer = 0;
            earthStartX = -1;
            skills = -1;
            pendingEvent = -1;
            pendingEventArg = -1;
            eventStep = 0;
            currentRow = 0;
            waveCount = 0;
            hitCount = 0;
            stageCounter = 0;
            shakeTimer = 0;
            flashTimer = 0;
            bossTimer = 0;
            fadeTimer = 0;
            hitTimer = 0;
            fadeTimer = 0;
            fadeStep = 0;
            fadeAlpha = 0;
            fadeColor = 0;
            bossTimer = 0;
            Draw.alpha = 0;
            sceneTimer = 0;
            sceneTick = 0;
            player.attached = null;
            i = 1;
            // currentRow was just set to 0, so this marks row 0. A mark of 2 is kept, and any
            // other mark becomes -1.
            if (Draw.sceneMarks[currentRow] != 2) {
                Draw.sceneMarks[currentRow] = -1;
            }
            i = 2;
            if (eventFlags != null) {
                for (int j = 0; j < eventFlags.length; j++) {
                    eventFlags[j] = 0;
                }
            }
            i = 3;
            for (int j = 0; j < buyCount.length; j++) {
                buyCount[j] = 0;
            }
            resetStatus();
            cameraTarget.lockedAction = -1;
            Draw.reset();
            i = 4;
            loadSceneData(level);
            i = 5;
            initScene(level);
            i = 6;
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + i);
        }
    }

    /**
     * Fills the per-layer arrays from row `type` of rollData, with one entry per background image.
     * Layer j reads columns j, j+7, j+14, j+21 and j+28. For j = 2 those are 2, 9, 16, 23 and 30.
     * With more than seven layers the blocks would read each other's columns, and a row needs at
     * least 28 + layer count entries. If an index is out of range, the loop stops and the
     * remaining layers keep their old values.
     */
    public final void initRollMap(int curType, int type) {
        int i = 0;
        try {
            i = 1;
            for (int j = 0; j < background.length; j++) {
                i = 1;
                animSteps[j] = (byte) rollData[type][j + 7];
                i = 2;
                frameOffsets[j] = rollData[type][j + 14];
                i = 3;
                // The index j + 27 - 6 is j + 21, the fourth block.
                animSpeeds[j] = rollData[type][j + 27 - 6];
                i = 4;
                animData[j] = (byte) rollData[type][28 + j];
                i = 5;
                layerY[j] = rollData[type][j];
                i = 6;
                // The frame limit of each layer is the pixel width of its background image.
                frameLimits[j] = (short) background[j].getWidth();
            }

        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + i);
        }
    }

    /**
     * Rebuilds the actor list from the loaded cells: a stage boss if one applies, then one Boss
     * per track cell, and the camera last. The actors array is replaced only at the very end, so
     * an exception keeps the previous array.
     */
    private void initActors(int curType) {
        Vector vector = new Vector();
        int i = 0;

        try {
            i = 1;
            initPlayer();
            i = 2;
            if (ResourceLoader.personCells != null) {
                Boss.summonCount = 0;
                int stage = gameControl.getStage();
                // Doors of kind 14 with target 12 start locked. They are unlocked below only when
                // the stage boss is added.
                if (doors != null) {
                    for (int j = 0; j < doors.length; j++) {
                        if (doors[j].getKind() == 14 && doors[j].getTarget() == 12) {
                            doors[j].setLocked(true);
                        }
                    }
                }
                // The boss is added only on a boss stage whose personCells row is longer than one
                // entry and whose element 5 equals curType. Because of short-circuiting, element 5
                // is read only when the row is longer than one.
                if (!(!gameControl.isBossStage(stage) || ResourceLoader.personCells[stage].length == 1) && curType == ResourceLoader.personCells[stage][5]) {
                    vector.addElement(new Boss(1, stage, 0));
                    if (doors != null) {
                        for (int j = 0; j < doors.length; j++) {
                            if (doors[j].getKind() == 14 && doors[j].getTarget() == 12) {
                                doors[j].setLocked(false);
                            }
                        }
                    }
                }
            }

            i = 3;
            if (ResourceLoader.trackCells != null) {
                for (int j = 0; j < ResourceLoader.trackCells.length; j++) {
                    vector.addElement(new Boss(2, j, 0));
                }

            }

            // A nonzero curType creates one group per objectCellsF entry. curType 0 creates only
            // the stage's slice from enemyRanges.
            if (curType != 0) {
                if (ResourceLoader.objectCellsF != null) {
                    enemyGroups = new Monster2[ResourceLoader.objectCellsF.length];
                    for (int j = 0; j < enemyGroups.length; j++) {
                        enemyGroups[j] = new Monster2(j);
                    }

                } else {
                    enemyGroups = null;
                }
            } else if (ResourceLoader.objectCellsF != null) {
                // A stage of type 1 uses the pair of the following stage. For example, stage 3
                // normally reads entries 6 and 7, but as type 1 it reads 8 and 9.
                if (gameControl.getStageType(gameControl.getStage()) == 1) {
                    initSprites(enemyRanges[(gameControl.getStage() + 1) * 2], enemyRanges[(gameControl.getStage() + 1) * 2 + 1]);
                } else {
                    initSprites(enemyRanges[gameControl.getStage() * 2], enemyRanges[gameControl.getStage() * 2 + 1]);
                }
            }

            i = 4;
            short trackBlocks[][][];
            if ((trackBlocks = ResourceLoader.trackBlocks) != null) {
                // The array is new, so every slot is null and gets a fresh Boss.
                effectSprites = new Boss[actorCount];

                for (int j = 0; j < effectSprites.length; j++) {
                    if (effectSprites[j] == null) {
                        effectSprites[j] = new Boss();
                    }
                }

            }

            i = 5;
            // The camera is always the last element of actors.
            vector.addElement(camera);
            i = 6;
            actors = new Actor[vector.size()];
            for (int j = 0; j < actors.length; j++) {
                actors[j] = (Actor) vector.elementAt(j);
            }

        } catch (Exception e) {
            System.out.println(" init actor ex = " + e + " bug = " + i);
        }

    }

    /**
     * Creates one group for each id in the inclusive range. For 3 and 5 that is three groups with
     * ids 3, 4 and 5. A second argument one below the first gives an empty array. A lower second
     * argument makes a negative size and throws.
     */
    public final void initSprites(int arrayNums1, int arrayNums2) {
        enemyGroups = new Monster2[arrayNums2 - arrayNums1 + 1];

        for (int j = arrayNums1; j < arrayNums2 + 1; j++) {
            enemyGroups[j - arrayNums1] = new Monster2(j);
        }
    }

    /**
     * Prepares a stage for play. It restarts the type-20 boss demo on screen 22, points the camera
     * back at the player, deactivates bosses whose bodyBoxIndex is 3, and restores any dialog
     * saved in menuPrev.
     */
    public final void enterStage() {
        dialogActive = false;
        keyDown = false;
        bossIsDie = false;
        if (screenId == 22) {
            Boss effectSprite = Boss.findByType(20);
            effectSprite.restartDemo();
        }

        cameraTarget = player;

        currentAction = -1;

        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Boss && ((Boss) actors[i]).bodyBoxIndex == 3) {
                actors[i].active2 = false;
            }
        }

        if (menuPrev != null) {
            dialog = menuPrev;
            menuPrev = null;
        }
    }

    /**
     * Builds zones and spawn bullets from the loaded cells. Each array becomes null when its cell
     * table is null.
     */
    private void initZones() {
        if (ResourceLoader.areaCells != null) {
            areas = new Zone[ResourceLoader.areaCells.length];
            for (int i = 0; i < areas.length; i++) {
                areas[i] = new Zone(i, 2);
            }
        } else {
            areas = null;
        }
        if (ResourceLoader.regionCells != null) {
            regions = new Zone[ResourceLoader.regionCells.length];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = new Zone(i, 3);
            }
        } else {
            regions = null;
        }
        if (ResourceLoader.spawnCells != null) {
            spawns = new Bullet[ResourceLoader.spawnCells.length];
            for (int i = 0; i < spawns.length; i++) {
                spawns[i] = new Bullet();
                // A spawn is initialised from the first three columns of its cell row, plus the
                // fixed mode 2.
                spawns[i].init(ResourceLoader.spawnCells[i][0], ResourceLoader.spawnCells[i][1], ResourceLoader.spawnCells[i][2], 2);
            }
            return;
        }
        spawns = null;
    }

    /**
     * Old doors in state 2 are deactivated before the array is replaced. Column 3 of each
     * objectCellsA row selects the class. Only the types listed in the switch create a door. Any
     * other type leaves the slot null, so init throws, and both the rest of the loop and the
     * aux/hazard setup are skipped.
     */
    private void initTraps() {
        int i = 0;
        try {
            if (doors != null) {
                for (int j = 0; j < doors.length; j++) {
                    if (doors[j].getState() == 2) {
                        doors[j].setActive(false);
                    }
                }
            }
            if (ResourceLoader.objectCellsA != null) {
                doors = new Gate[ResourceLoader.objectCellsA.length];
                i = 3;
                for (int j = 0; j < ResourceLoader.objectCellsA.length; j++) {
                    short type = ResourceLoader.objectCellsA[j][3];
                    i = 4;
                    switch (type) {
                        case 4:
                            doors[j] = new NpcTrap();
                            break;
                        case 8:
                            doors[j] = new Monster();
                            break;
                        case 9:
                            doors[j] = new TrapKind();
                            break;
                        case 10:
                            i = 5;
                            doors[j] = new ActorTrap();
                            break;
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            doors[j] = new TrapSprite();
                            break;
                        case 13:
                            doors[j] = new TimerTrap();
                            break;
                        default:
                            break;
                    }
                    i = 6;
                    doors[j].init(j);
                    i = 7;
                }

            } else {
                doors = null;
            }
            // Markers 1 and 2 here stand for the aux-array and hazard steps, not for the start of
            // the method.
            i = 1;
            initAuxArray();
            i = 2;
            initHazards();
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + i);
        }
    }

    private void initHazards() {
        if (ResourceLoader.objectCellsH != null) {
            backLayers = new Hazard[ResourceLoader.objectCellsH.length];
            for (int i = 0; i < backLayers.length; i++) {
                backLayers[i] = new Hazard(i, 100);
            }
            return;
        }
        backLayers = null;
    }

    /**
     * Replaces the effects and bullets pools with fresh objects. Stats are only deactivated, so
     * their entries must already exist.
     */
    private void resetEffects() {

        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Effect();
        }

        for (int i = 0; i < stats.length; i++) {
            stats[i].active = false;
        }
    }

    private void createStats() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new Effect2();
        }
    }

    private void createBullets() {
        for (int i = 0; i < bullets2.length; i++) {
            bullets2[i] = new Bullet();
        }
    }

    // state 18 loads first and then switches to nextState
    public final void setState(byte newState, byte nextState) {
        if (newState != 16) {
            arrowFrame = 0;
            scrollDelta = 0;
            cursorFrame = 0;
        }
        skRow = 0;
        switch (newState) {
            case 0:
                dashboard.applyPalette();
                break;
            case 2:
                dashboard.playSound(2, true);
                buyCount[0] = 1;
                Draw.alpha = 255;
                break;
            case 3:
                menuIndex = 0;
                confirmOverwrite = false;
                state = 0;
                menuScroll = 0;
                dashboard.playSound(3, true);
                // menuIndex ends up as the value saved on entering states 4 to 7, so returning to
                // the main menu restores the cursor.
                menuIndex = savedMenuIndex;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                savedMenuIndex = menuIndex;
                menuRow = 0;
                menuIndex = 0;
                panelWidth = 320;
                break;
            case 10:
                panelWidth = 260;
                panelMode = 1;
                dashboard.playSound(10, true);
                break;
            case 15:
                cursorFrame = 9;
                tipTimer = 0;
                tipIndex = (byte) Draw.random(ResourceLoader.tipTexts.length);
                dashboard.playSound(15, true);
                break;
            case 18:
                this.pendingState = nextState;
                break;
            default:
                break;
        }
        this.displayState = newState;
    }

    private void initSceneSelect() {
        try {
            sceneSelection = 0;
            menuIndex = 0;
            menuRow = 0;
        } catch (Exception e) {
            System.out.println("initSceneSelect error = " + e);
        }
    }

    public final void hideNotify() {
        pause();
    }

    /**
     * The states are saved only when not already paused. A second hideNotify then cannot overwrite
     * them with 16. Keys are cleared so nothing stays held after resuming.
     */
    public final void pause() {
        if (soundEnabled) {
            dashboard.stopSound(false);
        }
        if (displayState != 16) {
            savedGameState = gameState;
            savedDisplayState = displayState;
            heldKeys = 0;
            rawKeyCode = 0;
            pressedKey = 0;
            setState((byte) 16, (byte) 16);
        }
    }

    /**
     * Returns true if any bit of `key` is currently held.
     */
    public static final boolean isKeyHeld(int key) {
        if ((heldKeys & key) != 0) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int code) {
        rawKeyCode = code;
        int keyCode;
        pressedKey = keyCode = getKeyCode(code);
        heldKeys |= keyCode;
        // This is set to 1, not incremented, so repeated presses do not pile up.
        keyPressCount = 1;
        keyActivity = true;
    }

    /**
     * rawKeyCode is cleared only when the count was already negative before the decrement. After
     * one press (count 1), that happens on the third release. Releases with code 0 from
     * handleInput also count toward this.
     */
    public final void keyReleased(int code) {
        int keyCode = getKeyCode(code);
        heldKeys &= ~keyCode;
        pressedKey = 0;
        if (keyPressCount < 0) {
            rawKeyCode = 0;
        }
        keyPressCount--;
    }

    // maps device key codes to the game's key bit flags
    public final int getKeyCode(int code) {
        // Codes 48 to 57 are the MIDP number keys 0 to 9, and 35 and 42 are '#' and '*'.
        // handleInput treats 4096 as accept and 8192 as back in most menus. Unknown codes return 0
        // and set no bit.
        switch (code) {
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
            case -5:
            case 53:
                return 16;
            case -4:
            case 54:
                return 8;
            case -3:
            case 52:
                return 4;
            case -2:
            case 56:
                return 2;
            case -1:
            case 50:
                return 1;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 32;
            case 49:
                return 64;
            case 51:
                return 128;
            case 55:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    private void updateDialog(int key) {
        switch (key) {
            case 1:
            case 2:
            case 16:
                try {
                    int step = 0;
                    // The page advances while another page follows. With 3 pages, the page goes
                    // 0→1→2, and the third press sets dialogPageEnd.
                    if (dialogPage + 2 - 1 < dialogPageCount) {
                        dialogPage++;
                        dialogScroll++;
                        dialogPageEnd = false;
                        return;
                    }
                    dialogPageEnd = true;
                    // A dialog closes only on its last page and only once scrollDelta has reached
                    // the full text length.
                    if (gameState == 5 && scrollDelta == dialogText.length() && dialogPageEnd) {
                        dialogActive = false;
                        gameState = 4;
                    }
                    if (gameState == 3 && scrollDelta == dialogText.length() && dialogPageEnd) {
                        // The stage hint is shown at most once per stage (tracked by hintedStage),
                        // only past stage 2, on the last boss-dialog line.
                        if (hintedStage != gameControl.getStage() && dialogType == 6 && gameControl.getStage() > 2
                                && dialogIndex == Game.dialogCounts[gameControl.getStage()][1] - 1) {
                            dialog = new Dialog(Dialog.splitLines(getString(125 + gameControl.getStage()), Font.getFont(0, 0, 8), Dialog.lineWidth), this);
                            hintedStage = gameControl.getStage();
                        }
                        nextDialogLine();
                    }
                    if (gameState != 19 || scrollDelta != dialogText.length() || !dialogPageEnd) {
                        break;
                    }
                    dialogActive = false;
                    gameState = 16;
                    return;
                } catch (Exception e) {
                    System.out.println("updateDialog error = " + e);
                    break;
                }
            default:
                break;
        }
    }

    private void handleDialogEnd() {
        // Runs only while no dialog is active. Because of the post-increment, it acts on the
        // eleventh call after cursorFrame was reset to 0.
        if (!dialogActive && cursorFrame++ >= 10) {
            switch (dialogType) {
                case 6:
                    System.out.println("dialogIndex  " + dialogIndex);
                    switch (dialogIndex) {
                        case 2:
                            dialog = new Dialog(Dialog.splitLines(getString(115), defaultFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 4:
                            dialog = new Dialog(Dialog.splitLines(getString(116), defaultFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 5:
                            dialog = new Dialog(Dialog.splitLines(getString(117), defaultFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 7:
                            currentAction = 1;
                            setState((byte) 4);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    System.out.println("perObj.pro[PRO_TICKET_GOODS].proBaseValue=  " + player.properties[16].baseValue);
                    // Property 16 with a positive base value goes to state 14 instead of 0.
                    if (player.properties[16].baseValue > 0) {
                        System.out.println("enter small  Game!!!!");
                        setState((byte) 14);
                        return;
                    }
                    setState((byte) 0);
                    return;
                case 8:
                    setState((byte) 0);
                    return;
                case 9:
                    setState((byte) 20);
                    return;
                case 10:
                    setState((byte) 21);
                    return;
                case 11:
                    setState((byte) 0);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * For dialog type 6, indices 2, 4, 5 and 7 are end points handled in handleDialogEnd, so the
     * index does not advance past them. On a story stage, reaching column 3 of dialogCounts moves
     * to the next stage. On a boss stage, reaching column 1 sets stageFlags[0] to 2. On other
     * stages the index advances with no further effect.
     */
    public final void nextDialogLine() {
        if (dialogType == 6 && dialogIndex != 7 && dialogIndex != 2 && dialogIndex != 4 && dialogIndex != 5) {
            dialogIndex++;
            if (gameControl.isStoryStage(gameControl.getStage())) {
                if (dialogIndex >= Game.dialogCounts[gameControl.getStage()][3]) {
                    gameControl.setStage(gameControl.getStage() + 1);
                    dialogActive = false;
                    gameState = 0;
                    return;
                }
                showDialogLine(dialogIndex);
                return;
            }
            if (gameControl.isBossStage(gameControl.getStage())) {
                if (dialogIndex >= Game.dialogCounts[gameControl.getStage()][1]) {
                    dialogActive = false;
                    gameState = 0;
                    stageFlags[0] = 2;
                    return;
                }
                showDialogLine(dialogIndex);
                return;
            }
        } else {
            dialogActive = false;
        }
    }

    /**
     * Dispatches the one-shot pressedKey by displayState, and by gameState while in state 9. The
     * keyReleased(0) at the end consumes the press.
     */
    private void handleInput() {
        switch (displayState) {
            case 2:
                switch (pressedKey) {
                    case 4096:
                        soundEnabled = true;
                        dashboard.enableSound();
                        setState((byte) 3, (byte) 3);
                        skRow = 0;
                        break;
                    case 8192:
                        soundEnabled = false;
                        setState((byte) 3, (byte) 3);
                        skRow = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Overwriting a save takes two accepts. The first sets confirmOverwrite, and a
                // second 4096 resets progress and starts loading.
                if (confirmOverwrite) {
                    switch (pressedKey) {
                        case 4096:
                            continueGame = false;
                            resetProgress();
                            beginLoading();
                            setState((byte) 18, (byte) 16);
                            return;
                        case 8192:
                            confirmOverwrite = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (pressedKey) {
                    case 4:
                    case 8:
                        moveMenuCursor(0, 5, pressedKey);
                        break;
                    case 16:
                    case 4096:
                        switch (menuRow) {
                            case 0:
                                if (dashboard.hasSaveData()) {
                                    confirmOverwrite = true;
                                    break;
                                }
                                // Without an unlock, and unless Overlay.status is 2, a new game
                                // first opens overlay 1 instead of loading.
                                if (!unlocked && Overlay.status != 2) {
                                    overlayMode = 1;
                                    overlay.step = 0;
                                    overlay.open(1);
                                    Overlay.prevStatus = Overlay.status;
                                    Overlay.setStatus(6);
                                    setState((byte) 18, (byte) 9);
                                    setState((byte) 100);
                                    break;
                                }
                                continueGame = false;
                                resetProgress();
                                beginLoading();
                                setState((byte) 18, (byte) 16);
                                break;
                            case 1:
                                if (dashboard.hasSaveData()) {
                                    restoreSave();
                                    continueGame = true;
                                }
                                // The save is restored only if one exists, but the screen changes
                                // to state 4 either way.
                                setState((byte) 18, (byte) 4);
                                break;
                            case 2:
                                setState((byte) 18, (byte) 5);
                                break;
                            case 3:
                                setState((byte) 18, (byte) 6);
                                break;
                            case 4:
                                setState((byte) 18, (byte) 7);
                                break;
                            case 5:
                                exitRequested = true;
                                if (soundEnabled) {
                                    dashboard.stopSound(true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            case 17:
                switch (pressedKey) {
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (pressedKey) {
                    case 1:
                    case 2:
                        // Up and down choose between the two entries, and the choice switches
                        // sound on or off immediately.
                        moveMenuCursor(0, 1, pressedKey);
                        switch (menuIndex) {
                            case 0:
                                if (!soundEnabled) {
                                    dashboard.enableSound();
                                }
                                break;
                            case 1:
                                if (soundEnabled) {
                                    dashboard.stopSound(true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
            case 7:
                switch (pressedKey) {
                    case 4:
                    case 8:
                        // Only state 6 moves the cursor. State 7 just waits for back.
                        if (displayState != 7) {
                            moveMenuCursor(0, 2, pressedKey);
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (pressedKey) {
                    case 4096:
                        setState((byte) 18, (byte) 21);
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (gameState) {
                    case 0:
                        handlePlayKey(pressedKey);
                        // Action 18 sends keys to the camera's alternate handler.
                        if (player.action == 18) {
                            camera.handleAltKey(pressedKey);
                        } else {
                            camera.handleKey(pressedKey);
                        }
                        // This returns before keyReleased(0), so on screen 0 pressedKey survives
                        // into the next pass.
                        if (screenId == 0) {
                            return;
                        }
                        break;
                    case 1:
                        handleMenuKey(pressedKey);
                        break;
                    case 2:
                        handleItemKey(pressedKey);
                        break;
                    case 3:
                    case 5:
                    case 19:
                        updateDialog(pressedKey);
                        break;
                    case 7:
                        handleShopKey(pressedKey);
                        break;
                    case 12:
                        handleStatsScreen();
                        break;
                    case 14:
                        handlePauseKey(pressedKey);
                        break;
                    case 16:
                        handleResultKey(pressedKey);
                        break;
                    case 18:
                        handleArriveKey(pressedKey);
                        break;
                    case 20:
                        handleRewardKey(pressedKey);
                        break;
                    case 21:
                        handleTitleKey(pressedKey);
                        break;
                    case 22:
                        handlePetKey(pressedKey);
                        break;
                    case 100:
                        overlay.handleKey();
                        break;
                    case 101:
                        overlay.handleKey();
                        break;
                    case 102:
                        // The overlay status is reset to 0 before the overlay handles the key.
                        Overlay.setStatus(0);
                        overlay.handleKey();
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                handleResume();
                break;
            case 20:
                switch (pressedKey) {
                    case 4096:
                        try {
                            // The exit flag is set before the external page is requested with
                            // MIDlet.platformRequest. If the request throws, the exit flag is
                            // still set.
                            exitRequested = true;
                            if (soundEnabled) {
                                dashboard.stopSound(true);
                            }
                            ((MIDlet) Twin.instance).platformRequest("http://portal.example/gamecms/go/jpgd");
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (pressedKey) {
                    case 4096:
                        try {
                            exitRequested = true;
                            if (soundEnabled) {
                                dashboard.stopSound(true);
                            }
                            ((MIDlet) Twin.instance).platformRequest("http://portal.example/gamecms/go/jpgd");
                            exitRequested = true;
                            if (soundEnabled) {
                                dashboard.stopSound(true);
                            }
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    // Back also exits in this state, but without the external request.
                    case 8192:
                        exitRequested = true;
                        if (soundEnabled) {
                            dashboard.stopSound(true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Code 0 maps to no bit, so held keys stay set. This only clears pressedKey and lowers
        // keyPressCount, so each press is handled once.
        keyReleased(0);
    }
}
