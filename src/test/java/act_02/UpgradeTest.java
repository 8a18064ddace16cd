package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 18: the hub's smith (dialog type 9, gameState 20) and status master (type 10, gameState 21).
 * Holding 5 pours souls into the stake until the gauge is full and the level rises; no souls, no
 * pouring; the maximum level stops it. The souls are set in test code (they come from fights). The
 * methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {

	private static int stake(int entry) throws Exception {
		return ((int[]) Harness.get("stakes"))[entry];
	}

	@Test
	public void a_holding5PoursSoulsUntilTheArmLevelsUp() throws Exception {
		Harness.toHub();
		Harness.setSlot(6, 120);
		Harness.talkThrough(512, 20);
		assertEquals(0, Harness.num("messageState"));
		Harness.hold(Harness.FIRE, 1500);
		// the weapon's first level takes 100 souls; the full gauge stops the pouring
		assertEquals(1, Harness.num("messageState"));
		assertEquals(1, ((byte[]) Harness.get(Harness.type("Camera"), "armLevels"))[0]);
		assertEquals(5, ((int[]) Harness.get(Harness.type("Camera"), "powerTable"))[0]);
		assertEquals(20, Harness.slot(6));
		Harness.press(Harness.FIRE);
		assertEquals(0, Harness.num("messageState"));
		assertTrue(stake(0) < 100);
		Harness.press(Harness.RIGHT);
		assertEquals(1, Harness.num("armIndex"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}

	@Test
	public void b_noSoulsNothingIsPoured() throws Exception {
		Harness.setSlot(6, 0);
		Harness.talkThrough(512, 20);
		int before = stake(0);
		Harness.hold(Harness.FIRE, 500);
		assertEquals(before, stake(0));
		assertEquals(0, Harness.num("messageState"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}

	@Test
	public void c_theStatusStopsAtItsMaximum() throws Exception {
		// nine status levels (4500 souls) set in test code, the tenth 10 souls short
		((byte[]) Harness.get(Harness.type("Camera"), "levelCounts"))[0] = 9;
		((int[]) Harness.get("stakes"))[3] = 990;
		Harness.setSlot(6, 100);
		Harness.talkThrough(576, 21);
		Harness.hold(Harness.FIRE, 500);
		assertEquals(10, ((byte[]) Harness.get(Harness.type("Camera"), "levelCounts"))[0]);
		assertEquals(1, Harness.num("messageState"));
		assertEquals(90, Harness.slot(6));
		Harness.press(Harness.FIRE);
		assertEquals(2, Harness.num("messageState"));
		Harness.press(Harness.FIRE);
		assertEquals(0, Harness.num("messageState"));
		Harness.hold(Harness.FIRE, 500);
		assertEquals(90, Harness.slot(6));
		assertEquals(10, ((byte[]) Harness.get(Harness.type("Camera"), "levelCounts"))[0]);
		assertEquals(2, Harness.num("messageState"));
	}

	@Test
	public void d_theLevelsAndTheirPowerComeBackWithASave() throws Exception {
		Harness.press(Harness.FIRE);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
		// the next level start saves (no door leads back to the hub before task 3: it is loaded
		// again as one would load it)
		Harness.call(Harness.canvas, "setInputState", new Class<?>[] {byte.class, byte.class}, (byte) 0, (byte) 15);
		Harness.awaitGame(0);
		Harness.quitToMainMenu();
		Harness.choose(1);
		Harness.awaitGame(0);
		assertEquals(1, ((byte[]) Harness.get(Harness.type("Camera"), "armLevels"))[0]);
		assertEquals(5, ((int[]) Harness.get(Harness.type("Camera"), "powerTable"))[0]);
		assertEquals(50, ((int[]) Harness.get(Harness.type("Camera"), "bonusTable"))[3]);
	}

	@Test
	public void e_aNewGameStartsWithoutPower() throws Exception {
		Harness.quitToMainMenu();
		Harness.choose(0);
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitGame(16);
		assertEquals(0, ((byte[]) Harness.get(Harness.type("Camera"), "armLevels"))[0]);
		assertEquals(0, ((int[]) Harness.get(Harness.type("Camera"), "powerTable"))[0]);
		assertEquals(0, ((int[]) Harness.get(Harness.type("Camera"), "bonusTable"))[3]);
	}
}
