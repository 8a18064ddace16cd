package unnamed;

/**
 * A map object that is not a door. With base 0 it is an auto switch, a row of
 * ResourceLoader.autoSwitchRows: a platform that can move back and forth and carries the actor
 * standing on it (Actor.attach / release); kind 11 crumbles away after carrying an actor for a
 * while and is rebuilt by GameCanvas. With base 100 it is the layer of a combat zone, a row of
 * zoneRows. GameCanvas activates both once they come into view.
 */
public final class Hazard extends Sprite
{
		/**
		 * Cleared on every level load.
		 */
		public static boolean triggered;
		public Actor rider;
		public int kind;
		/**
		 * The crumble count of a kind-11 switch while it is carried, and GameCanvas's rebuild count
		 * while it is gone.
		 */
		public int timer;
		/**
		 * A disabled switch stops moving; auto command 1 disables it.
		 */
		public boolean enabled = true;
		/**
		 * The animation shown is baseAnim + state. Auto command 10 cycles baseAnim through
		 * animRange, and command 2 toggles state, a layer's second look.
		 */
		public int baseAnim;
		public short[] animRange;
		public byte state;
		private int range;
		private int travelled;

		/**
		 * Base 0 reads autoSwitchRows[index] as [x, y, w, h, kind, firstAnim, lastAnim, velX, velY,
		 * range]. Base 100 reads the zone row zoneRows[index], [screen, x, y, w, h, anim, ...],
		 * as a layer of kind 100 that does not move.
		 */
		public Hazard(int index, int base)
		{
				short[] row;
				int col = 0;
				if (base == 0) {
						row = ResourceLoader.autoSwitchRows[index];
				} else {
						row = ResourceLoader.zoneRows[index];
						col = 1;
				}
				posX = row[col];
				posY = row[col + 1];
				width = row[col + 2];
				height = row[col + 3];
				pc = 16;
				if (base == 0) {
						kind = row[4];
						animRange = new short[] { row[5], row[6] };
						velX = row[7];
						velY = row[8];
						range = row[9];
				} else {
						kind = base;
						animRange = new short[] { row[5], row[5] };
				}
				baseAnim = animRange[0];
				animId = (short)baseAnim;
				active = false;
		}

		public final int[] getBounds()
		{
				return new int[] { posX, posY, width, height };
		}

		public final void update()
		{
				animId = (short)(baseAnim + state);
				advanceFrame();
				// Zone layers only show.
				if (kind >= 100) {
						return;
				}
				int dx = 0;
				if ((enabled) && ((velX != 0) || (velY != 0))) {
						dx = velX;
						posX += velX;
						posY += velY;
						travelled += Math.abs(velX) + Math.abs(velY);
						if (travelled >= range) {
								travelled = 0;
								velX = -velX;
								velY = -velY;
						}
				}
				carry(dx);
		}

		/**
		 * An actor whose feet come down on the top edge is attached; while attached it moves with
		 * the switch and stands on its top, and it is released once it jumps or walks off. An
		 * attached actor does not fall (Actor.isCarried).
		 */
		private void carry(int dx)
		{
				if (rider != null) {
						Actor a = rider;
						if ((a.velY < 0) || (a.posX < posX) || (a.posX > posX + width) || (!a.active)) {
								a.release();
								return;
						}
						a.posX += dx;
						a.nextX = a.posX;
						a.posY = posY;
						a.nextY = posY;
						// A kind-11 switch gives way 20 ticks after it is stepped on.
						if ((kind == 11) && (++timer > 20)) {
								a.release();
								timer = 0;
								active = false;
						}
						return;
				}
				for (int i = 0; i < game.actors.length; i++) {
						Actor a = game.actors[i];
						if ((a != null) && (a.active) && (a.carrier == null) && (a.velY >= 0) && (a.posX >= posX) && (a.posX <= posX + width) && (a.posY >= posY - 4) && (a.posY <= posY + 8)) {
								a.attach(this);
								a.posY = posY;
								a.nextY = posY;
								a.velY = 0;
								return;
						}
				}
		}
}
