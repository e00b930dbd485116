package syvevo.lib.util;

import syvevo.lib.LibApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 *异步请求类
 */
public class AsyHttpUtils
{
	public static AsyncHttpClient getAsyClient(){
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(LibApplication.getContext());
		client.setCookieStore(myCookieStore);
		// 设置超时时间
		client.setConnectTimeout(10000);
		client.setTimeout(10000);
		client.setResponseTimeout(10000);
		return client;
	}
}
