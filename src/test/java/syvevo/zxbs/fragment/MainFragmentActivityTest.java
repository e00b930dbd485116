package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.GuidePagesActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.service.UpdateService;

/** The main screen: tabs, the update check, leaving with back twice. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTest {

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static SharedPreferences check() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("check", 0);
	}

	/** The main screen, started as IndexActivity starts it, with the replies of its tabs in. */
	static MainFragmentActivity main() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		settle();
		return main;
	}

	public static <T> T tab(MainFragmentActivity main, Class<T> type) {
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	private static Dialog updateDialog() throws Exception {
		await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theThreeTabsSwitch() throws Exception {
		MainFragmentActivity main = main();
		assertTrue(tab(main, RouteFragment.class).isVisible());
		main.findViewById(R.id.id_indicator_three).performClick();
		settle();
		assertTrue(tab(main, EticketTabulationFragment.class).isVisible());
		assertFalse(tab(main, RouteFragment.class).isVisible());
		main.findViewById(R.id.id_indicator_four).performClick();
		settle();
		assertTrue(tab(main, MenuLeftFragment.class).isVisible());
		assertFalse(tab(main, EticketTabulationFragment.class).isVisible());
		main.findViewById(R.id.id_indicator_one).performClick();
		settle();
		assertTrue(tab(main, RouteFragment.class).isVisible());
		assertFalse(tab(main, MenuLeftFragment.class).isVisible());
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateAndOkDownloadsIt() throws Exception {
		State.config().addProperty("versionCode", "24");
		MainFragmentActivity main = main();
		Dialog dialog = updateDialog();
		ListView notes = (ListView) dialog.findViewById(R.id.lv_content);
		assertEquals(2, notes.getAdapter().getCount());
		assertEquals("修复已知问题", notes.getAdapter().getItem(0));

		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(check().getString("latest_time", "0")), 5);
		Intent update = app().getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(servers.http + "/download/zxbs.apk", update.getStringExtra("apkUrl"));

		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		String done = main.getString(R.string.update_done);
		await("the download", () -> shadowOf(nm).getAllNotifications().size() == 1 && done.equals(
				shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
		assertTrue(new java.io.File(main.getCacheDir(), UpdateService.APK_NAME).length() > 0);
	}

	@Test
	public void theUpdateCheckRunsAtMostEveryEightHours() throws Exception {
		State.config().addProperty("versionCode", "24");
		long now = System.currentTimeMillis() / 1000;
		check().edit().putString("latest_time", String.valueOf(now - 7 * 3600)).commit();
		main();
		assertNull("checked 7 h ago: no check", ShadowDialog.getLatestDialog());
		check().edit().putString("latest_time", String.valueOf(now - 8 * 3600)).commit();
		main();
		updateDialog().findViewById(R.id.tv_cancel).performClick();
		assertEquals(now, Long.parseLong(check().getString("latest_time", "0")), 5);
	}

	@Test
	public void aForcedUpdateCannotBeSkipped() throws Exception {
		State.config().addProperty("versionCode", "24");
		State.config().addProperty("forceUpdate", "1");
		main();
		Dialog dialog = updateDialog();
		TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
		ok.performClick();
		assertTrue("the forced dialog stays", dialog.isShowing());
		assertEquals(ok.getContext().getString(R.string.download), ok.getText().toString());
		assertEquals(UpdateService.class.getName(), app().getNextStartedService().getComponent().getClassName());
		ok.performClick();
		assertNull("one download only", app().getNextStartedService());

		dialog.findViewById(R.id.tv_cancel).performClick();
		assertEquals("", check().getString("latest_time", null));
		assertEquals("syvevo.bus.net.netService", app().getNextStoppedService().getAction());
		assertTrue(closeBroadcastSent());
	}

	@Test
	public void backTwiceClosesTheApp() throws Exception {
		GuidePagesActivity other = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
		MainFragmentActivity main = main();
		IApplication.userInfor = new UserInfoModel();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_app), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertEquals("syvevo.bus.net.netService", app().getNextStoppedService().getAction());
		assertTrue(closeBroadcastSent());
		settle();
		// CloseDeskTopBroadCast: logged out, every screen closed, location stopped
		assertNull(IApplication.userInfor);
		assertTrue(other.isFinishing());
		assertEquals("syvevo.zxbs.service.GpsService", app().getNextStoppedService().getComponent().getClassName());
	}

	private static boolean closeBroadcastSent() {
		for (Intent i : app().getBroadcastIntents()) {
			if ("android.intent.action.CloseDeskTopBroadCast".equals(i.getAction())) return true;
		}
		return false;
	}
}
