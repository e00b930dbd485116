/*
 * Static shortcuts over a SharedPreferences passed in by the caller. The getters apply fixed
 * defaults, and each put opens its own editor and commits it.
 */
package syvevo.lib.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SharPreferenceTool {

	/**
	 * 读取布尔值，没有保存过时为true
	 */
	public static boolean getBValue(SharedPreferences sp, String key) {
		return sp.getBoolean(key, true);
	}

	/**
	 * 读取字符串，没有保存过时为null
	 */
	public static String getValue(SharedPreferences sp, String key) {
		return sp.getString(key, null);
	}

	/**
	 * 读取长整数，没有保存过时为0
	 */
	public static long getLongValue(SharedPreferences sp, String key) {
		return sp.getLong(key, 0);
	}

	public static void putValue(SharedPreferences sp, String key, String value) {
		// commit writes synchronously, blocking the calling thread until the value is stored; its
		// success flag is not returned here.
		sp.edit().putString(key, value).commit();
	}

	public static void putValue(SharedPreferences sp, String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void putValue(SharedPreferences sp, String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
