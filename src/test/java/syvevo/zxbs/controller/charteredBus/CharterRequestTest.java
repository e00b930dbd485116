/*
 * Drives the charter-bus request screens as a user would: it types into fields, picks times from
 * popups and taps next, then follows each started screen with next(). The draft request is kept in
 * the static IApplication.charterBusInfoBean and shared by every step. Each test sets that field
 * to null or to a fresh bean before building its first screen, so a draft left by another test
 * cannot change what is shown or sent. Results are checked on screen and also in the server
 * records read through State. await is used wherever a screen must load data before it can be
 * checked.
 */
package syvevo.zxbs.controller.charteredBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import standin.State;
import syvevo.lib.LibApplication;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.fragment.CharteredBusStep1Fragment;
import syvevo.zxbs.view.DatePicker;
import syvevo.zxbs.view.TimePicker;

/** The charter request: steps 1 to 3 (and the other versions' step 1 and city list), the agreement, the preview and its publishing. */
@RunWith(RobolectricTestRunner.class)
public class CharterRequestTest extends AppTest {

	/**
	 * Casts to EditText, so an id naming another kind of view fails the test right here with a
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Works for EditText fields as well, since EditText extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Today plus days at hour:00. */
	private static Calendar day(int days, int hour) {
		// Seconds and milliseconds keep the current clock's values, which is why the stored times
		// are compared only after formatting to minutes.
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends, so day(1, 9) called on the last day of a month lands
		// on the first of the next at 09:00.
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	/** Taps a time row, turns the date and time pickers of its popup to c and confirms. */
	private static void pick(Activity a, int row, Calendar c) {
		// The tap opens a popup window rather than a dialog, so its view is fetched from the
		// application shadow's latest popup.
		a.findViewById(row).performClick();
		// The pickers live in the popup's own content view and cannot be found through the
		// activity.
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) v.findViewById(R.id.bus_datePicker)).setCalendar(c);
		((TimePicker) v.findViewById(R.id.bus_timePicker)).setCalendar(c);
		// Confirming writes the picked date and time back into the row that was tapped.
		v.findViewById(R.id.btn_sumbmit).performClick();
	}

	@Test
	public void threeStepsAndThePreviewPublishARequestThatMerchantsQuote() throws Exception {
		// Publishing needs a logged-in user; without one the agreement step only shows the
		// not-logged-in toast.
		login();
		// A leftover draft would prefill step 1 and carry its old city into the request.
		IApplication.charterBusInfoBean = null;
		CharteredBusStep1Activity s1 = Robolectric.buildActivity(CharteredBusStep1Activity.class).setup().get();
		// Step 1 fills the departure city from the loaded city list, and the request cannot be
		// published without that city.
		await("the cities", () -> "深圳市".equals(text(s1, R.id.tv_departure_city)));
		type(s1, R.id.et_start, "科技园");
		type(s1, R.id.et_end, "东部华侨城");
		type(s1, R.id.et_arrange, "一日游");
		s1.findViewById(R.id.ll_next).performClick();

		CharteredBusStep2Activity s2 = next(CharteredBusStep2Activity.class);
		// Choosing the return trip reveals the second time row that the next pick uses.
		s2.findViewById(R.id.rb_return).performClick();
		pick(s2, R.id.ll_time_pick, day(1, 9));
		// The return is set a day after the departure; an earlier return would be refused and
		// leave the row unchanged.
		pick(s2, R.id.ll_time_pick_back, day(2, 18));
		type(s2, R.id.et_total_people, "30");
		type(s2, R.id.et_bus_nums, "1");
		s2.findViewById(R.id.ll_next).performClick();

		CharteredBusStep3Activity s3 = next(CharteredBusStep3Activity.class);
		type(s3, R.id.et_contact, "张三");
		// The phone number must have at least seven digits before next is enabled.
		type(s3, R.id.et_tel_num, PHONE);
		s3.findViewById(R.id.tv_charter_protocol).performClick();
		// The agreement is loaded with loadDataWithBaseURL rather than from a URL, so its shadow's
		// last data is polled until present.
		WebView rule = (WebView) next(LookCharterProtocolActivity.class).findViewById(R.id.wv_charter_rule);
		await("the agreement", () -> shadowOf(rule).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(rule).getLastLoadDataWithBaseURL().data.contains("包车服务协议"));
		// Step 3 is still running under the agreement screen, so its next button can be tapped
		// directly.
		s3.findViewById(R.id.ll_next).performClick();

		CharteredBusPreviewActivity p = next(CharteredBusPreviewActivity.class);
		String shown = texts(p.getWindow().getDecorView());
		// The assertion message is the full screen text, so a failure shows what the preview did
		// show.
		assertTrue(shown, shown.contains("东部华侨城") && shown.contains("深圳市") && shown.contains("张三"));
		p.findViewById(R.id.ll_next).performClick();
		// Publishing waits for the server's reply before the preview finishes.
		await("the published request", () -> p.isFinishing());
		Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyCharteredBusActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("CharteredBusPreviewActivity", mine.getStringExtra("comeFrom"));
		// Publishing drops the draft, so a new request starts from an empty step 1.
		assertNull(IApplication.charterBusInfoBean);
		// The toast carries its own view, so its text is read from that view.
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("1440"));

		// The published line is found by the start station typed in step 1.
		JsonObject line = State.find("charterLines", "begin", "科技园");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Both sides are formatted the same way, so the seconds that day() keeps cannot cause a
		// mismatch.
		assertEquals(f.format(day(1, 9).getTime()), State.str(line, "startTime"));
		assertEquals(f.format(day(2, 18).getTime()), State.str(line, "returnTime"));
		// Joining four fields into one string makes a single failure report all four values.
		assertEquals("2 440300 30 张三", State.str(line, "mode") + " " + State.str(line, "cityCode") + " "
				+ State.str(line, "passengers") + " " + State.str(line, "contacts"));
		assertEquals("3", State.str(line, "state"));
		assertEquals(2, State.where("charterBids", "lineId", State.str(line, "id")).size());
	}

	@Test
	public void aDraftWithoutItsCityIsPublishedOnceTheCitiesLoad() throws Exception {
		login();
		// The real URL is kept so that it can be restored before the retry.
		String server = LibApplication.SERVER_URL;
		LibApplication.SERVER_URL = "http://127.0.0.1:1"; // no server there: the city list fails
		// The bean is filled directly, as steps 1 to 3 would leave it, but with no city bean.
		CharterBusInfoBean b = IApplication.charterBusInfoBean = new CharterBusInfoBean();
		b.setStartStation("科技园");
		b.setEndStation("东部华侨城");
		b.setTravelArrangements("一日游");
		b.setCharterType("1");
		b.setDepartureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day(1, 9).getTime()));
		b.setTotalPeople("30");
		b.setTotalBus("1");
		b.setContactName("张三");
		b.setContactTel(PHONE);
		CharteredBusPreviewActivity p = Robolectric.buildActivity(CharteredBusPreviewActivity.class).setup().get();
		// Lets the failed city request finish before the first tap.
		settle();
		p.findViewById(R.id.ll_next).performClick();
		// The first tap finds no city, cannot load the list and shows the data exception toast
		// instead of publishing.
		assertEquals(p.getString(R.string.data_exception), TicketData.toast());
		LibApplication.SERVER_URL = server;
		// With the server reachable again, the tap loads the cities into the draft instead of
		// publishing.
		p.findViewById(R.id.ll_next).performClick();
		await("the cities", () -> b.getCharterCityBean() != null);
		// Only this third tap, with the city now set, publishes the request.
		p.findViewById(R.id.ll_next).performClick();
		await("the published request", () -> p.isFinishing());
	}

	@Test
	public void stepOneNeedsAllThreeTextsMyChartersNeedsALoginAndBackDiscards() throws Exception {
		IApplication.charterBusInfoBean = null;
		CharteredBusStep1Activity s1 = Robolectric.buildActivity(CharteredBusStep1Activity.class).setup().get();
		type(s1, R.id.et_start, "科技园");
		type(s1, R.id.et_end, "东部华侨城");
		// Next stays disabled until all three texts are present.
		assertFalse(s1.findViewById(R.id.ll_next).isEnabled());
		type(s1, R.id.et_arrange, "一日游");
		assertTrue(s1.findViewById(R.id.ll_next).isEnabled());

		// My charters with no logged-in user opens the login screen, naming step 1 as the screen
		// to return to.
		s1.findViewById(R.id.tv_right_title).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("CharteredBusStep1Activity", login.getStringExtra("EnrollOnlineActivity"));

		// The back key is sent straight to onKeyDown, which asks for confirmation instead of
		// finishing.
		s1.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(s1.isFinishing());
		// Confirming the dialog both finishes step 1 and discards the draft.
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		assertTrue(s1.isFinishing());
		assertNull(IApplication.charterBusInfoBean);
	}

	@Test
	public void aReturnBeforeTheDepartureIsRefusedStepThreeNeedsSevenDigitsAndTheAgreementALogin() throws Exception {
		// Step 2 is built on its own, with an empty draft in place of what step 1 would leave.
		IApplication.charterBusInfoBean = new CharterBusInfoBean();
		CharteredBusStep2Activity s2 = Robolectric.buildActivity(CharteredBusStep2Activity.class).setup().get();
		s2.findViewById(R.id.rb_return).performClick();
		assertEquals(View.VISIBLE, s2.findViewById(R.id.ll_time_pick_back).getVisibility());
		pick(s2, R.id.ll_time_pick, day(2, 9));
		// The return row's text is recorded so that the refused pick can be shown to have left it
		// unchanged.
		String back = text(s2, R.id.tv_departure_time_back);
		// A return one day before the departure is refused with a toast.
		pick(s2, R.id.ll_time_pick_back, day(1, 9));
		assertEquals(s2.getString(R.string.return_time_later_than_departure), TicketData.toast());
		assertEquals(back, text(s2, R.id.tv_departure_time_back));

		CharteredBusStep3Activity s3 = Robolectric.buildActivity(CharteredBusStep3Activity.class).setup().get();
		type(s3, R.id.et_contact, "张三");
		type(s3, R.id.et_tel_num, "123456");
		// Six digits keep next disabled and seven enable it.
		assertFalse(s3.findViewById(R.id.ll_next).isEnabled());
		type(s3, R.id.et_tel_num, "1234567");
		assertTrue(s3.findViewById(R.id.ll_next).isEnabled());
		s3.findViewById(R.id.tv_charter_protocol).performClick();
		next(LookCharterProtocolActivity.class);
		// No user is logged in here, so the agreement screen opens but shows the not-logged-in
		// toast.
		await("the not-logged-in toast", () -> s3.getString(R.string.not_login).equals(TicketData.toast()));
	}

	@Test
	public void stepOneFragmentOfAnotherVersionTakesTheCityAndTheTextsToStepTwo() throws Exception {
		IApplication.charterBusInfoBean = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow adds the fragment at once, so its views can be found through the host
		// activity's content.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new CharteredBusStep1Fragment()).commitNow();
		await("the cities", () -> "深圳市".equals(text(host, R.id.tv_departure_city)));
		type(host, R.id.et_start, "科技园");
		type(host, R.id.et_end, "东部华侨城");
		assertFalse(host.findViewById(R.id.ll_next).isEnabled());
		type(host, R.id.et_arrange, "一日游");
		host.findViewById(R.id.ll_next).performClick();
		next(CharteredBusStep2Activity.class);
		assertEquals("科技园", IApplication.charterBusInfoBean.getStartStation());
		// The fragment stores the loaded city bean with the draft, including its area code.
		assertEquals("440300", IApplication.charterBusInfoBean.getCharterCityBean().getAreaCode());
	}

	@Test
	public void chooseCityOfAnotherVersionTakesTheTappedCity() throws Exception {
		ChooseCityActivity a = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.city_list);
		// The list shows two cities once loaded, and position 1 picks 广州市.
		await("the cities", () -> list.getAdapter().getCount() == 2);
		TicketData.tap(list, 1);
		// The choice is kept in the application's current_city, and the screen closes.
		assertEquals("广州市", ((LibApplication) a.getApplication()).current_city);
		assertTrue(a.isFinishing());
	}
}
