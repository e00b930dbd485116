/*
 * Checks, under Robolectric, TicketDetailsActivity and WorkLineTicketDetailActivity, each opened
 * with a serialized EticketBean extra and read once its ticket panel shows. Every ticket row comes
 * from TicketData.ticket with a date, a time and a state code, so the expected texts are built
 * from those same inputs. The tests compare the screens' texts, colours and started intents with
 * that row. A logged-out open goes to the login screen, so each test calls login() first unless
 * that redirect is what it checks.
 */
package syvevo.zxbs.controller.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syvevo.zxbs.controller.bus.TicketData.day;
import static syvevo.zxbs.controller.bus.TicketData.ticket;
import static syvevo.zxbs.controller.interCity.InterCityTest.extras;
import static syvevo.zxbs.controller.interCity.InterCityTest.inMinutes;
import static syvevo.zxbs.controller.interCity.InterCityTest.started;
import static syvevo.zxbs.controller.interCity.InterCityTest.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.interCity.InterCityTest;

/** The other version's ticket details (all line types, and the commuter ticket opened by sliding), started by their intent. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest extends AppTest {

	/** The commuter ticket as the ticket list of that version hands it on. */
	private static EticketBean bean(JsonObject t) {
		// Only the order number, class id and line type are set, so anything else the assertions
		// read must come from what the screen loads for that order.
		EticketBean b = new EticketBean();
		b.setOrderNo(State.str(t, "orderNo"));
		b.setClassId(State.str(t, "lineClassId"));
		b.setLineType("work_line");
		return b;
	}

	/** The screen opened on the commuter ticket, once it shows. */
	private static <T extends Activity> T commuter(Class<T> screen, JsonObject t) throws Exception {
		T a = TicketData.open(screen, "EticketBean", bean(t));
		// Waiting for the panel to become visible keeps the assertions from reading the layout
		// before the ticket has loaded.
		await("the ticket", () -> a.findViewById(R.id.ll_ticket).getVisibility() == View.VISIBLE);
		return a;
	}

	private static int colour(View v) {
		// The cast assumes a ShapeDrawable background; any other drawable fails the test with a
		// ClassCastException instead of a colour mismatch.
		return ((ShapeDrawable) v.getBackground()).getPaint().getColor();
	}

	/** "M月d日" of a "yyyy-MM-dd" date, with or without leading zeros. */
	private static String monthDay(String date, boolean zeros) {
		String[] d = date.split("-");
		// Integer.parseInt drops leading zeros, so a month part "03" and a day part "05" give
		// "03月05日" with zeros and "3月5日" without.
		return zeros ? d[1] + "月" + d[2] + "日" : Integer.parseInt(d[1]) + "月" + Integer.parseInt(d[2]) + "日";
	}

	@Test
	public void showsCommuterIntercityAndTransferTickets() throws Exception {
		login();
		String[] soon = inMinutes(10);
		// soon holds the date and the time of a departure ten minutes ahead, and such a ticket is
		// expected in the checking state, unlike the next-day tickets further down.
		TicketDetailsActivity a = commuter(TicketDetailsActivity.class, ticket(soon[0], soon[1], "0"));
		// The expected string lists the texts of the given ids in that order, separated by spaces.
		assertEquals("乘车日期：" + monthDay(soon[0], true) + " " + soon[1] + " 体育西路 广州火车站 粤A34567 检票中",
				text(a, R.id.tv_departure_time, R.id.tv_up_time, R.id.tv_up, R.id.tv_down, R.id.tv_bus_number, R.id.tv_state));
		assertTrue(text(a, R.id.tv_check_ticket), text(a, R.id.tv_check_ticket).endsWith("前到体育西路检票上车"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ticket_color).getVisibility());
		// The strip's colour must equal the bean's own background colour, with "#" prefixed so
		// that Color.parseColor accepts it.
		assertEquals(Color.parseColor("#" + a.commuterTicket.getBgColor()), colour(a.findViewById(R.id.tv_ticket_color)));

		String date = day(1);
		TicketDetailsActivity city = InterCityTest.ticket(TicketDetailsActivity.class, "101", "102", "4", date, "08:15", "0");
		assertEquals("东莞市 深圳市 南城客运站 车公庙 发车时间：" + monthDay(date, true) + "08:15 未发车", text(city, R.id.tv_up_city,
				R.id.tv_down_city, R.id.tv_up, R.id.tv_down, R.id.tv_departure_time, R.id.tv_state));
		// Only the shape of the intercity bus number is checked: six digits.
		assertTrue(text(city, R.id.tv_bus_number).matches("\\d{6}"));

		TicketDetailsActivity transfer = InterCityTest.ticket(TicketDetailsActivity.class, "102", "104", "106", soon[0], soon[1], "0");
		assertEquals("松山湖接驳线 松山湖地铁站 大学路 粤S60102 15分钟 检票中", text(transfer, R.id.tv_transfer, R.id.tv_up,
				R.id.tv_down, R.id.tv_bus_number, R.id.tv_transfer_minute, R.id.tv_state));
		// Unlike the commuter ticket, the transfer ticket's colour is compared with a fixed value.
		assertEquals(Color.parseColor("#52ae48"), colour(transfer.findViewById(R.id.tv_ticket_color)));
	}

	@Test
	public void refundAndRebookOpenTheirScreensAndLoggedOutGoesToLogin() throws Exception {
		// The row is made before login, so the first open exercises only the logged-out path.
		JsonObject t = ticket(day(1), "08:00", "0");
		TicketData.open(TicketDetailsActivity.class, "EticketBean", bean(t));
		// The login screen's EnrollOnlineActivity extra names the screen that sent the user there.
		assertEquals("TicketDetailsActivity", extras(started(LoginActivity.class), "EnrollOnlineActivity"));
		login();
		TicketDetailsActivity a = commuter(TicketDetailsActivity.class, t);
		assertEquals("未发车 退票/改签", text(a, R.id.tv_state, R.id.tv_right_title));
		a.findViewById(R.id.tv_right_title).performClick();
		// The right-title click shows a dialog whose two buttons, refund and rebook, each start
		// their own screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_refund).performClick();
		Intent refund = started(BusTicketRefundActivity.class);
		EticketBean b = (EticketBean) refund.getSerializableExtra("EticketBean");
		// The refund screen gets the ticket id as localId and a bean whose two fields are checked
		// against the order number and "5".
		assertEquals(State.str(t, "id") + " " + State.str(t, "orderNo") + " 5", extras(refund, "localId") + " " + b.getA3() + " " + b.getA4());
		a.findViewById(R.id.tv_right_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_rebook).performClick();
		// Rebook receives the order number and the ticket id under their own extra names.
		assertEquals(State.str(t, "orderNo") + " " + State.str(t, "id"), extras(started(BusRebookActivity.class), "orderNo", "localId"));
	}

	@Test
	public void workLineTicketShowsItsStateAndSlidingOpensIt() throws Exception {
		login();
		WorkLineTicketDetailActivity later = commuter(WorkLineTicketDetailActivity.class, ticket(day(1), "08:00", "0"));
		// For an 08:00 departure the slider names 07:30, thirty minutes earlier, and the top date
		// has no leading zeros.
		assertEquals("未发车 " + monthDay(day(1), false) + " 粤A34567 将于07:30开始检票",
				text(later, R.id.tv_state, R.id.tv_top_date, R.id.tv_top_bus_number, R.id.tv_slide));

		String[] soon = inMinutes(10);
		JsonObject t = ticket(soon[0], soon[1], "0");
		WorkLineTicketDetailActivity a = commuter(WorkLineTicketDetailActivity.class, t);
		assertEquals("向右滑动开票", text(a, R.id.tv_slide));
		View slide = a.findViewById(R.id.unlock_view);
		// Before layout the slider's width is 0, and a move to width + 5 would not reach its far
		// end.
		await("the slider laid out", () -> slide.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		// One gesture: down near the left edge, a move past the right edge, and up there, all with
		// the same timestamp.
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slide.getWidth() + 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slide.getWidth() + 5, 5, 0));
		await("the opened ticket", () -> text(a, R.id.tv_state).equals("检票中"));
		// An openTime in the stored row shows that opening the ticket was written to the ticket
		// itself, not only shown on screen.
		assertTrue(!State.str(t, "openTime").isEmpty());
		assertEquals("粤A34567 乘车日期" + monthDay(soon[0], false), text(a, R.id.tv_bus_number, R.id.tv_bottom_date));
		// Once opened, the slider row is gone and the ticket area takes the detail's background
		// colour.
		assertEquals(View.GONE, a.findViewById(R.id.rl_slide).getVisibility());
		assertEquals(Color.parseColor("#" + a.ticketDetail.getBgColor()), colour(a.findViewById(R.id.rl_ticket)));
	}
}
