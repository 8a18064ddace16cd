package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the game screens on a fixed 240x320 layout, with world coordinates in pixels
 * and 16-pixel map tiles.
 */
public final class GameCanvas extends Canvas implements Runnable {
	   public int keyHandler;
	   public int timer6;
	   private int fadeOffset;
	   public int cameraX;
	   public int cameraY2;
	   public int tickCount;
	   public int counter;
	   public short[] frameLimits;
	   public short[] frameOffsets;
	   public short[] layerY;
	   public int frameSeqIndex = 0;
	   public int scrollCounter = 0;
	   public int viewX;
	   /**
	    * Starts one screen width ahead of viewX, which starts at 0, for the scrolling background.
	    */
	   public int viewHeight = 240;
	   public short cameraX2;
	   public short cameraY;
	   public int animFrame = 0;
	   public byte bgStyle;
	   public short[] animPhases;
	   public short[] animSpeeds;
	   public byte[] animLoops;
	   public short mapHeight;
	   public short mapWidth;
	   public byte[][] tileLookup;
	   public byte[] cachedBytesS;
	   public byte[] cachedBytesT;
	   /**
	    * Index 1 selects the fade mode and index 2 enables drawBackground.
	    */
	   public byte[] effectStates = new byte[4];
	   public byte currentAction = -1;
	   public byte activeTrack = -1;
	   public static byte screenId = -1;
	   public byte nextState = -1;
	   public byte gameState;
	   public byte lastState;
	   public byte displayState;
	   public boolean paused = false;
	   public boolean blinkOn = true;
	   public static boolean loadingFinished = false;
	   public static boolean bonusPending = false;
	   public static boolean resumePending;
	   public boolean keyHeld;
	   public boolean flagCollision = false;
	   public boolean debugActive = false;
	   public static Font smallFont;
	   public Actor[] actors;
	   public Actor cameraTarget;
	   public Camera camera;
	   public Boss[] effectSprites;
	   public Game gameControl = null;
	   public BubbleEffect[] bubbles;
	   public Image[] backgroundImages = new Image[3];
	   public Image[] background;
	   public Image highlightImage;
	   public short[] bgPositions;
	   private int[] frameArray;
	   private int itemsPerPage;
	   private static final String[] helpTabNames;
	   public static final short[][] animFrameRects;
	   public byte[] flagTable;
	   public int comboCount;

	   private void drawTitleScreen(Graphics graphics) {
	         drawBackground2(graphics);
	         // Anchor 17 is HCENTER|TOP and 20 is TOP|LEFT.
	         drawOutlinedText(graphics, ResourceLoader.stringsD[17], getWidth() / 2, getHeight() / 2 - 30, 17, 10270463, 2713071);
	         drawOutlinedText(graphics, ResourceLoader.stringsD[18], 10, 297, 20, 10270463, 2713071);
	         // Right-aligned with a 10-pixel margin, using the width from measureText.
	         drawOutlinedText(graphics, ResourceLoader.stringsD[19], 240 - measureText(ResourceLoader.stringsD[19]) - 10, 297, 20, 10270463, 2713071);
	   }

	   private static void drawOutlinedText(Graphics graphics, String text, int xPosition, int yPosition, int anchor, int color1, int color2) {
	         // Eight (dx, dy) pairs, one per neighbouring pixel; the text is drawn in color2 at
	         // each offset, then in color1 on top, so the fill must come last.
	         byte[] shadow = new byte[]{(byte) -1, (byte) -1, (byte) -1, (byte) 0, (byte) -1, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 1, (byte) -1, (byte) 0, (byte) -1};
	         byte[] shadowRef = shadow;
	         graphics.setColor(color2);

	         for (int k = 0; k < shadowRef.length >> 1; k++) {
	               graphics.drawString(text, xPosition + shadowRef[k << 1], yPosition + shadowRef[(k << 1) + 1], anchor);
	         }

	         graphics.setColor(color1);
	         graphics.drawString(text, xPosition, yPosition, anchor);
	   }

	   private void drawPagedText(Graphics graphics, String[] lines, int page) {
	         int endLine;

	         graphics.setClip(0, 0, 240, 320);
	         graphics.setColor(16777215);
	         // Clamps the last page; with 5 lines per page and 12 lines, page 2 shows lines 10 and
	         // 11.
	         endLine = (page + 1) * itemsPerPage > lines.length ? lines.length : (page + 1) * itemsPerPage;

	         for (int k = page * itemsPerPage; k < endLine; ++k) {
	               // Black copy one pixel down-right gives each line a shadow; lines are 30 pixels
	               // apart starting at y 40.
	               graphics.setColor(0);
	               graphics.drawString(lines[k], getWidth() / 2 + 1, 41 + (k - page * itemsPerPage) * 30, 17);
	               graphics.setColor(16777215);
	               graphics.drawString(lines[k], getWidth() / 2, 40 + (k - page * itemsPerPage) * 30, 17);
	         }

	         // redraw every help keyword found in a line in the highlight colour
	         for (int k = page * itemsPerPage; k < endLine; ++k) {
	               for (int tab = 0; tab < helpTabNames.length; ++tab) {
	                     // Every occurrence of every keyword is redrawn; a keyword longer than the
	                     // line gives no loop passes.
	                     for (int pos = 0; pos <= lines[k].length() - helpTabNames[tab].length(); ++pos) {
	                           String prefix = lines[k].substring(0, pos);
	                           if (lines[k].substring(pos, pos + helpTabNames[tab].length()).equals(helpTabNames[tab])) {
	                                 graphics.setColor(0);
	                                 // Left-anchored at the centred line's left edge plus the
	                                 // width of the text before the match, so the overlay lands on
	                                 // the keyword drawn centred above.
	                                 graphics.drawString(lines[k].substring(pos, pos + helpTabNames[tab].length()), (240 - smallFont.stringWidth(lines[k])) / 2 + smallFont.stringWidth(prefix) + 1, 41 + (k - page * itemsPerPage) * 30, 20);
	                                 graphics.setColor(5350142);
	                                 graphics.drawString(lines[k].substring(pos, pos + helpTabNames[tab].length()), (240 - smallFont.stringWidth(lines[k])) / 2 + smallFont.stringWidth(prefix), 40 + (k - page * itemsPerPage) * 30, 20);
	                           }
	                     }
	               }
	         }
	   }

	   private void drawScreen(Graphics graphics) {
	         // Every screen updates timers before drawing; markers go before map tiles, so tiles
	         // cover them.
	         switch (screenId) {
	         case 0:
	               updateTimers();
	               drawBackgroundLayers(graphics);
	               SplashScreen.draw(graphics);
	               break;
	         case 2:
	               updateTimers();
	               drawBackgroundLayers(graphics);
	               drawMarkers(graphics, bubbles);
	               drawMapTiles(graphics);
	               break;
	         case 3:
	               updateTimers();
	               drawBackgroundLayers(graphics);
	               drawMarkers(graphics, bubbles);
	               break;
	         case 21:
	               updateTimers();
	               drawBackgroundLayers(graphics);
	               drawMarkers(graphics, bubbles);
	               drawMapTiles(graphics);
	               drawScrollingText(graphics, "\u8df3\u8fc7", 16777215);
	               break;
	         default:
	               updateTimers();
	               drawBackgroundLayers(graphics);
	               drawMarkers(graphics, bubbles);
	               drawMapTiles(graphics);
	         }
	   }

	   private void drawUnits(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && intersects(list[units].getBounds(), frameArray)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawObjects(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     // Types 27, 8 and 32 are left out here because drawMarkers,
	                     // drawProjectiles and drawOverlays draw them.
	                     if (list[units].active && list[units].effectType != 27 && list[units].effectType != 8 && list[units].effectType != 32 && intersects(list[units].getBounds(), frameArray)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawProjectiles(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].effectType == 8 && intersects(list[units].getBounds(), frameArray)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawOverlays(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     // Unlike the other passes, this draws every type-32 entry whatever its
	                     // active flag or position.
	                     if (list[units].effectType == 32) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawMarkers(Graphics graphics, Effect2[] list) {
	         if (list != null) {

	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].effectType == 27 && intersects(list[units].getBounds(), frameArray)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawUnitsMisc(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     // Leaves out the animIds drawn by drawUnitsSpecial and drawUnitsRange,
	                     // and also 7, 9 and 10.
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), frameArray) && list[units].animId != 55 && list[units].animId != 46 && list[units].animId != 9 && list[units].animId != 27 && list[units].animId != 26 && list[units].animId != 7 && list[units].animId != 10 && list[units].animId != 16 && list[units].animId != 17 && list[units].animId != 20 && list[units].animId != 21 && list[units].animId != 22 && list[units].animId != 23 && list[units].animId != 24 && list[units].animId != 25) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsSpecial(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     // animId 55 is drawn only while game flag 3 is set.
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), frameArray) && (list[units].animId == 26 || list[units].animId == 27 || list[units].animId == 46 || list[units].animId == 55) && (gameControl.hasFlag(3) || list[units].animId != 55)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsRange(Graphics graphics, Sprite[] list) {
	         if (list != null) {

	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), frameArray) && (list[units].animId == 16 || list[units].animId == 17 || list[units].animId == 20 || list[units].animId == 21 || list[units].animId == 22 || list[units].animId == 23 || list[units].animId == 24 || list[units].animId == 25)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsType15(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), frameArray) && list[units].animId == 15) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawFloaters(Graphics graphics, Monster2[] list) {
	         if (list != null) {
	               // Walks backwards, so lower indices are drawn last and end up on top.
	               for (int units = list.length - 1; units >= 0; --units) {
	                     if (list[units].active && intersects(list[units].getBounds(false), frameArray)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsInView(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     // The test rectangle starts 100 pixels left of and above the camera and
	                     // ends at the far screen edges, since 340 = 100 + 240 and 420 = 100 +
	                     // 320.
	                     if (list[units].active && intersects(list[units].getBounds(), makeRect(cameraX - 100, cameraY2 - 100, 340, 420))) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawActors(Graphics graphics) {
	         // A failure on one actor skips the rest of the actors for this frame and is only
	         // logged.
	         try {
	               for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
	                     if (actors[actorIdx] != null && actors[actorIdx].active2 && actors[actorIdx].visible && intersects(actors[actorIdx].getBounds(false), frameArray)) {
	                           actors[actorIdx].draw(graphics);
	                     }
	               }
	         } catch (Exception ex) {
	               System.out.println("draw act error  " + ex);
	         }
	   }

	   private void drawSprites(Graphics graphics) {
	         if (effectSprites != null) {
	               for (int sprite = 0; sprite < effectSprites.length; ++sprite) {
	                     if (effectSprites[sprite] != null && effectSprites[sprite].active2 && effectSprites[sprite].visible && intersects(effectSprites[sprite].getBounds(true), frameArray)) {
	                           effectSprites[sprite].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawFade(Graphics graphics) {
	         if (effectStates[1] == 1 || effectStates[1] == 2) {
	               graphics.setClip(0, 0, 240, 320);
	               // Mode 1 fills the screen with one Draw.colors entry per call; after the last
	               // colour the counter goes back to 0 without drawing that frame, and the cycle
	               // repeats.
	               if (effectStates[1] == 1) {
	                     if (counter <= Draw.colors.length - 1) {
	                           graphics.setColor(Draw.colors[counter]);
	                           graphics.fillRect(0, 0, 240, 320);
	                           ++counter;
	                     } else {
	                           counter = 0;
	                     }
	               } else if (effectStates[1] == 2) {
	                     graphics.setColor(0);
	                     graphics.fillRect(0, 0, 240, 320);
	               }
	         }
	   }

	   private void drawBackground(Graphics graphics) {
	         if (effectStates[2] == 1) {
	               Draw.drawBackdrop(graphics);

	               switch (this.bgStyle) {
	               case 0:
	                     graphics.setColor(4786432);
	                     graphics.fillRect(0, 0, 240, 320);
	                     break;
	               case 1:
	               case 2:
	                     // Both offsets move 10 pixels left per frame and jump to 240 once at or
	                     // below -240; viewX starts at 0 and viewHeight at 240, so the two copies
	                     // of the 2x3 grid begin one screen apart.
	                     if (viewX <= -240) {
	                           viewX = 240;
	                     } else {
	                           viewX -= 10;
	                     }
	                     if (viewHeight <= -240) {
	                           viewHeight = 240;
	                     } else {
	                           viewHeight -= 10;
	                     }
	                     graphics.setColor(1581176);
	                     graphics.fillRect(0, 0, 240, 320);

	                     int row;
	                     int col;
	                     for (row = 0; row < 3; ++row) {
	                           for (col = 0; col < 2; ++col) {
	                                 graphics.drawImage(backgroundImages[0], col * backgroundImages[0].getWidth() + viewX, row * backgroundImages[0].getHeight(), 20);
	                           }
	                     }

	                     for (row = 0; row < 3; ++row) {
	                           for (col = 0; col < 2; ++col) {
	                                 graphics.drawImage(backgroundImages[0], col * backgroundImages[0].getWidth() + viewHeight, row * backgroundImages[0].getHeight(), 20);
	                           }
	                     }
	                     break;
	               case 3:
	                     // Both strips scroll up 10 pixels per frame and restart at y 320 after
	                     // passing -300.
	                     if (bgPositions[0] <= -300) {
	                           bgPositions[0] = 320;
	                     } else {
	                           bgPositions[0] -= 10;
	                     }

	                     if (bgPositions[1] <= -300) {
	                           bgPositions[1] = 320;
	                     } else {
	                           bgPositions[1] -= 10;
	                     }

	                     Draw.drawBackdrop(graphics);
	                     graphics.drawImage(backgroundImages[2], 0, bgPositions[0], 20);
	                     Draw.drawRegion(graphics, 0, 0, backgroundImages[2].getWidth(), backgroundImages[2].getHeight(), 0, bgPositions[1], 2, backgroundImages[2]);
	                     break;
	               case 4:
	                     Draw.drawBackdrop(graphics);
	                     graphics.drawImage(backgroundImages[1], 0, 0, 20);
	               }
	         }
	   }

	   private void drawBlend(Graphics graphics, int alpha1, int alpha2) {
	         // Draws only when alpha1 is 1.
	         if (alpha1 == 1) {
	               Draw.drawPortrait(graphics, flagCollision, alpha2);
	         }
	   }

	   private void drawBackgroundLayers(Graphics graphics) {
	         Draw.drawBackdrop(graphics);
	         switch (screenId) {
	         case 0:
	               // Same tiling as the default case, with a vertical parallax of (415 - scrollY)
	               // / 17, e.g. scrollY 245 lifts the layer by 10 pixels.
	               frameOffsets[0] = (short) (-(animPhases[0] % frameLimits[0]));

	               while (frameOffsets[0] < 240) {
	                     if (animSpeeds[0] == -1) {
	                           graphics.drawImage(background[0], 0, layerY[0] - (415 - camera.scrollY) / 17, 20);
	                     } else {
	                           graphics.drawImage(background[0], frameOffsets[0], layerY[0] - (415 - camera.scrollY) / 17, 20);
	                     }

	                     frameOffsets[0] += frameLimits[0];
	               }

	               graphics.setClip(0, 0, 240, 320);

	               graphics.drawImage(background[5], 30, -50, 20);
	               // One 113x109 quadrant of background[5] is placed four times in a 2x2 grid, at
	               // x 30 and 143 (30 + 113) and y -50 and 59 (-50 + 109), each with a different
	               // transform code.
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 143, -50, 1, background[5]);
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 30, 59, 2, background[5]);
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 143, 59, 3, background[5]);

	               graphics.setClip(0, 0, 240, 320);

	               for (frameOffsets[6] = (short) (-(animPhases[6] % frameLimits[6])); frameOffsets[6] < 240; frameOffsets[6] += frameLimits[6]) {
	                     if (animSpeeds[6] == -1) {
	                           graphics.drawImage(background[6], 0, layerY[6], 20);
	                     } else if (screenId == 0) {
	                           // The layer follows the camera at half speed and never moves down
	                           // more than 74 pixels.
	                           int offset = (160 - cameraY2) / 2;
	                           if (offset >= 74) {
	                                 offset = 74;
	                           }

	                           graphics.drawImage(background[6], frameOffsets[6], layerY[6] + offset, 20);
	                     } else {
	                           graphics.drawImage(background[6], frameOffsets[6], layerY[6], 20);
	                     }
	               }

	               // Drifts the two cloud images left one pixel per frame and restarts them 200
	               // pixels off the right once past 240.
	               if (scrollCounter > 240) {
	                     scrollCounter = -200;
	               } else {
	                     ++scrollCounter;
	               }

	               graphics.setClip(0, 0, 240, 320);
	               graphics.drawImage(background[1], 34 - scrollCounter, 16, 20);
	               graphics.drawImage(background[2], 128 - scrollCounter, 63, 20);

	               if (cameraY > 200) {
	                     cameraY = -50;
	               } else {
	                     cameraY += 3;
	               }

	               graphics.drawImage(background[4], 190 - cameraY, 36 - (415 - camera.scrollY) / 17, 20);
	               if (cameraX2 > 180) {
	                     cameraX2 = -180;
	               } else {
	                     cameraX2 += 2;
	               }

	               graphics.drawImage(background[3], 55 - cameraX2, 47 + (415 - camera.scrollY) / 17, 20);
	               break;
	         case 1:
	         case 5:
	         case 6:
	         case 7:
	         case 8:
	         case 9:
	         case 10:
	         case 11:
	         case 12:
	         case 13:
	         case 14:
	         case 15:
	         case 16:
	         case 17:
	         case 18:
	         case 19:
	         case 20:
	         case 22:
	         default:
	               int index;
	               for (index = 0; index < background.length; ++index) {
	                     // Tiles each layer across the 240-pixel width from a start in
	                     // (-frameLimits, 0]; phase 50 and limit 64 draw at -50, 14, 78, 142 and
	                     // 206. frameLimits must be positive, because 0 throws on % and a negative
	                     // step never ends the loop.
	                     frameOffsets[index] = (short) (-(animPhases[index] % frameLimits[index]));

	                     while (frameOffsets[index] < 240) {
	                           // A speed of -1 pins the layer at x 0, but the loop still steps
	                           // through the same repeat count.
	                           if (animSpeeds[index] == -1) {
	                                 graphics.drawImage(background[index], 0, layerY[index], 20);
	                           } else {
	                                 graphics.drawImage(background[index], frameOffsets[index], layerY[index], 20);
	                           }

	                           frameOffsets[index] += frameLimits[index];
	                     }
	               }
	               break;
	         case 2:
	               graphics.setColor(131457);
	               graphics.fillRect(0, 0, 240, 320);
	               break;
	         case 4:
	         case 21:
	               drawBackdropScene(graphics);
	               break;
	         case 23:
	               Draw.drawBackdrop(graphics);
	               if (background.length > 1) {
	                     graphics.drawImage(background[0], 0, 0, 20);
	                     graphics.drawImage(background[1], 0, 320 - background[1].getHeight(), 20);
	               }
	               break;
	         case 3:
	               for (int layer = 0; layer < 2; ++layer) {
	                     frameOffsets[layer] = (short) (-(animPhases[layer] % frameLimits[layer]));

	                     while (frameOffsets[layer] < 240) {
	                           if (animSpeeds[layer] == -1) {
	                                 graphics.drawImage(background[layer], 0, layerY[layer], 20);
	                           } else {
	                                 graphics.drawImage(background[layer], frameOffsets[layer], layerY[layer], 20);
	                           }

	                           frameOffsets[layer] += frameLimits[layer];
	                     }
	               }

	               if (scrollCounter > 240) {
	                     scrollCounter = -200;
	               } else {
	                     scrollCounter += 4;
	               }

	               ++animFrame;
	               // Loops through the rows of animFrameRects, one frame per draw, and repeats the
	               // frame four times 62 pixels apart.
	               if (animFrame >= animFrameRects.length) {
	                     animFrame = 0;
	               }

	               graphics.setClip(0, 0, 240, 320);
	               for (int i = 0; i < 4; ++i) {
	                     Draw.drawRegion(graphics,
	                           animFrameRects[animFrame][0], animFrameRects[animFrame][1],
	                           animFrameRects[animFrame][2], animFrameRects[animFrame][3],
	                           62 * i, 150, 0, background[2]
	                     );
	               }

	               graphics.setClip(0, 0, 240, 320);

	               graphics.drawImage(background[3], 34 - scrollCounter, 16, 20);
	               graphics.drawImage(background[4], 128 - scrollCounter, 63, 20);
	         }

	   }

	   private void drawBackdropScene(Graphics graphics) {
	         // The scene scrolls at 1/18 of the camera, so cameraX 360 shifts it 20 pixels.
	         int offsetX = cameraX / 18;

	         int offsetY = 0;
	         if (displayState == 3) {
	               offsetY = 0;
	         } else if (screenId == 21) {
	               offsetY = 0;
	         } else {
	               // Vertical parallax is used only outside display state 3 and screen 21; scrollY
	               // 240 gives 2 pixels.
	               offsetY = (270 - camera.scrollY) / 15;
	         }

	         // flagTable entries are used as background indices, so each must be a valid index
	         // into background.
	         ++frameSeqIndex;
	         if (frameSeqIndex >= flagTable.length) {
	               frameSeqIndex = 0;
	         }

	         ++scrollCounter;

	         if (scrollCounter > 352) {
	               scrollCounter = -352;
	         }

	         // Sky colour covers the top 290 rows and a ground strip the last 30.
	         graphics.setColor(6280);
	         graphics.fillRect(0, 0, 240, 290);
	         graphics.setColor(2125928);
	         graphics.fillRect(0, 290, 240, 30);
	         graphics.setClip(0, 0, 240, 320);

	         // background[3] is drawn at x 176 and its 176x304 region again at x 0 with transform
	         // 1, so the two halves meet at x 176.
	         graphics.drawImage(background[3], 176 - offsetX, 0 - offsetY, 20);
	         Draw.drawRegion(graphics, 0, 0, 176, 304, 0 - offsetX, 0 - offsetY, 1, background[3]);

	         Draw.drawRegion(graphics, 0, 0, 148, 244, 3 - offsetX, 59 - offsetY, 1,
	               background[flagTable[frameSeqIndex]]);
	         Draw.drawRegion(graphics, 0, 0, 148, 244, 201 - offsetX, 59 - offsetY, 0,
	               background[flagTable[frameSeqIndex]]);

	         graphics.setClip(0, 0, 240, 320);

	         graphics.drawImage(background[4], 55 - scrollCounter - offsetX, 59, 20);
	         graphics.drawImage(background[5], 12 - scrollCounter - offsetX, 88, 20);
	   }

	   private void drawMapTiles(Graphics graphics) {
	         // The +1 keeps a partly visible column or row; with cameraX 40 the columns run from 2
	         // up to, but not including, 18, before clamping to the map.
	         int btmRight_Col = (cameraX + 240) / 16 + 1;
	         int btmRight_row = (cameraY2 + 320) / 16 + 1;
	         int topLeft_Col = cameraX / 16;
	         int topLeft_row = cameraY2 / 16;

	         // Both ends are clamped to the map, so a negative camera position starts at cell 0
	         // and the exclusive end never passes mapWidth or mapHeight.
	         drawMapRegion(
	               graphics,
	               topLeft_Col < 0 ? 0 : topLeft_Col,
	               topLeft_row < 0 ? 0 : topLeft_row,
	               btmRight_Col > mapWidth ? mapWidth : btmRight_Col,
	               btmRight_row > mapHeight ? mapHeight : btmRight_row
	         );
	   }

	   private void drawMapRegion(Graphics graphics, int x1, int y1, int x2, int y2) {
	         int screenY;
	         int screenX;
	         int tileId;

	         // Out-of-map bounds draw nothing instead of indexing outside animLoops.
	         if (x1 >= 0 && x2 <= (this.mapWidth) && y1 >= 0 && y2 <= this.mapHeight) {
	               for (int row = y1; row < y2; ++row) {
	                     screenY = row * 16 - cameraY2;

	                     for (int col = x1; col < x2; ++col) {
	                           screenX = col * 16 - cameraX;
	                           // The map is a row-major byte array mapWidth cells wide; the sign
	                           // of each cell carries through to tileId, and even entries of
	                           // cachedBytesT, at (|tile| - 1) * 2, hold the tile ids.
	                           byte tile = this.animLoops[row * mapWidth + col];
	                           tileId = (tile >= 0) ? this.cachedBytesT[(tile - 1) << 1]
	                                         : -this.cachedBytesT[(absOf(tile) - 1) << 1];

	                           // Ids whose magnitude is below cachedBytesS.length are plain tiles;
	                           // ids at or below -cachedBytesS.length are two-layer tiles; id 0
	                           // and positive ids at or above the length draw nothing.
	                           boolean isTile = (absOf(tileId) < this.cachedBytesS.length ? true : false) & (tileId != 0);
	                           if (isTile) {
	                                 drawTile(graphics, tileId, screenX, screenY);
	                           } else if (tileId <= -this.cachedBytesS.length) {
	                                 // two-layer tile, both layers come from tileLookup
	                                 int idx = 127 - absOf(tileId);
	                                 drawTile(graphics, this.tileLookup[idx][0], screenX, screenY);
	                                 drawTile(graphics, this.tileLookup[idx][1], screenX, screenY);
	                           }
	                     }

	               }
	         }
	   }

	   /**
	    * Draws one 16x16 cell from the highlightImage atlas; cachedBytesS holds 1-based cell
	    * numbers and lastState is the atlas width in cells, so it must not be 0.
	    */
	   private void drawTile(Graphics graphics, int tileId, int x, int y) {
	         // With lastState 8, cell 13 is read from x (12 % 8) * 16 = 64, y (12 / 8) * 16 = 16.
	         if (tileId > 0) {
	               Draw.drawRegion(graphics,
	                     (this.cachedBytesS[tileId] - 1) % this.lastState * 16,
	                     (this.cachedBytesS[tileId] - 1) / this.lastState * 16,
	                     16, 16, x, y, 0, this.highlightImage);
	         } else {
	               // negative tile ids are drawn mirrored
	               Draw.drawRegion(graphics,
	                     (this.cachedBytesS[absOf(tileId)] - 1) % this.lastState * 16,
	                     (this.cachedBytesS[absOf(tileId)] - 1) / this.lastState * 16,
	                     16, 16, x, y, 1, this.highlightImage);
	         }

	   }

	   private void updateTransition(Graphics graphics) {
	         if (gameState == 8 || gameState == 9) {
	               if (keyHeld) {
	                     // Holding the key lowers fadeOffset by 8 per frame and releasing raises
	                     // it by 4 up to 32; from 32, four held frames reach 0 and the fifth
	                     // starts action 0.
	                     if (fadeOffset == 0) {
	                           startAction((byte) 0);
	                           return;
	                     }

	                     fadeOffset -= 8;
	               }

	               if (fadeOffset != 32) {
	                     if (!keyHeld) {
	                           fadeOffset += 4;
	                     }
	               }
	         }
	   }

	   private void drawSpecialEffect(Graphics graphics) {
	         if (cameraTarget.frameData == null) {
	               return;
	         }

	         // Only frame ids 104 and 105 draw a portrait, with true passed for 104.
	         if (cameraTarget.frameData[0] == 104 || cameraTarget.frameData[0] == 105) {
	               Draw.drawPortrait(graphics, cameraTarget.frameData[0] == 104, 25);
	         }

	   }

	   private void drawDemoEffect(Graphics graphics) {
	         int debug = 0;

	         try {
	               // Screen 1 never runs the hold check; screen 3 runs it only in game state 4,
	               // and other screens in states 4 and 5.
	               if (screenId == 1) {
	                     return;
	               }

	               if (screenId == 3) {
	                     if (gameState == 4) {
	                           if (keyHeld) {
	                                 // Same hold-to-confirm pattern: -10 per held frame and +6 per
	                                 // released frame up to 30, so from 30 the fourth held frame
	                                 // starts action 0.
	                                 if (comboCount == 0) {
	                                       startAction((byte) 0);
	                                       return;
	                                 }

	                                 comboCount -= 10;
	                           }

	                           if (comboCount != 30) {
	                                 if (!keyHeld) {
	                                       comboCount += 6;
	                                 }

	                                 return;
	                           }

	                           return;
	                     }

	                     return;
	               }

	               if (gameState != 4 && gameState != 5) {
	                     return;
	               }

	               graphics.setColor(16777215);
	               graphics.setClip(0, 0, 240, 320);
	               if (keyHeld) {
	                     if (comboCount == 0) {
	                           startAction((byte) 0);
	                           return;
	                     }

	                     comboCount -= 10;
	               }

	               if (comboCount != 30) {
	                     if (keyHeld) {
	                           return;
	                     }

	                     comboCount += 6;
	               }
	         } catch (Exception ex) {
	               System.out
	                     .println("drawDemoEffect error =  " + ex + "debug = " + debug);
	         }

	   }
	}
