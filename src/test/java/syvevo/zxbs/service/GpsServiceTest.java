package syvevo.zxbs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import syvevo.lib.LibApplication;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.fragment.MainFragmentActivityTest;
import syvevo.zxbs.fragment.MenuLeftFragment;

/** GpsService: location starts, and the app's city follows it. */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest extends AppTest {

	private static BDLocation at(String city, double lat, double lng) {
		BDLocation l = new BDLocation();
		l.setCity(city);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setLocType(BDLocation.TypeGpsLocation);
		return l;
	}

	@After
	public void noPosition() {
		LocationClient.position = null;
	}

	@Test
	public void theFirstFixSetsTheCityThatTheAccountTabShows() throws Exception {
		LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
		LocationClient.position = at("广州市", 23.129, 113.264);
		ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		await("a fix", () -> "广州市".equals(app.location_city));
		assertEquals("广州市", app.current_city);
		assertEquals(23.129, app.mLatLng.latitude, 1e-6);

		// later fixes move the located city; the chosen city stays
		LocationClient.position = at("深圳市", 22.54, 113.95);
		gps.startCommand(0, 2);
		await("the next fix", () -> "深圳市".equals(app.location_city));
		assertEquals("广州市", app.current_city);

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.id_indicator_four).performClick();
		settle();
		TextView city = (TextView) MainFragmentActivityTest.tab(main, MenuLeftFragment.class).getView().findViewById(R.id.tv_location);
		assertEquals("广州市", city.getText().toString());
		gps.destroy();
		assertFalse(app.mLocationClient.isStarted());
	}
}
