// Stand-in backend (not the real server): messages, feedback, personal info, recommend-a-friend.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in backend: the user's messages (table "messages": id, userId, title, content, date,
 * read "0"/"1", type, image), feedback (table "advices"), nickname/gender updates (table
 * "users") and the recommend-a-friend reward (user field "recommend", config "recommendAward").
 */
final class MessageActions {
	private MessageActions() {
	}

	static void register(Server s) {
		// 消息列表：a1 "0" 未登录，"1" 时 list 为本人的消息，新的在前
		s.on("/app_loginAndRegister/msgList", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			List<JsonObject> mine = new ArrayList<JsonObject>(State.where("messages", "userId", State.str(u, "id")));
			mine.sort((a, b) -> State.str(b, "date").compareTo(State.str(a, "date")));
			JsonArray list = new JsonArray();
			for (JsonObject m : mine) {
				list.add(Server.obj("a1", "1", "a2", State.str(m, "userId"), "a3", State.str(m, "id"),
						"a4", State.str(m, "read").isEmpty() ? "0" : State.str(m, "read"), "a5", State.str(m, "date"),
						"a6", State.str(m, "title"), "a7", State.str(m, "content"),
						"a8", State.str(m, "type").isEmpty() ? "1" : State.str(m, "type")));
			}
			return Server.obj("a1", "1", "list", list);
		});
		// 消息详情：读过后标记为已读；a1 "0" 未登录，"2" 没有这条消息
		s.on("/app_loginAndRegister/msgInfo", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			JsonObject m = State.byId("messages", r.param("msgId"));
			if (m == null || !State.str(m, "userId").equals(State.str(u, "id"))) return Server.obj("a1", "2");
			m.addProperty("read", "1");
			String img = State.str(m, "image");
			if (img.startsWith("/")) img = r.base + img;
			return Server.obj("a1", "1", "a2", State.str(m, "date"), "a3", State.str(m, "title"),
					"a4", State.str(m, "content"), "a5", img);
		});
		// 意见反馈：反馈内容在参数 context 中；a1 "0" 未登录，"1" 已收到，"2" 内容为空
		s.on("/app_loginAndRegister/help", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			String text = r.param("context").trim();
			if (text.isEmpty()) return Server.obj("a1", "2");
			JsonObject row = new JsonObject();
			row.addProperty("userId", State.str(u, "id"));
			row.addProperty("phone", r.param("phoneNo"));
			row.addProperty("content", text);
			row.addProperty("date", now());
			State.insert("advices", row);
			return Server.obj("a1", "1");
		});
		// 修改昵称、性别：只能改本人的；a1 "1" 成功
		s.on("/app_loginAndRegister/updateUserInfo", r -> {
			JsonObject u = r.user();
			String name = r.param("nickName").trim();
			String sex = r.param("sex");
			if (u == null || !State.str(u, "id").equals(r.param("passengerId")) || name.isEmpty()
					|| !("0".equals(sex) || "1".equals(sex))) {
				return Server.obj("a1", "0");
			}
			u.addProperty("nickname", name);
			u.addProperty("gender", sex);
			if (!r.param("headerPicUrl").isEmpty()) u.addProperty("headerPicUrl", r.param("headerPicUrl"));
			return Server.obj("a1", "1");
		});
		// 推荐有奖开关：a1 "-2" 未登录，"0" 活动关闭，"1" 开启
		s.on("/app_recommendAward/getRecommendAwardSwitch", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "-2");
			return Server.obj("a1", "1".equals(State.str(u, "recommend")) ? "1" : "0");
		});
		// 推荐有奖规则：a1 规则（HTML）或 "-2" 未登录、"-1" 活动关闭；a2 奖励金额
		s.on("/app_recommendAward/getRecommendAwardRole", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "-2", "a2", "-1");
			String award = award();
			if (!"1".equals(State.str(u, "recommend")) || "-1".equals(award)) return Server.obj("a1", "-1", "a2", "-1");
			String rule = "<p>1. 邀请好友通过您的分享链接或二维码注册并登录。</p>"
					+ "<p>2. 好友首次乘车后，您将获得" + award + "元乘车优惠券。</p>"
					+ "<p>3. 已邀请好友：" + invited(State.str(u, "phone")) + "位。</p>";
			return Server.obj("a1", rule, "a2", award);
		});
		// 分享出去的邀请页（不由应用调用）
		s.on("/app_recommendAward/recommendAwardShare", r -> {
			String tel = r.param("telephone");
			JsonObject inviter = State.find("users", "phone", tel);
			String who = inviter == null ? "好友" : State.str(inviter, "nickname");
			return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + esc(who) + "邀请您乘坐定制公交</h3>"
					+ "<p>注册即得" + award() + "元乘车优惠券。</p></body></html>";
		});
	}

	/** 奖励金额（元），"-1" 表示活动已结束 */
	private static String award() {
		String a = State.str(State.config(), "recommendAward");
		return a.isEmpty() ? "10" : a;
	}

	/** 以该手机号为推荐人的用户数（users.referrer） */
	private static int invited(String phone) {
		return phone.isEmpty() ? 0 : State.where("users", "referrer", phone).size();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
