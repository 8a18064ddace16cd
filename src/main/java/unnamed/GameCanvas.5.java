package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public int frameCounter2;
    public int cursorMode;
    private int cgPlayerIndex;
    public int cameraX;
    public int cameraY2;
    public int cameraTargetY;
    public int menuIndex;
    public int gridIndex;
    public int counter;
    public static int[] petBlinkTimers = new int[5];
    public static short lastKey = -1;
    public short[] frameLimits;
    public short[] frameOffsets;
    public int viewX;
    public int viewHeight = 240;
    public short cameraX2;
    public int animFrame = 0;
    public short[] animPhases;
    public short levelTimer;
    public short mapHeight;
    public short mapWidth;
    public byte actionFlag;
    private byte actorCount = 8;
    public byte[][] rows;
    public byte[] effectStates = new byte[4];
    public byte currentAction = -1;
    public byte activeTrack = -1;
    public static byte screenId = -1;
    public byte currentMap = -1;
    public byte gameState;
    public byte lastState;
    public byte displayState;
    public static boolean debugMode = false;
    public boolean paused2 = false;
    public boolean keyHeld;
    public static Font smallFont;
    public Actor[] actors;
    public Actor player;
    public Actor cameraTarget;
    public Camera camera;
    public Hero pet = new Hero();
    public Hero bossSprite = new Hero();
    public Hero dialogBox = new Hero();
    public Hero[] petSprites = new Hero[5];
    public Boss[] effectSprites;
    public Monster2[] enemyGroups;
    public Effect2[] stats = new Effect2[20];
    public Effect[] effects = new Effect[60];
    public Effect[] bullets = new Effect[40];
    public BubbleEffect[] bubbles;
    public Hazard[] autoSwitches;
    public Image[] dialogImages = new Image[2];
    public Image[] buttonImages2 = new Image[9];
    public Image[] countdownImages = new Image[22];
    public Image[] armamentImages = new Image[15];
    public Image[] selectImages = new Image[14];
    public Image[] frameImages2 = new Image[3];
    public byte[] cooldowns;
    public boolean busy;
    public int animTick;
    public static byte[] mapVisited;
    public static int battleTurn;
    public String[] labelTexts;
    public String[][] petDescriptions;
    public short[] cursorPositions;
    public short[] slotPositions;
    public short[][] regionRects;
    public int clipHeight;
    public static boolean[] stepDone;
    public static int bonusTimer;
    public static int earnedA;
    public static int earnedB;
    public static int bonusValue;
    public static short gaugeThreshold;
    public static byte mapLevel;
    public static final String[] armNamesA;
    public static final String[] armNamesB;
    public static int[] screenBuffer;
    public static boolean cgFinished;
    public long[] timeStamps;
    private int[] frameArray;

    private void drawRestartConfirm(Graphics graphics) {
        drawMainMenu(graphics);
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 105);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("重新开始游戏会覆盖原有记录", getWidth() / 2, 125, 17);
        graphics.setColor(16777215);
        graphics.drawString("确定", 5, 320 - smallFont.getHeight() - 5, 20);
        // The right label is two glyphs wide, so it is pushed left by twice the width of a
        // reference glyph plus a 5 px margin, right-aligning it on the 240 px screen.
        graphics.drawString("取消", 240 - smallFont.stringWidth("刘") * 2 - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    public final void drawDialogBox(Graphics graphics, int x, int y) {
        Draw.resetClip(graphics);
        fillScreenBuffer(-1442840576);
        // With a scan length of 240, the buffer must hold at least 240 * 50 entries. processAlpha
        // is true, so the top byte of each entry is used as alpha. Width shrinks by x on both
        // sides, so x = 0 spans the full 240.
        graphics.drawRGB(screenBuffer, 0, 240, x, y + 8, 240 - x * 2, 50, true);
        // Tiles the top edge starting 15 px in, for as many whole tiles as fit in 210 px. The
        // extra tile below is placed flush against x 225 to cover the leftover gap.
        for (int col = 0; col < 210 / this.frameImages2[1].getWidth(); col++) {
            graphics.drawImage(this.frameImages2[1], x + 15 + col * this.frameImages2[1].getWidth(), y + 12 - 9, 20);
        }
        graphics.drawImage(this.frameImages2[1], 225 - this.frameImages2[1].getWidth(), y + 12 - 9, 20);
        // Tiles the bottom edge across the full 240 px. As with the top, a last tile is pinned to
        // the right edge to cover the remainder.
        for (int col = 0; col < 240 / this.frameImages2[1].getWidth(); col++) {
            graphics.drawImage(this.frameImages2[1], x + col * this.frameImages2[1].getWidth(), y + 12 - 10 + 55, 20);
        }
        graphics.drawImage(this.frameImages2[1], 240 - this.frameImages2[1].getWidth(), y + 12 - 10 + 55, 20);
        graphics.drawImage(this.frameImages2[0], x, y - 10, 20);
        Draw.drawRegionAt(graphics, 0, 0, this.frameImages2[0].getWidth(), this.frameImages2[0].getHeight(), 240 - this.frameImages2[0].getWidth() - x, y - 10, 1, this.frameImages2[0]);
        Draw.resetClip(graphics);
        // Display state 3 hides the animated indicator but keeps the frame.
        if (this.displayState != 3) {
            // The frame index animTick / 5 % 2 switches between the two halves of the image every
            // 5 calls. Shift binds looser than minus, so x is (240 - half width) / 2. For example,
            // a 40 px image gives (240 - 20) / 2 = 110.
            graphics.drawRegion(this.frameImages2[2], (this.frameImages2[2].getWidth() >> 1) * (this.animTick++ / 5 % 2), 0, this.frameImages2[2].getWidth() >> 1, this.frameImages2[2].getHeight(), 0, 240 - (this.frameImages2[2].getWidth() >> 1) >> 1, y - 8, 20);
            // Keeps the tick small. Wrapping after 100 lands on a multiple of 5, so the phase
            // restarts cleanly.
            if (this.animTick > 100) {
                this.animTick = 0;
            }
        }
    }

    private void drawSchoolPrompt(Graphics graphics) {
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 30);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("是否进入教学关？", getWidth() / 2, 50, 17);
        graphics.setColor(16777215);
        graphics.drawString("是", 5, 320 - smallFont.getHeight() - 5, 20);
        // This right label is a single glyph, so one glyph width plus a 5 px margin is subtracted.
        graphics.drawString("否", 240 - smallFont.stringWidth("刘") - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    private void drawReturnPrompt(Graphics graphics) {
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 30);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("是否返回主界面？", getWidth() / 2, 50, 17);
        graphics.setColor(16777215);
        graphics.drawString("是", 5, 320 - smallFont.getHeight() - 5, 20);
        graphics.drawString("否", 240 - smallFont.stringWidth("刘") - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    private void drawOverlayEffect(Graphics graphics) {
        // Draws only when the dialog record is tagged 108 with a non-zero entry 1. Entries 2 and 3
        // are passed along with it.
        if (Camera.dialogData != null && Camera.dialogData[0] == 108 && Camera.dialogData[1] != 0) {
            drawKeys(graphics, Camera.dialogData[2], Camera.dialogData[3], Camera.dialogData[1]);
        }
    }

    private void drawLevelUp(Graphics graphics) {
        drawGame(graphics);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer("人物等级提升至").append(this.player.stats[7].value).append("级").toString(), getWidth() / 2, getHeight() / 2 + 8, 17);
    }

    private void drawPetSelectState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (mapLevel) {
            case 0:
                drawSelectPet(graphics);
                return;
            case 1:
                drawSelectPet(graphics);
                Draw.resetClip(graphics);
                graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
                graphics.setColor(16777215);
                graphics.drawString("选择了该宠物", getWidth() / 2, getHeight() / 2 - 7 + 36, 17);
                // Post-increment keeps the message up for 21 frames (battleTurn 0..20). The
                // counter then resets and the state returns to 0.
                if (battleTurn++ >= 20) {
                    battleTurn = 0;
                    setState((byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawSelectPet(Graphics graphics) {
        // step marker reported when drawing fails
        int i = 0;
        try {
            Draw.resetClip(graphics);
            drawBackground2(graphics);
            graphics.drawImage(this.selectImages[12], 3, 224, 20);
            graphics.drawImage(this.selectImages[11], 158, 38, 20);
            graphics.drawImage(this.selectImages[10], 0, 0, 20);
            Draw.drawRegionAt(graphics, 0, 0, this.selectImages[10].getWidth(), this.selectImages[10].getHeight(), this.selectImages[10].getWidth(), 0, 1, this.selectImages[10]);
            i = 1;
            Draw.resetClip(graphics);
            graphics.setColor(15589444);
            graphics.drawString(this.labelTexts[0], 120, 10, 17);
            graphics.drawImage(this.selectImages[0], 14, 66, 20);
            i = 2;
            byte[] offsets = new byte[]{-2, -2, 2, 2};
            graphics.drawImage(this.selectImages[4], 120 + offsets[Draw.randomRange(7, 10)] + 0, 55, 20);
            i = 3;
            Draw.drawRegionAt(graphics, 0, 0, this.selectImages[4].getWidth(), this.selectImages[4].getHeight(), 24 - offsets[Draw.randomRange(8, 10)] + 0, 54, 1, this.selectImages[4]);
            // cursorPositions holds x,y pairs indexed by cameraTargetY + menuIndex. The image is
            // split into five equal cells, one per pet.
            Draw.drawRegionAt(graphics, this.selectImages[1].getWidth() / 5 * this.cameraTargetY, 0, this.selectImages[1].getWidth() / 5, this.selectImages[1].getHeight(), this.cursorPositions[(this.cameraTargetY + this.menuIndex) * 2] + 0, this.cursorPositions[(this.cameraTargetY + this.menuIndex) * 2 + 1] + 0, 0, this.selectImages[1]);
            i = 5;
            // mapVisited.length sets how many entries of regionRects (x, y, w, h) and
            // slotPositions (x,y pairs) are read.
            for (int slot = 0; slot < mapVisited.length; slot++) {
                if (mapVisited[slot] == 1) {
                    Draw.drawRegionAt(graphics, this.regionRects[slot][0], this.regionRects[slot][1], this.regionRects[slot][2], this.regionRects[slot][3], this.slotPositions[slot * 2] + 0, this.slotPositions[slot * 2 + 1] + 0, 0, this.selectImages[2]);
                }
            }
            this.cameraX = 0;
            this.cameraY2 = 0;
            // This loop runs over petSprites.length and indexes mapVisited, so mapVisited needs at
            // least five entries.
            for (int slot = 0; slot < this.petSprites.length; slot++) {
                if (mapVisited[slot] == 1) {
                    this.petSprites[slot].draw(graphics);
                }
            }
            i = 6;
            this.petSprites[this.cameraTargetY].nextFrame();
            i = 7;
            int slot = 0;
            Draw.resetClip(graphics);
            if (mapVisited[this.cameraTargetY] == 1) {
                graphics.drawString(new StringBuffer(String.valueOf(this.petDescriptions[this.cameraTargetY][0])).append(" :").toString(), 19, 230, 20);
                graphics.drawString(this.petDescriptions[this.cameraTargetY][1], 80, 230, 20);
                i = 8;
                graphics.drawString(this.labelTexts[2], 19, 250, 20);
                // Shows the stored count as 1-based out of 3.
                graphics.drawString(new StringBuffer("(").append(this.cooldowns[this.cameraTargetY] + 1).append("/3)").toString(), 90, 250, 20);
                Draw.resetClip(graphics);
                i = 9;
                graphics.drawString(this.labelTexts[1], 200, 44, 17);
                graphics.drawImage(this.selectImages[8], 182, 61, 20);
                if (this.busy) {
                    graphics.drawImage(this.selectImages[5], 187, 157, 20);
                    if (petBlinkTimers[this.cameraTargetY] % 2 == 0) {
                        graphics.drawImage(this.selectImages[6], 195, 72, 20);
                    }
                }
                // The clip stays 82 px tall while its top rises as clipHeight grows. clipHeight 0
                // shows rows 158..239, and 72 shows rows 86..167.
                graphics.setClip(190, 158 - this.clipHeight, 20, 82);
                graphics.drawImage(this.selectImages[7], 195, 86, 20);
                Draw.resetClip(graphics);
                graphics.drawString(this.labelTexts[3], 169, 202, 20);
                graphics.drawString(new StringBuffer().append(this.player.stats[20].value).toString(), 192, 203, 20);
            }
            i = 10;
            Draw.resetClip(graphics);
            for (int i2 = 0; i2 < 2; i2++) {
                Draw.drawRegionAt(graphics, 0, 0, this.selectImages[13].getWidth(), this.selectImages[13].getHeight(), i2 * 200, 320 - this.selectImages[13].getHeight() - 1, i2, this.selectImages[13]);
            }
            for (int i3 = 0; i3 < 2; i3++) {
                Draw.drawRegionAt(graphics, this.selectImages[9].getWidth() / 2 * i3, 0, this.selectImages[9].getWidth() / 2, this.selectImages[9].getHeight(), i3 * 203 + 5, 320 - this.selectImages[9].getHeight() - 8, 0, this.selectImages[9]);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("    drawSelectPet ex  = ").append(e).append("  debug = ").append(i).toString());
            return;
        }
        i = 20;
    }

    /**
     * Fills only when the first entry differs from the requested colour, so it assumes the whole
     * buffer is already uniform. A partial write elsewhere in the buffer that leaves entry 0 alone
     * would go unnoticed. The buffer must be non-null and non-empty.
     */
    public static final void fillScreenBuffer(int color) {
        if (screenBuffer[0] != color) {
            for (int i = 0; i < screenBuffer.length; i++) {
                screenBuffer[i] = color;
            }
            return;
        }
    }

    public final void drawNameBanner(Graphics graphics, String[] names) {
        int width = this.buttonImages2[0].getWidth();
        int height = this.buttonImages2[0].getHeight();
        // Centres two button images side by side. For example, width 60 gives left 60 and right
        // 120. The right copy is drawn with transform 2, the mirror transform.
        int left = 240 - width * 2 >> 1;
        int right = (240 - width * 2 >> 1) + width;
        // Reuses screenBuffer with a scan length of twice the button width, so it shows whatever
        // colour the last fillScreenBuffer call left.
        graphics.drawRGB(screenBuffer, 0, width << 1, left, 56, width << 1, height, true);
        graphics.drawImage(this.buttonImages2[0], left, 56, 20);
        graphics.drawRegion(this.buttonImages2[0], 0, 0, width, height, 2, right, 56, 20);
        graphics.drawImage(this.armamentImages[0], left + 2, 96, 20);
        int nameX = (240 - this.countdownImages[4].getWidth() >> 1) - 6;
        int nameY = 60 + this.armamentImages[0].getHeight() + 6 + 36;
        graphics.drawImage(this.countdownImages[4], nameX, nameY, 20);
        // The cell width is one tenth of the image width, and the value passed selects what is
        // drawn from that strip.
        Draw.drawImagePart(graphics, this.countdownImages[2], nameX + this.countdownImages[4].getWidth() + 10, nameY + 2, this.countdownImages[2].getWidth() / 10, this.countdownImages[2].getHeight(), this.player.stats[6].value, 2);
        Draw.resetClip(graphics);
        // Centres the selected name. cameraTargetY must be a valid index into names.
        int textX = 240 - measureText(names[this.cameraTargetY]) >> 1;
        measureText(names[this.cameraTargetY]);
        graphics.setColor(16777215);
        graphics.drawString(names[this.cameraTargetY], textX, 63, 20);
    }

    public final void drawArm(Graphics graphics) {
        // step marker reported when drawing fails
        int step = 0;
        try {
            int itemSize = this.buttonImages2[0].getWidth();
            int bgOffset = Draw.randomRange(1, 0);
            step = 1;
            graphics.drawImage(this.armamentImages[9], 169, 139, 20);
            Draw.resetClip(graphics);
            step = 3;
            graphics.drawImage(this.armamentImages[5], 240 - this.armamentImages[5].getWidth() >> 1, 95, 20);
            step = 6;
            // The fourth value is level * 5 + 5. For example, level 2 shows 15.
            int[] values = {Camera.armLevels[bonusTimer], Camera.armCounts[bonusTimer], bonusValue, Camera.armLevels[bonusTimer] * 5 + 5};
            step = 2;
            // Row i goes at y 156 + 20 * i for i 0..2. Entry 3 moves 20 px right and 5 px up,
            // landing at 133, 211.
            for (int i = 0; i < values.length; i++) {
                // From level 6 upward the third value (bonusValue) is left out. The status panel
                // uses 10 as its own limit.
                if (Camera.armLevels[bonusTimer] >= 6) {
                    if (i != 2) {
                        Draw.drawImagePart(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                    }
                } else {
                    step = 4;
                    Draw.drawImagePart(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                }
            }
            step = 5;
            Draw.resetClip(graphics);
            graphics.setColor(43705);
            // The gauge width in pixels equals earnedA, with no clamp.
            graphics.fillRect(34, 226, earnedA, 6);
            // Drawing also advances state: once the gauge reaches the threshold and this arm's
            // step is not done, mapLevel moves to 1 and the next frame shows the level-up message.
            if (mapLevel == 0 && earnedA >= gaugeThreshold && !stepDone[bonusTimer]) {
                mapLevel = 1;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("draw arm ex ").append(e).append(" debug  ").append(step).toString());
        }
    }

    private void drawArmState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (mapLevel) {
            case 0:
                drawNameBanner(graphics, armNamesA);
                drawArm(graphics);
                return;
            case 1:
                drawNameBanner(graphics, armNamesA);
                drawArm(graphics);
                drawLevelUpMessage(graphics, armNamesA[bonusTimer], Camera.armLevels[bonusTimer]);
                return;
            case 2:
                drawNameBanner(graphics, armNamesA);
                drawArm(graphics);
                drawMaxLevelMessage(graphics);
                return;
            default:
                return;
        }
    }

    private void drawMaxLevelMessage(Graphics graphics) {
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString("级别已升满", getWidth() / 2, getHeight() / 2 - 10 + 36 + 3, 17);
    }

    private void drawLevelUpMessage(Graphics graphics, String name, byte level) {
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(name)).append("已升至").append(level).append("级").toString(), getWidth() / 2, getHeight() / 2 - 10 + 36 + 3, 17);
    }

    public final void drawStatusState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (mapLevel) {
            case 0:
                drawStatusPanel(graphics);
                return;
            case 1:
                drawStatusPanel(graphics);
                drawLevelUpMessage(graphics, armNamesB[0], Camera.rewardValues[0]);
                return;
            case 2:
                drawStatusPanel(graphics);
                drawMaxLevelMessage(graphics);
                return;
            default:
                return;
        }
    }

    private void drawStatusPanel(Graphics graphics) {
        drawNameBanner(graphics, armNamesB);
        graphics.drawImage(this.armamentImages[12], 33, 154, 20);
        graphics.drawImage(this.armamentImages[11], 92, 208, 20);
        int itemSize = this.buttonImages2[0].getWidth();
        int bgOffset = 0;
        graphics.drawImage(this.armamentImages[14], 240 - this.armamentImages[14].getWidth() >> 1, 95, 20);
        int[] values = {Camera.rewardValues[0], Camera.rewardCounts[0], bonusValue, Camera.rewardTotal};
        for (int i = 0; i < values.length; i++) {
            if (Camera.rewardValues[0] >= 10) {
                if (i != 2) {
                    Draw.drawImagePart(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                }
            } else {
                Draw.drawImagePart(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
            }
        }
        Draw.resetClip(graphics);
        graphics.setColor(43705);
        graphics.fillRect(34, 226, earnedB, 6);
        // Same side effect as in drawArm. This panel always checks stepDone[3] rather than an
        // index chosen by bonusTimer.
        if (mapLevel == 0 && earnedB >= gaugeThreshold && !stepDone[3]) {
            mapLevel = 1;
        }
    }

    private void initPlayerSprite() {
        try {
            // Must run first so that the player refers to the camera before its position is set.
            syncPlayerRefs();
            // The map's packed entry holds x in bits 21-31 and y in bits 10-20 (11 bits each,
            // 0..2047), and the flag in bit 0. For example, (100 << 21) | (50 << 10) | 1 gives x
            // 100, y 50, flag 1. The mask discards sign bits from the arithmetic shift.
            this.player.lockX = this.player.posX = ResourceLoader.objectIndex[this.currentMap] >> 21 & 2047;
            this.player.posY = this.player.nextY = ResourceLoader.objectIndex[this.currentMap] >> 10 & 2047;
            this.player.setFlag((byte) 0, (byte) (ResourceLoader.objectIndex[this.currentMap] & 1));
            this.player.applyMove((byte) 0);
            // Action 18 is both stored as the current action and applied to the player.
            this.currentAction = 18;
            this.player.setAction(this.currentAction);
            this.player.visible = true;
            this.player.lockState = 0;
            this.cgPlayerIndex = 0;
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("initCgPlayer ex =").append(e).toString());
            return;
        }
    }

    private void initCgActors() {
        try {
            Vector vector;
            (vector = new Vector()).addElement(this.camera);
            initPlayerSprite();
            for (int i = 0; i < ResourceLoader.personCellsB.length; i++) {
                if (21 == ResourceLoader.personCellsB[i][5]) {
                    vector.addElement(new Boss(1, i, 1));
                }
            }
            if (ResourceLoader.trackCells != null) {
                for (int i = 0; i < ResourceLoader.trackCells.length; i++) {
                    vector.addElement(new Boss(2, i, 0));
                }
            }
            if (ResourceLoader.objectCellsF != null) {
                // With no cell data the array is set to null, and the update and draw passes
                // receive null.
                this.enemyGroups = new Monster2[ResourceLoader.objectCellsF.length];
                for (int i = 0; i < this.enemyGroups.length; i++) {
                    this.enemyGroups[i] = new Monster2(i);
                }
            } else {
                this.enemyGroups = null;
            }
            short[][][] blocks;
            if ((blocks = ResourceLoader.trackBlocks) != null) {
                // The array is new, so every slot is null and all actorCount entries get a fresh
                // Boss.
                this.effectSprites = new Boss[actorCount];
                for (int i = 0; i < this.effectSprites.length; i++) {
                    if (this.effectSprites[i] == null) {
                        this.effectSprites[i] = new Boss();
                    }
                }
            }
            for (int i = 0; i < this.petSprites.length; i++) {
                this.petSprites[i] = new Hero();
            }
            for (int i = 0; i < this.petSprites.length; i++) {
                // Pets start 40 px apart from x -160 up to 0 at y 80, and move right each update.
                this.petSprites[i].startRun(-160 + i * 40, 80, 21, 12 + i, 1, 37);
            }
            // Copies the collected list into a fixed array. Any exception before this point leaves
            // actors from the previous setup, or null, and is only logged.
            this.actors = new Actor[vector.size()];
            for (int i = 0; i < this.actors.length; i++) {
                this.actors[i] = (Actor) vector.elementAt(i);
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("initCgActor error =  ").append(e).toString());
            return;
        }
    }

    public final void initActorArrays() {
        if (ResourceLoader.objectCellsG != null) {
            this.bubbles = new BubbleEffect[ResourceLoader.objectCellsG.length];
            for (int i = 0; i < this.bubbles.length; i++) {
                this.bubbles[i] = new BubbleEffect(i, 3);
            }
            return;
        }
        this.bubbles = null;
    }

    /**
     * After this call the player, the camera target and the camera are the same object.
     */
    public final void syncPlayerRefs() {
        this.cameraTarget = this.camera;
        this.player = this.camera;
    }

    private void initGameCg(int state) {
        // step marker reported when initialisation fails
        int i = 0;
        // Actors must exist before resetGameState, which indexes them. Each marker records the
        // last stage that finished.
        try {
            initCgActors();
            i = 1;
            initTriggers();
            i = 2;
            initSmallGame();
            i = 3;
            initActorArrays();
            i = 4;
            resetGameState(state);
            i = 5;
        } catch (Exception e) {
            System.out.println(new StringBuffer("    initGameCg er = ").append(e).append("    ,debug = ").append(i).toString());
        }
    }

    public final void resetGameState(int state) {
        debugMode = true;
        this.cameraX = 288;
        this.cameraY2 = 32;
        // Casts actors 4..7 to Boss, so the actor list built in initCgActors needs at least eight
        // entries with Boss at those slots. Otherwise this throws and initGameCg logs marker 4.
        for (int i = 4; i < 8; i++) {
            ((Boss) this.actors[i]).visible = false;
        }
        this.player.visible = false;
        cgFinished = false;
        this.effectStates[3] = 1;
        Draw.alpha = 255;
        screenId = (byte) state;
        Actor.debugEnabled = true;
    }

    private void initAuxArray() {
        if (ResourceLoader.objectCellsE != null) {
            this.autoSwitches = new Hazard[ResourceLoader.objectCellsE.length];
            for (int i = 0; i < this.autoSwitches.length; i++) {
                this.autoSwitches[i] = new Hazard(i, 0);
            }
            return;
        }
        this.autoSwitches = null;
    }

    private void updateCgArrays() {
        // step marker reported when an update fails
        int step = 0;
        // Update order: generators, actors, effect sprites, pets, screen, effects, bullets, enemy
        // groups, switches, stats, then the side screen. The marker logged on failure is the
        // number of stages completed.
        try {
            updateGenerators();
            step = 1;
            updateEntities(this.actors);
            step = 2;
            updateEntities(this.effectSprites);
            step = 3;
            updateSprites();
            step = 4;
            updateScreen();
            step = 5;
            updateEntities(this.effects);
            step = 6;
            updateEntities(this.bullets);
            step = 7;
            updateEntities(this.enemyGroups);
            step = 8;
            updateEntities(this.autoSwitches);
            step = 9;
            updateEntities(this.stats);
            step = 10;
            updateSideScreen();
            step = 11;
        } catch (Exception e) {
            System.out.println(new StringBuffer("     updateCg er = ").append(e).append("      ,  debug  = ").append(step).toString());
        }
    }

    public final void updateSprites() {
        for (int i = 0; i < this.petSprites.length; i++) {
            this.petSprites[i].nextFrame();
            this.petSprites[i].moveRight();
        }
    }

    private void drawScene(Graphics graphics) {
        try {
            // timeStamps needs at least 10 entries. Each one records when a layer group finished,
            // for timing.
            this.timeStamps[0] = System.currentTimeMillis();
            // Drawing runs back to front. The blend for effectStates[3] comes after flush so it
            // covers everything drawn before it, and resetGameState sets that state to 1.
            this.frameArray = getViewRect();
            drawScreen(graphics);
            this.timeStamps[1] = System.currentTimeMillis();
            drawUnitsMisc(graphics, this.bubbles);
            this.timeStamps[2] = System.currentTimeMillis();
            drawFade(graphics);
            drawBlend(graphics, this.effectStates[0], 25);
            drawBackground(graphics);
            this.timeStamps[3] = System.currentTimeMillis();
            drawProjectiles(graphics, this.stats);
            drawOverlays(graphics, this.stats);
            drawActors(graphics);
            this.timeStamps[4] = System.currentTimeMillis();
            drawSprites(graphics);
            drawSprites2(graphics);
            drawHero(graphics);
            this.timeStamps[5] = System.currentTimeMillis();
            drawUnitsInView(graphics, this.bullets);
            this.timeStamps[6] = System.currentTimeMillis();
            drawUnitsMisc(graphics, this.effects);
            drawUnits(graphics, this.enemyGroups);
            this.timeStamps[7] = System.currentTimeMillis();
            drawProjectilesTop(graphics, this.stats);
            drawForeground(graphics);
            Draw.flush(graphics);
            drawBlend(graphics, this.effectStates[3], 25);
            this.timeStamps[8] = System.currentTimeMillis();
            drawTransition(graphics);
            this.timeStamps[9] = System.currentTimeMillis();
        } catch (Exception e) {
            System.out.println(new StringBuffer("draw  ").append(e).toString());
        }
    }
}
