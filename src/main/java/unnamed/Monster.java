package unnamed;

public final class Monster extends Unit
		implements Entity
{
		public int mode;

		/**
		 * Reads row idx of objectCellsA as [x, y, mode, weight]. The sprite set is always pc 5
		 * with animation 0, and the size is read from that set's first drawCells pair.
		 */
		public final void loadSprite(int idx)
		{
				short[] monsterData = ResourceLoader.objectCellsA[idx];
				pc = 5;
				animId = 0;
				posX = monsterData[0];
				posY = monsterData[1];
				// The byte cast wraps values above 127 to negative ones before widening back to
				// int.
				mode = (byte)monsterData[2];
				weight = monsterData[3];
				// drawCells holds (width, height) pairs per animation, at animId*2 and animId*2+1.
				width = ResourceLoader.drawCells[pc][(animId << 1)];
				height = ResourceLoader.drawCells[pc][(animId << 1) + 1];
				stopped = false;
				active = true;
		}

		public final void update()
		{
				super.update();
		}

		public final boolean isStopped() { return this.stopped; }

		public final int[] getBounds()
		{
				return new int[] { posX, posY, width, height };
		}

		public final boolean isActive() {
				return this.active;
		}

		public final int getPriority() {
				return 0;
		}

		public final int getTimer()
		{
				return 0;
		}

		public final int getDelay() {
				return 0;
		}

		public final int getOffset() { return 0; }

		public final void setStopped(boolean b)
		{
				stopped = b;
		}

		public final void setLayer(int i)
		{
		}

		public final int getRange()
		{
				return 0;
		}

		public final int getCount() { return 0; }

		public final void setVisible(boolean b)
		{
		}

		public final int getMode()
		{
				return mode;
		}

		public final int getWeight() { return weight; }

		public final int getSpawnTime() {
				return 0;
		}

		public final int getLevel() {
				return 0;
		}

		public final int getScore() { return 0; }

		public final void setSpeed(int i)
		{
		}

		public final void setSolid(boolean b)
		{
		}

		public final void setTarget(int posX)
		{
		}

		public final void setHealth(int i)
		{
		}

		public final void setFlipped(boolean b)
		{
		}

		public final int getCombo()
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
