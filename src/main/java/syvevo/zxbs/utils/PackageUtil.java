/*
 * Reads live system state through the package and activity managers on each call: this app's
 * version code, whether its process is in the foreground, and whether a named service is running.
 * It also starts a one-shot vibration. No state is kept between calls.
 */
package syvevo.zxbs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import java.util.List;

/**
 * 应用包信息：版本号、前后台、服务是否运行、振动
 */
public class PackageUtil {

	/** 本应用的versionCode，取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			// If the lookup of the app's own package fails, the result is 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 本地安装的版本，与服务器版本比较用 */
	public static int getLocalVersion(Context context) {
		return getVersionCode(context);
	}

	/** 本应用的进程是否在前台 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is treated as not foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only a process named exactly like the package matches, so processes whose names add
			// a suffix are skipped.
			if (info.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_FOREGROUND counts; any lower importance gives false.
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** 振动milliseconds毫秒 */
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrating needs the VIBRATE permission.
		vibrator.vibrate(milliseconds);
	}

	/** 类名为className的服务是否正在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The match is on the full class name,
		// so className must include the package.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
