/*
 * Drives BusSearchResultActivity2 under Robolectric with a start and end station passed as the
 * "startBean" and "endBean" extras, then checks what the route list shows and which screen each
 * row opens. One case adds a user line through userLine, so the search from HERE to EXPO finds a
 * bookable line and that custom line. The other searches the reverse direction and finds nothing,
 * then follows the empty view into the custom-line form using the time picker's preselected time.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.StationSearchBean;

/** The other version's search result (BusSearchResultActivity2): bookable and custom lines in one list. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchResult2Test extends HomeTest {

	/**
	 * Builds the screen through setup(), so the activity has gone through its creation lifecycle
	 * before any view is looked up; the two beans are the only extras.
	 */
	private static BusSearchResultActivity2 results(StationSearchBean from, StationSearchBean to) {
		Intent intent = new Intent(app(), BusSearchResultActivity2.class).putExtra("startBean", from).putExtra("endBean", to);
		return Robolectric.buildActivity(BusSearchResultActivity2.class, intent).setup().get();
	}

	@Test
	public void bookableLineThenCustomLineEachOpeningItsScreen() throws Exception {
		userLine("1", "科技园", EXPO);
		BusSearchResultActivity2 screen = results(HERE, EXPO);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvw_routes)).getRefreshableView();
		// The rows and footers are only counted once screen.routes holds two entries.
		await("both lines", () -> screen.routes.size() == 2);
		assertEquals(2, list.getFooterViewsCount()); // the stand-in list's own footer and "已全部加载"
		// Position 0 belongs to the list's header, so position 1 is the bookable line, and its
		// slineId must equal routes.get(0)'s A9 value.
		clickRow(list, 1);
		Intent book = started(ChooseToBookActivity2.class);
		assertEquals("1", book.getStringExtra("lineBaseId"));
		assertEquals(screen.routes.get(0).getA9(), book.getStringExtra("slineId"));
		// Adapter position 2 is the custom line; its row must show the enrolment count before the
		// click hands its A1 value as lineId to EnrollRouteDetailActivity.
		RouteSearchBean custom = (RouteSearchBean) list.getAdapter().getItem(2);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("1人报名"));
		clickRow(list, 2);
		assertEquals(custom.getA1(), started(EnrollRouteDetailActivity.class).getStringExtra("lineId"));
	}

	@Test
	public void noLineOffersTheCustomLineForm() throws Exception {
		BusSearchResultActivity2 screen = results(EXPO, HERE);
		View empty = screen.findViewById(R.id.rl_empty_data);
		await("the empty result", () -> empty.getVisibility() == View.VISIBLE);
		assertTrue(texts(empty).startsWith("暂无可乘坐的线路\n发起定制，等大家一起报名\n去定制"));
		screen.findViewById(R.id.tv_do_custom).performClick();
		// Confirming the picker without changing it takes its preselected time, which the form
		// then shows as 07:05 in tv_work.
		screen.timePicker.findViewById(R.id.confirm_btn).performClick();
		CustomIndividualLineActivity form = next(CustomIndividualLineActivity.class);
		// Start and end keep the order of the search, so EXPO lands in tv_start and HERE in
		// tv_end.
		assertEquals(EXPO.getA1() + "\n" + HERE.getA1() + "\n07:05", ((TextView) form.findViewById(R.id.tv_start)).getText()
				+ "\n" + ((TextView) form.findViewById(R.id.tv_end)).getText() + "\n" + ((TextView) form.findViewById(R.id.tv_work)).getText());
	}
}
