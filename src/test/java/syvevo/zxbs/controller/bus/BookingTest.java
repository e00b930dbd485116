package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import syvevo.zxbs.view.MyGridView;

/** Booking: the calendars of a line's class, the coupon on the total, and the order it makes. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

	/** Line 3 runs every day at 5 yuan; the user holds coupon 1 (5 off, no threshold) and 2 (12 off from 20). */
	static <T extends Activity> T open(Class<T> screen, String lineId) throws Exception {
		JsonObject line = State.byId("lines", lineId);
		JsonArray ids = line.getAsJsonArray("stationIds");
		String ride = State.str(State.insert("slines", Server.obj("lineId", lineId, "bStationId",
				ids.get(0).getAsString(), "eStationId", ids.get(ids.size() - 1).getAsString())), "id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("lineBaseId", lineId).putExtra("slineId", ride);
		final T a = Robolectric.buildActivity(screen, intent).setup().get();
		await("the calendar", () -> cell(a, day(1)) != null);
		return a;
	}

	static String day(int d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Taps the day's cell, as the user does. */
	static void tap(Activity a, String date) throws Exception {
		Object[] c = cell(a, date);
		if (c == null) fail("no cell for " + date);
		MyGridView g = (MyGridView) c[0];
		int i = (Integer) c[1];
		g.performItemClick(g.getChildAt(i), i, i);
		settle();
	}

	private static Object[] cell(Activity a, String date) {
		return find(a.getWindow().getDecorView(), date);
	}

	private static Object[] find(View v, String date) {
		if (v instanceof MyGridView && ((MyGridView) v).getAdapter() instanceof DayTicketAdapter) {
			DayTicketAdapter ad = (DayTicketAdapter) ((MyGridView) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				DayTicketBean b = (DayTicketBean) ad.getItem(i);
				if (date.equals(b.getOrderDate()) && b.getDataType() == 0 && ((MyGridView) v).getChildAt(i) != null) {
					return new Object[] {v, i};
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Object[] c = find(((ViewGroup) v).getChildAt(i), date);
				if (c != null) return c;
			}
		}
		return null;
	}

	/** The k-th Monday-to-Friday after today (line 1 runs on those). */
	static String weekday(int k) {
		for (int d = 1; ; d++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, d);
			int w = c.get(Calendar.DAY_OF_WEEK);
			if (w != Calendar.SATURDAY && w != Calendar.SUNDAY && --k == 0) return day(d);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (ToastUtil shows its own text view). */
	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	static <T extends Activity> T started(Class<T> type) throws Exception {
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	@Test
	public void bookingTheChosenDaysMakesAnOrderAndOpensPayment() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		a.findViewById(R.id.ll_choose_date).performClick();
		tap(a, day(1));
		tap(a, day(2));
		assertEquals("2", text(a, R.id.tv_ticket_num));
		assertEquals("5.00", text(a, R.id.tv_order_amount));

		a.findViewById(R.id.tv_order_ok).performClick();
		OrderPaySelectActivity pay = started(OrderPaySelectActivity.class);
		JsonObject order = State.find("orders", "orderNo", pay.getIntent().getStringExtra("orderNo"));
		assertEquals(2, order.getAsJsonArray("items").size());
		assertEquals("5.00", State.str(order, "due"));
		assertEquals("1", pay.getIntent().getStringExtra("counponTeleId"));
		await("the amount", () -> texts(pay.getWindow().getDecorView()).contains("5.00元"));
	}

	@Test
	public void bestCouponFollowsTheTotal() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		for (int d = 1; d <= 4; d++) tap(a, day(d));
		assertEquals("8.00", text(a, R.id.tv_order_amount)); // 20 yuan: the 12-off coupon (from 20) is nearest
		assertEquals("12.00", text(a, R.id.tv_deduction_money));
		tap(a, day(4));
		assertEquals("3", text(a, R.id.tv_ticket_num));
		assertEquals("10.00", text(a, R.id.tv_order_amount)); // 15 yuan: only the 5-off coupon fits
		assertEquals("5.00", text(a, R.id.tv_deduction_money));
	}

	@Test
	public void nothingLeftToPayGoesStraightToSuccess() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		tap(a, day(1));
		assertEquals("0.00", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.tv_order_ok).performClick();
		started(OrderPaySuccessActivity.class);
		assertTrue(a.isFinishing());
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
		UseCouponActivity pick = next(UseCouponActivity.class);
		assertEquals("10.0", asked.getStringExtra("orderPrice"));
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pick.findViewById(R.id.pv_list_view)).getRefreshableView();
		await("the coupons", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		int at = 0;
		while (!(list.getItemAtPosition(at) instanceof CouponBean) || !"2".equals(((CouponBean) list.getItemAtPosition(at)).getCouponId())) at++;
		list.performItemClick(list.getChildAt(at), at, at);
		Intent chosen = shadowOf(pick).getResultIntent();
		assertEquals("2", ((CouponBean) chosen.getSerializableExtra("my_coupon")).getCouponId());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, chosen);
		assertEquals("10.00", text(a, R.id.tv_order_amount)); // below its 20 threshold: 10 more needed
		assertEquals("10.00", text(a, R.id.tv_coupon_money));
		tap(a, day(3));
		tap(a, day(4));
		assertEquals("8.00", text(a, R.id.tv_order_amount));

		a.findViewById(R.id.ll_coupon_choose_content).performClick();
		asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(asked, 8, null); // "don't use a coupon"
		assertEquals("20.00", text(a, R.id.tv_order_amount));
		a.findViewById(R.id.tv_order_ok).performClick();
		OrderPaySelectActivity pay = started(OrderPaySelectActivity.class);
		JsonObject order = State.find("orders", "orderNo", pay.getIntent().getStringExtra("orderNo"));
		assertEquals("", State.str(order, "couponId"));
		assertEquals("20.00", State.str(order, "due"));
	}

	@Test
	public void soldOutDayCannotBeChosen() throws Exception {
		for (int i = 0; i < 45; i++) State.insert("tickets", Server.obj("lineClassId", "4_" + day(1), "userId", "9", "state", "0"));
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		MyGridView g = (MyGridView) cell(a, day(1))[0];
		assertTrue(texts(g.getChildAt((Integer) cell(a, day(1))[1])).contains("售罄"));
		tap(a, day(1));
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
		State.byId("coupons", "1").addProperty("used", "1"); // used up elsewhere meanwhile
		a.findViewById(R.id.tv_order_ok).performClick();
		await("the refusal", () -> a.getString(R.string.invalid_coupon).equals(toast()));
		assertEquals(0, State.rows("orders").size());
	}

	@Test
	public void notLoggedInOrderAsksForLoginThenBooks() throws Exception {
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		assertEquals(a.getString(R.string.login), text(a, R.id.tv_order_ok));
		a.findViewById(R.id.tv_order_ok).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("ChooseToBookActivity2", asked.getStringExtra("EnrollOnlineActivity"));
		login();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.bus_pay_requestion), text(a, R.id.tv_order_ok));
	}

	@Test
	public void dateChoiceShowsTheOfferWallGuideOnceADay() throws Exception {
		login();
		ChooseToBookActivity2 a = open(ChooseToBookActivity2.class, "3");
		settle();
		a.findViewById(R.id.ll_choose_date).performClick();
		android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.img_get_ticket).performClick();
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(syvevo.zxbs.controller.game.YoumiOfferWallActivity.class.getName(), wall.getComponent().getClassName());
		assertFalse(wall.getBooleanExtra("isYoumiFinish", true));
		assertFalse(guide.isShowing());
		a.findViewById(R.id.ll_choose_date).performClick();
		int guides = 0;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.img_get_ticket) != null) guides++;
		}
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
		JsonObject order = State.find("orders", "orderNo", pay.getIntent().getStringExtra("orderNo"));
		assertEquals("11.00", State.str(order, "due"));
		assertEquals(2, order.getAsJsonArray("items").size());
	}

	@Test
	public void olderScreenOpensAllComments() throws Exception {
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		await("the comments", () -> "全部3条评论".equals(text(a, R.id.tv_comment_count)));
		a.findViewById(R.id.tv_comment_count).performClick();
		UserCommentsActivity all = next(UserCommentsActivity.class);
		await("all comments", () -> texts(all.getWindow().getDecorView()).contains("司机开车很稳")
				&& texts(all.getWindow().getDecorView()).contains("比地铁舒服多了"));
	}

	@Test
	public void olderScreenShowsTheOperatorDescription() throws Exception {
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		a.findViewById(R.id.tv_purchase).performClick();
		BusinessIntroduceActivity b = next(BusinessIntroduceActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) b.findViewById(R.id.wbv_content);
		await("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("鹏城巴士客运公司"));
	}

	@Test
	public void olderScreenAsksForAnExtraClass() throws Exception {
		login();
		ChooseToBookActivity1 a = open(ChooseToBookActivity1.class, "1");
		settle();
		int before = State.rows("applyClasses").size();
		a.findViewById(R.id.tv_ask_for_more).performClick();
		await("the request", () -> State.rows("applyClasses").size() == before + 1);
		assertEquals("1", State.str(State.rows("applyClasses").get(before), "userId"));
	}
}
