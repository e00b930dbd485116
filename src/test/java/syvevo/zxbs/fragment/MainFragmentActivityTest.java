/*
 * Tests the main screen and the parts it drives. They cover tab switching and fragment visibility,
 * and the double back press that exits and closes the other screens and services. They also cover
 * the version check, with its update dialog, its eight-hour interval, its forced mode and the
 * download service. The account tab is checked for its user data, unread count, alarm switch and
 * logout on an unknown session, and GpsService for the city it sets on the application. The fields
 * share the application shadow (recorded starts and stops) and the "check" preferences that hold
 * latest_time, isAlarm and notLogin.
 */
package syvevo.zxbs.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.*;
import android.content.*;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import standin.State;
import syvevo.lib.LibApplication;
import syvevo.zxbs.*;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.service.*;

/** The main screen: tabs, the update check, leaving; the account tab; the located city. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTest {
	private final ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
	private final SharedPreferences check = RuntimeEnvironment.getApplication().getSharedPreferences("check", 0);
	/**
	 * Epoch seconds, the unit latest_time is stored in, taken once when the test object is built.
	 * The 7 h and 8 h offsets count back from it.
	 */
	private final long now = System.currentTimeMillis() / 1000;
	private MainFragmentActivity main;

	@After
	public void noPosition() {
		// position is a static field, so it is reset after each test to keep one test's fix out of
		// the next.
		LocationClient.position = null;
	}

	/** The main screen as IndexActivity opens it, with its replies in. */
	private MainFragmentActivity main() throws Exception {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		settle();
		return main;
	}

	private <T extends android.app.Fragment> T tab(int indicator, Class<T> type) throws Exception {
		main.findViewById(indicator).performClick();
		settle();
		// Looks through the framework fragment manager, not the support one. It returns null when
		// no fragment of the type is attached.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	private Dialog updateDialog() throws Exception {
		await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private String opened(View tab, int item) {
		shadow.clearNextStartedActivities();
		tab.findViewById(item).performClick();
		Intent i = shadow.getNextStartedActivity();
		// Yields the short class name plus the extra, for example
		// ".controller.common.MessageActivity null" when no EnrollOnlineActivity extra was set.
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("EnrollOnlineActivity");
	}

	@Test
	public void theTabsSwitchAndBackTwiceClosesTheApp() throws Exception {
		// A second screen is built first so the test can see the exit broadcast finish it as well.
		GuidePagesActivity other = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
		main();
		assertTrue(tab(R.id.id_indicator_three, EticketTabulationFragment.class).isVisible());
		assertTrue(tab(R.id.id_indicator_four, MenuLeftFragment.class).isVisible());
		// After going back to the first tab, the account fragment is still attached but no longer
		// visible.
		assertFalse(tab(R.id.id_indicator_one, MenuLeftFragment.class).isVisible());
		assertTrue(tab(R.id.id_indicator_one, RouteFragment.class).isVisible());

		// A user is set so the exit can be seen to clear it.
		IApplication.userInfor = new UserInfoModel();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only shows the exit_app toast. The second, on the same screen,
		// finishes it.
		assertEquals(main.getString(R.string.exit_app), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		// Exiting stops the service bound to that action before the broadcast is handled.
		assertEquals("syvevo.bus.net.netService", shadow.getNextStoppedService().getAction());
		settle();
		// CloseDeskTopBroadCast: logged out, every screen closed, location stopped
		assertNull(IApplication.userInfor);
		assertTrue(other.isFinishing());
		assertEquals(GpsService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aRecreatedMainScreenTakesUpItsTabsOnceOnTheFirst() throws Exception {
		org.robolectric.android.controller.ActivityController<MainFragmentActivity> c =
				Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = c.get();
		tab(R.id.id_indicator_three, EticketTabulationFragment.class);
		// recreate() restores the fragments from saved state. The expected list is exactly one
		// home fragment, shown, and one ticket fragment, hidden, so no tab is added twice and the
		// screen opens on the first tab.
		main = c.recreate().get();
		settle();
		List<String> shown = new ArrayList<String>();
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			shown.add(f.getClass().getSimpleName() + (f.isVisible() ? "+" : "-"));
		}
		assertEquals("[RouteFragment+, EticketTabulationFragment-]", shown.toString());
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateAndOkDownloadsIt() throws Exception {
		// Sets the version code the server reports, which the test treats as newer than the app.
		State.config().addProperty("versionCode", "24");
		// Taken before the screen starts so the stored check time can be bounded from both sides.
		long before = System.currentTimeMillis() / 1000;
		main();
		Dialog dialog = updateDialog();
		assertEquals("修复已知问题", ((ListView) dialog.findViewById(R.id.lv_content)).getAdapter().getItem(0));
		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		long checked = Long.parseLong(check.getString("latest_time", "0"));
		assertTrue("the check time is stored", checked >= before && checked <= System.currentTimeMillis() / 1000);
		Intent update = shadow.getNextStartedService();
		assertEquals(servers.http + "/download/zxbs.apk", update.getStringExtra("apkUrl"));

		// The recorded start is only an intent, so the service is built from it and run by hand to
		// see the download finish.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Passes once exactly one notification shows the update_done text.
		await("the download", () -> shadowOf(nm).getAllNotifications().size() == 1 && main.getString(R.string.update_done)
				.equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void theCheckRunsEveryEightHoursAndAForcedUpdateCannotBeSkipped() throws Exception {
		State.config().addProperty("versionCode", "24");
		State.config().addProperty("forceUpdate", "1");
		// Checked 7 h ago, which is inside the interval, so no dialog appears. At 8 h ago the
		// check runs again.
		check.edit().putString("latest_time", String.valueOf(now - 7 * 3600)).commit();
		main();
		assertNull("checked 7 h ago: no check", ShadowDialog.getLatestDialog());
		check.edit().putString("latest_time", String.valueOf(now - 8 * 3600)).commit();
		main();
		Dialog dialog = updateDialog();
		TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
		ok.performClick();
		// The second tap on a forced update must not start another download. The button then reads
		// "download", and only one UpdateService start is recorded.
		ok.performClick();
		assertTrue("the forced dialog stays", dialog.isShowing());
		assertEquals(main.getString(R.string.download), ok.getText().toString());
		assertEquals(UpdateService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertNull("one download only", shadow.getNextStartedService());

		// Cancelling a forced update clears latest_time to "", so the next launch checks again,
		// and it also stops the network service and closes the app.
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertEquals("", check.getString("latest_time", null));
		assertEquals("syvevo.bus.net.netService", shadow.getNextStoppedService().getAction());
		settle();
		assertTrue("closed", main.isFinishing());
	}

	@Test
	public void theAccountTabShowsTheUserAndUnreadMessagesAndKeepsTheAlarmSwitch() throws Exception {
		login();
		main();
		MenuLeftFragment account = tab(R.id.id_indicator_four, MenuLeftFragment.class);
		View v = account.getView();
		// tv_msgs becomes visible only after the balance reply, and the user is expected to have 2
		// unread messages.
		await("the balance reply", () -> v.findViewById(R.id.tv_msgs).getVisibility() == View.VISIBLE);
		assertEquals("(2)", ((TextView) v.findViewById(R.id.tv_msgs)).getText().toString());
		assertTrue("unread badge", account.messagesBadge.isShown());
		assertEquals("138****8000", ((TextView) v.findViewById(R.id.tv_tel_num)).getText().toString());
		assertEquals(".controller.common.MessageActivity null", opened(v, R.id.ll_2));

		ToggleButton alarm = (ToggleButton) v.findViewById(R.id.btn_alarm);
		// The alarm reads as on while isAlarm is unset. Each tap writes the new state, first false
		// and then true.
		assertTrue("the alarm is on until switched off", alarm.isChecked());
		alarm.performClick();
		assertFalse(check.getBoolean("isAlarm", true));
		alarm.performClick();
		assertTrue(check.getBoolean("isAlarm", false));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLogsOutAndEntriesThenAskForLogin() throws Exception {
		UserInfoModel user = new UserInfoModel();
		// A user whose A1 is "0" stands for a session the server does not know. Opening the
		// account tab then logs out and sets notLogin.
		user.setA1("0");
		IApplication.userInfor = user;
		main();
		View v = tab(R.id.id_indicator_four, MenuLeftFragment.class).getView();
		await("the logout", () -> IApplication.userInfor == null);
		assertTrue(check.getBoolean("notLogin", false));
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_not_login).getVisibility());
		// The login entry passes "MenuLeftFragment" as its caller, and the help center opens with
		// no extra.
		assertEquals(".controller.common.LoginActivity MenuLeftFragment", opened(v, R.id.ll_1_1));
		assertEquals(".controller.common.HelpCenterActivity null", opened(v, R.id.ll_8));
	}

	@Test
	public void gpsServiceLocatesAndTheAppsCityFollows() throws Exception {
		LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
		LocationClient.position = at("广州市");
		ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		await("a fix", () -> "广州市".equals(app.location_city));
		LocationClient.position = at("深圳市");
		// A second start command brings a new fix. location_city follows each fix, while
		// current_city keeps the first one.
		gps.startCommand(0, 2);
		await("the next fix", () -> "深圳市".equals(app.location_city));
		assertEquals("the first fix sets the city", "广州市", app.current_city);
		main();
		TextView city = (TextView) tab(R.id.id_indicator_four, MenuLeftFragment.class).getView().findViewById(R.id.tv_location);
		// The account tab shows current_city, the first fix, and not the latest location.
		assertEquals("广州市", city.getText().toString());
		gps.destroy();
		// Destroying the service stops the application's location client.
		assertFalse(app.mLocationClient.isStarted());
	}

	private static BDLocation at(String city) {
		// Both fixes share the same coordinates; only the city differs.
		BDLocation l = new BDLocation();
		l.setCity(city);
		l.setLatitude(22.54);
		l.setLongitude(113.95);
		return l;
	}
}
