package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit extends Sprite
{
		public int flashTicks = 0;
		public boolean awake;
		public int type;
		public short subCode;
		public boolean triggered = false;
		public int range = 20;

		/**
		 * Row layout is [x, y, anim, type, w, h, subCode, velY], and the sprite set is always
		 * 14. type passes through a byte cast.
		 */
		public void loadSprite(int index)
		{
				short[] row = ResourceLoader.doorRows[index];
				posX = row[0];
				posY = row[1];
				pc = 14;
				animId = (byte)row[2];
				type = (byte)row[3];
				width = row[4];
				height = row[5];
				subCode = row[6];
				velY = row[7];
				awake = false;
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
				if (frameCounter > ResourceLoader.spriteSequences[pc][animId].length - 1) {
						return true;
				}
				return false;
		}
}
