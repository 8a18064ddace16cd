package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public int frameCounter;
    public int cursorMode;
    public int cameraX;
    public int cameraY2;
    public int cameraTargetX;
    public int cameraTargetY;
    public int menuIndex;
    public int viewOffset;
    public static int[] petBlinkTimers = new int[5];
    public static short lastKey = -1;
    public short[] animFrames;
    public short[] animDelays;
    public byte bgStyle;
    public static byte stateSub;
    public static byte mainState;
    public static byte petIndex;
    public byte[][] byteGrid;
    public byte[] cachedBytesS;
    public byte[] effectStates = new byte[4];
    public byte currentAction = -1;
    public static byte screenId = -1;
    public byte currentMap = -1;
    private boolean firstRun;
    public Role[] actors;
    public Role player;
    public Camera camera;
    public Sprite pet = new Sprite();
    public Sprite bossSprite = new Sprite();
    public Sprite effectSprite = new Sprite();
    public Npc[] npcs;
    public Dashboard dashboard;
    public InputHandler gameControl = null;
    public Image[] hudImages = new Image[8];
    public Image[] dialogImages = new Image[2];
    public Image[] frameImages = new Image[123];
    public Image[] countdownImages = new Image[22];
    public int lastAction;
    public byte selectFrame;
    public static byte[][] transitionTable;
    public byte[] cooldowns;
    public boolean busy;
    public static short[] transitionValues;
    /**
     * Current world map node, and -1 after following a missing link.
     */
    private static byte worldMapSceneIndex;
    public int worldMapDirection;
    // neighbour node of each world map node, one column per direction
    private byte[][] worldMapLinks;
    /**
     * One row per world map node, laid out as isSubSceneNode decides.
     */
    private byte[][] worldMapScenes;
    public static byte worldMapMode;
    public static byte worldSceneCursor;
    public static int worldMapSubScene;
    private Image[] gameImages;
    /**
     * Each entry indexes gameImages, so it must lie between 0 and 5.
     */
    private static final int[] levelTable;
    private static final int levelCount;
    private boolean[] channelStopped;
    private int[] channelPhase;
    private int[] channelLoops;
    private int[] channelPadding;
    private int[] channelRestTicks;
    private int symbolWidth;
    private int noteSpacing;
    private int loopLength;
    private boolean reelSpinning;
    private volatile boolean loadingFlag;
    private boolean[] channelStart;
    private boolean allChannelsIdle;
    private static boolean[] channelActive;
    private static int[] reelBet;
    public static short bonusRight;
    public static short bonusLeft;
    public static short bonusWidth;
    private boolean ticketEmpty;
    public int reelIndex;
    public static int[] bonusStates;
    public static byte[] mapVisited;
    public static int battleTurn;
    public static int[] bestCoins;
    public static boolean[] stepDone;
    public static int bonusTimer;
    public static int earnedA;
    public static int earnedB;
    public static int slotCost;
    public static byte mapLevel;
    /**
     * Set on the first blocked entry so that press is consumed. Later blocked presses fall
     * through.
     */
    private boolean blockedHintShown;
    public static byte[] achievements;
    public static boolean specialScene;
    public static byte[] eventFlags;

    /**
     * Afterwards only map slot 0 is marked visited, and heldKeys entries are -1, which enterScene
     * checks for.
     */
    public final void reset()
    {
        InputHandler.pressState = 0;
        lastAction = -1;
        bgStyle = 0;
        firstRun = true;
        pet = new Sprite();
        bossSprite = new Sprite();
        pet.engaged = false;
        for (int index = 0; index < achievements.length; index++)
            achievements[index] = 0;
        for (int index = 0; index < bonusStates.length; index++)
            bonusStates[index] = 0;
        for (int index = 0; index < eventFlags.length; index++)
            eventFlags[index] = 0;
        for (int index = 0; index < transitionValues.length; index++)
            transitionValues[index] = 0;
        for (int index = 0; index < InputHandler.heldKeys.length; index++)
            InputHandler.heldKeys[index] = -1;
        for (int index = 0; index < Camera.cameraSteps.length; index++)
            Camera.cameraSteps[index] = Camera.stepLimits[2];
        for (int index = 0; index < stepDone.length; index++)
            stepDone[index] = false;
        byte[] visited = new byte[5];
        visited[0] = 1;
        mapVisited = visited;
        for (int index = 0; index < GameData.statCounts.length; index++)
            GameData.statCounts[index] = 0;
        for (int index = 0; index < bestCoins.length; index++)
            bestCoins[index] = 0;
    }

    private void handleActionKey(int key)
    {
        switch (mapLevel)
        {
            case 0:
                if (isKeyHeld(16))
                {
                    // Holding key 16 moves slot 20 into the petBlinkTimers entry at cameraTargetY,
                    // two units at a time, or one when one is left, so the value stops at zero: 3
                    // becomes 1, then 0. Nothing moves once that entry's cooldown reaches 2.
                    if (player.slots[20].value > 0 && cooldowns[cameraTargetY] < 2)
                    {
                        this.busy = true;
                        if (player.slots[20].value - 2 >= 0)
                        {
                            petBlinkTimers[cameraTargetY] += 2;
                            player.slots[20].value -= 2;
                        } else
                        {
                            ++petBlinkTimers[cameraTargetY];
                            --player.slots[20].value;
                        }
                    }
                } else
                    this.busy = false;
                switch (key)
                {
                    case 8192:
                        this.dashboard.setIcon(22, false);
                        this.setState((byte) 0);
                        return;
                    case 4096:
                        try
                        {
                            // slot is the entry under the cursor, and only entries marked 1 in
                            // mapVisited can be chosen. An out-of-range slot throws before any
                            // state changes and is only printed.
                            var slot = this.cameraTargetY + this.menuIndex;
                            if (mapVisited[slot] == 1)
                            {
                                battleTurn = 0;
                                mapLevel = 1;
                                this.achievements[1] = 2;
                                var matched = -1;
                                // The row bonus is applied only when the pet is not already
                                // targeting slot. Otherwise the press only resets battleTurn and
                                // switches mapLevel.
                                if (this.pet.targetId != slot)
                                {
                                    // The first row whose column 0 equals slot wins. Column 1
                                    // names the player slot and column 2 the amount, which is kept
                                    // in transitionValues so it can be taken back.
                                    for (var row = 0; row < transitionTable.length; row++)
                                    {
                                        if (transitionTable[row][0] == slot)
                                        {
                                            transitionValues[row] = transitionTable[row][2];
                                            matched = row;
                                            // Row 2 overwrites the slot limit, row 3 raises the
                                            // limit, and every other row adds to the slot value.
                                            switch (row)
                                            {
                                                case 2:
                                                    this.player.slots[transitionTable[row][1]].limit = transitionValues[row];
                                                    break;
                                                case 3:
                                                    this.player.slots[transitionTable[row][1]].limit += transitionValues[row];
                                                    break;
                                                default:
                                                    this.player.slots[transitionTable[row][1]].value += transitionValues[row];
                                            }
                                            break;
                                        }
                                    }
                                    // Withdrawn rows are reverted by kind. Row 2's limit returns
                                    // to 100, while row 3's limit and other rows' values lose the
                                    // stored amount. Zeroing transitionValues afterwards makes a
                                    // second revert subtract nothing.
                                    for (var other = 0; other < transitionTable.length; other++)
                                    {
                                        if (transitionTable[other][0] != matched)
                                        {
                                            switch (other)
                                            {
                                                case 2:
                                                    this.player.slots[transitionTable[other][1]].limit = 100;
                                                    transitionValues[other] = 0;
                                                    break;
                                                case 3:
                                                    this.player.slots[transitionTable[other][1]].limit -= transitionValues[other];
                                                    transitionValues[other] = 0;
                                                    break;
                                                default:
                                                    this.player.slots[transitionTable[other][1]].value -= transitionValues[other];
                                                    transitionValues[other] = 0;
                                            }
                                        }
                                    }
                                    // The pet plays animation slot + 12, e.g. slot 3 plays 15.
                                    this.bgStyle = (byte) slot;
                                    this.dashboard.refresh();
                                    this.dashboard.setScreen(screenId);
                                    this.pet.playAnimFor(slot + 12, (byte) 2);
                                    return;
                                }
                            }
                            break;
                        } catch (Exception ex)
                        {
                            System.out.println(new StringBuffer().append("ex = ").append(ex).toString());
                            break;
                        }
                    case 4:
                    case 8:
                        this.moveMenuCursor(0, 4, key);
                        return;
                }
                break;
        }
    }

    private void handleSelectKey(int key)
    {
        switch (mapLevel)
        {
            case 0:
                // While key 16 is held, each call moves slotCost from slot 6 into bestCoins for
                // entry bonusTimer. It stops when slot 6 is empty or that entry's
                // Camera.slotLevels value reaches 6.
                if (isKeyHeld(16) && this.player.slots[6].value > 0 &&
                        Camera.slotLevels[bonusTimer] < 6)
                {
                    bestCoins[bonusTimer] += slotCost;
                    this.player.slots[6].adjust(-slotCost);
                }
                switch (key)
                {
                    case 16:
                        if (stepDone[bonusTimer])
                            mapLevel = 2;
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            // In mapLevel 1, below level 6 the stake and earnedA are discarded and mapLevel
            // returns to 0. At 6 the entry is marked done and mapLevel goes to 2.
            case 1:
                switch (key)
                {
                    case 16:
                        if (Camera.slotLevels[bonusTimer] < 6)
                        {
                            bestCoins[bonusTimer] = 0;
                            earnedA = 0;
                            mapLevel = 0;
                        } else
                        {
                            stepDone[bonusTimer] = true;
                            mapLevel = 2;
                        }
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 2:
                switch (key)
                {
                    case 16:
                        mapLevel = 0;
                }
        }
    }

    /**
     * Same flow as handleSelectKey, fixed to entry 3 with earnedB and a threshold of 10 on
     * Camera.levelCounts[0].
     */
    private void handleBackKey(int key)
    {
        switch (mapLevel)
        {
            case 0:
                if (isKeyHeld(16) && this.player.slots[6].value > 0 && Camera.levelCounts[0] < 10)
                {
                    bestCoins[3] += slotCost;
                    this.player.slots[6].adjust(-slotCost);
                }
                switch (key)
                {
                    case 16:
                        if (stepDone[3])
                            mapLevel = 2;
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 1:
                switch (key)
                {
                    case 16:
                        if (Camera.levelCounts[0] < 10)
                        {
                            bestCoins[3] = 0;
                            earnedB = 0;
                            mapLevel = 0;
                        } else
                        {
                            stepDone[3] = true;
                            mapLevel = 2;
                        }
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 2:
                switch (key)
                {
                    case 16:
                        mapLevel = 0;
                }
        }
    }

    /**
     * keyReleased(0) runs for every key. Key 8192 returns to screen 0 after dismissing the pet.
     */
    private void handleExitKey(int key)
    {
        if (key == 8192)
        {
            screenId = 0;
            this.dismissPet();
            this.switchScreen((byte) 0, (byte) 15);
        }
        this.keyReleased(0);
    }

    public final void dismissPet()
    {
        this.dashboard.setIcon(16, false);
        if (this.pet != null && this.pet.engaged)
        {
            this.pet.engaged = false;
        }
        this.pet.visible = false;
    }

    public final void clearEventMarks()
    {
        for (int index = 0; index < GameData.eventMarks.length; index++)
        {
            GameData.eventMarks[index] = -1;
        }
    }

    /**
     * True when an index is pressed in gameControl and its InputHandler.keyCodes entry equals key.
     * A key of -1, as for a node not found, matches only a -1 entry.
     */
    public final boolean hasItem(int key)
    {
        for (int index = 0; index < InputHandler.keyCodes.length; index++)
        {
            if (gameControl.isPressed(index) && InputHandler.keyCodes[index] == key)
                return true;
        }
        return false;
    }

    /**
     * Returns the node whose scene row holds scene, or -1. isSubSceneNode reads the current
     * worldMapSceneIndex, not node, so one rule covers every row: only column 0 while a sub-scene
     * node is current, any column otherwise.
     */
    public final int findWorldMapNode(int scene)
    {
        for (int node = 0; node < worldMapScenes.length; node++)
        {
            if (!isSubSceneNode())
            {
                for (int entry = 0; entry < worldMapScenes[node].length; entry++)
                {
                    if (scene == worldMapScenes[node][entry])
                        return node;
                }
            } else if (scene == worldMapScenes[node][0])
            {
                return node;
            }
        }
        return -1;
    }

    /**
     * step marks progress for the outer catch's print. Any exception drops the key after printing.
     */
    private void handleWorldMapKey(int key)
    {
        int step = 0;
        try
        {
            step = 1;
            outer:
            switch (worldMapMode)
            {
                case 0:
                    switch (key)
                    {
                        case 1:
                            step = 2;
                            selectFrame = 0;
                            worldMapDirection = 0;
                            // Keys 1, 2, 4 and 8 follow link columns 0 to 3 from the current node.
                            // A -1 link moves to no node and ends the handling.
                            worldMapSceneIndex = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapSceneIndex;
                            if (worldMapSceneIndex != -1)
                            {
                                // Nodes 5 to 8 keep their screen in column 1 and their sub-scene
                                // in column 0. All other nodes keep the screen in column 0.
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][1];
                                    worldMapSubScene = worldMapScenes[worldMapSceneIndex][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][0];
                                }
                                // Once enterScene has cleared firstRun for scene 1, screen 1 is
                                // shown as screen 2.
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 2:
                            // This branch has its own catch, so its failures print a different
                            // message and return before the outer catch.
                            try
                            {
                                selectFrame = 0;
                                worldMapDirection = 1;
                                worldMapSceneIndex = worldMapLinks[worldSceneCursor][worldMapDirection];
                                worldSceneCursor = worldMapSceneIndex;
                                if (worldMapSceneIndex == -1)
                                {
                                    break outer;
                                }
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][1];
                                    worldMapSubScene = worldMapScenes[worldMapSceneIndex][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][0];
                                }
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            } catch (Exception ex)
                            {
                                System.out.println(new StringBuffer("input ex  ").append(ex).toString());
                                return;
                            }
                        case 4:
                            selectFrame = 0;
                            worldMapDirection = 2;
                            step = 3;
                            worldMapSceneIndex = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapSceneIndex;
                            if (worldMapSceneIndex != -1)
                            {
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][1];
                                    worldMapSubScene = worldMapScenes[worldMapSceneIndex][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][0];
                                }
                                System.out.println(new StringBuffer("    worldMapSceneIndex  = ").append(worldMapSceneIndex)
                                        .append(",sceneIndex ").append(screenId).toString());
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 8:
                            selectFrame = 0;
                            worldMapDirection = 3;
                            step = 4;
                            worldMapSceneIndex = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapSceneIndex;
                            step = 5;
                            if (worldMapSceneIndex != -1)
                            {
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][1];
                                    worldMapSubScene = worldMapScenes[worldMapSceneIndex][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapSceneIndex][0];
                                }
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 16:
                        case 4096:
                            selectFrame = 0;
                            System.out.println(new StringBuffer("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa ")
                                    .append(findWorldMapNode(screenId)).toString());
                            // Screen 0 loads without the hasItem check and keeps
                            // GameData.eventMarks. Every other screen needs hasItem for its node
                            // and clears the marks first.
                            switch (screenId)
                            {
                                case 0:
                                    prepareSceneLoad();
                                    currentMap = 0;
                                    dashboard.openPanel(18, false);
                                    switchScreen((byte) 0, (byte) 15);
                                    return;
                                default:
                                    if (isSubSceneNode())
                                    {
                                        // For sub-scene nodes the lookup uses worldMapSubScene
                                        // instead of screenId.
                                        if (hasItem(findWorldMapNode(worldMapSubScene)))
                                        {
                                            // Here screen 1 becomes 2 regardless of firstRun.
                                            if (screenId == 1)
                                            {
                                                screenId = 2;
                                            }
                                            clearEventMarks();
                                            prepareSceneLoad();
                                            currentMap = 0;
                                            dashboard.openPanel(18, false);
                                            // switchScreen comes last, after marks, loading and
                                            // currentMap are reset.
                                            switchScreen((byte) 0, (byte) 15);
                                            return;
                                        }
                                        // the hint is shown once before the key is ignored
                                        if (!blockedHintShown)
                                        {
                                            blockedHintShown = true;
                                            return;
                                        }
                                        break;
                                    }
                                    if (hasItem(findWorldMapNode(screenId)))
                                    {
                                        if (screenId == 1)
                                        {
                                            screenId = 2;
                                        }
                                        clearEventMarks();
                                        prepareSceneLoad();
                                        currentMap = 0;
                                        dashboard.openPanel(18, false);
                                        switchScreen((byte) 0, (byte) 15);
                                        return;
                                    }
                                    if (!blockedHintShown)
                                    {
                                        blockedHintShown = true;
                                        return;
                                    }
                                    break;
                            }
                            break outer;
                        case 8192:
                            worldMapMode = 1;
                            return;
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (key)
                    {
                        case 16:
                        case 4096:
                            dashboard.reset();
                            dashboard.setPage(4);
                            dashboard.openPanel(3, true);
                            // Confirm in mode 1 opens dashboard page 4 with panel 3 and input
                            // state 18/3. worldMapMode stays 1.
                            setInputState((byte) 18, (byte) 3);
                            break;
                        case 8192:
                            worldMapMode = 0;
                            return;
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (key)
                    {
                        case 16:
                        case 4096:
                            // Mode 2 enters screen 1 on confirm and screen 2 on key 8192, both
                            // through the full load sequence.
                            screenId = 1;
                            clearEventMarks();
                            prepareSceneLoad();
                            currentMap = 0;
                            dashboard.openPanel(18, false);
                            switchScreen((byte) 0, (byte) 15);
                            return;
                        case 8192:
                            screenId = 2;
                            clearEventMarks();
                            prepareSceneLoad();
                            currentMap = 0;
                            dashboard.openPanel(18, false);
                            switchScreen((byte) 0, (byte) 15);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } catch (Exception ex)
        {
            System.out.println(new StringBuffer("ex1  ").append(ex).append(",debug = ").append(step).toString());
        }
    }

    /**
     * True only for nodes 5 to 8. It reads the static worldMapSceneIndex, so it describes the node
     * last moved to.
     */
    public final boolean isSubSceneNode()
    {
        if (worldMapSceneIndex != 5 && worldMapSceneIndex != 6 && worldMapSceneIndex != 7 && worldMapSceneIndex != 8)
        {
            return false;
        }
        return true;
    }

    /**
     * The effect sprite is hidden, the camera unlocked and fadeAlpha set to 255 before any scene
     * setup.
     */
    public final void enterScene(int scene)
    {
        if (effectSprite.visible)
        {
            effectSprite.visible = false;
        }
        camera.locked = false;
        effectStates[3] = 1;
        GameData.fadeAlpha = 255;
        System.out.println(new StringBuffer("=================================>newSp  ").append(scene).toString());
        switch (scene)
        {
            case 0:
                worldMapSceneIndex = 0;
                // In scene 0 later checks override earlier ones: when isHeld(0) is false,
                // currentAction becomes 11 and Role movement stops.
                if (!gameControl.isPressed(gameControl.currentKey()))
                {
                    currentAction = GameData.taskScenes[gameControl.currentKey()];
                }
                // reset leaves heldKeys at -1, so the pet stays hidden until entry 3 is set.
                if (InputHandler.heldKeys[3] == -1)
                {
                    pet.visible = false;
                }
                if (!gameControl.isHeld(0))
                {
                    currentAction = 11;
                }
                if (gameControl.isHeld(4))
                {
                    npcs[1].visible = true;
                } else
                {
                    npcs[1].visible = false;
                }
                if (gameControl.isHeld(2))
                {
                    npcs[0].x = 75;
                    npcs[0].y = 208;
                }
                if (!gameControl.isHeld(0))
                {
                    Role.canMove = false;
                }
                // Entry 13 alone deactivates npcs[1]. Entry 14 equal to 1 keeps or makes it
                // active, so 14 wins when both are 1.
                if (InputHandler.heldKeys[13] == 1 && InputHandler.heldKeys[14] != 1)
                {
                    System.out.println("  zzzzzzzzzzzzzzzzzzzzzzz.....");
                    npcs[1].active = false;
                }
                if (InputHandler.heldKeys[14] == 1 && !npcs[1].active)
                {
                    npcs[1].active = true;
                }
                break;
            case 1:
                firstRun = false;
                currentAction = GameData.sceneActions[scene];
                break;
            case 2:
                GameData.statCounts[14] = 0;
                break;
            case 3:
                currentAction = GameData.sceneActions[scene];
                // cameraX is player.x minus 80, e.g. player.x 200 gives 120.
                cameraX = player.x + 160 - 240;
                System.out.println(new StringBuffer("----------------<scx=  ").append(cameraX).toString());
                break;
            // Scenes 12, 20 and 25 set currentAction only for the listed keys. For other keys it
            // keeps its previous value.
            case 12:
                switch (gameControl.currentKey())
                {
                    case 11:
                        currentAction = 8;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                npcs[0].active = false;
                currentAction = GameData.sceneActions[scene];
                break;
            case 20:
                switch (gameControl.currentKey())
                {
                    case 6:
                        currentAction = 5;
                        break;
                    case 9:
                        currentAction = 7;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                if (gameControl.currentKey() == 13)
                {
                    actors[0].visible = false;
                }
                currentAction = GameData.sceneActions[scene];
                break;
            case 25:
                switch (gameControl.currentKey())
                {
                    case 4:
                        currentAction = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                currentAction = GameData.sceneActions[scene];
                break;
        }
        // The test uses screenId, not scene, and only sets specialScene, never clears it.
        if (screenId == 25 || screenId == 20 || screenId == 12 || screenId == 8 || screenId == 16)
        {
            specialScene = true;
        }
    }

    /**
     * Allocates state for three reels and cuts six 28 by 32 symbols from the top row of
     * hudImages[0]. That image must be at least 168 pixels wide, and gameImages must already have
     * six slots.
     */
    public final void initSmallGame()
    {
        channelStopped = new boolean[3];
        channelPhase = new int[3];
        channelLoops = new int[3];
        channelPadding = new int[3];
        channelRestTicks = new int[3];
        channelActive = new boolean[3];
        channelStart = new boolean[3];
        reelBet = new int[3];
        reelSpinning = false;
        loadingFlag = false;

        reelIndex = 0;

        gameImages[0] = Image.createImage(hudImages[0], 0, 0, 28, 32, 0);
        gameImages[1] = Image.createImage(hudImages[0], 28, 0, 28, 32, 0);
        gameImages[2] = Image.createImage(hudImages[0], 56, 0, 28, 32, 0);
        gameImages[3] = Image.createImage(hudImages[0], 84, 0, 28, 32, 0);
        gameImages[4] = Image.createImage(hudImages[0], 112, 0, 28, 32, 0);
        gameImages[5] = Image.createImage(hudImages[0], 140, 0, 28, 32, 0);

        // symbolWidth and noteSpacing are 28 and 32, and loopLength is one full turn of the table,
        // e.g. 10 entries give 320 pixels.
        symbolWidth = gameImages[0].getWidth();
        noteSpacing = gameImages[0].getHeight();
        loopLength = levelTable.length * noteSpacing;

        ticketEmpty = false;
        // Example: ticket value 5 and bonusWidth 3 give bonusRight 7 and bonusLeft 4, as 3 / 2
        // truncates to 1. Both results are cast to short.
        bonusRight = (short) (player.slots[16].value * 2 - bonusWidth);
        bonusLeft = (short) (player.slots[16].value - bonusWidth / 2);

        System.out.println("---------------->smallGameNum=  " + bonusRight + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + player.slots[16].value + ",useSmallGameNum =" + bonusWidth + ".showGameTicket= " + bonusLeft);
    }

    private void drawSmallGame(Graphics g)
    {

        // st records how far drawing got. The catch prints it and swallows the exception, so one
        // failing frame does not stop painting.
        int st = 0;
        try
        {
            // c is the left edge that centres two images of hudImages[1]'s width on 240 pixels,
            // e.g. width 100 gives 20.
            int c = (240 - hudImages[1].getWidth() * 2) / 2;
            g.setClip(0, 0, 240, 320);

            // Layout assumes a 240 by 320 screen. With the 28 by 32 cells cut in initSmallGame: my
            // = 202, wy = 116 (three columns, two 16-pixel gaps) and hy = 132 (three rows, two
            // 18-pixel gaps), which stays under the cap.
            int my = 236 - noteSpacing - 2;
            int wy = symbolWidth * 3 + 32;
            int hy = noteSpacing * 3 + 36;

            if (hy > my)
            {
                hy = my;
            }

            // The reel window gets 34 pixels of padding per side and is centred: wya = 184, hya =
            // 200, xa = 28 and ya = 36. This leaves a 16-pixel gap and one symbol height below for
            // the button row at bty = 252.
            int wya = wy + 36 + 32;
            int hya = hy + 36 + 32;
            int xa = (240 - wya) / 2;
            int ya = (320 - hya - 16 - noteSpacing) / 2;

            st = 1;

            int bty = ya + hya + 16;

            int x = xa + 16 + 18;
            int y = ya + 16 + 18;
            // With hy = 132, cty is y + 34 = 104, so the middle row starts 34 pixels into the
            // window.
            int cty = y - (noteSpacing - hy / 2);

            // Clipping to the window hides the parts of the upper and lower symbols that scroll
            // past its edges.
            g.setClip(x, y, wy, hy);
            g.setColor(0, 0, 0);
            g.fillRect(x, y, wy, hy);

            st = 2;

            // each reel shows its current symbol with the previous and next one around it
            for (int i = 0; i < 3; i++)
            {
                int columnOffset = channelPhase[i] + noteSpacing / 2;
                // Columns are one symbol width plus 16 pixels apart: x = 62, 106 and 150.
                int cx = x + i * (symbolWidth + 16);
                // Adding half a symbol height to the phase rounds to the nearest cell, so a symbol
                // becomes current once it is half way in. With phase 40 and height 32 the offset
                // is 56, giving table entry 1 drawn 24 pixels below cty.
                int baseIndex = (columnOffset / noteSpacing) % levelCount;
                int cy = cty + columnOffset % noteSpacing;
                g.drawImage(gameImages[levelTable[baseIndex]], cx, cy, Graphics.TOP | Graphics.LEFT);
                // The next table entry is drawn one cell plus an 18-pixel gap higher, so the table
                // runs upwards on screen.
                int aboveIndex = (baseIndex + 1) % levelTable.length;
                int aboveY = cy - noteSpacing - 18;
                g.drawImage(gameImages[levelTable[aboveIndex]], cx, aboveY, Graphics.TOP | Graphics.LEFT);
                // Adding the table length before the modulo keeps the index non-negative, so at
                // baseIndex 0 the symbol below wraps to the last table entry.
                int belowIndex = (baseIndex + levelTable.length - 1) % levelTable.length;
                int belowY = cy + noteSpacing + 18;
                g.drawImage(gameImages[levelTable[belowIndex]], cx, belowY, Graphics.TOP | Graphics.LEFT);
            }

            // The clip is widened back to the full screen because the frame and counters lie
            // outside the reel window.
            g.setClip(0, 0, 240, 320);
            g.drawImage(hudImages[1], c, 40, Graphics.TOP | Graphics.LEFT);
            // transform 2 draws the mirrored right half of the frame
            g.drawRegion(hudImages[1], 0, 0, hudImages[1].getWidth(), hudImages[1].getHeight(), 2, c + hudImages[1].getWidth(), 40, Graphics.TOP | Graphics.LEFT);

            st = 3;
            // Width divisions split each strip into equal frames: six for hudImages[3], five for
            // hudImages[2], ten digit glyphs for countdownImages[2].
            GameData.drawStrip(g, 102, bty, GameData.imageWidth(hudImages[3]) / 6,
                    GameData.imageHeight(hudImages[3]), GameData.packFrame(1, 0), hudImages[3]);
            st = 31;
            for (int b = 0; b < 3; b++)
            {

                GameData.drawStrip(g, 58 + b * 44, 117, GameData.imageWidth(hudImages[2]) / 5,
                        GameData.imageHeight(hudImages[2]), GameData.packFrame(0, 3), hudImages[2]);
            }

            st = 32;
            GameData.drawDigits(g, countdownImages[2], 120, 215, countdownImages[2].getWidth() / 10,
                    countdownImages[2].getHeight(), bonusRight, 1);
            st = 33;
            g.drawImage(frameImages[75], 85, 40, Graphics.TOP | Graphics.LEFT);

            st = 34;
            g.drawImage(hudImages[7], 123, 47, Graphics.TOP | Graphics.LEFT);
            st = 35;
            GameData.drawDigits(g, countdownImages[2], 141, 46, countdownImages[2].getWidth() / 10,
                    countdownImages[2].getHeight(), bonusLeft, 2);

            st = 36;
            if (reelSpinning && allChannelsIdle)
            {
                st = 37;
                drawHud2(g);
            }

            st = 4;
            // The ticket message is drawn last so it covers the reels and counters.
            if (ticketEmpty)
            {
                GameData.drawBackdrop(g);
                g.drawImage(dialogImages[0], ((Displayable) this).getWidth() / 2,
                        ((Displayable) this).getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("你的游戏券已经用光！", ((Displayable) this).getWidth() / 2,
                        ((Displayable) this).getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
            }
        }
        catch (Exception er)
        {
            System.out.println("     drawSmallGame  er = " + er + "      , debug = " + st);
        }

        st = 5;
    }

    /**
     * While no round is loading, key 16 starts one. During a round each press passes the next
     * reel, left to right, to rollSymbol unless that reel is already active. Presses after the
     * third reel do nothing.
     */
    private void handleHud1Key(int key)
    {
        switch (key)
        {
            case 16:
                if (!loadingFlag)
                {
                    updateSmallGame();
                } else if (reelIndex > 2)
                {
                    // all three reels have been stopped
                } else if (!channelActive[reelIndex])
                {
                    rollSymbol(reelIndex);
                    reelIndex++;
                }
                break;
            case 8192:
                clearState();
                dashboard.setIcon(14, false);
                setState((byte) 0);
        }
    }

    /**
     * While reelSpinning is set the press only clears it, and a round starts on the next press.
     */
    private void updateSmallGame()
    {
        if (!reelSpinning)
        {
            // With no rounds left the ticket slot is set to 0, and ticketEmpty stops any round
            // from starting while it stays set.
            if (bonusRight <= 0)
            {
                if (player.slots[16].value > 0)
                {
                    player.slots[16].value -= 1;
                }
                player.slots[16].value = 0;
                ticketEmpty = true;
                bonusWidth = 0;
            }

            if (!ticketEmpty)
            {
                // Each round takes one from bonusRight and adds one to bonusWidth. bonusLeft
                // follows, e.g. ticket 5 with bonusWidth 4 gives 3.
                bonusRight--;
                bonusWidth++;
                bonusLeft = (short) (player.slots[16].value - bonusWidth / 2);

                // All reels restart: reelIndex returns to 0, every channel is marked to start and
                // not active, and bets are cleared.
                reelIndex = 0;
                loadingFlag = true;

                for (int i = 0; i < channelActive.length; i++)
                {
                    channelActive[i] = false;
                    channelStart[i] = true;
                }
                for (int i = 0; i < reelBet.length; i++)
                {
                    reelBet[i] = 0;
                }
            }
        } else
        {
            reelSpinning = false;
        }

    }

    /**
     * Reels advance only while loadingFlag is set.
     */
    private void tickSmallGame()
    {
        if (loadingFlag)
        {
            updateRollChannels();
        }
    }

}
