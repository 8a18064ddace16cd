package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 2 (music off), 3, 6, 7, 8 and 9: the main menu's cursor and the pages it opens, each
 * left with the right soft key for the menu with the cursor on that page's entry. The methods run
 * in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	/** Back to the main menu, whose cursor is still on the entry that was opened. */
	private static void back(int entry) throws Exception {
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitDisplay(3);
		assertEquals(entry, Harness.num("cursorIndex"));
	}

	@Test
	public void a_cursorWrapsOverTheSixEntries() throws Exception {
		Harness.toMainMenu();
		assertFalse((Boolean) Harness.get("musicOn"));
		assertEquals(0, Harness.num("cursorIndex"));
		Harness.press(Harness.LEFT);
		assertEquals(5, Harness.num("cursorIndex"));
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		assertEquals(1, Harness.num("cursorIndex"));
	}

	@Test
	public void b_settingsSwitchMusicWithUpAndDown() throws Exception {
		Harness.choose(2);
		Harness.awaitDisplay(5);
		Harness.press(Harness.UP);
		assertTrue((Boolean) Harness.get("musicOn"));
		assertEquals(Player.STARTED, Harness.musicState());
		Harness.press(Harness.DOWN);
		assertFalse((Boolean) Harness.get("musicOn"));
		back(2);
	}

	@Test
	public void c_helpTurnsItsThreePages() throws Exception {
		Harness.choose(3);
		Harness.awaitDisplay(6);
		String[] help = (String[]) Harness.get(Harness.type("ResourceLoader"), "helpTexts");
		assertEquals(3, (help.length - 1) / Harness.num("itemsPerPage") + 1);
		assertEquals(0, Harness.num("cursorIndex"));
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		assertEquals(2, Harness.num("cursorIndex"));
		Harness.press(Harness.RIGHT);
		assertEquals(0, Harness.num("cursorIndex"));
		back(3);
	}

	@Test
	public void d_aboutIgnoresArrowsAndGoesBack() throws Exception {
		Harness.choose(4);
		Harness.awaitDisplay(7);
		Harness.press(Harness.RIGHT);
		assertEquals(7, Harness.num("displayState"));
		back(4);
	}

	@Test
	public void e_exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
		Harness.choose(5);
		Harness.await("the MIDlet destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Harness.midlet);
		assertTrue((Boolean) Harness.get("exitRequested"));
		assertNotSame(Harness.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
