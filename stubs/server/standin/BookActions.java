// Stand-in backend (not the real server): booking, its coupons and comments, payment, the offer-wall points.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the booking screen's data, the order a booking makes, its payment (PAY_URL
 * paths) and the tickets that payment makes.
 * <p>
 * A day's seat is a lineClassId "CLASSID_yyyy-MM-dd": the line's first class (table classes) on
 * that day. Sales run from today for SALE_DAYS days and stop STOP_MINUTES after departure.
 * Tables written here:
 * {@code orders} {id, orderNo, userId, lineId, slineId, items [lineClassIds], price (one ticket),
 * amount (all tickets), couponId, deduction, due (to pay), state "0" unpaid / "1" paid, createTime,
 * payTime};
 * {@code tickets} {id (the localId), orderNo, userId, lineId, slineId, classId, lineClassId, date,
 * time (HH:mm at the boarding station), price, state "0" (1 rebooking, 2 rebooked, 3 refunding,
 * 4 refunded: 2 and 4 free the seat), bStationId, eStationId, busId, createTime};
 * {@code applyClasses} {userId, lineClassId, createTime}; {@code youmiPoints} {userId, points, day,
 * exchanged (vouchers that day)}. Read: {@code comments} {id, userId, lineId, content, date},
 * {@code businesses} {id, name, remark (HTML)} (a line's operator is its businessId, default "1"),
 * the coupons of CouponActions (category "" any, else the getMyGif/getUsableGif type).
 * Orders of other areas join the payment through {@link #PAYABLES}.
 */
final class BookActions {
	static final int SALE_DAYS = 30;
	static final int STOP_MINUTES = 30;
	static final int POINTS_PER_VOUCHER = 500;
	static final int VOUCHER_YUAN = 3;
	static final int DAILY_POINTS = 1000;

	/** An order of another area (a charter bid ...) that the pay screen pays. */
	interface Payable {
		/** The price (before a coupon) of orderNo for the user, or null when it is not this area's. */
		Double price(String orderNo, JsonObject user);

		/** Called once the pay service reports orderNo paid. */
		void paid(String orderNo);
	}

	static final List<Payable> PAYABLES = new ArrayList<Payable>();
	/** Other areas' orders being paid, by orderNo (made by payInfo). */
	private static final Map<String, JsonObject> OTHER = new HashMap<String, JsonObject>();

	private BookActions() {
	}

	static void register(Server s) {
		PAYABLES.clear();
		OTHER.clear();
		s.on("/app_book/getUsableGif", r -> {
			JsonArray out = new JsonArray();
			if (r.user() == null) return out;
			for (JsonObject c : CouponActions.mine(r.user())) {
				if ("usable".equals(CouponActions.state(c)) && fits(c, r.param("type"))) {
					out.add(Server.obj("a1", State.str(c, "amount"), "a2", cond(c), "a5", CouponActions.end(c),
							"a6", State.str(c, "id")));
				}
			}
			return out;
		});
		// 选券列表：未用且未过期的券，currentPage 为页码（从 0 起）
		s.on("/app_book/getMyGif", r -> {
			JsonArray out = new JsonArray();
			if (r.user() == null) return out;
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : CouponActions.mine(r.user())) {
				String st = CouponActions.state(c);
				if (("usable".equals(st) || "unstart".equals(st)) && fits(c, r.param("type"))) l.add(c);
			}
			int size = Math.max(1, r.intParam("pageSize", 5));
			String now = MessageActions.now();
			for (int i = Math.max(0, r.intParam("currentPage", 0)) * size; i < l.size() && out.size() < size; i++) {
				JsonObject c = l.get(i);
				out.add(Server.obj("a1", State.str(c, "amount"), "a2", cond(c), "a3", r.param("type", "1"),
						"a4", CouponActions.start(c), "a5", CouponActions.end(c), "a6", State.str(c, "id"),
						"a7", State.str(c, "name"), "a8", now));
			}
			return out;
		});
		s.on("/app_book/getLineAndClassInfo", BookActions::lineInfo);
		s.on("/app_book/commentList", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>(State.where("comments", "lineId", r.param("lineBaseId")));
			l.sort((a, b) -> State.str(b, "date").compareTo(State.str(a, "date")));
			int size = Math.max(1, r.intParam("pageSize", 10));
			JsonArray out = new JsonArray();
			for (int i = Math.max(0, r.intParam("currentPage", 0)) * size; i < l.size() && out.size() < size; i++) {
				JsonObject c = l.get(i);
				JsonObject u = State.byId("users", State.str(c, "userId"));
				out.add(Server.obj("a1", State.str(c, "id"), "a2", u == null ? State.str(c, "phone") : State.str(u, "phone"),
						"a3", State.str(c, "date"), "a4", State.str(c, "content"), "a6", String.valueOf(l.size())));
			}
			return out;
		});
		s.on("/app_lineInfo/addApplyClass", r -> {
			if (r.user() == null) return Server.obj("a1", "0");
			State.insert("applyClasses", Server.obj("userId", State.str(r.user(), "id"),
					"lineClassId", r.param("lineClassId"), "createTime", MessageActions.now()));
			return Server.obj("a1", "1");
		});
		s.on("/app_lineInfo/geBusinessRemark", r -> {
			JsonObject b = State.byId("businesses", r.param("businessId"));
			return Server.obj("a1", State.str(b, "remark"));
		});
		s.on("/app_book/bookLineByDays_new", BookActions::book);
		s.on("/app_book/payInfo", BookActions::payInfo);
		s.on("/ali_pay/bulidAliPayOrder", r -> {
			String due = due(r);
			if (due == null) return Server.obj("result", "");
			String no = r.param("orderNo");
			return Server.obj("result", "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + no
					+ "\"&subject=\"车票\"&body=\"订单" + no + "\"&total_fee=\"" + due + "\"&notify_url=\"" + r.base
					+ "/ali_pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
					+ "&it_b_pay=\"30m\"&sign=\"standin\"&sign_type=\"RSA\"");
		});
		// 微信预支付信息，键同 WeixinGetPrepayIdResult；extData 为支付通知地址
		s.on("/weixin_pay/bulidWeiXinPayOrder", r -> {
			if (due(r) == null) return Server.obj("result", "-1");
			String no = r.param("orderNo");
			return Server.obj("result", Server.obj("a3", Long.toHexString(System.nanoTime()), "a4", "Sign=WXPay",
					"a5", "prepay_id=wx" + no, "a6", "wx" + no, "a7", String.valueOf(System.currentTimeMillis() / 1000),
					"a10", "standin", "a11", "standin", "a12", "standin",
					"extData", r.base + "/weixin_pay/notify?orderNo=" + no).toString());
		});
		s.on("/ali_pay/notify", r -> "TRADE_SUCCESS".equals(r.param("trade_status")) && paid(r.param("out_trade_no"))
				? "success" : "fail");
		s.on("/weixin_pay/notify", r -> "SUCCESS".equals(r.param("result_code")) && paid(r.param("orderNo"))
				? "SUCCESS" : "FAIL");
		s.on("/app_youmi/couponValStatistics", r -> Server.obj("a1", "1".equals(State.str(State.config(), "youmiEnded")) ? "1" : "0"));
		s.on("/app_youmi/getYouMi", r -> {
			JsonObject p = points(r.user());
			if (p == null) return Server.obj("a1", "0");
			int pts = p.get("points").getAsInt();
			int left = (DAILY_POINTS / POINTS_PER_VOUCHER) - p.get("exchanged").getAsInt();
			return Server.obj("a1", "1", "a2", String.valueOf(pts), "a3", String.valueOf(Math.min(pts / POINTS_PER_VOUCHER, Math.max(left, 0))),
					"a4", String.valueOf(POINTS_PER_VOUCHER), "a5", String.valueOf(VOUCHER_YUAN), "a6", String.valueOf(left),
					"a7", String.valueOf(DAILY_POINTS));
		});
		// 积分兑换代金券：a1 "0" 未登录，"2" 积分不足，"3" 今日已达上限，"4" 成功（a2 张数），"5" 活动已结束
		s.on("/app_youmi/exchangeIntegral", r -> {
			JsonObject p = points(r.user());
			if (p == null) return Server.obj("a1", "0");
			if ("1".equals(State.str(State.config(), "youmiEnded"))) return Server.obj("a1", "5");
			int pts = p.get("points").getAsInt();
			int left = (DAILY_POINTS / POINTS_PER_VOUCHER) - p.get("exchanged").getAsInt();
			if (pts < POINTS_PER_VOUCHER) return Server.obj("a1", "2");
			if (left <= 0) return Server.obj("a1", "3");
			int n = Math.min(pts / POINTS_PER_VOUCHER, left);
			p.addProperty("points", pts - n * POINTS_PER_VOUCHER);
			p.addProperty("exchanged", p.get("exchanged").getAsInt() + n);
			for (int i = 0; i < n; i++) {
				State.insert("coupons", Server.obj("userId", State.str(r.user(), "id"), "groupId", "", "name", "积分代金券",
						"amount", String.valueOf(VOUCHER_YUAN), "useCondition", "0", "startDate", day(0) + " 00:00:00",
						"endDate", day(SALE_DAYS) + " 23:59:59", "used", "0", "useTime", "", "couponType", "common", "category", "1"));
			}
			return Server.obj("a1", "4", "a2", String.valueOf(n));
		});
	}

	/** The line's data for the ride slineId (BusDetailsBean keys), with its stations and the sale days. */
	private static Object lineInfo(Req r) {
		JsonObject line = State.byId("lines", r.param("lineBaseId"));
		if (line == null) return "";
		List<String> ids = LineActions.stationIds(line);
		int[] be = ends(line, r.param("slineId"));
		JsonObject ride = LineActions.ride(line, be[0], be[1]);
		JsonObject cls = firstClass(line);
		JsonArray stations = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			JsonObject st = State.byId("stations", ids.get(i));
			stations.add(Server.obj("a1", ids.get(i), "a2", State.str(st, "name"), "a3", State.str(st, "lng"),
					"a4", State.str(st, "lat"), "a5", i < be[1] ? "1" : "2"));
		}
		JsonArray days = new JsonArray();
		String today = "-1";
		String uid = r.user() == null ? null : State.str(r.user(), "id");
		for (int d = 0; cls != null && d < SALE_DAYS; d++) {
			String date = day(d);
			boolean runs = runs(cls, date);
			String lcId = State.str(cls, "id") + "_" + date;
			boolean open = runs && !stopped(line, cls, be[0], date);
			if (d == 0 && runs) today = open ? "1" : "0";
			int free = Integer.parseInt(State.str(cls, "seats")) - sold(lcId);
			boolean mine = false;
			for (JsonObject t : State.where("tickets", "lineClassId", lcId)) mine |= State.str(t, "userId").equals(uid) && !freesSeat(t);
			days.add(Server.obj("freeSeat", open ? String.valueOf(Math.max(free, 0)) : "-1", "lineBaseId", State.str(line, "id"),
					"lineClassid", runs ? lcId : "", "orderDate", date, "orderSeats", String.valueOf(sold(lcId)),
					"orderStartTime", boardTime(line, cls, be[0]), "weeks", "周" + "一二三四五六日".charAt(weekday(date) - 1),
					"price", LineActions.fmt(num(cls, "price")), "isbook", mine ? "1" : "0"));
		}
		JsonObject bus = cls == null ? null : State.byId("buses", State.str(cls, "busId"));
		String price = State.str(ride, "a4");
		return Server.obj("a1", State.str(ride, "a3"), "a2", State.str(ride, "a2"), "a3", State.str(ride, "a5"),
				"a4", State.str(ride, "a6"), "a5", State.str(ride, "a7"), "a6", State.str(ride, "a8"), "a7", price,
				"a8", State.str(line, "businessId").isEmpty() ? "1" : State.str(line, "businessId"),
				"a10", State.str(ride, "a14").isEmpty() ? price : State.str(ride, "a14"), "a11", String.valueOf(STOP_MINUTES),
				"a12", State.str(bus, "plateNo"), "a13", today, "list", stations, "list1", days);
	}

	/**
	 * Books the chosen days: a1 "0" not logged in; else a3 "1" with a2 an error code (1 sold out,
	 * 2 class invalid, 3 too few seats, 4 line offline, 6 coupon invalid) or the new order's number,
	 * or a3 "0" when the coupon leaves nothing to pay (paid at once).
	 */
	private static Object book(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		JsonObject line = State.byId("lines", r.param("lineBaseid", r.param("lineBaseId")));
		if (line == null || "1".equals(State.str(line, "offline"))) return err("4");
		int be0 = ends(line, r.param("lineSplitId"))[0];
		List<String> items = new ArrayList<String>();
		double amount = 0, one = 0;
		for (String lcId : r.param("lineClassIds").split(",")) {
			String[] cd = lcId.trim().split("_");
			JsonObject cls = cd.length == 2 ? State.byId("classes", cd[0]) : null;
			if (cls == null || !State.str(cls, "lineId").equals(State.str(line, "id")) || !inSale(cd[1])
					|| !runs(cls, cd[1]) || stopped(line, cls, be0, cd[1]) || items.contains(lcId.trim())) {
				return err("2");
			}
			int free = Integer.parseInt(State.str(cls, "seats")) - sold(lcId.trim());
			if (free <= 0) return err("1");
			items.add(lcId.trim());
			one = num(cls, "price");
			amount += one;
		}
		if (items.isEmpty()) return err("2");
		String couponId = r.param("gifId");
		double deduction = 0;
		if (!couponId.isEmpty()) {
			JsonObject c = State.byId("coupons", couponId);
			if (c == null || !State.str(c, "userId").equals(State.str(u, "id")) || !"usable".equals(CouponActions.state(c))
					|| !fits(c, "1") || amount < Double.parseDouble(cond(c))) {
				return err("6");
			}
			deduction = Math.min(amount, num(c, "amount"));
		}
		JsonArray its = new JsonArray();
		for (String i : items) its.add(i);
		String id = State.nextId("orders");
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Integer.parseInt(id) % 10000);
		JsonObject o = State.insert("orders", Server.obj("id", id, "orderNo", no, "userId", State.str(u, "id"),
				"lineId", State.str(line, "id"), "slineId", r.param("lineSplitId"), "items", its, "price", LineActions.fmt(one),
				"amount", money(amount), "couponId", couponId, "deduction", money(deduction), "due", money(amount - deduction),
				"state", "0", "createTime", MessageActions.now()));
		if (amount - deduction <= 0) {
			paid(no);
			return Server.obj("a1", "1", "a3", "0", "a2", no);
		}
		return Server.obj("a1", "1", "a3", "1", "a2", State.str(o, "orderNo"));
	}

	/** a1 "0" not logged in; a2 to pay, a3 balance, a5 coupon deduction, a6 price (payType "1": another area's order). */
	private static Object payInfo(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		JsonObject o = order(r);
		String no = r.param("orderNo");
		if (o == null && "1".equals(r.param("payType"))) {
			Double price = null;
			for (Payable p : PAYABLES) if (price == null) price = p.price(no, u);
			if (price != null) {
				JsonObject c = State.byId("coupons", r.param("counponTeleId"));
				double d = c != null && State.str(c, "userId").equals(State.str(u, "id")) && "usable".equals(CouponActions.state(c))
						&& price >= Double.parseDouble(cond(c)) ? Math.min(price, num(c, "amount")) : 0;
				o = Server.obj("orderNo", no, "userId", State.str(u, "id"), "amount", money(price), "couponId", d > 0 ? State.str(c, "id") : "",
						"deduction", money(d), "due", money(price - d), "state", "0", "other", "1");
				OTHER.put(no, o);
			}
		}
		if (o == null) return Server.obj("a1", "1", "a2", "0.00", "a3", State.str(u, "balance"), "a5", "0.00", "a6", "0.00");
		return Server.obj("a1", "1", "a2", State.str(o, "due"), "a3", State.str(u, "balance"), "a5", State.str(o, "deduction"),
				"a6", State.str(o, "amount"));
	}

	/** The unpaid order orderNo of the session's user: a booking order, or another area's read by payInfo. */
	private static JsonObject order(Req r) {
		JsonObject u = r.user();
		JsonObject o = State.find("orders", "orderNo", r.param("orderNo"));
		if (o == null) o = OTHER.get(r.param("orderNo"));
		return o == null || u == null || !State.str(o, "userId").equals(State.str(u, "id")) || !"0".equals(State.str(o, "state")) ? null : o;
	}

	/** The amount still to pay ("12.00") of the request's order, or null when there is none to pay. */
	private static String due(Req r) {
		JsonObject o = order(r);
		return o == null || num(o, "due") <= 0 ? null : State.str(o, "due");
	}

	/** Marks orderNo paid: uses its coupon, makes its tickets (or tells its area). False when unknown or paid. */
	static boolean paid(String orderNo) {
		JsonObject o = State.find("orders", "orderNo", orderNo);
		if (o == null) o = OTHER.get(orderNo);
		if (o == null || !"0".equals(State.str(o, "state"))) return false;
		o.addProperty("state", "1");
		o.addProperty("payTime", MessageActions.now());
		JsonObject c = State.byId("coupons", State.str(o, "couponId"));
		if (c != null) {
			c.addProperty("used", "1");
			c.addProperty("useTime", MessageActions.now());
		}
		if ("1".equals(State.str(o, "other"))) {
			OTHER.remove(orderNo);
			for (Payable p : PAYABLES) if (p.price(orderNo, State.byId("users", State.str(o, "userId"))) != null) p.paid(orderNo);
			return true;
		}
		JsonObject line = State.byId("lines", State.str(o, "lineId"));
		int[] be = ends(line, State.str(o, "slineId"));
		List<String> ids = LineActions.stationIds(line);
		for (JsonElement e : o.getAsJsonArray("items")) {
			String[] cd = e.getAsString().split("_");
			JsonObject cls = State.byId("classes", cd[0]);
			State.insert("tickets", Server.obj("orderNo", orderNo, "userId", State.str(o, "userId"), "lineId", State.str(line, "id"),
					"slineId", State.str(o, "slineId"), "classId", cd[0], "lineClassId", e.getAsString(), "date", cd[1],
					"time", boardTime(line, cls, be[0]), "price", LineActions.fmt(num(cls, "price")), "state", "0",
					"bStationId", ids.get(be[0]), "eStationId", ids.get(be[1]), "busId", State.str(cls, "busId"),
					"createTime", MessageActions.now()));
		}
		return true;
	}

	private static JsonObject err(String code) {
		return Server.obj("a1", "1", "a3", "1", "a2", code);
	}

	/** The boarding and alighting station indexes of the ride slineId (the whole line when unknown). */
	static int[] ends(JsonObject line, String slineId) {
		List<String> ids = LineActions.stationIds(line);
		JsonObject sl = State.byId("slines", slineId);
		int b = sl == null ? -1 : ids.indexOf(State.str(sl, "bStationId"));
		int e = sl == null ? -1 : ids.indexOf(State.str(sl, "eStationId"));
		return b < 0 || e <= b ? new int[] {0, ids.size() - 1} : new int[] {b, e};
	}

	/** The line's earliest class, or null. */
	private static JsonObject firstClass(JsonObject line) {
		JsonObject first = null;
		for (JsonObject c : State.where("classes", "lineId", State.str(line, "id"))) {
			if (first == null || State.str(c, "departTime").compareTo(State.str(first, "departTime")) < 0) first = c;
		}
		return first;
	}

	/** The class's departure "HH:mm" at station index b. */
	static String boardTime(JsonObject line, JsonObject cls, int b) {
		String[] hm = State.str(cls, "departTime").split(":");
		int t = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + line.getAsJsonArray("minutes").get(b).getAsInt();
		return String.format("%02d:%02d", t / 60 % 24, t % 60);
	}

	/** Whether the day's sale has stopped: STOP_MINUTES after departure at the boarding station. */
	static boolean stopped(JsonObject line, JsonObject cls, int b, String date) {
		return day(0).equals(date) && minutesNow() > minutes(boardTime(line, cls, b)) + STOP_MINUTES;
	}

	static boolean runs(JsonObject cls, String date) {
		for (String d : State.str(cls, "days").split(",")) if (d.trim().equals(String.valueOf(weekday(date)))) return true;
		return false;
	}

	static boolean inSale(String date) {
		return date.compareTo(day(0)) >= 0 && date.compareTo(day(SALE_DAYS - 1)) <= 0;
	}

	/** Seats taken on lineClassId. */
	static int sold(String lineClassId) {
		int n = 0;
		for (JsonObject t : State.where("tickets", "lineClassId", lineClassId)) if (!freesSeat(t)) n++;
		return n;
	}

	private static boolean freesSeat(JsonObject t) {
		return "2".equals(State.str(t, "state")) || "4".equals(State.str(t, "state"));
	}

	/** The user's offer-wall points row (made on first use, counts reset each day), or null when logged out. */
	private static JsonObject points(JsonObject u) {
		if (u == null) return null;
		JsonObject p = State.find("youmiPoints", "userId", State.str(u, "id"));
		if (p == null) p = State.insert("youmiPoints", Server.obj("userId", State.str(u, "id"), "points", 0, "day", day(0), "exchanged", 0));
		if (!day(0).equals(State.str(p, "day"))) {
			p.addProperty("day", day(0));
			p.addProperty("exchanged", 0);
		}
		if (!p.has("exchanged")) p.addProperty("exchanged", 0);
		return p;
	}

	/** Whether a coupon serves the kind type ("" any coupon; a coupon of category "" serves every kind). */
	private static boolean fits(JsonObject c, String type) {
		return type.isEmpty() || State.str(c, "category").isEmpty() || State.str(c, "category").equals(type);
	}

	private static String cond(JsonObject c) {
		return State.str(c, "useCondition").isEmpty() ? "0" : State.str(c, "useCondition");
	}

	/** Today plus days, "yyyy-MM-dd". */
	static String day(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** 1 Monday ... 7 Sunday. */
	static int weekday(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (java.text.ParseException e) {
			return 0;
		}
		return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	private static int minutesNow() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	private static int minutes(String hm) {
		String[] p = hm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private static double num(JsonObject o, String field) {
		try {
			return Double.parseDouble(State.str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double d) {
		return String.format("%.2f", Math.max(d, 0));
	}
}
