/*
 * Tests MyOrderActivity and OrderDetailActivity using tickets seeded through TicketData. The list
 * shows only paid orders, five per page, with a load_full footer once all are loaded; it shows
 * not_login when logged out and an empty text when there are no orders. A row opens the detail
 * with its orderNo. The detail shows the order number, amounts, ride dates, and whether to offer
 * booking again, depending on the ticket state and any coupon deduction.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.TicketData.day;
import static syvevo.zxbs.controller.bus.TicketData.tap;
import static syvevo.zxbs.controller.bus.TicketData.ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.fragment.MainFragmentActivity;

/** My orders and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends AppTest {

	/** My orders as the side menu opens it. */
	private static MyOrderActivity orders() throws Exception {
		// TicketData.open receives "chargeOrder" and "order_num" along with the class, and settle
		// runs before the list is used.
		MyOrderActivity a = TicketData.open(MyOrderActivity.class, "chargeOrder", "order_num");
		settle();
		return a;
	}

	private static ListView list(MyOrderActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.plv_content)).getRefreshableView();
	}

	private static int rows(MyOrderActivity a) {
		// Counts through the wrapped adapter, which leaves out the header and footer added by
		// HeaderViewListAdapter, so the number equals the order rows.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	private static OrderDetailActivity detail(JsonObject t) throws Exception {
		OrderDetailActivity a = TicketData.open(OrderDetailActivity.class, "orderNo", State.str(t, "orderNo"));
		// The detail counts as loaded once the date grid has an adapter.
		await("the order", () -> ((GridView) a.findViewById(R.id.mgv_content)).getAdapter() != null);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPaidOrdersAndOpensOne() throws Exception {
		login();
		// Three tickets are seeded: one yesterday, one tomorrow, and one in two days whose order
		// is set to state "0"; exactly two rows are expected, so the unpaid order must not be
		// listed.
		ticket(day(-1), "08:00", "0");
		JsonObject t = ticket(day(1), "08:00", "0");
		State.find("orders", "orderNo", State.str(ticket(day(2), "08:00", "0"), "orderNo")).addProperty("state", "0"); // unpaid
		MyOrderActivity a = orders();
		await("the orders", () -> rows(a) == 2);
		// The row order is not asserted, so the loop scans from position 1 until a row's view
		// contains t's order number.
		int row = 1;
		while (!texts(list(a).getAdapter().getView(row, null, list(a))).contains(State.str(t, "orderNo"))) row++;
		tap(list(a), row);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(State.str(t, "orderNo"), detail.getStringExtra("orderNo"));
	}

	@Test
	public void ordersArePagedByFive() throws Exception {
		login();
		// Six paid tickets on six days: the first page holds five, and pulling up loads the sixth.
		for (int i = 1; i <= 6; i++) ticket(day(i), "08:00", "0");
		MyOrderActivity a = orders();
		await("the first page", () -> rows(a) == 5);
		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.plv_content));
		await("the second page", () -> rows(a) == 6);
		ListView l = list(a);
		// The last adapter position is the footer, which must read load_full once every order is
		// loaded.
		assertTrue("the end footer", texts(l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).contains(a.getString(R.string.load_full)));
	}

	@Test
	public void noOrdersOrLoggedOut() throws Exception {
		// When logged out, the list shows the not_login toast; after login with no tickets,
		// tv_no_content appears and the list is hidden.
		MyOrderActivity out = orders();
		assertEquals(out.getString(R.string.not_login), TicketData.toast());
		login();
		MyOrderActivity none = orders();
		await("the empty text", () -> none.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.plv_content).getVisibility());
	}

	@Test
	public void orderDetailShowsAmountsAndDates() throws Exception {
		login();
		JsonObject t = ticket(day(1), "08:00", "0");
		OrderDetailActivity a = detail(t);
		assertEquals(State.str(t, "orderNo"), text(a, R.id.tv_order_number));
		// A ticket without a coupon shows 5.00元 as both the order amount and the paid amount, and
		// ll_coupon stays hidden.
		assertEquals("5.00元", text(a, R.id.tv_order_money));
		assertEquals("5.00元", text(a, R.id.tv_real_price));
		assertEquals("no coupon, no discount row", View.GONE, a.findViewById(R.id.ll_coupon).getVisibility());
		GridView dates = (GridView) a.findViewById(R.id.mgv_content);
		assertEquals(1, dates.getAdapter().getCount());
		// substring(5) drops the first five characters of day(1), and the grid cell must contain
		// the rest.
		assertTrue(texts(dates.getAdapter().getView(0, null, dates)).contains(day(1).substring(5)));
		assertEquals("tickets still usable: no book again", View.GONE, a.findViewById(R.id.ll_book).getVisibility());
		// tv_rebook_refund opens MainFragmentActivity with setDefaultFragment set to 1.
		a.findViewById(R.id.tv_rebook_refund).performClick();
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(1, tab.getIntExtra("setDefaultFragment", 0));
	}

	@Test
	public void doneOrderWithCouponOffersBookAgain() throws Exception {
		login();
		// A past ticket in state "4" with deduction 2.00 and due 3.00 must show -2.00元, mark its
		// date as refunded, and show ll_book, whose click opens ChooseToBookActivity2 with
		// lineBaseId "3".
		JsonObject t = ticket(day(-1), "08:00", "4");
		JsonObject o = State.find("orders", "orderNo", State.str(t, "orderNo"));
		o.addProperty("deduction", "2.00");
		o.addProperty("due", "3.00");
		OrderDetailActivity a = detail(t);
		assertEquals("-2.00元", text(a, R.id.tv_preferential_price));
		GridView dates = (GridView) a.findViewById(R.id.mgv_content);
		assertTrue(texts(dates.getAdapter().getView(0, null, dates)).contains(a.getString(R.string.refunded)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_book).getVisibility());
		a.findViewById(R.id.ll_book).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseToBookActivity2.class.getName(), book.getComponent().getClassName());
		assertEquals("3", book.getStringExtra("lineBaseId"));
	}
}
