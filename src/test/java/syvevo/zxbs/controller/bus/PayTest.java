/*
 * Drives the pay-choice screen for an order row written straight into State, then checks what each
 * pay result leaves behind. A paid order gets state "1" and one ticket per booked day, while a
 * cancelled one keeps state "0" and gets no tickets. The paid screen then leads on to the ticket
 * tab. Each pay outcome is chosen up front through PayTask or WXAPIFactory, before the matching
 * pay row is tapped, and every test logs in first with AppTest's login().
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.content.Intent;
import android.view.View;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.wxapi.WXPayEntryActivity;

/** Paying a booked order through the pay stand-ins, and the paid screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

	/** An unpaid order of 2 days on line 3 (10 yuan), 5 off with coupon 1, as a booking leaves it. */
	private static String order() {
		// Each item is "4_" plus a day, one per booked day; with two items, the paid tests expect
		// two ticket rows.
		JsonArray items = new JsonArray();
		items.add("4_" + BookingTest.day(1));
		items.add("4_" + BookingTest.day(2));
		// State "0" is the unpaid state that the cancel test checks survives; the due of 5.00 is
		// the amount less the deduction (10.00 − 5.00).
		State.insert("orders", Server.obj("orderNo", "202401010001", "userId", "1", "lineId", "3", "slineId", "", "items", items,
				"price", "5", "amount", "10.00", "couponId", "1", "deduction", "5.00", "due", "5.00", "state", "0"));
		return "202401010001";
	}

	private static OrderPaySelectActivity open(String orderNo) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPaySelectActivity.class)
				.putExtra("orderNo", orderNo).putExtra("counponTeleId", "1");
		// The order number goes in as the "orderNo" extra, and the coupon as "counponTeleId" with
		// the order's couponId "1".
		OrderPaySelectActivity a = Robolectric.buildActivity(OrderPaySelectActivity.class, intent).setup().get();
		settle();
		return a;
	}

	@Test
	public void alipayPaidMakesTheTicketsAndOpensSuccess() throws Exception {
		login();
		OrderPaySelectActivity a = open(order());
		String shown = texts(a.getWindow().getDecorView());
		// Passing shown as the message prints the whole screen text when one of the three amounts
		// is absent.
		assertTrue(shown, shown.contains("10.00元") && shown.contains("5.00元") && shown.contains("20.00元"));
		// Sets the status the next PayTask result carries; this test expects "9000" to count as
		// paid.
		PayTask.setNextResultStatus("9000");
		a.findViewById(R.id.rl_pay_zfb).performClick();
		BookingTest.started(OrderPaySuccessActivity.class);
		// Payment must move the order from state "0" to "1".
		assertEquals("1", State.str(State.find("orders", "orderNo", "202401010001"), "state"));
		assertEquals(2, State.where("tickets", "orderNo", "202401010001").size());
	}

	@Test
	public void wechatPaidMakesTheTicketsAndOpensSuccess() throws Exception {
		login();
		OrderPaySelectActivity a = open(order());
		// With 0 as the next WeChat pay result, the test expects success, reported through
		// WXPayEntryActivity before the paid screen opens.
		WXAPIFactory.setNextPayResult(0);
		a.findViewById(R.id.rl_pay_wx).performClick();
		BookingTest.started(WXPayEntryActivity.class);
		BookingTest.started(OrderPaySuccessActivity.class);
		assertEquals(2, State.where("tickets", "orderNo", "202401010001").size());
	}

	@Test
	public void cancelledPaymentTellsSoAndMakesNoTickets() throws Exception {
		login();
		OrderPaySelectActivity a = open(order());
		// No result status is set before this tap, and the test expects the dialog with the cancel
		// text 用户中途取消.
		a.findViewById(R.id.rl_pay_zfb).performClick();
		await("the Alipay result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户中途取消"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		// Confirming the dialog must keep the pay screen open, so the WeChat row can still be
		// tried.
		assertFalse(a.isFinishing());

		a.findViewById(R.id.rl_pay_wx).performClick();
		BookingTest.started(WXPayEntryActivity.class);
		// No WeChat result is set either; the latest dialog must show the pay_cancel string.
		await("the WeChat result", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(a.getString(R.string.pay_cancel)));
		// After both cancellations the order stays unpaid and no ticket row exists for it.
		assertEquals("0", State.str(State.find("orders", "orderNo", "202401010001"), "state"));
		assertEquals(0, State.where("tickets", "orderNo", "202401010001").size());
	}

	@Test
	public void paidScreenShowsTheAwardAndLeadsToTheTickets() throws Exception {
		login();
		// The screen is built with no extras, and the award box is awaited because it turns
		// visible only after setup returns.
		OrderPaySuccessActivity a = Robolectric.buildActivity(OrderPaySuccessActivity.class).setup().get();
		await("the award box", () -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		assertEquals("10元", BookingTest.text(a, R.id.tv_coupon_money));
		a.findViewById(R.id.tv_look_tickets).performClick();
		// The look-tickets tap must start MainFragmentActivity with setDefaultFragment 1 and close
		// the paid screen.
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("setDefaultFragment", 0));
		assertTrue(a.isFinishing());
	}
}
