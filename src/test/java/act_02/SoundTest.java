package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 2: the sound question; other keys are ignored, the left soft key turns the music on. */
public class SoundTest {

	@Test
	public void leftSoftKeyPlaysMusicAndOpensMainMenu() throws Exception {
		Harness.toSoundQuestion();
		Harness.press(Harness.FIRE);
		Harness.press(Harness.LEFT);
		assertEquals(2, Harness.num("displayState"));
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitDisplay(3);
		assertTrue((Boolean) Harness.get("musicOn"));
		assertEquals(Player.STARTED, Harness.musicState());
	}
}
