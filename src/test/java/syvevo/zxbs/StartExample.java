/*
 * Plays through the app's start as a runnable example and prints what it sees. It reports a GPS
 * fix through GpsService, launches the splash screen and takes the guide it opens. It then lifts a
 * finger low on the guide's last page and prints every visible text of the main screen that
 * follows. Failures come only from await and next, when a screen does not appear or is of another
 * class.
 */
package syvevo.zxbs;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.service.GpsService;

/**
 * The start (README): the stand-in backend, then the app launched as Android launches it, followed from the
 * splash through the first-run guide to the main screen, whose texts it prints. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + servers.http + ", socket " + servers.tcpHost + ":" + servers.tcpPort);
		BDLocation here = new BDLocation();
		here.setLatitude(22.540503);
		here.setLongitude(113.953386);
		here.setCity("深圳市");
		here.setLocType(BDLocation.TypeGpsLocation);
		// The position is in place before the service is created and given its first command.
		LocationClient.position = here;
		Robolectric.buildService(GpsService.class).create().startCommand(0, 1);

		Robolectric.buildActivity(IndexActivity.class).setup();
		await("the splash to move on", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The service the splash starts is taken off its queue unchecked; only the activity queue
		// is followed.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		GuidePagesActivity guide = next(GuidePagesActivity.class);
		System.out.println("== first-run guide ==");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last page, count - 1, where a lift 10 pixels above the bottom is the exit
		// gesture LaunchTest checks.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10,
				guide.getResources().getDisplayMetrics().heightPixels - 10, 0));

		MainFragmentActivity main = next(MainFragmentActivity.class);
		// settle() lets the main screen's HTTP replies fill its views before the texts are
		// collected.
		settle();
		System.out.println("== main screen ==");
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
