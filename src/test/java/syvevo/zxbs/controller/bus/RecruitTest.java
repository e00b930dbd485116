package syvevo.zxbs.controller.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.LoginActivity;

/** Recruiting lines: enrolling on one, the official list, the personal lists. */
@RunWith(RobolectricTestRunner.class)
public class RecruitTest extends AppTest {

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is absent from the current layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest toast's text (the app shows its own TextView in it). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown, unlike TicketData.toast, which returns "";
		// callers compare with equals, so null just fails to match.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		// setAccessible lets a private field be read.
		f.setAccessible(true);
		return f.get(o);
	}

	static EnrollOnlineActivity enrollOnline() throws Exception {
		EnrollOnlineActivity a = Robolectric.buildActivity(EnrollOnlineActivity.class,
				new Intent().putExtra("busline_id", "2")).setup().get();
		await("the line", () -> text(a, R.id.total_cast_id).length() > 0);
		return a;
	}

	@Test
	public void enrolOnRecruitingLineWithChosenDropOff() throws Exception {
		login();
		EnrollOnlineActivity a = enrollOnline();
		// Line type, departure time, run days, enrolled count, boarding and drop-off are joined
		// with spaces, so one assertion shows them all on failure.
		assertEquals("旅游 08:00 周六、周日 已有0人 西丽地铁站 世界之窗", text(a, R.id.enroll_line_type) + " "
				+ text(a, R.id.enroll_departure_time) + " " + text(a, R.id.enroll_run_period) + " " + text(a, R.id.total_cast_id)
				+ " " + text(a, R.id.tv_boarding_name) + " " + text(a, R.id.tv_drop_off_name));
		a.findViewById(R.id.rl_drop_off_point).performClick();
		// The drop-off choice opens as a popup window, which is found through the application
		// shadow rather than as a dialog.
		ListView stops = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_dialog);
		assertEquals(2, stops.getAdapter().getCount());
		stops.performItemClick(null, 0, 0);
		assertEquals("科技园", text(a, R.id.tv_drop_off_name));
		a.findViewById(R.id.bus_submit_order).performClick();
		// Submitting asks for confirmation, and the enrolment is sent only after the dialog's
		// submit.
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the enrolment", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(State.byId("zmLines", "2").toString().contains("{\"userId\":\"1\",\"ustation\":\"1\",\"dstation\":\"2\"}"));

		// Opening the line again must show the count raised by one, the kept drop-off, the
		// had_enroll label, and no way to submit or change the stop.
		EnrollOnlineActivity again = enrollOnline();
		assertEquals("已有1人 科技园 " + a.getString(R.string.had_enroll), text(again, R.id.total_cast_id) + " "
				+ text(again, R.id.tv_drop_off_name) + " " + text(again, R.id.bus_submit_order));
		assertFalse(again.findViewById(R.id.bus_submit_order).isEnabled());
		assertFalse(again.findViewById(R.id.rl_drop_off_point).hasOnClickListeners());
	}

	@Test
	public void loggedOutEnrolmentLogsInThenTellsTheCaller() throws Exception {
		// When not logged in, submitting starts LoginActivity for result with request code 11
		// instead of enrolling.
		EnrollOnlineActivity a = enrollOnline();
		a.findViewById(R.id.bus_submit_order).performClick();
		ShadowActivity.IntentForResult go = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(11, go.requestCode);
		// login() runs before the result is delivered, so the screen sees a logged-in user when it
		// handles RESULT_OK.
		login();
		shadowOf(a).receiveResult(go.intent, Activity.RESULT_OK, null);
		// The back key then has to hand RESULT_OK to the screen's own caller.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void officialLinesSearchAndOpenTheEnrolment() throws Exception {
		OfficialRecruitActivity a = Robolectric.buildActivity(OfficialRecruitActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		// Both official lines must be listed before the search, and tv_line_nums counts what is
		// shown.
		await("the official lines", () -> texts(root).contains("龙华汽车站") && texts(root).contains("西丽地铁站"));
		assertEquals("2", text(a, R.id.tv_line_nums));
		((EditText) a.findViewById(R.id.aetv_search)).setText("民治");
		// Typing 民治 must drop the 西丽地铁站 line and leave a count of 1.
		await("the search", () -> !texts(root).contains("西丽地铁站"));
		assertEquals("1", text(a, R.id.tv_line_nums));
		((PullToRefreshListView) a.findViewById(R.id.pv_list_view)).getRefreshableView().performItemClick(null, 1, 0);
		// Position 1 is the first line below the list's header row; the tap must start enrolment
		// for busline_id "1", for result.
		ShadowActivity.IntentForResult go = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EnrollOnlineActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals("1", go.intent.getStringExtra("busline_id"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void personalLinesMineOthersSearchAndEnrol() throws Exception {
		login();
		PersonalRecruitActivity a = Robolectric.buildActivity(PersonalRecruitActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		// The user's own line appears first, and the other-recruit tab label ends with the count
		// of 3 other lines.
		await("my recruitment", () -> texts(root).contains("民治地铁站"));
		assertTrue(texts(root).contains(a.getString(R.string.other_recruit) + "3)"));
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		// Page 1 of the pager holds other people's lines.
		await("other people's lines", () -> texts(root).contains("车公庙"));
		((EditText) a.findViewById(R.id.aetv_search)).setText("世界之窗");
		// Searching 世界之窗 narrows the other lines to 1, and the tab label shows that count.
		await("the search", () -> texts(root).contains(a.getString(R.string.other_recruit) + "1)"));
		// The pager's lists come from the private refreshListViews field, and index 1 is the
		// other-lines list.
		ListView others = ((List<PullToRefreshListView>) field(a, "refreshListViews")).get(1).getRefreshableView();
		await("the row", () -> others.getChildCount() > 1);
		// Child 1 is taken as the matching line's row, below the header, and its enrol button is
		// tapped.
		others.getChildAt(1).findViewById(R.id.tv_bus_have_enroll).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		await("the enrolment", () -> a.getString(R.string.enroll_tip_2).equals(toast()));
		assertTrue(State.byId("zmLines", "4").toString().contains("\"userId\":\"1\""));
		// The child is fetched anew on each check rather than kept, so a redrawn list still
		// passes.
		await("the row marked", () -> others.getChildCount() > 1
				&& others.getChildAt(1).findViewById(R.id.iv_bus_have_enroll).getVisibility() == View.VISIBLE);
	}
}
