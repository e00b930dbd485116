// Stand-in for the Youmi ad SDK's AdManager: keeps the app's id; no ads are served.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;
	private String appId;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) instance = new AdManager();
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		this.appId = appId;
	}
}
