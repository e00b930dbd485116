package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.RecruitTest.field;
import static syvevo.zxbs.controller.bus.RecruitTest.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CrowdfundingBean;
import syvevo.zxbs.beans.CustomLineSearchBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.ViewPagerIndicator;

/** Custom lines: route detail and enrolment, my routes, recommended lines. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class EnrollRouteTest extends AppTest {

	/** A custom line proposed by owner between two seeded stations; its id. */
	static String userLine(String owner, String from, String to, String... enrolled) {
		JsonArray users = new JsonArray();
		users.add(owner);
		for (String u : enrolled) users.add(u);
		JsonObject h = State.find("stations", "name", from), c = State.find("stations", "name", to);
		return State.str(State.insert("userLines", Server.obj("userId", owner, "cityId", "1", "stime", "07:45",
				"xtime", "18:00", "haddr", from, "caddr", to, "hlat", State.str(h, "lat"), "hlon", State.str(h, "lng"),
				"clat", State.str(c, "lat"), "clon", State.str(c, "lng"), "km", "12", "minutes", "24", "price", "6",
				"state", "0", "enrollUserIds", users)), "id");
	}

	static EnrollRouteDetailActivity detail(String lineId) throws Exception {
		final EnrollRouteDetailActivity d = Robolectric.buildActivity(EnrollRouteDetailActivity.class,
				new Intent().putExtra("lineId", lineId)).setup().get();
		await("the route", () -> text(d, R.id.tv_enroll).length() > 0);
		return d;
	}

	@Test
	public void enrolOnRouteOpensUnpaidOrderAndListsInMyEnrolled() throws Exception {
		login();
		String line = userLine("2", "科技园", "会展中心");
		final EnrollRouteDetailActivity d = detail(line);
		assertEquals("07:45", text(d, R.id.tv_start_time));
		assertEquals("科技园", text(d, R.id.tv_aboard_station));
		assertEquals("会展中心", text(d, R.id.tv_get_off_station));
		assertEquals("6", text(d, R.id.tv_price));
		assertEquals("约24分钟", text(d, R.id.tv_estimate_time));
		assertEquals("1人报名", text(d, R.id.tv_condition));

		d.findViewById(R.id.tv_enroll).performClick();
		await("the enrolment", () -> d.getString(R.string.enrolled).equals(text(d, R.id.tv_enroll)));
		assertFalse(d.findViewById(R.id.tv_enroll).isEnabled());
		assertEquals("2人报名", text(d, R.id.tv_condition));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		JsonObject order = State.find("crowdOrders", "lineId", line);
		assertEquals("1", State.str(order, "userId"));
		assertEquals("0", State.str(order, "state"));

		MyInitiateRouteActivity m = Robolectric.buildActivity(MyInitiateRouteActivity.class).setup().get();
		((ViewPagerIndicator) m.findViewById(R.id.id_indicator)).getChildAt(1).performClick();
		final View enrolled = ((List<Fragment>) field(m, "mTabContents")).get(1).getView();
		await("my enrolled routes", () -> texts(enrolled).contains("会展中心"));
		openFirstRow(enrolled, line);
	}

	@Test
	public void myInitiatedRoutesListOnlyMine() throws Exception {
		login();
		String mine = userLine("1", "西丽地铁站", "车公庙");
		userLine("2", "龙华汽车站", "少年宫");
		MyInitiateRouteActivity m = Robolectric.buildActivity(MyInitiateRouteActivity.class).setup().get();
		final View initiated = ((List<Fragment>) field(m, "mTabContents")).get(0).getView();
		await("my initiated routes", () -> texts(initiated).contains("车公庙"));
		assertFalse(texts(initiated).contains("少年宫"));
		openFirstRow(initiated, mine);
	}

	private static void openFirstRow(View list, String lineId) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lvw_routes)).getRefreshableView();
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		rows.performItemClick(null, 1, 0);
		Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EnrollRouteDetailActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(lineId, go.getStringExtra("lineId"));
	}

	@Test
	public void routeDetailWhenLoggedOutEnrolledShareOrGone() throws Exception {
		EnrollRouteDetailActivity d = detail(userLine("2", "科技园", "会展中心"));
		d.findViewById(R.id.tv_enroll).performClick();
		ShadowActivity.IntentForResult go = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(1, go.requestCode);

		login();
		d = detail(userLine("2", "科技园", "少年宫", "1"));
		assertEquals(d.getString(R.string.enrolled), text(d, R.id.tv_enroll));
		assertFalse(d.findViewById(R.id.tv_enroll).isEnabled());
		d.findViewById(R.id.iv_right_title).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_view_bg).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(View.GONE, d.findViewById(R.id.ll_view_bg).getVisibility());

		final EnrollRouteDetailActivity gone = Robolectric.buildActivity(EnrollRouteDetailActivity.class,
				new Intent().putExtra("lineId", "999")).setup().get();
		await("the reply", () -> gone.getString(R.string.route_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	static CrowdfundingBean crowd(String from, String to, String go, String back, List<CustomLineSearchBean> recommended) {
		CrowdfundingBean b = new CrowdfundingBean();
		b.setStartBean(place(from));
		b.setEndBean(place(to));
		b.setGoTime(go);
		b.setReturnTime(back);
		b.setRecommendList(recommended);
		return b;
	}

	private static SearchSuggestionBean place(String name) {
		JsonObject st = State.find("stations", "name", name);
		SearchSuggestionBean p = new SearchSuggestionBean();
		p.setName(name);
		p.setLat(State.str(st, "lat"));
		p.setLng(State.str(st, "lng"));
		return p;
	}

	@Test
	public void recommendedLinesAndCrowdfundMyOwn() throws Exception {
		login();
		String near = userLine("2", "科技园", "会展中心");
		CustomLineSearchBean rec = new CustomLineSearchBean();
		rec.setId(near);
		rec.setStartTime("07:45");
		rec.setPrice("6");
		CustomLineSearchBean.StationBean s1 = new CustomLineSearchBean.StationBean(), s2 = new CustomLineSearchBean.StationBean();
		s1.setName("科技园");
		s2.setName("会展中心");
		rec.setStations(Arrays.asList(s1, s2));
		final CrowdfundingRecommendActivity a = Robolectric.buildActivity(CrowdfundingRecommendActivity.class, new Intent()
				.putExtra("crowd_bean", crowd("龙华汽车站", "少年宫", "07:30", "18:30", new ArrayList<>(Arrays.asList(rec)))))
				.setup().get();
		await("the recommended line", () -> texts(a.getWindow().getDecorView()).contains("会展中心"));
		((PullToRefreshListView) a.findViewById(R.id.lvw_routes)).getRefreshableView().performItemClick(null, 1, 0);
		Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(near, go.getStringExtra("lineId"));

		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the new line", a::isFinishing);
		next(MyInitiateRouteActivity.class);
		JsonObject mine = State.find("userLines", "haddr", "龙华汽车站");
		assertEquals("1", State.str(mine, "userId"));
		assertEquals("少年宫", State.str(mine, "caddr"));
	}

	@Test
	public void crowdfundRefusedWhenLoggedOutOrAlreadyOnIt() throws Exception {
		CrowdfundingRecommendActivity a = Robolectric.buildActivity(CrowdfundingRecommendActivity.class, new Intent()
				.putExtra("crowd_bean", crowd("科技园", "会展中心", "07:45", "18:00", null))).setup().get();
		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title) != null);
		assertEquals(a.getString(R.string.fail_initiate_bus), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
		assertFalse(a.isFinishing());

		login();
		userLine("1", "科技园", "会展中心");
		a.findViewById(R.id.tv_crowd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the refusal", () -> a.getString(R.string.have_enrolled_this_line).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
