/*
 * Exercises, under Robolectric, the ticket detail, refund, rebook and evaluation screens one at a
 * time. Each screen is opened directly with the extras its caller would pass and a ticket row made
 * by TicketData.ticket. The ticket's date relative to today and its state code pick the case.
 * Today's ticket shows the check-in code and the bus location, tomorrow's offers refund and
 * rebook, and yesterday's offers a comment. Actions go through dialog buttons and grid taps.
 * Results are checked on screen, through toasts and result codes, and in the rows of the State
 * store.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.TicketData.bean;
import static syvevo.zxbs.controller.bus.TicketData.day;
import static syvevo.zxbs.controller.bus.TicketData.open;
import static syvevo.zxbs.controller.bus.TicketData.tap;
import static syvevo.zxbs.controller.bus.TicketData.ticket;
import static syvevo.zxbs.controller.bus.TicketData.toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;

/** The ticket detail, refund, rebook and evaluation screens, each started with the extras its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest extends AppTest {

	@Before
	public void logIn() throws Exception {
		login();
	}

	/** The detail screen as a ticket row opens it, once its state is laid out. */
	private static EticketTabulationDetailsActivity detail(JsonObject t) throws Exception {
		EticketTabulationDetailsActivity a = open(EticketTabulationDetailsActivity.class, "EticketBean", bean(t));
		// Waiting for the top panel keeps the visibility checks from reading the layout before the
		// ticket loads.
		await("the ticket", () -> shown(a, R.id.ll_top));
		settle();
		return a;
	}

	private static BusTicketRefundActivity refund(JsonObject t) throws Exception {
		// Refund gets the stored ticket id as localId next to the bean, and the wait ends as soon
		// as the grid has an adapter.
		BusTicketRefundActivity a = open(BusTicketRefundActivity.class, "localId", State.str(t, "id"), "EticketBean", bean(t));
		await("the ticket", () -> grid(a, R.id.gv_content).getAdapter() != null);
		return a;
	}

	private static BusRebookActivity rebook(JsonObject t) throws Exception {
		BusRebookActivity a = open(BusRebookActivity.class, "orderNo", State.str(t, "orderNo"), "localId", State.str(t, "id"));
		// Rebook gets only the order number and the id, and exactly one ticket in its grid marks
		// the load as done.
		await("the tickets", () -> grid(a, R.id.gv_content).getAdapter().getCount() == 1);
		settle();
		return a;
	}

	private static EvaluationActivity evaluation(JsonObject t) throws Exception {
		EvaluationActivity a = open(EvaluationActivity.class, "orderNo", State.str(t, "orderNo"), "lineClassId", State.str(t, "lineClassId"));
		// Six advice tags in the grid mark the evaluation screen as loaded.
		await("the advice tags", () -> grid(a, R.id.gv_advices).getAdapter().getCount() == 6);
		return a;
	}

	private static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The check-in code turns (its images change) only while the ticket is issued. */
	private static boolean codeTurning(Activity a) {
		// This relies on the second child of the code container being an ImageView, and a drawable
		// there counts as the code turning.
		return ((ImageView) ((ViewGroup) a.findViewById(R.id.ticket_code)).getChildAt(1)).getDrawable() != null;
	}

	private static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void detailShowsTheIssuedTicketWithItsCode() throws Exception {
		// day(0) with TicketData.time(0) puts the departure at the present, inside the window
		// where the code is shown.
		JsonObject t = ticket(day(0), TicketData.time(0), "0");
		EticketTabulationDetailsActivity a = detail(t);
		String shown = texts(a.findViewById(R.id.ll_top));
		assertTrue(shown, shown.contains("粤A34567") && shown.contains("体育西路") && shown.contains("广州火车站")
				&& shown.contains(State.str(t, "time")));
		// The code images are awaited on their own because they can appear after the top panel.
		await("the check-in code", () -> codeTurning(a));
		// Inside the window the bus can be located, and the refund and rebook row is hidden.
		assertTrue(shown(a, R.id.ll_location_car) && !shown(a, R.id.ll_refund_rebook));
	}

	@Test
	public void detailStatesOutsideTheWindow() throws Exception {
		EticketTabulationDetailsActivity future = detail(ticket(day(1), "08:00", "0"));
		assertTrue(shown(future, R.id.ll_refund) && shown(future, R.id.ll_rebook) && !shown(future, R.id.ll_location_car));
		// Before the window the code container's second image has no drawable.
		assertTrue("no code before the window", !codeTurning(future));

		JsonObject ridden = ticket(day(-1), "08:00", "0");
		EticketTabulationDetailsActivity past = detail(ridden);
		assertTrue(shown(past, R.id.ll_comment) && !shown(past, R.id.ll_refund_rebook));
		// A past ticket offers a comment, and clicking it starts EvaluationActivity with the same
		// two extras the evaluation helper above passes.
		past.findViewById(R.id.ll_comment).performClick();
		Intent comment = shadowOf(past).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(State.str(ridden, "orderNo"), comment.getStringExtra("orderNo"));
		assertEquals(State.str(ridden, "lineClassId"), comment.getStringExtra("lineClassId"));

		// State "4", the code a refund writes further down, shows the booking row instead of
		// refund or comment.
		EticketTabulationDetailsActivity refunded = detail(ticket(day(-1), "08:00", "4"));
		assertTrue(shown(refunded, R.id.ll_booking) && !shown(refunded, R.id.ll_refund) && !shown(refunded, R.id.ll_comment));
	}

	@Test
	public void whereIsTheBus() throws Exception {
		EticketTabulationDetailsActivity a = detail(ticket(day(0), TicketData.time(0), "0"));
		a.findViewById(R.id.ll_location_car).performClick();
		// The location click shows the map, and a "km/h" text inside the map view is taken as the
		// bus being drawn on it.
		await("the bus on the map", () -> texts(a.findViewById(R.id.bmapView)).contains("km/h"));
		assertTrue(shown(a, R.id.ll_go_back));
	}

	@Test
	public void refundReturnsThePriceLessTheFee() throws Exception {
		JsonObject t = ticket(day(1), "08:00", "0");
		BusTicketRefundActivity a = refund(t);
		// 5 × 0.95 = 4.75, so this amount at a 5% charge rate corresponds to a price of 5 less the
		// fee.
		assertEquals("4.75元", ((TextView) a.findViewById(R.id.tv_refund_amount)).getText().toString());
		assertEquals("5%", ((TextView) a.findViewById(R.id.tv_charge_rate)).getText().toString());
		// The ensure click asks twice, and on both dialogs the button with the cancel id is the
		// one that carries the refund on.
		a.findViewById(R.id.ll_ensure_refund).performClick();
		dialogButton(R.id.bus_dialog_cancel); // 继续退票
		dialogButton(R.id.bus_dialog_cancel); // 退票
		// On success the screen finishes with RESULT_OK, and the stored row takes state "4" and
		// the same amount the screen showed.
		await("the refund", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("4", State.str(t, "state"));
		assertEquals("4.75", State.str(t, "refundAmount"));
	}

	@Test
	public void refundOffersRebookAndRefusesADepartedTicket() throws Exception {
		JsonObject t = ticket(day(1), "08:00", "0");
		BusTicketRefundActivity a = refund(t);
		a.findViewById(R.id.ll_ensure_refund).performClick();
		// On the first dialog the button with the submit id leaves the refund and starts rebook
		// with the ticket's id and order number.
		dialogButton(R.id.bus_dialog_submit); // 去改签
		Intent rebook = shadowOf(a).getNextStartedActivity();
		assertEquals(BusRebookActivity.class.getName(), rebook.getComponent().getClassName());
		assertEquals(State.str(t, "id"), rebook.getStringExtra("localId"));
		assertEquals(State.str(t, "orderNo"), rebook.getStringExtra("orderNo"));

		JsonObject gone = ticket(day(-1), "08:00", "0");
		BusTicketRefundActivity late = refund(gone);
		late.findViewById(R.id.ll_ensure_refund).performClick();
		// A ticket that left yesterday is refused with refund_tip_2, and its stored state stays
		// "0".
		assertEquals(late.getString(R.string.refund_tip_2), toast());
		settle();
		assertEquals("0", State.str(gone, "state"));
	}

	@Test
	public void rebookMovesTheTicketToAnotherDay() throws Exception {
		JsonObject t = ticket(day(1), "08:00", "0");
		BusRebookActivity a = rebook(t);
		// Tapping the first ticket opens a dialog, and its own date grid is reached through the
		// root view of the dialog's submit button.
		tap(grid(a, R.id.gv_content), 0);
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).getRootView();
		GridView dates = (GridView) dialog.findViewById(R.id.gv_content);
		int i = 0;
		while (!texts(dates.getAdapter().getView(i, null, dates)).contains(day(2))) i++;
		tap(dates, i);
		dialog.findViewById(R.id.bus_dialog_submit).performClick();
		a.findViewById(R.id.ll_ensure_rebook).performClick();
		dialogButton(R.id.bus_dialog_submit);
		await("the rebooking", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries "4_" plus the new date under "a2". The old row takes state "2", and a
		// new row with that date points back to it through rebookedFrom.
		assertEquals("4_" + day(2), shadowOf(a).getResultIntent().getStringExtra("a2"));
		assertEquals("2", State.str(t, "state"));
		assertEquals(day(2), State.str(State.find("tickets", "rebookedFrom", State.str(t, "id")), "date"));
	}

	@Test
	public void rebookRefusesADepartedTicketAndAnEmptyChoice() throws Exception {
		JsonObject t = ticket(day(-1), "08:00", "0");
		BusRebookActivity a = rebook(t);
		// With no date chosen, the ensure click only toasts. Tapping a departed ticket gives
		// rebook_tip_9, and no rebooked row is written.
		a.findViewById(R.id.ll_ensure_rebook).performClick();
		assertEquals(a.getString(R.string.choose_rebook_date), toast());
		tap(grid(a, R.id.gv_content), 0);
		assertEquals(a.getString(R.string.rebook_tip_9), toast());
		assertNull(State.find("tickets", "rebookedFrom", State.str(t, "id")));
	}

	@Test
	public void evaluationStoresTheComment() throws Exception {
		JsonObject t = ticket(day(-1), "08:00", "0");
		EvaluationActivity a = evaluation(t);
		// Grid positions start at 0, so tapping star position 3 stores star "4". Advice position 0
		// is the tag that appears in the stored advices.
		tap(grid(a, R.id.gv_stars), 3);
		tap(grid(a, R.id.gv_advices), 0);
		((EditText) a.findViewById(R.id.bus_evaluation_content)).setText("司机很好");
		a.findViewById(R.id.tv_bus_evaluation_submit).performClick();
		await("the comment", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject c = State.find("comments", "ticketId", State.str(t, "id"));
		assertEquals("4 发车准时 司机很好", State.str(c, "star") + " " + State.str(c, "advices") + " " + State.str(c, "content"));
	}

	@Test
	public void evaluationNeedsStarsAndIsOncePerTicket() throws Exception {
		JsonObject t = ticket(day(-1), "08:00", "0");
		EvaluationActivity a = evaluation(t);
		// Submitting with no star gives star_tip. Position 4, five stars, hides the advice grid,
		// and the comment then goes through without advice.
		a.findViewById(R.id.tv_bus_evaluation_submit).performClick();
		assertEquals(a.getString(R.string.star_tip), toast());
		tap(grid(a, R.id.gv_stars), 4);
		assertTrue("five stars take no advice", !shown(a, R.id.gv_advices));
		a.findViewById(R.id.tv_bus_evaluation_submit).performClick();
		await("the comment", a::isFinishing);

		// A second evaluation of the same ticket is refused with evaluation_tip_4, leaving a
		// single stored comment.
		EvaluationActivity again = evaluation(t);
		tap(grid(again, R.id.gv_stars), 2);
		again.findViewById(R.id.tv_bus_evaluation_submit).performClick();
		await("the refusal", () -> again.getString(R.string.evaluation_tip_4).equals(toast()));
		assertEquals(1, State.where("comments", "ticketId", State.str(t, "id")).size());
	}
}
