package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 17: the boss of screen 2 gives pet 1 (notice, gameState 24); the pet select (key 0,
 * gameState 22) chooses an unlocked pet with the left soft key, which then follows the hero and
 * gives its bonus; holding 5 pours pet souls into a pet's level. The methods run in name order on
 * one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest {

	private static void openSelect() throws Exception {
		Harness.press(Harness.KEY_0);
		Harness.awaitGame(22);
	}

	private static int poured(int pet) throws Exception {
		return ((int[]) Harness.get("petStakes"))[pet];
	}

	private static int level(int pet) throws Exception {
		return ((byte[]) Harness.get("petLevels"))[pet];
	}

	@Test
	public void a_theBossGivesAPetThatIsChosenAndFollows() throws Exception {
		Harness.toScreen2();
		Harness.killBoss();
		Harness.awaitGame(24);
		assertEquals(1, ((byte[]) Harness.get("petsOwned"))[1]);
		Harness.awaitGame(0);
		// the end of task 3 plays its (empty) demo
		Thread.sleep(500);
		Harness.awaitGame(0);
		openSelect();
		Harness.cursorTo(1);
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(1, Harness.num("messageState"));
		Harness.awaitGame(0);
		Object pet = Harness.get("pet");
		assertTrue((Boolean) Harness.get(pet, "engaged"));
		assertEquals(1, Harness.num(pet, "petIndex"));
		// pet 1 adds 2 to the attack (slot 3)
		assertEquals(6, Harness.slot(3));
		int before = Harness.num(pet, "posX");
		Harness.walk(Harness.LEFT, Harness.num(Harness.get("player"), "posX") - 200, 10000);
		Thread.sleep(500);
		assertTrue(Harness.num(pet, "posX") < before - 150);
	}

	@Test
	public void b_aLockedPetCannotBeChosenTheChosenOneAddsNothingTwice() throws Exception {
		openSelect();
		Harness.cursorTo(2);
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(0, Harness.num("messageState"));
		Harness.cursorTo(1);
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitGame(0);
		assertEquals(6, Harness.slot(3));
		openSelect();
		Harness.cursorTo(0);
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitGame(0);
		// pet 0 adds 2 to the defence (slot 4); pet 1's attack goes
		assertEquals(6, Harness.slot(4));
		assertEquals(4, Harness.slot(3));
		assertEquals(0, Harness.num(Harness.get("pet"), "petIndex"));
	}

	@Test
	public void c_holding5PoursPetSoulsIntoTheLevelUpToItsMaximum() throws Exception {
		// pet souls come from pickups: set in test code
		Harness.setSlot(20, 104);
		openSelect();
		Harness.hold(Harness.FIRE, 3500);
		assertEquals(1, level(0));
		assertEquals(4, poured(0));
		assertEquals(0, Harness.slot(20));
		Harness.hold(Harness.FIRE, 300);
		assertEquals(4, poured(0));
		// the second level 2 souls short (another 96 poured in test code)
		((int[]) Harness.get("petStakes"))[0] = 98;
		Harness.setSlot(20, 10);
		Harness.hold(Harness.FIRE, 500);
		assertEquals(2, level(0));
		assertEquals(8, Harness.slot(20));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}
}
