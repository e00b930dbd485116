package syvevo.zxbs.controller.bus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;

/** Test data for the ticket screens: paid orders and tickets in the stand-in, as BookActions makes them on payment. */
public final class TicketData {
	private TicketData() {
	}

	/** Today plus days, "yyyy-MM-dd". */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Now plus minutes, "HH:mm". */
	public static String time(int minutes) {
		return new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + minutes * 60000L);
	}

	/** The phone user's paid one-ticket order on line 3 (class 4 on date, bus 3, stations 9 to 10, 5 yuan): its ticket row. */
	public static JsonObject ticket(String date, String time, String state) {
		String user = State.str(State.find("users", "phone", AppTest.PHONE), "id");
		String no = date.replace("-", "") + "0800" + String.format("%04d", Integer.parseInt(State.nextId("orders")));
		JsonArray items = new JsonArray();
		items.add("4_" + date);
		State.insert("orders", Server.obj("orderNo", no, "userId", user, "lineId", "3", "slineId", "", "items", items,
				"price", "5", "amount", "5.00", "couponId", "", "deduction", "0.00", "due", "5.00", "state", "1",
				"createTime", day(-5) + " 09:00:00", "payTime", day(-5) + " 09:01:00"));
		return State.insert("tickets", Server.obj("orderNo", no, "userId", user, "lineId", "3", "slineId", "", "classId", "4",
				"lineClassId", "4_" + date, "date", date, "time", time, "price", "5", "state", state, "bStationId", "9",
				"eStationId", "10", "busId", "3", "createTime", day(-5) + " 09:01:00"));
	}

	/** Taps item position of a list or grid as the user does. */
	public static void tap(AdapterView<?> list, int position) {
		View item = list.getAdapter().getView(position, null, list);
		list.performItemClick(item, position, list.getAdapter().getItemId(position));
	}

	/** The text of the latest toast (the app shows its own TextView as the toast's view). */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
