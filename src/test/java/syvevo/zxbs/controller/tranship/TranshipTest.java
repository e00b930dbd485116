package syvevo.zxbs.controller.tranship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.interCity.InterCityTest.dialogWith;
import static syvevo.zxbs.controller.interCity.InterCityTest.extras;
import static syvevo.zxbs.controller.interCity.InterCityTest.started;
import static syvevo.zxbs.controller.interCity.InterCityTest.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.controller.bus.OrderPaySuccessActivity;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.bus.TicketMapActivity;
import syvevo.zxbs.controller.interCity.InterCityTest;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.wxapi.WXPayEntryActivity;

/** Transfer line 102 (SINGLE, 2 yuan, 松山湖地铁站 to 大学路 in 15 minutes): buying today's ticket, and the ticket. */
@RunWith(RobolectricTestRunner.class)
public class TranshipTest extends AppTest {

	/** The screen with the extras a transfer ticket's "book again" gives it, its line loaded. */
	static <T extends Activity> T open(Class<T> screen) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("lineId", "102").putExtra("bstationId", "104").putExtra("estationId", "106");
		T a = Robolectric.buildActivity(screen, i).setup().get();
		// Lets the line request finish before the screen is returned.
		settle();
		return a;
	}

	/** The user's coupons become these (type, amount pairs; amount in yuan, tenths for discount), for transfer lines: their ids. */
	static String[] coupons(String... typeAmount) {
		// All of user 1's coupons are deleted first, so only the ones given here remain.
		for (JsonObject c : State.where("coupons", "userId", "1")) State.delete("coupons", c);
		// Arguments come in pairs: ("discount", "8", "common", "1") makes two coupons, ids in that
		// order; an odd trailing value is dropped by the integer division.
		String[] ids = new String[typeAmount.length / 2];
		for (int i = 0; i < ids.length; i++) {
			// Every coupon is category 2 with no use condition, and its start and end days are set
			// on either side of today.
			ids[i] = State.str(State.insert("coupons", Server.obj("userId", "1", "groupId", "", "name", "接驳券", "amount",
					typeAmount[2 * i + 1], "useCondition", "0", "startDays", -1, "endDays", 10, "used", "0", "useTime", "",
					"couponType", typeAmount[2 * i], "category", "2")), "id");
		}
		return ids;
	}

	static String shown(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void buyingWithTheBestCouponMakesAnOrderThatWeChatPays() throws Exception {
		login();
		String coupon = coupons("discount", "8")[0]; // 8折: 0.40 off 2 yuan
		SingleTranShipBookActivity a = open(SingleTranShipBookActivity.class);
		// The coupons field stays null until the user's coupons are loaded.
		await("the user's coupons", () -> a.coupons != null);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("松山湖地铁站") && shown.contains("大学路"));
		a.findViewById(R.id.ll_choose_submit).performClick();
		Dialog details = dialogWith(R.id.tv_coupon_tip);
		String tip = shown(details, R.id.tv_tip);
		assertTrue(tip, tip.contains("松山湖地铁站—大学路") && tip.contains("购买后不可退票"));
		assertEquals("已使用1张优惠券，优惠0.4元", shown(details, R.id.tv_coupon_tip));
		// 2 yuan less 0.4 leaves 1.6 to pay.
		assertEquals("1.6", shown(details, R.id.tv_order_amount));

		details.findViewById(R.id.ll_order_ok).performClick();
		Dialog pay = dialogWith(R.id.ll_weixin_apy);
		JsonObject order = State.find("orders", "kind", "tranship");
		// The order keeps the due as two decimals and the best coupon's id.
		assertEquals("1.60", State.str(order, "due"));
		assertEquals(coupon, State.str(order, "couponId"));
		WXAPIFactory.setNextPayResult(0);
		pay.findViewById(R.id.ll_weixin_apy).performClick();
		// The payment entry screen is built from the started intent so it handles the queued pay
		// result and leads on to the success screen.
		Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
		assertEquals("102", started(OrderPaySuccessActivity.class).getStringExtra("lineId"));
		assertEquals(1, State.where("tickets", "orderNo", State.str(order, "orderNo")).size());
	}

	@Test
	public void aCouponPickedInsteadOfTheBestOneIsTheOneBooked() throws Exception {
		login();
		String[] ids = coupons("deduct", "0", "common", "1"); // the free ride is worth the whole price: the best
		SingleTranShipBookActivity a = open(SingleTranShipBookActivity.class);
		await("the user's coupons", () -> a.coupons != null);
		a.findViewById(R.id.ll_choose_submit).performClick();
		Dialog details = dialogWith(R.id.tv_coupon_tip);
		// The deduct coupon covers the whole 2 yuan, leaving 0.0; picking the 1 yuan common coupon
		// instead leaves 1.0.
		assertEquals("0.0", shown(details, R.id.tv_order_amount));

		details.findViewById(R.id.ll_coupon_choose_content).performClick();
		Intent picker = started(UseCouponActivity.class);
		// The picker gets the line price as text.
		assertEquals("2", picker.getStringExtra("orderPrice"));
		CouponBean picked = new CouponBean(); // as the picker answers
		picked.setCouponId(ids[1]);
		picked.setAmount("1");
		picked.setUseCondition("0");
		// The picker's answer is delivered by hand with the chosen coupon under "my_coupon", which
		// updates the open details dialog.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("my_coupon", picked));
		assertEquals("1.0", shown(details, R.id.tv_order_amount));
		details.findViewById(R.id.ll_order_ok).performClick();
		dialogWith(R.id.ll_weixin_apy);
		JsonObject order = State.find("orders", "kind", "tranship");
		assertEquals(ids[1], State.str(order, "couponId"));
		assertEquals("1.00", State.str(order, "due"));
	}

	@Test
	public void aFaceValueCouponOfOneYuanFiftyShowsItsWholeValue() throws Exception {
		login();
		coupons("common", "1.50");
		SingleTranShipBookActivity a = open(SingleTranShipBookActivity.class);
		await("the user's coupons", () -> a.coupons != null);
		a.findViewById(R.id.ll_choose_submit).performClick();
		// The 1.50 value keeps both decimals.
		assertEquals("1.50", shown(dialogWith(R.id.tv_coupon_tip), R.id.tv_coupon_money));
	}

	@Test
	public void notLoggedInBuyGoesToLogin() throws Exception {
		SingleTranShipBookActivity a = open(SingleTranShipBookActivity.class);
		a.findViewById(R.id.ll_choose_submit).performClick();
		// The login tag names TranShipBookActivity even when the buy comes from the single-ticket
		// screen.
		assertEquals("TranShipBookActivity", started(LoginActivity.class).getStringExtra("EnrollOnlineActivity"));
	}

	@Test
	public void olderScreenBooksWithoutACouponAndAsksHowToPay() throws Exception {
		login();
		TranShipBookActivity a = open(TranShipBookActivity.class);
		// routeBean stays null until the line reply is handled.
		await("the line", () -> a.routeBean != null);
		assertEquals("松山湖接驳线 07:30 09:15 2 15分钟",
				text(a, R.id.tv_tran_ship_title, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_price, R.id.tv_cost_time));
		a.findViewById(R.id.ll_choose_submit).performClick();
		// This screen skips the details dialog and shows the payment choice at once, with no
		// coupon.
		Dialog pay = dialogWith(R.id.tv_content_1);
		JsonObject order = State.find("orders", "kind", "tranship");
		assertEquals("2.00", State.str(order, "due"));
		assertEquals("", State.str(order, "couponId"));
		String content = shown(pay, R.id.tv_content_1);
		assertTrue(content, content.contains("支付2元") && content.contains("松山湖地铁站—大学路"));
	}

	static TransferLineTicketDetailActivity ticket(String date, String time, String state) throws Exception {
		return InterCityTest.ticket(TransferLineTicketDetailActivity.class, "102", "104", "106", date, time, state);
	}

	@Test
	public void usedTicketShowsItsRideAndBooksAgain() throws Exception {
		login();
		TransferLineTicketDetailActivity a = ticket(TicketData.day(-1), "07:30", "0");
		assertEquals("松山湖地铁站 大学路 松山湖接驳线 07:30 15分钟 " + a.getString(R.string.ticket_state_used), text(a, R.id.tv_up,
				R.id.tv_down, R.id.tv_transfer, R.id.tv_departure_time, R.id.tv_transfer_minute, R.id.tv_state));
		a.findViewById(R.id.tv_handle).performClick();
		assertEquals("102 104 106", extras(started(SingleTranShipBookActivity.class), "lineId", "bstationId", "estationId"));
	}

	@Test
	public void checkingTicketShowsTheBusAndARefundedOneSaysSo() throws Exception {
		login();
		String[] soon = InterCityTest.inMinutes(10);
		TransferLineTicketDetailActivity checking = ticket(soon[0], soon[1], "0");
		// Inside the checking window, the handle offers the bus position and opens
		// TicketMapActivity with STATE_ACTIVE.
		assertEquals(checking.getString(R.string.checking_ticket) + " " + checking.getString(R.string.get_bus_position),
				text(checking, R.id.tv_state, R.id.tv_handle));
		checking.findViewById(R.id.tv_handle).performClick();
		assertEquals(TicketMapActivity.STATE_ACTIVE, started(TicketMapActivity.class).getIntExtra("ticketState", -1));

		TransferLineTicketDetailActivity refunded = ticket(TicketData.day(1), "07:30", "4");
		// State "4" shows as refunded.
		assertEquals(refunded.getString(R.string.ticket_state_refunded), text(refunded, R.id.tv_state));
	}
}
