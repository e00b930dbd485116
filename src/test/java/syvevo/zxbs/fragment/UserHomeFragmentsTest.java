/*
 * Tests the other home page fragments by putting them in the main screen's content container in
 * place of the home tab. The old user page searches lines between two places picked from typed
 * suggestions, and reloads its ticket row on resume. The new user page searches intercity lines
 * between two areas set in code and lists recommended lines. Its recommend adapter must report
 * every inserted row to its observers. homeWith() sets the position, swaps the fragment and
 * settles before a test starts.
 */
package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import standin.State;
import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.MainPageRoutesBean;
import syvevo.zxbs.beans.InterAreaBean;
import syvevo.zxbs.controller.bus.TicketData;

/** The home page of the other version (New/OldUserFragment) in MainFragmentActivity's tab container instead of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeFragmentsTest extends HomeTest {

	private static MainFragmentActivity homeWith(Fragment page) throws Exception {
		locateAtStation2();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The home tab is a framework fragment, so it is removed through getFragmentManager(). The
		// test page is a support fragment added through getSupportFragmentManager() into the same
		// fl_content container.
		main.getFragmentManager().beginTransaction().remove(main.getFragmentManager().findFragmentById(R.id.fl_content)).commit();
		main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, page).commit();
		settle();
		return main;
	}

	/** Taps the input, types text and picks the first place the stand-in suggests (row 0 is the current location). */
	private static void pick(MainFragmentActivity main, int input, String text) throws Exception {
		View field = main.findViewById(input);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (0,0) is sent as the tap on the input.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		((TextView) field).setText(text);
		ListView places = (ListView) main.findViewById(R.id.mlv_search_stations);
		// Waits for more than one row, since row 0 is the current location. Row 1 must name the
		// typed text before it is picked.
		await("the places named " + text, () -> places.getCount() > 1);
		assertTrue(texts(places.getAdapter().getView(1, null, places)).contains(text));
		clickRow(places, 1);
	}

	@Test
	public void oldUserSearchesTheLinesBetweenTwoPickedPlaces() throws Exception {
		MainFragmentActivity main = homeWith(new OldUserFragment());
		assertEquals(main.getString(R.string.current_location), text(main, R.id.aetv_start_station));
		pick(main, R.id.aetv_start_station, "西丽");
		pick(main, R.id.aetv_end_station, "会展");
		main.findViewById(R.id.iv_search_route).performClick();
		RecyclerView routes = (RecyclerView) main.findViewById(R.id.lvw_routes_search);
		await("the lines", () -> routes.getAdapter().getItemCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search_result).getVisibility());
		// Settling after the count lets the RecyclerView lay out its children before getChildAt(0)
		// is read.
		settle();
		String row = texts(routes.getChildAt(0));
		assertTrue(row, row.contains("西丽地铁站") && row.contains("会展中心"));
	}

	@Test
	public void newUserSearchesTheIntercityLinesBetweenTwoAreas() throws Exception {
		NewUserFragment page = new NewUserFragment();
		MainFragmentActivity main = homeWith(page);
		assertEquals(main.getString(R.string.current_location), text(main, R.id.aetv_start_station));
		// Before any reply the recommend area shows the slow network tip.
		assertEquals(main.getString(R.string.slow_network_tip), text(main, R.id.tv_empty_tip_recommend));
		// The two areas are set on the fields directly instead of being picked from the area list.
		page.startArea = area("东莞", "南城区", "113.746613", "23.003519");
		page.endArea = area("深圳", "福田区", "114.061463", "22.537339");
		main.findViewById(R.id.iv_inter_search_route).performClick();
		RecyclerView routes = (RecyclerView) main.findViewById(R.id.lvw_routes_search);
		await("the intercity line", () -> routes.getAdapter().getItemCount() == 1);
		settle();
		String row = texts(routes.getChildAt(0));
		// The row is expected to show the start station, the stops and the fare 35.
		assertTrue(row, row.contains("南城客运站") && row.contains("车公庙、会展中心") && row.contains("35"));
	}

	@Test
	public void newUserHomeListsTheRecommendedLinesOfItsReply() throws Exception {
		NewUserFragment page = new NewUserFragment();
		MainFragmentActivity main = homeWith(page);
		page.slideTabBarOut();
		// The recommended lines are awaited only after the tab bar is slid out.
		await("the recommended lines", () -> page.recommendAdapter.getItemCount() > 0);
		settle();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_content);
		assertEquals(View.VISIBLE, list.getVisibility());
		String row = texts(list.getChildAt(0));
		assertTrue(row, row.contains("科技园—会展中心"));
	}

	@Test
	public void newUserFirstRecommendedRowIsNotifiedWithItsRefreshRow() throws Exception {
		NewUserFragment page = new NewUserFragment();
		homeWith(page);
		// The observer starts from the current count and adds each inserted range. If every
		// insertion is reported, a count of n becomes n+1 and the total still equals
		// getItemCount(), including after insertItem at 0.
		final int[] inserted = {page.recommendAdapter.getItemCount()};
		page.recommendAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) {
				inserted[0] += count;
			}
		});
		page.recommendAdapter.addItem(new MainPageRoutesBean.LinesNearbyBean());
		assertEquals(page.recommendAdapter.getItemCount(), inserted[0]);
		page.recommendAdapter.insertItem(0, new MainPageRoutesBean.LinesNearbyBean());
		assertEquals(page.recommendAdapter.getItemCount(), inserted[0]);
	}

	@Test
	public void oldUserTicketRowGoesWhenTheReloadFindsNoTicket() throws Exception {
		login();
		JsonObject ticket = TicketData.ticket(TicketData.day(1), "08:00", "0");
		OldUserFragment page = new OldUserFragment();
		MainFragmentActivity main = homeWith(page);
		RecyclerView tickets = (RecyclerView) main.findViewById(R.id.lv_content_ticket);
		await("the ticket row", () -> tickets.getChildCount() == 1);
		// The ticket is deleted on the server side, and onResume is called directly so the page
		// reloads. Settling then removes the row.
		State.delete("tickets", ticket);
		page.onResume(); // the user comes back to the home page
		settle();
		assertEquals(0, tickets.getChildCount());
	}

	/** An area as the intercity area list holds it, with its position. */
	private static InterAreaBean area(String city, String district, String lng, String lat) {
		InterAreaBean area = new InterAreaBean();
		area.setCity(city);
		area.setArea(district);
		// The position list holds longitude first, then latitude.
		area.setLatlng(Arrays.asList(lng, lat));
		return area;
	}
}
