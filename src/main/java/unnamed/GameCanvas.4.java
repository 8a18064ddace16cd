package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: update and draw routines for the game loop, screen
// scrolling, camera follow, the bonus system and the per-state screens.
public final class GameCanvas extends Canvas implements Runnable
{
  // ==========================================================================
  // Static Fields
  // ==========================================================================

  // Public static
  public static GameCanvas instance;

  // Static - game state
  public static byte screenId = -1;
  public static byte stateSub;
  public static byte currentRow;
  public static byte musicId;
  public static boolean loadingFinished = false;
  public static boolean bossAlive;
  public static boolean petGot;
  public static boolean petPending;
  public static boolean bonusPending;
  public static int petCounter;
  public static int blinkTimer2;
  public static int bonusCounter;
  public static int bonusTimer2;
  public static int actionTimer;
  public static byte[] mapVisited;
  public static int[] bonusStates;
  public static int[] bonusFlags;
  public static final short[] thresholds;

  // Static - screen/shake
  public static byte shakeSpeed;
  public static short lockMinX = -1;
  public static boolean debugMode = false;

  // Input
  public static short lastKey = -1;
  public byte lastState;

  // ==========================================================================
  // Instance Fields - Game State
  // ==========================================================================

  // Game control objects
  public ResourceLoader dashboard;
  public Game gameControl = null;
  public SmsPayment hud;
  public Camera camera;

  // Screen/state machine
  public byte displayState;
  public byte gameState;

  // Camera
  public int cameraX;
  public int cameraY2;
  public int cameraTargetX;
  public int cameraTargetY;
  public int counter;
  public int viewX;

  // ==========================================================================
  // Instance Fields - Map/Level
  // ==========================================================================

  public int viewHeight = 240;
  public short mapWidth;   // map width in tiles
  public short mapHeight;  // map height in tiles
  public short levelTimer;
  public byte currentMap = -1;
  public short[] animPhases; // background layer animation counters
  public short cameraX2;

  // ==========================================================================
  // Instance Fields - Entities
  // ==========================================================================

  public Actor player;
  public Actor cameraTarget;
  public Monster2[] enemyGroups;

  private int enemyCount;
  private int generationCount;

  // ==========================================================================
  // Instance Fields - Effects & Projectiles
  // ==========================================================================

  public Effect2[] stats = new Effect2[20];
  public Effect[] effects = new Effect[60];
  public Effect[] bullets = new Effect[40];
  public BubbleEffect[] bubbles;
  public Bullet[] bullets2 = new Bullet[20];

  // ==========================================================================
  // Instance Fields - UI/Menu
  // ==========================================================================

  public Hero pet = new Hero();
  public Hero dialogBox = new Hero();
  public Boss[] effectSprites;
  public boolean inMenu;

  // ==========================================================================
  // Instance Fields - Graphics
  // ==========================================================================

  public Image[] dialogImages = new Image[2];
  public Image[] frameImages = new Image[123];
  public Image[] background;
  public Actor[] actors;
  public static Font smallFont;

  // ==========================================================================
  // Instance Fields - Command Queue
  // ==========================================================================

  private byte pendingKind = -1;
  private byte pendingArg1;
  private byte pendingArg2;
  public int actionDelay;

  // ==========================================================================
  // Private Update Methods
  // ==========================================================================

  private void updateLoading() {
    // step only labels the log line if an exception is caught.
    int step = 0;
    try {
      step = 1;
      updateEntities(this.stats);
      step = 2;
      if (!loadingFinished) return;

      step = 3;
      // Waits until loading has finished and cgPlayerIndex has reached 10. actionParam then
      // chooses between starting the game (0) and the cutscene path (16).
      if (this.cgPlayerIndex != 10) return;

      loadingFinished = false;
      setState((byte)9, (byte)9);
      switch (this.actionParam) {
        case 0:
          initGame(screenId);
          setState((byte)0);
          this.activeTrack = -1;
          break;
        case 16:
          initGameCg(21);
          setState((byte)16);
      }

      this.cgPlayerIndex = 0;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("updateLoading ex=  ").append(e).append(", debug  ").append(step).toString());
    }
  }

  private void updateStartup() {
    // Leaves the startup state once actionTimer exceeds 10.
    if (actionTimer > 10) {
      screenId = 0;
      dashboard.loadMapResources(4);
      currentMap = 0;
      setState((byte)2, (byte)2);
    }
  }

  /**
   * The order matters here: entities and game control move first, the camera follows in
   * updateScreen, and the pending action is flushed last.
   */
  private void updateGaming() {
    if (this.player.posX >= 2788 && screenId == 22) {
      this.cameraX = 2738;
    }

    try {
      updateEntities(this.stats);
      gameControlUpdate();
      updateEntities(this.effects);
      updateEntities(this.bullets);
      updateEntities(this.enemyGroups);
      updateEntities(this.actors);
      updateSideScreen();
      updateEntities(this.bullets2);
      updateEntities(this.effectSprites);
      updateItemsLayer();
      updateEntities(this.bubbles);
      updateEntities(this.floats);
      advanceDance();
      if (this.dialogBox != null && this.dialogBox.visible) {
        this.dialogBox.update();
      }

      advanceAnimFrame();
      updateEntities(this.autoSwitches);
      updateEntities(this.backLayers);
      updateScreen();
      flushPendingAction();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("updateGaming error ").append(e).toString());
    }
  }

  private void updateSideScreen() {
    // The pet is frozen while the camera is locked.
    if (this.pet != null && this.pet.visible && !this.camera.locked) {
      this.pet.update();
    }
  }

  private void flushPendingAction() {
    if (this.activeTrack != -1) {
      setInputState((byte)0, (byte)15);
    }
  }

  // ==========================================================================
  // Private Update Helper Methods
  // ==========================================================================

  /**
   * Updates any array of sprite objects (stats, effects, etc.)
   */
  private void updateEntities(Sprite[] sprites) {
    if (sprites == null) return;

    for (int idx = 0; idx < sprites.length; idx++) {
      if (sprites[idx] != null && sprites[idx].active) {
        sprites[idx].update();
      }
    }
  }

  /**
   * Updates map items (doors) layer
   */
  private void updateItemsLayer() {
    updateItems();
  }

  /**
   * Updates every open door
   */
  public final void updateItems() {
    // Every entry of doors must be non-null.
    if (this.doors == null) return;

    for (int idx = 0; idx < this.doors.length; idx++) {
      if (this.doors[idx].isOpen()) {
        this.doors[idx].update();
      }
    }
  }

  public final void toggleSlide() {
    // Mirrors the follow offset, for example 160 becomes 80. If this is called when the target's
    // flags flips, the target keeps the same screen column under the follow rule in updateScreen.
    this.slideOffset = (short)(240 - this.slideOffset);
  }

  public final byte findMatchingSlot(int[] rect) {
    // Returns the first row for this screen whose rectangle (columns 1 to 4) overlaps. The index
    // must stay below 128 to fit the byte result.
    for (int i = 0; i < ResourceLoader.objectCellsH.length; i++) {
      if (ResourceLoader.objectCellsH[i][0] == screenId && Sprite.rectsIntersect(rect, new int[] { ResourceLoader.objectCellsH[i][1], ResourceLoader.objectCellsH[i][2], ResourceLoader.objectCellsH[i][3], ResourceLoader.objectCellsH[i][4] }))
      {
        return (byte)i;
      }
    }

    return -1;
  }

  public final void tryTrigger(int[] rect) {
    byte slot;
    // stateFlags per zone row: -1 untriggered, 0 active, 2 cleared. Only an untriggered row whose
    // rectangle overlaps on the current screen starts a fight.
    if ((slot = findMatchingSlot(rect)) == -1 || Draw.stateFlags[slot] != -1) {
      return;
    }

    // Column 6 picks the trackBlocks wave set and column 9 the music. debugMode2 makes
    // updateGenerators spawn the first wave.
    stateSub = (byte)ResourceLoader.objectCellsH[slot][6];
    musicId = (byte)ResourceLoader.objectCellsH[slot][9];
    currentRow = (byte)slot;
    Draw.stateFlags[slot] = 0;
    lockMinX = (short)this.cameraX;
    lastKey = (short)(this.cameraX + 240);
    this.debugMode2 = true;
  }

  /**
   * Updates camera scrolling for side-scrolling screens
   */
  private void updateScreen() {
    try {
      if (screenId == 3) {
        updateFlyLevel();
        return;
      }
      if (debugMode || this.camera.isMoving()) return;

      // The offset grows 8 px per tick up to 160, so after a toggle the view drifts back to the
      // full lead distance.
      this.slideOffset += 8;
      if (this.slideOffset >= 160) {
        this.slideOffset = (short)160;
      }

      if (!dirtyFlag) {
        // Follow rule: when flags is 1 the target sits at screen x = 240 - slideOffset, otherwise
        // at screen x = slideOffset. With slideOffset 160 that is x = 80 or x = 160 on the 240 px
        // wide view.
        this.cameraX = (this.cameraTarget.flags == 1 ? this.cameraTarget.posX + this.slideOffset - 240 : this.cameraTarget.posX - this.slideOffset);
      }
      else {
        // Eased release after a zone clears: scrollDelta moves 4 px per tick toward the follow
        // offset, then snaps and clears dirtyFlag. With delta 30 it goes 4, 8, …, 28, 32 and then
        // 30, so the view can overshoot by up to 3 px for one tick.
        int delta;
        if ((delta = (this.cameraTarget.flags == 1 ? this.cameraTarget.posX + this.slideOffset - 240 - scrollBase : this.cameraTarget.posX - this.slideOffset - scrollBase)) > 0)
        {
          if (scrollDelta < delta) scrollDelta += 4; else {
            dirtyFlag = false; scrollDelta = delta;
          }
        }
        else if (scrollDelta > delta) scrollDelta -= 4; else {
          dirtyFlag = false; scrollDelta = delta;
        }
        this.cameraX = scrollBase + scrollDelta;
      }
      // tryTrigger sets lockMinX to the camera position c and lastKey to c + 240, so the window
      // collapses. The first test lifts cameraX to c + 16, and the second then snaps it back to c.
      // The camera stays pinned where the zone triggered until judgeGeneEnemies resets both to -1.
      // scrollBase is written on every locked tick so that the later eased release starts from the
      // pinned position.
      if (lockMinX != -1 || lastKey != -1) {
        if (this.cameraX < lockMinX + 16) scrollBase = this.cameraX = lockMinX + 16; else scrollBase = this.cameraX;
        if (this.cameraX + 240 >= lastKey) scrollBase = this.cameraX = lastKey - 240; else scrollBase = this.cameraX;
      }

      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      // Map sizes are in 16 px tiles. A 100-tile map is 1600 px wide, which caps cameraX at 1360.
      if (this.cameraX + 240 > this.mapWidth * 16)
        this.cameraX = (this.mapWidth * 16 - 240);

      // Screen 2 places the target 260 px down the 320 px view instead of 120.
      if (screenId == 2) {
        this.cameraY2 = (this.cameraTarget.posY - 260);
      }
      else {
        this.cameraY2 = (this.cameraTarget.posY - 120);
      }
      if (this.cameraY2 < 0) {
        this.cameraY2 = 0;
      }
      if (this.cameraY2 + 320 > this.mapHeight * 16)
        this.cameraY2 = (this.mapHeight * 16 - 320);

      // Applied after clamping, so shake offsets may briefly show beyond the map edge.
      applyScroll();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("     screenUpdate er = ").append(e).toString());
    }
  }

  public final void returnToMenu() {
    // Resets screen 3 auto-scroll to the map start at the base speed.
    if (screenId == 3) {
      this.cameraX = 0; shakeSpeed = 2; petGot = false;
    }
  }

  /**
   * Auto-scroll for screen 3: speed 2 before thresholds[0], then +1 every 10 frames up to 6 before
   * thresholds[1], then up to 10. Player actions 14 and 22 freeze the scroll.
   */
  private void updateFlyLevel() {
    int debugStep = 0;
    try {
      if (screenId != 3) return;
      if (gameState != 4) {
        if (this.player.actionId == 14 || this.player.actionId == 22) {
          return;
        }

        debugStep = 1;
        int tmp = 0;
        if (this.cameraX < thresholds[0]) {
          debugStep = 2;

          shakeSpeed = 2;
          this.cameraX += shakeSpeed;
        }
        else if (this.cameraX < thresholds[1]) {
          debugStep = 3;

          if (frameCounter++ % 10 == 0 && shakeSpeed < 6) {
            debugStep = 4;
            shakeSpeed += 1;
          }
          debugStep = 5;
          this.cameraX += shakeSpeed;
        }
        else {
          if (frameCounter++ % 10 == 0 && shakeSpeed < 10) {
            debugStep = 6;
            shakeSpeed += 1;
          }

          this.cameraX += shakeSpeed;
        }

        // When the left edge catches the player, camera.targetX is pushed to keep the player in
        // view. Once petGot is set, the edge passing 16 px beyond the player forces action 14
        // instead.
        if (this.player.posX - 16 <= this.cameraX) {
          if (!petGot) {
            debugStep = 7;
            this.camera.targetX = (this.cameraX + 16);
          }
          else if (this.cameraX >= this.player.posX + 16) {
            debugStep = 8;
            this.player.setSlotBase(0, 0);
            debugStep = 9;
            this.player.applyMove((byte)14);
          }
        }
        else if (this.player.posX + 16 >= this.cameraX + 240) {
          debugStep = 10;
          this.camera.targetX = (this.cameraX + 240 - 16);
        }
      }
      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      if (this.cameraX + 240 > this.mapWidth * 16) {
        debugStep = 11;

        this.cameraX = (this.mapWidth * 16 - 240);
      }

      if (this.player.blocked != 0)
      {
        debugStep = 12;
        this.cameraY2 = (this.cameraTarget.posY - 100);
      }
      if (this.cameraY2 < 0) {
        this.cameraY2 = 0;
      }
      if (this.cameraY2 + 320 > this.mapHeight * 16) {
        debugStep = 13;

        this.cameraY2 = (this.mapHeight * 16 - 320);
      }

      debugStep = 14;
      applyScroll();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("    updateFlyLevel = ").append(e).append("   debug = ").append(debugStep).toString());
    }
  }

  /**
   * Layers with nonzero animData cycle by animSteps and wrap to 0 at frameLimits. The others
   * scroll with parallax at cameraX >> animSteps, so cameraX 400 with step 2 gives 100. Every
   * per-layer array must be at least as long as background.
   */
  private void updateTimers()
  {
    if (this.background != null) {
      for (int idx = 0; idx < this.background.length; idx++) {
        if (this.animData[idx] != 0) {
          this.animPhases[idx] = (short)(this.animPhases[idx] + this.animSteps[idx]);
          if (this.animPhases[idx] >= this.frameLimits[idx]) {
            this.animPhases[idx] = 0;
          }
        }
        else {
          this.animPhases[idx] = (short)(this.cameraX >> this.animSteps[idx]);
        }
      }
    }
  }

  public final void startScroll(int dirX, int dirY, int stepsX, int stepsY)
  {
    this.scrollDirX = (byte)dirX;
    this.scrollDirY = (byte)dirY;
    this.lastSceneKind = (short)stepsX;
    this.lastSceneId = (short)stepsY;
  }

  /**
   * Countdown shake: entries from the step given to startScroll down to 0 are applied one per
   * tick, and -1 stops. stepsY = 3 applies rows 3, 2, 1, 0 over four ticks. The player offset
   * moves by the same amount, so the player stays put relative to the view.
   */
  private void applyScroll()
  {
    if (this.lastSceneId >= 0) {
      this.cameraY2 -= Draw.scrollTableY[this.scrollDirY][this.lastSceneId];
      this.player.offsetY -= Draw.scrollTableY[this.scrollDirY][this.lastSceneId];
      this.lastSceneId -= 1;
    }
    if (this.lastSceneKind >= 0) {
      this.cameraX -= Draw.scrollTableX[this.scrollDirX][this.lastSceneKind];
      this.player.offsetX -= Draw.scrollTableX[this.scrollDirX][this.lastSceneKind];
      this.lastSceneKind -= 1;
    }
  }

  /**
   * Snaps the camera straight onto the player with the full lead distance and no easing, using the
   * same clamps as updateScreen.
   */
  private void resetPosition(int mode)
  {
    this.cameraTarget = this.player;
    try {
      this.slideOffset = 160;
      if (this.cameraTarget.flags == 1) {
        this.cameraX = (this.cameraTarget.posX + this.slideOffset - 240);
      }
      else {
        this.cameraX = (this.cameraTarget.posX - this.slideOffset);
      }

      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      if (this.cameraX + 240 > this.mapWidth * 16)
        this.cameraX = (this.mapWidth * 16 - 240);

      this.cameraY2 = (this.cameraTarget.posY - 120);
      if (this.cameraY2 < 0) {
        this.cameraY2 = 0;
      }
      if (this.cameraY2 > this.mapHeight * 16 - 320)
        this.cameraY2 = (this.mapHeight * 16 - 320);
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("get poss ex ").append(e).toString());
    }
  }

  // ==========================================================================
  // Private Update Methods
  // ==========================================================================

  /**
   * Main game control update
   */
  private void gameControlUpdate() {
    int step = 0;
    try {
      step = 1;
      checkCollisions();
      step = 2;
      updateGenerators();
      step = 3;
      processQueuedCommands();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("gameControlUpdate error ex = ").append(e).append(" debug = ").append(step).toString());
    }
  }

  // ==========================================================================
  // Command Processing Methods
  // ==========================================================================

  /**
   * Queues a command for delayed execution
   */
  public final void queueCommand(int kind, int arg1, int arg2)
  {
    // Arguments are stored as bytes, so values outside -128..127 wrap. A second call before
    // processing replaces the first.
    this.pendingKind = (byte)kind;
    this.pendingArg1 = (byte)arg1;
    this.pendingArg2 = (byte)arg2;
  }

  /**
   * Processes queued commands when conditions are met
   */
  private void processQueuedCommands()
  {
    // Only one command is held. A queued command waits until the player is not blocked, and on
    // screen 2 for a further 26 ticks, because actionDelay counts 0 to 25 before it fires.
    if (this.pendingKind != -1)
    {
      if (this.player.blocked == 0) {
        if (screenId == 2) {
          if (this.actionDelay++ >= 25) {
            updateAutoState(this.pendingArg1, this.pendingArg2);
            this.pendingKind = -1;
            this.actionDelay = 0;
          }
        }
        else {
          updateAutoState(this.pendingArg1, this.pendingArg2);
          this.pendingKind = -1;
        }
      }
    }

    // Each demo index plays once: its flag is set to 1 before switching to state 4.
    if ((this.currentAction != -1) && (Draw.demoFlags[this.currentAction] == 0))
    {
      System.out.println("changeGameState<Demo>");

      Draw.demoFlags[this.currentAction] = 1;
      setState((byte)4);
      this.currentAction = -1;
    }

    if (this.gameState == 0)
    {
      // Each pending announcement switches state on the tick its counter reaches its limit. From
      // 0, a limit of 5 fires on the sixth tick.
      if ((bossAlive) && (blinkTimer2++ >= 5))
      {
        setState((byte)23);

        System.out.println("升级了!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }

      if ((petPending) && (petCounter++ >= 6))
      {
        setState((byte)24);

        System.out.println("获得宠物!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }

      if ((bonusPending) && (bonusTimer2++ >= 5))
      {
        setState((byte)25);
      }

      // The bonus is granted 21 ticks after arming. Only a full slots[1] also turns on bonusActive
      // and sets flag 55, which clearBonus later looks for.
      if ((bonusStates[0] == 1) && (bonusCounter++ >= 20))
      {
        if (this.player.slots[1].value >= this.player.slots[1].max)
        {
          bonusStates[1] = 1;
          this.bonusActive = true;
          bonusFlags[4] = 55;
          this.bonusTicks = 0;
          bonusCounter = 0;
          bonusStates[0] = 2; } else {
          bonusStates[1] = 1;
          bonusStates[0] = 2;
          this.bonusTicks = 0;
          bonusCounter = 0;
        }
      }

      if ((mapVisited[1] == 1) && (this.player.actionId == 0))
      {
        switch (this.gameControl.getState())
        {
        case 3:
          this.currentAction = 22;
          this.player.setAction(this.currentAction);
          this.gameControl.stepCount += 1;
          this.gameControl.update();
        }
      }

      if ((mapVisited[2] == 1) && (this.player.actionId == 0))
      {
        switch (this.gameControl.getState())
        {
        case 4:
          this.currentAction = 4;
          this.gameControl.stepCount += 1;
          this.gameControl.update();
        }
      }
    }
  }

  // ==========================================================================
  // Bonus Methods
  // ==========================================================================

  public final void clearBonus() {
    if (bonusFlags[4] == 55) {
      this.bonusActive = false;
      this.bonusTicks = 0;
    }
  }

  /**
   * Resets bonus state
   */
  public final void resetBonus()
  {
    for (int i = 0; i < bonusFlags.length; i++) {
      bonusFlags[i] = 0;
    }
    this.bonusActive = false;
    bonusCounter = 0;
    this.bonusTicks = 0;
  }

  /**
   * Updates enemy generator system
   */
  private void updateGenerators() {
    int step = 0;
    try {
      step = 1;

      // Spawns one sprite per row of the selected wave grid. The grid must not have more rows than
      // effectSprites has slots.
      if (this.debugMode2) {
        short[][][] trackData = ResourceLoader.trackBlocks;
        step = 2;
        short[][] grid = trackData[stateSub];

        step = 20;
        for (int idx = 0; idx < grid.length; idx++) {
          if (this.effectSprites[idx] != null) {
            step = 3;
            this.effectSprites[idx].showEffect(grid, idx);
          }
        }

        this.debugMode2 = false;
      }

      step = 4;
      if (ResourceLoader.trackBlocks != null)
      {
        // Each sprite started here adds 1 to levelTimer, so a nonzero levelTimer tells
        // judgeGeneEnemies that a wave is running.
        if (this.paused2) {
          short[][][] trackData = ResourceLoader.trackBlocks;

          short[][] grid = trackData[stateSub];
          for (int idx = 0; idx < grid.length; idx++) {
            if (this.effectSprites[idx] != null) {
              this.effectSprites[idx].startFromTrack(grid, idx);

              this.levelTimer = (short)(this.levelTimer + 1);
            }
          }
          this.paused2 = false;
        }
      }
      else {
        this.effectSprites = null;
      }

      step = 5;
      // Recounted from scratch every tick. Only sprites still alive keep a wave open.
      this.enemyCount = 0;
      if (this.effectSprites != null) {
        for (int idx = 0; idx < this.effectSprites.length; idx++) {
          if ((this.effectSprites[idx] != null) && (this.effectSprites[idx].alive)) {
            this.enemyCount += 1;
          }
        }

      }

      step = 6;
      judgeGeneEnemies();
      // On screen 2, a passive Boss among the actors arms the bonus (state 1) unless it has
      // already been granted (state 2).
      if ((screenId == 2) && (bonusStates[0] != 2))
        for (int idx = 0; idx < this.actors.length; idx++)
          if ((this.actors[idx] != null) && ((this.actors[idx] instanceof Boss)) && (((Boss)this.actors[idx]).isPassive()))
            bonusStates[0] = 1;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("generror=   ").append(e).append("debug  ").append(step).toString());
    }
  }

  /**
   * Checks if all enemies defeated and handles level completion
   */
  private void judgeGeneEnemies()
  {
    try {
      // A levelTimer above 0 means a wave is out. Once no effect sprite is alive, either the zone
      // is finished or another wave is scheduled.
      if (this.levelTimer > 0) {
        if (this.enemyCount <= 0) {
          // Column 7 of the zone row is the number of extra waves. Finishing marks the zone 2,
          // releases the camera lock and starts the eased scroll-back through dirtyFlag and
          // scrollDelta.
          if (this.generationCount >= ResourceLoader.objectCellsH[currentRow][7]) {
            this.generationCount = 0;
            this.levelTimer = 0;
            Draw.stateFlags[currentRow] = 2;
            lastKey = -1;
            lockMinX = -1;
            dirtyFlag = true;
            scrollDelta = 0;

            // Columns 10 to 12 hold an optional follow-up command, with -1 meaning none. It runs
            // later through processQueuedCommands.
            if (ResourceLoader.objectCellsH[currentRow][10] != -1) {
              queueCommand(ResourceLoader.objectCellsH[currentRow][10], ResourceLoader.objectCellsH[currentRow][11], ResourceLoader.objectCellsH[currentRow][12]);
            }

            return;
          }

          // After 21 idle ticks with no enemies, the next wave is requested through debugMode2.
          // updateGenerators spawns it on the following update.
          if (this.awardCount++ >= 20) {
            this.generationCount += 1;
            this.awardCount = 0;

            this.debugMode2 = true;
            this.levelTimer = 0;
          }
        }

        return;
      }

      this.levelTimer = 0;
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("judgeGeneEnemy  errro =  ").append(e).toString());
    }
  }

  // ==========================================================================
  // Private Collision & Trigger Methods
  // ==========================================================================

  /**
   * Activates doors, switches and back layers that come into view
   */
  private void checkCollisions() {
    if (this.doors != null) {
      for (int idx = 0; idx < this.doors.length; idx++) {
        // Doors, switches and back layers are activated once they overlap the 240 by 320 view and
        // are never deactivated here.
        if ((!this.doors[idx].isOpen()) && (intersects(this.doors[idx].getBounds(), getViewRect())))
        {
          this.doors[idx].setOpen(true);
        }
      }
    }
    if (this.autoSwitches != null) {
      for (int idx = 0; idx < this.autoSwitches.length; idx++) {
        if ((!this.autoSwitches[idx].active) && (intersects(this.autoSwitches[idx].getBounds(), getViewRect())))
        {
          this.autoSwitches[idx].active = true;
        }
      }
    }
    if (this.autoSwitches != null) {
      for (int idx = 0; idx < this.autoSwitches.length; idx++) {
        if ((!this.autoSwitches[idx].active) && (this.autoSwitches[idx].kind == 11))
        {
          // An inactive kind-11 switch counts 36 ticks and is then replaced by a fresh Hazard in
          // the same slot.
          if (this.autoSwitches[idx].timer++ >= 35) {
            this.autoSwitches[idx] = new Hazard(idx, 0);
          }
        }
      }
    }
    if (this.backLayers != null) {
      int[] rect;
      for (int idx = 0; idx < this.backLayers.length; idx++)
        if ((!this.backLayers[idx].active) && (Sprite.boxesIntersect((rect = this.backLayers[idx].getBounds())[0], rect[1], rect[2], rect[3], this.cameraX, this.cameraY2, 240, 320)))
        {
          this.backLayers[idx].active = true;
        }
    }
  }

  // ==========================================================================
  // Rendering Utility Methods
  // ==========================================================================

  public final void pickFrame(int index)
  {
    // Wraps the frame counter to the first entry of the chosen sequence. drawKeys advances it
    // after each draw, so each call shows the next frame.
    if (this.expA > Draw.frameIndexTable[(index - 48)].length - 1) {
      this.expA = 0;
    }
    this.expB = Draw.frameIndexTable[(index - 48)][this.expA];
  }

  public final void drawKeys(Graphics graphics, int x, int y, int keyIndex)
  {
    pickFrame(keyIndex);
    int spare1 = 0;
    int spare2 = 0;
    try
    {
      short[] commands = Draw.frameCommands[this.expB];
      // Commands come in groups of four: a value used for the quadrant, a signed part index stored
      // 1-based, and x and y offsets in map space.
      for (int idx = 0; idx < commands.length / 4; idx++) {
        int base = idx * 4;

        short[] part = Draw.imageParts[(Math.abs(commands[(base + 1)]) - 1)];

        byte quad = Sprite.quadrant(commands[base], commands[(base + 1)]);

        Draw.drawPart(graphics, part, x - this.cameraX + commands[(base + 2)], y + commands[(base + 3)] - this.cameraY2, quad, this.frameImages[28]);
      }
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer(" drawKey paint = ").append(e).append(" pic = ").append(0).toString());
    }
    this.expA += 1;
  }

  // ==========================================================================
  // Public Rendering Methods
  // ==========================================================================

  public final void paint(Graphics graphics)
  {
    try {
      graphics.setFont(smallFont);
      switch (this.displayState)
      {
      case 0:
        drawLogo(graphics);
        break;
      case 2:
        drawTitleScreen(graphics);
        break;
      case 3:
        if (!this.inMenu)
          drawMainMenu(graphics);
        else {
          drawRestartConfirm(graphics);
        }
        break;
      case 4:
        drawLoadingScreen(graphics);
        break;
      case 5:
        drawBackground2(graphics);
        drawSettingsPage(graphics);
        break;
      case 6:
        drawPagedList(graphics, ResourceLoader.stringsE);
        break;
      case 7:
        drawTextList(graphics, ResourceLoader.infoTexts);
        break;
      case 8:
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        break;
      case 9:
        switch (this.gameState)
        {
        case 0:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
          drawGame(graphics);
          drawOverlayEffect(graphics);

          break;
        case 1:
          drawCredits(graphics);

          break;
        case 2:
          drawPauseMenu(graphics);

          break;
        case 7:
          fillScreenBuffer(-1442840576);
          drawCurrentScreen(graphics);

          break;
        case 13:
          break;
        case 15:
          drawGame(graphics);

          break;
        case 16:
        case 19:
          drawScene(graphics);

          break;
        case 14:
          drawGame(graphics);
          drawSmallGame(graphics);

          break;
        case 18:
          drawStateScreen(graphics);

          break;
        case 20:
          fillScreenBuffer(-1442840576);
          drawGame(graphics);
          drawArmState(graphics);

          break;
        case 21:
          fillScreenBuffer(-1442840576);
          drawGame(graphics);
          drawStatusState(graphics);

          break;
        case 22:
          drawGame(graphics);
          drawPetSelectState(graphics);

          break;
        case 23:
          drawLevelUp(graphics);

          break;
        case 24:
          drawGame(graphics);
          drawNewPet(graphics);

          break;
        case 25:
          drawGame(graphics);
          drawMiniGameTicket(graphics);

          break;
        case 100:
        case 101:
          this.hud.draw(graphics);
          break;
        case 102:
          SmsPayment.setState(0);
          this.hud.draw(graphics);
        case 17:
        }
        break;
      case 15:
        drawLoadingBar(graphics);
        break;
      case 16:
        drawContinuePrompt(graphics);
        break;
      case 17:
        break;
      case 18:
        drawGrid(graphics);
        break;
      case 19:
        drawSplash(graphics);
        break;
      case 20:
        graphics.drawImage(ResourceLoader.logoImages[3], 0, 0, 20);

        graphics.setColor(16777215);
        graphics.drawString("你确定要访问游戏", 120, 117, 17);
        graphics.drawString("频道并退出游戏吗？", 120, 137, 17);
        graphics.drawString("确定", 10, 300, 20);
        graphics.drawString("返回", 240 - smallFont.stringWidth("王") * 2 - 10, 300, 20);

        break;
      case 21:
        graphics.drawImage(ResourceLoader.logoImages[3], 0, 0, 20);

        graphics.setColor(16777215);
        graphics.drawString("更多精彩游戏", 120, 117, 17);
        graphics.drawString("尽在游戏频道", 120, 137, 17);
        graphics.drawString("wap.gamechannel.example", 120, 157, 17);
        graphics.drawString("确定", 10, 300, 20);
        graphics.drawString("退出", 240 - smallFont.stringWidth("王") * 2 - 10, 300, 20);
      }

    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("paint error ").append(e).append(" state = ").append(this.displayState).append(",gameState = ").append(this.gameState).toString());
    }
  }

  private void drawNewPet(Graphics graphics) {
    Draw.drawBackdrop(graphics);
    graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);

    graphics.setColor(16777215);
    graphics.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8, 17);
  }

  private void drawMiniGameTicket(Graphics graphics) {
    Draw.drawBackdrop(graphics);
    graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);

    graphics.setColor(16777215);
    graphics.drawString("获得小游戏的入场券", getWidth() / 2, getHeight() / 2 + 8, 17);
  }

  // ==========================================================================
  // Instance Fields - View State
  // ==========================================================================
  public int animFrame = 0;
  public byte bgStyle;
  // ==========================================================================
  // Private Instance Fields - Scrolling State
  // ==========================================================================
  private short lastSceneKind = -1;
  private short lastSceneId = -1;
  // ==========================================================================
  // Private Instance Fields - Slide/Scroll State
  // ==========================================================================
  private short slideOffset;
  // ==========================================================================
  // Private Instance Fields - Scroll Direction
  // ==========================================================================
  private byte scrollDirX;
  private byte scrollDirY;
  // ==========================================================================
  // Private Instance Fields - Action State
  // ==========================================================================
  private byte actionParam;           // action loading type
  // ==========================================================================
  // Instance Fields - Background Animation
  // ==========================================================================
  public short[] frameLimits;
  public short[] frameOffsets;
  public short[] animSpeeds;
  public byte[] animData;
  public byte[] animLoops;
  // Public byte arrays
  public byte[] cachedBytesS;
  public byte[] animSteps;
  public byte[] effectStates = new byte[4];
  // Public byte state fields
  public byte currentAction = -1;
  public byte activeTrack = -1;
  // Boolean flags
  private boolean dirtyFlag = false;
  public boolean paused2 = false;
  public boolean debugMode2 = false;
  public boolean musicOn = false;
  public boolean keyHeld;
  public boolean flagCollision = false;
  public boolean flagAnimate = false;
  public boolean bonusActive;
  private int cgPlayerIndex;
  private int frameCounter;
  // Key animation frame selection
  public int expA;
  public int expB;
  public int bonusTicks;
  private int scrollBase;
  private int scrollDelta;
  public int awardCount;
  public Hazard[] backLayers;
  public Hazard[] autoSwitches;
  public Gate[] doors;
  public Bullet[] floats;
}
