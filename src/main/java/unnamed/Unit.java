package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit extends Sprite
{
		public int waitTime = 0;
		public boolean stopped;
		public int weight;
		public short stateParam;
		public boolean hurt = false;
		public int range = 20;

		/**
		 * Row layout is [x, y, anim, weight, w, h, stateParam, velY], and the sprite set is always
		 * 14. weight passes through a byte cast.
		 */
		public void loadSprite(int index)
		{
				short[] map = ResourceLoader.objectCellsA[index];
				posX = map[0];
				posY = map[1];
				pc = 14;
				animId = (byte)map[2];
				weight = (byte)map[3];
				width = map[4];
				height = map[5];
				stateParam = map[6];
				velY = map[7];
				stopped = false;
				active = true;
		}

		public void update()
		{
				advanceFrame();
		}

		public void draw(Graphics g) {
				super.draw(g);
		}

		public final boolean isAnimFinished()
		{
				// True once frameCounter passes the last frame; Sprite.draw's updateFrame then
				// wraps it back.
				if (frameCounter > ResourceLoader.drawLayerC[pc][animId].length - 1) {
						return true;
				}
				return false;
		}
}
