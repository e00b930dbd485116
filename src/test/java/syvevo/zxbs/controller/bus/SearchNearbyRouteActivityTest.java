/*
 * Runs the nearby-line search against HomeTest data: a user line ending at 少年宫 plus the booking
 * line, with the location set at station 2. The list goes through a HeaderViewListAdapter, so item
 * positions start at 1 after the header while the wrapped adapter counts only lines. Typed text
 * filters the lines by station. An empty result swaps the list for the no-content view.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.SearchNearbyRouteAdapter;
import syvevo.zxbs.beans.RouteSearchBean;

/** Nearby lines: the lines near the user, filtered by the station name typed. */
@RunWith(RobolectricTestRunner.class)
public class SearchNearbyRouteActivityTest extends HomeTest {

	@Test
	public void linesNearHereNarrowAsTheUserTypes() throws Exception {
		// The custom line is added and the location placed at station 2 before the screen starts,
		// so the first load sees both.
		userLine("1", "科技园", station("少年宫", "114.059622", "22.563037"));
		locateAtStation2();
		SearchNearbyRouteActivity screen = Robolectric.buildActivity(SearchNearbyRouteActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvw_routes)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter's count leaves out the header.
		await("the booking line, then the custom line", () -> rows.getWrappedAdapter().getCount() == 2);
		// getItem on the header adapter is offset by one: item 1 is the booking line boarding at
		// 科技园, and item 2 is the custom line ending at 少年宫.
		assertEquals("科技园", ((RouteSearchBean) rows.getItem(1)).getA5());
		assertEquals("少年宫", ((RouteSearchBean) rows.getItem(2)).getA6());

		TextView search = (TextView) screen.findViewById(R.id.tv_search);
		search.setText("车公庙");
		await("the line through 车公庙", () -> rows.getWrappedAdapter().getCount() == 1);
		assertEquals("1", ((RouteSearchBean) rows.getItem(1)).getA1());
		search.setText("龙华");
		// With no line near 龙华, the no-content view shows and the list is hidden.
		await("nothing near", () -> screen.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.lvw_routes).getVisibility());
	}

	@Test
	public void aLineWithoutAnEstimateShowsNoneInAReusedRow() {
		RouteSearchBean timed = new RouteSearchBean(), untimed = new RouteSearchBean();
		timed.setEstimateTime("35");
		untimed.setEstimateTime("");
		SearchNearbyRouteAdapter rows = new SearchNearbyRouteAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(timed, untimed));
		// Row 0's view is passed back in as the convert view for row 1, so the empty estimate must
		// clear the 35 written there.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_estimate_time)).getText().toString());
	}

	@Test
	public void aSearchAfterAnEmptyOneShowsItsCustomLine() throws Exception {
		userLine("1", "科技园", station("少年宫", "114.059622", "22.563037"));
		locateAtStation2();
		SearchNearbyRouteActivity screen = Robolectric.buildActivity(SearchNearbyRouteActivity.class).setup().get();
		TextView search = (TextView) screen.findViewById(R.id.tv_search);
		// The empty result comes first and hides the list.
		search.setText("龙华");
		await("nothing near", () -> screen.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
		search.setText("少年宫");
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvw_routes)).getRefreshableView();
		await("the custom line", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// The next search must show the list again, not just fill its adapter.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lvw_routes).getVisibility());
	}
}
