// Stand-in backend (not the real server): charter requests, the merchants' quotes and their payment.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend: the charter area.
 * <p>
 * A request is a row of {@code charterLines} {id, userId, begin, end, journey, mode (1 single, 2 return,
 * 3 whole day), startTime, returnTime ("yyyy-MM-dd HH:mm"), provinceCode, cityCode, cityName, carAge (0
 * unlimited, 1/2/3 within 1/3/5 years), passengers, cars, needInvoice, invoiceHeader, contacts, phone, state
 * ("1" rejected, "3" quoted), reason, createTime, deleted, historyDeleted, bidId (the quote paid), couponId,
 * payTime}. Publishing reviews it: a departure already past or a return before the departure is rejected;
 * otherwise every merchant of {@code charterMerchants} {id, name, phone, rate, remark, service, notes} quotes it
 * in {@code charterBids} {id, lineId, merchantId, basic, fuel, food, parking, tolls, lodging, total, seats,
 * busType, cars, age}, priced from the buses, their size, the days and the type. A quote's number is "BC" + its
 * id: the pay screen pays it through {@link BookActions#PAYABLES}, saveBcOrder when a coupon covers it.
 * The tabs of My charters: released = unpaid, not yet departed and within the payment window (config
 * charterPayMinutes, default 1440); paid = paid and not yet departed; history = all the rest.
 */
final class CharterActions {
	private static final String AGREEMENT = "<h3>包车服务协议</h3><p>1. 用户发布包车需求，经审核后由入驻商家报价。</p>"
			+ "<p>2. 用户须在支付时限内选择一家报价并支付，逾期需求失效。</p><p>3. 订单以商家报价所列费用为准，费用外的景点门票等自理。</p>"
			+ "<p>4. 出发前24小时以上取消可全额退款。</p>";
	private static final String REFUND = "<p>出发前24小时以上取消，全额退款；24小时内取消，扣除订单金额的20%；出发后不予退款。</p>";

	private CharterActions() {
	}

	static void register(Server s) {
		BookActions.PAYABLES.add(new BookActions.Payable() {
			@Override
			public Double price(String orderNo, JsonObject user) {
				JsonObject b = bid(orderNo, user);
				return b == null || !payable(line(b)) ? null : num(b, "total");
			}

			@Override
			public void paid(String orderNo) {
				JsonObject b = bid(orderNo, null);
				if (b != null) pay(b, "");
			}
		});
		// 包车城市：开通的城市，a1 省编码，a2 城市编码，a3 名称
		s.on("/app_chartered/getBcCityList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : State.where("cities", "opened", "1")) {
				String code = State.str(c, "code");
				out.add(Server.obj("a1", code.substring(0, 2) + "0000", "a2", code, "a3", State.str(c, "name")));
			}
			return out;
		});
		s.on("/app_chartered/saveCharteredLine", CharterActions::save);
		s.on("/app_chartered/getCharteredLineList", r -> list(r, 0));
		s.on("/app_charteredMyCar/getMyCarHasPayList", r -> list(r, 1));
		s.on("/app_charteredMyCar/getMyCarOrderHistoryList", r -> list(r, 2));
		// 删除已发布的需求（未支付的）：a1 "0" 未登录，"1" 已删，"2" 没有可删的
		s.on("/app_chartered/lineBatchDel", r -> del(r, "bcLineIds", 0, "deleted"));
		// 删除历史记录
		s.on("/app_charteredMyCar/delMyCarOrderHistoryList", r -> del(r, "ids", 2, "historyDeleted"));
		s.on("/app_chartered/getBusinessBiddingList", CharterActions::offers);
		s.on("/app_charteredMyCar/getMyCarOrderHistoryDetail", CharterActions::offers);
		// 需求详情：a1 线路 id，"0" 未登录（或不是本人的）
		s.on("/app_charteredMyCar/getMyCarOrderBcLineDetail", r -> {
			JsonObject l = mine(r, r.param("bcLineId"));
			if (l == null) return Server.obj("a1", "0");
			return Server.obj("a1", id(l), "a2", State.str(l, "begin"), "a3", State.str(l, "end"), "a4", State.str(l, "journey"),
					"a5", State.str(l, "mode"), "a6", State.str(l, "startTime"), "a7", State.str(l, "returnTime"),
					"a8", State.str(l, "carAge"), "a9", State.str(l, "passengers"), "a10", State.str(l, "cars"),
					"a11", State.str(l, "needInvoice"), "a12", State.str(l, "contacts"), "a13", State.str(l, "phone"),
					"a14", State.str(l, "cityName"), "a15", State.str(l, "provinceCode"), "a16", State.str(l, "cityCode"),
					"a17", State.str(l, "invoiceHeader"));
		});
		// 报价详情：a15 "0" 未登录（或不是本人的报价）；a18 可用优惠券的最低金额，不能再付时为空
		s.on("/app_chartered/getBcBiddingDetail", r -> {
			JsonObject b = bid(r.param("bcBiddingId"), r.user());
			if (b == null) return Server.obj("a15", "0");
			JsonObject l = line(b);
			JsonObject m = State.byId("charterMerchants", State.str(b, "merchantId"));
			return Server.obj("a1", State.str(b, "basic"), "a2", State.str(b, "fuel"), "a3", State.str(b, "food"),
					"a4", State.str(b, "parking"), "a5", State.str(b, "tolls"), "a6", State.str(b, "lodging"),
					"a7", "<p>请于" + State.str(l, "startTime") + "前15分钟到" + State.str(l, "begin") + "上车，乘车"
							+ State.str(l, "passengers") + "人，不得超载。</p>",
					"a8", busInfo(b), "a9", REFUND, "a10", State.str(m, "service"), "a11", State.str(m, "notes"),
					"a12", State.str(b, "total"), "a13", id(l), "a14", State.str(b, "merchantId"), "a15", "1",
					"a16", State.str(m, "name"), "a17", State.str(m, "phone"), "a18", payable(l) ? "0" : "");
		});
		// 优惠券抵扣全部金额时下单：a1 "0" 未登录；a2 "1" 已付，"0" 不能付（券不可用、不够抵扣或已付）
		s.on("/app_chartered/saveBcOrder", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0", "a2", "0");
			JsonObject b = bid(r.param("bcBusinessBiddingId"), u);
			JsonObject c = State.byId("coupons", r.param("counponTeleId"));
			if (b == null || !payable(line(b)) || c == null || !id(u).equals(State.str(c, "userId"))
					|| !"usable".equals(CouponActions.state(c)) || num(b, "total") < num(c, "useCondition")
					|| num(c, "amount") < num(b, "total")) {
				return Server.obj("a1", "1", "a2", "0");
			}
			c.addProperty("used", "1");
			c.addProperty("useTime", MessageActions.now());
			pay(b, id(c));
			return Server.obj("a1", "1", "a2", "1");
		});
		// 已付订单详情：a1 起点，"0" 未登录（或未付）
		s.on("/app_charteredMyCar/getMyCarOrderDetail", r -> {
			JsonObject l = mine(r, r.param("bcLineId"));
			JsonObject b = l == null ? null : State.byId("charterBids", State.str(l, "bidId"));
			if (b == null) return Server.obj("a1", "0");
			JsonObject m = State.byId("charterMerchants", State.str(b, "merchantId"));
			JsonArray list = new JsonArray();
			list.add(Server.obj("a1", State.str(b, "seats"), "a2", State.str(b, "busType"), "a3", State.str(b, "cars"),
					"a4", State.str(b, "age")));
			return Server.obj("a1", State.str(l, "begin"), "a2", State.str(l, "end"), "a3", State.str(l, "mode"),
					"a4", State.str(l, "startTime"), "a5", State.str(m, "name"), "a6", State.str(b, "total"),
					"a7", State.str(b, "basic"), "a8", State.str(b, "fuel"), "a9", State.str(b, "parking"),
					"a10", State.str(b, "tolls"), "a11", State.str(b, "food"), "a12", State.str(b, "lodging"),
					"a13", State.str(m, "service"), "a14", "BC" + id(b), "a15", id(l), "a16", State.str(m, "phone"),
					"a17", State.str(l, "returnTime"), "a18", State.str(l, "cityName"), "list", list);
		});
		// 商家介绍：a2 "0" 未登录，"1" 时 a1 为介绍（HTML）
		s.on("/app_chartered/getBusinessRemark", r -> {
			if (r.user() == null) return Server.obj("a1", "", "a2", "0");
			return Server.obj("a1", State.str(State.byId("charterMerchants", r.param("businessId")), "remark"), "a2", "1");
		});
		// 包车协议：a1 "0" 未登录
		s.on("/app_chartered/getUserAgreement", r -> r.user() == null ? Server.obj("a1", "0", "a2", "")
				: Server.obj("a1", "1", "a2", AGREEMENT));
		s.on("/charterBus/index.html", CharterActions::page);
	}

	/**
	 * The charter web page: the ?sid user's requests and their quotes. A payable quote's link pays it through the
	 * app (Android.doPayOrder(payType "1", price, quote number)); onPayResult reloads the page once paid.
	 */
	private static Object page(Req r) {
		JsonObject u = EnrollActions.sidUser(r);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>function onPayResult(result)"
				+ "{if(result=='success')location.reload();}</script></head><body><h3>包车</h3>");
		if (u == null) return b.append(EnrollActions.loginLink()).append("</body></html>").toString();
		for (JsonObject l : State.where("charterLines", "userId", id(u))) {
			if ("1".equals(State.str(l, "deleted"))) continue;
			b.append("<p>").append(State.str(l, "begin")).append('—').append(State.str(l, "end")).append(' ')
					.append(State.str(l, "startTime"));
			for (JsonObject bid : State.where("charterBids", "lineId", id(l))) {
				b.append("<br>BC").append(id(bid)).append(' ')
						.append(State.str(State.byId("charterMerchants", State.str(bid, "merchantId")), "name"))
						.append(" ¥").append(State.str(bid, "total"));
				if (id(bid).equals(State.str(l, "bidId"))) b.append(" 已支付");
				else if (payable(l)) b.append(" <a href=\"javascript:Android.doPayOrder('1','").append(State.str(bid, "total"))
						.append("','BC").append(id(bid)).append("')\">支付</a>");
			}
			b.append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	/**
	 * 发布（savaType 1，新的一条）或存为草稿（2，改写本人的 bcLineId 那条），写入后重新审核、报价：
	 * a1 "3" 未登录，"2" 信息不全或不对，"0" 那条不能改，"1" 成功，a2 为支付时限（分钟）
	 */
	private static Object save(Req r) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "3", "a2", "");
		String mode = r.param("charteredMode");
		boolean single = "1".equals(mode);
		for (String k : new String[] {"beginAddress", "endAddress", "startTime", "cityCode", "contacts", "contactPhone"}) {
			if (r.param(k).trim().isEmpty()) return Server.obj("a1", "2", "a2", "");
		}
		if (!single && !"2".equals(mode) && !"3".equals(mode) || time(r.param("startTime")) < 0
				|| !single && time(r.param("returnTime")) < 0 || r.intParam("totalPassengers", 0) < 1
				|| r.intParam("totalCars", 0) < 1 || "1".equals(r.param("needInvoice")) && r.param("invoiceHeader").trim().isEmpty()) {
			return Server.obj("a1", "2", "a2", "");
		}
		JsonObject l;
		if ("2".equals(r.param("savaType"))) {
			l = mine(r, r.param("bcLineId"));
			if (l == null || !State.str(l, "bidId").isEmpty()) return Server.obj("a1", "0", "a2", "");
		} else {
			l = Server.obj("userId", id(u), "createTime", MessageActions.now());
		}
		String[] kv = {"begin", "beginAddress", "end", "endAddress", "journey", "journeyRemark", "mode", "charteredMode",
				"startTime", "startTime", "provinceCode", "provinceCode", "cityCode", "cityCode", "cityName", "cityName",
				"carAge", "carAge", "contacts", "contacts", "phone", "contactPhone", "needInvoice", "needInvoice"};
		for (int i = 0; i < kv.length; i += 2) l.addProperty(kv[i], r.param(kv[i + 1]).trim());
		l.addProperty("returnTime", single ? "" : r.param("returnTime"));
		l.addProperty("passengers", String.valueOf(r.intParam("totalPassengers", 1)));
		l.addProperty("cars", String.valueOf(r.intParam("totalCars", 1)));
		l.addProperty("invoiceHeader", "1".equals(r.param("needInvoice")) ? r.param("invoiceHeader").trim() : "");
		if (!l.has("id")) State.insert("charterLines", l);
		review(l);
		return Server.obj("a1", "1", "a2", String.valueOf(window()));
	}

	/** Rejects a request that cannot run, else has every merchant quote it (earlier quotes are dropped). */
	private static void review(JsonObject l) {
		for (JsonObject b : State.where("charterBids", "lineId", id(l))) State.delete("charterBids", b);
		String start = State.str(l, "startTime");
		String reason = time(start) <= System.currentTimeMillis() ? "出发时间已过，请修改后重新发布"
				: !"1".equals(State.str(l, "mode")) && time(State.str(l, "returnTime")) < time(start) ? "返回时间早于出发时间，请修改后重新发布" : "";
		l.addProperty("state", reason.isEmpty() ? "3" : "1");
		l.addProperty("reason", reason);
		if (!reason.isEmpty()) return;
		int cars = Integer.parseInt(State.str(l, "cars"));
		int each = (Integer.parseInt(State.str(l, "passengers")) + cars - 1) / cars;
		int seats = each <= 19 ? 19 : each <= 33 ? 33 : each <= 45 ? 45 : 53;
		String mode = State.str(l, "mode");
		int days = "1".equals(mode) ? 1 : (int) ((time(State.str(l, "returnTime").substring(0, 10) + " 00:00")
				- time(start.substring(0, 10) + " 00:00")) / 86400000L) + 1;
		String age = "1".equals(State.str(l, "carAge")) ? "1" : "2".equals(State.str(l, "carAge")) ? "3" : "5";
		for (JsonObject m : State.rows("charterMerchants")) {
			double rate = num(m, "rate");
			long basic = Math.round(cars * days * (seats == 19 ? 600 : seats == 33 ? 800 : 1000) * ("2".equals(mode) ? 1.6 : 1) * rate);
			long fuel = Math.round(cars * days * 150 * rate);
			long tolls = cars * ("1".equals(mode) ? 60 : 120);
			long parking = cars * days * 30;
			long food = "1".equals(mode) ? 0 : cars * days * 60;
			long lodging = cars * (days - 1) * 200;
			JsonObject b = Server.obj("lineId", id(l), "merchantId", id(m), "basic", money(basic), "fuel", money(fuel),
					"food", money(food), "parking", money(parking), "tolls", money(tolls), "lodging", money(lodging),
					"total", money(basic + fuel + food + parking + tolls + lodging), "seats", String.valueOf(seats),
					"busType", seats == 19 ? "中巴" : "大巴", "cars", String.valueOf(cars), "age", age);
			State.insert("charterBids", b);
		}
	}

	/** A tab of My charters, newest first, paged (pageSize, currentPage from 0): a1 "0" not logged in. */
	private static Object list(Req r, int tab) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		List<JsonObject> rows = tab(u, tab);
		int size = Math.max(1, r.intParam("pageSize", 5));
		int from = Math.max(0, r.intParam("currentPage", 0)) * size;
		String now = MessageActions.now();
		JsonArray list = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			JsonObject l = rows.get(i);
			JsonObject o = Server.obj("a1", id(l), "a2", State.str(l, "begin"), "a3", State.str(l, "end"),
					"a4", State.str(l, "startTime"));
			String bids = "3".equals(State.str(l, "state")) ? String.valueOf(State.where("charterBids", "lineId", id(l)).size()) : "";
			if (tab == 1) {
				JsonObject m = State.byId("charterMerchants", State.str(State.byId("charterBids", State.str(l, "bidId")), "merchantId"));
				o.addProperty("a5", State.str(m, "name"));
				o.addProperty("a6", State.str(m, "phone"));
			} else {
				o.addProperty("a5", State.str(l, "state"));
				o.addProperty("a6", bids);
			}
			if (tab == 0) {
				o.addProperty("a7", State.str(l, "createTime"));
				o.addProperty("a8", now);
				o.addProperty("a9", String.valueOf(window()));
			} else if (tab == 2) {
				boolean paid = !State.str(l, "bidId").isEmpty();
				// a7: the rejection reason, "-1" departed unpaid, "" else; a8 "3" paid
				o.addProperty("a7", paid ? "" : "1".equals(State.str(l, "state")) ? State.str(l, "reason") : departed(l) ? "-1" : "");
				o.addProperty("a8", paid ? "3" : "");
			}
			list.add(o);
		}
		return Server.obj("a1", "1", "list", list);
	}

	/** The user's requests on tab 0 (released), 1 (paid) or 2 (history), newest first. */
	private static List<JsonObject> tab(JsonObject u, int tab) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : State.where("charterLines", "userId", id(u))) {
			if ("1".equals(State.str(l, "deleted")) || tab == 2 && "1".equals(State.str(l, "historyDeleted"))) continue;
			int t = !State.str(l, "bidId").isEmpty() ? departed(l) ? 2 : 1 : payable(l) ? 0 : 2;
			if (t == tab) out.add(l);
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(id(b)), Long.parseLong(id(a))));
		return out;
	}

	/** Marks the user's requests of a tab among the comma-separated ids: a1 "0" not logged in, "1" done, "2" none. */
	private static Object del(Req r, String param, int tab, String flag) {
		JsonObject u = r.user();
		if (u == null) return Server.obj("a1", "0");
		List<JsonObject> rows = tab(u, tab);
		int n = 0;
		for (String lineId : r.param(param).split(",")) {
			for (JsonObject l : rows) {
				if (id(l).equals(lineId.trim())) {
					l.addProperty(flag, "1");
					n++;
				}
			}
		}
		return Server.obj("a1", n > 0 ? "1" : "2");
	}

	/** A request and its quotes (the released detail and the history detail), blank when it is not the user's. */
	private static Object offers(Req r) {
		JsonObject l = mine(r, r.param("charteredLineId"));
		JsonArray list = new JsonArray();
		if (l != null) {
			for (JsonObject b : State.where("charterBids", "lineId", id(l))) {
				list.add(Server.obj("a1", "BC" + id(b), "a2", State.str(State.byId("charterMerchants", State.str(b, "merchantId")), "name"),
						"a3", State.str(b, "total")));
			}
		}
		return Server.obj("a1", State.str(l, "begin"), "a2", State.str(l, "end"), "a3", State.str(l, "mode"),
				"a4", State.str(l, "startTime"), "a5", State.str(l, "returnTime"), "a6", State.str(l, "carAge"),
				"a7", State.str(l, "passengers"), "a8", id(l), "a9", State.str(l, "state"), "a10", State.str(l, "cityName"),
				"a11", State.str(l, "reason"), "list", list);
	}

	/** Marks the quote's request paid with it (and the coupon used for it). */
	private static void pay(JsonObject b, String couponId) {
		JsonObject l = line(b);
		l.addProperty("bidId", id(b));
		l.addProperty("couponId", couponId);
		l.addProperty("payTime", MessageActions.now());
	}

	/** The quote "BC" + id, of the user's request when user is given; else null. */
	private static JsonObject bid(String no, JsonObject user) {
		JsonObject b = no.startsWith("BC") ? State.byId("charterBids", no.substring(2)) : null;
		return b == null || user != null && !id(user).equals(State.str(line(b), "userId")) ? null : b;
	}

	private static JsonObject line(JsonObject bid) {
		return State.byId("charterLines", State.str(bid, "lineId"));
	}

	/** The request lineId of the session's user, or null. */
	private static JsonObject mine(Req r, String lineId) {
		JsonObject l = State.byId("charterLines", lineId);
		return l == null || r.user() == null || !id(r.user()).equals(State.str(l, "userId")) ? null : l;
	}

	/** Unpaid, not deleted, before departure and within the payment window. */
	private static boolean payable(JsonObject l) {
		return l != null && State.str(l, "bidId").isEmpty() && !"1".equals(State.str(l, "deleted")) && !departed(l)
				&& System.currentTimeMillis() - time(State.str(l, "createTime")) < window() * 60000L;
	}

	private static boolean departed(JsonObject l) {
		return time(State.str(l, "startTime")) <= System.currentTimeMillis();
	}

	/** Minutes a request waits for payment. */
	private static int window() {
		try {
			return Integer.parseInt(State.str(State.config(), "charterPayMinutes"));
		} catch (NumberFormatException e) {
			return 1440;
		}
	}

	/** "yyyy-MM-dd HH:mm[:ss]" in ms, -1 when it is not such a time. */
	private static long time(String t) {
		try {
			return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static String busInfo(JsonObject b) {
		return State.str(b, "seats") + "座" + State.str(b, "busType") + " " + State.str(b, "cars") + "辆，车龄"
				+ State.str(b, "age") + "年以内";
	}

	private static String id(JsonObject o) {
		return State.str(o, "id");
	}

	private static double num(JsonObject o, String field) {
		try {
			return Double.parseDouble(State.str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(long yuan) {
		return yuan + ".00";
	}
}
