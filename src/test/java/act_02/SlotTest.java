package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 19: the slot machine (gameState 14), from the hub's person with dialog type 7 (only with a
 * ticket) or its door (type 8). The ticket lying on the hub, picked up, shows its notice (gameState
 * 25). A ticket gives two rounds: 5 starts one, three more stop the reels left to right, the result
 * shows until the next 5; then the tickets are used up. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlotTest {

	private static boolean flag(String name) throws Exception {
		return (Boolean) Harness.get(name);
	}

	private static int rounds() throws Exception {
		return Harness.num("roundsLeft");
	}

	private static void playRound() throws Exception {
		Harness.press(Harness.FIRE);
		assertTrue(flag("roundRunning"));
		for (int reel = 0; reel < 3; reel++) {
			Harness.press(Harness.FIRE);
		}
		assertEquals(3, Harness.num("reelIndex"));
		// the reels still run out: a further press does nothing
		int left = rounds();
		Harness.press(Harness.FIRE);
		assertEquals(3, Harness.num("reelIndex"));
		assertEquals(left, rounds());
		Harness.await("the result", 5000, () -> flag("allReelsStopped") && flag("resultShown"));
		Harness.press(Harness.FIRE);
		assertFalse(flag("resultShown"));
		assertFalse(flag("roundRunning"));
	}

	@Test
	public void a_withoutATicketTheKeepersDialogReturnsToPlay() throws Exception {
		Harness.toHub();
		Harness.talkThrough(640, 12);
		Harness.awaitGame(0);
	}

	@Test
	public void b_theHubsTicketGivesTwoRoundsThenTheMessage() throws Exception {
		// the ticket lies on the floor just left of the spawn
		Harness.walk(Harness.LEFT, 176, 10000);
		Harness.awaitGame(25);
		Harness.awaitGame(0);
		assertEquals(1, Harness.slot(16));
		Harness.talkThrough(640, 12);
		Harness.awaitGame(14);
		assertEquals(2, rounds());
		playRound();
		assertEquals(1, rounds());
		playRound();
		assertEquals(0, rounds());
		Harness.press(Harness.FIRE);
		assertTrue(flag("ticketEmpty"));
		assertFalse(flag("roundRunning"));
		assertEquals(0, Harness.slot(16));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}

	@Test
	public void c_theDoorOpensTheMachineOncePerVisit() throws Exception {
		Harness.key(Harness.RIGHT, true);
		Harness.await("the door's slot machine", 10000, () -> Harness.num("gameState") == 14);
		Harness.key(Harness.RIGHT, false);
		Harness.press(Harness.FIRE);
		assertTrue(flag("ticketEmpty"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
		Harness.walk(Harness.LEFT, 800, 10000);
		Harness.walk(Harness.RIGHT, 880, 10000);
		Thread.sleep(300);
		assertEquals(0, Harness.num("gameState"));
	}
}
