package syvevo.zxbs.controller.interCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		await("the line's schedule", () -> a.scheduleList != null);
		return a;
	}

	/** Opens the calendar, taps the day's cell and sets the ticket count with the +/- buttons. */
	static void choose(Activity a, String date, int tickets) throws Exception {
		a.findViewById(R.id.ll_choose_date).performClick();
		Object[] cell = new Object[2];
		await("the cell of " + date, () -> find(a.getWindow().getDecorView(), date, cell));
		MyGridView g = (MyGridView) cell[0];
		int i = (Integer) cell[1];
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		for (int n = 1; n < tickets; n++) a.findViewById(R.id.iv_add).performClick();
		later(); // the screen ignores a click within 500 ms of the last
	}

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
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), date, cell)) return true;
		}
		return false;
	}

	static void later() throws Exception {
		Thread.sleep(510);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
	}

	/** The latest dialog, once it shows the view id. */
	public static Dialog dialogWith(int id) throws Exception {
		await("a dialog with view " + id, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The next started activity's intent, once there is one, of the type. */
	public static Intent started(Class<?> type) throws Exception {
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bookingTwoSeatsOfADayMakesAnOrderThatAlipayPays() throws Exception {
		login();
		OverlanderChooseToBookActivity a = open();
		choose(a, TicketData.day(1), 2);
		assertEquals("2", text(a, R.id.tv_ticket_number));
		assertEquals("70.0", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog disclaimer = dialogWith(R.id.tv_i_know); // the first booking shows the disclaimer
		assertEquals("file:///android_asset/disclaimer.html",
				shadowOf((WebView) disclaimer.findViewById(R.id.wv_content)).getLastLoadedUrl());
		disclaimer.findViewById(R.id.tv_i_know).performClick();

		Dialog pay = dialogWith(R.id.ll_zhi_fu_bao_pay);
		JsonObject order = State.find("orders", "kind", "intercity");
		assertEquals(2, order.getAsJsonArray("items").size());
		assertEquals("70.00", State.str(order, "due"));
		PayTask.setNextResultStatus("9000");
		pay.findViewById(R.id.ll_zhi_fu_bao_pay).performClick();
		assertEquals("101", started(OrderPaySuccessActivity.class).getStringExtra("lineId"));
		List<JsonObject> tickets = State.where("tickets", "orderNo", State.str(order, "orderNo"));
		assertEquals(2, tickets.size());
		assertEquals("102", State.str(tickets.get(0), "bStationId"));
	}

	@Test
	public void notLoggedInOrderGoesToLoginAndComesBackReady() throws Exception {
		OverlanderChooseToBookActivity a = open();
		assertEquals(a.getString(R.string.login), text(a, R.id.tv_order_ok));
		a.findViewById(R.id.ll_order_ok).performClick();
		Intent login = started(LoginActivity.class);
		assertEquals("OverlanderChooseToBookActivity", login.getStringExtra("EnrollOnlineActivity"));
		login();
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.bus_pay_requestion), text(a, R.id.tv_order_ok));
	}

	@Test
	public void refusedBookingShowsItsCodesMessageAndAClosedPaymentCancelsTheOrder() throws Exception {
		login();
		RuntimeEnvironment.getApplication().getSharedPreferences("check", 0).edit()
				.putBoolean(OverlanderChooseToBookActivity.DISCLAIMER_READ, true).commit(); // "don't show again" ticked before
		OverlanderChooseToBookActivity a = open();
		choose(a, TicketData.day(2), 2);
		State.byId("classes", "101").addProperty("seats", 1); // the seats went meanwhile: code 3
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog refused = dialogWith(R.id.bus_dialog_submit);
		assertTrue(texts(refused.getWindow().getDecorView()).contains(a.getString(R.string.purchase_ticket_tip_1)));
		assertEquals(null, State.find("orders", "kind", "intercity"));

		refused.findViewById(R.id.bus_dialog_submit).performClick();
		a.findViewById(R.id.iv_del).performClick();
		later();
		a.findViewById(R.id.ll_order_ok).performClick();
		Dialog pay = dialogWith(R.id.ll_zhi_fu_bao_pay);
		assertTrue(State.find("orders", "kind", "intercity") != null);
		pay.dismiss();
		await("the cancel", () -> State.find("orders", "kind", "intercity") == null);
		await("its message", () -> "订单已取消".equals(TicketData.toast()));
	}

	/** The phone user's ticket of line 101 from station 102 to 4, opened as the ticket list gives it. */
	static CityLineTicketDetailActivity ticket(String date, String time, String state) throws Exception {
		JsonObject t = State.insert("tickets", Server.obj("orderNo", "202401010101", "userId", "1", "lineId", "101",
				"classId", "101", "lineClassId", "101_" + date, "date", date, "time", time, "price", "35", "state", state,
				"bStationId", "102", "eStationId", "4", "busId", "101"));
		EticketBean bean = new EticketBean();
		bean.setTicketId(State.str(t, "id"));
		bean.setLineType("city_line");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CityLineTicketDetailActivity.class).putExtra("EticketBean", bean);
		CityLineTicketDetailActivity a = Robolectric.buildActivity(CityLineTicketDetailActivity.class, i).setup().get();
		await("the ticket", () -> a.detailBean != null);
		return a;
	}

	@Test
	public void ticketShowsCitiesStationsCodePlateDepartureAndState() throws Exception {
		login();
		String date = TicketData.day(1);
		CityLineTicketDetailActivity a = ticket(date, "08:15", "0");
		assertEquals("东莞市", text(a, R.id.tv_up_city));
		assertEquals("深圳市", text(a, R.id.tv_down_city));
		assertEquals("南城客运站", text(a, R.id.tv_up));
		assertEquals("车公庙", text(a, R.id.tv_down));
		assertTrue(text(a, R.id.tv_code).matches("\\d{6}"));
		assertEquals("车牌号 粤S80101", text(a, R.id.tv_bus_number));
		String[] d = date.split("-");
		assertEquals("发车时间：" + Integer.parseInt(d[1]) + "月" + Integer.parseInt(d[2]) + "日08:15", text(a, R.id.tv_departure_time));
		assertEquals(a.getString(R.string.not_departure), text(a, R.id.tv_state));
	}

	@Test
	public void ticketStateFollowsCheckAndRefundAndAUsedOneBooksAgain() throws Exception {
		login();
		long soon = System.currentTimeMillis() + 10 * 60000L; // 10 minutes to go: checking
		CityLineTicketDetailActivity checking = ticket(new java.text.SimpleDateFormat("yyyy-MM-dd").format(soon),
				new java.text.SimpleDateFormat("HH:mm").format(soon), "0");
		assertEquals(checking.getString(R.string.checking_ticket), text(checking, R.id.tv_state));
		CityLineTicketDetailActivity refunded = ticket(TicketData.day(1), "08:15", "4"); // refunded wins over not departed
		assertEquals(refunded.getString(R.string.ticket_state_refunded), text(refunded, R.id.tv_state));

		CityLineTicketDetailActivity used = ticket(TicketData.day(-1), "08:15", "0");
		assertEquals(used.getString(R.string.ticket_state_used), text(used, R.id.tv_state));
		assertEquals(used.getString(R.string.booking_ticket), text(used, R.id.tv_handle));
		used.findViewById(R.id.tv_handle).performClick();
		Intent again = started(OverlanderChooseToBookActivity.class);
		assertEquals("101", again.getStringExtra("lineId"));
		assertEquals("102", again.getStringExtra("bstationId"));
		assertEquals("4", again.getStringExtra("estationId"));
	}

	@Test
	public void titleBarNoticeIconOpensTheRidingNoticeAsset() throws Exception {
		OverlanderChooseToBookActivity a = open();
		a.findViewById(R.id.iv_right_title).performClick();
		RidingNoticeActivity notice = next(RidingNoticeActivity.class);
		assertEquals(notice.getString(R.string.riding_needing), text(notice, R.id.tv_middle_title));
		WebView web = ((WebViewWithProgress) notice.findViewById(R.id.viewWithProgress)).getWebView();
		assertEquals("file:///android_asset/ccxz.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new java.util.Scanner(notice.getAssets().open("ccxz.html"), "UTF-8").useDelimiter("\\A").next().contains("乘车"));
		notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notice.isFinishing());
	}
}
