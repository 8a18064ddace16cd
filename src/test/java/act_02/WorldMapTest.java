/*
 * Drives the world map through the shared Harness and checks it by reading the canvas's fields:
 * the cursor, gameState, displayState and the loaded screen. The tests share one game and run in
 * name order, so each one starts with the cursor and screen where the last one left them. Changing
 * one test's key presses therefore moves the start of the next.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 12: the world map (gameState 18), opened with 5 in the hub's map zone. The methods run in
 * name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldMapTest {

	private static int node() throws Exception {
		// worldSceneCursor is read as a static field of the canvas's class, not from the canvas
		// object.
		return Harness.num(Harness.canvas.getClass(), "worldSceneCursor");
	}

	@Test
	public void a_theZoneOpensTheMapOnlyOnceTask3IsReceived() throws Exception {
		Harness.toHub();
		// Before task 3, pressing in the map zone at x 410 still leaves play in gameState 0 after
		// half a second.
		Harness.pressAt(410);
		Thread.sleep(500);
		assertEquals(0, Harness.num("gameState"));
		Harness.receiveTask(3);
		Harness.openWorldMap();
		assertEquals(0, node());
	}

	@Test
	public void b_arrowsFollowTheNodesLinks() throws Exception {
		Harness.press(Harness.UP);
		assertEquals(4, node());
		// Moving the cursor loads nothing: the screen stays 17.
		assertEquals(17, Harness.screen());
		Harness.press(Harness.DOWN);
		assertEquals(0, node());
		Harness.press(Harness.RIGHT);
		assertEquals(1, node());
		Harness.press(Harness.LEFT);
		assertEquals(0, node());
	}

	@Test
	public void c_aLockedNodeShowsItsHintAndDoesNotLoad() throws Exception {
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		assertTrue((Boolean) Harness.get("blockedHintShown"));
		Thread.sleep(300);
		assertEquals(9, Harness.num("displayState"));
		assertEquals(18, Harness.num("gameState"));
		assertEquals(17, Harness.screen());
		// This puts the cursor back on node 0, where d_ starts.
		Harness.press(Harness.DOWN);
	}

	@Test
	public void d_anOpenNodeLoadsItsScreenAndTheMapReopensAtTheHub() throws Exception {
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(2);
		Harness.walk(Harness.LEFT, 0, 10000);
		Harness.awaitScreen(0);
		Harness.openWorldMap();
		// The map reopens at node 0, so the same DOWN as at d_'s start lands on node 1.
		Harness.press(Harness.DOWN);
		assertEquals(1, node());
	}

	@Test
	public void e_backAsksBeforeReturningToTheMainMenu() throws Exception {
		// The first right soft key asks (worldMapMode 1) and the second cancels back to the map.
		// The third asks again, and 5 confirms, reaching display state 3.
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(1, Harness.num(Harness.canvas.getClass(), "worldMapMode"));
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(0, Harness.num(Harness.canvas.getClass(), "worldMapMode"));
		assertEquals(18, Harness.num("gameState"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press(Harness.FIRE);
		Harness.awaitDisplay(3);
	}
}
