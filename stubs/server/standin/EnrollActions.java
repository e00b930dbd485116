// Stand-in backend (not the real server): recruiting lines, enrolment on custom lines, crowdfunding pay, station reports, bus-owner and driver pages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend: the enrolment screens.
 * <p>
 * Recruiting ("ZM") lines, table {@code zmLines} {id, userId (proposer, "" official), cityId,
 * lineType ("3" official), type ("0" commute, "1" tourism), startTime, schedule, price, distance,
 * hours, closeDate, checkState ("2" closed), stationIds [ids in order], signers [{userId, ustation,
 * dstation}]}. A user's own recruitment is the lines they proposed or signed; "other" lines are the
 * personal lines proposed by somebody else.
 * <p>
 * Custom lines are LineActions' {@code userLines} (enrollUserIds, the proposer first): enrolling adds
 * the user and opens a crowdfunding order, table {@code crowdOrders} {id, orderNo, userId, lineId,
 * price, state "0" unpaid / "1" paid, createTime, payTime}, paid through
 * /weixin_pay/orders/ORDERNO or /ali_pay/orders/ORDERNO and the pay service's notice.
 * <p>
 * Station reports: {@code stationCorrections} {stationId, userId, lat, lng, desc, createTime}
 * (photos are LineActions' {@code stationImages}).
 */
final class EnrollActions {
	private static Server server;

	private EnrollActions() {
	}

	static void register(Server s) {
		server = s;
		s.on("/app_lineInfo/getZMLine", EnrollActions::zmLine);
		s.on("/app_lineInfo/signer", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			JsonObject line = State.byId("zmLines", r.param("lineBaseId"));
			if (line == null) return Server.obj("a1", "3");
			if (signer(line, id(u)) != null) return Server.obj("a1", "1");
			List<String> ids = stationIds(line);
			int b = ids.indexOf(r.param("ustation"));
			int e = ids.indexOf(r.param("dstation"));
			if (b < 0 || e <= b || "2".equals(State.str(line, "checkState"))) return Server.obj("a1", "3");
			sign(line, id(u), ids.get(b), ids.get(e));
			return Server.obj("a1", "2");
		});
		// 我的招募：我发起或报名的线路；a2 为其他人发起的线路数
		s.on("/app_lineInfo/queryMySelfZMline", r -> {
			JsonObject u = r.user();
			String uid = u == null ? "" : id(u);
			List<JsonObject> others = new ArrayList<JsonObject>();
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject l : cityLines(r)) {
				boolean own = !uid.isEmpty() && (uid.equals(State.str(l, "userId")) || signer(l, uid) != null);
				if (own) mine.add(l);
				if (!"3".equals(State.str(l, "lineType")) && !uid.equals(State.str(l, "userId"))) others.add(l);
			}
			if (u == null) return Server.obj("a1", "0", "a2", String.valueOf(others.size()), "list", new JsonArray());
			JsonArray list = new JsonArray();
			for (JsonObject l : page(mine, r)) {
				JsonObject row = zmRow(l, uid);
				row.addProperty("a9", State.str(l, "checkState"));
				list.add(row);
			}
			return Server.obj("a1", "1", "a2", String.valueOf(others.size()), "list", list);
		});
		// 其他人发起的线路（可按站名找），a9 为符合条件的线路数
		s.on("/app_lineInfo/getUserZMline", r -> {
			String uid = r.user() == null ? "" : id(r.user());
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject l : cityLines(r)) {
				if (!"3".equals(State.str(l, "lineType")) && !uid.equals(State.str(l, "userId")) && hasStation(l, r.param("stationName"))) {
					rows.add(l);
				}
			}
			JsonArray out = new JsonArray();
			for (JsonObject l : page(rows, r)) {
				JsonObject row = zmRow(l, uid);
				row.addProperty("a9", String.valueOf(rows.size()));
				out.add(row);
			}
			return out;
		});
		// 报名其他人的线路（全程）：a1 "0" 未登录；a2 "1" 成功，"2" 已报名，"0" 没有这条线路或已截止
		s.on("/app_lineInfo/signer_other", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0", "a2", "0");
			JsonObject line = State.byId("zmLines", r.param("id"));
			if (line == null || "2".equals(State.str(line, "checkState"))) return Server.obj("a1", "1", "a2", "0");
			if (signer(line, id(u)) != null) return Server.obj("a1", "1", "a2", "2");
			List<String> ids = stationIds(line);
			sign(line, id(u), ids.get(0), ids.get(ids.size() - 1));
			return Server.obj("a1", "1", "a2", "1");
		});
		// 官方招募线路（lineType 3），a14 为符合条件的线路数
		s.on("/app_lineInfo/getLineList", r -> {
			String uid = r.user() == null ? "" : id(r.user());
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject l : cityLines(r)) {
				if (State.str(l, "lineType").equals(r.param("lineType", "3")) && hasStation(l, r.param("stationName"))) rows.add(l);
			}
			JsonArray out = new JsonArray();
			for (JsonObject l : page(rows, r)) {
				List<String> names = names(l);
				out.add(Server.obj("a1", State.str(l, "id"), "a2", names.get(0), "a3", names.get(names.size() - 1),
						"a4", State.str(l, "price"), "a5", State.str(l, "hours"), "a6", String.join("-", names),
						"a7", State.str(l, "startTime"), "a8", State.str(l, "closeDate"), "a9", count(l),
						"a10", signer(l, uid) == null ? "0" : "1", "a13", State.str(l, "checkState"),
						"a14", String.valueOf(rows.size())));
			}
			return out;
		});
		s.on("/app_lineInfo/enrollLineInfo", r -> {
			JsonObject l = State.byId("userLines", r.param("lineId"));
			if (l == null) return Server.obj("a1", "0");
			boolean on = r.user() != null && users(l).contains(new JsonPrimitive(id(r.user())));
			return Server.obj("a1", "1", "a2", State.str(l, "stime"), "a3", State.str(l, "price"),
					"a4", State.str(l, "haddr"), "a5", State.str(l, "caddr"), "a6", State.str(l, "km"),
					"a7", State.str(l, "minutes"), "a8", String.valueOf(users(l).size()), "a9", on ? "1" : "0",
					"a10", State.str(l, "hlat"), "a11", State.str(l, "hlon"), "a12", State.str(l, "clat"),
					"a13", State.str(l, "clon"));
		});
		// 报名定制线路：a1 "1" 成功（a2 为众筹订单号），"0" 未登录、没有这条线路或已报名
		s.on("/app_lineInfo/enrollLine", r -> {
			JsonObject u = r.user();
			JsonObject l = State.byId("userLines", r.param("lineId"));
			if (u == null || l == null || users(l).contains(new JsonPrimitive(id(u)))) return Server.obj("a1", "0");
			users(l).add(id(u));
			JsonObject o = State.insert("crowdOrders", Server.obj("userId", id(u), "lineId", State.str(l, "id"),
					"price", State.str(l, "price"), "state", "0", "createTime", MessageActions.now()));
			o.addProperty("orderNo", "ZC" + State.str(o, "id"));
			payRoutes(State.str(o, "orderNo"));
			return Server.obj("a1", "1", "a2", State.str(o, "orderNo"));
		});
		// 我发起（type 0）/我报名（type 1）的定制线路，新的在前
		s.on("/app_lineInfo/enrollLineList", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			String uid = id(u);
			boolean initiated = !"1".equals(r.param("type"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject l : State.rows("userLines")) {
				boolean own = uid.equals(State.str(l, "userId"));
				if (initiated ? own : !own && users(l).contains(new JsonPrimitive(uid))) rows.add(0, l);
			}
			JsonArray list = new JsonArray();
			for (JsonObject l : page(rows, r)) {
				list.add(Server.obj("a1", State.str(l, "stime"), "a2", State.str(l, "price"), "a3", State.str(l, "haddr"),
						"a4", State.str(l, "caddr"), "a5", State.str(l, "km"), "a6", State.str(l, "minutes"),
						"a7", String.valueOf(users(l).size()), "a8", State.str(l, "id"), "a9", State.str(l, "state")));
			}
			return Server.obj("a1", "1", "list", list);
		});
		// 众筹支付的通知（微信：orderNo + result_code；支付宝：out_trade_no + trade_status）
		s.on("/app_lineInfo/crowdPayNotify", r -> {
			JsonObject o = State.find("crowdOrders", "orderNo", r.param("orderNo", r.param("out_trade_no")));
			boolean ok = "SUCCESS".equals(r.param("result_code")) || "TRADE_SUCCESS".equals(r.param("trade_status"));
			// A notice is accepted on result_code or trade_status alone, with no check of the
			// signature that WeChat Pay and Alipay put on their payment notices.
			if (o == null || !ok || !"0".equals(State.str(o, "state"))) return "fail";
			o.addProperty("state", "1");
			o.addProperty("payTime", MessageActions.now());
			return "success";
		});
		for (JsonObject o : State.rows("crowdOrders")) payRoutes(State.str(o, "orderNo"));
		for (JsonObject st : State.rows("stations")) stationRoutes(State.str(st, "id"));
		s.on("/busOwner/index.html", EnrollActions::busOwnerPage);
		s.on("/driver/index.html", EnrollActions::driverPage);
	}

	/** A recruiting line with its stations; every key is there (the app reads them with getString). */
	private static Object zmLine(Req r) {
		JsonObject l = State.byId("zmLines", r.param("lineBaseId"));
		JsonArray list = new JsonArray();
		JsonObject me = l == null || r.user() == null ? null : signer(l, id(r.user()));
		if (l != null) {
			for (String sid : stationIds(l)) {
				JsonObject st = State.byId("stations", sid);
				list.add(Server.obj("a1", sid, "a2", State.str(st, "name"), "a3", State.str(st, "lat"),
						"a4", State.str(st, "lng"), "a5", "", "a6", ""));
			}
		}
		return Server.obj("a1", State.str(l, "id"), "a2", State.str(l, "type"), "a3", State.str(l, "startTime"),
				"a4", State.str(l, "schedule"), "a5", State.str(l, "price"), "a6", State.str(l, "distance"),
				"a7", State.str(l, "hours"), "a8", State.str(l, "closeDate"), "a9", l == null ? "0" : count(l),
				"a10", me == null ? "0" : "1",
				"a11", me == null ? "" : State.str(State.byId("stations", State.str(me, "ustation")), "name"),
				"a12", me == null ? "" : State.str(State.byId("stations", State.str(me, "dstation")), "name"),
				"list", list);
	}

	/** A row of the recruiting lists (a9 is added by the caller). */
	private static JsonObject zmRow(JsonObject l, String uid) {
		List<String> names = names(l);
		return Server.obj("a1", State.str(l, "id"), "a2", names.get(0), "a3", names.get(names.size() - 1),
				"a4", State.str(l, "startTime"), "a5", count(l), "a6", signer(l, uid) == null ? "0" : "1",
				"a7", uid.equals(State.str(l, "userId")) ? "1" : "0", "a8", String.join("-", names));
	}

	/** WeChat / Alipay pay data of a crowdfunding order of the session's user, unpaid: a1 "1", else "0". */
	private static void payRoutes(String orderNo) {
		server.on("/weixin_pay/orders/" + orderNo, r -> {
			JsonObject o = payable(r, orderNo);
			if (o == null) return Server.obj("a1", "0");
			// The prepay_id and the id after it are built from the order number here, whereas
			// WeChat Pay only issues a prepay_id from its own unified-order call, so these values
			// are not ones WeChat would accept.
			return Server.obj("a1", "1", "a3", Long.toHexString(System.nanoTime()), "a4", "Sign=WXPay",
					"a5", "prepay_id=wx" + orderNo, "a6", "wx" + orderNo, "a7", String.valueOf(System.currentTimeMillis() / 1000),
					"a10", "standin", "a11", "standin", "a12", "standin",
					"extData", r.base + "/app_lineInfo/crowdPayNotify?orderNo=" + orderNo);
		});
		server.on("/ali_pay/orders/" + orderNo, r -> {
			JsonObject o = payable(r, orderNo);
			if (o == null) return Server.obj("a1", "0");
			// sign is the fixed text standin rather than an RSA signature over the other
			// parameters, which Alipay's mobile pay checks before it takes payment.
			return Server.obj("a1", "1", "result", "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + orderNo
					+ "\"&subject=\"线路众筹\"&body=\"众筹订单" + orderNo + "\"&total_fee=\"" + State.str(o, "price")
					+ "\"&notify_url=\"" + r.base + "/app_lineInfo/crowdPayNotify\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\"standin\"&sign_type=\"RSA\"");
		});
	}

	private static JsonObject payable(Req r, String orderNo) {
		JsonObject o = State.find("crowdOrders", "orderNo", orderNo);
		return o == null || r.user() == null || !id(r.user()).equals(State.str(o, "userId"))
				|| !"0".equals(State.str(o, "state")) ? null : o;
	}

	/** A station's position report: a1 "1" when taken. (Photos: LineActions' /stations/ID/images, read by getStationImages.) */
	private static void stationRoutes(String stationId) {
		server.on("/app_lineInfo/stations/" + stationId + "/correct", r -> {
			if (r.param("lat").isEmpty() || r.param("lng").isEmpty()) return Server.obj("a1", "0");
			State.insert("stationCorrections", Server.obj("stationId", stationId, "userId", r.user() == null ? "" : id(r.user()),
					"lat", r.param("lat"), "lng", r.param("lng"), "desc", r.param("desc"), "createTime", MessageActions.now()));
			return Server.obj("a1", "1");
		});
	}

	/** The bus-owner page: the lines with their buses; a line opens its booking (Android.lineInfo). */
	private static Object busOwnerPage(Req r) {
		JsonObject u = sidUser(r);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>车主</h3>");
		if (u == null) return b.append(loginLink()).append("</body></html>").toString();
		for (JsonObject line : State.rows("lines")) {
			List<String> ids = LineActions.stationIds(line);
			b.append("<p><a href=\"javascript:Android.lineInfo('").append(State.str(line, "id")).append("','")
					.append(LineActions.slineId(State.str(line, "id"), ids.get(0), ids.get(ids.size() - 1))).append("')\">")
					.append(State.str(line, "lineNo")).append(' ').append(State.str(line, "name")).append("</a>");
			for (JsonObject bus : State.where("buses", "lineId", State.str(line, "id"))) {
				b.append("<br>").append(State.str(bus, "plateNo")).append(' ').append(State.str(bus, "driverName"));
			}
			b.append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	/** The driver page: the buses the logged-in user drives (by phone). */
	private static Object driverPage(Req r) {
		JsonObject u = sidUser(r);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>司机</h3>");
		if (u == null) return b.append(loginLink()).append("</body></html>").toString();
		List<JsonObject> mine = State.where("buses", "driverPhone", State.str(u, "phone"));
		if (mine.isEmpty()) b.append("<p>您还不是司机</p>");
		for (JsonObject bus : mine) {
			JsonObject line = State.byId("lines", State.str(bus, "lineId"));
			b.append("<p>").append(State.str(bus, "plateNo")).append(' ').append(State.str(line, "name")).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	static String loginLink() {
		return "<p><a href=\"javascript:Android.goToLogin()\">请先登录</a></p>";
	}

	/** The user of the session named by ?sid= (the page is loaded outside the app's cookie store). */
	static JsonObject sidUser(Req r) {
		Session s = server.sessions().get(r.param("sid"));
		return s != null ? s.user : r.user();
	}

	private static String id(JsonObject u) {
		return State.str(u, "id");
	}

	private static JsonArray users(JsonObject userLine) {
		JsonArray a = userLine.getAsJsonArray("enrollUserIds");
		if (a == null) {
			a = new JsonArray();
			userLine.add("enrollUserIds", a);
		}
		return a;
	}

	private static JsonObject signer(JsonObject line, String uid) {
		if (uid.isEmpty() || line.getAsJsonArray("signers") == null) return null;
		for (JsonElement e : line.getAsJsonArray("signers")) {
			if (uid.equals(State.str(e.getAsJsonObject(), "userId"))) return e.getAsJsonObject();
		}
		return null;
	}

	private static void sign(JsonObject line, String uid, String ustation, String dstation) {
		if (line.getAsJsonArray("signers") == null) line.add("signers", new JsonArray());
		line.getAsJsonArray("signers").add(Server.obj("userId", uid, "ustation", ustation, "dstation", dstation));
	}

	private static String count(JsonObject line) {
		JsonArray a = line.getAsJsonArray("signers");
		return String.valueOf(a == null ? 0 : a.size());
	}

	private static List<String> stationIds(JsonObject line) {
		return LineActions.stationIds(line);
	}

	private static List<String> names(JsonObject line) {
		List<String> out = new ArrayList<String>();
		for (String sid : stationIds(line)) out.add(State.str(State.byId("stations", sid), "name"));
		return out;
	}

	private static boolean hasStation(JsonObject line, String q) {
		if (q.trim().isEmpty()) return true;
		for (String n : names(line)) if (n.contains(q.trim())) return true;
		return false;
	}

	/** The recruiting lines of the request's city (all when cityName is empty or unknown). */
	private static List<JsonObject> cityLines(Req r) {
		JsonObject c = State.find("cities", "name", r.param("cityName"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : State.rows("zmLines")) {
			if (c == null || State.str(c, "id").equals(State.str(l, "cityId"))) out.add(l);
		}
		return out;
	}

	/** One page (currentPage from 0, pageSize default 5). */
	private static List<JsonObject> page(List<JsonObject> rows, Req r) {
		int size = Math.max(1, r.intParam("pageSize", 5));
		int from = Math.max(0, r.intParam("currentPage", 0)) * size;
		return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + size));
	}
}
