package syvevo.zxbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** Base of the home-area tests: the user stands at the 科技园 station (深圳市, 深南大道). */
public abstract class HomeTest extends AppTest {

	protected static IApplication app() {
		return (IApplication) RuntimeEnvironment.getApplication();
	}

	/** Reports the position through the app's own location listener (as GpsService does). */
	protected static void locateAtStation2() throws Exception {
		BDLocation here = new BDLocation();
		here.setLatitude(22.540503);
		here.setLongitude(113.953386);
		here.setCity("深圳市");
		here.setStreet("深南大道");
		here.setAddrStr("深圳市南山区深南大道");
		LocationClient.position = here;
		app().mLocationClient.start();
		await("the location", () -> app().mLocation != null);
	}

	@After
	public void forgetPlace() {
		LocationClient.position = null;
		IApplication.adcolumnBeans = null;
		GeoCoder.clearPlaces();
	}

	/** The next started activity's intent, which must open the given screen. */
	protected static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A tap on row `position` of a list (header rows count). */
	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of view `id` of a screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (the app's toasts carry their own TextView). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	/** Hands the finished child screen's result back to its caller, as Android does. */
	protected static void returnResult(Activity caller, Activity child) {
		assertEquals(true, child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
