/*
 * Robolectric tests of the bus search result screen, opened from the current position to EXPO. The
 * departure page lists the bookable line first and then the user lines, and it loads further lines
 * page by page when the list is pulled up. A rebuilt page shows its rows again, and an empty
 * return page offers the custom line form. Every test seeds its data before it builds the screen.
 * Helpers find a page's fragment by type, count the data rows behind the list's headers and
 * footers, and send the touch events of a pull-up.
 */
package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.controller.bus.BusSearchResultActivity;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.bus.CustomIndividualLineActivity;
import syvevo.zxbs.controller.bus.EnrollRouteDetailActivity;

/** Search results (BusSearchResultActivity): outbound and return lines, bookable first, paged. */
@RunWith(RobolectricTestRunner.class)
public class DepartureFragmentTest extends HomeTest {

	/** The result screen as the home tab opens it: from here to 会展中心. */
	private BusSearchResultActivity results() throws Exception {
		locateAtStation2();
		Intent intent = new Intent(app(), BusSearchResultActivity.class).putExtra("startBean", HERE).putExtra("endBean", EXPO);
		// setup() runs create, start and resume, so the pager's fragments already exist when
		// page() and fragment() look them up.
		return Robolectric.buildActivity(BusSearchResultActivity.class, intent).setup().get();
	}

	private static View page(BusSearchResultActivity screen, Class<?> type) {
		return fragment(screen, type).getView();
	}

	private static Fragment fragment(BusSearchResultActivity screen, Class<?> type) {
		// Matches by isInstance, so a subclass of the requested type also counts, and the first
		// match wins.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
		}
		// A page that is not there fails the test with the type's simple name and does not return
		// null.
		throw new AssertionError(type.getSimpleName());
	}

	private static int rows(ListView list) {
		// After headers or footers are added, the list wraps its adapter in a
		// HeaderViewListAdapter. Counting the wrapped adapter gives only the data rows, while
		// list.getCount() also includes the extra views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The user drags the list's end up past the footer. */
	private static void pullUp(PullToRefreshListView view) throws Exception {
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 2); // the last row; the footers are not selectable
		// The gesture is sent only after layout has put the last position on screen, because the
		// pull starts from the list's end.
		await("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Touch starts at the horizontal centre, 5 px above the view's bottom edge.
		float x = view.getWidth() / 2f, y = view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are ten moves 10 ms apart, each 60 px higher than the last, so the finger ends 600
		// px above where it went down (y-60 … y-600). The up event at t+200 lands at that same
		// point.
		for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	@Test
	public void bookableLineFirstThenCustomLinesPageByPageEachOpeningItsScreen() throws Exception {
		// Eleven user lines make the custom list longer than the first load: 11 rows appear first,
		// and the pull-up brings the total to 12.
		for (int i = 0; i < 11; i++) userLine("1", "科技园", EXPO);
		BusSearchResultActivity screen = results();
		PullToRefreshListView routes = (PullToRefreshListView) page(screen, DepartureFragment.class).findViewById(R.id.lvw_routes);
		ListView list = routes.getRefreshableView();
		await("the first pages", () -> rows(list) == 11);
		RouteSearchBean line = (RouteSearchBean) list.getAdapter().getItem(1);
		// Row 1 opens booking with lineBaseId "1" and that row's A9 as slineId. Row 2 opens the
		// enrollment detail with its own A1 as lineId.
		clickRow(list, 1);
		Intent book = started(ChooseToBookActivity2.class);
		assertEquals("1", book.getStringExtra("lineBaseId"));
		assertEquals(line.getA9(), book.getStringExtra("slineId"));
		clickRow(list, 2);
		assertEquals(((RouteSearchBean) list.getAdapter().getItem(2)).getA1(),
				started(EnrollRouteDetailActivity.class).getStringExtra("lineId"));

		pullUp(routes);
		await("the next page", () -> rows(list) == 12);
		// After the page load the list still has exactly two footers.
		assertEquals(2, list.getFooterViewsCount());
	}

	@Test
	public void aRebuiltPageShowsItsLinesAgainFromTheBookableOnes() throws Exception {
		userLine("1", "科技园", EXPO);
		BusSearchResultActivity screen = results();
		ListView first = ((PullToRefreshListView) page(screen, DepartureFragment.class).findViewById(R.id.lvw_routes)).getRefreshableView();
		await("the lines", () -> rows(first) == 2);
		// the pager drops a page's view and builds it again
		Fragment departure = fragment(screen, DepartureFragment.class);
		// Each commit is followed by executePendingTransactions, so the view is destroyed and
		// built again at once. The list is then looked up afresh through page(), because the old
		// reference belongs to the dropped view.
		screen.getSupportFragmentManager().beginTransaction().detach(departure).commit();
		screen.getSupportFragmentManager().executePendingTransactions();
		screen.getSupportFragmentManager().beginTransaction().attach(departure).commit();
		screen.getSupportFragmentManager().executePendingTransactions();
		ListView list = ((PullToRefreshListView) page(screen, DepartureFragment.class).findViewById(R.id.lvw_routes)).getRefreshableView();
		await("the lines again", () -> rows(list) == 2);
		// With one user line the rebuilt list has 2 rows, and row 1 carries A12 "1".
		assertEquals("1", ((RouteSearchBean) list.getAdapter().getItem(1)).getA12());
	}

	@Test
	public void noReturnLineOffersTheCustomLineForm() throws Exception {
		BusSearchResultActivity screen = results();
		View back = page(screen, ReturnTripFragment.class);
		((ViewGroup) screen.findViewById(R.id.id_indicator)).getChildAt(1).performClick();
		await("the empty return trip", () -> back.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
		back.findViewById(R.id.tv_enroll).performClick();
		started(CustomIndividualLineActivity.class);
		// The title bar's right button opens the same custom line form as the empty page's enroll
		// button.
		screen.findViewById(R.id.tv_right_title).performClick();
		started(CustomIndividualLineActivity.class);
	}
}
