/*
 * Exercises CustomIndividualLineActivity end to end. Stations come back from
 * HomepageStationSearchActivity as activity results, times come from the picker dialog, and the
 * release button submits. The submit helper records the toast count before the click, so it can
 * return either a new toast's text or "success" when the success dialog appears. The tests cover a
 * saved proposal reaching MyInitiateRouteActivity, the client checks in their order (time, then
 * stations, then login, then identical stations), and two server refusals: a line the user already
 * joined, and a sixth line.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import android.app.Dialog;
import android.content.Intent;

import standin.State;
import syvevo.zxbs.HomeTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.controller.common.LoginActivity;

/** Custom line: home and work stations and times; submit proposes the line (addUserLine). */
@RunWith(RobolectricTestRunner.class)
public class CustomIndividualLineActivityTest extends HomeTest {

	/**
	 * Calls locateAtStation2 before the activity is built, so the form is created with that
	 * location already in place.
	 */
	private CustomIndividualLineActivity form() throws Exception {
		locateAtStation2();
		return Robolectric.buildActivity(CustomIndividualLineActivity.class).setup().get();
	}

	/** The station field opens the map picker, which hands the station back. */
	private static void pick(CustomIndividualLineActivity form, int field, StationSearchBean station) {
		// After the click, the started intent must be the map picker tagged with comeFrom
		// "CustomIndividualLineActivity"; the station is then delivered to the form's
		// onActivityResult with RESULT_CODE0 under the "Bean" extra.
		form.findViewById(field).performClick();
		Intent picker = started(HomepageStationSearchActivity.class);
		assertEquals("CustomIndividualLineActivity", picker.getStringExtra("comeFrom"));
		shadowOf(form).receiveResult(picker, HomepageStationSearchActivity.RESULT_CODE0, new Intent().putExtra("Bean", station));
	}

	/** Work and off times from the picker's preselection (07:05 and 17:05). */
	private static void times(CustomIndividualLineActivity form) {
		form.findViewById(R.id.tv_work).performClick();
		// Each confirm acts on the latest dialog, so the work-time dialog must be confirmed before
		// tv_off opens the next one.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		form.findViewById(R.id.tv_off).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	private static String submit(CustomIndividualLineActivity form, String what) throws Exception {
		// The count is taken before the click because toasts shown earlier stay counted; only a
		// rise or a showing success dialog ends the wait. For example, with 2 toasts already
		// shown, the wait ends at the third.
		int before = ShadowToast.shownToastCount();
		form.findViewById(R.id.tv_release).performClick();
		await(what, () -> ShadowToast.shownToastCount() > before || success() != null);
		return success() != null ? "success" : toast();
	}

	private static Dialog success() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog counts as the success dialog only while it is showing and contains
		// bus_dialog_submit; otherwise null is returned, so a dismissed or unrelated dialog does
		// not count.
		return d != null && d.isShowing() && d.findViewById(R.id.bus_dialog_submit) != null ? d : null;
	}

	@Test
	public void aProposedLineShowsUnderMyRoutes() throws Exception {
		login();
		CustomIndividualLineActivity form = form();
		pick(form, R.id.tv_start, HERE);
		pick(form, R.id.tv_end, EXPO);
		times(form);
		assertEquals("07:05", text(form, R.id.tv_work));
		assertEquals("success", submit(form, "the success dialog"));
		JsonObject line = State.rows("userLines").get(0);
		// The saved row carries the distance "11" from HERE to EXPO and the off time 17:05 that
		// times() confirmed.
		assertEquals("11", State.str(line, "km"));
		assertEquals("17:05", State.str(line, "xtime"));
		// Confirming the success dialog leads to MyInitiateRouteActivity, whose view must come to
		// list 会展中心.
		success().findViewById(R.id.bus_dialog_submit).performClick();
		MyInitiateRouteActivity mine = next(MyInitiateRouteActivity.class);
		await("my proposed line", () -> texts(mine.getWindow().getDecorView()).contains("会展中心"));
	}

	@Test
	public void theFormIsCheckedAndNeedsALogin() throws Exception {
		CustomIndividualLineActivity form = form();
		// With nothing filled in, the time check comes first; after times(), the home-station
		// check comes next.
		assertEquals("请选择上班时间", submit(form, "the time check"));
		times(form);
		assertEquals("请选择家的地址", submit(form, "the station check"));
		pick(form, R.id.tv_start, HERE);
		pick(form, R.id.tv_end, HERE);
		// With both stations set but no login, release opens LoginActivity before any same-station
		// check; the extra keyed "EnrollOnlineActivity" names this form, and the same-station
		// message only appears after login.
		form.findViewById(R.id.tv_release).performClick();
		assertEquals("CustomIndividualLineActivity", started(LoginActivity.class).getStringExtra("EnrollOnlineActivity"));
		login();
		assertEquals("起点和终点相同，请重新选择", submit(form, "the same-station check"));
	}

	@Test
	public void theServerRefusesAJoinedLineAndASixthLine() throws Exception {
		String me = login().getA2();
		// Five lines owned by the user fill the quota; the first goes from 科技园 to EXPO, and the
		// loop index only varies the home station of the others.
		for (int i = 0; i < 5; i++) userLine(me, i == 0 ? "科技园" : "家" + i, EXPO);
		CustomIndividualLineActivity form = form();
		pick(form, R.id.tv_start, HERE);
		pick(form, R.id.tv_end, EXPO);
		times(form);
		// HERE to EXPO repeats the first seeded line, and the joined-line reply is given even
		// though the user already has five lines.
		assertEquals("您已报名该线路", submit(form, "the joined-line reply"));
		pick(form, R.id.tv_end, station("世界之窗", "113.979486", "22.537221"));
		assertEquals("最多只能定制5条线路", submit(form, "the limit reply"));
		// Neither refusal may add a row, so the count stays at the five seeded lines.
		assertEquals(5, State.rows("userLines").size());
	}
}
