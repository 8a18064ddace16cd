package unnamed;

/**
 * A door of type 12 (ledge, exit or harmful box by sub-code), 14 (solid block), 15 (slope), 16
 * (harmful box) or 17 (pole), and the base of the other trap doors. What the hero does on touch
 * is GameCanvas.handleGateTouch's; the object holds its row and its state.
 */
public class TrapSprite extends Unit
		implements Entity
{
		public int kind;
		public int damage;
		public int mode;
		public int count;
		public short defaultFrame;
		/**
		 * Set for doors that start absent and appear when alerted.
		 */
		public boolean hidden;
		public boolean locked;

		/**
		 * Row layout [x, y, anim, type, w, h, sub, velY, kind, damage, mode, hidden], read through
		 * column 11; the switches and NpcTrap read columns 12 to 15 as well.
		 */
		public void loadSprite(int index)
		{
				super.loadSprite(index);
				short[] row = ResourceLoader.doorRows[index];
				defaultFrame = animId;
				kind = row[8];
				damage = row[9];
				mode = row[10];
				hidden = row[11] != 0;
				active = !hidden;
		}

		public final int[] getBounds()
		{
				return new int[] { posX, posY, width, height };
		}

		public final boolean isActive() {
				return active && !locked;
		}

		public final boolean isAwake() { return awake; }

		public final void setAwake(boolean b)
		{
				awake = b;
		}

		public final int getX() {
				return posX;
		}

		public final int getY() { return posY; }

		public final int getWidth()
		{
				return width;
		}

		public final int getHeight() {
				return height;
		}

		public final int getType() { return type; }

		public final int getKind() {
				return kind;
		}

		public final int getMode()
		{
				return mode;
		}

		public final int getDamage() { return damage; }

		public final int getSubCode()
		{
				return subCode;
		}

		/**
		 * Only the type-8 door carries a link.
		 */
		public final int getLinkId()
		{
				return -1;
		}

		public final int getHits() {
				return count;
		}

		public final void setHits(int i)
		{
				count = i;
		}

		public final int getDefaultFrame() { return defaultFrame; }

		public final void showAnim(int i)
		{
				setAnim(i);
		}

		public final void setFlash(int i)
		{
				flashTicks = i;
		}

		public final void setTriggered(boolean b)
		{
				triggered = b;
		}

		public final void setY(int y)
		{
				posY = y;
		}

		public final void setAlerted(boolean b)
		{
				active = (b == hidden);
		}

		public final void setLocked(boolean b)
		{
				locked = b;
		}

		public final void setActive(boolean b)
		{
				active = b;
		}
}
