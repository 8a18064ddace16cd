package unnamed;

/**
 * A type-4 door: a harmful trap. Touching it hurts the hero and bosses by its damage
 * (handleGateTouch's default case, Boss.checkHitBoxes). With a non-zero velY it patrols up and
 * down, turning back every range pixels.
 */
public final class NpcTrap extends TrapSprite
{
		private int travelled;

		/**
		 * Column 15 of the row is the patrol range in pixels.
		 */
		public final void loadSprite(int index)
		{
				super.loadSprite(index);
				range = ResourceLoader.doorRows[index][15];
		}

		public final void update()
		{
				super.update();
				if (velY == 0) {
						return;
				}
				posY += velY;
				travelled += Math.abs(velY);
				if (travelled >= range) {
						travelled = 0;
						velY = -velY;
				}
		}
}
