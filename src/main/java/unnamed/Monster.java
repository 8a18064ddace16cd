package unnamed;

public final class Monster extends Unit
		implements Entity
{
		public int mode;

		/**
		 * Reads row idx of doorRows as [x, y, mode, type]. The sprite set is always pc 5
		 * with animation 0, and the size is read from that set's first spriteSizes pair.
		 */
		public final void loadSprite(int idx)
		{
				short[] monsterData = ResourceLoader.doorRows[idx];
				pc = 5;
				animId = 0;
				posX = monsterData[0];
				posY = monsterData[1];
				// The byte cast wraps values above 127 to negative ones before widening back to
				// int.
				mode = (byte)monsterData[2];
				type = monsterData[3];
				// spriteSizes holds (width, height) pairs per animation, at animId*2 and
				// animId*2+1.
				width = ResourceLoader.spriteSizes[pc][(animId << 1)];
				height = ResourceLoader.spriteSizes[pc][(animId << 1) + 1];
				awake = false;
				active = true;
		}

		public final void update()
		{
				super.update();
		}

		public final boolean isAwake() { return this.awake; }

		public final int[] getBounds()
		{
				return new int[] { posX, posY, width, height };
		}

		public final boolean isActive() {
				return this.active;
		}

		public final int getHeight() {
				return 0;
		}

		public final int getWidth()
		{
				return 0;
		}

		public final int getX() {
				return 0;
		}

		public final int getY() { return 0; }

		public final void setAwake(boolean b)
		{
				awake = b;
		}

		public final void showAnim(int i)
		{
		}

		public final int getLinkId()
		{
				return 0;
		}

		public final int getDamage() { return 0; }

		public final void setActive(boolean b)
		{
		}

		public final int getMode()
		{
				return mode;
		}

		public final int getType() { return type; }

		public final int getKind() {
				return 0;
		}

		public final int getHits() {
				return 0;
		}

		public final int getDefaultFrame() { return 0; }

		public final void setFlash(int i)
		{
		}

		public final void setLocked(boolean b)
		{
		}

		public final void setY(int y)
		{
		}

		public final void setHits(int i)
		{
		}

		public final void setTriggered(boolean b)
		{
		}

		public final int getSubCode()
		{
				return 0;
		}

		public final void setAlerted(boolean b)
		{
		}

		public final int[] getHitBox()
		{
				return new int[] { posX, posY, width, height };
		}

}
