/*
 * Downloads the APK at the "apkUrl" extra into the cache directory on a background thread. A
 * notification shows progress, then either an install action or a failure notice. The downloading
 * flag lets one download run at a time: starts during it are ignored, and a start without a URL
 * stops the service when idle. When the thread ends, on success or failure, it clears the flag and
 * calls stopSelf. The install intent uses a FileProvider authority of the package name plus
 * ".fileprovider".
 */
package syvevo.zxbs.service;

import syvevo.zxbs.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * 版本更新：下载intent中apkUrl指向的安装包，通知栏显示进度；下载完成后点击通知安装，然后停止服务
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 0x0B17;
	private static final String CHANNEL_ID = "update";
	public static final String APK_NAME = "update.apk";

	private NotificationManager manager;
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		// Ignored starts return START_NOT_STICKY. stopSelf(startId) is called only when idle, so a
		// download in progress keeps running.
		if (StringUtils.isEmpty(apkUrl) || downloading) {
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		downloading = true;
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from API 26; creating the same id again is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_downloading), NotificationManager.IMPORTANCE_LOW));
		}
		// Shows 0% at once, before the thread receives its first bytes.
		notifyProgress(0);
		new Thread(new DownloadTask(apkUrl)).start();
		return START_NOT_STICKY;
	}

	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		return builder.setContentTitle(getString(R.string.app_name));
	}

	/**
	 * The maximum is 100, so percent must be in 0 to 100; ongoing keeps the user from swiping the
	 * notification away while it downloads.
	 */
	private void notifyProgress(int percent) {
		manager.notify(NOTIFY_ID, builder().setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentText(getString(R.string.update_downloading)).setProgress(100, percent, false)
				.setOngoing(true).build());
	}

	/** 下载完成：点击通知打开安装界面 */
	private void notifyDone(File apk) {
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Android 12 and later require an explicit mutability flag on every PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.notify(NOTIFY_ID, builder().setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText(getString(R.string.update_done)).setContentIntent(pi)
				.setAutoCancel(true).build());
	}

	private void notifyFail() {
		manager.notify(NOTIFY_ID, builder().setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentText(getString(R.string.update_fail)).setAutoCancel(true).build());
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private class DownloadTask implements Runnable {
		private final String apkUrl;

		DownloadTask(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		@Override
		public void run() {
			// The file name never changes, so each download overwrites the previous APK.
			File apk = new File(getCacheDir(), APK_NAME);
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				// Returns -1 when the server sends no length; percent then stays 0 for the whole
				// download.
				int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// 每增加5%刷新一次通知
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// For example, with total 10,000,000 bytes, after 520,000 bytes percent is 5,
					// which is at least 0 + 5. So it notifies and sets lastPercent to 5, and the
					// next update waits for 10%.
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						notifyProgress(percent);
					}
				}
				// Closed here so the file is complete before notifyDone offers it; closing again
				// in finally has no further effect.
				out.close();
				in.close();
				conn.disconnect();
				notifyDone(apk);
			} catch (Exception e) {
				e.printStackTrace();
				notifyFail();
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Reached after either outcome, so a later start can download again.
			downloading = false;
			stopSelf();
		}
	}
}
