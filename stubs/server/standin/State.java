package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the in-memory state. A table is a JsonArray of JsonObject rows, loaded on
 * first use from the class path resource standin/data/NAME.json (stubs/server/data/NAME.json),
 * or empty when no such file exists. Rows carry a string "id". Use synchronized (State.class)
 * for several steps that must stay together.
 */
public final class State {
	private static final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();
	private static JsonObject config;

	private State() {
	}

	/** Drops every change; the next use reloads the seed files. */
	public static synchronized void reset() {
		tables.clear();
		config = null;
	}

	public static synchronized JsonArray table(String name) {
		JsonArray t = tables.get(name);
		if (t == null) {
			JsonElement e = load(name);
			t = e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			tables.put(name, t);
		}
		return t;
	}

	/** standin/data/config.json: single values (versions, ticket minutes ...). */
	public static synchronized JsonObject config() {
		if (config == null) {
			JsonElement e = load("config");
			config = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
		return config;
	}

	/** Whether a row of a loaded table holds the value (an image path ...) in a field. */
	public static synchronized boolean names(String value) {
		String quoted = new JsonPrimitive(value).toString();
		for (JsonArray t : tables.values()) if (t.toString().contains(quoted)) return true;
		return false;
	}

	/** The rows of a table as a list (a copy of the list, the same row objects). */
	public static synchronized List<JsonObject> rows(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(name)) out.add(e.getAsJsonObject());
		return out;
	}

	/** Rows whose field, as a string, equals value. */
	public static synchronized List<JsonObject> where(String name, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows(name)) if (str(o, field).equals(value)) out.add(o);
		return out;
	}

	/** The first row whose field equals value, or null. */
	public static synchronized JsonObject find(String name, String field, String value) {
		List<JsonObject> l = where(name, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public static synchronized JsonObject byId(String name, String id) {
		return find(name, "id", id);
	}

	/** Adds a row, giving it the next "id" when it has none; returns it. */
	public static synchronized JsonObject insert(String name, JsonObject row) {
		if (!row.has("id")) row.addProperty("id", nextId(name));
		table(name).add(row);
		return row;
	}

	public static synchronized boolean delete(String name, JsonObject row) {
		return table(name).remove(row);
	}

	/** One more than the largest numeric id of the table. */
	public static synchronized String nextId(String name) {
		long max = 0;
		for (JsonObject o : rows(name)) {
			try {
				max = Math.max(max, Long.parseLong(str(o, "id")));
			} catch (NumberFormatException e) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	/** The field as a string, "" when absent or null. */
	public static String str(JsonObject o, String field) {
		if (o == null) return "";
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonElement load(String name) {
		InputStream in = State.class.getResourceAsStream("/standin/data/" + name + ".json");
		if (in == null) return null;
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
