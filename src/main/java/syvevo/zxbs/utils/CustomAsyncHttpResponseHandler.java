/*
 * A response handler base: it lets the parent handler process the reply first, then passes the
 * reply's body string to onSucceed.
 */
package syvevo.zxbs.utils;

import syvevo.lib.MyAsyncHttpResponseHandler;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 请求回调：返回内容不为空时交给onSucceed
 */
public abstract class CustomAsyncHttpResponseHandler extends MyAsyncHttpResponseHandler {

	public CustomAsyncHttpResponseHandler(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		// pCallbackValue is read only after the parent onSuccess has run. A null or empty value
		// skips onSucceed without any notice.
		if (!StringUtils.isEmpty(pCallbackValue)) {
			onSucceed(pCallbackValue);
		}
	}

	public abstract void onSucceed(String jsonString);
}
