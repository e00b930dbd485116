package syvevo.zxbs.broadCast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.GuidePagesActivity;
import syvevo.zxbs.controller.common.MessageDetailActivity;

/** Push: JPush's broadcasts to MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent push(String action) {
		return new Intent(action).setPackage(app().getPackageName());
	}

	@Test
	public void aCustomMessageBecomesANotificationThatOpensTheMessage() throws Exception {
		login();
		Robolectric.buildActivity(GuidePagesActivity.class).setup();
		app().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"a1\":\"新线路开通\",\"a2\":\"Z002 已开通\",\"a4\":\"2\"}"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新线路开通", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Z002 已开通", n.extras.getString(Notification.EXTRA_TEXT));

		n.contentIntent.send();
		settle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals("", app().getSharedPreferences("check", 0).getString("msg_ids", null));
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		await("the message", () -> texts(detail.getWindow().getDecorView()).contains("Z002 龙华—会展中心上班线路已开通，欢迎预订。"));
	}

	@Test
	public void onlyTheAppsOwnMessageNotificationsOpenTheMessage() throws Exception {
		app().getSharedPreferences("check", 0).edit().putString("msg_ids", "7,9,").commit();
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9).putExtra(JPushInterface.EXTRA_EXTRA, "{'a6':'4'}"));
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8).putExtra(JPushInterface.EXTRA_EXTRA, "{\"a4\":\"1\"}"));
		settle();
		assertNull("a bus-stop notice or a foreign id opens nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("7,9,", app().getSharedPreferences("check", 0).getString("msg_ids", null));

		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9).putExtra(JPushInterface.EXTRA_EXTRA, "{\"a4\":\"1\"}"));
		settle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("{\"a4\":\"1\"}", open.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertEquals("7,", app().getSharedPreferences("check", 0).getString("msg_ids", null));
	}
}
