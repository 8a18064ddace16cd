package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 13 on screen 24 (world-map node 2): a blow opens the chest, which drops a soul that the hero
 * picks up; the fighter's blow and the shooter's shot each take their damage less the hero's
 * defence from his HP, which the HUD's bar shows, and a shot that hits is used up. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecondLevelTest {

	private static Object active(String pool) throws Exception {
		for (Object unit : (Object[]) Harness.get(pool)) {
			if ((Boolean) Harness.get(unit, "active")) {
				return unit;
			}
		}
		return null;
	}

	private static Object enemy(int x) throws Exception {
		for (Object actor : (Object[]) Harness.get("actors")) {
			if (actor.getClass().getSimpleName().equals("Boss") && Harness.num(actor, "posX") == x) {
				return actor;
			}
		}
		throw new AssertionError("no enemy at x " + x);
	}

	/** The HUD's HP bar in a painted frame: the length of its bright red middle row (y 10, from x 57). */
	private static int hpBar() throws Exception {
		Image screen = Harness.frame();
		int[] row = new int[240];
		screen.getRGB(row, 0, 240, 0, 10, 240, 1);
		int length = 0;
		while ((row[57 + length] & 0xffffff) == 0xff0000) {
			length++;
		}
		return length;
	}

	@Test
	public void a_aBlowOpensTheChestWhichDropsASoul() throws Exception {
		Harness.toHub();
		// task 4 received, as the elder's hand-over after task 3's boss leaves it (set by reflection)
		Harness.receiveTask(4);
		Harness.openWorldMap();
		for (int i = 0; i < 3; i++) {
			Harness.press(Harness.UP);
		}
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(24);
		Object chest = ((Object[]) Harness.get("doors"))[0];
		Harness.await("the chest opened", 5000, () -> {
			Harness.press(Harness.FIRE);
			return (Boolean) Harness.get(chest, "done");
		});
		assertEquals(1, Harness.num(chest, "animId"));
		Object soul = active("drops");
		assertEquals(2, Harness.num(soul, "animId"));
		Harness.await("the soul on the ground", 3000, () -> (Boolean) Harness.get(soul, "onGround"));
		Harness.walk(Harness.RIGHT, 380, 3000);
		assertFalse((Boolean) Harness.get(soul, "active"));
		assertEquals(1, Harness.slot(6));
	}

	@Test
	public void b_theFightersBlowTakesItsAttackLessTheDefence() throws Exception {
		Object fighter = enemy(540);
		int attack = Harness.slot(fighter, 3);
		int hp = Harness.slot(0);
		// full HP: the bar spans its whole width
		int width = Harness.num(Harness.type("Camera"), "fullBarWidth");
		assertEquals(width, hpBar());
		Harness.key(Harness.RIGHT, true);
		Harness.await("the fighter's blow", 10000, () -> Harness.slot(0) < hp);
		Harness.key(Harness.RIGHT, false);
		assertEquals(8, Harness.num(fighter, "animId"));
		assertEquals(hp - (attack - Harness.slot(4)), Harness.slot(0));
		assertEquals(Harness.slot(0) * width / hp, hpBar());
		Harness.walk(Harness.LEFT, 300, 5000);
	}

	@Test
	public void c_aShotHitsTheHeroAndIsUsedUp() throws Exception {
		int hp = Harness.slot(0);
		Harness.key(Harness.LEFT, true);
		Harness.await("a shot", 10000, () -> active("bullets") != null);
		Harness.key(Harness.LEFT, false);
		Object shot = active("bullets");
		int damage = Harness.num(shot, "damage");
		Harness.await("the shot's hit", 5000, () -> Harness.slot(0) < hp);
		assertFalse((Boolean) Harness.get(shot, "active"));
		assertEquals(hp - (damage - Harness.slot(4)), Harness.slot(0));
	}
}
