/*
 * Exercises the station screens, each fed a StationBean built from a State station row. The tests
 * move the map needle to report a corrected position, upload a photo with a note, and check that
 * the photo screen shows the upload. A last test opens a red packet with two coupons and follows
 * it to the coupon list. The text, toast and field helpers come from RecruitTest, and picked
 * photos are copied into a per-test TemporaryFolder.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.RecruitTest.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.*;

import standin.*;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.*;
import syvevo.zxbs.controller.campaign.CouponActivity;

/** A station's position report and photos; the coupons of an opened red packet. */
@RunWith(RobolectricTestRunner.class)
public class StationReportTest extends AppTest {
	/**
	 * JUnit creates the folder before each test and deletes it afterwards; pickPhoto writes its
	 * picked file there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the station screens get from the map and panorama screens: the station as "selectBean". */
	private static Intent station(String id) {
		JsonObject st = State.byId("stations", id);
		// The row's name, lng and lat become a2, a3 and a4, with the id as a1; going through Gson
		// fills the bean as it would be filled from JSON.
		return new Intent().putExtra("selectBean", new Gson().fromJson(Server.obj("a1", id, "a2", State.str(st, "name"),
				"a3", State.str(st, "lng"), "a4", State.str(st, "lat")).toString(), StationBean.class));
	}

	@Test
	public void correctionSendsWhereTheMapWasMovedTo() throws Exception {
		login();
		// The needle label is expected to show this place's address after the drag; clearPlaces in
		// finally keeps the place from leaking into other tests.
		GeoCoder.addPlace("深圳市", "南山区", "深南大道", "深圳市南山区深南大道9037号", new LatLng(22.5390, 113.9770));
		try {
			StationCorrectActivity a = Robolectric.buildActivity(StationCorrectActivity.class, station("3")).setup().get();
			MapView map = (MapView) a.findViewById(R.id.map_View);
			// Touches are sent only once the map has a size, so its centre is known.
			await("the map", () -> map.getWidth() > 0);
			// The drag starts at the centre and moves 80 px right and 60 px up over 100 ms, which
			// moves the map and so the position under the needle.
			float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + 80, y - 60, 0));
			map.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + 80, y - 60, 0));
			await("the address", () -> text(a, R.id.tv_needle_name).contains("深南大道9037号"));
			LatLng needle = a.baiduMap.getMapStatus().target;
			// The target must differ from station 3's longitude 113.979486 by more than 1e-4,
			// which shows the drag moved it.
			assertNotEquals(113.979486, needle.longitude, 1e-4);
			((EditText) a.findViewById(R.id.edt_des)).setText("站牌在路口东侧");
			// The seven-character note gives the counter 7/100.
			assertEquals("7/100", text(a, R.id.tv_number));
			a.findViewById(R.id.tv_handle).performClick();
			// The report is saved as a stationCorrections row for station 3.
			await("the report", () -> State.find("stationCorrections", "stationId", "3") != null);
			JsonObject row = State.find("stationCorrections", "stationId", "3");
			// The sent position must match the map target to within 1e-9, so it is the position
			// under the needle, not the station's stored one.
			assertEquals(needle.latitude, Double.parseDouble(State.str(row, "lat")), 1e-9);
			assertEquals(needle.longitude, Double.parseDouble(State.str(row, "lng")), 1e-9);
			// desc and userId are joined with a space, so one assertion checks both.
			assertEquals("站牌在路口东侧 1", State.str(row, "desc") + " " + State.str(row, "userId"));
			await("the screen to close after the note", a::isFinishing);
		} finally {
			GeoCoder.clearPlaces();
		}
	}

	/** Taps "+" and answers the gallery picker with a photo. */
	private void pickPhoto(LoadUpImagesActivity a) throws Exception {
		((GridView) a.findViewById(R.id.mgv_pictures)).performItemClick(null, a.pictures.size() - 1, 0);
		// The "+" tile is the last grid item, at position pictures.size() - 1, and tapping it must
		// start a gallery pick.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A PNG from the app's drawables is copied as stop.png; REPLACE_EXISTING lets a second
		// pick in the same test overwrite it.
		File photo = new File(tmp.getRoot(), "stop.png");
		Files.copy(new File("src/main/res/drawable/iv_picture_add.png").toPath(), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The pick is answered with a file Uri as the data of a RESULT_OK intent.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void photosUploadOnlyWithAPhoto() throws Exception {
		login();
		// READ_EXTERNAL_STORAGE is granted before the screen starts, so reading the picked file
		// meets no permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		LoadUpImagesActivity a = Robolectric.buildActivity(LoadUpImagesActivity.class, station("2")).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.mgv_pictures);
		((EditText) a.findViewById(R.id.et_station_content)).setText("新修了候车亭");
		// A note alone does not enable submit.
		assertFalse(a.findViewById(R.id.tv_submit).isEnabled());
		pickPhoto(a);
		// One photo plus the "+" tile makes two grid items.
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the photo opens a dialog with delete; deleting and confirming leaves only the
		// "+" tile, and submit is disabled again.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_image_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(a.findViewById(R.id.tv_submit).isEnabled());

		pickPhoto(a);
		// Submit becomes enabled once a photo is present.
		assertTrue(a.findViewById(R.id.tv_submit).isEnabled());
		a.findViewById(R.id.tv_submit).performClick();
		// On success the screen closes with the upload_success toast, and the stationImages row
		// keeps the file name and the note.
		await("the upload", a::isFinishing);
		assertEquals(a.getString(R.string.upload_success), toast());
		JsonObject row = State.find("stationImages", "stationId", "2");
		assertEquals("stop.png 新修了候车亭", State.str(row, "file") + " " + State.str(row, "desc"));
		PictruePanoramaActivity photos = Robolectric.buildActivity(PictruePanoramaActivity.class, station("2")).setup().get();
		android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) photos
				.findViewById(R.id.fl_content)).getChildAt(0)).getChildAt(0);
		// The photo screen for station 2 must then show the upload with a loaded drawable.
		await("the uploaded photo shown", () -> content.getChildCount() == 1 && ((ImageView) content.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void redPacketShowsItsCouponsAndLeadsToThem() throws Exception {
		// This shared coupon prefix is left open at couponValue; Gson's lenient parsing accepts
		// the single quotes and unquoted names.
		String coupon = "{couponName:'乘车券',couponCon:'20',effectiveTime:'2026-01-01',expirationTime:'2026-12-31',couponValue:";
		// Closing the prefix with '5'} and with '10'} yields two coupons.
		ArrayList<CouponBean2> coupons = new Gson().fromJson("[" + coupon + "'5'}," + coupon + "'10'}]",
				new TypeToken<ArrayList<CouponBean2>>() {}.getType());
		OpenRedPacketActivity a = Robolectric.buildActivity(OpenRedPacketActivity.class,
				new Intent().putExtra("couponList", coupons).putExtra("curdate", "2026-03-01")).setup().get();
		// The count label and the list must both show the two coupons.
		assertEquals("2", text(a, R.id.tv_coupon_count));
		assertEquals(2, ((ListView) a.findViewById(R.id.lvw_coupon)).getAdapter().getCount());
		// The coupon button must lead to CouponActivity and close the red packet.
		a.findViewById(R.id.tv_coupon).performClick();
		assertEquals(CouponActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
