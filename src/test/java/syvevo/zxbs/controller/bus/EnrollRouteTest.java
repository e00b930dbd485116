/*
 * Tests the custom-line flows against seeded State rows: the route detail screen and enrolment,
 * the initiated and enrolled tabs of MyInitiateRouteActivity, the crowdfunding recommendation
 * screen, and paying a crowdfunding order. userLine writes a line row straight into "userLines"
 * with fixed times, price and distance. detail opens the detail screen for a line and returns once
 * tv_enroll has text. payScreen chains login, userLine and an enrolment on the detail screen to
 * obtain a real unpaid order number before opening CrowdFundingPaySelectActivity.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.RecruitTest.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.google.gson.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.app.*;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.ListView;

import standin.*;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.*;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.ViewPagerIndicator;
import syvevo.zxbs.wxapi.WXPayEntryActivity;

/** Custom lines: route detail and enrolment, my routes, recommended lines, paying the crowdfunding order. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class EnrollRouteTest extends AppTest {

	/** A custom line proposed by owner between two seeded stations (others already enrolled); its id. */
	static String userLine(String owner, String from, String to, String... enrolled) {
		// The owner is the first entry of enrollUserIds, followed by any extra ids, so a line made
		// with no extras counts one enrolled user and shows "1人报名".
		JsonArray users = new JsonArray();
		users.add(owner);
		for (String u : enrolled) users.add(u);
		// Both names are looked up among the seeded stations; the home coordinates come from the
		// first row and the work coordinates from the second.
		JsonObject h = State.find("stations", "name", from), c = State.find("stations", "name", to);
		// Times 07:45 and 18:00, 12 km, 24 minutes, price 6 and state "0" are fixed, and the
		// detail assertions read them back as "07:45", "6" and "约24分钟"; the returned value is the
		// id the insert gave the row.
		return State.str(State.insert("userLines", Server.obj("userId", owner, "cityId", "1", "stime", "07:45",
				"xtime", "18:00", "haddr", from, "caddr", to, "hlat", State.str(h, "lat"), "hlon", State.str(h, "lng"),
				"clat", State.str(c, "lat"), "clon", State.str(c, "lng"), "km", "12", "minutes", "24", "price", "6",
				"state", "0", "enrollUserIds", users)), "id");
	}

	static EnrollRouteDetailActivity detail(String lineId) throws Exception {
		EnrollRouteDetailActivity d = Robolectric.buildActivity(EnrollRouteDetailActivity.class,
				new Intent().putExtra("lineId", lineId)).setup().get();
		// Returning only after tv_enroll has text means callers can assert on a loaded screen or
		// click its button.
		await("the route", () -> text(d, R.id.tv_enroll).length() > 0);
		return d;
	}

	/** The list of my initiated (0) or enrolled (1) routes, after choosing its tab. */
	private static View myRoutes(int tab) throws Exception {
		// The indicator child at the tab index is clicked, and the fragment list is read from the
		// private field mTabContents, so the same index selects the tab and the returned view.
		MyInitiateRouteActivity m = Robolectric.buildActivity(MyInitiateRouteActivity.class).setup().get();
		((ViewPagerIndicator) m.findViewById(R.id.id_indicator)).getChildAt(tab).performClick();
		return ((List<Fragment>) field(m, "mTabContents")).get(tab).getView();
	}

	private static void openFirstRow(View list, String lineId) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lvw_routes)).getRefreshableView();
		// Exactly one data row must remain once headers and footers are subtracted, and position 1
		// is the first row after the header.
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		rows.performItemClick(null, 1, 0);
		assertEquals(lineId, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("lineId"));
	}

	@Test
	public void enrolOnRouteOpensUnpaidOrderAndListsInMyEnrolled() throws Exception {
		login();
		String line = userLine("2", "科技园", "会展中心");
		EnrollRouteDetailActivity d = detail(line);
		// Each value comes from the seeded row: 07:45, the two station names, price 6, 24 minutes,
		// and one enrolled user, the owner.
		assertEquals("07:45 科技园 会展中心 6 约24分钟 1人报名", text(d, R.id.tv_start_time) + " " + text(d, R.id.tv_aboard_station)
				+ " " + text(d, R.id.tv_get_off_station) + " " + text(d, R.id.tv_price) + " " + text(d, R.id.tv_estimate_time)
				+ " " + text(d, R.id.tv_condition));
		d.findViewById(R.id.tv_enroll).performClick();
		// Enrolment is complete when the button reads the enrolled string; the button is then
		// disabled, the count goes from 1 to 2, and the screen sets RESULT_OK.
		await("the enrolment", () -> d.getString(R.string.enrolled).equals(text(d, R.id.tv_enroll)));
		assertFalse(d.findViewById(R.id.tv_enroll).isEnabled());
		assertEquals("2人报名", text(d, R.id.tv_condition));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The enrolment must have created a crowdfunding order for user "1" in state "0", the same
		// unpaid state the Alipay test checks.
		JsonObject order = State.find("crowdOrders", "lineId", line);
		assertEquals("1 0", State.str(order, "userId") + " " + State.str(order, "state"));

		// The enrolled tab, index 1, must list the same line, and its row must open it.
		View enrolled = myRoutes(1);
		await("my enrolled routes", () -> texts(enrolled).contains("会展中心"));
		openFirstRow(enrolled, line);
	}

	@Test
	public void myInitiatedRoutesListOnlyMine() throws Exception {
		login();
		// Only the line owned by "1" may appear in the initiated tab; the line owned by "2",
		// ending at 少年宫, must not.
		String mine = userLine("1", "西丽地铁站", "车公庙");
		userLine("2", "龙华汽车站", "少年宫");
		View initiated = myRoutes(0);
		await("my initiated routes", () -> texts(initiated).contains("车公庙"));
		assertFalse(texts(initiated).contains("少年宫"));
		openFirstRow(initiated, mine);
	}

	@Test
	public void routeDetailWhenLoggedOutEnrolledShareOrGone() throws Exception {
		EnrollRouteDetailActivity d = detail(userLine("2", "科技园", "会展中心"));
		// When logged out, enrolling starts LoginActivity for a result with request code 1 instead
		// of enrolling.
		d.findViewById(R.id.tv_enroll).performClick();
		ShadowActivity.IntentForResult go = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName() + " 1", go.intent.getComponent().getClassName() + " " + go.requestCode);

		login();
		// Passing "1" as an already-enrolled id makes the screen open in the enrolled, disabled
		// state.
		EnrollRouteDetailActivity on = detail(userLine("2", "科技园", "少年宫", "1"));
		assertEquals(on.getString(R.string.enrolled), text(on, R.id.tv_enroll));
		assertFalse(on.findViewById(R.id.tv_enroll).isEnabled());
		// The title's right icon shows a popup window together with the ll_view_bg overlay.
		on.findViewById(R.id.iv_right_title).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, on.findViewById(R.id.ll_view_bg).getVisibility());

		// Line "999" has no row, and the test expects the route_error toast; only the string is
		// compared, so reading it through the earlier screen is enough.
		Robolectric.buildActivity(EnrollRouteDetailActivity.class, new Intent().putExtra("lineId", "999")).setup();
		await("the reply", () -> on.getString(R.string.route_error).equals(toast()));
	}

	/** What the crowdfunding entry hands over: home and work stations, times, recommended lines. */
	private static Intent crowd(String from, String to, String time, String recommended) {
		// The bean is written as JSON and parsed into CrowdfundingBean, so the keys must match
		// that class; returnTime is fixed at 18:00, and recommended must be a JSON array of line
		// objects.
		JsonObject h = State.find("stations", "name", from), c = State.find("stations", "name", to);
		return new Intent().putExtra("crowd_bean", new Gson().fromJson(Server.obj("startBean", h, "endBean", c,
				"goTime", time, "returnTime", "18:00", "recommendList", new Gson().fromJson(recommended, JsonArray.class))
				.toString(), CrowdfundingBean.class));
	}

	@Test
	public void recommendedLinesAndCrowdfundMyOwn() throws Exception {
		login();
		String near = userLine("2", "科技园", "会展中心");
		// The recommended entry reuses the seeded line's id so the tap can be checked against it,
		// while the crowd's own stations run from 龙华汽车站 to 少年宫.
		CrowdfundingRecommendActivity a = Robolectric.buildActivity(CrowdfundingRecommendActivity.class, crowd("龙华汽车站", "少年宫",
				"07:30", "[{id:'" + near + "',startTime:'07:45',price:'6',distance:'12',duration:'24',count:'1',"
						+ "stations:[{name:'科技园'},{name:'会展中心'}]}]")).setup().get();
		await("the recommended line", () -> texts(a.getWindow().getDecorView()).contains("会展中心"));
		((PullToRefreshListView) a.findViewById(R.id.lvw_routes)).getRefreshableView().performItemClick(null, 1, 0);
		// Position 1, the first row after the header, must open the recommended line.
		assertEquals(near, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("lineId"));

		// Crowdfunding needs a confirm in the dialog; on success the screen finishes,
		// MyInitiateRouteActivity opens, and a line owned by "1" from 龙华汽车站 to 少年宫 is stored.
		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the new line", a::isFinishing);
		next(MyInitiateRouteActivity.class);
		JsonObject mine = State.find("userLines", "haddr", "龙华汽车站");
		assertEquals("1 少年宫", State.str(mine, "userId") + " " + State.str(mine, "caddr"));
	}

	@Test
	public void crowdfundRefusedWhenLoggedOutOrAlreadyOnIt() throws Exception {
		// An empty recommendation list is enough, since only the crowdfund button is used.
		CrowdfundingRecommendActivity a = Robolectric.buildActivity(CrowdfundingRecommendActivity.class,
				crowd("科技园", "会展中心", "07:45", "[]")).setup().get();
		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		// When logged out, the refusal is a dialog with custom_dialog_title whose text starts with
		// fail_initiate_bus.
		await("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title) != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(a.getString(R.string.fail_initiate_bus)));

		login();
		// After login, a line by "1" with the same two stations as the crowd makes the attempt
		// fail with have_enrolled_this_line, and the screen stays open.
		userLine("1", "科技园", "会展中心");
		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the refusal", () -> a.getString(R.string.have_enrolled_this_line).equals(toast()));
		assertFalse(a.isFinishing());
	}

	/** Enrols the logged-in user on a new line (the detail screen) and opens the pay screen of its order. */
	private static CrowdFundingPaySelectActivity payScreen() throws Exception {
		login();
		String line = userLine("2", "科技园", "会展中心");
		// The order number exists only once the enrolment has created the crowdOrders row, so the
		// wait must come before the number is read.
		detail(line).findViewById(R.id.tv_enroll).performClick();
		await("the order", () -> State.find("crowdOrders", "lineId", line) != null);
		// Price "6", the order number, the line id and type 1 are passed as extras.
		return Robolectric.buildActivity(CrowdFundingPaySelectActivity.class, new Intent().putExtra("price", "6")
				.putExtra("orderNo", State.str(State.find("crowdOrders", "lineId", line), "orderNo"))
				.putExtra("lineId", line).putExtra("type", 1)).setup().get();
	}

	@Test
	public void paidByWeChatShowsProgressThenMyLines() throws Exception {
		CrowdFundingPaySelectActivity p = payScreen();
		// Price "6" is shown with one decimal as "6.0元", while "6.55" keeps both digits in
		// aPriceWithFenShowsItsFen.
		assertEquals("6.0元", text(p, R.id.tv_price));
		// setNextPayResult(0) is set before the pay click; with it, the flow ends with the order
		// in state "1" and the crowd_funding_result_3 title.
		WXAPIFactory.setNextPayResult(0);
		p.findViewById(R.id.tv_do_pay).performClick();
		// The wait holds until an activity start is queued; next then takes WXPayEntryActivity,
		// and settle runs before the result screen is expected.
		await("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		next(WXPayEntryActivity.class);
		settle();
		CrowdFundingResultActivity r = next(CrowdFundingResultActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("1", State.str(State.find("crowdOrders", "orderNo", p.orderNo), "state"));
		assertEquals(r.getString(R.string.crowd_funding_result_3), text(r, R.id.tv_result_title));
		// Pressing back on the result screen leads to MyInitiateRouteActivity.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(MyInitiateRouteActivity.class);
	}

	@Test
	public void aPriceWithFenShowsItsFen() throws Exception {
		// Only the price extra is given, with no order or line.
		CrowdFundingPaySelectActivity p = Robolectric.buildActivity(CrowdFundingPaySelectActivity.class,
				new Intent().putExtra("price", "6.55")).setup().get();
		assertEquals("6.55元", text(p, R.id.tv_price));
	}

	@Test
	public void cancelledAlipayLeavesTheOrderUnpaid() throws Exception {
		CrowdFundingPaySelectActivity p = payScreen();
		// After rl_pay_aliPay selects Alipay, the expected dialog shows pay_cancel and the order
		// number, the screen stays open, and the order keeps state "0".
		p.findViewById(R.id.rl_pay_aliPay).performClick();
		p.findViewById(R.id.tv_do_pay).performClick();
		await("the answer", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(p.getString(R.string.pay_cancel)));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(p.orderNo));
		assertFalse(p.isFinishing());
		assertEquals("0", State.str(State.find("crowdOrders", "orderNo", p.orderNo), "state"));
	}
}
