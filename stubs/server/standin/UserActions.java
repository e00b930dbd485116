package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Stand-in backend: common data, ads, version, SMS code, login and logout, balance. */
public final class UserActions {
	/** SMS codes sent, by phone: {code, sent time ms}. */
	static final Map<String, String[]> CODES = new HashMap<String, String[]>();
	private static final Random RANDOM = new Random();

	private UserActions() {
	}

	static void register(Server s) {
		CODES.clear();
		s.on("/sysCommon/getCommonData", r -> Server.obj(
				"a1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"a2", State.str(State.config(), "seatsTight"),
				"a3", State.str(State.config(), "ticketMinutesBefore"),
				"a4", State.str(State.config(), "ticketMinutesAfter")));
		s.on("/app_carpooling/getAdInfoList", UserActions::ads);
		s.on("/app_loginAndRegister/getVersion", r -> {
			JsonObject c = State.config();
			return Server.obj("a1", State.str(c, "versionName"), "a2", url(r, State.str(c, "apkUrl")),
					"a3", State.str(c, "versionCode"), "a4", State.str(c, "forceUpdate"), "a5", State.str(c, "notes"));
		});
		// the package the version reply points at (UpdateService downloads it)
		s.on(State.str(State.config(), "apkUrl"), r -> "stand-in apk " + State.str(State.config(), "versionName"));
		s.on("/app_loginAndRegister/sendCommenMsg", r -> {
			String tel = r.param("tel").trim();
			if (!tel.matches("1\\d{10}")) return Server.obj("a1", "0");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(tel, new String[] {code, String.valueOf(System.currentTimeMillis())});
			System.out.println("standin: SMS code for " + tel + " is " + code);
			return Server.obj("a1", "1");
		});
		s.on("/app_loginAndRegister/login", UserActions::login);
		s.on("/app_loginAndRegister/loginOut", r -> {
			r.session.user = null;
			return Server.obj("a1", "1");
		});
		s.on("/app_book/getUserBalance", r -> {
			JsonObject u = r.user();
			if (u == null) return Server.obj("a1", "0");
			int unread = 0;
			for (JsonObject m : State.where("messages", "userId", State.str(u, "id"))) {
				if ("0".equals(State.str(m, "read"))) unread++;
			}
			return Server.obj("a1", "1", "a2", State.str(u, "balance"), "a3", String.valueOf(unread));
		});
	}

	/** The code last sent to a phone, for tests and the console; null when none. */
	public static String codeFor(String phone) {
		String[] c = CODES.get(phone);
		return c == null ? null : c[0];
	}

	/** Banner ads for the client type and app version, with the image of the asked resolution. */
	private static Object ads(Req r) {
		int version = r.intParam("versionId", 0);
		JsonArray out = new JsonArray();
		for (JsonObject ad : State.rows("ads")) {
			if (!State.str(ad, "clientType").equals(r.param("clientType", "1"))) continue;
			if (Integer.parseInt(State.str(ad, "version")) > version) continue;
			JsonObject images = ad.getAsJsonObject("images");
			String image = State.str(images, r.param("imageResolution", "480*1080"));
			if (image.isEmpty()) image = State.str(images, "480*1080");
			out.add(Server.obj("a1", url(r, image), "a2", url(r, State.str(ad, "link")), "a3", State.str(ad, "version"),
					"a4", State.str(ad, "title"), "a5", State.str(ad, "linkType")));
		}
		return out;
	}

	/**
	 * Login by SMS code: a1 0 ok (an unknown phone is registered), 3 disabled, 4 blacklisted,
	 * 6 code expired, 7 wrong or no code; a code is used once.
	 */
	private static Object login(Req r) {
		String phone = r.param("mobile").trim();
		String[] sent = CODES.get(phone);
		if (sent == null || !sent[0].equals(r.param("code").trim())) return Server.obj("a1", "7");
		long minutes = Long.parseLong(State.str(State.config(), "smsCodeMinutes"));
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > minutes * 60000L) return Server.obj("a1", "6");
		CODES.remove(phone);
		JsonObject u = State.find("users", "phone", phone);
		if (u == null) {
			String id = State.nextId("users");
			u = Server.obj("id", id, "imId", String.valueOf(10000 + Integer.parseInt(id)), "phone", phone,
					"nickname", "乘客" + phone.substring(phone.length() - 4), "gender", "0", "password", "",
					"state", "0", "balance", "0.00", "echoId", id, "recommend", "1");
			State.insert("users", u);
		}
		String state = State.str(u, "state");
		if (!"0".equals(state)) return Server.obj("a1", state);
		r.session.user = u;
		return Server.obj("a1", "0", "a2", State.str(u, "id"), "a3", State.str(u, "echoId"), "a4", State.str(u, "nickname"),
				"a5", State.str(u, "gender"), "a6", phone, "a8", State.str(u, "password"), "a12", State.str(u, "imId"),
				"a13", State.str(u, "recommend"));
	}

	/** A path of the stand-in made absolute; "" and full URLs stay as they are. */
	private static String url(Req r, String path) {
		return path.startsWith("/") ? r.base + path : path;
	}
}
