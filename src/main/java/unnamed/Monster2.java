package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One of the level's people, a row of ResourceLoader.personRows. A person stands in its idle
 * action and can be talked to: dialogType is the GameCanvas.dialogType that the talk sets (6 a
 * story dialog, 7 the slot machine, 8 and 11 talk only, 9 the arms upgrade, 10 the status
 * upgrade; 0 none) and message the first message it shows. Story code shows hidden people and
 * activates inactive ones.
 */
public final class Monster2 extends Actor
{
		public byte dialogType;
		public short message;

		/**
		 * Row layout [x, y, pc, animSet, kind, facing, start, dialogType, message, hp]. pc is the
		 * actor sprite set, animSet the box row of boxSizes/C, kind the action map row of
		 * actionMaps. start bit 0 hides the person, bit 1 makes it inactive.
		 */
		public Monster2(int index)
		{
				short[] row = ResourceLoader.personRows[index];
				posX = row[0];
				posY = row[1];
				nextX = posX;
				nextY = posY;
				pc = row[2];
				animSet = row[3];
				kind = (byte)row[4];
				flags = (byte)row[5];
				visible = (row[6] & 1) == 0;
				active = (row[6] & 2) == 0;
				dialogType = (byte)row[7];
				message = row[8];
				slots[0] = new Stat();
				slots[0].init(0, row[9], row[9]);
				pendingAction = -1;
				applyMove((byte)0);
		}

		/**
		 * Plays the hurt action 3, during which GameCanvas.damageNpcs passes the person by. A
		 * person whose HP is gone leaves when the action ends.
		 */
		public final void takeDamage(int damage)
		{
				changeSlot(0, -damage);
				applyMove((byte)3);
		}

		public final void update()
		{
				if (frameCounter >= frameSeq.length) {
						frameCounter = 0;
						if (animId == 3) {
								if (slots[0].value <= 0) {
										active = false;
										return;
								}
								applyMove((byte)0);
						}
				}
				frame = frameSeq[frameCounter];
				advanceFrame();
		}

		public final void draw(Graphics g)
		{
				if (visible) {
						super.draw(g);
				}
		}

		public final void applyMove(byte action)
		{
				setFrameActions(action, ResourceLoader.actionMaps[kind]);
		}

		/**
		 * People run no script.
		 */
		public final void advance()
		{
		}

		public final boolean isEntryDone()
		{
				return false;
		}

		public final void onEntryTick(int entry)
		{
		}
}
