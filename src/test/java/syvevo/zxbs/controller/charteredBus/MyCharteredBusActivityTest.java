/*
 * Opens the my-charters screen with requests already placed in the server data through
 * CharterData, then reads the rows of whichever tab is showing. The screen is a pager of
 * pull-to-refresh lists, and shown() picks the list that is visible and has rows, because the
 * screen empties a tab it leaves. open() chooses the starting tab through the tag extra. Tests
 * check the released tab's countdown and detail, the paid tab's dial and detail, the rejection of
 * a past departure into history and its deletion there, and the logged-out path.
 */
package syvevo.zxbs.controller.charteredBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.bus.TicketData;
import syvevo.zxbs.controller.common.LoginActivity;

/** My charters: the released, paid and history tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyCharteredBusActivityTest extends AppTest {

	/** The list of the tab that has rows (the screen empties a tab it leaves), or null. */
	private static ListView shown(MyCharteredBusActivity a) {
		// Every page of the pager is expected to be a PullToRefreshListView; any other child would
		// fail the cast.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = ((PullToRefreshListView) pager.getChildAt(i)).getRefreshableView();
			// The visibility check skips a list that still holds rows while it is not the shown
			// tab.
			if (l.getVisibility() == View.VISIBLE && CharterData.rows(l).getCount() > 0) return l;
		}
		return null;
	}

	private static View row(ListView l) {
		// Position 1 is the row of the first request, the same position the tests tap to open it.
		return l.getAdapter().getView(1, null, l);
	}

	private static MyCharteredBusActivity open(String tag) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCharteredBusActivity.class);
		// With no tag the screen opens on the released tab, and "pay_success" opens the paid tab.
		if (tag != null) i.putExtra("tag", tag);
		return Robolectric.buildActivity(MyCharteredBusActivity.class, i).setup().get();
	}

	@Test
	public void releasedTabCountsDownTheRequestAndOpensIt() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), null);
		MyCharteredBusActivity a = open(null);
		// A row showing seconds means the countdown has started ticking on the first request.
		await("the countdown", () -> shown(a) != null && texts(row(shown(a))).contains("秒"));
		String row = texts(row(shown(a)));
		assertTrue(row, row.contains("科技园") && row.contains("东部华侨城") && row.contains("有效时间：23时59分"));
		assertTrue(row, row.contains(State.str(line, "startTime")));
		TicketData.tap(shown(a), 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReleasedDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the line id and the released tag, which decide what it loads.
		assertEquals(State.str(line, "id"), detail.getStringExtra("line_id"));
		assertEquals("released", detail.getStringExtra("tag"));
	}

	@Test
	public void paidTabDialsTheMerchantAndOpensThePaidDetail() throws Exception {
		login();
		JsonObject line = CharterData.publish(CharterData.at(48), null);
		// Paying moves the request out of the released tab and into the paid tab.
		CharterData.pay(line);
		MyCharteredBusActivity a = open("pay_success");
		await("the paid request", () -> shown(a) != null);
		View row = row(shown(a));
		assertTrue(texts(row).contains("鹏城巴士客运公司"));
		row.findViewById(R.id.contact_merchant).performClick();
		// Runs what the contact click posted to the main looper, so that the dial intent has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number dialled is the quoting merchant's telephone.
		assertEquals("tel:0755-88880000", dial.getDataString());
		TicketData.tap(shown(a), 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HasPayDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(State.str(line, "id"), detail.getStringExtra("line_id"));
	}

	@Test
	public void aPastDepartureIsRejectedIntoHistoryWhereItIsDeleted() throws Exception {
		login();
		// A departure time already past makes the server reject the request, which then appears
		// only in history.
		JsonObject line = CharterData.publish(CharterData.at(-1), null);
		MyCharteredBusActivity a = open(null);
		await("the empty released tab", () -> a.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
		((ViewGroup) a.findViewById(R.id.id_indicator)).getChildAt(2).performClick();
		await("the history", () -> shown(a) != null);
		assertTrue(texts(row(shown(a))).contains(a.getString(R.string.examine_not_pass)));

		TicketData.tap(shown(a), 1);
		ReleasedDetailActivity d = next(ReleasedDetailActivity.class);
		// The history row passes state "0" to the detail, which then shows the rejection reason.
		assertEquals("0", d.getIntent().getStringExtra("historic_records_state"));
		await("the rejection", () -> texts(d.findViewById(R.id.tv_rejection_reason)).contains("出发时间已过"));

		a.findViewById(R.id.tv_right_title).performClick();
		a.findViewById(R.id.tv_right_title).performClick();
		a.findViewById(R.id.bus_order_btdelete).performClick();
		// The deletion is sent only after the confirm dialog's submit is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the deletion", () -> "1".equals(State.str(line, "historyDeleted")));
		// Once the only request is deleted, the history tab shows the empty view.
		await("the empty history", () -> a.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
	}

	@Test
	public void loggedOutOpensLoginOnceAndNoRequestsShowEmpty() throws Exception {
		ActivityController<MyCharteredBusActivity> c = Robolectric.buildActivity(MyCharteredBusActivity.class).setup();
		// peekNextStartedActivity leaves the intent queued, so it can still be read on the next
		// line.
		await("login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("MyCharteredBusActivity", login.getStringExtra("EnrollOnlineActivity"));
		// Returning from the login screen while still logged out closes the screen rather than
		// asking again.
		c.pause().resume();
		await("closing when back still logged out", () -> c.get().isFinishing());

		login();
		MyCharteredBusActivity a = open(null);
		// A logged-in user with no requests sees the empty view on the released tab.
		await("the empty view", () -> a.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);
	}
}
