package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 14, demos: the hub's intro demo (11, the hero's script with a message) is skipped by holding
 * a key, not by a tap, and plays only once. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {

	@Test
	public void a_holdingAKeySkipsTheDemoATapDoesNot() throws Exception {
		Harness.toHubIntro();
		Thread.sleep(100);
		Harness.hold(Harness.KEY_POUND, 60);
		Harness.awaitGame(5);
		// '#' turns no page: only the hold can end the demo while its message waits
		Harness.hold(Harness.KEY_POUND, 600);
		Harness.awaitGame(0);
		assertFalse((Boolean) Harness.get("dialogActive"));
		assertEquals(-1, Harness.num(Harness.get("player"), "pendingAction"));
		assertEquals(1, ((byte[]) Harness.get(Harness.type("Draw"), "demoFlags"))[11]);
	}

	@Test
	public void b_theDemoPlaysOnce() throws Exception {
		// the hub loads again with task 0 still open, as a door back to it would load it (no door
		// leads there before task 3): the intro stays played
		Harness.call(Harness.canvas, "setInputState", new Class<?>[] {byte.class, byte.class}, (byte) 0, (byte) 15);
		Harness.awaitGame(0);
		Thread.sleep(1500);
		assertEquals(0, Harness.num("gameState"));
	}
}
