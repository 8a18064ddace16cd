package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object built from one row of ResourceLoader.doorRows: an element of GameCanvas.doors
 * and the object in Actor.linkedObject. Monster is the type-8 door, and NpcTrap, TrapKind,
 * ActorTrap, TrapSprite and TimerTrap are the others.
 */
public interface Entity
{
		/**
		 * Reads row index of doorRows and makes the object present.
		 */
		void loadSprite(int index);

		/**
		 * Called every tick while the object is awake (isAwake).
		 */
		void update();

		void draw(Graphics g);

		/**
		 * The touch box {x, y, w, h}, never null.
		 */
		int[] getBounds();

		/**
		 * Only active objects are touched, hit and drawn.
		 */
		boolean isActive();

		/**
		 * True once the object is awake: GameCanvas wakes it when it enters the
		 * view, and a switch hit wakes it too.
		 */
		boolean isAwake();

		void setAwake(boolean b);

		/**
		 * Left x of the box.
		 */
		int getX();

		/**
		 * Top y of the box.
		 */
		int getY();

		/**
		 * Width of the box.
		 */
		int getWidth();

		/**
		 * Height of the box.
		 */
		int getHeight();

		/**
		 * The object type, column 3 of the row: 4, 8, 9, 10, 12 or 13 to 17.
		 */
		int getType();

		/**
		 * The object's kind: the collision mode passed to Actor.resolveWall, the slope direction of
		 * type 15 (45 and above slides the other way) and the spark kind of a switch.
		 */
		int getKind();

		/**
		 * How a switch (types 10 and 13) takes hits: 0 every third hit counts, 1 every hit counts,
		 * 2 the first hit triggers it.
		 */
		int getMode();

		/**
		 * Damage dealt to the hero or a boss on touch; 0 for none.
		 */
		int getDamage();

		/**
		 * The sub-code: 12 and 17 mark boxes that Actor.isBlocked stops at; a type-12 door with 12
		 * is a ledge to climb and with 14 an exit.
		 */
		int getSubCode();

		/**
		 * Link id; -1 means none, and a type-8 door opens only with one.
		 */
		int getLinkId();

		/**
		 * The hit counter of a switch, 0 to 4.
		 */
		int getHits();

		void setHits(int count);

		/**
		 * The animation the object shows by default (restored by auto command 8).
		 */
		int getDefaultFrame();

		/**
		 * Shows animation i.
		 */
		void showAnim(int i);

		/**
		 * Starts the hit flash of a switch, in ticks.
		 */
		void setFlash(int ticks);

		/**
		 * Marks a mode-2 switch as triggered.
		 */
		void setTriggered(boolean b);

		/**
		 * Moves the top of the box to y.
		 */
		void setY(int y);

		/**
		 * Activates the object (after a boss dies or by an auto command): one that starts hidden
		 * appears, one that starts present opens and goes away.
		 */
		void setAlerted(boolean b);

		/**
		 * A locked object is inert: it is neither touched nor drawn until unlocked.
		 */
		void setLocked(boolean b);

		void setActive(boolean b);
}
