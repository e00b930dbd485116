/*
 * Opens HomepageStationSearchActivity the way the custom-line form does, with comeFrom set, after
 * adding a geocoder place for 深南大道 at fixed coordinates. One test waits for the stations of that
 * street, picks one, and expects result code 0 with the station under the "Bean" extra. The other
 * goes through SearchStationFromBaiduActivity with a typed name and expects that pick passed back
 * with result code 5, with the map screen finishing.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationSearchBean;

/** Station search: the map lists the stations of the street under it; the typed search is passed back too. */
@RunWith(RobolectricTestRunner.class)
public class HomepageStationSearchActivityTest extends HomeTest {

	/** The map picker as the custom-line form opens it. */
	private HomepageStationSearchActivity picker() throws Exception {
		locateAtStation2();
		// The added place gives the address 深圳市南山区深南大道 at latitude 22.540503 and longitude
		// 113.953386, the street whose stations the first test expects.
		GeoCoder.addPlace("深圳市", "南山区", "深南大道", "深圳市南山区深南大道", new LatLng(22.540503, 113.953386));
		Intent intent = new Intent(app(), HomepageStationSearchActivity.class).putExtra("comeFrom", "CustomIndividualLineActivity");
		return Robolectric.buildActivity(HomepageStationSearchActivity.class, intent).setup().get();
	}

	private static String picked(android.app.Activity screen) {
		// Reads the station name, its A1 value, from the "Bean" extra of the result intent.
		return ((StationSearchBean) shadowOf(screen).getResultIntent().getSerializableExtra("Bean")).getA1();
	}

	@Test
	public void theMapListsTheStationsOfItsStreetAndARowIsThePick() throws Exception {
		HomepageStationSearchActivity map = picker();
		ListView stations = (ListView) map.findViewById(R.id.lvw_stations);
		// Three rows are expected for that street, and position 1 must hold 世界之窗.
		await("the stations on 深南大道", () -> stations.getCount() == 3);
		clickRow(stations, 1);
		assertEquals(0, shadowOf(map).getResultCode());
		assertEquals("世界之窗", picked(map));
	}

	@Test
	public void aTypedSearchPickIsPassedBack() throws Exception {
		HomepageStationSearchActivity map = picker();
		map.findViewById(R.id.tv_address).performClick();
		SearchStationFromBaiduActivity search = next(SearchStationFromBaiduActivity.class);
		((TextView) search.findViewById(R.id.tv_address)).setText("车公庙");
		ListView found = (ListView) search.findViewById(R.id.lvw_stations);
		await("the typed station", () -> found.getCount() == 1);
		clickRow(found, 0);
		// returnResult delivers the search screen's result to the map screen, which then passes
		// the pick on as its own result and finishes.
		returnResult(map, search);
		assertEquals(5, shadowOf(map).getResultCode());
		assertEquals("车公庙", picked(map));
		assertEquals(true, map.isFinishing());
	}
}
