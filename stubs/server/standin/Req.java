package standin;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in backend: one HTTP request as the actions see it (path without ".action", params, session). */
public class Req {
	public final String method;
	public final String path;
	/** Query, urlencoded-form and multipart text fields (a JSON object body is flattened in too). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Multipart file parts: field name -> file name. */
	public final Map<String, String> files = new LinkedHashMap<String, String>();
	/** Multipart file parts: field name -> the file's bytes. */
	public final Map<String, byte[]> fileBytes = new LinkedHashMap<String, byte[]>();
	public String body = "";
	/** The base URL the request came to, e.g. http://127.0.0.1:40001 (for links in replies). */
	public String base = "";
	public final Session session;

	Req(String method, String path, Session session) {
		this.method = method;
		this.path = path;
		this.session = session;
	}

	/** The param, or "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The logged-in user (a row of State "users") or null. */
	public JsonObject user() {
		return session.user;
	}
}
