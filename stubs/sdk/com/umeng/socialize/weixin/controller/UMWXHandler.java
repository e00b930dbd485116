// Stand-in for Umeng's UMWXHandler: the chat platform's registration, kept only as settings.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private boolean toCircle;
	private boolean added;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
