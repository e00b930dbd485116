// Stand-in for JPush's JPushInterface: local notifications go to the Android notification manager;
// opening one sends ACTION_NOTIFICATION_OPENED with its id, title, content and extras to the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String CHANNEL = "jpush_local";

	public static void addLocalNotification(Context context, JPushLocalNotification n) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		int id = (int) n.getNotificationId();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(EXTRA_NOTIFICATION_ID, id).putExtra(EXTRA_NOTIFICATION_TITLE, n.getTitle())
				.putExtra(EXTRA_ALERT, n.getContent()).putExtra(EXTRA_EXTRA, n.getExtras());
		PendingIntent tap = PendingIntent.getBroadcast(app, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL);
		} else {
			builder = new Notification.Builder(app);
		}
		int icon = app.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(n.getTitle())
				.setContentText(n.getContent()).setContentIntent(tap).setAutoCancel(true);
		builder.getExtras().putString(EXTRA_EXTRA, n.getExtras());
		// Shows the notification at once; JPush's local notifications carry a broadcast time and
		// appear when it comes, which this stub never waits for.
		manager.notify(id, builder.build());
	}

	/** Stand-in only: the alias last set through setAliasAndTags. */
	public static String alias;

	/** Records the alias (tags are ignored) and answers success (0) to the callback. */
	public static void setAliasAndTags(Context context, String alias, java.util.Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			// The callback runs synchronously on the caller's thread before setAliasAndTags
			// returns, whereas JPush answers later, after its server replies.
			callback.gotResult(0, alias, tags);
		}
	}

	public static void clearNotificationById(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
