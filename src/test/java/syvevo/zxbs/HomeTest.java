package syvevo.zxbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.JsonArray;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import standin.Server;
import standin.State;
import syvevo.zxbs.beans.StationSearchBean;

/** Base of the home-area tests: the user stands at the 科技园 station (深圳市, 深南大道). */
public abstract class HomeTest extends AppTest {
	protected static final StationSearchBean HERE = station("科技园", "113.953386", "22.540503"),
			EXPO = station("会展中心", "114.061463", "22.537339");

	/** A station as the station searches hand it back (a1 name, a2 longitude, a3 latitude). */
	protected static StationSearchBean station(String name, String lng, String lat) {
		StationSearchBean bean = new StationSearchBean();
		bean.setA1(name);
		bean.setA2(lng);
		bean.setA3(lat);
		return bean;
	}

	/** A custom line (stand-in table userLines) from HERE, named home, to end, 07:05 - 17:05, proposed by userId. */
	protected static void userLine(String userId, String home, StationSearchBean end) {
		JsonArray users = new JsonArray();
		users.add(userId);
		State.insert("userLines", Server.obj("userId", userId, "cityId", "1", "stime", "07:05", "xtime", "17:05", "haddr", home,
				"caddr", end.getA1(), "hlat", HERE.getA3(), "hlon", HERE.getA2(), "clat", end.getA3(), "clon", end.getA2(),
				"km", "11", "minutes", "22", "price", "6", "state", "0", "enrollUserIds", users));
	}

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
