// Stand-in for the Youmi SDK's OffersManager: the offer wall has no offers here, so showing it
// opens nothing and reports it closed.
package net.youmi.android.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {

	private static OffersManager instance;
	private static boolean usingServerCallBack;
	private final Context context;
	private String customUserId;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) instance = new OffersManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	public static void setUsingServerCallBack(boolean using) {
		usingServerCallBack = using;
	}

	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	/**
	 * Opens no wall. It posts onActivityDestroy to the main thread at once, where Youmi's manager
	 * calls it when its wall screen closes.
	 */
	public void showOffersWall(final Interface_ActivityListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onActivityDestroy(context);
			}
		});
	}
}
