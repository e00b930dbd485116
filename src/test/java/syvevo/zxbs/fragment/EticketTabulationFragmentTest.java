/*
 * Tests the ticket tab of the main screen. When logged in, usable tickets are listed and a tap
 * opens the detail screen with the ticket's EticketBean. Past tickets appear only after the "load
 * next" row is tapped, an empty list shows the empty view until a pull-down finds a ticket, and a
 * logged-out user is sent to login. openTab builds and settles the main screen, forgets the
 * activities started so far, and then taps the third indicator.
 */
package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.controller.bus.EticketTabulationDetailsActivity;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.common.LoginActivity;

/** The ticket tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EticketTabulationFragmentTest extends AppTest {

	/** The main screen with its ticket tab tapped. */
	private MainFragmentActivity openTab() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		settle();
		// Clearing the recorded starts means getNextStartedActivity later returns what the tab or
		// its rows started, not what the main screen launched during setup.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.id_indicator_three).performClick();
		settle();
		return main;
	}

	private static ListView list(MainFragmentActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.lv_eticket_content)).getRefreshableView();
	}

	@Test
	public void listsUsableTicketsAndOpensOne() throws Exception {
		login();
		// A usable ticket for tomorrow at 08:00 in state "0". The returned object keeps its
		// orderNo for the check on the detail intent.
		JsonObject t = TicketData.ticket(TicketData.day(1), "08:00", "0");
		MainFragmentActivity main = openTab();
		ListView list = list(main);
		// header, the ticket, the list's footer, "load next"
		await("the ticket", () -> list.getAdapter().getCount() == 4);
		// getView builds a fresh row view for position 1. Its texts must hold the price, the time
		// and the not-departed status.
		String row = texts(list.getAdapter().getView(1, null, list));
		assertTrue(row, row.contains("¥5") && row.contains("08:00") && row.contains("未发车"));

		TicketData.tap(list, 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EticketTabulationDetailsActivity.class.getName(), detail.getComponent().getClassName());
		EticketBean bean = (EticketBean) detail.getSerializableExtra("EticketBean");
		assertEquals(State.str(t, "orderNo"), bean.getA3());
		// The bean's A1 is expected in the form "4_" followed by the ticket's day.
		assertEquals("4_" + TicketData.day(1), bean.getA1());
	}

	@Test
	public void pastTicketsComeBehindLoadNext() throws Exception {
		login();
		TicketData.ticket(TicketData.day(1), "08:00", "0");
		// A ticket three days past does not add a row at first: the count stays 4 until row 3, the
		// "load next" entry, is tapped.
		TicketData.ticket(TicketData.day(-3), "08:00", "0");
		MainFragmentActivity main = openTab();
		ListView list = list(main);
		await("the usable ticket", () -> list.getAdapter().getCount() == 4);
		// header, the usable ticket, the list's footer, then "load next"
		assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("查看已过去的车票"));
		TicketData.tap(list, 3);
		// The past ticket adds one row (4 → 5) at position 2, ahead of the footer and "load next".
		await("the past ticket", () -> list.getAdapter().getCount() == 5);
		View row = list.getAdapter().getView(2, null, list);
		assertTrue(texts(row), texts(row).contains("待评价") && texts(row).contains("08:00"));
		assertEquals("the first past ticket heads the past ones", View.VISIBLE, row.findViewById(R.id.ll_title).getVisibility());
		// Only the first past ticket shows the section title. The usable ticket's title view stays
		// GONE.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_title).getVisibility());
	}

	@Test
	public void noTicketsShowsEmpty() throws Exception {
		login();
		MainFragmentActivity main = openTab();
		await("the empty view", () -> main.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
		// With no ticket the adapter holds only its 2 non-ticket entries.
		assertEquals(2, list(main).getAdapter().getCount());
	}

	@Test
	public void aTicketBoughtLaterReplacesTheEmptyViewOnPullDown() throws Exception {
		login();
		MainFragmentActivity main = openTab();
		await("the empty view", () -> main.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
		TicketData.ticket(TicketData.day(1), "08:00", "0");
		((PullToRefreshListView) main.findViewById(R.id.lv_eticket_content)).setRefreshing(true);
		await("the ticket", () -> list(main).getAdapter().getCount() == 4);
		assertEquals(View.GONE, main.findViewById(R.id.ll_no_content).getVisibility());
	}

	@Test
	public void loggedOutOpensLogin() throws Exception {
		// No login() call here, so opening the tab is expected to start LoginActivity, with the
		// extra naming the ticket screen as the caller.
		MainFragmentActivity main = openTab();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("EticketTabulationActivity", login.getStringExtra("EnrollOnlineActivity"));
	}
}
