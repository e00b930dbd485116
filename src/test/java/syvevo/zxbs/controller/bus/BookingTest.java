/*
 * Tests the booking screens ChooseToBookActivity2 and the older ChooseToBookActivity1 against the
 * lines, tickets, coupons and orders held in State. open() records a ride and starts a screen for
 * it. tap() selects calendar days the way a finger does. Results are read from the screen's amount
 * texts, from the activities it starts and from the order rows it leaves in State. All dates are
 * relative to today, so each run books the coming days.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.DayTicketAdapter;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.DayTicketBean;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.game.YoumiOfferWallActivity;
import syvevo.zxbs.view.MyGridView;

/**
 * Booking. Line 3 runs daily at 5 yuan, line 1 on weekdays at 8; the user holds coupons 1 (5 off) and 2 (12 off from 20).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

	/**
	 * Inserts a slines row from the line's first station to its last and passes its id as slineId.
	 * It returns only once tomorrow's calendar cell exists, meaning the screen has loaded its
	 * ticket data.
	 */
	static <T extends Activity> T open(Class<T> screen, String lineId) throws Exception {
		JsonArray ids = State.byId("lines", lineId).getAsJsonArray("stationIds");
		JsonObject ride = State.insert("slines", Server.obj("lineId", lineId, "bStationId", ids.get(0).getAsString(),
				"eStationId", ids.get(ids.size() - 1).getAsString()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lineBaseId", lineId)
				.putExtra("slineId", State.str(ride, "id"));
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		await("the calendar", () -> cell(a.getWindow().getDecorView(), day(1)) != null);
		return a;
	}

	/**
	 * The date d days after today as yyyy-MM-dd. Calendar.add carries over month and year ends.
	 */
	public static String day(int d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The k-th Monday-to-Friday after today. */
	static String weekday(int k) throws Exception {
		for (int d = 1; ; d++) {
			// getDay gives 0 for Sunday and 6 for Saturday. k counts down only on other days, so
			// starting from a Friday, weekday(1) is day(3), the Monday.
			int w = new SimpleDateFormat("yyyy-MM-dd").parse(day(d)).getDay();
			if (w != 0 && w != 6 && --k == 0) return day(d);
		}
	}

	/** The calendar cell (its grid view) of the date, tapped as the user taps it. */
	static View tap(Activity a, String date) throws Exception {
		View cell = cell(a.getWindow().getDecorView(), date);
		MyGridView g = (MyGridView) cell.getParent();
		// Uses the cell's index among the grid's children as the position. settle() then lets any
		// request the tap starts be answered.
		g.performItemClick(cell, g.indexOfChild(cell), 0);
		settle();
		return cell;
	}

	/**
	 * Depth-first search for a DayTicketAdapter grid holding the date in an item of data type 0.
	 * Adapter item i is paired with child view i, and null comes back if no such cell exists yet.
	 */
	private static View cell(View v, String date) {
		if (v instanceof MyGridView && ((MyGridView) v).getAdapter() instanceof DayTicketAdapter) {
			for (int i = 0; i < ((MyGridView) v).getChildCount(); i++) {
				DayTicketBean b = (DayTicketBean) ((MyGridView) v).getAdapter().getItem(i);
				if (date.equals(b.getOrderDate()) && b.getDataType() == 0) return ((MyGridView) v).getChildAt(i);
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = cell(((ViewGroup) v).getChildAt(i), date);
			if (c != null) return c;
		}
		return null;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest toast's text (ToastUtil shows its own text view). */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/**
	 * Waits first, because the screen starts the next activity only after its order request is
	 * answered.
	 */
	public static <T extends Activity> T started(Class<T> type) throws Exception {
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	/**
	 * The pay screen is started with the new order's orderNo, which finds that order's row.
	 */
	private static JsonObject order(Activity pay) {
		return State.find("orders", "orderNo", pay.getIntent().getStringExtra("orderNo"));
	}

	@Test
	public void bookingTheChosenDaysMakesAnOrderAndOpensPayment() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		a.findViewById(R.id.ll_choose_date).performClick();
		tap(a, day(1));
		tap(a, day(2));
		assertEquals("2", text(a, R.id.tv_ticket_num));
		// Two days at 5 make 10, less the 5-off coupon leaves 5.00.
		assertEquals("5.00", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.tv_order_ok).performClick();
		OrderPaySelectActivity pay = started(OrderPaySelectActivity.class);
		assertEquals(2, order(pay).getAsJsonArray("items").size());
		assertEquals("5.00", State.str(order(pay), "due"));
		// The coupon chosen on its own, id 1, goes on to payment as counponTeleId.
		assertEquals("1", pay.getIntent().getStringExtra("counponTeleId"));
	}

	@Test
	public void bestCouponFollowsTheTotal() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		// Four days at 5 make 20, which meets coupon 2's threshold of 20.
		for (int d = 1; d <= 4; d++) tap(a, day(d));
		assertEquals("8.00", text(a, R.id.tv_order_amount)); // 20: the 12-off coupon is nearest
		assertEquals("12.00", text(a, R.id.tv_deduction_money));
		// Tapping a chosen day again deselects it, leaving three days at 15.
		tap(a, day(4));
		assertEquals("10.00", text(a, R.id.tv_order_amount)); // 15: only the 5-off coupon fits
		assertEquals("5.00", text(a, R.id.tv_deduction_money));
	}

	@Test
	public void nothingLeftToPayGoesStraightToSuccess() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		tap(a, day(1));
		// One day at 5 less the 5-off coupon is nothing to pay.
		assertEquals("0.00", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.tv_order_ok).performClick();
		started(OrderPaySuccessActivity.class);
		assertTrue(a.isFinishing());
		// The ticket row exists as soon as the success screen opens, without any payment step.
		assertEquals(1, State.where("tickets", "lineClassId", "4_" + day(1)).size());
	}

	@Test
	public void couponScreenChoiceSteersTheTotalAndTheOrder() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		tap(a, day(1));
		tap(a, day(2));
		a.findViewById(R.id.ll_coupon_choose_content).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// The coupon screen is told the undiscounted total of two days, 10.
		assertEquals("10.0", asked.getStringExtra("orderPrice"));
		UseCouponActivity pick = next(UseCouponActivity.class);
		ListView l = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pick.findViewById(R.id.pv_list_view)).getRefreshableView();
		await("the coupons", () -> l.getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		int at = 0;
		while (!(l.getItemAtPosition(at) instanceof CouponBean) || !"2".equals(((CouponBean) l.getItemAtPosition(at)).getCouponId())) at++;
		l.performItemClick(l.getChildAt(at), at, at);
		Intent chosen = shadowOf(pick).getResultIntent();
		assertEquals("2", ((CouponBean) chosen.getSerializableExtra("my_coupon")).getCouponId());
		// Hands the pick back as Android would on return, using the request intent peeked above.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, chosen);
		assertEquals("10.00", text(a, R.id.tv_order_amount)); // below its threshold of 20: 10 more needed
		assertEquals("10.00", text(a, R.id.tv_coupon_money));
		tap(a, day(3));
		tap(a, day(4));
		// With four days the total reaches 20, so coupon 2 now applies: 20 - 12 = 8.
		assertEquals("8.00", text(a, R.id.tv_order_amount));

		a.findViewById(R.id.ll_coupon_choose_content).performClick();
		shadowOf(a).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 8, null); // no coupon
		// Without a coupon the four days cost the full 20.
		assertEquals("20.00", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.tv_order_ok).performClick();
		OrderPaySelectActivity pay = started(OrderPaySelectActivity.class);
		assertEquals("", State.str(order(pay), "couponId"));
		assertEquals("20.00", State.str(order(pay), "due"));
	}

	@Test
	public void soldOutDayCannotBeChosen() throws Exception {
		// Forty-five tickets of another user fill tomorrow's class, so that day shows 售罄.
		for (int i = 0; i < 45; i++) State.insert("tickets", Server.obj("lineClassId", "4_" + day(1), "userId", "9", "state", "0"));
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		assertTrue(texts(tap(a, day(1))).contains("售罄"));
		// Tapping a sold-out day selects nothing, so the order button only asks for a ticket.
		assertEquals("0", text(a, R.id.tv_ticket_num));
		a.findViewById(R.id.tv_order_ok).performClick();
		assertEquals("请选择车票", toast());
	}

	@Test
	public void bookingRefusedShowsWhyAndMakesNoOrder() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		tap(a, day(1));
		tap(a, day(2));
		// The coupon becomes used after the screen has already chosen it, so the backend refuses
		// the order.
		State.byId("coupons", "1").addProperty("used", "1"); // used up elsewhere meanwhile
		a.findViewById(R.id.tv_order_ok).performClick();
		await("the refusal", () -> a.getString(R.string.invalid_coupon).equals(toast()));
		assertEquals(0, State.rows("orders").size());
	}

	@Test
	public void notLoggedInOrderAsksForLogin() throws Exception {
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		assertEquals(a.getString(R.string.login), text(a, R.id.tv_order_ok));
		a.findViewById(R.id.tv_order_ok).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		// The extra names this screen, which lets the login result be routed back to it.
		assertEquals("ChooseToBookActivity2", asked.getStringExtra("EnrollOnlineActivity"));
		login();
		// After the login, RESULT_OK turns the button from the login prompt into the booking
		// request.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.bus_pay_requestion), text(a, R.id.tv_order_ok));
	}

	@Test
	public void dateChoiceShowsTheOfferWallGuideOnceADay() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		// settle() lets the screen's start-up requests finish before the first date choice shows
		// the guide dialog.
		settle();
		a.findViewById(R.id.ll_choose_date).performClick();
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.img_get_ticket).performClick();
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YoumiOfferWallActivity.class.getName(), wall.getComponent().getClassName());
		// The wall is opened with isYoumiFinish false; the default of true makes a missing extra
		// fail.
		assertFalse(wall.getBooleanExtra("isYoumiFinish", true));
		assertFalse(guide.isShowing());
		a.findViewById(R.id.ll_choose_date).performClick();
		int guides = 0;
		// Counts every guide dialog shown so far. A second choice on the same day must not add
		// another.
		for (Dialog d : ShadowDialog.getShownDialogs()) guides += d.findViewById(R.id.img_get_ticket) != null ? 1 : 0;
		assertEquals(1, guides);
	}

	@Test
	public void olderScreenBooksTheChosenDays() throws Exception {
		login();
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		tap(a, weekday(1));
		tap(a, weekday(2));
		assertEquals("11.00", text(a, R.id.tv_order_amount)); // 2 x 8 less the 5-off coupon
		assertTrue(a.findViewById(R.id.tv_order_ok).isEnabled());
		a.findViewById(R.id.tv_order_ok).performClick();
		OrderPaySelectActivity pay = started(OrderPaySelectActivity.class);
		assertEquals("11.00", State.str(order(pay), "due"));
		assertEquals(2, order(pay).getAsJsonArray("items").size());
	}

	@Test
	public void olderScreenOpensAllComments() throws Exception {
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		// Waits for the comment count the screen fetches, three in all.
		await("the comments", () -> "全部3条评论".equals(text(a, R.id.tv_comment_count)));
		a.findViewById(R.id.tv_comment_count).performClick();
		View all = next(UserCommentsActivity.class).getWindow().getDecorView();
		await("all comments", () -> texts(all).contains("司机开车很稳") && texts(all).contains("比地铁舒服多了"));
	}

	@Test
	public void olderScreenShowsTheOperatorDescription() throws Exception {
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		a.findViewById(R.id.tv_purchase).performClick();
		android.webkit.WebView web = (android.webkit.WebView) next(BusinessIntroduceActivity.class).findViewById(R.id.wbv_content);
		// The description is loaded as HTML with loadDataWithBaseURL, so its text is checked in
		// the recorded data, not in rendered views.
		await("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("鹏城巴士客运公司"));
	}
}
