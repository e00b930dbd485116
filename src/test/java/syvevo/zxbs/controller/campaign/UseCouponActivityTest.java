/*
 * Opens UseCouponActivity for an order of 10.0 coming from the booking screen, with four usable
 * coupons added to the fixtures. It checks that the list pages by five, ends with the full-load
 * footer, and finishes with result code 8 when no coupon is chosen.
 */
package syvevo.zxbs.controller.campaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;

/** Picking a coupon for a booking: the user's usable coupons, five a page. */
@RunWith(RobolectricTestRunner.class)
public class UseCouponActivityTest extends AppTest {

	private static UseCouponActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseCouponActivity.class)
				.putExtra("orderPrice", "10.0").putExtra("comeFrom", "ChooseToBookActivity2");
		return Robolectric.buildActivity(UseCouponActivity.class, intent).setup().get();
	}

	private static int coupons(ListView list) {
		// Counts only coupon rows, because the ListView's count also includes its header and
		// footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void pagesOfFiveThenNoCoupon() throws Exception {
		for (int i = 0; i < 4; i++) {
			State.insert("coupons", Server.obj("userId", "1", "groupId", "", "name", "代金券", "amount", "2", "useCondition", "0",
					"startDays", -1, "endDays", 20 + i, "used", "0", "couponType", "common", "category", "1"));
		}
		login();
		UseCouponActivity a = open();
		PullToRefreshListView pv = (PullToRefreshListView) a.findViewById(R.id.pv_list_view);
		ListView list = pv.getRefreshableView();
		await("the first page", () -> coupons(list) == 5);
		// Called directly, in place of the pull gesture, to load the next page.
		a.onPullUpToRefresh(pv);
		await("the second page", () -> coupons(list) == 7); // 6 usable + 1 not yet started
		// The last position is the footer, and its text must say that everything is loaded.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(texts(footer).contains(a.getString(R.string.load_full)));

		a.findViewById(R.id.tv_no_use_coupon).performClick();
		assertEquals(8, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
