/*
 * Opens the route map for an order in bus mode and checks the markers placed on the Baidu map. It
 * then checks the station's street panorama and photo screens, including the photo-or-panorama
 * switch and what a recreated photo screen shows. Markers are read from BaiduMap's private
 * overlays list through reflection. Every screen is started with comeFrom "TicketMapActivity"
 * alongside one Serializable extra.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.*;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.StationBean;

/** The route map in bus mode, and the panorama screens. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest extends AppTest {

	private static <T extends Activity> T start(Class<T> type, String extra, java.io.Serializable value) {
		// The intent names the class itself, and comeFrom is always "TicketMapActivity".
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value)
				.putExtra("comeFrom", "TicketMapActivity")).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(RouteMapActivity screen) throws Exception {
		// The MapView is taken as the first child of layout_map.
		MapView mapView = (MapView) ((ViewGroup) screen.findViewById(R.id.layout_map)).getChildAt(0);
		// overlays is a private field of BaiduMap, so it is opened by reflection; if the field is
		// renamed, this throws NoSuchFieldException.
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<Marker> out = new ArrayList<Marker>();
		for (Object o : (List<Object>) f.get(mapView.getMap())) {
			// Other overlay kinds are skipped, so only Marker entries are returned, in list order.
			if (o instanceof Marker) out.add((Marker) o);
		}
		return out;
	}

	@Test
	public void busModeShowsTheLinesStationsAndTheBus() throws Exception {
		OrderModel order = new OrderModel();
		// a8 "1" and a plate in a11 are the only order fields this test gives bus mode.
		order.setA8("1");
		order.setA11("粤B12345");
		RouteMapActivity screen = start(RouteMapActivity.class, "orderModel", order);
		// Six markers are expected: the five stations plus one for the bus.
		await("stations and bus", () -> markers(screen).size() == 6);
		List<String> names = new ArrayList<String>();
		for (Marker m : markers(screen)) {
			// Only station markers carry extra info with a StationBean under "data"; the bus
			// marker has none and is left out of the names.
			if (m.getExtraInfo() != null) names.add(((StationBean) m.getExtraInfo().getSerializable("data")).getA2());
		}
		// The station names must come in route order.
		assertEquals("[西丽地铁站, 科技园, 世界之窗, 车公庙, 会展中心]", names.toString());
		String shown = texts(screen.getWindow().getDecorView());
		// The bus panel must show the bus_location text and a speed in km/h.
		assertTrue(shown, shown.contains(screen.getString(R.string.bus_location)) && shown.contains("km/h"));
	}

	@Test
	public void thePanoramaScreensShowTheStation() throws Exception {
		StationBean station = new StationBean(); // station 3 as the map's stations carry it
		station.setA1("3");
		station.setA2("世界之窗");
		station.setA3("113.979486");
		station.setA4("22.537221");
		// The street panorama screen titles itself with the station name taken from selectBean.
		BaiduPanoramaActivity pano = start(BaiduPanoramaActivity.class, "selectBean", station);
		assertEquals("世界之窗", ((TextView) pano.findViewById(R.id.tv_middle_title)).getText().toString());

		// One photo row for station 3 should give the photo screen's inner container exactly one
		// child.
		State.insert("stationImages", Server.obj("stationId", "3", "userId", "1", "file", "a.jpg"));
		PictruePanoramaActivity photos = start(PictruePanoramaActivity.class, "selectBean", station);
		ViewGroup content = (ViewGroup) photos.findViewById(R.id.fl_content);
		// fl_content's first child wraps the photo container, and that container's single child is
		// the inserted photo.
		await("the station's photo", () -> ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildCount() == 1);
		// The title's right button switches to panorama: a PanoramaView is added as the second
		// child and the photo view is hidden.
		photos.titleBar.findViewById(R.id.ll_title_right).performClick();
		settle();
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(1) instanceof PanoramaView);
		assertEquals(View.GONE, content.getChildAt(0).getVisibility());

		photos.findViewById(R.id.tv_load_up).performClick();
		// The upload tap leads to LoadUpImagesActivity with the same station as selectBean.
		assertEquals("3", ((StationBean) next(LoadUpImagesActivity.class).getIntent().getSerializableExtra("selectBean")).getA1());

		// turned: the restored pictures come back on the first tab, once
		org.robolectric.android.controller.ActivityController<PictruePanoramaActivity> turned =
				Robolectric.buildActivity(PictruePanoramaActivity.class, photos.getIntent()).setup();
		// Switching to panorama before recreate checks that the recreated screen keeps both
		// children but shows the photos first.
		turned.get().titleBar.findViewById(R.id.ll_title_right).performClick();
		settle();
		ViewGroup again = (ViewGroup) turned.recreate().get().findViewById(R.id.fl_content);
		settle();
		assertEquals(2, again.getChildCount());
		assertEquals(View.VISIBLE + "," + View.GONE, again.getChildAt(0).getVisibility() + "," + again.getChildAt(1).getVisibility());
	}
}
