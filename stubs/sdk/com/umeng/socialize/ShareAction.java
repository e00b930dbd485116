// Stand-in for Umeng's ShareAction: gathers a share; nothing is sent here, so share() reports it
// to the callback as cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String title, text, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/**
	 * Sends nothing. When a callback is set it always reports onCancel on the main thread, whereas
	 * Umeng's ShareAction opens the chosen platform's share.
	 */
	public void share() {
		final UMShareListener l = callback;
		final SHARE_MEDIA p = platform;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onCancel(p);
			}
		});
	}
}
