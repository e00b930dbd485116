/*
 * Tests, under Robolectric, a charter request's quote list, paying for a quote, a coupon that
 * covers a whole quote, the paid order's screens, the login redirect and the charter web page.
 * Each test first publishes a request through CharterData.publish, which leaves the request's row
 * and its quote rows in the State store. Screens are opened with the ids the app itself passes,
 * "BC" plus a quote id for a quote. Pay results depend on the next status set on PayTask and are
 * read from the DialogUtil dialog the pay screen shows.
 */
package syvevo.zxbs.controller.charteredBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.controller.bus.OrderPaySelectActivity;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.view.PaymentChoicesDialog;
import syvevo.zxbs.view.WebViewWithProgress;

/** A request's quotes, paying one, and the paid order's screens. */
@RunWith(RobolectricTestRunner.class)
public class CharterOrderTest extends AppTest {

	/**
	 * Extras are name/value pairs, so their count must be even.
	 */
	private static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String started() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when nothing was started, so a waiting check can keep comparing until a
		// start appears.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static Dialog payResult(final Dialog before) throws Exception {
		// The latest dialog stays the previous result until a new one shows, so passing that
		// earlier dialog as before keeps it from being read twice.
		await("the pay result", () -> ShadowDialog.getLatestDialog() instanceof DialogUtil && ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void releasedDetailListsTheQuotesOpensOneAndRepublishes() throws Exception {
		login();
		// Giving a return time publishes a round trip, and the second of the request's two quotes
		// is the one checked in the list.
		JsonObject line = CharterData.publish(CharterData.at(48), CharterData.at(72));
		JsonObject bid2 = State.where("charterBids", "lineId", State.str(line, "id")).get(1);
		ReleasedDetailActivity d = open(ReleasedDetailActivity.class, "line_id", State.str(line, "id"), "tag", "released");
		ListView offers = (ListView) d.findViewById(R.id.merchants_offer_list);
		await("the quotes", () -> offers.getAdapter().getCount() == 2);
		String second = texts(offers.getAdapter().getView(1, null, offers));
		assertTrue(second, second.contains("南粤旅游汽车公司") && second.contains(State.str(bid2, "total")));
		assertTrue(shown(d).contains("往返") && shown(d).contains(State.str(line, "returnTime")));
		offers.getAdapter().getView(1, null, offers).findViewById(R.id.check_offer_detail).performClick();
		// Idling the main looper lets queued work run before next() takes the started screen.
		shadowOf(Looper.getMainLooper()).idle();
		QuotationDetailActivity q = next(QuotationDetailActivity.class);
		assertEquals("BC" + State.str(bid2, "id"), q.getIntent().getStringExtra("bcBiddingId"));

		d.findViewById(R.id.charteredbus_republish).performClick();
		await("the preview", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CharteredBusPreviewActivity p = next(CharteredBusPreviewActivity.class);
		assertEquals("released", p.getIntent().getStringExtra("tag"));
		// Republishing fills the shared charter bean again, and type "2" matches the mode publish
		// sends for a return trip.
		assertEquals("2", IApplication.charterBusInfoBean.getCharterType());
		assertTrue(shown(p).contains("东部华侨城") && shown(p).contains(State.str(line, "returnTime")));
	}

	@Test
	public void aQuoteIsPaidOnlyWhenThePayStandInPays() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), null);
		JsonObject bid = State.where("charterBids", "lineId", State.str(line, "id")).get(0);
		QuotationDetailActivity q = open(QuotationDetailActivity.class, "bcBiddingId", "BC" + State.str(bid, "id"));
		await("the quote", () -> shown(q).contains("鹏城巴士客运公司"));
		assertTrue(shown(q), shown(q).contains("¥" + State.str(bid, "basic")) && shown(q).contains("33座大巴 1辆")
				&& shown(q).contains(State.str(bid, "total")));
		q.findViewById(R.id.merchants_offer_pay).performClick();
		OrderPaySelectActivity pay = next(OrderPaySelectActivity.class);
		assertEquals("QuotationDetailActivity", pay.getIntent().getStringExtra("comeFrom"));
		await("the amount", () -> shown(pay).contains(State.str(bid, "total")));

		pay.findViewById(R.id.rl_pay_zfb).performClick();
		// No result status has been set yet, so the first attempt ends in pay_fail and the request
		// keeps an empty bidId.
		Dialog cancelled = payResult(null);
		assertTrue(texts(cancelled.getWindow().getDecorView()).contains(pay.getString(R.string.pay_fail)));
		assertEquals("", State.str(line, "bidId"));

		// With the next status set to "9000", the same click ends in pay_success and the request
		// records the quote's id.
		PayTask.setNextResultStatus("9000");
		pay.findViewById(R.id.rl_pay_zfb).performClick();
		Dialog paid = payResult(cancelled);
		assertTrue(texts(paid.getWindow().getDecorView()).contains(pay.getString(R.string.pay_success)));
		assertEquals(State.str(bid, "id"), State.str(line, "bidId"));
		// The success dialog's button opens the user's charters with the tag pay_success.
		paid.findViewById(R.id.bus_dialog_submit).performClick();
		MyCharteredBusActivity mine = next(MyCharteredBusActivity.class);
		assertEquals("pay_success", mine.getIntent().getStringExtra("tag"));
	}

	@Test
	public void aCouponCoveringTheQuoteSavesTheOrderWithoutPaying() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), null);
		JsonObject bid = State.where("charterBids", "lineId", State.str(line, "id")).get(0);
		// The test expects this 5000 coupon to cover the whole quote, which leaves a price of
		// 0.00.
		JsonObject coupon = State.insert("coupons", Server.obj("userId", "1", "groupId", "", "name", "包车券", "amount", "5000",
				"useCondition", "0", "startDays", "-1", "endDays", "30", "used", "0", "useTime", "", "couponType", "common",
				"category", ""));
		QuotationDetailActivity q = open(QuotationDetailActivity.class, "bcBiddingId", "BC" + State.str(bid, "id"));
		await("the quote", () -> shown(q).contains("鹏城巴士客运公司"));
		q.findViewById(R.id.tv_coupon_moeny).performClick();
		Intent choose = shadowOf(q).getNextStartedActivityForResult().intent;
		// The picker's start is cleared so that started() later sees only what the pay click
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		UseCouponActivity u = Robolectric.buildActivity(UseCouponActivity.class, choose).setup().get();
		ListView coupons = ((PullToRefreshListView) u.findViewById(R.id.pv_list_view)).getRefreshableView();
		await("the coupons", () -> CharterData.rows(coupons).getCount() > 0);
		ListAdapter rows = CharterData.rows(coupons);
		int at = 0;
		while (!"5000".equals(((CouponBean) rows.getItem(at)).getAmount())) at++;
		TicketData.tap(coupons, at + 1);
		// The picker's result code and intent are handed straight back to the quote screen.
		shadowOf(q).receiveResult(choose, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		assertEquals("0.00", texts(q.findViewById(R.id.merchants_offer_price)).trim());

		q.findViewById(R.id.merchants_offer_pay).performClick();
		// With the quote fully covered, the pay click saves the order and finishes instead of
		// opening the pay screen, and it marks the coupon used.
		await("the order saved", () -> q.isFinishing());
		assertEquals(MyCharteredBusActivity.class.getName(), started());
		assertEquals(State.str(bid, "id"), State.str(line, "bidId"));
		assertEquals("1", State.str(coupon, "used"));
	}

	@Test
	public void thePaidOrderShowsItsQuoteTheMerchantAndTheRequest() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), CharterData.at(72));
		// pay() stores the first quote on the request as paid, so the paid-order screen opens
		// without going through payment.
		JsonObject bid = CharterData.pay(line);
		HasPayDetailActivity h = open(HasPayDetailActivity.class, "line_id", State.str(line, "id"));
		await("the order", () -> shown(h).contains("鹏城巴士客运公司"));
		assertTrue(shown(h), shown(h).contains("¥" + State.str(bid, "total")) && shown(h).contains("33座大巴")
				&& shown(h).contains(State.str(line, "returnTime")));

		h.findViewById(R.id.merchants_layout).performClick();
		CharteredBusOrderDetailActivity o = next(CharteredBusOrderDetailActivity.class);
		// The order detail shows the quote's fuel part right after the currency text.
		await("the quote", () -> shown(o).contains(o.getString(R.string.yuan) + State.str(bid, "fuel")));
		o.findViewById(R.id.charteredbus_company).performClick();
		BusinesseIntroActivity b = next(BusinesseIntroActivity.class);
		WebView intro = (WebView) b.findViewById(R.id.businesse_detail);
		// The intro is loaded into the WebView as data, so it is read from the last
		// loadDataWithBaseURL call rather than from an address.
		await("the intro", () -> shadowOf(intro).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("专营旅游包车"));

		h.findViewById(R.id.tv_check_details).performClick();
		CharteredBusDetailActivity c = next(CharteredBusDetailActivity.class);
		await("the request", () -> shown(c).contains("张三"));
		assertTrue(shown(c), shown(c).contains("一日游") && shown(c).contains("往返") && shown(c).contains("不限"));
	}

	@Test
	public void theDetailsOpenLoginWhenLoggedOut() throws Exception {
		// While logged out, each of these three screens starts the login screen, and each wait
		// takes that start before the next screen opens.
		open(QuotationDetailActivity.class, "bcBiddingId", "BC1");
		await("login", () -> LoginActivity.class.getName().equals(started()));
		open(HasPayDetailActivity.class, "line_id", "1");
		await("login", () -> LoginActivity.class.getName().equals(started()));
		open(BusinesseIntroActivity.class, "businessId", "1");
		await("login", () -> LoginActivity.class.getName().equals(started()));
	}

	@Test
	public void theWebPageListsTheQuotesAndPaysOneThroughTheApp() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), null);
		String bid = State.str(State.where("charterBids", "lineId", State.str(line, "id")).get(0), "id");
		CharteredBusWebViewActivity a = Robolectric.buildActivity(CharteredBusWebViewActivity.class).setup().get();
		WebView web = ((WebViewWithProgress) a.findViewById(R.id.viewWithProgress)).getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(IApplication.charterBusUrl + "?sid="));
		// The pay call is found in the fetched page with a numeric id, an amount and the "BC" id
		// of the request's first quote.
		Matcher pay = Pattern.compile("Android\\.doPayOrder\\('(\\d+)','([\\d.]+)','(BC" + bid + ")'\\)").matcher(fetch(url));
		assertTrue(pay.find());

		PayTask.setNextResultStatus("9000");
		js(web, "doPayOrder", pay.group(1), pay.group(2), pay.group(3));
		// Running the pending transactions attaches the payment choice fragment, so its view
		// exists and can be clicked.
		a.getFragmentManager().executePendingTransactions();
		((PaymentChoicesDialog) a.getFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.ll_zhi_fu_bao_pay).performClick();
		// The app answers the page by loading a javascript: address that calls onPayResult with
		// "success" and the quote id.
		await("the page told", () -> ("javascript:onPayResult('success','BC" + bid + "')").equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(bid, State.str(line, "bidId"));
		// Fetched again, the page must list that quote with its total as paid.
		assertTrue(fetch(url).contains("BC" + bid + " 鹏城巴士客运公司 ¥" + State.str(State.byId("charterBids", bid), "total") + " 已支付"));
	}
}
