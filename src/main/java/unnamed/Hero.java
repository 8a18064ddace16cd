package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor
{
		public byte petIndex = -1;
		public boolean engaged;
		/**
		 * Indexed by petIndex*2 when the player's flags is 1 and petIndex*2+1 otherwise, so its 12
		 * entries cover petIndex 0 to 5.
		 */
		public static final byte[] followOffsets = { 10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15 };

		public Hero()
		{
				this.visible = false;
				this.active = false;
				this.engaged = false;
		}

		public final void startRun(int x, int y, int spriteSet, int petKind, int state, int animSetId) { posX = x;
				posY = y;
				pc = spriteSet;
				kind = (byte)petKind;
				// petIndex is kind minus 12, so kind must be 12..17 to index followOffsets and the
				// boxSizes rows; kind 12 gives 0.
				petIndex = (byte)(this.kind - 12);
				flags = (byte)state;
				visible = true;
				animSet = animSetId;
				active = true;
				engaged = true;
				game.petSummoned = true;
				applyMove((byte)2);
		}

		public final void startIdle(int x, int y, int spriteSet, int petKind, int state, int animSetId)
		{
				posX = x;
				posY = y;
				pc = spriteSet;
				kind = (byte)petKind;
				petIndex = (byte)(this.kind - 12);
				flags = (byte)state;
				visible = true;
				animSet = animSetId;
				active = true;
				engaged = true;
				game.petSummoned = true;
				applyMove((byte)0);
		}

		public final void reset(int x, int y)
		{
				posX = x;
				posY = y;
				pc = 21;
				kind = 12;
				petIndex = 0;
				flags = 1;
				visible = true;
				animSet = 37;
				active = true;
				engaged = true;
				game.petSummoned = true;
				applyMove((byte)0);
		}

		public final void applyMove(byte action) {
				setFrameActions(action, ResourceLoader.actionMaps[kind]);
		}

		public final void playAnimFor(int kind, byte action) {
				this.kind = (byte)kind;
				this.petIndex = (byte)(this.kind - 12);
				applyMove(action);
				// Placed 20 to the player's left when drawMode is 1 and 20 to the right otherwise,
				// and 30 above. startRun then applies action 2, which follows the action applied
				// above.
				startRun(game.player.posX - (game.player.drawMode == 1 ? 20 : -20), game.player.posY - 30, 21, this.kind, 1, 37);
		}

		public final boolean isEntryDone() {
				return false;
		}

		public final void advance() {
		}

		public final void update()
		{
				// fault records the last step entered, so the log names the failing step; a throw
				// skips the remaining steps for this tick.
				int fault = 0;
				try {
						fault = 1;
						selectFrame();
						fault = 2;
						computeNextPos();
						fault = 3;
						commitPosition();
						fault = 4;
						updateSteering();
						fault = 5;
						advanceFrame();
				} catch (Exception err) {
						System.out.println("11111111111ex=  " + err + " debug  =" + fault);
				}
		}

		private void commitPosition()
		{
				posX = nextX;
				posY = nextY;
		}

		private void computeNextPos()
		{
				nextX = (posX + velX);
				nextY = (posY + velY);
				prevX = posX;
				prevY = posY;
		}

		public final void selectFrame() {
				// Wraps before indexing. frameSeq must be non-null and non-empty, or the index
				// throws and update's catch swallows it.
				if (frameCounter >= frameSeq.length) {
						frameCounter = 0;
				}
				frame = frameSeq[frameCounter];
		}

		public final void nextFrame() {
				if (frameCounter >= frameSeq.length) {
						frameCounter = 0;
				}
				frame = frameSeq[frameCounter];

				frameCounter += 1;
		}

		public final void moveRight() {
				// Moves and clamps at 176 only while cameraHeld is set.
				if (GameCanvas.cameraHeld) {
						posX += 6;
						if (posX >= 176)
								posX = 176;
				}
		}

		public final int[] getBounds(boolean useNext)
		{
				int x = useNext ? nextX : posX;
				int y = useNext ? nextY : posY;
				int k = 0;
				// Each pet uses 8 bytes, as (w, h) pairs per animation at petIndex*8 +
				// animId*2. With flag 0 set, x shifts by the C offset; otherwise it is mirrored to
				// -(width + C). Example: width 12, C 3 gives x+3 or x-15.
				k = getFlag((byte)0) == 1 ? ResourceLoader.boxOffsets[animSet][((petIndex << 3) + (animId << 1))] : -(ResourceLoader.boxSizes[animSet][((petIndex << 3) + (animId << 1))] + ResourceLoader.boxOffsets[animSet][((petIndex << 3) + (animId << 1))]);

				// The box is anchored at its bottom, so top = y - height.
				return new int[] { x + k, y - ResourceLoader.boxSizes[animSet][((petIndex << 3) + (animId << 1) + 1)], ResourceLoader.boxSizes[animSet][((petIndex << 3) + (animId << 1))], ResourceLoader.boxSizes[animSet][((petIndex << 3) + (animId << 1) + 1)] };
		}

		public final void draw(Graphics g)
		{
				super.draw(g);

				if (GameCanvas.debugOverlay) {
						int[] bounds = getBounds(true);
						g.setColor(16776960);

						Draw.resetClip(g);
						g.drawRect(bounds[0] - game.cameraX, bounds[1] - game.cameraY, bounds[2], bounds[3]);
				}
		}

		public final void onEntryTick(int entry)
		{
		}

		private void updateSteering() {
				// Animation 0 leaves the velocity as it was.
				if (animId == 0) {
						return;
				}

				if (animId != 1) {
						flags = game.player.flags;
				}

				// The target sits behind the player by the followOffsets amount and 50 above. Example:
				// petIndex 0 with player flags 1 gives player.posX - 10.
				int steerTargetX = game.player.posX - (game.player.flags == 1 ? followOffsets[(petIndex << 1)] : -followOffsets[((petIndex << 1) + 1)]);
				int steerTargetY = game.player.posY - 50;
				// height is forced to 10 here, and the target box and the bobbing band below both
				// use it.
				height = 10;

				if ((!Sprite.rectsIntersect(game.makeRect(steerTargetX, steerTargetY, 10, height), getBounds(true))) && (steerTargetY != posY)) {
						int angleRaw = Draw.angleOf(steerTargetX - posX, steerTargetY - posY);
						// Moves slowly (3) in animation 1 or within 54 by 30 of the target, and
						// fast (10) otherwise.
						int speed = animId == 1 ? 3 : (Math.abs(steerTargetX - posX) < 54) && (Math.abs(steerTargetY - posY) < 30) ? 3 : 10;

						// The angle table has 40 steps; +10 is a quarter turn, giving the other
						// axis. The >>6 treats entries as fractions of 64, so entry 64 at speed 10
						// gives 10.
						velX = speed * ResourceLoader.angleTable[angleRaw] >> 6;
						velY = speed * ResourceLoader.angleTable[((angleRaw + 10) % 40)] >> 6;
						return;
				}
				// Once on target it bobs 1px at a time between steerTargetY and steerTargetY +
				// height.
				if ((velY <= 0) && (posY <= steerTargetY)) {
						velY = 1;
						velX = 0;
				}
				if (velY >= 0)
				{
						if (posY >= steerTargetY + height) {
								velY = -1;
								velX = 0;
								return;
						}
						velY = 1;
						velX = 0;
				}
		}
}
