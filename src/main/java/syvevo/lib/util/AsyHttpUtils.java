/*
 * Builds AsyncHttpClient instances that share cookies through a PersistentCookieStore on the
 * application context, with 10-second connect and response timeouts, and reads the session cookie
 * back out of that same persisted store.
 */
package syvevo.lib.util;

import syvevo.lib.LibApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;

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

	/**
	 * 当前会话的ID（cookie JSESSIONID），没有时为空串
	 */
	public static String getSessionId(){
		// A new store loads the cookies the clients persisted; the first cookie named JSESSIONID
		// wins.
		for (Cookie cookie : new PersistentCookieStore(LibApplication.getContext()).getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return "";
	}
}
