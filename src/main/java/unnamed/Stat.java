package unnamed;

/**
 * One of an actor's values (Actor.slots): HP, energy, attack, souls, level and so on, with its
 * cap.
 */
public final class Stat
{
		public short id;
		public short value;
		public short max;

		public final void init(int id, int value, int max)
		{
				this.id = (short)id;
				this.value = (short)value;
				this.max = (short)max;
		}

		/**
		 * Adds delta, keeps the value within 0..max and returns it.
		 */
		public final int add(int delta)
		{
				int v = value + delta;
				if (v > max) {
						v = max;
				}
				if (v < 0) {
						v = 0;
				}
				value = (short)v;
				return value;
		}

		/**
		 * The same change, for HP and slot 2, whose result Actor.changeSlot reads as a death at 0.
		 */
		public final int getLevelValue(int delta)
		{
				return add(delta);
		}
}
