package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in backend: a cookie session (JSESSIONID). */
public class Session {
	public final String id;
	/** The logged-in user (a row of State "users"), null when logged out. */
	public volatile JsonObject user;
	/** Free per-session values for the actions. */
	public final Map<String, Object> attrs = new HashMap<String, Object>();

	Session(String id) {
		this.id = id;
	}
}
