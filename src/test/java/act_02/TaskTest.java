package act_02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 24 and 20 for the tasks (Game): the save of a level start and Continue bring back the
 * current task and every task's state; the in-game menu's task list shows them. The methods run in
 * name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {

	private static final byte[] TASK_3 = {1, 1, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	@Test
	public void a_aSaveAndContinueBringBackTheTasks() throws Exception {
		// task 3 received (reflection), then screen 2 starts and saves
		Harness.toScreen2();
		Harness.quitToMainMenu();
		// the tasks as a new start of the MIDlet finds them
		Class<?> game = Harness.type("Game");
		Harness.set(game, "currentStage", (byte) 0);
		byte[] none = new byte[17];
		Arrays.fill(none, (byte) -1);
		Harness.set(game, "stageStates", none);
		Harness.choose(1);
		Harness.awaitScreen(2);
		assertEquals(3, Harness.num(game, "currentStage"));
		assertArrayEquals(TASK_3, (byte[]) Harness.get(game, "stageStates"));
	}

	@Test
	public void b_theMenusTaskListShowsTheDoneTasksStruckAndTheCurrentOne() throws Exception {
		Harness.openMenu();
		Harness.turnTo(3);
		Image screen = Harness.frame();
		int[] pixel = new int[1];
		// rows of 24 px from y 95: tasks 0..2 done (grey, struck through), task 3 running
		for (int task = 0; task < 4; task++) {
			screen.getRGB(pixel, 0, 1, 60, 104 + task * 24, 1, 1);
			if (task < 3) {
				assertEquals(0x827728, pixel[0] & 0xffffff);
			} else {
				assertNotEquals(0x827728, pixel[0] & 0xffffff);
			}
		}
		// the current task's description in the colour of a received task
		assertTrue(has(screen, 113, 97, 90, 20, 0xc7f003));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(0);
	}

	private static boolean has(Image image, int x, int y, int w, int h, int colour) {
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		for (int p : pixels) {
			if ((p & 0xffffff) == colour) {
				return true;
			}
		}
		return false;
	}
}
