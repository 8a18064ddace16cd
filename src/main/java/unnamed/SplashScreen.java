package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The water of the hub (screen 0). The image "back/water" lies along the bottom of the hub's map,
 * repeated across its width, and each of its rows is shifted sideways a little by a wave that
 * runs down the rows, so the surface ripples.
 */
public final class SplashScreen
{
		/**
		 * Sideways shift of a row, picked by row plus the wave phase.
		 */
		private static final byte[] waveOffsets = {0, 1, 2, 2, 1, 0, -1, -2, -2, -1};
		private static boolean ready = false;
		private static Image water = null;
		private static int wavePhase = 0;

		/**
		 * Built once by the GameCanvas constructor; from then on ResourceLoader may load the water.
		 */
		public SplashScreen()
		{
				ready = true;
		}

		public static final boolean isReady()
		{
				return ready;
		}

		public static final void applyWater(Image image)
		{
				water = image;
		}

		/**
		 * Draws nothing until applyWater has run. The water moves with the camera
		 * (GameCanvas.cameraX / cameraY) and the wave moves one row every two frames.
		 */
		public static final void draw(Graphics graphics)
		{
				if (water == null) {
						return;
				}
				GameCanvas game = GameCanvas.instance;
				int width = water.getWidth();
				int height = water.getHeight();
				int top = game.mapHeight * 16 - height - game.cameraY;
				wavePhase++;
				if ((top >= 320) || (top + height <= 0)) {
						return;
				}
				Draw.resetClip(graphics);
				for (int row = 0; row < height; row++) {
						int shift = waveOffsets[(row + wavePhase / 2) % waveOffsets.length];
						// The first copy starts at or left of x 0, whatever the sign of the camera.
						int x = -((game.cameraX + shift) % width);
						if (x > 0) {
								x -= width;
						}
						for (; x < 240; x += width) {
								graphics.drawRegion(water, 0, row, width, 1, 0, x, top + row, 20);
						}
				}
		}
}
