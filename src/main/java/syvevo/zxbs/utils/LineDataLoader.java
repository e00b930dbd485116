/*
 * Posts a request for common data and parses the reply into a MetaDataBean, storing a1 on it as
 * the current time. The bean goes into a static cache shared by every instance. Each instance
 * holds one listener, which is called after every response, whether it succeeded, failed or could
 * not be parsed. load(Context) returns the cache at once, so the first call returns null and only
 * starts the request.
 */
package syvevo.zxbs.utils;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.beans.MetaDataBean;

import android.content.Context;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共数据(服务器时间、城际线路区域)的加载：取自/sysCommon/getCommonData，a1为服务器时间；
 * 结果缓存在内存中，加载完成(成功或失败)后回调监听
 */
public class LineDataLoader {

	public interface DataListener {
		void completeLoadData();
	}

	/**
	 * Static, so data loaded by one instance is seen by all of them. Only a successful parse
	 * replaces it, so a failed request keeps the previous value.
	 */
	private static MetaDataBean cache;
	/**
	 * Only the latest listener is kept. If load is called again before the first reply arrives,
	 * both replies call the newer listener.
	 */
	private DataListener listener;

	/**
	 * Neither getter sends a request, and the context is unused. Both return null until some load
	 * has succeeded.
	 */
	public MetaDataBean getCachedMetaData(Context context) {
		return cache;
	}

	public MetaDataBean getMetaData(Context context) {
		return cache;
	}

	/** 返回缓存，没有缓存时发起请求(结果在回调后才可用) */
	public MetaDataBean load(Context context) {
		if (cache == null) {
			// No listener is set here, so completion goes to whatever listener this instance
			// already holds.
			requestMetaData(context, false);
		}
		return cache;
	}

	public void setOnLoadListener(DataListener listener) {
		this.listener = listener;
	}

	/**
	 * Always sends a request, even when data is already cached.
	 */
	public void load(Context context, boolean showProgress, DataListener listener) {
		this.listener = listener;
		requestMetaData(context, showProgress);
	}

	public void loadData(Context context, boolean showProgress, DataListener listener) {
		load(context, showProgress, listener);
	}

	public void requestMetaData(Context context, boolean showProgress) {
		AsyHttpUtils.getAsyClient().post(LibApplication.SERVER_URL + "/sysCommon/getCommonData.action",
				new MyAsyncHttpResponseHandler(context, showProgress) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								MetaDataBean bean = new Gson().fromJson(pCallbackValue, MetaDataBean.class);
								// The server time a1 is read again from the raw JSON and stored
								// with setNow. optString gives an empty string when a1 is missing.
								bean.setNow(new JSONObject(pCallbackValue).optString("a1"));
								cache = bean;
							} catch (JSONException | RuntimeException e) {
								e.printStackTrace();
							}
						}
						// Called outside the parse block, so the listener is also notified when
						// the body is empty or cannot be parsed.
						complete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						complete();
					}
				});
	}

	private void complete() {
		if (listener != null) {
			listener.completeLoadData();
		}
	}
}
