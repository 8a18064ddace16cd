package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 20: a soft key in play opens the in-game menu (gameState 7). Left/right turn its tabs
 * (system 0, tasks 3, attributes 5, arms 7); the system tab's list opens settings, help and the
 * return to the main menu, whose pages hold the tabs still; Back returns. The methods run in name
 * order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@Test
	public void a_aSoftKeyOpensTheMenuWhoseTabsTurn() throws Exception {
		Harness.toHub();
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(7);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
		Harness.openMenu();
		assertEquals(0, Harness.num("menuPage"));
		Harness.turnTo(3);
		Harness.turnTo(5);
		Harness.turnTo(7);
		Harness.turnTo(0);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}

	@Test
	public void b_settingsAndHelpHoldTheTabs() throws Exception {
		Harness.openMenu();
		Harness.press(Harness.FIRE);
		assertEquals(1, Harness.num("menuState"));
		Harness.press(Harness.UP);
		assertTrue((Boolean) Harness.get("musicOn"));
		Harness.press(Harness.RIGHT);
		Thread.sleep(300);
		assertEquals(0, Harness.num("menuPage"));
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(5, Harness.num("menuState"));
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(2, Harness.num("menuState"));
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(5, Harness.num("menuState"));
		assertEquals(7, Harness.num("gameState"));
	}

	@Test
	public void c_theReturnToTheMainMenuAsksFirst() throws Exception {
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(6, Harness.num("menuState"));
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(5, Harness.num("menuState"));
		Harness.press(Harness.FIRE);
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitDisplay(3);
	}
}
