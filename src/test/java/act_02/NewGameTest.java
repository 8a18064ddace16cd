package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 4 (new game, activated), 5 (continue), 10 (loading), 11 (opening CG, then the hub with its
 * water), 21 (pause and resume) and 24 (saving), in name order on one game with music on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

	/** Closes the hub's intro message (its demo runs while task 0 is open), then play goes on. */
	private static void toPlay() throws Exception {
		Harness.awaitGame(5);
		Harness.await("play on the hub", 20000, () -> {
			if (Harness.num("gameState") == 5) {
				Harness.press(Harness.FIRE);
			}
			return Harness.num("displayState") == 9 && Harness.num("gameState") == 0;
		});
	}

	@Test
	public void a_continueWithoutASaveSaysSoAndBackReturns() throws Exception {
		Harness.toSoundQuestion();
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitDisplay(3);
		Harness.choose(1);
		Harness.awaitDisplay(4);
		Thread.sleep(500);
		assertEquals(4, Harness.num("displayState"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitDisplay(3);
	}

	@Test
	public void b_newGameFillsTheLoadingBarThenOpensTheCg() throws Exception {
		Harness.set(Harness.canvas, "exitFlag", true); // the activation, bought (test code only)
		Harness.choose(0);
		Harness.awaitDisplay(15);
		int bar = 0;
		while (Harness.num("displayState") == 15) {
			bar = Math.max(bar, Harness.num("blinkIndex"));
			Thread.sleep(10);
		}
		Image[] bgImages = (Image[]) Harness.get("bgImages");
		assertEquals(bgImages[2].getWidth(), bar);
		String[] tips = (String[]) Harness.get(Harness.type("ResourceLoader"), "tipTexts");
		assertNotEquals("", tips[Harness.num("tipIndex")]);
		Harness.awaitGame(16);
		assertEquals(21, Harness.screen());
	}

	@Test
	public void c_openingCgSaysItsLineAndRightSoftKeySkipsToTheHub() throws Exception {
		Harness.awaitGame(19);
		assertEquals(41, Harness.num("dialogIndex"));
		Harness.await("the line closed", 10000, () -> {
			Harness.press(Harness.FIRE);
			return Harness.num("gameState") == 16;
		});
		// souls earned before the next level start, which saves them (no player path in the CG)
		Harness.setSlot(6, 77);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitDisplay(15);
		Harness.awaitDisplay(9);
		assertEquals(0, Harness.screen());
		toPlay();
	}

	@Test
	public void ca_theHubShowsItsWater() throws Exception {
		// the water image (back/water) was handed on to SplashScreen, which paints it along the
		// bottom of the hub's map: the lowest 24 rows of the view
		assertSame(Harness.get("waterImage"), Harness.get(Harness.type("SplashScreen"), "water"));
		Image screen = Harness.frame();
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 120, 310, 1, 1);
		assertEquals(0x2050a0, pixel[0] & 0xffffff);
		screen.getRGB(pixel, 0, 1, 120, 290, 1, 1);
		assertNotEquals(0x2050a0, pixel[0] & 0xffffff);
	}

	@Test
	public void d_pausedGameWaitsForAnyKeyAndResumes() throws Exception {
		MIDletAccess ams = MIDletBridge.getMIDletAccess(Harness.midlet);
		Display display = Display.getDisplay(Harness.midlet);
		assertEquals(Player.STARTED, Harness.musicState());
		ams.pauseApp(); // as MicroEmulator does when its window is minimised
		Harness.awaitDisplay(16);
		assertNotEquals(Player.STARTED, Harness.musicState());
		// hidden as well (a second pause): the first pause's states stay
		display.setCurrent(new Form("call"));
		display.setCurrent((Displayable) Harness.canvas);
		ams.startApp();
		Thread.sleep(200);
		assertEquals(16, Harness.num("displayState"));
		Harness.press(Harness.KEY_7);
		Harness.awaitGame(0);
		assertEquals(Player.STARTED, Harness.musicState());
	}

	@Test
	public void e_continueLoadsTheSavedLevelAtTheSavedPointWithTheSavedStats() throws Exception {
		Harness.hold(Harness.RIGHT, 600);
		assertTrue(Harness.num(Harness.get("player"), "posX") > 192);
		Harness.quitToMainMenu();
		Harness.choose(1);
		Harness.await("the loading bar, with no frame of the no-save screen", 5000, () -> {
			assertNotEquals(4, Harness.num("displayState"));
			return Harness.num("displayState") == 15;
		});
		Harness.awaitDisplay(9);
		assertEquals(0, Harness.screen());
		assertEquals(192, Harness.num(Harness.get("player"), "posX"));
		assertEquals(77, Harness.slot(6));
		toPlay();
	}

	@Test
	public void f_newGameOverASaveAsksFirst() throws Exception {
		Harness.quitToMainMenu();
		int[] pixel = new int[1];
		Harness.choose(0);
		assertTrue((Boolean) Harness.get("confirmOverwrite"));
		// the question's box (dialog0, the panel colour) covers the bottom of the menu
		Image screen = Harness.frame();
		screen.getRGB(pixel, 0, 1, 120, 300, 1, 1);
		assertEquals(0x202040, pixel[0] & 0xffffff);
		Harness.press(Harness.SOFT_RIGHT);
		assertFalse((Boolean) Harness.get("confirmOverwrite"));
		assertEquals(3, Harness.num("displayState"));
		Harness.choose(0);
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitGame(16);
		assertEquals(0, Harness.slot(6));
	}
}
