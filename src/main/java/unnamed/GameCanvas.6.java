package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: drawing routines for the menus, the select scene, the credits and the
// in-game overlays, with the state they use.
public final class GameCanvas extends Canvas implements Runnable {
    public int tickCount;
    public int frameCount;
    public int blinkIndex;
    private int actionTicks;
    private int arrowFrame;
    public int viewX;
    public int cameraY2;
    public int cameraTargetY;
    public int menuIndex;
    public int gridIndex;
    public int levelIndex;
    /**
     * This is the y of the first credit line. At 320 the list starts below the visible window.
     */
    private short panelWidth = 320;
    public int cursorX;
    public int cursorY = 240;
    public short mapWidth;
    public short mapHeight;
    public int score = 0;
    public byte difficulty;
    public short[] pathX;
    public short[] pathY;
    public byte[] tileFlags;
    public byte[] tileTypes;
    public short tileCols;
    public short tileRows;
    public short tileSize;
    public byte layerCount;
    public byte[][] mapData;
    public byte[] effectStates = new byte[4];
    public byte pendingState = -1;
    public static byte screenId = -1;
    public byte nextState = -1;
    public byte gameState;
    public byte subState;
    public boolean paused = false;
    public static boolean firstRun = false;
    public static boolean soundLoaded = false;
    public static boolean vibrateOn;
    public boolean gameOver = false;
    public boolean soundOn = false;
    public static Font smallFont;
    public Player player;
    public AnimSprite pet = new AnimSprite();
    public AnimSprite bossSprite = new AnimSprite();
    public AnimSprite dialogBox = new AnimSprite();
    public AnimSprite[] effectSprites = new AnimSprite[5];
    public EnemyGroup[] enemyGroups;
    public MessageBox dialog;
    public Game gameControl = null;
    public Unit[] stats = new Unit[20];
    public Effect[] effects = new Effect[60];
    public Effect[] bullets = new Effect[40];
    public Bubble[] bubbles;
    public MapObject[] backLayers;
    public MapObject[] autoSwitches;
    public Projectile[] bullets2 = new Projectile[20];
    public Projectile[] floats;
    public Image[] pauseImages = new Image[2];
    public Image[] dialogImages = new Image[2];
    public Image[] buttonImages = new Image[8];
    public Image[] frameImages = new Image[123];
    public Image[] settingsImages = new Image[9];
    public Image[] backgroundImages = new Image[7];
    public Image[] selectImages2 = new Image[13];
    public Image[] portraitImages = new Image[10];
    public static boolean debugMode3;
    public byte selectFrame;
    private static byte petIndex;
    private int[] petStatTable;
    private byte[][] monsterTable;
    public static byte mainState;
    public int optionIndex;
    public static final String[] musicLabels;
    private boolean popupActive;
    public int recordCount;
    private int[] viewRect;
    public int spinFrame;
    public static int spinIndex;
    public static final byte[] spinOffsets;
    public static final byte[] spinColumns;
    public static final String[] hintTexts;
    public static final String[] bannerTexts;
    public static int floatRise;
    public static int popupTicks;
    public static boolean bonusHintVisible;
    public static boolean hintVisible;
    public static boolean noticeVisible;
    public static boolean warningVisible;
    public static byte[] achievements;
    public static int achieveTimer;
    private int itemsPerPage;
    private static final byte[] blinkPattern;
    public int comboCount2;
    public boolean bgmOn;

    /**
     * Every slot must hold a sprite before the first call. The array starts with five null
     * entries, and a null slot would throw here.
     */
    public final void drawEffectSprites(Graphics graphics) {
        for (int index = 0; index < this.effectSprites.length; index++) {
            if (this.effectSprites[index].active && this.effectSprites[index].visible) {
                this.effectSprites[index].draw(graphics);
            }
        }
    }

    // Fills a square of side 2 * actionTicks around the centre of every 16-pixel cell.
    private void drawTileTransition(Graphics graphics) {
        for (int col = 0; col <= 15; col++) {
            for (int row = 0; row <= 20; row++) {
                // The cells tile 16 columns by 21 rows, 256 by 336 pixels. With actionTicks at 8,
                // each square is 16 by 16 and starts at col*16, so neighbours meet and the whole
                // area is filled. At 0 nothing is drawn.
                graphics.fillRect(8 + col * 16 - this.actionTicks, 8 + row * 16 - this.actionTicks, 2 * this.actionTicks, 2 * this.actionTicks);
            }
        }
    }

    private void drawMessageScreen(Graphics graphics) {
        this.drawBackground2(graphics);
        graphics.setColor(8026746);
        // Anchor 17 is HCENTER | TOP, 20 is TOP | LEFT and 3 is HCENTER | VCENTER in the MIDP
        // Graphics constants.
        graphics.drawString(ResourceLoader.uiTexts[30], this.getWidth() / 2, this.getHeight() / 2, 17);
        this.drawBanner(graphics);
    }

    private void drawBackground2(Graphics graphics) {
        graphics.drawImage(this.backgroundImages[0], 0, 0, 20);
        Draw.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, this.backgroundImages[0]);
        Draw.resetClip(graphics);
    }

    private void drawSettingsPage(Graphics graphics) {
        try {
            Draw.resetClip(graphics);
            // The cursor is forced to the current sound setting, overwriting whatever menuIndex
            // held.
            this.menuIndex = this.soundOn ? 0 : 1;

            for(int index = 0; index < musicLabels.length; index++) {
                // >> binds looser than -, so the block is centred as (320 - height) / 2. For a
                // height of 200 the rows sit at 136 and 172.
                this.drawOutlinedText(graphics, musicLabels[index], this.getWidth() / 2, (320 - this.settingsImages[0].getHeight() >> 1) + 76 + 36 * index, 17, 0, index == this.menuIndex ? 15725445 : 6316341);
            }

            graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * this.menuIndex, 20);
            this.drawBanner(graphics);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(e).toString());
        }

    }

    private void drawSettingsPanel(Graphics graphics) {
        try {
            Draw.resetClip(graphics);

            for(int index = 0; index < musicLabels.length; index++) {
                this.drawOutlinedText(graphics, musicLabels[index], this.getWidth() / 2, (320 - this.settingsImages[0].getHeight() >> 1) + 76 + 36 * index, 17, 0, index == this.optionIndex ? 15725445 : 6316341);
            }

            graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * this.optionIndex, 20);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(e).toString());
        }

    }

    public final void drawTextPage(Graphics graphics, String[] lines) {
        graphics.setClip(0, 0, 240, 320);
        this.drawBackground2(graphics);
        this.drawPagedText(graphics, lines, this.gridIndex);
        graphics.setColor(16777215);
        graphics.drawString(String.valueOf(this.gridIndex + 1), 108, 287, 20);
        graphics.drawString("/", 120, 287, 20);
        // The page count is lines.length / itemsPerPage rounded up, e.g. 25 lines at 10 per page
        // gives 3. itemsPerPage must not be 0, or the division throws ArithmeticException, which
        // this method does not catch.
        graphics.drawString(String.valueOf(lines.length % this.itemsPerPage != 0 ? lines.length / this.itemsPerPage + 1 : lines.length / this.itemsPerPage), 130, 287, 20);
        int arrowShift;
        // The shift runs 0, 1, 2, then 0 while arrowFrame resets, so the two arrows move up to 2
        // pixels apart over a four-frame cycle.
        if (this.arrowFrame <= 2) {
            arrowShift = this.arrowFrame++;
        } else {
            arrowShift = 0;
            this.arrowFrame = 0;
        }

        Draw.drawRegion(graphics, 0, 0, 9, 13, 75 - arrowShift, 287, 0, this.buttonImages[0]);
        graphics.setClip(0, 0, 240, 320);
        Draw.drawRegion(graphics, 0, 0, 9, 13, 156 + arrowShift, 287, 1, this.buttonImages[0]);
        this.drawBanner(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("返回", 195, 295, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    private static int measureText(String text) {
        return smallFont.stringWidth(text);
    }

    private void drawMainMenu(Graphics graphics) {
        int debugStep = 0;

        try {
            debugStep = 1;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.drawBackdropScene(graphics);
            debugStep = 2;
            Draw.prepareLayer(graphics, 1);
            debugStep = 3;
            Draw.resetClip(graphics);
            graphics.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth(), 1 + this.buttonImages[2].getHeight() + 5, 20);
            graphics.drawImage(this.buttonImages[2], (240 - this.buttonImages[2].getWidth()) / 2, 10, 20);
            graphics.drawImage(this.buttonImages[7], 0, 320 - this.buttonImages[7].getHeight(), 20);
            Draw.resetClip(graphics);
            debugStep = 4;
            graphics.drawImage(this.buttonImages[5], 240 - this.buttonImages[5].getWidth(), 320 - this.buttonImages[5].getHeight() - 23 + 7, 20);
            // One sixth of buttonImages[3]'s height is passed as the frame height, so that image
            // holds six stacked frames.
            Draw.drawFrame(graphics, 240 - this.buttonImages[5].getWidth() + 5, 320 - this.buttonImages[5].getHeight() - 20 + 7, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight() / 6, this.cameraTargetY, this.buttonImages[3]);
            if (Draw.cycleFrame(0, 12) == 1) {
                Draw.drawRegion(graphics, 0, 0, 9, 13, 232, 320 - this.buttonImages[5].getHeight() - 18 + 7, 1, this.buttonImages[0]);
                Draw.drawRegion(graphics, 0, 0, 9, 13, 240 - this.buttonImages[5].getWidth() - 5, 320 - this.buttonImages[5].getHeight() - 18 + 7, 0, this.buttonImages[0]);
            }

            debugStep = 5;
            this.drawBlend(graphics, this.effectStates[0], 25);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("draw main menu ex=  ").append(e).append(",debug ").append(debugStep).toString());
        }

    }

    private void drawScrollingText(Graphics graphics, String text, int color) {
        Draw.resetClip(graphics);
        if (this.blinkIndex < blinkPattern.length - 1) {
            ++this.blinkIndex;
        } else {
            this.blinkIndex = 0;
        }

        if (blinkPattern[this.blinkIndex] == 1) {
            graphics.setColor(color);
            graphics.drawString(text, 200, 300, 20);
        }

    }

    private void drawStateScreen(Graphics graphics) {
        switch(mainState) {
            case 0:
                this.drawSelectScene(graphics);
                Draw.resetClip(graphics);
                String leftLabel = ResourceLoader.uiTexts[9];
                String rightLabel = ResourceLoader.uiTexts[11];
                graphics.setColor(0);
                graphics.drawString(leftLabel, 11, 300, 20);
                graphics.setColor(14733480);
                graphics.drawString(leftLabel, 10, 299, 20);
                graphics.setColor(0);
                graphics.drawString(rightLabel, 240 - measureText(rightLabel) - 10 + 1, 299, 20);
                graphics.setColor(14733480);
                graphics.drawString(rightLabel, 240 - measureText(rightLabel) - 10 + 2, 299, 20);
                break;
            case 1:
                this.drawSelectScene(graphics);
                this.drawReturnPrompt(graphics);
                break;
            case 2:
                this.drawSelectScene(graphics);
                this.drawSchoolPrompt(graphics);
        }

    }

    private void drawSelectScene(Graphics graphics) {
        byte debugStep = 0;

        try {
            // selectFrame counts up to 4 and stops. Frames 0 and 1 fill the title and portrait
            // areas black, 2 and 3 white, and from 4 the real images show. This gives a short
            // flash the first time the scene is drawn.
            if (this.selectFrame < 4) {
                ++this.selectFrame;
            }

            Draw.resetClip(graphics);
            graphics.drawImage(this.selectImages2[0], 0, 0, 20);
            Draw.resetClip(graphics);
            graphics.drawImage(this.selectImages2[2], this.selectImages2[2].getWidth(), 0, 20);
            Draw.drawRegion(graphics, 0, 0, 120, 36, 0, 0, 1, this.selectImages2[2]);
            Draw.resetClip(graphics);
            if (this.selectFrame < 2) {
                graphics.setColor(0);
                graphics.fillRect(87, 9, 65, 19);
            } else if (this.selectFrame <= 3) {
                graphics.setColor(16777215);
                graphics.fillRect(87, 9, 65, 19);
            } else {
                // selectImages2[12] is cut into 10 equal rows picked by petIndex. For a height of
                // 300, petIndex 3 reads rows 90 to 119. petIndex must therefore be 0 to 9, which
                // also matches the ten portraitImages.
                Draw.drawRegion(graphics, 0, this.selectImages2[12].getHeight() / 10 * petIndex, this.selectImages2[12].getWidth(), this.selectImages2[12].getHeight() / 10, 120 - this.selectImages2[12].getWidth() / 2, 11, 0, this.selectImages2[12]);
            }

            // Vertical bobbing offsets, indexed by an animation frame
            byte[] bobOffsets = new byte[]{-2, -2, 2, 2};
            Draw.resetClip(graphics);
            // bobOffsets and frameIds have four entries, so the cycleFrame values used to index
            // them must stay within 0 to 3.
            graphics.drawImage(this.selectImages2[1], 86, 101 + bobOffsets[Draw.cycleFrame(0, 1)], 20);
            graphics.drawImage(this.selectImages2[7], 112, 115 + bobOffsets[Draw.cycleFrame(9, 1)], 20);
            byte[] frameIds = new byte[]{8, 9, 10, 11};
            Draw.resetClip(graphics);
            graphics.drawImage(this.selectImages2[frameIds[Draw.cycleFrame(3, 8)]], 31, 35, 20);

            for(int scene = 3; scene < Game.stageStates.length; scene++) {
                if (Game.stageStates[scene] != -1 && scene != 0) {
                    // petStatTable holds x,y pairs: slot s is at [2s] and [2s+1], e.g. slot 4
                    // reads entries 8 and 9. A stage state of -1 draws no marker.
                    graphics.drawImage(this.selectImages2[7], this.petStatTable[Game.stageSlots[scene] * 2], this.petStatTable[Game.stageSlots[scene] * 2 + 1], 20);
                }

                if (Game.stageStates[scene] == 0) {
                    // selectImages2[6] holds four frames side by side. The frame is drawn 7 pixels
                    // left of and 8 above the slot point, bobbing with the others.
                    Draw.drawRegion(graphics, this.selectImages2[6].getWidth() / 4 * Draw.cycleFrame(1, 8), 0, this.selectImages2[6].getWidth() / 4, this.selectImages2[6].getHeight(), this.petStatTable[Game.stageSlots[scene] * 2] - 7, this.petStatTable[Game.stageSlots[scene] * 2 + 1] + bobOffsets[Draw.cycleFrame(2, 1)] - 8, 0, this.selectImages2[6]);
                }
            }

            Draw.resetClip(graphics);
            // This leaves the camera offsets at zero after the select scene. Other draws in this
            // class subtract them from world positions.
            this.viewX = 0;
            this.cameraY2 = 0;
            this.bossSprite.reset();
            // The boss sprite is placed on the map point of the selected pet's slot.
            this.bossSprite.posX = this.petStatTable[petIndex * 2];
            this.bossSprite.posY = this.petStatTable[petIndex * 2 + 1];
            this.bossSprite.draw(graphics);
            Draw.resetClip(graphics);
            if (this.selectFrame < 2) {
                graphics.setColor(0);
                graphics.fillRect(71, 266, 98, 48);
            } else if (this.selectFrame <= 3) {
                graphics.setColor(16777215);
                graphics.fillRect(71, 266, 98, 48);
            } else {
                graphics.drawImage(this.portraitImages[petIndex], 70, 266, 20);
            }

            Draw.resetClip(graphics);
            graphics.drawImage(this.selectImages2[3], this.selectImages2[3].getWidth(), 320 - this.selectImages2[3].getHeight(), 20);
            Draw.drawRegion(graphics, 0, 0, this.selectImages2[3].getWidth(), this.selectImages2[3].getHeight(), 0, 320 - this.selectImages2[3].getHeight(), 1, this.selectImages2[3]);
            byte monsterId;
            if (isSpecialScene()) {
                monsterId = this.monsterTable[petIndex][0];
            } else {
                monsterId = this.monsterTable[petIndex][0];
            }

            if (!this.hasItem(findSceneIndex(monsterId))) {
                Draw.resetClip(graphics);
                graphics.drawImage(this.selectImages2[4], 85, 259, 20);
            }

            this.drawEvent(graphics, 8);
            ++this.recordCount;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSelectScene errror  ").append(e).append(",debug ").append(debugStep).toString());
        }

    }

    // Splits the text at each '&'; text after the last '&' is not returned.
    private static String[] splitAmpersand(String text) {
        try {
            Vector parts = new Vector();
            int pos = 0;

            for(int start = 0; pos < text.length(); pos++) {
                // 38 is the char code of '&'.
                if (text.charAt(pos) == 38) {
                    parts.addElement(text.substring(start, pos));
                    start = pos + 1;
                }
            }

            // Example: "a&&b&" gives {"a", "", "b"}, keeping empty pieces. Text without any '&'
            // gives an empty array.
            String[] result = new String[parts.size()];
            parts.copyInto(result);
            return result;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("retunStr error  = ").append(e).toString());
            return null;
        }
    }

    private void drawCredits(Graphics graphics) {
        // Because && short-circuits, blinkIndex only counts while panelWidth is 220 or less, and
        // it is then held at 56. drawScrollingText uses the same field as its blink cursor and
        // sends any value at or past the pattern's last index back to 0, so the 56 left here
        // cannot index past the pattern there.
        if (this.panelWidth <= 220 && this.blinkIndex++ >= 56) {
            this.blinkIndex = 56;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        Draw.prepareLayer(graphics, 2);
        Draw.resetClip(graphics);
        graphics.setColor(16777215);

        for(int line = 0; line < ResourceLoader.creditTexts.length; line++) {
            graphics.drawString(ResourceLoader.creditTexts[line], this.getWidth() / 2, line * 20 + this.panelWidth, 17);
        }

        graphics.setColor(0);
        // The black bands cover y 0 to 79 and 240 to 319. The credits only show between the red
        // lines at 80 and 239.
        graphics.fillRect(0, 0, 240, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 240, 240, 80);
        graphics.setColor(16711680);
        graphics.fillRect(0, 239, 240, 1);
        graphics.fillRect(0, 80, 240, 1);
        graphics.setColor(16777215);
        // actionTicks is also the half-size of the squares in drawTileTransition, so the value
        // this blink counter leaves behind becomes the next transition's starting size, and the
        // reverse.
        if (this.actionTicks < blinkPattern.length - 1) {
            ++this.actionTicks;
        } else {
            this.actionTicks = 0;
        }

        if (blinkPattern[this.actionTicks] == 1) {
            graphics.drawString(ResourceLoader.uiTexts[25], 240 - measureText(ResourceLoader.uiTexts[25]) - 10, 297, 20);
        }
    }

    private void drawPauseMenu(Graphics graphics) {
        // The game frame is drawn first so the pause panel appears over it.
        this.drawGame(graphics);
        Draw.resetClip(graphics);
        graphics.drawImage(this.pauseImages[0], this.getWidth() / 2, this.getHeight() / 2, 3);
        graphics.setColor(16777215);
        graphics.drawString("再次挑战", this.getWidth() / 2, this.getHeight() / 2 - 15, 17);
        graphics.drawString("退出游戏", this.getWidth() / 2, this.getHeight() / 2 + 15, 17);
        // On a 320-high canvas the labels' tops are at 145 and 175, which is exactly where the
        // cursor lands for menuIndex 0 and 1.
        graphics.drawImage(this.pauseImages[1], 57, 145 + this.menuIndex * 30, 20);
    }

    private void drawContinuePrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("按任意键继续", this.getWidth() / 2, this.getHeight() / 2, 17);
    }

    private void drawGame(Graphics graphics) {
        int debugStep = 0;

        try {
            debugStep = 2000;
            // viewRect is refreshed before any layer is drawn, so every draw in this frame sees
            // the same view.
            this.viewRect = this.getViewRect();
            debugStep = 2001;
            // The order below is back to front: each later call paints over the earlier ones, so
            // moving a call changes what is covered.
            this.drawScreen(graphics);
            debugStep = 1;
            this.drawBubblesBack(graphics, this.bubbles);
            debugStep = 2;
            this.drawProjectiles(graphics, this.floats);
            debugStep = 3;
            this.drawMapObjects(graphics, this.backLayers);
            debugStep = 3334;
            this.drawMapObjects(graphics, this.autoSwitches);
            debugStep = 4;
            this.drawEnemyGroups(graphics, this.enemyGroups);
            debugStep = 61;
            this.drawHarmCuts(graphics);
            debugStep = 62;
            this.drawBubbles2(graphics, this.bubbles);
            debugStep = 63;
            this.drawFade(graphics);
            this.drawBackground(graphics);
            this.drawBlend(graphics, this.effectStates[0], 25);
            this.drawUnitBases(graphics, this.stats);
            this.drawMarkers(graphics, this.stats);
            debugStep = 11;
            this.drawOverlays(graphics, this.stats);
            this.drawClouds(graphics);
            debugStep = 12;
            this.drawActors(graphics);
            debugStep = 120;
            this.drawHero(graphics);
            debugStep = 121;
            if (this.dialogBox != null && this.dialogBox.visible) {
                this.dialogBox.draw(graphics);
            }

            debugStep = 123;
            this.drawEvent(graphics, 7);
            this.drawEvent(graphics, 0);
            this.drawEvent(graphics, 6);
            this.drawEvent(graphics, 1);
            this.drawEvent(graphics, 5);
            debugStep = 13;
            this.drawEffectsFront(graphics, this.bullets);
            debugStep = 14;
            this.drawEffects(graphics, this.effects);
            debugStep = 15;
            this.drawProjectiles(graphics, this.bullets2);
            debugStep = 9;
            this.drawUnits(graphics, this.stats);
            this.drawBubblesFront(graphics, this.bubbles);
            this.drawDancer(graphics);
            this.drawHud(graphics);
            this.drawNotices(graphics);
            debugStep = 17;
            this.updateTransition(graphics);
            debugStep = 21;
            this.drawStatusBar(graphics);
            debugStep = 22;
            Draw.prepareLayer(graphics, 2);
            debugStep = 20;
            this.drawDemoEffect(graphics);
            this.drawRollPanel(graphics);
            Draw.finishLayer(graphics);
            debugStep = 24;
            this.drawBlend(graphics, this.effectStates[3], 25);
            debugStep = 27;
            this.drawSpecialEffect(graphics);
            this.drawCountdown(graphics);
            this.drawEvent(graphics, 2);
            this.drawEvent(graphics, 4);
            this.drawOverlay(graphics);
            // Only the debug overlay is skipped here, since every layer has already been drawn.
            if (!debugMode3) {
                return;
            }

            Draw.drawDebugInfo(graphics);
        } catch (Exception e) {
            // debugStep names the last stage reached, so the log shows where the frame failed.
            System.out.println(new StringBuffer().append("drawGaming error = ").append(e).append(" debug =  ").append(debugStep).toString());
        }

    }

    public final void drawOverlay(Graphics graphics) {
        if (this.dialog != null) {
            this.dialog.draw(graphics);
            // A dialog is dropped only after the frame in which it reports it is no longer
            // showing, so that frame still draws it.
            if (!this.dialog.showing) {
                this.dialog = null;
            }
        }

    }

    private void drawEvent(Graphics graphics, int eventId) {
        switch(eventId) {
            case 0:
                if (this.bgmOn) {
                    Draw.resetClip(graphics);
                    // spinIndex is static and moves one step per drawn frame, wrapping to 0 after
                    // the last offset, so it always stays within spinOffsets.
                    if (spinIndex++ >= spinOffsets.length - 1) {
                        spinIndex = 0;
                    }

                    // The source x is spinColumns[spinFrame] * 29, e.g. a column value of 2 gives
                    // 58. The 29-pixel icon sits 15 pixels left of the player and 85 above, bobbed
                    // by the current offset.
                    graphics.drawRegion(this.frameImages[66], spinColumns[this.spinFrame] * 29, 0, 29, 29, 0, this.player.posX - this.viewX - 15, this.player.posY - this.cameraY2 - 85 + spinOffsets[spinIndex], 20);
                    // spinFrame cycles 0, 1, 2, 3, so spinColumns needs at least four entries.
                    this.spinFrame = this.spinFrame > 2 ? 0 : this.spinFrame + 1;
                }
                break;
            case 1:
                if (hintVisible) {
                    this.drawFloatingText(graphics, hintTexts[Camera.hintIndex], this.player.posX - 30, this.player.posY - 70 - floatRise, 1);
                }
                break;
            case 2:
                if (screenId == 0 && this.gameState == 0 && this.comboCount2 != 0) {
                    if (!this.gameControl.isStageOpen(this.gameControl.getCurrentStage())) {
                        Draw.resetClip(graphics);
                        graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
                        graphics.setColor(16777215);
                        graphics.drawString(bannerTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;
            case 4:
                if (screenId == 0 && this.gameState == 0) {
                    // Both key hints advance the same static achieveTimer. Each shows for about 51
                    // frames and then sets its achievements flag, so it never shows again. When
                    // several checks here are active in one frame, each adds to the shared count.
                    if (this.gameControl.getStageState(0) == 0 && achievements[3] == 0) {
                        this.drawKeys(graphics, 655, 330, 52);
                        if (achieveTimer++ >= 50) {
                            achievements[3] = 1;
                            achieveTimer = 0;
                        }
                    }

                    if (this.gameControl.getStageState(1) == 0 && achievements[4] == 0) {
                        this.drawKeys(graphics, 440, 272, 54);
                        if (achieveTimer++ >= 50) {
                            achieveTimer = 0;
                            achievements[4] = 1;
                        }
                    }

                    if (this.gameControl.getStageState(3) == 0) {
                        // The check reads achieveTimer before the increment, so the banner first
                        // shows once the timer has passed 80. Setting it back to 80 at 100 keeps
                        // the banner up every frame for as long as achievements[2] stays 0.
                        if (achievements[2] == 0 && achieveTimer++ >= 80) {
                            graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
                            graphics.setColor(16777215);
                            graphics.drawString(bannerTexts[2], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
                            if (achieveTimer >= 100) {
                                achieveTimer = 80;
                            }
                        }
                    }

                    if (this.gameControl.getCurrentStage() >= 4) {
                        Draw.resetClip(graphics);
                        if (this.gameControl.getStageState(this.gameControl.getCurrentStage()) == -1) {
                            graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88, 17);
                            graphics.setColor(16777215);
                            graphics.drawString(bannerTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88, 17);
                        }
                    }
                }
                break;
            case 5:
                if (bonusHintVisible) {
                    this.drawFloatingText(graphics, hintTexts[3], this.player.posX - 30, this.player.posY - 70 - floatRise, 5);
                }
                break;
            case 6:
                if (noticeVisible) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 8, 17);
                    graphics.setColor(16777215);
                    graphics.drawString(bannerTexts[4], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 8, 17);
                    // popupTicks is shared by cases 6, 7 and 8 and by drawFloatingText. Each popup
                    // clears itself after about 21 frames, counted from whatever value the others
                    // left.
                    if (popupTicks++ >= 20) {
                        popupTicks = 0;
                        noticeVisible = false;
                    }
                }
                break;
            case 7:
                if (warningVisible) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
                    graphics.setColor(16711680);
                    graphics.drawString(bannerTexts[5], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
                    if (popupTicks++ >= 20) {
                        warningVisible = false;
                        popupTicks = 0;
                    }
                }
                break;
            case 8:
                if (this.popupActive) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
                    graphics.setColor(16711680);
                    graphics.drawString(bannerTexts[6], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
                    if (popupTicks++ >= 20) {
                        this.popupActive = false;
                        popupTicks = 0;
                    }
                }
        }

    }

    public final void drawFloatingText(Graphics graphics, String text, int x, int y, int eventId) {
        Draw.resetClip(graphics);
        // Text colour alternates red and white on each call by the parity of the shared
        // popupTicks.
        if (popupTicks++ % 2 == 0) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16777215);
        }

        graphics.drawString(text, x - this.viewX, y - this.cameraY2, 20);
        // The text rises by 2 pixels a frame and is hidden once it has risen 50
        if (floatRise >= 50) {
            popupTicks = 0;
            floatRise = 0;
            // The text is drawn 26 times: at rises 0 through 48, then once more at 50 before the
            // reset. Only ids 1 and 5 clear a visibility flag. Any other id just restarts the
            // rise.
            switch(eventId) {
                case 1:
                    hintVisible = false;
                    break;
                case 5:
                    bonusHintVisible = false;
            }
        } else {
            floatRise += 2;
        }
    }

    public final void resetTextTimers() {
        // This clears the statics shared by every floating text and popup, so the next one starts
        // from its base position and a full count.
        floatRise = 0;
        popupTicks = 0;
    }

    private void drawHero(Graphics graphics) {
        if (this.pet.visible) {
            this.pet.draw(graphics);
        }

    }
}
