/*
 * Drives launch and app-wide behaviour with Robolectric against the StandIns backend. It covers
 * the splash screen choosing the guide or the main screen, the guide's exit gesture, the call
 * shown when an IM_SERVICE_ACK_BUS broadcast reports a bus, and JPush messages and notification
 * taps. Tests build screens, then read back the activities and services they started from the
 * shadow application's queues. They wait with await or settle for HTTP replies that arrive off the
 * main thread. The "check" preferences are state the tests seed beforehand and inspect afterwards.
 */
package syvevo.zxbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.app.*;
import android.content.*;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import standin.Server;
import standin.StandIns;
import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.controller.bus.RouteMapActivity;
import syvevo.zxbs.controller.common.MessageDetailActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.service.GpsService;

/** Launch, the first-run guide, and what every screen (BaseActivity) takes: the bus-stop call and push. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * The same preferences file login() writes. The tests seed notLogin, isAlarm and msg_ids here
	 * and read systemTime, a3 and a4 back.
	 */
	private final SharedPreferences check = app.getSharedPreferences("check", 0);
	private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Builds the splash screen and polls until it has started something. It returns that
	 * activity's class name and takes the intent off the queue, so later checks see only newer
	 * starts.
	 */
	private String launch() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup();
		await("the splash to move on", () -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchFetchesAdsAndCommonDataThenOpensTheGuideOnce() throws Exception {
		// Cleared, so the ad list read below can only have come from this launch.
		IApplication.adcolumnBeans = null;
		assertEquals(GuidePagesActivity.class.getName(), launch());
		await("the common data", () -> check.getString("systemTime", null) != null);
		assertEquals("30", check.getString("a3", null));
		assertEquals("60", check.getString("a4", null));
		assertEquals(servers.http + "/upload/ad/1_160x480.png", IApplication.adcolumnBeans.get(0).getFtpRelativeAddress());
		// Without a login the splash starts GpsService and no second service.
		assertEquals(GpsService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertNull("no socket service before a login", shadow.getNextStartedService());

		// With notLogin false, the next launch opens the main screen and starts the socket service
		// by its action after the GPS one.
		check.edit().putBoolean("notLogin", false).commit();
		assertEquals(MainFragmentActivity.class.getName(), launch());
		// The GPS service start is discarded unchecked.
		shadow.getNextStartedService();
		assertEquals("syvevo.bus.net.netService", shadow.getNextStartedService().getAction());
	}

	@Test
	public void liftingLowOnTheLastGuidePageOpensTheMainScreen() throws Exception {
		GuidePagesActivity guide = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Ten pixels above the screen's bottom counts as a low lift; y = 10 below counts as a high
		// one.
		int bottom = guide.getResources().getDisplayMetrics().heightPixels - 10;
		assertEquals(4, pager.getAdapter().getCount());
		// A low lift on the first page must not leave. The null assertion after the high lift on
		// the last page covers both.
		lift(guide, bottom);
		pager.setCurrentItem(3);
		lift(guide, 10);
		assertNull("only a lift low on the last page leaves", shadow.getNextStartedActivity());
		lift(guide, bottom);
		assertEquals(MainFragmentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Sends only an ACTION_UP at x = 10, with no ACTION_DOWN before it.
	 */
	private static void lift(GuidePagesActivity guide, float y) {
		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * Broadcasts a PtgMessageBean with command 112 and the given content. settle() then lets the
	 * bus-position request it causes be answered.
	 */
	private void arrive(String lineAndStation) throws Exception {
		PtgMessageBean bean = new PtgMessageBean();
		bean.setCmd(112);
		bean.setContent(lineAndStation);
		app.sendBroadcast(new Intent("IM_SERVICE_ACK_BUS").putExtra("data", bean));
		settle();
	}

	@Test
	public void aBusArrivalShowsTheCallStopDialogWhoseLinkShowsTheBusOnTheMap() throws Exception {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		settle();
		arrive("1,3");
		await("the call-stop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// The plate and the three stations come from the backend's bus-position reply. They are
		// the same four values the handler in the background test returns as a4, a1, a2 and a3.
		assertEquals("粤B12345\n世界之窗\n车公庙\n会展中心", ((TextView) d.findViewById(R.id.tv_car_number)).getText() + "\n"
				+ ((TextView) d.findViewById(R.id.tv_station_1)).getText() + "\n" + ((TextView) d.findViewById(R.id.tv_station_2)).getText()
				+ "\n" + ((TextView) d.findViewById(R.id.tv_station_3)).getText());
		// Cleared, so the intent read next is the one the dialog's link starts.
		shadow.clearNextStartedActivities();
		d.findViewById(R.id.tv_get_location).performClick();
		Intent map = shadow.getNextStartedActivity();
		assertEquals(RouteMapActivity.class.getName(), map.getComponent().getClassName());
		OrderModel order = (OrderModel) map.getSerializableExtra("orderModel");
		assertEquals("1 粤B12345", order.getA8() + " " + order.getA11());
		assertFalse(d.isShowing());
	}

	@Test
	public void theCallFollowsTheAlarmSwitchAndBecomesANotificationInTheBackground() throws Exception {
		check.edit().putBoolean("isAlarm", false).commit();
		Robolectric.buildActivity(GuidePagesActivity.class).setup();
		arrive("1,3");
		assertNull("alarm off: no call", ShadowDialog.getLatestDialog());

		check.edit().putBoolean("isAlarm", true).commit();
		// Reports the app's process as cached. The app then judges itself to be in the background
		// and posts a notification instead of showing the dialog.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		arrive("1,3");
		await("the notification", () -> shadowOf(notes).getAllNotifications().size() == 1);
		assertEquals("粤B12345，已到达：世界之窗，下一站:车公庙",
				shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void inTheBackgroundOnlyOneOfTheOpenScreensPostsTheCall() throws Exception {
		check.edit().putBoolean("isAlarm", true).commit();
		// Two stopped guide screens both receive the arrival broadcast. The request counter below
		// shows that only one of them acts on it.
		Robolectric.buildActivity(GuidePagesActivity.class).setup().pause().stop();
		Robolectric.buildActivity(GuidePagesActivity.class).setup().pause().stop();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		AtomicInteger asked = new AtomicInteger();
		// Replaces the bus-position route so requests are counted. It still answers with the
		// station and plate fields the notification text is built from.
		StandIns.http.on("/app_lineInfo/getBusPosition", r -> {
			asked.incrementAndGet();
			return Server.obj("a1", "世界之窗", "a2", "车公庙", "a3", "会展中心", "a4", "粤B12345");
		});
		arrive("1,3");
		await("the notification", () -> shadowOf(notes).getAllNotifications().size() > 0);
		// Settling after the first notification gives a second screen time to send its request,
		// which the count would catch.
		settle();
		assertEquals("one request, one notification", 1, asked.get());
	}

	/**
	 * setPackage limits delivery to the app's own receivers.
	 */
	private Intent push(String action) {
		return new Intent(action).setPackage(app.getPackageName());
	}

	@Test
	public void aPushedMessageBecomesANotificationThatOpensTheMessage() throws Exception {
		login();
		Robolectric.buildActivity(GuidePagesActivity.class).setup();
		// The pushed JSON gives the notification title as a1 and its text as a2.
		app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"a1\":\"新线路开通\",\"a2\":\"Z002 已开通\",\"a4\":\"2\"}"));
		await("the notification", () -> shadowOf(notes).getAllNotifications().size() == 1);
		Notification n = shadowOf(notes).getAllNotifications().get(0);
		assertEquals("新线路开通: Z002 已开通", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));

		// Fires the notification's PendingIntent as a tap would.
		n.contentIntent.send();
		settle();
		assertEquals(0, shadowOf(notes).getAllNotifications().size());
		// Opening the message leaves msg_ids as an empty string, not absent.
		assertEquals("", check.getString("msg_ids", null));
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		// This text differs from the pushed a2, so the detail screen must have fetched the message
		// from the backend.
		await("the message", () -> texts(detail.getWindow().getDecorView()).contains("Z002 龙华—会展中心上班线路已开通，欢迎预订。"));
	}

	@Test
	public void aBusStopNoticeOrAForeignNotificationOpensNothing() throws Exception {
		// Seeds ids 7 and 9 as already listed.
		check.edit().putString("msg_ids", "7,9,").commit();
		// The first tap names the listed id 9 with an a6 of 4 in single-quoted JSON. The second
		// tap names an unlisted id 8. Neither may start a screen or change msg_ids.
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9).putExtra(JPushInterface.EXTRA_EXTRA, "{'a6':'4'}"));
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8).putExtra(JPushInterface.EXTRA_EXTRA, "{\"a4\":\"1\"}"));
		settle();
		assertNull(shadow.getNextStartedActivity());
		assertEquals("7,9,", check.getString("msg_ids", null));
	}
}
