/*
 * Sends Umeng events, with or without a label; when IApplication.isDbug is set, both methods do
 * nothing.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.IApplication;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟事件统计(调试包不统计)
 */
public class StatisticsUtils {

	public static void onEvent(Context context, String eventId) {
		if (!IApplication.isDbug) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onEvent(Context context, String eventId, String label) {
		if (!IApplication.isDbug) {
			MobclickAgent.onEvent(context, eventId, label);
		}
	}
}
