package unnamed;

/**
 * A piece of animated scenery, one per ResourceLoader.sceneryRows row. The draw passes pick
 * the pieces by animId (front, back, only while game flag 3 is set, ...). A piece with damage
 * hurts a boss that walks into it (Boss.checkHits).
 */
public final class BubbleEffect extends Sprite
{
		public int damage;

		/**
		 * Reads sceneryRows[index] as [x, y, anim, damage]; spriteSet is the sprite set it is drawn
		 * with.
		 */
		public BubbleEffect(int index, int spriteSet)
		{
				short[] row = ResourceLoader.sceneryRows[index];
				posX = row[0];
				posY = row[1];
				pc = spriteSet;
				animId = row[2];
				damage = row[3];
				active = true;
		}

		/**
		 * Harmless scenery has no hit box.
		 */
		public final int[] getHitBox()
		{
				if (damage <= 0) {
						return null;
				}
				return getBounds();
		}

		public final void update()
		{
				advanceFrame();
		}
}
