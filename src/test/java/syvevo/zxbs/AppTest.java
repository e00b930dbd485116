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
		StandIns.stop();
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

	/** Lets the HTTP replies in flight arrive. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
				.putString("userName", user.getA6()).putString("password", user.getA8()).putString("userId", user.getA2())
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
