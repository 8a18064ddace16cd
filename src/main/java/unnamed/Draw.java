package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers and the game tables kept beside them. Draw flip codes are 0 none,
 * 1 horizontal mirror, 2 vertical flip and 3 both; a part's code is Sprite.quadrant of its refs,
 * so a negative layer ref mirrors the part and a negative image ref flips it.
 */
public final class Draw
{
		/**
		 * Battle zone state per ResourceLoader.zoneRows row (a byte index, so 128 rows): -1 not
		 * triggered, 0 fight running, 2 cleared.
		 */
		public static byte[] zoneStates = new byte[128];
		/** 1 once the demo with that id has played; saved by ResourceLoader.savePersonInfo. */
		public static byte[] demoFlags = new byte[25];
		/** Demo played on entering the hub while the task is not received yet, per task; -1 none. */
		public static byte[] taskActions = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		/** Demo played on entering a scene, per scene 0..25; -1 none. */
		public static byte[] sceneActions = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		/**
		 * Shake offsets per direction row, applied from the index given to startScroll down to 0.
		 * Each row is pairs of opposite moves, so the view ends where it started.
		 */
		public static byte[][] scrollTableX = { { 2, -2, 4, -4 }, { 2, -2, 4, -4, 6, -6 } };
		public static byte[][] scrollTableY = { { 2, -2, 4, -4, 6, -6, 8, -8 }, { 2, -2, 4, -4, 6, -6 }, { 2, -2, 4, -4 }, { 2, -2, 4, -4 }, { 2, -2, 4, -4, 6, -6 }, { 2, -2, 4, -4, 6, -6, 8, -8 } };
		/**
		 * Key hints for the digit keys: frameIndexTable[key - '0'] is a frame sequence, a frame in
		 * frameCommands is one part (0, 1-based part, dx, dy) centred on the hint point, and
		 * imageParts are 20x20 cells of image 28: row 0 the keys 0-9 up, row 1 pressed.
		 */
		public static byte[][] frameIndexTable = new byte[10][];
		public static short[][] frameCommands = new short[20][];
		public static short[][] imageParts = new short[20][];
		/** Drop types for a dying boss's later drops; -1 drops nothing. */
		public static byte[] dropTypes = { 2, 13, -1 };
		/** In-game menu tabs: system, tasks, attributes, arms. */
		public static String[] labels = { "\u7cfb\u7edf", "\u4efb\u52a1", "\u5c5e\u6027", "\u88c5\u5907" };
		/** Screen fill colours that GameCanvas's drawFade shows one per frame. */
		public static int[] colors = { 0xFFFFFF, 0 };
		/** Opacity of the black fade overlay, 0 clear to 255 black. */
		public static int alpha;
		/** Set by GameCanvas for each level (false, 20); nothing reads them. */
		public static boolean flashing;
		public static int step;

		private static final int[] TRANSFORMS = { 0, 2, 1, 3 };
		private static final Random rand = new Random();
		private static final int[] ticks = new int[10];
		private static int[] shade;
		private static int shadeAlpha = -1;

		static {
				for (int i = 0; i < zoneStates.length; i++) {
						zoneStates[i] = -1;
				}
				for (int k = 0; k < 10; k++) {
						frameIndexTable[k] = new byte[] { (byte)k, (byte)k, (byte)k, (byte)k, (byte)(k + 10), (byte)(k + 10), (byte)(k + 10), (byte)(k + 10) };
				}
				for (int p = 0; p < 20; p++) {
						imageParts[p] = new short[] { (short)(p % 10 * 20), (short)(p / 10 * 20), 20, 20 };
						frameCommands[p] = new short[] { 0, (short)(p + 1), -10, -10 };
				}
		}

		/**
		 * GameCanvas keeps one instance and hands it to Sprite.bindGame; every member is static.
		 */
		public Draw()
		{
		}

		public static final void resetClip(Graphics g)
		{
				g.setClip(0, 0, 240, 320);
		}

		/**
		 * A rectangle running past the image's right edge is cut there: GameCanvas.drawLoadingBar
		 * draws its fill 18 px past the progress, which reaches the bar image's width.
		 */
		private static void blit(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int flip)
		{
				g.drawRegion(img, sx, sy, Math.min(w, img.getWidth() - sx), h, TRANSFORMS[flip & 3], dx, dy, Graphics.TOP | Graphics.LEFT);
		}

		public static final void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int flip, Image img)
		{
				blit(g, img, sx, sy, w, h, dx, dy, flip);
		}

		/**
		 * Draws value with cell d of a digit strip for digit d. mode & 3 aligns the number on x:
		 * 1 centred (so Graphics.HCENTER | TOP centres too), 2 left edge, 3 right edge.
		 */
		public static final void drawDigits(Graphics g, Image img, int x, int y, int cw, int ch, int value, int mode)
		{
				String digits = String.valueOf(value);
				int w = digits.length() * cw;
				if ((mode & 3) == 1) {
						x -= w >> 1;
				} else if ((mode & 3) == 3) {
						x -= w;
				}
				for (int i = 0; i < digits.length(); i++) {
						blit(g, img, (digits.charAt(i) - '0') * cw, 0, cw, ch, x + i * cw, y, 0);
				}
		}

		public static final int imageWidth(Image img)
		{
				return img.getWidth();
		}

		public static final int imageHeight(Image img)
		{
				return img.getHeight();
		}

		/**
		 * Cells run left to right, then down, as many across as the image holds: a full-width cell
		 * makes a vertical strip.
		 */
		public static final void drawFrame(Graphics g, int x, int y, int cw, int ch, int frame, Image img)
		{
				int cols = Math.max(1, img.getWidth() / cw);
				blit(g, img, frame % cols * cw, frame / cols * ch, cw, ch, x, y, 0);
		}

		/** rect is {srcX, srcY, w, h}; quad is the part's flip code. */
		public static final void drawFrame(Graphics g, short[] rect, int x, int y, int quad, Image img)
		{
				blit(g, img, rect[0], rect[1], rect[2], rect[3], x, y, quad);
		}

		/** For a sprite facing the other way: the part's flip code gains a horizontal mirror. */
		public static final void drawFrameMirrored(Graphics g, short[] rect, int x, int y, int quad, Image img)
		{
				blit(g, img, rect[0], rect[1], rect[2], rect[3], x, y, quad ^ 1);
		}

		/** For a sprite drawn upside down: the part's flip code gains a vertical flip. */
		public static final void drawFrameFlipped(Graphics g, short[] rect, int x, int y, int quad, Image img)
		{
				blit(g, img, rect[0], rect[1], rect[2], rect[3], x, y, quad ^ 2);
		}

		/** As drawFrame, shown only inside area = {x, y, w, h} on screen; the clip is restored. */
		public static final void drawFrameClipped(Graphics g, short[] rect, int x, int y, int quad, Image img, short[] area)
		{
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				g.clipRect(area[0], area[1], area[2], area[3]);
				blit(g, img, rect[0], rect[1], rect[2], rect[3], x, y, quad);
				g.setClip(cx, cy, cw, ch);
		}

		/**
		 * Covers the screen with black at the current alpha, then moves alpha one step towards
		 * black (fadeOut) or towards clear.
		 */
		public static final void drawShade(Graphics g, boolean fadeOut, int speed)
		{
				if (alpha > 0) {
						if (shade == null) {
								shade = new int[240 * 40];
						}
						if (shadeAlpha != alpha) {
								shadeAlpha = alpha;
								for (int i = 0; i < shade.length; i++) {
										shade[i] = alpha << 24;
								}
						}
						resetClip(g);
						for (int y = 0; y < 320; y += 40) {
								g.drawRGB(shade, 0, 240, 0, y, 240, 40, true);
						}
				}
				alpha = fadeOut ? Math.min(255, alpha + speed) : Math.max(0, alpha - speed);
		}

		/**
		 * Starts a screen-space layer (1 the menu, 2 play and credits) from the full-screen clip, so
		 * a clip left by an earlier pass does not cut it.
		 */
		public static final void prepareLayer(Graphics g, int mode)
		{
				resetClip(g);
		}

		/** Ends the layer with the full-screen clip, which the fade overlay drawn next needs. */
		public static final void finishLayer(Graphics g)
		{
				resetClip(g);
		}

		public static final void drawDebugInfo(Graphics g)
		{
				Runtime rt = Runtime.getRuntime();
				resetClip(g);
				g.setColor(0xFFFFFF);
				g.drawString("mem " + rt.freeMemory() / 1024 + "/" + rt.totalMemory() / 1024 + "K", 2, 2, Graphics.TOP | Graphics.LEFT);
		}

		/**
		 * An arrow head 4 px deep and 8 px across, in the box right of and around (x, y): dir 0 up,
		 * 1 down, 2 left, 3 right.
		 */
		public static final void drawMarker(Graphics g, int x, int y, int dir, int color)
		{
				g.setColor(color);
				switch (dir) {
				case 0:
						g.fillTriangle(x, y, x - 4, y + 4, x + 4, y + 4);
						break;
				case 1:
						g.fillTriangle(x, y + 4, x - 4, y, x + 4, y);
						break;
				case 2:
						g.fillTriangle(x, y, x + 4, y - 4, x + 4, y + 4);
						break;
				default:
						g.fillTriangle(x + 4, y, x, y - 4, x, y + 4);
				}
		}

		/**
		 * A w x h silhouette of src in color: src sits centred across and on the bottom edge,
		 * white (0xFFFFFF) pixels and the margin stay transparent.
		 */
		public static final Image makeSilhouette(Image src, int color, int w, int h)
		{
				int sw = src.getWidth();
				int sh = src.getHeight();
				int[] in = new int[sw * sh];
				src.getRGB(in, 0, sw, 0, 0, sw, sh);
				int[] out = new int[w * h];
				int ox = (w - sw) >> 1;
				int oy = h - sh;
				for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
								int px = x - ox;
								int py = y - oy;
								if ((px >= 0) && (px < sw) && (py >= 0) && (py < sh) && ((in[py * sw + px] & 0xFFFFFF) != 0xFFFFFF)) {
										out[y * w + x] = 0xFF000000 | color;
								}
						}
				}
				return Image.createRGBImage(out, w, h, true);
		}

		/** A copy of img with each pixel's alpha scaled by a / 255, so transparent stays transparent. */
		public static final Image withAlpha(Image img, int a)
		{
				int w = img.getWidth();
				int h = img.getHeight();
				int[] rgb = new int[w * h];
				img.getRGB(rgb, 0, w, 0, 0, w, h);
				for (int i = 0; i < rgb.length; i++) {
						rgb[i] = ((rgb[i] >>> 24) * a / 255 << 24) | (rgb[i] & 0xFFFFFF);
				}
				return Image.createRGBImage(rgb, w, h, true);
		}

		/**
		 * The step of ResourceLoader.angleTable, a 40-step table read as (t[i], t[(i + 10) % 40]),
		 * whose vector points most nearly along (dx, dy). Being taken from the table itself, it
		 * fits whatever phase the table has.
		 */
		public static final int angleOf(int dx, int dy)
		{
				byte[] t = ResourceLoader.angleTable;
				int best = 0;
				int bestDot = Integer.MIN_VALUE;
				for (int i = 0; i < 40; i++) {
						int dot = dx * t[i] + dy * t[(i + 10) % 40];
						if (dot > bestDot) {
								bestDot = dot;
								best = i;
						}
				}
				return best;
		}

		/** 0 to n - 1. */
		public static final int random(int n)
		{
				return rand.nextInt(n);
		}

		/** lo to hi, both included. */
		public static final int randomBetween(int lo, int hi)
		{
				return lo + rand.nextInt(hi - lo + 1);
		}

		/**
		 * A per-slot ticker: each call counts once on the slot, and the result 0..3 moves on every
		 * delay + 1 calls (delay 0 every call).
		 */
		public static final int cycleFrame(int slot, int delay)
		{
				int period = delay + 1;
				int t = ticks[slot];
				ticks[slot] = (t + 1) % (period * 4);
				return t / period;
		}

		/** Restarts every cycleFrame ticker. */
		public static final void reset()
		{
				for (int i = 0; i < ticks.length; i++) {
						ticks[i] = 0;
				}
		}
}
