package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 4 and 22: a new game without the activation opens SmsPayment's status page (battle mode
 * 1); its Send, scroll, quota and Exit rules; the stand-in's sends stay unpaid. In name order on
 * one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPaymentTest {

	private static Class<?> sms() throws Exception {
		return Harness.type("SmsPayment");
	}

	private static int page() throws Exception {
		return Harness.num(sms(), "state");
	}

	private static int scroll() throws Exception {
		return Harness.num(Harness.get("hud"), "scrollOffset");
	}

	@Test
	public void a_newGameWithoutActivationOpensTheStatusPage() throws Exception {
		Harness.toMainMenu();
		Harness.press(Harness.FIRE);
		Harness.awaitGame(100);
		assertEquals(6, page());
		assertEquals(1, Harness.num("battleMode"));
		// the terms as painted: in a CJK font (README) they run over two pages
		Harness.await("the status page painted", 5000, () -> Harness.get(Harness.get("hud"), "lines") != null);
		assertEquals(11, ((String[]) Harness.get(Harness.get("hud"), "lines")).length);
	}

	@Test
	public void b_sendNeedsTheLastPageOnScreen() throws Exception {
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(6, page());
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		assertEquals(2, scroll()); // 11 lines, 9 a page
		Harness.press(Harness.UP);
		assertEquals(1, scroll());
		Harness.press(Harness.DOWN);
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(4, page());
	}

	@Test
	public void c_theSendStaysUnpaidAndItsPageGoesBack() throws Exception {
		Thread.sleep(1000); // the send thread has given up: no sms: connection
		Object hud = Harness.get("hud");
		assertEquals(3, Harness.num(hud, "sendResult")); // "sending, please wait"
		assertEquals(0, Harness.num(sms(), "sentType1"));
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(4, page());
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(6, page());
		assertFalse((Boolean) Harness.get("exitFlag"));
	}

	@Test
	public void d_noSendPastTheQuota() throws Exception {
		// messages already sent up to the quota: the stand-in never counts one
		Harness.set(sms(), "sentType1", Harness.get(sms(), "quota"));
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(6, page());
		Harness.set(sms(), "sentType1", 0);
	}

	@Test
	public void e_exitWithoutActivationReturnsToTheMenuEveryTime() throws Exception {
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitDisplay(3);
		assertFalse((Boolean) Harness.get("exitFlag"));
		Harness.press(Harness.FIRE);
		Harness.awaitGame(100);
		assertEquals(6, page());
	}

	@Test
	public void f_onceActivatedTheStatusPageStartsTheNewGame() throws Exception {
		Harness.set(Harness.canvas, "exitFlag", true); // the activation, bought (test code only)
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitGame(16);
	}
}
