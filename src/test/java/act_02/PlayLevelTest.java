package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 13 and 15 on screen 2: walking and jumping with the view following, the combat zone and
 * its wave, blows, level-up, the energy skill, the stage boss, its door to screen 3 (which
 * scrolls by itself) and that screen's exit to the hub; then Continue (job 5) of the levelled
 * hero. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelTest {

	private static Object hero() throws Exception {
		return Harness.get("player");
	}

	private static int heroNum(String field) throws Exception {
		return Harness.num(hero(), field);
	}

	private static int lockMinX() throws Exception {
		return Harness.num(Harness.canvas.getClass(), "lockMinX");
	}

	private static Object[] wave() throws Exception {
		Object[] all = (Object[]) Harness.get("waveEnemies");
		return new Object[] {all[0], all[1]};
	}

	private static Object boss() throws Exception {
		for (Object actor : (Object[]) Harness.get("actors")) {
			if (actor != null && actor.getClass().getSimpleName().equals("Boss")) {
				return actor;
			}
		}
		throw new AssertionError("no boss on screen 2");
	}

	/** Presses a key and waits until the blow or skill it starts has ended. */
	private static void strike(int code) throws Exception {
		Harness.press(code);
		Harness.await("the hero standing", 5000, () -> heroNum("animId") == 0);
	}

	@Test
	public void a_walkAndJumpWithTheViewFollowing() throws Exception {
		Harness.toScreen2();
		Harness.key(Harness.RIGHT, true);
		// frame after frame the view keeps its lead on the walking hero (slideOffset 160: 80 px behind)
		Harness.await("the hero at x 200", 5000, () -> {
			assertEquals(160, Harness.num("slideOffset"));
			return heroNum("posX") >= 200;
		});
		Harness.key(Harness.RIGHT, false);
		Harness.await("the hero standing", 5000, () -> heroNum("animId") == 0);
		assertEquals(heroNum("posX") - 80, Harness.num("cameraX"));
		int ground = heroNum("posY");
		Harness.press(Harness.UP);
		assertTrue(heroNum("posY") < ground - 20);
		Harness.await("the landing", 5000, () -> heroNum("posY") == ground && heroNum("animId") == 0);
		// one second jump a time in the air: 2 at the top of the jump starts it, 2 at the top of
		// the second jump starts none
		Harness.press(Harness.UP);
		Harness.await("the top of the jump", 3000, () -> heroNum("velY") >= 0);
		Harness.press(Harness.UP);
		Harness.await("the second jump", 3000, () -> heroNum("velY") < 0);
		Harness.await("its top", 3000, () -> heroNum("velY") >= 0);
		assertEquals(3, heroNum("animId"));
		Harness.press(Harness.UP);
		Harness.await("the landing", 5000, () -> {
			assertTrue(heroNum("velY") >= 0);
			return heroNum("posY") == ground && heroNum("animId") == 0;
		});
	}

	@Test
	public void b_aCombatZoneLocksTheViewWithTheHeroInItAndSendsAWave() throws Exception {
		Harness.walk(Harness.RIGHT, 700, 6000);
		assertNotEquals(-1, lockMinX());
		assertEquals(lockMinX(), Harness.num("cameraX"));
		assertEquals(lockMinX() + 240 - 8, heroNum("posX"));
		Harness.await("the wave of two", 5000, () -> (Boolean) Harness.get(wave()[0], "alive") && (Boolean) Harness.get(wave()[1], "alive"));
		for (Object enemy : wave()) {
			int x = Harness.num(enemy, "posX") - lockMinX();
			assertTrue(x >= 0 && x < 240);
		}
	}

	@Test
	public void c_aBlowTakesTheAttackFigureFromEachEnemyItHits() throws Exception {
		int attack = Harness.slot(3) + ((int[]) Harness.get(Harness.type("Camera"), "powerTable"))[0]
				+ ((int[]) Harness.get(Harness.type("Camera"), "bonusTable"))[3];
		// the hero has walked past them to the view's edge: he turns back to them
		Harness.press(Harness.LEFT);
		strike(Harness.FIRE);
		for (Object enemy : wave()) {
			assertEquals(12 - attack, Harness.slot(enemy, 0));
		}
	}

	@Test
	public void d_enoughExperienceRaisesTheLevelButNotPastTheMaximum() throws Exception {
		// Experience comes at 5 per blow that lands; 45 saves the first nine blows.
		Harness.setSlot(5, 45);
		int width = Harness.num(Harness.type("Camera"), "fullBarWidth");
		strike(Harness.FIRE);
		Harness.awaitGame(23);
		assertEquals(2, Harness.slot(7));
		assertEquals(520, Harness.num(((Object[]) Harness.get(hero(), "slots"))[0], "max"));
		assertEquals(520, Harness.slot(0));
		assertEquals(width + 4, Harness.num(Harness.type("Camera"), "fullBarWidth"));
		Harness.awaitGame(0);
		// The highest level (slot 7 at its maximum, 100) with the experience it would need.
		Harness.setSlot(7, 100);
		Harness.setSlot(5, 5000);
		strike(Harness.FIRE);
		Thread.sleep(600);
		assertEquals(0, Harness.num("gameState"));
		assertEquals(100, Harness.slot(7));
		assertEquals(5005, Harness.slot(5));
		// back to the level that play reached, which the level starts save (h_)
		Harness.setSlot(7, 2);
		Harness.setSlot(5, 0);
	}

	@Test
	public void e_theDeadWaveReleasesTheView() throws Exception {
		for (Object enemy : wave()) {
			assertFalse((Boolean) Harness.get(enemy, "alive"));
		}
		Harness.await("the zone cleared", 5000, () -> lockMinX() == -1);
		byte[] flags = (byte[]) Harness.get(Harness.type("Draw"), "zoneStates");
		assertEquals(2, flags[Harness.num("zoneRow")]);
		Harness.walk(Harness.RIGHT, 870, 10000);
		assertEquals(870, heroNum("posX"), 8);
	}

	@Test
	public void f_theEnergySkillSpendsAFullMeterForFourfoldDamage() throws Exception {
		int attack = Harness.slot(3);
		Harness.press(Harness.KEY_7);
		assertEquals(13, heroNum("animId"));
		assertEquals(0, Harness.slot(1));
		Harness.await("the skill's end", 5000, () -> heroNum("animId") == 0);
		assertEquals(40 - 4 * attack, Harness.slot(boss(), 0));
		Harness.press(Harness.KEY_7);
		assertNotEquals(13, heroNum("animId"));
		assertTrue((Boolean) Harness.get("hintVisible"));
	}

	@Test
	public void g_theBossFallsAndItsDoorLeadsToScreen3WhichScrollsToTheHub() throws Exception {
		Object boss = boss();
		for (int i = 0; i < 20 && (Boolean) Harness.get(boss, "active"); i++) {
			strike(Harness.FIRE);
		}
		Harness.awaitGame(24);
		Harness.awaitGame(0);
		Harness.walk(Harness.RIGHT, 1010, 5000);
		Harness.awaitScreen(3);
		int view = Harness.num("cameraX");
		Thread.sleep(500);
		assertTrue(Harness.num("cameraX") > view);
		// 4 flies back until the view's left edge pushes the hero along; 6 flies him ahead of it
		Harness.key(Harness.LEFT, true);
		Harness.await("the view's left edge at the hero", 5000, () -> heroNum("posX") - Harness.num("cameraX") <= 16);
		Harness.key(Harness.LEFT, false);
		Harness.key(Harness.RIGHT, true);
		Harness.await("the hero ahead of the edge", 5000, () -> heroNum("posX") - Harness.num("cameraX") >= 48);
		Harness.key(Harness.RIGHT, false);
		Harness.walk(Harness.RIGHT, 1300, 10000);
		Harness.awaitScreen(0);
	}

	@Test
	public void h_continueBringsBackTheSavedLevelsHpMaximum() throws Exception {
		// the hub's start has saved the hero of level 2 (d_)
		int hp = Harness.slot(0);
		Harness.quitToMainMenu();
		Harness.choose(1);
		Harness.awaitScreen(0);
		assertEquals(520, Harness.num(((Object[]) Harness.get(hero(), "slots"))[0], "max"));
		assertEquals(hp, Harness.slot(0));
	}
}
