package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 23: the boss of the last task (16, boss 19 on screen 2) dies and the credits (gameState 1)
 * scroll; 5 does not leave them, the right soft key goes to the main menu.
 */
public class CreditsTest {

	@Test
	public void theLastBossEndsTheGameWithScrollingCredits() throws Exception {
		Harness.toScreen2(16);
		Harness.killBoss();
		Harness.awaitGame(1);
		int y = Harness.num("creditsY");
		Thread.sleep(500);
		assertTrue(Harness.num("creditsY") < y);
		// the attack key the boss fell to does not cut them short
		Harness.press(Harness.FIRE);
		assertEquals(1, Harness.num("gameState"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitDisplay(3);
	}
}
