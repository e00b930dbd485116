// Stand-in backend (not the real server): coupons.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in backend: coupons. Table "coupons" (one row per coupon a user holds): id, userId,
 * groupId, name, amount (yuan), useCondition (minimum order in yuan, "0" none), startDate and
 * endDate "yyyy-MM-dd HH:mm:ss" (a seed row may give startDays/endDays relative to today instead),
 * used "0"/"1", useTime, couponType ("common"), category ("" = any line kind). Table
 * "couponGroups" (coupons on offer): id (= grantTempId), name, amount, useCondition, validDays,
 * command (phrase, "" for none), left (how many can still be claimed).
 * <p>
 * Replies: the /app_coupon/get*Coupon lists give a1 ("0" not logged in, else "1"), a2 (server
 * time) and list[] of {a1 amount, a2 useCondition, a3 name, a4 start, a5 end}. /api/v1/coupon/coupons
 * gives a1 ("0" not logged in, else "1") and list[] in the CouponBean2 form (see bean2()).
 */
final class CouponActions {
	private CouponActions() {
	}

	static void register(Server s) {
		s.on("/app_coupon/getUsableCoupon", r -> oldList(r, "usable"));
		s.on("/app_coupon/getUnStartCoupon", r -> oldList(r, "unstart"));
		s.on("/app_coupon/getExpiredCoupon", r -> oldList(r, "expired"));
		// 可领取的优惠券组，按页（currentPage 从 0 起）
		s.on("/app_coupon/getCouponGroup", r -> {
			JsonObject u = r.user();
			List<JsonObject> groups = State.rows("couponGroups");
			int size = Math.max(1, r.intParam("pageSize", 5));
			int from = Math.max(0, r.intParam("currentPage", 0)) * size;
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(groups.size(), from + size); i++) {
				JsonObject g = groups.get(i);
				boolean got = u != null && held(u, State.str(g, "id")) != null;
				list.add(Server.obj("grantTempId", State.str(g, "id"), "couponName", State.str(g, "name"),
						"amount", State.str(g, "amount"), "useCondition", State.str(g, "useCondition"),
						"expiryEndDate", day(Integer.parseInt(State.str(g, "validDays")), true),
						"commandFlag", State.str(g, "command").isEmpty() ? "N" : "Y",
						"commandContent", State.str(g, "command"), "receiveState", got ? "1" : "0"));
			}
			return Server.obj("a1", "1", "list", list);
		});
		// 领券：a1 "0" 未登录，"1" 领取成功，"2" 已领过，"3" 已领完或没有此券，"4" 口令错误
		s.on("/app_coupon/getUserGetCoupon", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			String command = r.param("commandContent").trim();
			JsonObject g = State.byId("couponGroups", r.param("grantTempId"));
			if (g == null && !command.isEmpty()) g = State.find("couponGroups", "command", command);
			if (g == null) return Server.obj("a1", command.isEmpty() ? "3" : "4");
			if (!State.str(g, "command").isEmpty() && !State.str(g, "command").equals(command)) {
				return Server.obj("a1", "4");
			}
			if (held(u, State.str(g, "id")) != null) return Server.obj("a1", "2");
			int left = Integer.parseInt(State.str(g, "left"));
			if (left <= 0) return Server.obj("a1", "3");
			g.addProperty("left", String.valueOf(left - 1));
			JsonObject c = new JsonObject();
			c.addProperty("userId", State.str(u, "id"));
			c.addProperty("groupId", State.str(g, "id"));
			c.addProperty("name", State.str(g, "name"));
			c.addProperty("amount", State.str(g, "amount"));
			c.addProperty("useCondition", State.str(g, "useCondition"));
			c.addProperty("startDate", day(0, false));
			c.addProperty("endDate", day(Integer.parseInt(State.str(g, "validDays")), true));
			c.addProperty("used", "0");
			c.addProperty("couponType", "common");
			c.addProperty("category", "");
			State.insert("coupons", c);
			return Server.obj("a1", "1", "a2", State.str(c, "id"));
		});
		// 新版接口：useState 为逗号分隔的 unused/used/expired（默认 unused），category 可选，
		// currentPage 从 0 起，pageSize 为 0 或缺省时不分页
		s.on("/api/v1/coupon/coupons", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0", "list", new JsonArray());
			List<String> states = Arrays.asList(r.param("useState", "unused").split(","));
			String category = r.param("category");
			List<JsonObject> match = new ArrayList<JsonObject>();
			for (JsonObject c : mine(u)) {
				String st = state(c);
				String newState = "used".equals(st) || "expired".equals(st) ? st : "unused";
				// 不指定状态时（下单选券）只给现在可用的券
				boolean usableNow = !r.param("useState").isEmpty() || !"unstart".equals(st);
				if (states.contains(newState) && usableNow && (category.isEmpty() || State.str(c, "category").isEmpty()
						|| State.str(c, "category").equals(category))) {
					match.add(c);
				}
			}
			int size = r.intParam("pageSize", 0);
			int from = size > 0 ? Math.max(0, r.intParam("currentPage", 0)) * size : 0;
			int to = size > 0 ? Math.min(match.size(), from + size) : match.size();
			JsonArray list = new JsonArray();
			for (int i = from; i < to; i++) list.add(bean2(match.get(i)));
			return Server.obj("a1", "1", "list", list);
		});
	}

	/** 旧版三类列表：currentIndex 为条目偏移，theCount 为条数 */
	private static Object oldList(Req r, String which) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0", "a2", MessageActions.now());
		List<JsonObject> match = new ArrayList<JsonObject>();
		for (JsonObject c : mine(u)) if (which.equals(state(c))) match.add(c);
		int from = Math.max(0, r.intParam("currentIndex", 0));
		int to = Math.min(match.size(), from + Math.max(0, r.intParam("theCount", 10)));
		JsonArray list = new JsonArray();
		for (int i = from; i < to; i++) {
			JsonObject c = match.get(i);
			list.add(Server.obj("a1", State.str(c, "amount"), "a2", State.str(c, "useCondition"),
					"a3", State.str(c, "name"), "a4", start(c), "a5", end(c)));
		}
		return Server.obj("a1", "1", "a2", MessageActions.now(), "list", list);
	}

	/** The user's coupons, soonest-ending first. */
	static List<JsonObject> mine(JsonObject u) {
		List<JsonObject> l = new ArrayList<JsonObject>(State.where("coupons", "userId", State.str(u, "id")));
		l.sort((a, b) -> end(a).compareTo(end(b)));
		return l;
	}

	/** The coupon of a group the user already holds, or null. */
	private static JsonObject held(JsonObject u, String groupId) {
		for (JsonObject c : State.where("coupons", "groupId", groupId)) {
			if (State.str(c, "userId").equals(State.str(u, "id"))) return c;
		}
		return null;
	}

	/** "used", "expired", "unstart" or "usable", now. */
	static String state(JsonObject c) {
		if ("1".equals(State.str(c, "used"))) return "used";
		String now = MessageActions.now();
		if (end(c).compareTo(now) < 0) return "expired";
		return start(c).compareTo(now) > 0 ? "unstart" : "usable";
	}

	static String start(JsonObject c) {
		String d = State.str(c, "startDate");
		return d.isEmpty() ? day(Integer.parseInt(State.str(c, "startDays")), false) : d;
	}

	static String end(JsonObject c) {
		String d = State.str(c, "endDate");
		return d.isEmpty() ? day(Integer.parseInt(State.str(c, "endDays")), true) : d;
	}

	/** A coupon in the CouponBean2 form. */
	static JsonObject bean2(JsonObject c) {
		String st = state(c);
		return Server.obj("detailId", State.str(c, "id"), "couponName", State.str(c, "name"),
				"couponCon", State.str(c, "useCondition"), "couponValue", State.str(c, "amount"),
				"realFaceValue", State.str(c, "amount"), "effectiveTime", start(c), "expirationTime", end(c),
				"useState", "used".equals(st) || "expired".equals(st) ? st : "unused",
				"useTime", State.str(c, "useTime"), "couponType", State.str(c, "couponType").isEmpty() ? "common"
						: State.str(c, "couponType"), "category", State.str(c, "category"));
	}

	/** Today plus days, at the day's first (or last) second. */
	private static String day(int days, boolean last) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + (last ? " 23:59:59" : " 00:00:00");
	}
}
