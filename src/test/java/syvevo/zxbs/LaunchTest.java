package syvevo.zxbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.service.GpsService;

/** Launch (IndexActivity) and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static String launch() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup();
		await("the splash to move on", () -> app().peekNextStartedActivity() != null);
		return app().getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchFetchesAdsAndCommonDataThenOpensTheGuideOnce() throws Exception {
		IApplication.adcolumnBeans = null;
		SharedPreferences check = RuntimeEnvironment.getApplication().getSharedPreferences("check", 0);
		assertEquals(GuidePagesActivity.class.getName(), launch());
		await("the common data", () -> check.getString("systemTime", null) != null);
		assertEquals("30", check.getString("a3", null));
		assertEquals("60", check.getString("a4", null));
		assertEquals(2, IApplication.adcolumnBeans.size());
		assertEquals(servers.http + "/upload/ad/1_160x480.png", IApplication.adcolumnBeans.get(0).getFtpRelativeAddress());
		assertEquals(GpsService.class.getName(), app().getNextStartedService().getComponent().getClassName());
		assertNull("no socket service before a login", app().getNextStartedService());

		// the guide is shown once; a logged-in user's next launch also starts the socket service
		check.edit().putBoolean("notLogin", false).commit();
		assertEquals(MainFragmentActivity.class.getName(), launch());
		app().getNextStartedService();
		assertEquals("syvevo.bus.net.netService", app().getNextStartedService().getAction());
	}

	@Test
	public void liftingLowOnTheLastGuidePageOpensTheMainScreen() throws Exception {
		GuidePagesActivity guide = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		int bottom = guide.getResources().getDisplayMetrics().heightPixels - 10;
		assertEquals(4, pager.getAdapter().getCount());
		lift(guide, bottom);
		pager.setCurrentItem(3);
		lift(guide, 10);
		assertNull("only a lift low on the last page leaves", app().getNextStartedActivity());
		assertFalse(guide.isFinishing());

		lift(guide, bottom);
		Intent main = app().getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	private static void lift(GuidePagesActivity guide, float y) {
		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
