/*
 * Lazily builds one shared CacheStore keyed by the context's store key, then reads or writes
 * through it; any failure is swallowed, so reads return the default and writes return false.
 */
package net.youmi.android.offers.storage;

import android.content.Context;

import net.youmi.android.core.data.cache.CacheStore;

/**
 * 缓存帮助类
 */
public class CacheHelper {

	private static CacheStore store;

	public static String getValue(Context context, String key, String defaultVal) {
		try {
			initStore(context);
			return store.getValue(key, defaultVal);
		} catch (Throwable e) {

		}
		return defaultVal;
	}

	private static synchronized void initStore(Context context) {
		if (store == null) {
			// Runs once under the class lock; later calls reuse this store whatever context they
			// pass.
			store = new CacheStore("android".trim() + "of", StorageConfig.getStoreKey(context));
		}
	}

	public static boolean putValue(Context context, String key, String value,
			long timeout) {
		boolean r = false;
		try {
			initStore(context);
			r = store.putValue(key, value, timeout);
		} catch (Throwable e) {

		}
		return r;
	}

}
