// Stand-in backend (not the real server): lines, stations, search, custom line requests, cities, station photos.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: line search (booking lines "1" from tables lines/classes/stations, custom lines
 * "2" from table userLines), history, station search, custom line requests, cities.
 * <p>
 * Tables written here: {@code slines} {id, lineId, bStationId, eStationId}: a ride on a line from
 * one station to a later one; its id is the app's slineId (lineBaseId is the line id).
 * {@code userLines} {id, userId, cityId, stime, xtime, haddr, caddr, hlat, hlon, clat, clon, km,
 * minutes, price, state ("0" applying), enrollUserIds [user ids, the proposer first], createTime}:
 * the custom lines proposed with addUserLine; their id is the app's lineId of an enrollable line.
 * {@code stationImages} {id, stationId, userId, file, desc, createTime}: photo file names uploaded
 * for a station (the bytes are dropped), listed by getStationImages. Also the bus-arrival stations.
 * History reads the paid rows (state "1") of table {@code orders} {userId, lineId, slineId, price}, newest last.
 */
final class LineActions {
	/** A station this close to a searched point (km) counts as near it. */
	static final double NEAR_KM = 3.0;

	private LineActions() {
	}

	static void register(Server s) {
		// a1 "0" shows the home promo; config "stopAd" (absent = "1") steers it.
		s.on("/app_carpooling/isStopAd", r -> Server.obj("a1", orDefault(State.str(State.config(), "stopAd"), "1")));
		s.on("/app_lineInfo/getCityList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : State.where("cities", "opened", "1")) out.add(Server.obj("a1", State.str(c, "name")));
			return out;
		});
		s.on("/app_stationMap/queryStationsByStation", LineActions::stations);
		s.on("/app_lineInfo/queryLineAndUserAppListByPage", LineActions::search);
		s.on("/app_lineInfo/getApplicationLineList", LineActions::applicationLines);
		s.on("/app_lineInfo/getHistoryLine", LineActions::history);
		s.on("/app_lineInfo/addUserLine", LineActions::addUserLine);
		s.on("/app_lineInfo/getBusPosition", LineActions::busAt);
		s.on("/app_lineInfo/getStationImages", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject p : State.where("stationImages", "stationId", r.param("stationId"))) {
				out.add(Server.obj("a1", r.base + "/app_lineInfo/stations/" + State.str(p, "stationId") + "/images/" + State.str(p, "file")));
			}
			return out;
		});
		// the upload path holds the station id, so each station gets its own route
		for (JsonObject st : State.rows("stations")) {
			String id = State.str(st, "id");
			s.on("/app_lineInfo/stations/" + id + "/images", r -> {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				for (Map.Entry<String, String> file : r.files.entrySet()) {
					State.insert("stationImages", Server.obj("stationId", id, "userId", State.str(r.user(), "id"), "file", file.getValue(),
							"desc", r.param("desc"), "createTime", time));
					s.files.put("/app_lineInfo/stations/" + id + "/images/" + file.getValue(), r.fileBytes.get(file.getKey()));
				}
				return Server.obj("a1", r.files.isEmpty() ? "0" : "1");
			});
		}
		// the home page of the other version (NewUserFragment, OldUserFragment): GET, named keys
		s.on("/app_lineInfo/suggestion", LineActions::suggestion);
		s.on("/app_lineInfo/queryLinesByPage", LineActions::linesByPage);
		s.on("/app_lineInfo/searchIntercityLineByArea", LineActions::intercityByArea);
		s.on("/app_lineInfo/userLines", LineActions::userLines);
	}

	/**
	 * A bus of the line has reached the station: a1 its name, a2 / a3 the next two stations ("" past
	 * the terminus), a4 the plate of the bus running the line's class now (else its first class's bus,
	 * else a bus of the line).
	 */
	private static Object busAt(Req r) {
		JsonObject line = State.byId("lines", r.param("lineId"));
		List<String> ids = line == null ? new ArrayList<String>() : stationIds(line);
		int i = ids.indexOf(r.param("stationId"));
		if (i < 0) return Server.obj("a1", "", "a2", "", "a3", "", "a4", "");
		JsonArray m = line.getAsJsonArray("minutes");
		String hm = new SimpleDateFormat("HH:mm").format(new Date());
		int now = Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
		JsonObject bus = null;
		for (JsonObject c : State.where("classes", "lineId", State.str(line, "id"))) {
			String[] d = State.str(c, "departTime").split(":");
			int dep = Integer.parseInt(d[0]) * 60 + Integer.parseInt(d[1]);
			if (bus == null || now >= dep && now <= dep + m.get(m.size() - 1).getAsInt()) bus = State.byId("buses", State.str(c, "busId"));
		}
		if (bus == null) bus = State.find("buses", "lineId", State.str(line, "id"));
		return Server.obj("a1", name(ids.get(i)), "a2", i + 1 < ids.size() ? name(ids.get(i + 1)) : "",
				"a3", i + 2 < ids.size() ? name(ids.get(i + 2)) : "", "a4", State.str(bus, "plateNo"));
	}

	/** Stations of the city whose name or address holds the text (all of the city for ""). */
	private static Object stations(Req r) {
		String city = cityId(r.param("cityName"));
		String q = r.param("stationName").trim();
		JsonArray out = new JsonArray();
		for (JsonObject st : State.rows("stations")) {
			if (city != null && !city.equals(State.str(st, "cityId"))) continue;
			if (!q.isEmpty() && !State.str(st, "name").contains(q) && !State.str(st, "address").contains(q)) continue;
			out.add(Server.obj("a1", State.str(st, "name"), "a2", State.str(st, "lng"), "a3", State.str(st, "lat"),
					"a4", State.str(st, "address"), "a5", "0"));
		}
		return out;
	}

	/**
	 * Lines between two points, one type a page: "1" booking lines, "2" custom lines. comeOrBack
	 * "2" (return) swaps the points. Without the e* params (nearby lines) the ride ends at the
	 * line's last station, and stationName keeps lines with a station of that name.
	 */
	private static Object search(Req r) {
		boolean back = "2".equals(r.param("comeOrBack"));
		double[] from = point(r, back ? "e" : "s");
		double[] to = point(r, back ? "s" : "e");
		String type = r.param("type", "1");
		String city = cityId(r.param("cityName"));
		String q = r.param("stationName").trim();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if ("2".equals(type)) {
			for (JsonObject u : State.rows("userLines")) {
				if (city != null && !city.equals(State.str(u, "cityId"))) continue;
				if (!q.isEmpty() && !State.str(u, "haddr").contains(q) && !State.str(u, "caddr").contains(q)) continue;
				double[] h = {num(u, "hlat"), num(u, "hlon")};
				double[] c = {num(u, "clat"), num(u, "clon")};
				if (!near(from, h) || !near(to, c)) continue;
				rows.add(userLineRow(u, r.user()));
			}
		} else {
			for (JsonObject line : State.rows("lines")) {
				if (city != null && !city.equals(State.str(line, "cityId"))) continue;
				JsonObject row = lineRow(line, from, to, q);
				if (row != null) row.remove("from");
				if (row != null) rows.add(row);
			}
		}
		int size = Math.max(1, r.intParam("pageSize", 10));
		int page = Math.max(0, r.intParam("currentPage", 0));
		JsonArray list = new JsonArray();
		for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) list.add(rows.get(i));
		return Server.obj("a1", "2".equals(type) ? "2" : "1", "a2", page == 0 ? "0" : "1",
				"a3", (page + 1) * size < rows.size() ? "1" : "0", "list", list);
	}

	/**
	 * The custom lines (table userLines) from near startLonAndLat to near endLonAndLat ("lon,lat";
	 * a missing point does not filter), as flat CustomLineSearchBean objects; state "0" is "applying".
	 */
	private static Object applicationLines(Req r) {
		double[] from = lonLat(r.param("startLonAndLat"));
		double[] to = lonLat(r.param("endLonAndLat"));
		String city = cityId(r.param("cityName"));
		JsonArray out = new JsonArray();
		for (JsonObject u : State.rows("userLines")) {
			if (city != null && !city.equals(State.str(u, "cityId"))) continue;
			if (!near(from, new double[] {num(u, "hlat"), num(u, "hlon")}) || !near(to, new double[] {num(u, "clat"), num(u, "clon")})) continue;
			String state = State.str(u, "state");
			out.add(Server.obj("lineId", State.str(u, "id"), "startStation", State.str(u, "haddr"), "startTime", State.str(u, "stime"),
					"price", State.str(u, "price"), "aboardStation", State.str(u, "haddr"), "getOffStation", State.str(u, "caddr"),
					"distance", State.str(u, "km"), "estimateTime", State.str(u, "minutes"),
					"enrollNum", String.valueOf(u.getAsJsonArray("enrollUserIds").size()),
					"lineState", "0".equals(state) ? "applying" : state));
		}
		return out;
	}

	/** {lat, lng} from "lon,lat", or null when absent or 0. */
	private static double[] lonLat(String lonAndLat) {
		String[] p = lonAndLat.split(",");
		if (p.length < 2) return null;
		double lng = parse(p[0]), lat = parse(p[1]);
		return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
	}

	/**
	 * The logged-in user's paid rides (a8 "1"), newest first; else (or with none) the lines
	 * nearest the position (a8 "2").
	 */
	private static Object history(Req r) {
		JsonArray out = new JsonArray();
		JsonObject u = r.user();
		if (u != null) {
			List<JsonObject> orders = State.where("orders", "userId", State.str(u, "id"));
			List<String> seen = new ArrayList<String>();
			for (int i = orders.size() - 1; i >= 0 && out.size() < 5; i--) {
				JsonObject o = orders.get(i);
				JsonObject sl = State.byId("slines", State.str(o, "slineId"));
				JsonObject line = State.byId("lines", State.str(o, "lineId"));
				if (line == null || !"1".equals(State.str(o, "state")) || seen.contains(State.str(o, "slineId"))) continue;
				seen.add(State.str(o, "slineId"));
				JsonObject ride = ride(line, sl == null ? 0 : index(line, State.str(sl, "bStationId")),
						sl == null ? stationIds(line).size() - 1 : index(line, State.str(sl, "eStationId")));
				if (ride != null) out.add(historyRow(ride, "1", orDefault(State.str(o, "price"), State.str(ride, "a4"))));
			}
		}
		if (out.size() > 0) return out;
		double[] here = point(r, "");
		String city = cityId(r.param("cityName"));
		List<JsonObject> rides = new ArrayList<JsonObject>();
		for (JsonObject line : State.rows("lines")) {
			if (city != null && !city.equals(State.str(line, "cityId"))) continue;
			JsonObject ride = lineRow(line, here, null, "");
			if (ride != null) rides.add(ride);
		}
		Collections.sort(rides, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(num(a, "from"), num(b, "from"));
			}
		});
		for (int i = 0; i < rides.size() && i < 5; i++) out.add(historyRow(rides.get(i), "2", State.str(rides.get(i), "a4")));
		return out;
	}

	/**
	 * A custom line: a1 "1" proposed (or joined: the same stations and times from another user),
	 * "0" not logged in or no coordinates, "2" the user already proposed 5, "3" already on it.
	 */
	private static Object addUserLine(Req r) {
		JsonObject u = r.user();
		double[] h = point(r, "h");
		double[] c = point(r, "c");
		if (u == null || h == null || c == null) return Server.obj("a1", "0");
		String uid = State.str(u, "id");
		String city = cityId(r.param("cityName"));
		int own = 0;
		for (JsonObject l : State.rows("userLines")) {
			boolean same = State.str(l, "haddr").equals(r.param("haddr")) && State.str(l, "caddr").equals(r.param("caddr"))
					&& State.str(l, "stime").equals(r.param("stime")) && State.str(l, "xtime").equals(r.param("xtime"));
			JsonArray users = l.getAsJsonArray("enrollUserIds");
			boolean on = users.contains(new com.google.gson.JsonPrimitive(uid));
			if (same && on) return Server.obj("a1", "3");
			if (same) {
				users.add(uid);
				return Server.obj("a1", "1");
			}
			if (uid.equals(State.str(l, "userId"))) own++;
		}
		if (own >= 5) return Server.obj("a1", "2");
		double km = parse(r.param("km"));
		if (km <= 0) km = Math.round(dist(h, c) * 1.3);
		JsonArray users = new JsonArray();
		users.add(uid);
		State.insert("userLines", Server.obj("userId", uid, "cityId", city == null ? "" : city, "stime", r.param("stime"),
				"xtime", r.param("xtime"), "haddr", r.param("haddr"), "caddr", r.param("caddr"),
				"hlat", r.param("hlat"), "hlon", r.param("hlon"), "clat", r.param("clat"), "clon", r.param("clon"),
				"km", fmt(km), "minutes", String.valueOf(Math.round(km * 2)), "price", fmt(Math.max(2, Math.round(km * yuanPerKm()))),
				"state", "0", "enrollUserIds", users,
				"createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return Server.obj("a1", "1");
	}

	/**
	 * A booking-line row (RouteSearchBean keys): the ride from the station nearest "from" to the
	 * later station nearest "to" (first / last station when a point is missing), or null. Extra
	 * key "from": km from the point to the boarding station.
	 */
	static JsonObject lineRow(JsonObject line, double[] from, double[] to, String stationName) {
		List<String> ids = stationIds(line);
		if (!stationName.isEmpty()) {
			boolean has = false;
			for (String id : ids) has |= State.str(State.byId("stations", id), "name").contains(stationName);
			if (!has) return null;
		}
		int b = from == null ? 0 : nearest(ids, from, 0, ids.size() - 1);
		if (b < 0) return null;
		int e = to == null ? ids.size() - 1 : nearest(ids, to, b + 1, ids.size());
		if (e <= b) return null;
		JsonObject row = ride(line, b, e);
		if (row != null && from != null) row.addProperty("from", dist(from, latLng(State.byId("stations", ids.get(b)))));
		return row;
	}

	/** The ride on a line from station index b to e, as a booking-line row; its sline is made on first use. */
	static JsonObject ride(JsonObject line, int b, int e) {
		List<String> ids = stationIds(line);
		if (b < 0 || e <= b || e >= ids.size()) return null;
		JsonArray minutes = line.getAsJsonArray("minutes");
		String lineId = State.str(line, "id");
		JsonObject first = null;
		for (JsonObject c : State.where("classes", "lineId", lineId)) {
			if (first == null || State.str(c, "departTime").compareTo(State.str(first, "departTime")) < 0) first = c;
		}
		double price = num(line, "price");
		double paid = first == null ? price : num(first, "price");
		String time = "";
		if (first != null) {
			String[] hm = State.str(first, "departTime").split(":");
			int t = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + minutes.get(b).getAsInt();
			time = String.format("%02d:%02d", t / 60 % 24, t % 60);
		}
		double whole = pathKm(ids, 0, ids.size() - 1);
		double km = whole <= 0 ? 0 : num(line, "distance") * pathKm(ids, b, e) / whole;
		return Server.obj("a1", lineId, "a2", name(ids.get(0)), "a3", time, "a4", fmt(paid), "a5", name(ids.get(b)),
				"a6", name(ids.get(e)), "a7", fmt(Math.round(km * 10) / 10.0),
				"a8", String.valueOf(minutes.get(e).getAsInt() - minutes.get(b).getAsInt()),
				"a9", slineId(lineId, ids.get(b), ids.get(e)), "a10", paid < price ? "1" : "0",
				"a14", paid < price ? fmt(price) : "");
	}

	/** The id of the ride on lineId from station b to station e (table slines). */
	static String slineId(String lineId, String b, String e) {
		for (JsonObject sl : State.where("slines", "lineId", lineId)) {
			if (State.str(sl, "bStationId").equals(b) && State.str(sl, "eStationId").equals(e)) return State.str(sl, "id");
		}
		return State.str(State.insert("slines", Server.obj("lineId", lineId, "bStationId", b, "eStationId", e)), "id");
	}

	/** A custom-line row (RouteSearchBean keys); a10 "1" when the user is already on it. */
	private static JsonObject userLineRow(JsonObject l, JsonObject user) {
		JsonArray users = l.getAsJsonArray("enrollUserIds");
		boolean on = user != null && users.contains(new com.google.gson.JsonPrimitive(State.str(user, "id")));
		return Server.obj("a1", State.str(l, "id"), "a2", String.valueOf(users.size()), "a3", State.str(l, "stime"),
				"a4", State.str(l, "price"), "a5", State.str(l, "haddr"), "a6", State.str(l, "caddr"),
				"a7", State.str(l, "km"), "a8", State.str(l, "minutes"), "a9", "", "a10", on ? "1" : "0", "a14", "");
	}

	/** A PurchaseTicketHistoryBean row from a booking-line row. */
	private static JsonObject historyRow(JsonObject ride, String kind, String paid) {
		return Server.obj("a1", State.str(ride, "a1"), "a2", State.str(ride, "a9"), "a3", State.str(ride, "a3"),
				"a5", State.str(ride, "a5"), "a7", State.str(ride, "a6"), "a8", kind, "a9", State.str(ride, "a7"),
				"a10", State.str(ride, "a8"), "a11", paid, "a12", State.str(ride, "a2"), "a13", State.str(ride, "a10"),
				"a14", State.str(ride, "a14"));
	}

	/** Index of the station of ids[from, to) nearest p and within NEAR_KM, or -1. */
	private static int nearest(List<String> ids, double[] p, int from, int to) {
		int best = -1;
		double bestKm = NEAR_KM;
		for (int i = from; i < to && i < ids.size(); i++) {
			double d = dist(p, latLng(State.byId("stations", ids.get(i))));
			if (d <= bestKm) {
				best = i;
				bestKm = d;
			}
		}
		return best;
	}

	private static boolean near(double[] p, double[] q) {
		return p == null || dist(p, q) <= NEAR_KM;
	}

	/** {lat, lng} from params PREFIXLat / PREFIXLon, or null when absent or 0. */
	private static double[] point(Req r, String prefix) {
		double lat = parse(r.param(prefix + "lat", r.param(prefix + "Lat")));
		double lng = parse(r.param(prefix + "lon", r.param(prefix + "Lon")));
		return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
	}

	/** The id of a city by name, or null (no filter) when the name is empty or unknown. */
	private static String cityId(String name) {
		JsonObject c = name.isEmpty() ? null : State.find("cities", "name", name);
		return c == null ? null : State.str(c, "id");
	}

	static List<String> stationIds(JsonObject line) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : line.getAsJsonArray("stationIds")) ids.add(e.getAsString());
		return ids;
	}

	private static int index(JsonObject line, String stationId) {
		return stationIds(line).indexOf(stationId);
	}

	private static String name(String stationId) {
		return State.str(State.byId("stations", stationId), "name");
	}

	private static double[] latLng(JsonObject station) {
		return new double[] {num(station, "lat"), num(station, "lng")};
	}

	private static double pathKm(List<String> ids, int b, int e) {
		double km = 0;
		for (int i = b; i < e; i++) {
			km += dist(latLng(State.byId("stations", ids.get(i))), latLng(State.byId("stations", ids.get(i + 1))));
		}
		return km;
	}

	/** Mean fare per km of the booking lines. */
	private static double yuanPerKm() {
		double yuan = 0, km = 0;
		for (JsonObject l : State.rows("lines")) {
			yuan += num(l, "price");
			km += num(l, "distance");
		}
		return km <= 0 ? 0.5 : yuan / km;
	}

	/** Great-circle distance in km between {lat, lng} points. */
	static double dist(double[] p, double[] q) {
		double dLat = Math.toRadians(q[0] - p[0]), dLng = Math.toRadians(q[1] - p[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double num(JsonObject o, String field) {
		return parse(State.str(o, field));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 8.0 -> "8", 8.5 -> "8.5". */
	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static String orDefault(String v, String def) {
		return v.isEmpty() ? def : v;
	}

	/**
	 * What the typed text names in the city (SearchSuggestionBean keys): type 1 the stations whose
	 * name or address holds it (lng, lat, area = address), type 2 the lines whose name holds it.
	 */
	private static Object suggestion(Req r) {
		String city = cityId(r.param("cityName"));
		String q = r.param("text").trim();
		JsonArray out = new JsonArray();
		if (q.isEmpty()) return out;
		for (JsonObject st : State.rows("stations")) {
			if (city != null && !city.equals(State.str(st, "cityId"))) continue;
			if (!State.str(st, "name").contains(q) && !State.str(st, "address").contains(q)) continue;
			out.add(Server.obj("type", 1, "name", State.str(st, "name"), "lng", State.str(st, "lng"), "lat", State.str(st, "lat"),
					"city", r.param("cityName"), "area", State.str(st, "address")));
		}
		for (JsonObject line : State.rows("lines")) {
			if (city != null && !city.equals(State.str(line, "cityId"))) continue;
			if (State.str(line, "name").contains(q)) {
				out.add(Server.obj("type", 2, "name", State.str(line, "name"), "lineBaseId", State.str(line, "id"), "city", r.param("cityName")));
			}
		}
		return out;
	}

	/**
	 * Booking lines of the city from near the s point to near the e point (SearchLinesBean: isSuccess,
	 * total, searchLines with RouteSearchBean's named keys, routeType "1"), pageSize rows of page
	 * currentPage (from 0).
	 */
	private static Object linesByPage(Req r) {
		double[] from = point(r, "s");
		double[] to = point(r, "e");
		String city = cityId(r.param("cityName"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : State.rows("lines")) {
			if (city != null && !city.equals(State.str(line, "cityId"))) continue;
			JsonObject ride = lineRow(line, from, to, "");
			if (ride == null) continue;
			rows.add(Server.obj("lineId", State.str(ride, "a1"), "routeType", "1", "firstStation", State.str(ride, "a2"),
					"startTime", State.str(ride, "a3"), "price", State.str(ride, "a4"), "bstation", State.str(ride, "a5"),
					"estation", State.str(ride, "a6"), "costTime", State.str(ride, "a8")));
		}
		int size = Math.max(1, r.intParam("pageSize", 5));
		int page = Math.max(0, r.intParam("currentPage", 0));
		JsonArray list = new JsonArray();
		for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) list.add(rows.get(i));
		return Server.obj("isSuccess", true, "total", rows.size(), "searchLines", list);
	}

	/**
	 * Intercity lines from upCity (its stations in upArea, when given) to downCity (in downArea)
	 * (InterCityRoute: isSuccess, total, intercityLine), pageSize a page of page currentPage (from 1).
	 * The first upStations stations of a line are its boarding ones, the rest its alighting ones.
	 */
	private static Object intercityByArea(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : State.where("lines", "kind", "intercity")) {
			String bcity = State.str(line, "bcity"), ecity = State.str(line, "ecity");
			if (!sameCity(r.param("upCity"), bcity) || !sameCity(r.param("downCity"), ecity)) continue;
			List<String> ids = stationIds(line);
			int up = (int) num(line, "upStations");
			List<String> ups = inArea(ids.subList(0, up), r.param("upArea"));
			List<String> downs = inArea(ids.subList(up, ids.size()), r.param("downArea"));
			if (ups.isEmpty() || downs.isEmpty()) continue;
			JsonObject first = null;
			for (JsonObject c : State.where("classes", "lineId", State.str(line, "id"))) {
				if (first == null || State.str(c, "departTime").compareTo(State.str(first, "departTime")) < 0) first = c;
			}
			rows.add(Server.obj("firstStation", Server.obj("name", name(ids.get(0)), "time", first == null ? "" : State.str(first, "departTime")),
					"upStations", Server.obj("city", bcity, "stationNames", names(ups), "firstStationId", ups.get(0)),
					"downStations", Server.obj("city", ecity, "stationNames", names(downs), "firstStationId", downs.get(0)),
					"price", fmt(num(first == null ? line : first, "price")), "lineId", State.str(line, "id"), "type", "intercity_line"));
		}
		int size = Math.max(1, r.intParam("pageSize", 5));
		int page = Math.max(1, r.intParam("currentPage", 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) list.add(rows.get(i));
		return Server.obj("isSuccess", true, "total", rows.size(), "intercityLine", list);
	}

	/**
	 * The lines of the home page (MainPageRoutesBean: historyLine of {type, lineId, title, price}):
	 * the logged-in user's paid lines (type "history"), newest first; else (or with none) the lines
	 * of the city near startLonAndLat ("lng,lat"; type "nearby"), which are also the recommended
	 * lines (linesNearby).
	 */
	private static Object userLines(Req r) {
		JsonArray out = new JsonArray();
		JsonObject u = r.user();
		if (u != null) {
			List<JsonObject> orders = State.where("orders", "userId", State.str(u, "id"));
			List<String> seen = new ArrayList<String>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject line = State.byId("lines", State.str(orders.get(i), "lineId"));
				if (line == null || !"1".equals(State.str(orders.get(i), "state")) || seen.contains(State.str(line, "id"))) continue;
				seen.add(State.str(line, "id"));
				out.add(Server.obj("type", "history", "lineId", State.str(line, "id"), "title", State.str(line, "name"),
						"price", orDefault(State.str(orders.get(i), "price"), State.str(line, "price"))));
			}
		}
		if (out.size() > 0) return Server.obj("historyLine", out);
		String[] ll = r.param("startLonAndLat").split(",");
		double[] from = ll.length == 2 && parse(ll[1]) != 0 ? new double[] {parse(ll[1]), parse(ll[0])} : null;
		String city = cityId(r.param("cityName"));
		for (JsonObject line : State.rows("lines")) {
			if (city != null && !city.equals(State.str(line, "cityId"))) continue;
			JsonObject ride = lineRow(line, from, null, "");
			if (ride != null) {
				out.add(Server.obj("type", "nearby", "lineId", State.str(ride, "a1"),
						"title", State.str(ride, "a5") + "—" + State.str(ride, "a6"), "price", State.str(ride, "a4")));
			}
		}
		return Server.obj("historyLine", out, "linesNearby", out);
	}

	/** A city name as the app sends it (with or without 市) is the city (any city for ""). */
	private static boolean sameCity(String asked, String city) {
		return asked.isEmpty() || asked.replace("市", "").equals(city.replace("市", ""));
	}

	/** The stations whose address holds area (all for ""). */
	private static List<String> inArea(List<String> ids, String area) {
		List<String> out = new ArrayList<String>();
		for (String id : ids) {
			if (area.isEmpty() || State.str(State.byId("stations", id), "address").contains(area)) out.add(id);
		}
		return out;
	}

	/** The stations' names joined by "、". */
	private static String names(List<String> ids) {
		StringBuilder b = new StringBuilder();
		for (String id : ids) b.append(b.length() == 0 ? "" : "、").append(name(id));
		return b.toString();
	}
}
