package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet starts, a GameCanvas is current, the logo leads to the sound question. */
public class StartTest {

	@Test
	public void startShowsLogoThenSoundQuestion() throws Exception {
		Harness.start();
		assertEquals("unnamed.GameCanvas", Harness.canvas.getClass().getName());
		Harness.awaitDisplay(2);
	}
}
