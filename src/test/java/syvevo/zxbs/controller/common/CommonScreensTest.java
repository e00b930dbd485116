/*
 * Walks the shared screens (settings, logout, update check, terms and about, messages, advice,
 * personal info, recommendation, the web page and help centre) by tapping their widgets and
 * checking what they show and what they store. confirm() presses a button in ShadowDialog's latest
 * dialog, so it must come after the tap that opens that dialog. Started activities and services
 * are read from the application shadow, and each getNextStartedActivity call removes the intent it
 * returns. Stored results are read back through State. Several tests begin with login(), and the
 * logged-out cases check that a screen asks for login once and then closes.
 */
package syvevo.zxbs.controller.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.common.LoginActivityTest.toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.service.UpdateService;
import syvevo.zxbs.view.FragmentIndicator;
import syvevo.zxbs.view.WebViewWithProgress;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest extends AppTest {

	private static Intent started() {
		// Returns null when no activity has been started since the last read.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void confirm(int button) {
		// The lookup fails with a NullPointerException if the latest dialog lacks that button.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void logoutStopsNetServiceClearsTheUserAndOpensLogin() throws Exception {
		login();
		final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView quit = (TextView) a.findViewById(R.id.bus_setting_quit);
		assertEquals(a.getString(R.string.bus_quit), quit.getText().toString());
		quit.performClick();
		// Logging out waits for this confirmation; without it the setting screen stays open.
		confirm(R.id.bus_dialog_submit);
		await("logout", a::isFinishing);
		assertNull(IApplication.userInfor);
		// The notLogin flag is set in the "check" preferences.
		assertTrue(a.getSharedPreferences("check", 0).getBoolean("notLogin", false));
		// The stopped service is matched by its action string.
		assertEquals("syvevo.bus.net.netService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertEquals("SettingActivity", next(LoginActivity.class).getIntent().getStringExtra("EnrollOnlineActivity"));
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get(); // the server forgot the session too
		// This read also takes the login intent off the queue.
		await("the message list to ask for a login", () -> started() != null);
		assertTrue("closed, not asking again on return", list.isFinishing());
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.bus_setting_ll_update).performClick();
		// With the server's current version the check reports that the app is already up to date.
		await("the latest-version toast", () -> a.getString(R.string.current_latest_version).equals(toast()));
		// After the server's versionCode is changed, the same tap offers an update.
		State.config().addProperty("versionCode", "24");
		a.findViewById(R.id.bus_setting_ll_update).performClick();
		// The wait requires the tv_ok button, so that another dialog shown last cannot satisfy it.
		await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ListView notes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
		// The release notes from the server fill the dialog's list.
		assertEquals("优化车辆到站提醒", notes.getAdapter().getItem(1));
		confirm(R.id.tv_ok);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// The download link is built from the test server's address.
		assertEquals(servers.http + "/download/zxbs.apk", update.getStringExtra("apkUrl"));
	}

	private static String loaded(Activity a) {
		// WebViewWithProgress wraps a WebView, and the URL is read from that inner view's shadow.
		return shadowOf(((WebViewWithProgress) a.findViewById(R.id.viewWithProgress)).getWebView()).getLastLoadedUrl();
	}

	@Test
	public void termsAndAboutLeadToTheirPages() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_privacy).performClick();
		// The terms page is loaded from the app's assets.
		assertEquals("file:///android_asset/useritem.html", loaded(next(UseTermsActivity.class)));
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.bus_setting_ll_aboutus).performClick();
		next(AboutusActivity.class).findViewById(R.id.tv_check).performClick();
		// The about screen's link opens the official site from the website_address string.
		assertEquals(a.getString(R.string.website_address), loaded(next(OfficialWebsiteActivity.class)));
	}

	@Test
	public void messageListOpensTheDetailWhichMarksItRead() throws Exception {
		login();
		ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class).setup();
		final MessageActivity a = list.get();
		// The messages are read from the activity's dataSet field rather than from the list view.
		await("the messages", () -> a.dataSet.size() == 2);
		assertEquals("新线路开通", a.dataSet.get(0).getTitle());
		// State "0" marks the message unread; after the detail is opened it changes to "1".
		assertEquals("0", a.dataSet.get(0).getState());
		ListView view = (ListView) a.findViewById(R.id.bus_message_listview);
		view.performItemClick(null, 0, 0);
		final MessageDetailActivity detail = next(MessageDetailActivity.class);
		final TextView title = (TextView) detail.findViewById(R.id.bus_msgdetail_title);
		await("the message", () -> "新线路开通".equals(title.getText().toString()));
		assertEquals("Z002 龙华—会展中心上班线路已开通，欢迎预订。",
				((TextView) detail.findViewById(R.id.bus_msgdetail_content)).getText().toString());
		// The image loads separately, after the title and content.
		await("the message's image", () -> ((ImageView) detail.findViewById(R.id.bus_msgdetail_img)).getDrawable() != null);
		// The list reloads on resume, which is how it picks up the read state.
		list.pause().resume();
		await("the list to show it read", () -> "1".equals(a.dataSet.get(0).getState()));
	}

	@Test
	public void aCarpoolMessageWithoutItsPublisherIsListed() throws Exception {
		login();
		// This message has no publisher fields, and the list must still show it as its third
		// entry.
		State.insert("messages", standin.Server.obj("userId", "1", "title", "拼车", "content",
				"7@科技园,深圳市,113.95#22.54@会展中心,深圳市,114.06#22.53@P07", "date", "2024-03-06 08:00:00", "type", "3"));
		final MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		await("the messages", () -> a.dataSet.size() == 3);
		ListView view = (ListView) a.findViewById(R.id.bus_message_listview);
		assertTrue(texts(view.getAdapter().getView(0, null, view)).contains("拼车"));
	}

	@Test
	public void adviceIsSentWithThePrefilledPhone() throws Exception {
		login();
		final AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// The contact field is prefilled with the logged-in user's phone.
		assertEquals(PHONE, ((EditText) a.findViewById(R.id.bus_advice_connection)).getText().toString());
		((EditText) a.findViewById(R.id.bus_advice_content)).setText("早班车能否提前十分钟");
		a.findViewById(R.id.bus_advice_submit).performClick();
		// The screen closes only after the server accepts the feedback.
		await("the feedback to be accepted", a::isFinishing);
		assertEquals(a.getString(R.string.advice_result1), toast());
		assertEquals("早班车能否提前十分钟", State.str(State.rows("advices").get(0), "content"));
		assertEquals(PHONE, State.str(State.rows("advices").get(0), "phone"));
	}

	@Test
	public void adviceRefusesEmptyTextAndABadPhone() throws Exception {
		login();
		AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// Empty content is refused before the phone number is checked.
		a.findViewById(R.id.bus_advice_submit).performClick();
		assertEquals(a.getString(R.string.content_not_null), toast());
		((EditText) a.findViewById(R.id.bus_advice_content)).setText("建议");
		((EditText) a.findViewById(R.id.bus_advice_connection)).setText("12345");
		// A five-digit phone number is refused with its own toast.
		a.findViewById(R.id.bus_advice_submit).performClick();
		assertEquals(a.getString(R.string.phone_number_not_right), toast());
		// Lets any request that was sent finish, so the empty advice table shows that neither
		// refused submit reached the server.
		settle();
		assertTrue(State.rows("advices").isEmpty());
	}

	@Test
	public void personalInfoSavesNicknameAndGender() throws Exception {
		login();
		final IndividualCenterActivity a = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
		// Saving with nothing changed only shows a toast.
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals(a.getString(R.string.modify_nothing), toast());
		((EditText) a.findViewById(R.id.tv_name)).setText("小王");
		a.findViewById(R.id.bus_individual_gender).performClick();
		// The gender dialog needs a choice and then its own confirm before the change counts.
		confirm(R.id.btn_2);
		confirm(R.id.confirm_btn);
		a.findViewById(R.id.btn_confirm).performClick();
		await("the change to be saved", a::isFinishing);
		assertEquals("小王", IApplication.userInfor.getA4());
		assertEquals("1", IApplication.userInfor.getA5());
		// The new values appear both in the user held by IApplication and in the stored user
		// record.
		assertEquals("小王", State.str(State.find("users", "phone", PHONE), "nickname"));
		assertEquals("1", State.str(State.find("users", "phone", PHONE), "gender"));
	}

	@Test
	public void recommendShowsTheRewardAndTheQrCodeOfTheShareLink() throws Exception {
		login();
		final RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final TextView value = (TextView) a.findViewById(R.id.tv_value);
		// The reward text is the server's value followed by the yuan string.
		await("the reward", () -> ("10" + a.getString(R.string.yuan_text)).equals(value.getText().toString()));
		a.findViewById(R.id.layout_code).performClick();
		ScanQRCodeActivity scan = next(ScanQRCodeActivity.class);
		// The reward value goes on to the QR screen as the couponValue extra.
		assertEquals("10", scan.getIntent().getStringExtra("couponValue"));
		final ImageView code = (ImageView) scan.findViewById(R.id.img_code);
		await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// The ARGB pixels are handed to ZXing, which decodes the code back into the link it
		// encodes.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(servers.http + "/app_recommendAward/recommendAwardShare.action?telephone=" + PHONE, text);
	}

	@Test
	public void recommendClosesWhenSwitchedOffOrLoginIsCancelled() throws Exception {
		login();
		// Switching recommendation off for this user makes the screen show a dialog and close once
		// it is confirmed.
		State.find("users", "phone", PHONE).addProperty("recommend", "0");
		final RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		await("the offline dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit) != null);
		confirm(R.id.bus_dialog_submit);
		assertTrue(a.isFinishing());
		// With no user held, the screen opens the login screen at once.
		IApplication.userInfor = null;
		RecommendActivity b = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		Intent login = started();
		assertEquals("RecommendActivity", login.getStringExtra("EnrollOnlineActivity"));
		// A cancelled login result closes the recommendation screen.
		shadowOf(b).receiveResult(login, RecommendActivity.RESULT_CANCELED, null);
		assertTrue(b.isFinishing());
	}

	@Test
	public void webPageShowsItsTitleAndGetsAScheme() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
				.putExtra("title", "活动").putExtra("url", "www.busline.example/a");
		CommonWebViewActivity a = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
		assertEquals("活动", ((TextView) a.findViewById(R.id.tv_middle_title)).getText().toString());
		// A URL given without a scheme is loaded with https prefixed.
		assertEquals("https://www.busline.example/a", loaded(a));
	}

	@Test
	public void helpCentreTabsTurnThePages() throws Exception {
		HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		((FragmentIndicator) a.findViewById(R.id.indicator)).findViewWithTag(2).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
	}
}
