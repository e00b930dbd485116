package syvevo.zxbs.controller.bus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.beans.EticketBean;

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

	/** The ticket as the ticket list hands it on (a1 its lineClassId, a3 its order, a4 its price). */
	public static EticketBean bean(JsonObject t) {
		EticketBean b = new EticketBean();
		b.setA1(State.str(t, "lineClassId"));
		b.setA3(State.str(t, "orderNo"));
		b.setA4(State.str(t, "price"));
		return b;
	}

	/** The screen started with the extras name, value, ... and set up as Android does. */
	public static <T extends Activity> T open(Class<T> screen, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof String) i.putExtra((String) extras[k], (String) extras[k + 1]);
			else i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
		}
		return Robolectric.buildActivity(screen, i).setup().get();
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
