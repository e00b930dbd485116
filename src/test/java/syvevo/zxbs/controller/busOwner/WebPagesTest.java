/*
 * Opens the bus-owner and driver screens under Robolectric and checks that their WebView was given
 * the app's address plus the current session id. Because that WebView loads nothing, the page's
 * HTML is fetched separately. The page's JavaScript bridge methods are then called with js() to
 * see which screen the app starts. The driver test also covers the logged-out page, its login
 * round trip and the reload that follows.
 */
package syvevo.zxbs.controller.busOwner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import standin.State;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.*;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.driver.DriverActivity;
import syvevo.zxbs.view.WebViewWithProgress;

/** The bus-owner and driver web pages: the page the session opens, and the page's calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTest {

	private static WebView view(Activity a) {
		return ((WebViewWithProgress) a.findViewById(R.id.viewWithProgress)).getWebView();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf(view(a));
	}

	/** What the WebView shows at its address, with the app's session id (Robolectric's WebView loads nothing). */
	private static String page(Activity a, String base) throws Exception {
		// The loaded address must be the base plus "?sid=" and the session id the HTTP client
		// holds at that moment.
		assertEquals(base + "?sid=" + AsyHttpUtils.getSessionId(), web(a).getLastLoadedUrl());
		return fetch(web(a).getLastLoadedUrl());
	}

	@Test
	public void busOwnerPageListsLinesAndOpensBooking() throws Exception {
		login();
		BusOnwerActivity a = Robolectric.buildActivity(BusOnwerActivity.class).setup().get();
		String html = page(a, IApplication.busOwnerUrl);
		assertTrue(html.contains("粤B12345 张师傅"));
		// Takes the first Android.lineInfo call in the page, with a numeric first argument and a
		// word second argument, and replays it through the bridge.
		Matcher link = Pattern.compile("Android\\.lineInfo\\('(\\d+)','(\\w+)'\\)").matcher(html);
		assertTrue(link.find());
		js(view(a), "lineInfo", link.group(1), link.group(2));
		Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChooseToBookActivity2.class.getName(), go.getComponent().getClassName());
		// Both ids must reach the booking screen unchanged, as its lineBaseId and slineId extras.
		assertEquals(link.group(1) + " " + link.group(2), go.getStringExtra("lineBaseId") + " " + go.getStringExtra("slineId"));
	}

	@Test
	public void driverPageLogsInFromThePageThenShowsMyBus() throws Exception {
		DriverActivity out = Robolectric.buildActivity(DriverActivity.class).setup().get();
		assertTrue(page(out, IApplication.driverUrl).contains("Android.goToLogin()"));
		js(view(out), "goToLogin");
		await("the login", () -> shadowOf(out).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult go = shadowOf(out).getNextStartedActivityForResult();
		// goToLogin starts LoginActivity for a result with request code 1.
		assertEquals(LoginActivity.class.getName() + " 1", go.intent.getComponent().getClassName() + " " + go.requestCode);
		login();
		// Handing RESULT_OK back after login makes the screen reload its page exactly once.
		shadowOf(out).receiveResult(go.intent, Activity.RESULT_OK, null);
		await("the reload", () -> web(out).getReloadInvocations() == 1);

		// Making the logged-in phone bus 1's driver phone lets a freshly built driver screen show
		// that bus's plate and route.
		State.byId("buses", "1").addProperty("driverPhone", PHONE);
		DriverActivity a = Robolectric.buildActivity(DriverActivity.class).setup().get();
		assertTrue(page(a, IApplication.driverUrl).contains("粤B12345 西丽—会展中心"));
	}
}
