package unnamed;

/**
 * A type-13 door: a switch like ActorTrap that springs back. holdTime ticks after it is finished
 * it returns to its default animation with the counter cleared, and sends its auto command
 * again, so a toggling command (0 or 2) undoes what the hit did.
 */
public final class TimerTrap extends ActorTrap
{
		private int holdTime;
		private int held;

		/**
		 * Column 15 of the row is the hold time in ticks.
		 */
		public final void loadSprite(int index)
		{
				super.loadSprite(index);
				holdTime = ResourceLoader.doorRows[index][15];
		}

		public final void update()
		{
				super.update();
				if (!done || held++ < holdTime) {
						return;
				}
				held = 0;
				done = false;
				count = 0;
				triggered = false;
				setAnim(defaultFrame);
				if (command != -1) {
						game.queueCommand(1, command, target);
				}
		}
}
