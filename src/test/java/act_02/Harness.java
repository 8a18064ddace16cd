package act_02;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet act_02.Twin in MicroEmulator in this JVM (memory RMS, the default MIDlet
 * class loader, which serves the game's resources) and drives its GameCanvas as a player does:
 * with key presses through keyPressed/keyReleased. The game's classes live in the MIDlet's class
 * loader, so they are reached by reflection only. Surefire gives each test class its own JVM.
 */
final class Harness {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int KEY_0 = 48, KEY_7 = 55, KEY_POUND = 35;

	static MIDlet midlet;
	static Object canvas;
	/** Paints of the display so far: the game loop paints once a frame, after it has read the keys. */
	static volatile int paints;

	private Harness() {
	}

	/** Starts the MIDlet once and waits until a GameCanvas is the current Displayable. */
	static Object start() throws Exception {
		if (canvas != null) {
			return canvas;
		}
		Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "act_02.Twin"});
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null) {
				Object current = Display.getDisplay(midlet).getCurrent();
				if (current != null && current.getClass().getName().equals("unnamed.GameCanvas")) {
					canvas = current;
					Object device = DeviceFactory.getDevice().getDeviceDisplay();
					Field context = device.getClass().getDeclaredField("context");
					context.setAccessible(true);
					((EmulatorContext) context.get(device)).getDisplayComponent().addDisplayRepaintListener(image -> paints++);
					return canvas;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no GameCanvas became current");
	}

	/** A class of the game, as the MIDlet's class loader holds it. */
	static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName("unnamed." + name, true, canvas.getClass().getClassLoader());
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of the canvas. */
	static Object get(String name) throws Exception {
		return get(canvas, name);
	}

	/** A field of an object, or a static field when target is a Class. */
	static Object get(Object target, String name) throws Exception {
		if (target instanceof Class) {
			return field((Class<?>) target, name).get(null);
		}
		return field(target.getClass(), name).get(target);
	}

	static int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		if (target instanceof Class) {
			field((Class<?>) target, name).set(null, value);
		} else {
			field(target.getClass(), name).set(target, value);
		}
	}

	static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m.invoke(target instanceof Class ? null : target, args);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Presses and releases a key, holding it long enough for the game loop to see it. */
	static void press(int code) throws Exception {
		hold(code, 120);
		Thread.sleep(80);
	}

	/** Holds a key for millis, and until the game loop has read it: two paints after it went down. */
	static void hold(int code, long millis) throws Exception {
		key(code, true);
		int painted = paints;
		Thread.sleep(millis);
		await("a frame that reads the key", 20000, () -> paints >= painted + 2);
		key(code, false);
	}

	/** Puts a key down or lets it go. */
	static void key(int code, boolean down) throws Exception {
		call(canvas, down ? "keyPressed" : "keyReleased", new Class<?>[] {int.class}, code);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the check holds; fails with what was awaited otherwise. */
	static void await(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void awaitDisplay(int displayState) throws Exception {
		await("displayState " + displayState, 20000, () -> num("displayState") == displayState);
	}

	static void awaitGame(int gameState) throws Exception {
		await("gameState " + gameState, 20000, () -> num("displayState") == 9 && num("gameState") == gameState);
	}

	/**
	 * The value of the hero's slot n (0 HP, 1 energy, 3 attack, 4 defence, 5 experience, 6 souls,
	 * 7 level, 16 tickets, 20 pet souls).
	 */
	static int slot(int n) throws Exception {
		return slot(get("player"), n);
	}

	/** The value of an actor's slot n. */
	static int slot(Object actor, int n) throws Exception {
		return num(((Object[]) get(actor, "slots"))[n], "value");
	}

	static void setSlot(int n, int value) throws Exception {
		set(((Object[]) get(get("player"), "slots"))[n], "value", (short) value);
	}

	/** Holds a key until the hero's x has passed x, or for at most millis. */
	static void walk(int code, int x, long millis) throws Exception {
		Object hero = get("player");
		key(code, true);
		long end = System.currentTimeMillis() + millis;
		while ((code == RIGHT ? num(hero, "posX") < x : num(hero, "posX") > x) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		key(code, false);
		Thread.sleep(100);
	}

	/** A new game behind the activation (paid in test code), the CG skipped with 8192: the hub's intro demo runs. */
	static void toHubIntro() throws Exception {
		toMainMenu();
		set(canvas, "exitFlag", true);
		press(FIRE);
		awaitGame(16);
		press(SOFT_RIGHT);
		awaitGame(4);
	}

	/** A new game behind the activation (paid in test code), the CG skipped, the hub's intro closed. */
	static void toHub() throws Exception {
		toHubIntro();
		awaitGame(5);
		while (num("gameState") != 0) {
			press(FIRE);
		}
	}

	/** The tasks before 'task' done, 'task' received; set by reflection (play reaches it only through the story). */
	static void receiveTask(int task) throws Exception {
		Class<?> game = type("Game");
		set(game, "currentStage", (byte) task);
		byte[] states = (byte[]) get(game, "stageStates");
		for (int t = 0; t < task; t++) {
			states[t] = 1;
		}
		states[task] = 0;
	}

	/** Walks to x and presses 5 there. */
	static void pressAt(int x) throws Exception {
		walk(num(get("player"), "posX") < x ? RIGHT : LEFT, x, 10000);
		press(FIRE);
	}

	/** On the hub: walks into the world-map zone and presses 5. */
	static void openWorldMap() throws Exception {
		pressAt(410);
		await("the world map", 20000, () -> num("displayState") == 9 && num("gameState") == 18);
	}

	/** Walks to the person at x and talks (5). */
	static void talkTo(int x) throws Exception {
		pressAt(x);
		awaitGame(3);
	}

	/** Talks to the person at x, lets the text type out and closes it with 5: the screen gameState opens. */
	static void talkThrough(int x, int gameState) throws Exception {
		talkTo(x);
		awaitTyped();
		press(FIRE);
		awaitGame(gameState);
	}

	/** Waits until the typing box shows its whole text. */
	static void awaitTyped() throws Exception {
		String text = (String) get("dialogText");
		await("the text typed", 5000, () -> num("actionTicks") == text.length());
	}

	/** The frame that the canvas paints now. */
	static Image frame() throws Exception {
		Image screen = Image.createImage(240, 320);
		call(canvas, "paint", new Class<?>[] {Graphics.class}, screen.getGraphics());
		return screen;
	}

	static int screen() throws Exception {
		return num(canvas.getClass(), "screenId");
	}

	/** Waits until the screen is loaded and in play (an exit sets screenId a frame before it loads: pendingScreen). */
	static void awaitScreen(int screen) throws Exception {
		await("screen " + screen, 20000, () -> screen() == screen && num("pendingScreen") == -1 && num("displayState") == 9 && num("gameState") == 0);
	}

	static int musicState() throws Exception {
		return ((Player) get(type("ResourceLoader"), "musicPlayer")).getState();
	}

	/** A new game, then node 1 of the world map entered: play on screen 2 (spawn x 96). */
	static void toScreen2() throws Exception {
		toScreen2(3);
	}

	/** As toScreen2, with 'task' received instead of task 3. */
	static void toScreen2(int task) throws Exception {
		toHub();
		receiveTask(task);
		openWorldMap();
		press(DOWN);
		press(FIRE);
		awaitScreen(2);
	}

	/**
	 * On screen 2: the hero is put just before the boss (the walk over screen 2 and its combat zone
	 * is job 13's) and hits it until it dies.
	 */
	static void killBoss() throws Exception {
		Object hero = get("player");
		set(hero, "posX", 840);
		set(hero, "nextX", 840);
		walk(RIGHT, 876, 5000);
		Object boss = ((Object[]) get("actors"))[0];
		for (int i = 0; i < 40 && slot(boss, 0) > 0; i++) {
			press(FIRE);
		}
	}

	/** From a fresh start: the sound question. */
	static void toSoundQuestion() throws Exception {
		start();
		awaitDisplay(2);
	}

	/** From a fresh start: the sound question answered with music off, then the main menu. */
	static void toMainMenu() throws Exception {
		toSoundQuestion();
		press(SOFT_RIGHT);
		awaitDisplay(3);
	}

	/** Moves the cursor that cursorIndex holds (main menu, pet select) to the entry. */
	static void cursorTo(int entry) throws Exception {
		while (num("cursorIndex") != entry) {
			press(RIGHT);
		}
	}

	/** On the main menu: moves the cursor to the entry and opens it. */
	static void choose(int entry) throws Exception {
		cursorTo(entry);
		press(FIRE);
	}

	/** In play: the left soft key opens the in-game menu (gameState 7). */
	static void openMenu() throws Exception {
		press(SOFT_LEFT);
		awaitGame(7);
	}

	/** In the in-game menu: turns right to the tab menuPage. */
	static void turnTo(int menuPage) throws Exception {
		press(RIGHT);
		await("tab " + menuPage, 3000, () -> num("menuPage") == menuPage);
	}

	/** In play: the in-game menu's "return to main menu", accepted. */
	static void quitToMainMenu() throws Exception {
		openMenu();
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(SOFT_LEFT);
		awaitDisplay(3);
	}
}
