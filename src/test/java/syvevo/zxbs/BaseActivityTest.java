package syvevo.zxbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.controller.bus.RouteMapActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;

/** The bus-stop call: NetService's arrival broadcast taken by any screen (BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTest {

	private static void arrive(String lineAndStation) throws Exception {
		PtgMessageBean bean = new PtgMessageBean();
		bean.setCmd(112);
		bean.setMsgType(0);
		bean.setContent(lineAndStation);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("IM_SERVICE_ACK_BUS").putExtra("data", bean));
		settle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void anArrivalShowsTheCallStopDialogWhoseLinkShowsTheBusOnTheMap() throws Exception {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		settle();
		arrive("1,3");
		await("the call-stop dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("世界之窗", text(d, R.id.tv_station_1));
		assertEquals("车公庙", text(d, R.id.tv_station_2));
		assertEquals("会展中心", text(d, R.id.tv_station_3));
		assertEquals("粤B12345", text(d, R.id.tv_car_number));

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		d.findViewById(R.id.tv_get_location).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RouteMapActivity.class.getName(), map.getComponent().getClassName());
		OrderModel order = (OrderModel) map.getSerializableExtra("orderModel");
		assertEquals("1", order.getA8());
		assertEquals("粤B12345", order.getA11());
		assertFalse(d.isShowing());
	}

	@Test
	public void theCallFollowsTheAlarmSwitchAndBecomesANotificationInTheBackground() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("check", 0).edit().putBoolean("isAlarm", false).commit();
		Robolectric.buildActivity(GuidePagesActivity.class).setup();
		arrive("1,3");
		assertNull("alarm off: no call", ShadowDialog.getLatestDialog());

		app.getSharedPreferences("check", 0).edit().putBoolean("isAlarm", true).commit();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		arrive("1,3");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("粤B12345，已到达：世界之窗，下一站:车公庙", n.extras.getString(Notification.EXTRA_TEXT));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
