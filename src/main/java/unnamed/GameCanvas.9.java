package unnamed;

import act_02.Twin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int lastKeyCode;
    public int frameCounter;
    public int menuIndex;
    public int scrollOffset;
    public int timer;
    public int loadProgress;
    public int keyState;
    public int tickCount;
    public int score = 0;
    public byte bgStyle;
    public byte[] animLoops;
    public short mapHeight;
    public short mapWidth;
    public String message = null;
    private byte actionParam;
    public byte[] cachedBytesT;
    public byte nextScreen = -1;
    public byte activeTrack = -1;
    public static byte screenId = -1;
    public byte currentMap = -1;
    public byte gameState;
    public boolean paused = false;
    private boolean keyDown = true;
    public boolean blinkOn = true;
    public boolean menuOpen = false;
    public boolean dialogOpen = false;
    public boolean loading = false;
    public Actor[] actors;
    public Actor player;
    public Camera camera;
    public Boss[] effectSprites;
    public Npc[] enemyGroups;
    public ResourceLoader dashboard;
    public GameControl gameControl = null;
    public Effect2[] stats = new Effect2[20];
    public Effect[] bullets = new Effect[40];
    public Hazard[] backLayers;
    public Hazard[] autoSwitches;
    public Door[] doors;
    public Bullet[] bullets2 = new Bullet[20];
    public Image[] countdownImages = new Image[22];
    public static final int[] colorPalette;
    public static byte[] achievements;
    public static int paletteIndex;
    public static short healTarget;
    public static short healProgress;
    public static short healBase;
    public static int animFrame3;
    public static byte barOffset;
    public static byte barY;
    public short[] barTable;
    public static boolean demoMode;
    public boolean bgmOn;
    public boolean cutsceneLock;
    public int exitDir;
    public int collectCount;
    public static int[] bonusFlags;
    public static byte[] eventFlags;
    public boolean bonusActive;
    public int bonusTicks;
    public static int lastTrigger;

    /**
     * Drawing the HUD also advances the palette fade, the meter flash and the health refill, so
     * these run only while flag 1 is set. stage records the last step reached and is printed if
     * anything throws, and the exception does not leave this method.
     */
    private void drawHud(Graphics graphics) {
        int stage = 0;
        try {
            Draw.resetClip(graphics);
            if (this.gameControl.isFlagSet(1)) {
                graphics.drawImage(this.countdownImages[0], 0, 0, 20);
                graphics.drawImage(this.countdownImages[5], Camera.fullBarWidth - 21, 6, 20);
                graphics.setColor(0);
                graphics.fillRect(57, 9, Camera.fullBarWidth, 3);
                graphics.drawImage(this.countdownImages[10], 0, 0, 20);
            }
            // countdownImages[14] is cut into six equal cells. Cell 0 sits just left of centre and
            // cell bgStyle+1 at x 122, so bgStyle stays within 0..4. For a 96 px wide strip the
            // cell is 16 px and the first x is (240-32)/2-1 = 103.
            Draw.drawRegionImage(graphics, 0, 0, this.countdownImages[14].getWidth() / 6, this.countdownImages[14].getHeight(), (240 - (this.countdownImages[14].getWidth() / 6 << 1) >> 1) - 1, 294, 0, this.countdownImages[14]);
            Draw.drawRegionImage(graphics, this.countdownImages[14].getWidth() / 6 * (this.bgStyle + 1), 0, this.countdownImages[14].getWidth() / 6, this.countdownImages[14].getHeight(), 122, 294, 0, this.countdownImages[14]);
            Draw.resetClip(graphics);
            // Anchor 20 is TOP|LEFT, and the panel is bottom-aligned on a 320 px tall screen.
            graphics.drawImage(this.countdownImages[16], 0, 320 - this.countdownImages[16].getHeight(), 20);
            if (this.gameControl.isFlagSet(1)) {
                if (Camera.selectedIcon != -1) {
                    graphics.drawRegion(this.countdownImages[3], 0 + Camera.selectedIcon * 16, 0, 16, 16, 0, 193, 3, 20);
                    graphics.drawImage(this.countdownImages[11], 213, 8, 20);
                    Draw.drawDigits(graphics, this.countdownImages[8], 233, 9, this.countdownImages[8].getWidth() / 10, this.countdownImages[8].getHeight(), Camera.iconValues[Camera.selectedIcon], 3);
                }
                int startX = 0;
                GameCanvas.barOffset = 33;
                // Indexing with i, i+3 and i+6 assumes barTable has 9 entries: thresholds, then
                // bar offsets, then digit shifts. The last threshold the value reaches wins. Below
                // every threshold, offset 33 and shift 0 stay.
                for (int i = 0; i < this.barTable.length / 3; i++) {
                    if (this.player.slots[6].value >= this.barTable[i]) {
                        GameCanvas.barOffset = (byte) ((int) this.barTable[i + 3]);
                        startX = this.barTable[i + 6];
                    }
                }
                GameCanvas.barY = 23;
                graphics.drawImage(this.countdownImages[4], 240 - GameCanvas.barOffset, GameCanvas.barY, 20);
                Draw.drawDigits(graphics, this.countdownImages[2], 233 - startX, 25, this.countdownImages[2].getWidth() / 10, this.countdownImages[2].getHeight(), this.player.slots[6].value, 1);
                Draw.drawDigits(graphics, this.countdownImages[13], 67, 24, this.countdownImages[13].getWidth() / 10, this.countdownImages[13].getHeight(), this.player.slots[7].value, 1);
                int ix = 0;
                int srcLeft = 0;
                Draw.resetClip(graphics);
                stage = 3;
                graphics.setColor(10747904);
                // The health bar is three rows: dark red, bright red, dark red. Width scales the
                // value to fullBarWidth, so 50 of 200 over 120 px gives 30 px. A max of 0 throws
                // and ends the HUD through the catch below.
                graphics.fillRect(57, 9, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 1);
                graphics.setColor(16711680);
                graphics.fillRect(57, 10, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 2);
                graphics.setColor(10747904);
                graphics.fillRect(57, 11, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 1);
                int srcTop = 0;
                int srcRight = 0;
                int srcBottom = 0;
                // The second meter scales to 76 px, so 30 of 60 draws 38 px. When it is full,
                // animFrame3 alternates 0 and 1 each frame.
                srcBottom = (this.player.slots[1].value * 76) / this.player.slots[1].max;
                if (srcBottom > 0) {
                    if (this.player.slots[1].value >= this.player.slots[1].max) {
                        GameCanvas.animFrame3 = GameCanvas.animFrame3 >= 1 ? 0 : GameCanvas.animFrame3 + 1;
                        stage = 30;
                        Draw.drawBarImage(graphics, 58, 17, srcBottom, this.countdownImages[7].getHeight(), GameCanvas.animFrame3, this.countdownImages[7]);
                    } else {
                        stage = 32;
                        Draw.drawBarImage(graphics, 58, 17, srcBottom, this.countdownImages[7].getHeight(), 0, this.countdownImages[7]);
                    }
                }
                // paletteIndex advances one entry per HUD frame and then holds on the last colour.
                // Setting it back to 0 replays the fade on the empty part of the health bar.
                if (GameCanvas.paletteIndex >= GameCanvas.colorPalette.length - 1) {
                    GameCanvas.paletteIndex = GameCanvas.colorPalette.length - 1;
                } else {
                    GameCanvas.paletteIndex++;
                }
                stage = 13;
                // This colour stays current through the refill step and is what fills the
                // remainder at the end of this block.
                graphics.setColor(GameCanvas.colorPalette[GameCanvas.paletteIndex]);
                stage = 10;
                // Health refill animation: raises the bar by 2 each frame until the target is reached
                if (GameCanvas.healProgress != -1) {
                    // healProgress counts from its start value in steps of 2 and the value gains 2
                    // per step. From 0 with base 100 and target 7, the value rises by 6 over three
                    // frames and is then set to exactly 107.
                    GameCanvas.healProgress = (short) (GameCanvas.healProgress + 2);
                    if (GameCanvas.healProgress < GameCanvas.healTarget) {
                        this.player.slots[0].value += 2;
                    } else {
                        stage = 11;
                        this.player.slots[0].value = (short) (GameCanvas.healBase + GameCanvas.healTarget);
                        // -1 marks the refill as idle; any other value resumes it on the next HUD
                        // frame.
                        GameCanvas.healProgress = (short) -1;
                    }
                    stage = 12;
                    if (this.player.slots[0].value >= this.player.slots[0].max) {
                        this.player.slots[0].value = this.player.slots[0].max;
                    }
                }
                // The part of the bar above the current value is filled 4 rows tall, from the
                // value's end to the full width.
                graphics.fillRect(57 + ((this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max), 9 + 0, Camera.fullBarWidth - ((this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max), 4);
                drawMonsterBars(graphics);
            }
        } catch (Exception e) {
            System.out.println("------------->ex1=  " + e + " debug= " + stage);
        }
    }

    public static final boolean isCombatPhase() {
        byte[] combatScreens = {2, 8, 12, 16, 20, 22, 25};
        for (int i = 0; i < combatScreens.length; i++) {
            if (combatScreens[i] == GameCanvas.screenId) {
                return true;
            }
        }
        return false;
    }

    private void drawMonsterBars(Graphics g) {
        if (!isCombatPhase() || !GameCanvas.demoMode) {
            return;
        }
        // The last actor slot never gets a bar. Bars stack 30 px apart by slot, and screen 20
        // lifts them 208 px: slot 1 sits at y 298, or 90 on screen 20. The fill scales health to
        // 144 px.
        for (int i = 0; i < this.actors.length - 1; i++) {
            if (((Boss) this.actors[i]).phase == 1) {
                if (!(this.actors[i] instanceof Boss) || this.actors[i].slots[0].value <= 0) continue;
                if (GameCanvas.screenId == 20) {
                    Draw.resetClip(g);
                    g.drawRegion(this.countdownImages[12], 0, 0, 192, 16, 0, 24, 268 + i * 30 - 208, 20);
                    g.drawRegion(this.countdownImages[12], 0, 16, (this.actors[i].slots[0].value * 144) / this.actors[i].slots[0].max, 10, 0, 48, 270 + i * 30 - 208, 20);
                    continue;
                }
                Draw.resetClip(g);
                g.drawRegion(this.countdownImages[12], 0, 0, 192, 16, 0, 24, 268 + i * 30, 20);
                g.drawRegion(this.countdownImages[12], 0, 16, (this.actors[i].slots[0].value * 144) / this.actors[i].slots[0].max, 10, 0, 48, 270 + i * 30, 20);
            }
        }
    }

    // Converts a world coordinate to a tile index; negative coordinates map one tile further left.
    public final int toTileX(int worldX) {
        // Integer division truncates toward zero, so -1/16 is 0 and the extra -1 keeps negative
        // pixels left of tile 0. For example, -20 gives -2.
        if (worldX < 0) {
            return worldX / 16 - 1;
        }
        return worldX / 16;
    }

    public final int toTileY(int worldY) {
        if (worldY < 0) {
            return worldY / 16 - 1;
        }
        return worldY / 16;
    }

    public final int absOf(int value) {
        return Math.abs(value);
    }

    // Attribute of the tile at the given cell: 1000 above the map on screens 4 and 22, 0 outside the map.
    public final int tileAttribute(int tileX, int tileY) {
        if ((GameCanvas.screenId == 4 || GameCanvas.screenId == 22) && tileY < 0) {
            return 1000;
        }
        if (tileX < 0 || tileX >= this.mapWidth || tileY < 0 || tileY >= this.mapHeight) {
            return 0;
        }
        // animLoops is the tile grid, row by row with mapWidth cells per row. The absolute cell
        // value is a 1-based tile number whose attribute is the second byte of its pair in
        // cachedBytesT: -3 reads index 5. A cell of 0 would index -1.
        byte b = this.animLoops[tileY * this.mapWidth + tileX];
        return this.cachedBytesT[(absOf(b) - 1) * 2 + 1];
    }

    /**
     * Every overlapping, active and actionable Boss is hit, not just the first. Any exception
     * yields false.
     */
    public final boolean attackEnemy(int[] aabb) {
        int stage = 0;
        try {
            stage = 1;
            Effect collidedEffect = (Effect) findCollider(aabb, this.bullets);
            stage = 2;
            // Only the first colliding active bullet is checked, and its horizontal speed flips
            // only when its animId is 0.
            if (!(collidedEffect == null || collidedEffect.animId != 0)) {
                collidedEffect.velX = -collidedEffect.velX;
            }
            stage = 3;
            boolean hit = false;
            stage = 4;
            if (this.actors != null) {
                for (int i2 = 0; i2 < this.actors.length; i2++) {
                    if (this.actors[i2] != null && Sprite.rectsIntersect(this.actors[i2].getBounds(true), aabb) && (this.actors[i2] instanceof Boss) && this.actors[i2].active2 && ((Boss) this.actors[i2]).isActionable()) {
                        hit = true;
                        this.player.skipOverlay = true;
                        ((Boss) this.actors[i2]).fireAttack(this.player.animId);
                    }
                }
            }
            // Effect sprites take hits only once ResourceLoader.trackBlocks is loaded.
            if (ResourceLoader.trackBlocks != null && this.effectSprites != null) {
                for (int i3 = 0; i3 < this.effectSprites.length; i3++) {
                    if (this.effectSprites[i3] != null && this.effectSprites[i3].active2 && Sprite.rectsIntersect(this.effectSprites[i3].getBounds(true), aabb) && this.effectSprites[i3].isActionable()) {
                        hit = true;
                        this.player.skipOverlay = true;
                        this.effectSprites[i3].fireAttack(this.player.animId);
                    }
                }
            }
            stage = 6;
            return hit;
        } catch (Exception e) {
            System.out.println("attackEnemy error  = " + e + " debug = " + stage);
            return false;
        }
    }

    public final void damagePlayer(int[] attackBox, int damage) {
        if (this.player.canAct() && Sprite.rectsIntersect(this.player.getBounds(true), attackBox)) {
            this.camera.setTargetZone(damage);
        }
    }

    public final void damageNpcs(int[] attackBox, int damage) {
        // NPCs take damage only on screens 0 and 21, and those with animId 3 are skipped. Every
        // entry must be non-null.
        if (this.enemyGroups == null || (GameCanvas.screenId != 0 && GameCanvas.screenId != 21)) {
            return;
        }
        for (int i = 0; i < this.enemyGroups.length; i++) {
            if (this.enemyGroups[i].animId != 3 && Sprite.rectsIntersect(this.enemyGroups[i].getBounds(true), attackBox)) {
                this.enemyGroups[i].takeDamage(damage);
            }
        }
    }

    public final void setInputState(byte linkedAction, byte action) {
        changeState(action, action);
        this.dashboard.applyInput(linkedAction);
        this.actionParam = linkedAction;
    }

    /**
     * Each objectCellsB row holds a box in entries 0..3, a target screen in 4 and a map in 5. On
     * screen 0 an overlap never changes screen; it only sets bgmOn and may switch to state 18.
     */
    public final void enterZone(int[] bounds) {
        if (ResourceLoader.objectCellsB == null) {
            return;
        }
        for (int i = 0; i < ResourceLoader.objectCellsB.length; i++) {
            int[] item = new int[4];
            for (int j = 0; j < 4; j++) {
                item[j] = ResourceLoader.objectCellsB[i][j];
            }
            if (Sprite.rectsIntersect(bounds, item)) {
                if (GameCanvas.screenId == 0) {
                    if (this.gameControl.hasFlag(3)) {
                        this.bgmOn = true;
                        if (GameCanvas.lastKeyCode == 16) {
                            setState((byte) 18);
                            GameCanvas.achievements[2] = 2;
                        }
                    }
                    return;
                }
                // On screen 7 in mode 5 with flag 5, the exit leads back to screen 0 and map 0 and
                // advances the control step instead of using the row's target.
                if (this.gameControl.getMode() != 5 || !this.gameControl.hasFlag(5) || GameCanvas.screenId != 7) {
                    GameCanvas.screenId = (byte) ResourceLoader.objectCellsB[i][4];
                    this.activeTrack = GameCanvas.screenId;
                    this.currentMap = (byte) ResourceLoader.objectCellsB[i][5];
                } else {
                    this.activeTrack = 0;
                    GameCanvas.screenId = 0;
                    this.currentMap = 0;
                    this.gameControl.stepCount++;
                    this.gameControl.nextStep();
                }
                this.player.linkedObject = null;
                return;
            }
            // Every row checked before a match clears bgmOn. A match returns at once, so it keeps
            // whatever the screen-0 branch set.
            this.bgmOn = false;
        }
    }

    public final void handleGateTouch(int[] bounds) {
        if (this.doors != null) {
            for (int i = 0; i < this.doors.length; i++) {
                if (this.doors[i].isActive()) {
                    if (Sprite.rectsIntersect(this.doors[i].getBounds(), bounds)) {
                        switch (this.doors[i].getType()) {
                            case 8:
                                // Besides the touching box, the player's own box must overlap. The
                                // door must carry a link id and still be closed, so it opens and
                                // switches state only once.
                                if (Sprite.rectsIntersect(this.doors[i].getBounds(), this.player.getBounds(true)) && this.doors[i].getLinkId() != -1 && !this.doors[i].isOpen()) {
                                    this.doors[i].setOpen(true);
                                    setState((byte) 14);
                                }
                                break;
                            case 9:
                                // An existing link is kept; the wall push applies either way.
                                if (this.player.linkedObject == null) {
                                    this.player.linkedObject = this.doors[i];
                                }
                                this.player.resolveWall(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                break;
                            case 10:
                            case 13:
                                break;
                            case 12:
                                // A free camera gets a target zone from ordinary subtypes. Subtype
                                // 12 starts a one-shot climb held by cutsceneLock. Subtype 14
                                // leaves screen 2 for 3, or any other screen for 0.
                                if (this.camera.lockState == 0 && this.doors[i].getSubtype() != 12 && this.doors[i].getSubtype() != 14) {
                                    this.camera.setTargetZone(this.doors[i].getTarget());
                                    break;
                                }
                                if (!this.cutsceneLock && this.doors[i].getSubtype() == 12) {
                                    byte bottomOffset = ResourceLoader.drawBytesB[this.player.pc][1 + (this.player.animId << 1)];
                                    // Camera animId 21 gets no Y snap here but still starts action
                                    // 42 below.
                                    if (this.camera.animId == 4) {
                                        this.camera.prevY = this.camera.nextY = this.doors[i].getY() + bottomOffset + 14;
                                    } else if (this.camera.animId == 5 || this.camera.animId == 12) {
                                        this.camera.prevY = this.camera.nextY = this.doors[i].getY() + bottomOffset + 3 + 14;
                                    }
                                    if (this.camera.animId != 4 && this.camera.animId != 5 && this.camera.animId != 12 && this.camera.animId != 21) {
                                        break;
                                    }
                                    this.camera.setAction((byte) 42);
                                    this.cutsceneLock = true;
                                    break;
                                }
                                if (this.doors[i].getSubtype() == 14) {
                                    if (GameCanvas.screenId == 2) {
                                        GameCanvas.screenId = 3;
                                    } else {
                                        GameCanvas.screenId = 0;
                                    }
                                    setInputState((byte) 0, (byte) 15);
                                }
                                break;
                            case 14:
                                // With flags 0 the previous door in the array is linked instead,
                                // which needs i > 0.
                                if (this.player.flags == 1) {
                                    if (this.player.linkedObject == null) {
                                        this.player.linkedObject = this.doors[i];
                                    }
                                } else if (this.player.flags == 0 && i > 0) {
                                    this.player.linkedObject = this.doors[i - 1];
                                }
                                if (GameCanvas.screenId == 0) {
                                    this.player.resolveSideHit(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                } else {
                                    this.player.resolveSideHitAlt(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                }
                                if (this.player.lockState == 0) {
                                    this.camera.setTargetZone(this.doors[i].getTarget());
                                }
                                break;
                            case 15: {
                                this.player.linkedObject = this.doors[i];
                                // Door kind 45 and above gives directions 2 or 3, lower kinds give
                                // 0 or 1, and camera flag 0 picks between each pair.
                                if (this.doors[i].getKind() >= 45) {
                                    if (this.camera.getFlag((byte) 0) == 0) {
                                        this.exitDir = 2;
                                    } else {
                                        this.exitDir = 3;
                                    }
                                } else if (this.camera.getFlag((byte) 0) == 1) {
                                    this.exitDir = 0;
                                } else {
                                    this.exitDir = 1;
                                }
                                byte bottomOffset = ResourceLoader.drawBytesB[this.player.pc][1 + (this.player.animId << 1)];
                                int edgeDist = 0;
                                // The camera Y follows a 1:1 slope from the door edge. For
                                // direction 0 with door x 100, y 200, nextX 110 and bottomOffset
                                // 5, posY and nextY become 215.
                                switch (this.exitDir) {
                                    case 0:
                                        edgeDist = this.camera.nextX - this.doors[i].getX();
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + edgeDist + bottomOffset;
                                        break;
                                    case 1:
                                        edgeDist = (this.doors[i].getX() + this.doors[i].getWidth()) - this.camera.nextX;
                                        // Exit directions 1 and 3 mirror 0 and 2 from the door's
                                        // bottom edge, so posY there falls as the horizontal
                                        // distance grows.
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + this.doors[i].getHeight() - edgeDist + bottomOffset;
                                        break;
                                    case 2:
                                        edgeDist = (this.doors[i].getX() + this.doors[i].getWidth()) - this.camera.nextX;
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + edgeDist + bottomOffset;
                                        break;
                                    case 3:
                                        edgeDist = this.camera.nextX - this.doors[i].getX();
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + this.doors[i].getHeight() - edgeDist + bottomOffset;
                                        break;
                                    default:
                                        break;
                                }
                                if (this.camera.animId != 4 && this.camera.animId != 5 && this.camera.animId != 12 && this.camera.animId != 1) {
                                    break;
                                }
                                this.camera.setAction((byte) 48);
                                // Only direction 0 moves right; every other direction slides left
                                // at 8 per frame.
                                this.camera.velX = this.exitDir == 0 ? 8 : -8;
                                this.cutsceneLock = true;
                                break;
                            }
                            case 17:
                                this.player.linkedObject = this.doors[i];
                                // Camera.cameraLocked blocks the snap; otherwise the camera is
                                // pinned to the door's x with no horizontal speed.
                                if (!Camera.cameraLocked && (this.camera.animId == 4 || this.camera.animId == 5 || this.camera.animId == 12)) {
                                    this.camera.posX = this.camera.nextX = this.doors[i].getX();
                                    this.camera.setAction((byte) 18);
                                    this.camera.velX = 0;
                                    this.cutsceneLock = true;
                                }
                                break;
                            default:
                                if (this.player.lockState == 0) {
                                    this.camera.setTargetZone(this.doors[i].getTarget());
                                }
                                break;
                        }
                    } else if (this.player.linkedObject != null && this.player.linkedObject == this.doors[i]) {
                        this.player.linkedObject = null;
                    }
                }
            }
        }
    }

    public final void checkSwitchHits(int[] aabb) {
        int stage = 0;
        try {
            if (this.doors == null) {
                return;
            }
            stage = 1;
            for (int i = 0; i < this.doors.length; i++) {
                stage = 2;
                if (this.doors[i].isActive()) {
                    stage = 3;
                    if (Sprite.rectsIntersect(this.doors[i].getBounds(), aabb)) {
                        stage = 4;
                        boolean couldHit = false;
                        // Only door types 10 and 13 react. collectCount is shared by all doors, so
                        // in mode 0 every third hit on any of them raises the hit door's count.
                        // Counts are capped at 4 in modes 0 and 1.
                        if (this.doors[i].getType() == 10 || this.doors[i].getType() == 13) {
                            if (this.doors[i].getMode() == 0) {
                                this.collectCount++;
                                if (this.doors[i].getKind() != 2) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 4), 1, 15, 1, 0, 0, 3);
                                }
                                this.doors[i].setTimer(20);
                                if (this.collectCount == 3) {
                                    this.doors[i].setCount(this.doors[i].getCount() + 1);
                                    this.collectCount = 0;
                                }
                                if (this.doors[i].getCount() >= 4) {
                                    this.doors[i].setCount(4);
                                }
                                couldHit = true;
                            } else if (this.doors[i].getMode() == 2) {
                                this.doors[i].setTriggered(true);
                                couldHit = true;
                                if (this.doors[i].getKind() != 4) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 2) + 5, 1, 15, 2, 0, 0, 4);
                                }
                            } else if (this.doors[i].getMode() == 1) {
                                this.doors[i].setCount(this.doors[i].getCount() + 1);
                                if (this.doors[i].getCount() >= 4) {
                                    this.doors[i].setCount(4);
                                }
                                if (this.doors[i].getKind() != 7) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 4), 1, 15, 3, 0, 0, 3);
                                }
                                couldHit = true;
                            }
                        }
                        stage = 6;
                        if (couldHit) {
                            this.doors[i].setOpen(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("checkSwitch   ex = " + e + "  bug= " + stage);
        }
    }

    // First active sprite whose hit box overlaps the given box, or null.
    public final Sprite findCollider(int[] aabb, Sprite[] sprites) {
        if (sprites == null) {
            return null;
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].active && Sprite.rectsIntersect(aabb, sprites[i].getHitBox())) {
                return sprites[i];
            }
        }
        return null;
    }

    public final Effect2 findStatAt(int[] aabb, int type) {
        for (int i = 0; i < this.stats.length; i++) {
            if (this.stats[i] != null && this.stats[i].active && this.stats[i].effectType == type && Sprite.rectsIntersect(aabb, this.stats[i].getHitBox())) {
                return this.stats[i];
            }
        }
        return null;
    }

    public final Hazard findLeverAt(int[] aabb) {
        int[] lb;
        if (this.autoSwitches == null) {
            return null;
        }
        for (int i = 0; i < this.autoSwitches.length; i++) {
            if (!(this.autoSwitches[i] == null || (lb = this.autoSwitches[i].getBounds()) == null || !this.autoSwitches[i].active || !Sprite.hitsRect(lb[0], lb[1], lb[2], lb[3], aabb))) {
                return this.autoSwitches[i];
            }
        }
        return null;
    }

    /**
     * Each otherCellsA row holds a box in 0..3, banner data in 4 and 6..8, and its screen id in 5.
     * bonusFlags doubles as the scratch box, so its first four entries are overwritten for every
     * row on the current screen, matched or not. Only rows whose eventFlags entry is still 0 can
     * match.
     */
    public final boolean matchTriggerBox(int[] aabb) {
        for (int i = 0; i < ResourceLoader.otherCellsA.length; i++) {
            if (GameCanvas.screenId == ResourceLoader.otherCellsA[i][5]) {
                GameCanvas.bonusFlags[0] = ResourceLoader.otherCellsA[i][0];
                GameCanvas.bonusFlags[1] = ResourceLoader.otherCellsA[i][1];
                GameCanvas.bonusFlags[2] = ResourceLoader.otherCellsA[i][2];
                GameCanvas.bonusFlags[3] = ResourceLoader.otherCellsA[i][3];
                if (Sprite.rectsIntersect(aabb, GameCanvas.bonusFlags) && GameCanvas.eventFlags[i] == 0) {
                    GameCanvas.bonusFlags[4] = ResourceLoader.otherCellsA[i][4];
                    GameCanvas.bonusFlags[6] = ResourceLoader.otherCellsA[i][6];
                    GameCanvas.bonusFlags[7] = ResourceLoader.otherCellsA[i][7];
                    GameCanvas.bonusFlags[8] = ResourceLoader.otherCellsA[i][8];
                    // A banner still counting down is finished early, so its event never fires
                    // again once another trigger takes over.
                    if (this.bonusTicks != 0) {
                        GameCanvas.eventFlags[GameCanvas.lastTrigger] = 1;
                    }
                    GameCanvas.lastTrigger = i;
                    return true;
                }
            }
        }
        return false;
    }

    private void drawBanner(Graphics g) {
        if (!this.bonusActive || this.gameControl.getMode() == 10 || this.gameControl.getMode() == 16) {
            return;
        }
        if (GameCanvas.bonusFlags[6] == -1) {
            drawKeys(g, this.player.posX, this.player.posY - 60, GameCanvas.bonusFlags[4]);
        } else {
            drawKeys(g, GameCanvas.bonusFlags[7], GameCanvas.bonusFlags[8], GameCanvas.bonusFlags[4]);
        }
        // The post-increment lets the banner show for 51 frames, ticks 0 to 50, before its event
        // is marked done; that is about 2.5 s at 50 ms per frame.
        if (this.bonusTicks++ >= 50) {
            GameCanvas.eventFlags[GameCanvas.lastTrigger] = 1;
            this.bonusActive = false;
            this.bonusTicks = 0;
        }
    }

    public final void spawnBullet(int cx, int cy, byte style) {
        if (this.gameState == 16) {
            return;
        }
        // A full pool returns null and the bullet is dropped without notice.
        if (style != -1) {
            Bullet pb = (Bullet) findIdleUnit(this.bullets2);
            if (pb != null) {
                pb.launch(cx, cy, style, 1);
            }
        }
    }

    public final void updateAutoState(int type, int index) {
        try {
            // -1 means no target. A bad index is caught and logged with type and id.
            if (index == -1) {
                return;
            }
            switch (type) {
                case 0:
                    this.doors[index].setOpen(!this.doors[index].isOpen());
                    this.doors[index].getBounds();
                    return;
                case 1:
                    // This branch can only turn a switch off, never back on.
                    if (this.autoSwitches[index].enabled) {
                        this.autoSwitches[index].enabled = !this.autoSwitches[index].enabled;
                    }
                    this.autoSwitches[index].getBounds();
                    return;
                case 2:
                    Hazard hazard = this.backLayers[index];
                    // Any state other than 0 becomes 0.
                    hazard.state = (byte) (hazard.state == 0 ? 1 : 0);
                    return;
                case 3:
                case 6:
                case 12:
                    this.doors[index].activate(true);
                    return;
                case 5:
                    this.doors[index].setFrame(5);
                    return;
                case 7:
                    this.doors[index].setFrame(1);
                    return;
                case 8:
                    this.doors[index].setFrame(this.doors[index].getDefaultFrame());
                    return;
                case 9:
                    // index packs a door range: high nibble is the first door, low nibble the last
                    int low = index >> 4;
                    int high = index & 15;
                    for (int k = low; k <= high; k++) {
                        this.doors[k].setY(this.doors[k].getY() + (k * 100));
                    }
                    return;
                case 10:
                    // frameIndex cycles through frameRange[0]..frameRange[1] inclusive and wraps
                    // to the start.
                    if (this.autoSwitches[index].frameIndex >= this.autoSwitches[index].frameRange[1]) {
                        this.autoSwitches[index].frameIndex = this.autoSwitches[index].frameRange[0];
                        return;
                    } else {
                        this.autoSwitches[index].frameIndex++;
                        return;
                    }
                case 11:
                    if (index == 5 && GameCanvas.screenId == 1) {
                        this.doors[index].setLocked(true);
                    }
                    this.doors[index].activate(true);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("    updateAutoState er  = " + e + " autoType   == " + type + "    autoId =" + index);
        }
    }

    public final void resetTriggers() {
        // Every slot of bullets must hold an object.
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i].active = false;
        }
    }

    public final void run() {
        try {
            // Frame loop aiming at 50 ms per frame
            while (!this.paused) {
                long startTime = System.currentTimeMillis();
                if (this.keyDown || this.blinkOn) {
                    handleKeyInput();
                    updateByState();
                    repaint();
                    // serviceRepaints finishes painting before the frame time is measured.
                    serviceRepaints();
                    Thread.yield();
                    this.keyDown = false;
                }
                updateBlink();
                long delta = System.currentTimeMillis() - startTime;
                if (delta < 50) {
                    Thread.sleep(50 - delta);
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException e) {
            System.out.println("run error = " + e);
        }
        // Setting paused or an interrupt leaves the loop and destroys the MIDlet.
        Twin.midlet.destroyApp(true);
    }
}
