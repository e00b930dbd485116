package syvevo.zxbs.controller.interCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.ScheduleAdapter;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.IntercityLineScheduleBean;
import syvevo.zxbs.controller.bus.OrderPaySuccessActivity;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.WebViewWithProgress;

/** Inter-city line 101 (35 yuan, 东莞市 to 深圳市): booking a day's seats, its e-ticket and the riding notice. */
@RunWith(RobolectricTestRunner.class)
public class InterCityTest extends AppTest {

	/** The booking screen with the extras a ride gives it (line 101, station 102 to station 4), line and schedule loaded. */
	static OverlanderChooseToBookActivity open() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OverlanderChooseToBookActivity.class)
				.putExtra("lineId", "101").putExtra("bstationId", "102").putExtra("estationId", "4");
		OverlanderChooseToBookActivity a = Robolectric.buildActivity(OverlanderChooseToBookActivity.class, i).setup().get();
		// scheduleList is read straight from the activity; it stays null until the schedule reply
		// is handled.
		await("the line's schedule", () -> a.scheduleList != null);
		return a;
	}

	/** Opens the calendar, taps the day's cell and sets the ticket count with the +/- buttons. */
	static void choose(Activity a, String date, int tickets) throws Exception {
		a.findViewById(R.id.ll_choose_date).performClick();
		// Filled by find: element 0 the grid, element 1 the cell's position in it.
		Object[] cell = new Object[2];
		// Retried, since the calendar grid appears only after the click is handled.
		await("the cell of " + date, () -> find(a.getWindow().getDecorView(), date, cell));
		MyGridView g = (MyGridView) cell[0];
		int i = (Integer) cell[1];
		// performItemClick needs a view, so the adapter builds one for the position; the position
		// doubles as the row id.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		// The count starts at 1, so tickets - 1 taps on add: one tap for 2 tickets.
		for (int n = 1; n < tickets; n++) a.findViewById(R.id.iv_add).performClick();
		later(); // the screen ignores a click within 500 ms of the last
	}

	/**
	 * Depth-first search of the view tree for a grid backed by ScheduleAdapter that has a cell
	 * with this date and data type 0; it fills cell and returns true at the first match, else
	 * false.
	 */
	private static boolean find(View v, String date, Object[] cell) {
		if (v instanceof MyGridView && ((MyGridView) v).getAdapter() instanceof ScheduleAdapter) {
			ScheduleAdapter ad = (ScheduleAdapter) ((MyGridView) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				IntercityLineScheduleBean b = (IntercityLineScheduleBean) ad.getItem(i);
				if (date.equals(b.getDate()) && b.getDataType() == 0) {
					cell[0] = v;
					cell[1] = i;
					return true;
				}
			}
		}
		// The loop condition also tests for ViewGroup, so a leaf view ends the loop at once; a
		// grid without the date is searched into like any other group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), date, cell)) return true;
		}
		return false;
	}

	/** String extras of the intent, joined by spaces. */
	public static String extras(Intent i, String... keys) {
		StringBuilder b = new StringBuilder();
		// A missing extra appends "null"; keys lineId, bstationId on the booking intent give "101
		// 102".
		for (String k : keys) b.append(b.length() > 0 ? " " : "").append(i.getStringExtra(k));
		return b.toString();
	}

	/**
	 * Moves both the real clock and the paused main looper 510 ms on, so the 500 ms guard has
	 * passed whichever of the two it reads.
	 */
	static void later() throws Exception {
		Thread.sleep(510);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
	}

	/** The latest dialog, once it shows the view id. */
	public static Dialog dialogWith(int id) throws Exception {
		// The dialog must be showing and contain the view, so an earlier dialog still remembered
		// as latest does not count.
		await("a dialog with view " + id, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The next started activity's intent, once there is one, of the type. */
	public static Intent started(Class<?> type) throws Exception {
		// peek leaves the intent queued for the get below, which removes it, so the next call sees
		// the activity after it.
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The texts of the views, joined by spaces. */
	public static String text(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		// Each view is cast to TextView; an id of another view type throws.
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		return b.toString();
	}

	@Test
	public void bookingTwoSeatsOfADayMakesAnOrderThatAlipayPays() throws Exception {
		login();
		OverlanderChooseToBookActivity a = open();
		choose(a, TicketData.day(1), 2);
		// 2 seats at 35 yuan give 70.0.
		assertEquals("2 70.0", text(a, R.id.tv_ticket_number, R.id.tv_order_amount));
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog disclaimer = dialogWith(R.id.tv_i_know); // the first booking shows the disclaimer
		assertEquals("file:///android_asset/disclaimer.html",
				shadowOf((WebView) disclaimer.findViewById(R.id.wv_content)).getLastLoadedUrl());
		disclaimer.findViewById(R.id.tv_i_know).performClick();

		Dialog pay = dialogWith(R.id.ll_zhi_fu_bao_pay);
		JsonObject order = State.find("orders", "kind", "intercity");
		assertEquals(2, order.getAsJsonArray("items").size());
		// The order is already stored when the payment dialog shows, with two seat items and the
		// due as a two-decimal string.
		assertEquals("70.00", State.str(order, "due"));
		PayTask.setNextResultStatus("9000");
		pay.findViewById(R.id.ll_zhi_fu_bao_pay).performClick();
		assertEquals("101", started(OrderPaySuccessActivity.class).getStringExtra("lineId"));
		List<JsonObject> tickets = State.where("tickets", "orderNo", State.str(order, "orderNo"));
		assertEquals(2, tickets.size());
		assertEquals("102", State.str(tickets.get(0), "bStationId"));
	}

	@Test
	public void theHandleOpensAndClosesWhenTheLineDidNotLoad() throws Exception {
		// Nothing listens on port 1, so the line request fails and the screen stays without a
		// line.
		syvevo.lib.LibApplication.SERVER_URL = "http://127.0.0.1:1"; // no server there: the line's request fails
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OverlanderChooseToBookActivity.class)
				.putExtra("lineId", "101").putExtra("bstationId", "102").putExtra("estationId", "4");
		OverlanderChooseToBookActivity a = Robolectric.buildActivity(OverlanderChooseToBookActivity.class, i).setup().get();
		settle();
		// Tapped twice, opening then closing the handle with no line loaded; the screen must stay
		// open.
		a.findViewById(R.id.img_handle).performClick();
		a.findViewById(R.id.img_handle).performClick();
		assertTrue(!a.isFinishing());
	}

	@Test
	public void notLoggedInOrderGoesToLoginAndComesBackReady() throws Exception {
		OverlanderChooseToBookActivity a = open();
		// Logged out, the order button reads as login.
		assertEquals(a.getString(R.string.login), text(a, R.id.tv_order_ok));
		a.findViewById(R.id.ll_order_ok).performClick();
		Intent login = started(LoginActivity.class);
		assertEquals("OverlanderChooseToBookActivity", extras(login, "EnrollOnlineActivity"));
		login();
		// The login result is delivered by hand as RESULT_OK after logging in, so the button turns
		// back to the pay request text.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.bus_pay_requestion), text(a, R.id.tv_order_ok));
	}

	@Test
	public void refusedBookingShowsItsCodesMessageAndAClosedPaymentCancelsTheOrder() throws Exception {
		login();
		RuntimeEnvironment.getApplication().getSharedPreferences("check", 0).edit()
				.putBoolean(OverlanderChooseToBookActivity.DISCLAIMER_READ, true).commit(); // "don't show again" ticked before
		// With DISCLAIMER_READ set, no disclaimer shows, so the first dialog awaited is the
		// refusal.
		OverlanderChooseToBookActivity a = open();
		choose(a, TicketData.day(2), 2);
		State.byId("classes", "101").addProperty("seats", 1); // the seats went meanwhile: code 3
		// Two seats are chosen but only one is left, so the booking is refused and no order is
		// stored.
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog refused = dialogWith(R.id.bus_dialog_submit);
		assertTrue(texts(refused.getWindow().getDecorView()).contains(a.getString(R.string.purchase_ticket_tip_1)));
		assertEquals(null, State.find("orders", "kind", "intercity"));

		refused.findViewById(R.id.bus_dialog_submit).performClick();
		// One seat fewer now fits, and later() waits out the click guard before ordering again.
		a.findViewById(R.id.iv_del).performClick();
		later();
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog pay = dialogWith(R.id.ll_zhi_fu_bao_pay);
		assertTrue(State.find("orders", "kind", "intercity") != null);
		// Closing the payment dialog without paying leads to the order's removal and the 订单已取消
		// toast, both awaited since they follow a request.
		pay.dismiss();
		await("the cancel", () -> State.find("orders", "kind", "intercity") == null);
		await("its message", () -> "订单已取消".equals(TicketData.toast()));
	}

	/** The phone user's ticket (line, stations from to), opened as the ticket list gives it, once its state shows. */
	public static <T extends Activity> T ticket(Class<T> screen, String line, String from, String to, String date, String time,
			String state) throws Exception {
		JsonObject t = State.insert("tickets", Server.obj("orderNo", "202401010101", "userId", "1", "lineId", line, "classId",
				line, "lineClassId", line + "_" + date, "date", date, "time", time, "price", "2", "state", state,
				"bStationId", from, "eStationId", to, "busId", line));
		EticketBean bean = new EticketBean();
		bean.setTicketId(State.str(t, "id"));
		bean.setLineType(line.equals("101") ? "city_line" : "tranship");
		T a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EticketBean", bean))
				.setup().get();
		// tv_state stays empty until the ticket reply is shown.
		await("the ticket", () -> text(a, R.id.tv_state).length() > 0);
		return a;
	}

	static CityLineTicketDetailActivity ticket(String date, String time, String state) throws Exception {
		return ticket(CityLineTicketDetailActivity.class, "101", "102", "4", date, time, state);
	}

	/** A date and time from now, for a ride about to go. */
	public static String[] inMinutes(int m) {
		// Formats now plus m minutes and splits at the space into date and time; inMinutes(10) at
		// 08:00 gives the day's date and "08:10".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + m * 60000L).split(" ");
	}

	@Test
	public void ticketShowsCitiesStationsCodePlateDepartureAndState() throws Exception {
		login();
		String date = TicketData.day(1);
		CityLineTicketDetailActivity a = ticket(date, "08:15", "0");
		assertEquals("东莞市 深圳市 南城客运站 车公庙 车牌号 粤S80101",
				text(a, R.id.tv_up_city, R.id.tv_down_city, R.id.tv_up, R.id.tv_down, R.id.tv_bus_number));
		// The ticket code shows as exactly six digits.
		assertTrue(text(a, R.id.tv_code).matches("\\d{6}"));
		String[] d = date.split("-");
		// Month and day are parsed as ints to drop leading zeros: a date ending "-03-05" shows
		// 3月5日.
		assertEquals("发车时间：" + Integer.parseInt(d[1]) + "月" + Integer.parseInt(d[2]) + "日08:15 " + a.getString(R.string.not_departure),
				text(a, R.id.tv_departure_time, R.id.tv_state));
	}

	@Test
	public void ticketStateFollowsCheckAndRefundAndAUsedOneBooksAgain() throws Exception {
		login();
		// Ten minutes ahead lies inside that window, so the state reads checking_ticket.
		String[] soon = inMinutes(10); // checking starts 30 minutes before
		CityLineTicketDetailActivity checking = ticket(soon[0], soon[1], "0");
		assertEquals(checking.getString(R.string.checking_ticket), text(checking, R.id.tv_state));
		CityLineTicketDetailActivity refunded = ticket(TicketData.day(1), "08:15", "4"); // refunded wins over not departed
		assertEquals(refunded.getString(R.string.ticket_state_refunded), text(refunded, R.id.tv_state));

		// A ticket dated the day before shows as used, and its handle offers booking again.
		CityLineTicketDetailActivity used = ticket(TicketData.day(-1), "08:15", "0");
		assertEquals(used.getString(R.string.ticket_state_used) + " " + used.getString(R.string.booking_ticket),
				text(used, R.id.tv_state, R.id.tv_handle));
		used.findViewById(R.id.tv_handle).performClick();
		// The new booking intent carries the ticket's line and its two stations.
		assertEquals("101 102 4", extras(started(OverlanderChooseToBookActivity.class), "lineId", "bstationId", "estationId"));
	}

	@Test
	public void titleBarNoticeIconOpensTheRidingNoticeAsset() throws Exception {
		OverlanderChooseToBookActivity a = open();
		a.findViewById(R.id.iv_right_title).performClick();
		RidingNoticeActivity notice = next(RidingNoticeActivity.class);
		assertEquals(notice.getString(R.string.riding_needing), text(notice, R.id.tv_middle_title));
		WebView web = ((WebViewWithProgress) notice.findViewById(R.id.viewWithProgress)).getWebView();
		assertEquals("file:///android_asset/ccxz.html", shadowOf(web).getLastLoadedUrl());
		// The \A delimiter makes next() return the whole asset, which must mention 乘车.
		assertTrue(new java.util.Scanner(notice.getAssets().open("ccxz.html"), "UTF-8").useDelimiter("\\A").next().contains("乘车"));
		notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notice.isFinishing());
	}
}
