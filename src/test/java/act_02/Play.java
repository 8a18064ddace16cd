package act_02;

/**
 * Steps of play that several job tests share: a new game (activation set in test code) up to the
 * hub, walking, the hero's stat slots, and the fight with the boss of screen 2.
 */
final class Play {

	static final int KEY_0 = 48, KEY_POUND = 35;

	private Play() {
	}

	/** New game behind the activation, the opening CG skipped with 8192: the hub's intro demo runs. */
	static void newGameToHubDemo() throws Exception {
		Harness.toMainMenu();
		// the activation purchase (SMS) cannot be paid under MicroEmulator: test code sets it
		Harness.set(Harness.canvas, "exitFlag", true);
		Harness.press(Harness.FIRE);
		Harness.awaitGame(16);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(4);
	}

	/** New game up to the hub, its intro demo skipped by holding a key. */
	static void newGameToHub() throws Exception {
		newGameToHubDemo();
		Harness.hold(KEY_POUND, 600);
		Harness.awaitGame(0);
	}

	static Object hero() throws Exception {
		return Harness.get("player");
	}

	static int x() throws Exception {
		return Harness.num(hero(), "posX");
	}

	private static Object slot(int i) throws Exception {
		return ((Object[]) Harness.get(hero(), "slots"))[i];
	}

	/** A stat slot of the hero: 0 HP, 3 attack, 4 defence, 6 souls, 16 tickets, 20 pet souls. */
	static int stat(int i) throws Exception {
		return Harness.num(slot(i), "value");
	}

	static void setStat(int i, int value) throws Exception {
		Harness.set(slot(i), "value", (short) value);
	}

	/** A static field of GameCanvas, Camera or Game. */
	static Object of(String type, String name) throws Exception {
		return Harness.get(Harness.type(type), name);
	}

	/** Holds left or right until the hero stands within 4 px of x. */
	static void walkTo(int x) throws Exception {
		int key = x() < x ? Harness.RIGHT : Harness.LEFT;
		Harness.call(Harness.canvas, "keyPressed", new Class<?>[] {int.class}, key);
		try {
			Harness.await("the hero at x " + x, 20000, () -> Math.abs(x() - x) <= 4);
		} finally {
			Harness.call(Harness.canvas, "keyReleased", new Class<?>[] {int.class}, key);
		}
		Thread.sleep(100);
	}

	/** Walks to the person at x and talks (5). */
	static void talkTo(int x) throws Exception {
		walkTo(x);
		Harness.press(Harness.FIRE);
		Harness.awaitGame(3);
	}

	/**
	 * With task 'task' current (set by reflection: reaching it through play takes the whole
	 * story), the world map leads to screen 2, where the hero hits its boss (type 19) until it
	 * dies. The hero is put just before the boss: the walk over screen 2 and its combat zone is
	 * job 13's.
	 */
	static void killBossOfScreen2(int task) throws Exception {
		byte[] states = new byte[17];
		for (int t = 0; t < states.length; t++) {
			states[t] = (byte) (t < task ? 1 : t == task ? 0 : -1);
		}
		Harness.set(Harness.type("Game"), "stageStates", states);
		Harness.set(Harness.type("Game"), "inputState", (byte) task);
		walkTo(410);
		Harness.press(Harness.FIRE);
		Harness.awaitGame(18);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.await("screen 2", 20000, () -> ((Number) of("GameCanvas", "screenId")).intValue() == 2
				&& Harness.num("displayState") == 9 && Harness.num("gameState") == 0);
		Harness.set(hero(), "posX", 840);
		Harness.set(hero(), "nextX", 840);
		walkTo(876);
		Object boss = ((Object[]) Harness.get("actors"))[0];
		Object hp = ((Object[]) Harness.get(boss, "slots"))[0];
		for (int i = 0; i < 40 && Harness.num(hp, "value") > 0; i++) {
			Harness.press(Harness.FIRE);
		}
	}
}
