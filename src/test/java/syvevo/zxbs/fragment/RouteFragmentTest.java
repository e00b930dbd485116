/*
 * Tests the home tab inside the main screen. It searches from the current position to a station
 * picked on the search screen, and lists nearby lines until the user has bought a ride, after
 * which it shows the purchase history. Banners open the ad page or the screen of a setting link,
 * and the promo dialog shows once a day. A swap makes the current position the end point, and a
 * search with no station is refused. home() builds the main screen and settles it so that its
 * startup replies are in.
 */
package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.HomeTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.PurchaseTicketHistoryBean;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.controller.bus.BusSearchResultActivity;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.bus.HomePagerAdContentActivity;
import syvevo.zxbs.controller.bus.SearchStationFromBaiduActivity;
import syvevo.zxbs.controller.common.RecommendActivity;
import syvevo.zxbs.view.WebViewWithProgress;

/** The home tab (RouteFragment inside MainFragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest extends HomeTest {

	private static MainFragmentActivity home() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		settle();
		return main;
	}

	@Test
	public void searchFromHereToAPickedStationShowsTheLines() throws Exception {
		locateAtStation2();
		MainFragmentActivity main = home();
		main.findViewById(R.id.tv_end).performClick();
		SearchStationFromBaiduActivity search = next(SearchStationFromBaiduActivity.class);
		((TextView) search.findViewById(R.id.tv_address)).setText("会展");
		ListView stations = (ListView) search.findViewById(R.id.lvw_stations);
		await("the station suggestions", () -> stations.getAdapter().getCount() == 1);
		clickRow(stations, 0);
		returnResult(main, search);
		assertEquals("会展中心", text(main, R.id.tv_end));

		main.findViewById(R.id.tv_search).performClick();
		BusSearchResultActivity result = next(BusSearchResultActivity.class);
		StationSearchBean start = (StationSearchBean) result.getIntent().getSerializableExtra("startBean");
		// The start bean carries the current position, and its A3 holds the latitude "22.540503".
		assertEquals("22.540503", start.getA3());
		await("the outbound line", () -> texts(result.getWindow().getDecorView()).contains("科技园"));
	}

	@Test
	public void nearbyLinesUntilARideIsBoughtThenTheHistoryAndBuyOpensBooking() throws Exception {
		locateAtStation2();
		MainFragmentActivity main = home();
		ListView rows = (ListView) main.findViewById(R.id.lv_content);
		// Before any purchase the tip reads "附近线路" and the list holds one line. Its purchase
		// button opens booking with lineBaseId "1" and the row's A2 as slineId.
		await("the nearby lines", () -> "附近线路".equals(text(main, R.id.tv_list_tip)) && rows.getCount() == 1);
		PurchaseTicketHistoryBean ride = (PurchaseTicketHistoryBean) rows.getAdapter().getItem(0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_purchase).performClick();
		Intent book = started(ChooseToBookActivity2.class);
		assertEquals("1", book.getStringExtra("lineBaseId"));
		assertEquals(ride.getA2(), book.getStringExtra("slineId"));

		String userId = login().getA2();
		// An order for that ride at price 6 in state "1". Tapping the home indicator again reloads
		// the list, which switches to "历史购票" and shows ￥6.
		State.insert("orders", Server.obj("userId", userId, "lineId", "1", "slineId", ride.getA2(), "price", "6", "state", "1"));
		main.findViewById(R.id.id_indicator_one).performClick();
		await("the purchase history", () -> "历史购票".equals(text(main, R.id.tv_list_tip)));
		assertTrue(texts(rows).contains("￥6"));
	}

	@Test
	public void bannerOpensTheAdPageOrTheScreenOfItsSettingLink() throws Exception {
		HomePageAdcolumnBean web = new HomePageAdcolumnBean();
		web.setAdTitle("新用户首单立减");
		web.setChainedAddress(servers.http + "/app_activity/newUser.html");
		HomePageAdcolumnBean invite = new HomePageAdcolumnBean();
		invite.setChainedAddress("pig84://setting?x=1");
		// the images the ad list gives (data of the stand-in, served as placeholders)
		web.setFtpRelativeAddress(servers.http + State.str(State.rows("ads").get(1).getAsJsonObject("images"), "160*480"));
		invite.setFtpRelativeAddress(servers.http + State.str(State.rows("ads").get(0).getAsJsonObject("images"), "160*480"));
		// The banner list is set before the screen is built, so the pager shows exactly these two
		// entries: a web link first and a setting link second.
		IApplication.adcolumnBeans = Arrays.asList(web, invite);
		MainFragmentActivity main = home();
		// The banner's ViewPager is the first child of the ad container.
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.syvevo_ad)).getChildAt(0);
		await("the banner's image", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		pager.getChildAt(0).performClick();
		HomePagerAdContentActivity ad = next(HomePagerAdContentActivity.class);
		assertEquals("新用户首单立减", text(ad, R.id.tv_middle_title));
		WebView page = ((WebViewWithProgress) ad.findViewById(R.id.viewWithProgress)).getWebView();
		// The ad page takes the banner's title and loads its link in the web view.
		assertEquals(web.getChainedAddress(), shadowOf(page).getLastLoadedUrl());
		pager.getChildAt(1).performClick();
		started(RecommendActivity.class);
	}

	private static Dialog promo() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The promo is the showing dialog that has a tv_free_get button.
			if (d.isShowing() && d.findViewById(R.id.tv_free_get) != null) return d;
		}
		return null;
	}

	@Test
	public void promoShowsOnceADayAndFreeGetOpensItsPage() throws Exception {
		// With stopAd at "0" the promo is expected on launch.
		State.config().addProperty("stopAd", "0");
		// no settle(): the promo closes itself 5.3 s (wall clock) after it shows, whenever the looper runs
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		await("the promo", () -> promo() != null);
		Dialog promo = promo();
		promo.findViewById(R.id.tv_free_get).performClick();
		assertFalse(promo.isShowing());
		HomePageAdcolumnBean bean = (HomePageAdcolumnBean) started(HomePagerAdContentActivity.class)
				.getSerializableExtra("HomePageAdcolumnBean");
		assertEquals("理财推荐", bean.getAdTitle());
		// A second main screen on the same day counts every dialog ever shown with the button. The
		// total stays at 1, so the second screen showed none.
		home();
		int promos = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) promos += d.findViewById(R.id.tv_free_get) != null ? 1 : 0;
		assertEquals("shown once this day", 1, promos);
	}

	@Test
	public void swapMakesHereTheEndAndNoStationIsRefused() throws Exception {
		locateAtStation2();
		MainFragmentActivity main = home();
		main.findViewById(R.id.iv_change).performClick();
		assertEquals("当前位置", text(main, R.id.tv_end));
		main.findViewById(R.id.tv_search).performClick();
		Intent search = started(BusSearchResultActivity.class);
		// After the swap the end bean is the current position, and its A2 holds the longitude
		// "113.953386".
		assertEquals("113.953386", ((StationSearchBean) search.getSerializableExtra("endBean")).getA2());

		main.findViewById(R.id.iv_station_clear).performClick();
		main.findViewById(R.id.tv_search).performClick();
		// Once the station is cleared, searching gives only this toast and opens no screen.
		assertEquals("请选择起点或终点", toast());
	}
}
