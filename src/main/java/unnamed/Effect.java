package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pooled hit object: the hero's attacks live in GameCanvas.effects, where Boss looks for them,
 * and the enemies' shots in GameCanvas.bullets, which hit the hero through
 * GameCanvas.damagePlayer. An effect first waits delay ticks where it was spawned, hidden and not
 * moving; then it moves by velX/velY each tick and plays animation animId of sprite set pc.
 */
public final class Effect extends Sprite
{
		/**
		 * How a hit treats the effect (Boss: 0 used up by pc 1, 2 used up with a burst, 3 a
		 * delayed drop).
		 */
		public int kind;
		public int damage;
		/**
		 * Ticks left before the effect moves and can hit; Boss lets only delay <= 0 land.
		 */
		public int delay;
		/**
		 * True in the bullets pool: the effect hurts the hero.
		 */
		private boolean hostile;

		public Effect()
		{
				this.active = false;
		}

		/**
		 * Takes a free effect from pool and sets it off with a speed of (velX, velY) after delay ticks;
		 * a full pool drops it (null). Its drawing faces the way velX goes (the art faces left,
		 * drawMode 1 mirrors it).
		 */
		public static final Effect spawn(int delay, int velX, int velY, int damage, int x, int y, int pc, int anim, Sprite[] pool, int kind)
		{
				Effect eff = null;
				if ((eff = (Effect)Sprite.game.findIdleUnit(pool)) == null) {
						return null;
				}
				eff.posX = x;
				eff.posY = y;
				eff.velX = velX;
				eff.velY = velY;
				eff.delay = delay;
				eff.damage = damage;
				eff.pc = pc;
				eff.animId = (short)anim;
				eff.kind = kind;
				eff.frameCounter = 0;
				eff.drawMode = (byte)(velX > 0 ? 1 : 0);
				eff.hostile = pool == Sprite.game.bullets;
				eff.active = true;
				return eff;
		}

		/**
		 * A drop: after delay ticks the effect falls speed pixels a tick. drawMode gives its
		 * orientation (0 as drawn, 1 mirrored, 2 flipped).
		 */
		public static final void spawn(int delay, int speed, int damage, int x, int y, int pc, int anim, Sprite[] pool, int kind, int drawMode)
		{
				Effect eff = spawn(delay, 0, speed, damage, x, y, pc, anim, pool, kind);
				if (eff != null) {
						eff.drawMode = (byte)drawMode;
				}
		}

		/**
		 * A drop drawn as it is (drawMode 0).
		 */
		public static final void spawn(int delay, int speed, int damage, int x, int y, int pc, int anim, Sprite[] pool, int kind)
		{
				spawn(delay, speed, damage, x, y, pc, anim, pool, kind, 0);
		}

		/**
		 * Counts the wait down, then moves and animates. A hostile effect that touches the hero hurts
		 * him and is used up. A moving effect ends once it has left the view by more than 100 pixels
		 * and moves on away from it; one that stands still ends after one pass of its animation.
		 */
		public final void update()
		{
				if (delay > 0) {
						delay--;
						return;
				}
				advanceFrame();
				posX += velX;
				posY += velY;
				// A reflected shot (GameCanvas.attackEnemy turns velX) turns its drawing too.
				if (velX > 0) {
						drawMode = 1;
				} else if (velX < 0) {
						drawMode = 0;
				}
				if (hostile) {
						int[] box = getHitBox();
						if (Sprite.rectsIntersect(game.player.getBounds(true), box)) {
								game.damagePlayer(box, damage);
								active = false;
								return;
						}
				}
				if ((velX == 0) && (velY == 0)) {
						if (frameCounter > ResourceLoader.spriteSequences[pc][animId].length - 1) {
								active = false;
						}
						return;
				}
				int[] view = game.getExpandedRect();
				if (((posX < view[0]) && (velX <= 0)) || ((posX > view[0] + view[2]) && (velX >= 0))
								|| ((posY < view[1]) && (velY <= 0)) || ((posY > view[1] + view[3]) && (velY >= 0))) {
						active = false;
				}
		}

		/**
		 * Nothing shows while the effect waits.
		 */
		public final void draw(Graphics graphics)
		{
				if (delay > 0)
						return;
				super.draw(graphics);
		}
}
