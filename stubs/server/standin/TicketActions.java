// Stand-in backend (not the real server): e-tickets, refund, rebook, evaluation, orders, stations and bus positions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in backend: the tickets and orders that BookActions makes, as the ticket tab, the ticket
 * detail, refund, rebook, evaluation and the order screens see them.
 * <p>
 * A ticket's cid is its lineClassId. Rebooking marks the old ticket state "2" (its seat freed) and
 * makes a new ticket {@code rebookedFrom} the old one, shown as state "2" (rebooked, not again).
 * Refunding sets state "4" with {@code refundAmount}: the ticket's paid share less REFUND_FEE.
 * Writes {@code comments} rows {userId, phone, lineId, orderNo, ticketId, lineClassId, content,
 * star, advices, date}; reads {@code commentAdvices} {id, content}. A bus runs its classes
 * (table classes, busId) along its line's stations and minutes; its position is sent as GPS.
 */
final class TicketActions {
	static final double REFUND_FEE = 0.05;
	private static final String[] COLOURS = {"71d77f", "5aa9e6", "f6a04d", "e57373", "9575cd"};

	private TicketActions() {
	}

	static void register(Server s) {
		// type 1: usable tickets (earliest first), type 2: past or refunded ones (latest first)
		Server.Action list = r -> r.user() == null ? Server.obj("a1", "0")
				: Server.obj("a1", "1", "list", page(tickets(r.user(), r.intParam("type", 1) == 1), r, TicketActions::eticket));
		s.on("/app_book/getTicktListByV2_3", list);
		s.on("/app_ticket/showTicket_V2_3", TicketActions::show);
		// the commuter ticket detail and slide-to-open of the other version
		s.on("/app_ticket/showTicket", TicketActions::showCommuter);
		s.on("/app_ticket/openTicket", TicketActions::open);
		s.on("/app_ticket/changeTicketDetail_V2_1", r -> detail(r, t -> Server.obj("a1", State.str(t, "id"),
				"a2", State.str(t, "lineClassId"), "a3", State.str(t, "price"), "a4", State.str(t, "date"),
				"a5", week(State.str(t, "date")), "a6", rebookState(t))));
		s.on("/app_ticket/returnTicketDetail_V2_1", r -> detail(r, t -> Server.obj("a1", State.str(t, "id"),
				"a3", State.str(t, "price"), "a4", State.str(t, "date"), "a5", week(State.str(t, "date")), "a6", refundState(t))));
		s.on("/app_book/changeDateList", TicketActions::dates);
		s.on("/app_book/newChangeTicket", TicketActions::rebook);
		// a1 "1" refunded, "0" not logged in or a ticket not refundable
		s.on("/app_payNew/returnOrder", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String id : r.param("localIds").split(",")) {
				JsonObject t = State.byId("tickets", id.trim());
				if (r.user() == null || !mine(t, r.user()) || !State.str(t, "orderNo").equals(r.param("orderNo"))
						|| !"0".equals(refundState(t))) {
					return Server.obj("a1", "0");
				}
				l.add(t);
			}
			for (JsonObject t : l) {
				t.addProperty("refundAmount", money(paidShare(t) * (1 - REFUND_FEE)));
				t.addProperty("refundTime", MessageActions.now());
				t.addProperty("state", "4");
			}
			return Server.obj("a1", l.isEmpty() ? "0" : "1");
		});
		s.on("/app_book/getAdvincesOptionList", r -> {
			JsonArray l = new JsonArray();
			for (JsonObject a : State.rows("commentAdvices")) l.add(State.str(a, "content"));
			return Server.obj("list", l);
		});
		s.on("/app_book/orderCommentsV2", TicketActions::comment);
		// paid orders, latest first
		s.on("/app_book/getOrderListByV2_1", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : State.where("orders", "userId", State.str(u, "id"))) if ("1".equals(State.str(o, "state"))) l.add(o);
			l.sort((a, b) -> State.str(b, "createTime").compareTo(State.str(a, "createTime")));
			return Server.obj("a1", "1", "list", page(l, r, o -> {
				JsonObject ride = ride(o), t = first(o);
				return Server.obj("a1", State.str(o, "orderNo"), "a2", State.str(o, "createTime"), "a3", String.valueOf(active(o).size()),
						"a4", State.str(o, "amount"), "a5", State.str(o, "due"), "a6", State.str(t, "time"), "a7", State.str(ride, "a7"),
						"a8", State.str(ride, "a8"), "a9", State.str(ride, "a2"), "a10", State.str(ride, "a5"), "a11", State.str(ride, "a6"));
			}));
		});
		s.on("/app_book/getOrderInfoByV2_1", TicketActions::orderInfo);
		s.on("/app_lineInfo/getStationsByLineId", TicketActions::stations);
		s.on("/app_GPS/getBusPosition", r -> {
			JsonObject bus = State.find("buses", "plateNo", r.param("No"));
			JsonObject line = State.byId("lines", r.param("lineBaseId", State.str(bus, "lineId")));
			return bus == null || line == null ? Server.obj("lat", "0", "lon", "0") : position(bus, line);
		});
		// every bus of the line where position puts it
		s.on("/app_GPS/getTranshipBusPosition", r -> {
			JsonArray l = new JsonArray();
			JsonObject line = State.byId("lines", r.param("lineId"));
			for (JsonObject bus : line == null ? new ArrayList<JsonObject>() : State.where("buses", "lineId", r.param("lineId"))) {
				JsonObject p = position(bus, line);
				l.add(Server.obj("lat", p.get("lat"), "lon", p.get("lon"), "angle", p.get("angle"), "vehicleNo", State.str(bus, "plateNo")));
			}
			return Server.obj("list", l);
		});
		s.on("/app_GPS/getBusStation", r -> {
			JsonArray l = new JsonArray();
			JsonObject line = State.byId("lines", r.param("lineBaseId"));
			for (String id : line == null ? new ArrayList<String>() : LineActions.stationIds(line)) {
				JsonObject st = State.byId("stations", id);
				l.add(Server.obj("id", id, "lng", State.str(st, "lng"), "lat", State.str(st, "lat"), "stationName", State.str(st, "name")));
			}
			return l;
		});
		// the ticket list of the other version: the same rows
		s.on("/app_book/getNewTicketList", list);
	}

	/** The ticket as the ticket list shows it (EticketBean keys). */
	private static JsonObject eticket(JsonObject t) {
		JsonObject line = State.byId("lines", State.str(t, "lineId"));
		return Server.obj("a1", State.str(t, "lineClassId"), "a3", State.str(t, "orderNo"), "a4", State.str(t, "price"),
				"a5", shown(t), "a11", State.str(t, "date"), "a12", State.str(t, "time"), "a13", String.valueOf(comments(t)),
				"a14", name(LineActions.stationIds(line).get(0)), "a15", name(State.str(t, "bStationId")),
				"a16", name(State.str(t, "eStationId")), "a17", arrive(t));
	}

	/** OrderModel keys; a1 "0" not logged in, "2" no such ticket; a12 the day's colour while the ticket is issued. */
	private static Object show(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		JsonObject t = ticket(u, r.param("leaseOrderNo"), r.param("cid"));
		if (t == null) return Server.obj("a1", "2");
		String st = shown(t);
		long now = System.currentTimeMillis(), start = ms(t, State.str(t, "time"));
		boolean issued = ("0".equals(st) || "2".equals(st)) && now >= start - minutes("ticketMinutesBefore")
				&& now <= start + minutes("ticketMinutesAfter");
		JsonObject bus = State.byId("buses", State.str(t, "busId"));
		return Server.obj("a1", "1", "a2", State.str(t, "id"), "a3", State.str(t, "price"), "a4", st,
				"a6", name(State.str(t, "bStationId")), "a7", name(State.str(t, "eStationId")), "a8", State.str(t, "lineId"),
				"a9", State.str(t, "time"), "a10", State.str(t, "date"), "a11", State.str(bus, "plateNo"),
				"a12", issued ? colour(start) : "", "a13", String.valueOf(comments(t)),
				"a14", State.str(t, "slineId"));
	}

	/**
	 * The ticket as CommuterLineTicketDetailBean keys, in {status "1", result}; status "5" not logged
	 * in, "0" no such ticket. ticketStatus "0" before the check window, "1" in it (bgColor the day's
	 * colour), "2" after; openTime once the ticket is opened.
	 */
	private static Object showCommuter(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("status", "5", "message", "请先登录");
		JsonObject t = ticket(u, r.param("leaseOrderNo"), r.param("cid"));
		if (t == null) return Server.obj("status", "0", "message", "车票不存在");
		JsonObject line = State.byId("lines", State.str(t, "lineId")), bus = State.byId("buses", State.str(t, "busId"));
		long start = ms(t, State.str(t, "time"));
		String check = checkStatus(t), date = State.str(t, "date");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return Server.obj("status", "1", "message", "", "result", Server.obj("localId", State.str(t, "id"),
				"price", State.str(t, "price"), "status", shown(t), "ticketStatus", check, "bstation", name(State.str(t, "bStationId")),
				"estation", name(State.str(t, "eStationId")), "lineBaseId", State.str(t, "lineId"), "slineId", State.str(t, "slineId"),
				"lineName", State.str(line, "name"), "firstStation", name(LineActions.stationIds(line).get(0)),
				"orderDate", date, "orderStartTime", State.str(t, "time"), "startTime", State.str(t, "time"), "endTime", arrive(t),
				"checkTimeStart", f.format(new Date(start - minutes("ticketMinutesBefore"))),
				"checkTimeEnd", f.format(new Date(start + minutes("ticketMinutesAfter"))),
				"vehicleNumber", State.str(bus, "plateNo"), "bgColor", "1".equals(check) ? colour(start) : "", "fontColor", "ffffff",
				"count", String.valueOf(comments(t)), "changeStatus", rebookState(t), "returnStatus", refundState(t),
				"bstationStatus", "1", "estationStatus", "1", "resetTicket", "0", "openTime", State.str(t, "openTime"),
				"leaseOrderTime", State.str(t, "createTime"), "shareUrl", r.base + "/share?lineId=" + State.str(t, "lineId")));
	}

	/**
	 * Opens the ticket localId once, in its check window: status "1" with result.openTime; "5" not
	 * logged in, "0" refused (message why).
	 */
	private static Object open(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("status", "5", "message", "请先登录");
		JsonObject t = State.byId("tickets", r.param("localId"));
		if (t == null || !mine(t, u) || !live(t)) return Server.obj("status", "0", "message", "车票不存在");
		if ("4".equals(shown(t)) || !"1".equals(checkStatus(t))) return Server.obj("status", "0", "message", "不在检票时间内，不能开票");
		if (!State.str(t, "openTime").isEmpty()) return Server.obj("status", "0", "message", "车票已开过");
		t.addProperty("openTime", MessageActions.now());
		return Server.obj("status", "1", "message", "", "result", Server.obj("openTime", State.str(t, "openTime")));
	}

	/** "0" before the check window (ticketMinutesBefore before departure), "1" in it, "2" after (ticketMinutesAfter past it). */
	private static String checkStatus(JsonObject t) {
		long now = System.currentTimeMillis(), start = ms(t, State.str(t, "time"));
		return now < start - minutes("ticketMinutesBefore") ? "0" : now <= start + minutes("ticketMinutesAfter") ? "1" : "2";
	}

	/** The check-in colour of a departure's day. */
	private static String colour(long start) {
		return COLOURS[(int) (start / 86400000L % COLOURS.length)];
	}

	/**
	 * The order of a rebook or refund screen (a1 the order number, or "2" not logged in, "1" no such
	 * order or ticket) with the tickets it lists: the one localId for a refund, the order's live
	 * tickets for a rebook.
	 */
	private static Object detail(Req r, Function<JsonObject, JsonObject> row) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "2");
		JsonObject o = State.find("orders", "orderNo", r.param("orderNo"));
		JsonObject t = State.byId("tickets", r.param("localId"));
		if (o == null || !mine(o, u) || t == null || !State.str(t, "orderNo").equals(State.str(o, "orderNo"))) {
			return Server.obj("a1", "1");
		}
		boolean refund = r.path.contains("return");
		JsonArray list = new JsonArray();
		for (JsonObject x : refund ? java.util.Collections.singletonList(t) : active(o)) list.add(row.apply(x));
		JsonObject ride = ride(o);
		double share = paidShare(t);
		return Server.obj("a1", State.str(o, "orderNo"), "a2", State.str(ride, "a7"), "a3", State.str(ride, "a8"),
				"a4", State.str(t, "time"), "a5", State.str(o, "createTime"), "a6", refund ? State.str(t, "price") : String.valueOf(list.size()),
				"a7", refund ? String.valueOf(REFUND_FEE) : State.str(o, "amount"), "a8", refund ? money(share * (1 - REFUND_FEE)) : State.str(o, "due"),
				"a9", name(State.str(t, "bStationId")), "a10", name(State.str(t, "eStationId")), "a11", State.str(ride, "a2"), "list", list);
	}

	/** The days the order's class can be rebooked to: it runs, sale is open and a seat is free. */
	private static Object dates(Req r) {
		JsonObject o = State.find("orders", "orderNo", r.param("orderNo"));
		JsonObject t = o == null || r.user() == null || !mine(o, r.user()) ? null : first(o);
		if (t == null) return Server.obj("a1", "", "a2", "", "list", new JsonArray());
		JsonObject line = State.byId("lines", State.str(t, "lineId")), cls = State.byId("classes", State.str(t, "classId"));
		int b = LineActions.stationIds(line).indexOf(State.str(t, "bStationId"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int d = 0; d < BookActions.SALE_DAYS; d++) {
			String date = BookActions.day(d), lcId = State.str(cls, "id") + "_" + date;
			if (BookActions.runs(cls, date) && !BookActions.stopped(line, cls, b, date)
					&& BookActions.sold(lcId) < Integer.parseInt(State.str(cls, "seats"))) {
				l.add(Server.obj("a1", lcId, "a2", date, "a3", week(date)));
			}
		}
		return Server.obj("a1", State.str(line, "name"), "a2", State.str(t, "time"), "list", page(l, r, x -> x));
	}

	/**
	 * cids "localId@newLineClassId,...": a1 "1" done (a2 the last new cid), "2" not logged in,
	 * "3" no order, "4" a ticket not rebookable, "5" no seat, "6" a day not on sale, "7" bad request.
	 */
	private static Object rebook(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "2");
		JsonObject o = State.find("orders", "orderNo", r.param("orderNo"));
		if (o == null || !mine(o, u)) return Server.obj("a1", "3");
		List<String[]> pairs = new ArrayList<String[]>();
		for (String pair : r.param("cids").split(",")) {
			String[] p = pair.trim().split("@");
			JsonObject t = p.length == 2 ? State.byId("tickets", p[0]) : null;
			if (t == null || !State.str(t, "orderNo").equals(State.str(o, "orderNo"))) return Server.obj("a1", "7");
			if (!"0".equals(rebookState(t))) return Server.obj("a1", "4");
			String[] cd = p[1].split("_");
			JsonObject cls = cd.length == 2 ? State.byId("classes", cd[0]) : null;
			JsonObject line = State.byId("lines", State.str(t, "lineId"));
			if (cls == null || !State.str(cls, "lineId").equals(State.str(t, "lineId")) || !BookActions.inSale(cd[1])
					|| !BookActions.runs(cls, cd[1]) || cd[1].equals(State.str(t, "date"))
					|| BookActions.stopped(line, cls, LineActions.stationIds(line).indexOf(State.str(t, "bStationId")), cd[1])) {
				return Server.obj("a1", "6");
			}
			if (BookActions.sold(p[1]) >= Integer.parseInt(State.str(cls, "seats"))) return Server.obj("a1", "5");
			pairs.add(p);
		}
		if (pairs.isEmpty()) return Server.obj("a1", "7");
		for (String[] p : pairs) {
			JsonObject t = State.byId("tickets", p[0]), n = t.deepCopy();
			JsonObject line = State.byId("lines", State.str(t, "lineId")), cls = State.byId("classes", p[1].split("_")[0]);
			t.addProperty("state", "2");
			n.remove("id");
			n.addProperty("classId", State.str(cls, "id"));
			n.addProperty("lineClassId", p[1]);
			n.addProperty("date", p[1].split("_")[1]);
			n.addProperty("time", BookActions.boardTime(line, cls, LineActions.stationIds(line).indexOf(State.str(t, "bStationId"))));
			n.addProperty("busId", State.str(cls, "busId"));
			n.addProperty("rebookedFrom", State.str(t, "id"));
			n.addProperty("createTime", MessageActions.now());
			State.insert("tickets", n);
		}
		return Server.obj("a1", "1", "a2", pairs.get(pairs.size() - 1)[1]);
	}

	/**
	 * a1 "2" saved; "0" not logged in, "1" refused (refunded ticket or no star), "3" already
	 * commented, "4" the ride has not ended, "5" no such ticket, "6" text over 200 characters.
	 */
	private static Object comment(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		JsonObject t = ticket(u, r.param("orderNo"), r.param("lineClassId"));
		int star = r.intParam("starPoint", 0);
		if (t == null) return Server.obj("a1", "5");
		if (star < 1 || star > 5 || "4".equals(shown(t))) return Server.obj("a1", "1");
		if (System.currentTimeMillis() < arriveMs(t)) return Server.obj("a1", "4");
		if (comments(t) > 0) return Server.obj("a1", "3");
		if (r.param("context").length() > 200) return Server.obj("a1", "6");
		State.insert("comments", Server.obj("userId", State.str(u, "id"), "phone", State.str(u, "phone"), "lineId", State.str(t, "lineId"),
				"orderNo", State.str(t, "orderNo"), "ticketId", State.str(t, "id"), "lineClassId", State.str(t, "lineClassId"),
				"content", r.param("context"), "star", String.valueOf(star), "advices", r.param("advinces"),
				"date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return Server.obj("a1", "2");
	}

	/** OrderDetailsBean keys, or an empty reply; a13 "3" once no ticket of the order is usable. */
	private static Object orderInfo(Req r) {
		JsonObject o = State.find("orders", "orderNo", r.param("orderNo"));
		if (o == null || r.user() == null || !mine(o, r.user())) return "";
		JsonObject ride = ride(o);
		JsonArray list = new JsonArray();
		boolean done = true;
		for (JsonObject t : active(o)) {
			list.add(Server.obj("a1", State.str(t, "id"), "a2", State.str(t, "date"), "a3", shown(t)));
			done &= !usable(t);
		}
		return Server.obj("a1", State.str(o, "orderNo"), "a2", State.str(o, "createTime"), "a3", State.str(o, "amount"),
				"a4", State.str(o, "due"), "a5", State.str(first(o), "time"), "a6", State.str(ride, "a7"), "a7", State.str(ride, "a8"),
				"a8", State.str(ride, "a2"), "a9", State.str(ride, "a5"), "a10", State.str(ride, "a6"), "a11", State.str(o, "lineId"),
				"a12", State.str(o, "slineId"), "a13", done ? "3" : "1", "list", list);
	}

	/** The line's stations (StationBean keys and LinestationBean keys); a5 "1" boarding, "2" the terminus. */
	private static Object stations(Req r) {
		JsonArray out = new JsonArray();
		JsonObject line = State.byId("lines", r.param("lineId"));
		if (line == null) return out;
		List<String> ids = LineActions.stationIds(line);
		for (int i = 0; i < ids.size(); i++) {
			JsonObject st = State.byId("stations", ids.get(i));
			out.add(Server.obj("a1", ids.get(i), "a2", State.str(st, "name"), "a3", State.str(st, "lng"), "a4", State.str(st, "lat"),
					"a5", i < ids.size() - 1 ? "1" : "2", "id", ids.get(i), "stationName", State.str(st, "name"),
					"stationLongitude", State.str(st, "lng"), "stationLatitude", State.str(st, "lat"),
					"stationAddress", State.str(st, "address"), "platformNum", ""));
		}
		return out;
	}

	/**
	 * Where the bus is (RouteGPSBean keys, lat/lon as GPS): on the way along the line during one of
	 * its classes today, else waiting at the first station of its next class or at the terminus.
	 */
	private static JsonObject position(JsonObject bus, JsonObject line) {
		JsonArray m = line.getAsJsonArray("minutes");
		int last = m.get(m.size() - 1).getAsInt();
		double now = (System.currentTimeMillis() - ms(null, "00:00")) / 60000.0, t = last;
		Double next = null;
		for (JsonObject c : State.where("classes", "lineId", State.str(line, "id"))) {
			if (!State.str(c, "busId").equals(State.str(bus, "id")) || !BookActions.runs(c, BookActions.day(0))) continue;
			String[] hm = State.str(c, "departTime").split(":");
			double dep = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
			if (now >= dep && now <= dep + last) t = now - dep;
			else if (now < dep && (next == null || dep < next)) next = dep;
		}
		if (t == last && next != null) t = 0;
		List<String> ids = LineActions.stationIds(line);
		int i = 0;
		while (i < ids.size() - 2 && t > m.get(i + 1).getAsInt()) i++;
		double[] p = ll(ids.get(i)), q = ll(ids.get(i + 1));
		double span = m.get(i + 1).getAsInt() - m.get(i).getAsInt(), f = span <= 0 ? 0 : Math.min(1, (t - m.get(i).getAsInt()) / span);
		double[] gps = toGps(p[0] + (q[0] - p[0]) * f, p[1] + (q[1] - p[1]) * f);
		boolean moving = t > 0 && t < last;
		double angle = Math.toDegrees(Math.atan2(q[1] - p[1], q[0] - p[0]));
		return Server.obj("lat", String.valueOf(gps[0]), "lon", String.valueOf(gps[1]),
				"speed", moving && span > 0 ? String.valueOf(Math.round(LineActions.dist(p, q) / span * 60)) : "0",
				"angle", String.valueOf(Math.round((angle + 360) % 360)), "busNumber", State.str(bus, "plateNo"),
				"time", MessageActions.now());
	}

	/** BD-09 (the stations' coordinates) to WGS-84, inverting the converter's shift by iteration. */
	static double[] toGps(double lat, double lng) {
		double[] g = {lat, lng};
		for (int k = 0; k < 4; k++) {
			double[] b = toBd(g[0], g[1]);
			g[0] += lat - b[0];
			g[1] += lng - b[1];
		}
		return g;
	}

	/** WGS-84 to BD-09: the published GCJ-02 shift, then the BD-09 one. */
	private static double[] toBd(double lat, double lng) {
		double x = lng - 105.0, y = lat - 35.0, rad = lat / 180.0 * Math.PI;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		double c = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLat += c + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		dLng += c + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double magic = 1 - 0.00669342162296594323 * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		double gLat = lat + dLat * 180.0 / (6378245.0 * (1 - 0.00669342162296594323) / (magic * sq) * Math.PI);
		double gLng = lng + dLng * 180.0 / (6378245.0 / sq * Math.cos(rad) * Math.PI);
		double xp = Math.PI * 3000.0 / 180.0, z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xp);
		double th = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xp);
		return new double[] {z * Math.sin(th) + 0.006, z * Math.cos(th) + 0.0065};
	}

	/** The user's live tickets of one kind: usable (earliest first) or not (latest first). */
	private static List<JsonObject> tickets(JsonObject u, boolean usable) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : State.where("tickets", "userId", State.str(u, "id"))) if (live(t) && usable(t) == usable) l.add(t);
		l.sort((a, b) -> (usable ? 1 : -1) * (State.str(a, "date") + State.str(a, "time")).compareTo(State.str(b, "date") + State.str(b, "time")));
		return l;
	}

	/** The user's live ticket of orderNo on lineClassId, or null. */
	private static JsonObject ticket(JsonObject u, String orderNo, String cid) {
		for (JsonObject t : State.where("tickets", "orderNo", orderNo)) {
			if (live(t) && mine(t, u) && State.str(t, "lineClassId").equals(cid)) return t;
		}
		return null;
	}

	private static List<JsonObject> active(JsonObject order) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : State.where("tickets", "orderNo", State.str(order, "orderNo"))) if (live(t)) l.add(t);
		l.sort((a, b) -> State.str(a, "date").compareTo(State.str(b, "date")));
		return l;
	}

	private static JsonObject first(JsonObject order) {
		List<JsonObject> l = active(order);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Not the old half of a rebooking. */
	static boolean live(JsonObject t) {
		return !"2".equals(State.str(t, "state"));
	}

	/** Not refunded and not over: until ticketMinutesAfter past its arrival. */
	private static boolean usable(JsonObject t) {
		return !"4".equals(State.str(t, "state")) && System.currentTimeMillis() <= arriveMs(t) + minutes("ticketMinutesAfter");
	}

	/** The state the screens see: a rebooked ticket's new half is "2". */
	private static String shown(JsonObject t) {
		String st = State.str(t, "state");
		return "0".equals(st) && !State.str(t, "rebookedFrom").isEmpty() ? "2" : st;
	}

	/** "0" rebookable; 1 rebooked already, 2 refunded, 3 departed, 5 being handled. */
	private static String rebookState(JsonObject t) {
		String st = shown(t);
		if ("4".equals(st)) return "2";
		if ("1".equals(st) || "3".equals(st)) return "5";
		if ("2".equals(st)) return "1";
		return System.currentTimeMillis() >= ms(t, State.str(t, "time")) ? "3" : "0";
	}

	/** "0" refundable; 1 refunded, 2 departed, 4 being handled. */
	private static String refundState(JsonObject t) {
		String st = shown(t);
		if ("4".equals(st)) return "1";
		if ("1".equals(st) || "3".equals(st)) return "4";
		return System.currentTimeMillis() >= ms(t, State.str(t, "time")) ? "2" : "0";
	}

	/** What the ticket cost after the order's coupon: its price times due / amount. */
	private static double paidShare(JsonObject t) {
		JsonObject o = State.find("orders", "orderNo", State.str(t, "orderNo"));
		double price = num(t, "price"), amount = num(o, "amount");
		return amount <= 0 ? price : price * num(o, "due") / amount;
	}

	/** The order's ride as LineActions.ride gives it (a2 origin, a5 board, a6 alight, a7 km, a8 minutes). */
	private static JsonObject ride(JsonObject o) {
		JsonObject line = State.byId("lines", State.str(o, "lineId"));
		int[] be = BookActions.ends(line, State.str(o, "slineId"));
		return LineActions.ride(line, be[0], be[1]);
	}

	/** The ticket's arrival "HH:mm" at its alighting station. */
	private static String arrive(JsonObject t) {
		JsonObject line = State.byId("lines", State.str(t, "lineId"));
		List<String> ids = LineActions.stationIds(line);
		JsonArray m = line.getAsJsonArray("minutes");
		String[] hm = State.str(t, "time").split(":");
		int min = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + m.get(ids.indexOf(State.str(t, "eStationId"))).getAsInt()
				- m.get(ids.indexOf(State.str(t, "bStationId"))).getAsInt();
		return String.format("%02d:%02d", min / 60 % 24, min % 60);
	}

	/** Epoch ms of the ticket's arrival (past midnight when the ride crosses it). */
	private static long arriveMs(JsonObject t) {
		long ms = ms(t, arrive(t));
		return ms < ms(t, State.str(t, "time")) ? ms + 86400000L : ms;
	}

	/** Epoch ms of the ticket's date (today for null) at "HH:mm". */
	private static long ms(JsonObject t, String hm) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((t == null ? BookActions.day(0) : State.str(t, "date")) + " " + hm).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static long minutes(String configKey) {
		return (long) (num(State.config(), configKey) * 60000);
	}

	private static int comments(JsonObject t) {
		return State.where("comments", "ticketId", State.str(t, "id")).size();
	}

	private static boolean mine(JsonObject row, JsonObject u) {
		return row != null && State.str(row, "userId").equals(State.str(u, "id"));
	}

	private static JsonArray page(List<JsonObject> l, Req r, Function<JsonObject, JsonObject> row) {
		int size = Math.max(1, r.intParam("pageSize", 5));
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, r.intParam("currentPage", 0)) * size; i < l.size() && out.size() < size; i++) out.add(row.apply(l.get(i)));
		return out;
	}

	private static String week(String date) {
		int w = BookActions.weekday(date);
		return w < 1 ? "" : "周" + "一二三四五六日".charAt(w - 1);
	}

	private static String name(String stationId) {
		return State.str(State.byId("stations", stationId), "name");
	}

	private static double[] ll(String stationId) {
		JsonObject st = State.byId("stations", stationId);
		return new double[] {num(st, "lat"), num(st, "lng")};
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
