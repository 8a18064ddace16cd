package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A type-10 door: a switch or chest that the hero's attacks hit (GameCanvas.checkSwitchHits
 * counts the hits, flashes it and triggers it by its mode). Once finished it shows animation 1,
 * drops its pickup and sends its auto command, so a switch can open doors or move hazards the
 * way a cleared combat zone does.
 */
public class ActorTrap extends TrapSprite
{
		public int command;
		public int target;
		public int drop;
		public boolean done;

		/**
		 * Columns 12 and 13 are the auto command type and index (-1: none), column 14 the pickup
		 * type dropped (-1: none).
		 */
		public void loadSprite(int index)
		{
				super.loadSprite(index);
				short[] row = ResourceLoader.doorRows[index];
				command = row[12];
				target = row[13];
				drop = row[14];
		}

		/**
		 * Finished once the hit counter reaches 4 or the switch is triggered.
		 */
		public void update()
		{
				super.update();
				if (flashTicks > 0) {
						flashTicks--;
				}
				if (done || (count < 4 && !triggered)) {
						return;
				}
				done = true;
				setAnim(1);
				if (drop != -1) {
						game.spawnBullet(posX + width / 2, posY, (byte)drop);
				}
				if (command != -1) {
						game.queueCommand(1, command, target);
				}
		}

		/**
		 * Blinks while the hit flash runs.
		 */
		public final void draw(Graphics g)
		{
				if ((flashTicks & 2) != 0) {
						return;
				}
				super.draw(g);
		}
}
