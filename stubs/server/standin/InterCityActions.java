// Stand-in backend (not the real server): inter-city and transfer (shuttle) lines, their booking and their tickets.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stand-in backend: inter-city lines (kind "intercity") and transfer lines (kind "tranship"). They
 * are rows of the shared tables lines / stations / classes / buses, added at registration from
 * data/interCitySeed.json ({table, ...row}). A line row adds kind; bcity, ecity and upStations (how
 * many leading stations are boarding stations) for an inter-city line; lineSubType (SINGLE/CIRCLE),
 * startTime and endTime for a transfer line. A seat is a lineClassId "CLASSID_yyyy-MM-dd" of the
 * line's first class, as in BookActions; a transfer ticket is a ticket for today.
 * <p>
 * Booking writes an unpaid order of the BookActions form (table orders: items, slineId of the ride,
 * price, amount, couponId, deduction, due, state "0", plus kind); paying it through the pay
 * stand-ins (BookActions.paid) makes its tickets (table tickets), which the ticket details here
 * read and TicketActions lists. Bus positions are TicketActions' (the line's buses on its classes).
 * Replies: {status "1", result} or {status CODE, message}; booking codes: 2 class invalid, 3 too
 * few seats, 4 no such line, 5 not logged in, 6 coupon invalid, 7 sale stopped.
 */
final class InterCityActions {
	private InterCityActions() {
	}

	static void register(Server s) {
		for (JsonObject seed : State.rows("interCitySeed")) {
			JsonObject row = seed.deepCopy();
			row.remove("table");
			State.insert(State.str(seed, "table"), row);
		}
		s.on("/app_lineInfo/getIntercityLine", InterCityActions::intercityLine);
		s.on("/app_lineInfo/getIntercitySchedule", InterCityActions::schedule);
		s.on("/app_book/bookIntercityLine", InterCityActions::bookIntercity);
		// the app keeps the order number as its orderId
		s.on("/app_book/intercityLineCancelOrder", r -> {
			JsonObject o = State.find("orders", "orderNo", r.param("orderId"));
			if (o == null || !mine(o, r.user()) || !"0".equals(State.str(o, "state"))) return fail("0", "订单不能取消");
			State.delete("orders", o);
			return Server.obj("status", "1", "message", "订单已取消");
		});
		s.on("/app_lineInfo/getTranshipLine", InterCityActions::transhipLine);
		s.on("/app_book/bookTranship", InterCityActions::bookTranship);
		s.on("/app_ticket/showIntercityTicket", r -> ticket(r, "intercity"));
		s.on("/app_ticket/showTranshipTicket", r -> ticket(r, "tranship"));
	}

	/** The line with its stations (IntercityLineDetailBean keys); tip is the first class's time at the station. */
	private static Object intercityLine(Req r) {
		JsonObject line = line(r.param("lineCode"), "intercity");
		if (line == null) return fail("0", "暂无线路信息");
		List<String> ids = LineActions.stationIds(line);
		JsonObject cls = firstClass(line);
		JsonArray stations = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			JsonObject st = State.byId("stations", ids.get(i));
			stations.add(Server.obj("siteId", ids.get(i), "name", State.str(st, "name"), "baiduLat", num(st, "lat"),
					"baiduLng", num(st, "lng"), "type", i < num(line, "upStations") ? 1 : 2,
					"tip", cls == null ? "" : BookActions.boardTime(line, cls, i)));
		}
		return ok(Server.obj("intercityLine", Server.obj("id", State.str(line, "id"), "name", State.str(line, "name"),
				"bstationId", ids.get(0), "estationId", ids.get(ids.size() - 1)), "stations", stations));
	}

	/** The sale days the line runs and still sells: date, price, freeSeats, isbook (1 when the user holds a ticket). */
	private static Object schedule(Req r) {
		JsonObject line = line(r.param("lineCode"), "intercity");
		JsonObject cls = line == null ? null : firstClass(line);
		if (cls == null) return fail("0", "暂无排班");
		String uid = r.user() == null ? null : State.str(r.user(), "id");
		JsonArray out = new JsonArray();
		for (int d = 0; d < BookActions.SALE_DAYS; d++) {
			String date = BookActions.day(d), lcId = State.str(cls, "id") + "_" + date;
			if (!BookActions.runs(cls, date) || BookActions.stopped(line, cls, 0, date)) continue;
			boolean held = false;
			for (JsonObject t : State.where("tickets", "lineClassId", lcId)) {
				held |= State.str(t, "userId").equals(uid) && "0".equals(State.str(t, "state"));
			}
			out.add(Server.obj("date", date, "price", LineActions.fmt(num(cls, "price")),
					"freeSeats", Math.max(0, (int) num(cls, "seats") - BookActions.sold(lcId)), "isbook", held ? 1 : 0));
		}
		return ok(out);
	}

	/** num tickets (1 to 4) of the day date from bstationId to estationId: result orderId (= orderNo), orderNo, price (to pay). */
	private static Object bookIntercity(Req r) {
		JsonObject u = r.user();
		if (u == null) return fail("5", "请先登录");
		JsonObject line = line(r.param("lineId"), "intercity");
		JsonObject cls = line == null ? null : firstClass(line);
		if (cls == null) return fail("4", "线路信息错误");
		int[] be = ends(line, r);
		String date = r.param("date"), lcId = State.str(cls, "id") + "_" + date;
		int n = r.intParam("num", 0);
		if (!BookActions.inSale(date) || !BookActions.runs(cls, date) || n < 1 || n > 4) return fail("2", "班次已失效");
		if (BookActions.stopped(line, cls, be[0], date)) return fail("7", "不在购票时间内");
		if ((int) num(cls, "seats") - BookActions.sold(lcId) < n) return fail("3", "余票不足");
		JsonArray items = new JsonArray();
		for (int i = 0; i < n; i++) items.add(lcId);
		JsonObject o = order(u, line, be, items, num(cls, "price"), null, 0);
		return ok(Server.obj("orderId", State.str(o, "orderNo"), "orderNo", State.str(o, "orderNo"), "price", State.str(o, "due")));
	}

	/** The line as RouteSearchBean keys, for the ride bstationId to estationId (the whole line by default). */
	private static Object transhipLine(Req r) {
		JsonObject line = line(r.param("lineId"), "tranship");
		if (line == null) return fail("0", "暂无线路信息");
		List<String> ids = LineActions.stationIds(line);
		int[] be = ends(line, r);
		JsonObject cls = firstClass(line);
		boolean single = "SINGLE".equals(State.str(line, "lineSubType"));
		JsonArray stations = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			JsonObject st = State.byId("stations", ids.get(i));
			stations.add(Server.obj("id", ids.get(i), "name", State.str(st, "name"), "lng", State.str(st, "lng"),
					"lat", State.str(st, "lat"), "desc", State.str(st, "address"), "type", "1",
					"time", single && cls != null ? BookActions.boardTime(line, cls, i) : ""));
		}
		StringBuilder plates = new StringBuilder();
		for (JsonObject bus : State.where("buses", "lineId", State.str(line, "id"))) {
			plates.append(plates.length() > 0 ? "," : "").append(State.str(bus, "plateNo"));
		}
		return ok(Server.obj("lineId", State.str(line, "id"), "lineName", State.str(line, "name"),
				"lineSubType", State.str(line, "lineSubType"), "bstationId", ids.get(be[0]), "bstation", name(ids.get(be[0])),
				"estationId", ids.get(be[1]), "estation", name(ids.get(be[1])), "startTime", State.str(line, "startTime"),
				"endTime", State.str(line, "endTime"), "price", LineActions.fmt(num(line, "price")),
				"costTime", String.valueOf(minutes(line, ids.get(be[1])) - minutes(line, ids.get(be[0]))),
				"carNumbers", plates.toString(), "shareUrl", r.base + "/share/tranship?lineId=" + State.str(line, "id"),
				"stations", stations));
	}

	/**
	 * Today's ticket from bstationId to estationId, gifId an optional coupon of the user (category ""
	 * or "2"; common: at most its amount, once the price reaches useCondition; discount: amount is the
	 * rate in tenths; deduct: the whole price): result.order {orderNumber, realPrice (to pay),
	 * createTime, status ("1" when nothing was due)}.
	 */
	private static Object bookTranship(Req r) {
		JsonObject u = r.user();
		if (u == null) return fail("5", "请先登录");
		JsonObject line = line(r.param("lineId"), "tranship");
		JsonObject cls = line == null ? null : firstClass(line);
		if (cls == null) return fail("4", "线路信息错误");
		String lcId = State.str(cls, "id") + "_" + BookActions.day(0);
		if ((int) num(cls, "seats") - BookActions.sold(lcId) < 1) return fail("3", "余票不足");
		double price = num(line, "price"), deduction = 0;
		JsonObject c = null;
		if (!r.param("gifId").isEmpty()) {
			c = State.byId("coupons", r.param("gifId"));
			String type = State.str(c, "couponType"), category = State.str(c, "category");
			if (c == null || !mine(c, u) || !"usable".equals(CouponActions.state(c)) || !(category.isEmpty() || "2".equals(category))
					|| !"discount".equals(type) && !"deduct".equals(type) && price < num(c, "useCondition")) {
				return fail("6", "优惠券无效");
			}
			deduction = "discount".equals(type) ? price * (1 - num(c, "amount") / 10)
					: "deduct".equals(type) ? price : Math.min(price, num(c, "amount"));
		}
		JsonArray items = new JsonArray();
		items.add(lcId);
		JsonObject o = order(u, line, ends(line, r), items, price, c, deduction);
		return ok(Server.obj("order", Server.obj("orderNumber", State.str(o, "orderNo"), "realPrice", State.str(o, "due"),
				"createTime", State.str(o, "createTime"), "status", State.str(o, "state"))));
	}

	/**
	 * A ticket of the session's user on a line of kind (IntercityLineTicketDetailBean or
	 * TransferTicketDetailBean keys), or status "5" when not logged in. checkStatus: "0" until ticketMinutesBefore before departure,
	 * "1" until ticketMinutesAfter past the arrival (a circle line: past its endTime), then "2".
	 */
	private static Object ticket(Req r, String kind) {
		if (r.user() == null) return fail("5", "请先登录");
		JsonObject t = State.byId("tickets", r.param("ticketId"));
		JsonObject line = t == null ? null : line(State.str(t, "lineId"), kind);
		if (line == null || !mine(t, r.user())) return fail("0", "车票不存在");
		List<String> ids = LineActions.stationIds(line);
		String b = State.str(t, "bStationId"), e = State.str(t, "eStationId"), date = State.str(t, "date");
		int ride = minutes(line, e) - minutes(line, b);
		boolean circle = "CIRCLE".equals(State.str(line, "lineSubType"));
		String start = circle ? State.str(line, "startTime") : State.str(t, "time");
		String end = circle ? State.str(line, "endTime") : plus(start, ride);
		long now = System.currentTimeMillis(), dep = ms(date, start);
		JsonObject conf = State.config();
		String check = now < dep - num(conf, "ticketMinutesBefore") * 60000 ? "0"
				: now <= (circle ? ms(date, end) : dep + ride * 60000L) + num(conf, "ticketMinutesAfter") * 60000 ? "1" : "2";
		JsonObject bus = State.byId("buses", State.str(t, "busId"));
		JsonObject out = Server.obj("ticketId", State.str(t, "id"), "lineId", State.str(line, "id"),
				"lineName", State.str(line, "name"), "ticketDate", date, "startTime", start, "endTime", end,
				"status", State.str(t, "state"), "checkStatus", check, "price", State.str(t, "price"),
				"bstation", name(b), "estation", name(e), "bstationId", b, "estationId", e);
		JsonArray stations = new JsonArray();
		for (String id : ids) {
			JsonObject st = State.byId("stations", id);
			stations.add("intercity".equals(kind)
					? Server.obj("name", State.str(st, "name"), "type", id.equals(b) ? 1 : id.equals(e) ? 2 : 0,
							"baiduLat", num(st, "lat"), "baiduLng", num(st, "lng"), "tip", "")
					: Server.obj("id", id, "name", State.str(st, "name"), "lng", State.str(st, "lng"), "lat", State.str(st, "lat"),
							"type", "1", "desc", State.str(st, "address")));
		}
		out.add("stations", stations);
		if ("intercity".equals(kind)) {
			out.addProperty("lineType", "city_line");
			out.addProperty("verifyCode", String.format("%06d", Math.abs((State.str(t, "orderNo") + State.str(t, "id")).hashCode()) % 1000000));
			out.addProperty("bcity", State.str(line, "bcity"));
			out.addProperty("ecity", State.str(line, "ecity"));
			out.addProperty("carNumber", State.str(bus, "plateNo"));
			out.addProperty("refundStatus", "0".equals(State.str(t, "state")) && now < dep ? "0" : "1");
		} else {
			out.addProperty("lineBaseId", State.str(line, "id"));
			out.addProperty("lineSubType", State.str(line, "lineSubType"));
			out.addProperty("bgColor", "52ae48");
			out.addProperty("fontColor", "ffffff");
			out.addProperty("costTime", String.valueOf(ride));
			out.addProperty("alias", State.str(bus, "plateNo"));
			out.addProperty("bstationStatus", "1");
			out.addProperty("estationStatus", "1");
			out.addProperty("shareUrl", r.base + "/share/tranship?lineId=" + State.str(line, "id"));
			out.addProperty("commentNum", String.valueOf(State.where("comments", "ticketId", State.str(t, "id")).size()));
		}
		return ok(out);
	}

	/** A new unpaid order of the BookActions form; when the coupon leaves nothing due it is paid at once. */
	private static JsonObject order(JsonObject u, JsonObject line, int[] be, JsonArray items, double one, JsonObject coupon,
			double deduction) {
		List<String> ids = LineActions.stationIds(line);
		double amount = one * items.size();
		deduction = Math.min(amount, deduction);
		String id = State.nextId("orders");
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Integer.parseInt(id) % 10000);
		JsonObject o = State.insert("orders", Server.obj("id", id, "orderNo", no, "userId", State.str(u, "id"),
				"lineId", State.str(line, "id"), "slineId", LineActions.slineId(State.str(line, "id"), ids.get(be[0]), ids.get(be[1])),
				"items", items, "price", LineActions.fmt(one), "amount", money(amount),
				"couponId", coupon == null ? "" : State.str(coupon, "id"), "deduction", money(deduction),
				"due", money(amount - deduction), "state", "0", "createTime", MessageActions.now(), "kind", State.str(line, "kind")));
		if (amount - deduction <= 0) BookActions.paid(no);
		return o;
	}

	/** The line of that kind, or null. */
	private static JsonObject line(String id, String kind) {
		JsonObject line = State.byId("lines", id);
		return line != null && kind.equals(State.str(line, "kind")) ? line : null;
	}

	private static JsonObject firstClass(JsonObject line) {
		JsonObject first = null;
		for (JsonObject c : State.where("classes", "lineId", State.str(line, "id"))) {
			if (first == null || State.str(c, "departTime").compareTo(State.str(first, "departTime")) < 0) first = c;
		}
		return first;
	}

	/** Station indexes of bstationId and estationId: the first and last station when absent or out of order. */
	private static int[] ends(JsonObject line, Req r) {
		List<String> ids = LineActions.stationIds(line);
		int b = Math.max(0, ids.indexOf(r.param("bstationId"))), e = ids.indexOf(r.param("estationId"));
		return new int[] {b, e <= b ? ids.size() - 1 : e};
	}

	/** Minutes from the line's first station to stationId. */
	private static int minutes(JsonObject line, String stationId) {
		return line.getAsJsonArray("minutes").get(Math.max(0, LineActions.stationIds(line).indexOf(stationId))).getAsInt();
	}

	private static String plus(String hm, int minutes) {
		String[] p = hm.split(":");
		int t = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) + minutes;
		return String.format("%02d:%02d", t / 60 % 24, t % 60);
	}

	private static long ms(String date, String hm) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + hm).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static boolean mine(JsonObject row, JsonObject user) {
		return user != null && State.str(row, "userId").equals(State.str(user, "id"));
	}

	private static String name(String stationId) {
		return State.str(State.byId("stations", stationId), "name");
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

	private static JsonObject ok(Object result) {
		return Server.obj("status", "1", "message", "", "result", result);
	}

	private static JsonObject fail(String status, String message) {
		return Server.obj("status", status, "message", message);
	}
}
