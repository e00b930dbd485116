/*
 * Checks ChooseOpenedCityActivity against the city rows after calling locateAtStation2. When
 * cities are opened, the located city is shown, the list holds the opened cities, and picking a
 * row stores that city in the app and its preferences, then finishes with RESULT_OK. When every
 * city is closed, the list shows only a tip row that does nothing, and tapping the located-city
 * area sets the app city instead.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.widget.ListView;

import standin.State;
import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;

/** City choice: the opened cities; a pick sets the app's city. */
@RunWith(RobolectricTestRunner.class)
public class ChooseOpenedCityActivityTest extends HomeTest {

	@Test
	public void pickingAnOpenedCitySetsTheAppCity() throws Exception {
		locateAtStation2();
		ChooseOpenedCityActivity screen = Robolectric.buildActivity(ChooseOpenedCityActivity.class).setup().get();
		assertEquals("深圳市", text(screen, R.id.tv_location_city));
		ListView cities = (ListView) screen.findViewById(R.id.lv_content);
		// Two rows are expected and position 1 is 广州市; the pick must reach app().current_city, the
		// "last_city" entry of the "city_shareprefe" preferences, and the result code.
		await("the opened cities", () -> cities.getCount() == 2);
		assertEquals("广州市", cities.getAdapter().getItem(1));
		clickRow(cities, 1);
		assertEquals("广州市", app().current_city);
		assertEquals("广州市", app().getSharedPreferences("city_shareprefe", 0).getString("last_city", null));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoOpenedCityTheTipIsNoPickButTheLocatedCityIs() throws Exception {
		// Setting opened to "0" on every city row before the screen loads leaves no opened city
		// for the list.
		for (JsonObject c : State.rows("cities")) c.addProperty("opened", "0");
		locateAtStation2();
		// Setting current_city away from the located 深圳市 lets the later click on layout_middle
		// show that the click replaced the value.
		app().current_city = "广州市";
		ChooseOpenedCityActivity screen = Robolectric.buildActivity(ChooseOpenedCityActivity.class).setup().get();
		ListView cities = (ListView) screen.findViewById(R.id.lv_content);
		await("the tip row", () -> cities.getCount() == 1);
		assertEquals("暂无开通城市", cities.getAdapter().getItem(0));
		// Clicking the tip row must neither finish the screen nor change the city.
		clickRow(cities, 0);
		assertFalse(screen.isFinishing());
		assertEquals("广州市", app().current_city);
		screen.findViewById(R.id.layout_middle).performClick();
		assertEquals("深圳市", app().current_city);
		assertTrue(screen.isFinishing());
	}
}
