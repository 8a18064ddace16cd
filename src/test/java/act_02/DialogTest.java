package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 14, dialogs: the typing box of a demo's script message closes with 5 once typed, and the
 * script goes on (a boss's, the opening CG's, is NewGameTest's); a story person's lines page with
 * 1/2/5, a press while a page types only shows it whole, and the last line hands the next task
 * over; a reminder line ends the talk in a pop-up box that goes away by itself. The methods run
 * in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {

	private static int ticks() throws Exception {
		return Harness.num("actionTicks");
	}

	@Test
	public void a_aScriptMessageClosesWith5AndTheScriptGoesOn() throws Exception {
		// the hub's intro demo (the hero's script) says its line (gameState 5)
		Harness.toHubIntro();
		Harness.awaitGame(5);
		Harness.awaitTyped();
		// a short press: a key held four frames would skip the demo instead
		Harness.hold(Harness.FIRE, 60);
		Harness.awaitGame(4);
		Harness.awaitGame(0);
	}

	@Test
	public void b_aStoryPersonsLinesPageAndHandOverTheNextTask() throws Exception {
		Harness.talkTo(704);
		assertEquals(0, Harness.num("dialogIndex"));
		assertTrue(ticks() < 23);
		Harness.press(Harness.FIRE);
		// typing: the press shows the two lines of the page at once and turns nothing
		assertTrue((Boolean) Harness.get("dialogActive"));
		assertEquals(0, Harness.num("dialogIndex"));
		assertEquals(0, Harness.num("topLine"));
		assertTrue(ticks() >= 23);
		Harness.press(Harness.DOWN);
		assertEquals(1, Harness.num("topLine"));
		assertEquals(0, Harness.num("dialogIndex"));
		Harness.awaitTyped();
		Harness.press(Harness.UP);
		assertEquals(1, Harness.num("dialogIndex"));
		Harness.awaitTyped();
		Harness.press(Harness.FIRE);
		Harness.awaitGame(0);
		assertEquals(1, Harness.num(Harness.type("Game"), "currentStage"));
		assertEquals(1, ((byte[]) Harness.get(Harness.type("Game"), "stageStates"))[0]);
	}

	@Test
	public void c_aReminderLineEndsInAPopUpThatGoesAwayByItself() throws Exception {
		// task 1 is running: the elder's lines run on to his reminder (line 2), which ends the talk
		Harness.press(Harness.FIRE);
		Harness.awaitGame(3);
		Harness.await("the pop-up", 20000, () -> {
			if (Harness.num("gameState") == 3) {
				Harness.press(Harness.FIRE);
			}
			return Harness.get("dialog") != null;
		});
		assertEquals(2, Harness.num("dialogIndex"));
		assertEquals(0, Harness.num("gameState"));
		assertTrue((Boolean) Harness.get(Harness.get("dialog"), "showing"));
		Thread.sleep(1000);
		assertTrue((Boolean) Harness.get(Harness.get("dialog"), "showing"));
		Harness.await("the pop-up gone", 10000, () -> Harness.get("dialog") == null);
	}
}
