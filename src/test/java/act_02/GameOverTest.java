package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 16: the spikes of screen 2 take the hero's HP to 0, the game-over menu (gameState 2) offers
 * the revive purchase, which stays unpaid, and the way back to the main menu. The methods run in
 * name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	@Test
	public void a_aHitTakesItsDamageLessTheDefence() throws Exception {
		Harness.toScreen2();
		// The combat zone holds the hero until its wave is dead: the energy skill kills both.
		Harness.walk(Harness.RIGHT, 700, 6000);
		Harness.await("the wave", 5000, () -> Harness.num("enemyCount") == 2);
		// it stands behind the hero, whom the zone holds at the view's right edge
		Harness.press(Harness.LEFT);
		Harness.press(Harness.KEY_7);
		Harness.await("the zone cleared", 5000, () -> Harness.num(Harness.canvas.getClass(), "lockMinX") == -1);
		int defence = Harness.slot(4);
		Harness.key(Harness.RIGHT, true);
		Harness.await("the spikes' hit", 15000, () -> Harness.slot(0) < 500);
		assertEquals(500 - (100 - defence), Harness.slot(0));
	}

	@Test
	public void b_hpAtZeroOpensTheGameOverMenu() throws Exception {
		Harness.awaitGame(2);
		Harness.key(Harness.RIGHT, false);
		assertEquals(0, Harness.slot(0));
		assertTrue((Boolean) Harness.get(Harness.type("Camera"), "isDead"));
	}

	@Test
	public void c_retryAsksForTheRevivePurchaseAndBackLeavesTheHeroDead() throws Exception {
		Harness.press(Harness.FIRE);
		Harness.awaitGame(100);
		assertEquals(6, Harness.num(Harness.type("SmsPayment"), "state"));
		assertEquals(3, Harness.num("battleMode"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(2);
		assertTrue((Boolean) Harness.get(Harness.type("Camera"), "isDead"));
	}

	@Test
	public void d_quitLeadsToTheMainMenu() throws Exception {
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitDisplay(3);
	}
}
