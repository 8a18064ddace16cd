package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
		public int posX;
		public int posY;
		public int prevX;
		public int prevY;
		public int nextX;
		public int nextY;
		public int velX;
		public int velY;
		public int pc;
		public int animSet;
		public int screenX = 0;
		public int screenY = 0;
		public short[] frameSeq;
		public short frame;
		public short animId;
		public short frameCounter;
		public short width;
		public short height;
		public boolean onGround = false;
		public byte groundIndex;
		public int groundY;
		public boolean active;
		public boolean visible = true;
		public static GameCanvas game;
		public static ResourceLoader data;
		public byte drawMode = 0;
		public int lastImageId;

		public static final void bindGame(GameCanvas game, Draw render, ResourceLoader data)
		{
				Sprite.game = game;
				Sprite.data = data;
		}

		/**
		 * A null box never hits. The comparisons are strict, so rectangles that only share an edge
		 * do not count.
		 */
		public static final boolean hitsRect(int x, int y, int w, int h, int[] box)
		{
				if (box == null) {
						return false;
				}

				int bx = box[0];
				int by = box[1];
				int bw = box[2];
				int bh = box[3];
				return (x < bx + bw) && (x + w > bx) && (y < by + bh) && (y + h > by);
		}

		/**
		 * Strict overlap test like hitsRect; either array null gives false.
		 */
		public static final boolean rectsIntersect(int[] a, int[] b)
		{
				if ((a == null) || (b == null)) {
						return false;
				}

				int ax = a[0];
				int ay = a[1];
				int aw = a[2];
				int ah = a[3];
				int bx = b[0];
				int by = b[1];
				int bw = b[2];
				int bh = b[3];
				return (ax < bx + bw) && (ax + aw > bx) && (ay < by + bh) && (ay + ah > by);
		}

		public static final boolean boxesIntersect(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH)
		{
				return rectsIntersect(new int[] { aX, aY, aW, aH }, new int[] { bX, bY, bW, bH });
		}

		/**
		 * The offset comes from spriteOffsets and the size from spriteSizes, both as pairs at
		 * animId*2.
		 */
		public int[] getBounds()
		{
				return new int[] { posX + ResourceLoader.spriteOffsets[pc][(animId << 1)], posY + ResourceLoader.spriteOffsets[pc][(animId << 1) + 1], ResourceLoader.spriteSizes[pc][(animId << 1)], ResourceLoader.spriteSizes[pc][(animId << 1) + 1] };
		}

		/**
		 * The box that collision passes test against; by default the same as getBounds.
		 */
		public int[] getHitBox()
		{
				return getBounds();
		}

		public void advanceFrame()
		{
				frameCounter += 1;
		}

		/**
		 * Zero counts as non-negative, so (0, 0) gives 0. draw uses this on the signs of a part's
		 * image and layer refs as the mirror flag.
		 */
		public static final byte quadrant(int x, int y)
		{
				if ((x >= 0) && (y >= 0))
						return 0;
				if ((x >= 0) && (y < 0))
						return 1;
				if ((x < 0) && (y >= 0)) {
						return 2;
				}
				return 3;
		}

		public final void setAnim(int i)
		{
				frameCounter = 0;
				frame = ResourceLoader.spriteSequences[pc][i][frameCounter];
				animId = (byte)i;
		}

		/**
		 * Past the last frame, set 5 holds its final frame and every other set loops to frame 0.
		 */
		public final void updateFrame() {
				if (frameCounter > ResourceLoader.spriteSequences[pc][animId].length - 1) {
						if (pc == 5) {
								frameCounter = (short)(ResourceLoader.spriteSequences[pc][animId].length - 1);
								return;
						}
						frameCounter = 0;
				}
				frame = ResourceLoader.spriteSequences[pc][animId][frameCounter];
		}

		public short[] getExtraFrame() {
				return null;
		}

		public void onDrawPart() {
		}

		public abstract void update();

		public void draw(Graphics g)
		{
				// stage records how far drawing got for the error log; a throw abandons the
				// remaining parts of this sprite.
				int stage = 0;
				try {
						updateFrame();
						int imageId = 0;
						byte mirrorFlag = 0;
						short[] frameRefs = null;
						short[] frameLayer = null;
						// The frame table depends on pc: 14..16 use drawLayerE, 17..22 and 5 use
						// drawLayerF, 23 and up use drawLayerG, and the rest use drawLayerB.
						if ((pc >= 14) && (pc < 17) && (pc != 5)) {
								frameRefs = ResourceLoader.drawLayerE[pc][frame];
						}
						else if (((pc >= 17) && (pc < 23)) || (pc == 5)) {
								frameRefs = ResourceLoader.drawLayerF[pc][frame];
						}
						else if (pc >= 23) {
								frameRefs = ResourceLoader.drawLayerG[pc][frame];
						}
						else {
								frameRefs = ResourceLoader.drawLayerB[pc][frame];
						}
						stage = 1;
						// Parts come in groups of 4: signed image id, signed layer number, dx, dy;
						// a trailing partial group is ignored. Layer numbers start at 1, because 0
						// would index -1.
						for (int k = 0; k < frameRefs.length / 4; k++) {
								int base = k * 4;
								stage = 2;
								frameLayer = ResourceLoader.spriteCells[pc][(Math.abs(frameRefs[(base + 1)]) - 1)];
								mirrorFlag = quadrant(frameRefs[base], frameRefs[(base + 1)]);
								imageId = Math.abs(frameRefs[base]);
								lastImageId = frameRefs[base];
								Image img = findImage(imageId);
								stage = 3;
								switch (drawMode) {
								case 0:
										stage = 4;
										screenX = (posX + frameRefs[(base + 2)] - game.cameraX);
										screenY = (posY + frameRefs[(base + 3)] - game.cameraY);
										stage = 41;
										onDrawPart();
										if (getExtraFrame() == null) {
												stage = 42;
												Draw.drawFrame(g, frameLayer, screenX, screenY, mirrorFlag, img);
										} else {
												stage = 43;
												Draw.drawFrameClipped(g, frameLayer, screenX, screenY, mirrorFlag, img, getExtraFrame());
										}
										break;
								case 1:
										stage = 5;
										// Horizontal mirror: dx and the part width frameLayer[2]
										// are subtracted, so the part ends dx left of posX. Mode 2
										// does the same vertically with frameLayer[3].
										screenX = (posX - frameRefs[(base + 2)] - frameLayer[2] - game.cameraX);
										screenY = (posY + frameRefs[(base + 3)] - game.cameraY);
										onDrawPart();
										Draw.drawFrameMirrored(g, frameLayer, screenX, screenY, mirrorFlag, img);
										break;
								case 2:
										stage = 6;
										screenX = (posX + frameRefs[(base + 2)] - game.cameraX);
										screenY = (posY - frameRefs[(base + 3)] - frameLayer[3] - game.cameraY);
										onDrawPart();
										Draw.drawFrameFlipped(g, frameLayer, screenX, screenY, mirrorFlag, img);
								}
						}
				} catch (Exception err) {
						System.out.println("draw err0r " + err + ",pc = " + pc + ",frameIndex " + frame + ",testImageIndex " + lastImageId + " debug " + stage);
				}
		}

		/**
		 * Ids 123-126 map to worldMapImages 8-11 and 127 to airImages[4]. Any other id indexes
		 * tileImages directly, and a null image is logged and returned.
		 */
		public final Image findImage(int imageId)
		{
				Image img = null;
				switch (imageId)
				{
				case 123:
						img = game.worldMapImages[8];
						break;
				case 124:
						img = game.worldMapImages[9];
						break;
				case 125:
						img = game.worldMapImages[10];
						break;
				case 126:
						img = game.worldMapImages[11];
						break;
				case 127:
						img = game.airImages[4];
						break;
				default:
						img = game.tileImages[imageId];
				}

				if (img != null) {
						return img;
				}
				System.out.println("findImage error = ex = " + imageId + " SP = " + (GameCanvas.screenId + 1));
				return null;
		}

		/**
		 * Rows are [x, y, w, h, slopeDir, curve]. Returns 0 on landing, with groundY,
		 * groundIndex and onGround set, and -1 otherwise. The scan stops at the first row
		 * containing nextX/nextY, even if that row does not land.
		 */
		public int findPlatform()
		{
				if (ResourceLoader.slopeRows == null) {
						return -1;
				}

				int rx = 0;
				int ry = 0;
				int rw = 0;
				int rh = 0;
				int slopeDir = 0;
				int curve = 0;
				int hit = -1;
				this.groundY = 0;

				for (int i = 0; i < ResourceLoader.slopeRows.length; i++) {
						rx = ResourceLoader.slopeRows[i][0];
						ry = ResourceLoader.slopeRows[i][1];
						rw = ResourceLoader.slopeRows[i][2];
						rh = ResourceLoader.slopeRows[i][3];
						slopeDir = ResourceLoader.slopeRows[i][4];
						curve = ResourceLoader.slopeRows[i][5];
						if ((nextX < rx) || (nextX > rx + rw) || (nextY < ry) || (nextY > ry + rh)) {
								// Stepping off the platform it stands on, while not rising, snaps
								// nextY to the edge height. slopeDir 1 uses the bottom on the
								// right and the top on the left; other values reverse this.
								if ((velY >= 0) && (onGround) && (groundIndex == i)) {
										if (nextX > rx + rw) {
												if (slopeDir == 1)
														nextY = (ry + rh);
												else
														nextY = ry;
										}
										else if (nextX < rx) {
												if (slopeDir == 1)
														nextY = ry;
												else
														nextY = (ry + rh);
										}
								}
						}
						else {
								// a square platform rises linearly; others take their height from a curve table
								int scanX = rw == rh ? nextX - rx : nextX - rx <= 0 ? 0 : nextX - rx;
								int yFromPoly = rw == rh ? scanX : ResourceLoader.slopeCurves[curve][scanX];
								// slopeDir 0 measures the surface up from the bottom, and other
								// values measure it down from the top. Example: a square at ry 100
								// with rh 20 and scanX 5 gives 115 or 105.
								groundY = (slopeDir == 0 ? ry + rh - yFromPoly : ry + yFromPoly);
								boolean intersect = false;
								// Contact tolerance is 5 px when falling or still, and 13 px when
								// moving sideways without falling, so walking down a slope keeps
								// contact.
								if (velY > 0) {
										if (nextY >= groundY + -5)
												intersect = true;
								} else if (velX != 0) {
										if (nextY >= groundY + -13)
												intersect = true;
								} else if (nextY >= groundY + -5) {
										intersect = true;
								}
								if (intersect) {
										hit = i;
										groundIndex = (byte)i;
										onGround = true;
								}
								break;
						}
				}

				if (hit != -1) {
						return 0;
				}
				return -1;
		}
}
