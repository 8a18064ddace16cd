package unnamed;

/**
 * A pickup. Mode 1 is a drop thrown out at run time (GameCanvas.spawnBullet: dead bosses, opened
 * chests): it pops up, falls onto the ground and fades after a while. Mode 2 is placed by the
 * map (the spawn rows) and stays where it is. The hero collects it by touching it.
 */
public final class Bullet extends Sprite
{
		public byte type;
		public byte mode;
		private short life;

		public Bullet()
		{
				this.active = false;
		}

		/**
		 * The type is the animation shown in sprite set 11 and picks the reward: 13 heals 30 HP
		 * through the HUD's refill, 3 gives a pet soul (slot 20), 16 a slot-machine ticket (slot 16)
		 * with its notice, any other type a soul (slot 6).
		 */
		public final void launch(int x, int y, int type, int mode)
		{
				posX = x;
				posY = y;
				nextX = posX;
				nextY = posY;
				pc = 11;
				this.type = (byte)type;
				this.mode = (byte)mode;
				animId = (short)type;
				frameCounter = 0;
				velX = 0;
				velY = mode == 1 ? -6 : 0;
				onGround = false;
				groundIndex = -1;
				life = 150;
				active = true;
		}

		public final void update()
		{
				advanceFrame();
				if (mode == 1) {
						if (--life <= 0) {
								active = false;
								return;
						}
						fall();
				}
				if (rectsIntersect(getBounds(), game.player.getBounds(false))) {
						collect();
				}
		}

		/**
		 * Falls up to 8 px a tick and lands on a slope platform or on a tile that holds from above.
		 */
		private void fall()
		{
				if (onGround) {
						return;
				}
				if (velY < 8) {
						velY += 1;
				}
				nextY = posY + velY;
				if (findPlatform() == 0) {
						nextY = groundY;
						velY = 0;
				} else if ((velY > 0) && (Actor.blocksVertical(game.tileAttribute(game.toTileX(posX), game.toTileY(nextY)), velY))) {
						nextY = game.toTileY(nextY) * 16;
						velY = 0;
						onGround = true;
				}
				posY = nextY;
		}

		private void collect()
		{
				Actor hero = game.player;
				switch (type) {
				case 13:
						GameCanvas.healBase = hero.slots[0].value;
						GameCanvas.healTarget = 30;
						GameCanvas.healProgress = 0;
						break;
				case 3:
						hero.changeSlot(20, 1);
						break;
				case 16:
						// changeSlot would clamp to slot 16's maximum of 0; the slot machine counts it directly too
						hero.slots[16].value++;
						GameCanvas.bonusPending = true;
						break;
				default:
						hero.changeSlot(6, 1);
				}
				active = false;
		}
}
