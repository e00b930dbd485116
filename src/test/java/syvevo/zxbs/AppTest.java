package syvevo.zxbs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.StandIns;
import standin.UserActions;
import syvevo.lib.LibApplication;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.beans.UserInfoModel;

/**
 * Base of the screen tests: points the app at the stand-in backend, and drives screens the way Android does
 * (Robolectric only records started intents; loopj delivers replies through the main looper).
 */
public abstract class AppTest {
	public static final String PHONE = "13800138000";
	protected StandIns.Addresses servers;

	@Before
	public void startServers() throws Exception {
		awayFromMidnight();
		servers = StandIns.start();
		LibApplication.SERVER_URL = servers.http;
		LibApplication.PAY_URL = servers.http;
		LibApplication.ENROLL_ROUTE_WEIXIN_SHARE_URL = servers.http + "/share?id=";
		IApplication.ip = servers.tcpHost;
		IApplication.port = servers.tcpPort;
		IApplication.driverUrl = servers.http + "/driver/index.html";
		IApplication.charterBusUrl = servers.http + "/charterBus/index.html";
		IApplication.busOwnerUrl = servers.http + "/busOwner/index.html";
	}

	@After
	public void stopServers() {
		IApplication.userInfor = null;
		IApplication.adcolumnBeans = null;
		IApplication.charterBusInfoBean = null;
		com.baidu.location.LocationClient.position = null;
		com.alipay.sdk.app.PayTask.setNextResultStatus("6001"); // the pay stand-ins answer cancelled again
		com.tencent.mm.sdk.openapi.WXAPIFactory.setNextPayResult(-2);
		com.unionpay.uppay.PayActivity.setNextPayResult("cancel");
		StandIns.stop();
	}

	/**
	 * Tests, the app and the stand-in each read "today" from the clock: a test must not run across midnight.
	 * Within the last 90 s of a day this waits for the next one.
	 */
	private static void awayFromMidnight() throws InterruptedException {
		java.util.Calendar c = java.util.Calendar.getInstance();
		long left = (24 * 3600 - (c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60
				+ c.get(java.util.Calendar.SECOND))) * 1000L - c.get(java.util.Calendar.MILLISECOND);
		if (left < 90000) Thread.sleep(left + 1000);
	}

	/** Idles the main looper until the condition holds (HTTP replies arrive on other threads). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) return;
			assertTrue("waited for " + what, i < 300);
			Thread.sleep(20);
		}
	}

	/** Lets the HTTP replies in flight arrive: at least 300 ms, then until no request has been running for 90 ms (12 s at most). */
	public static void settle() throws Exception {
		for (int i = 0, quiet = 0; (i < 10 || quiet < 3) && i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
			quiet = httpInFlight() ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a thread of the app's HTTP client is still sending a request or delivering its reply. */
	private static boolean httpInFlight() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if ("com.loopj.android.http.AsyncHttpRequest".equals(e.getClassName())) return true;
			}
		}
		return false;
	}

	/** The next activity the app started, built and resumed as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("an activity was started", intent != null);
		assertTrue("started " + intent.getComponent().getClassName(),
				type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the phone user in through the app's own HTTP client, so its cookie session holds the login. */
	public static UserInfoModel login() throws Exception {
		final String[] reply = new String[1];
		post("/app_loginAndRegister/sendCommenMsg.action", new RequestParams("tel", PHONE), reply);
		RequestParams p = new RequestParams("mobile", PHONE);
		p.put("code", UserActions.codeFor(PHONE));
		p.put("terminal", "1");
		post("/app_loginAndRegister/login.action", p, reply);
		UserInfoModel user = new com.google.gson.Gson().fromJson(reply[0], UserInfoModel.class);
		IApplication.userInfor = user;
		// the prefs LoginActivity.initUserData writes (RouteFragment rebuilds userInfor from them)
		RuntimeEnvironment.getApplication().getSharedPreferences("check", 0).edit().putBoolean("notLogin", false)
				.putString("userName", user.getA6()).putString("userId", user.getA2())
				.putString("nickName", user.getA4()).putString("gender", user.getA5()).putString("echoId", user.getA3())
				.putString("rmdSwitch", user.getA13()).putString("imId", user.getA12()).putString("state", user.getA1()).commit();
		return user;
	}

	private static void post(String path, RequestParams params, final String[] reply) throws Exception {
		reply[0] = null;
		AsyHttpUtils.getAsyClient().post(LibApplication.SERVER_URL + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, org.apache.http.Header[] headers, byte[] body) {
				reply[0] = new String(body);
			}

			@Override
			public void onFailure(int status, org.apache.http.Header[] headers, byte[] body, Throwable e) {
				reply[0] = "failed " + status;
			}
		});
		await(path, () -> reply[0] != null);
	}

	/** What the stand-in answers at url, as text (Robolectric's WebView loads nothing). */
	public static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** The page's script calling Android.name(args) on the WebView's bridge. */
	public static void js(android.webkit.WebView web, String name, String... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = bridge.getClass().getMethod(name, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** Every shown text of a view tree, in order, one per line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
		}
	}
}
