package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in backend: the HTTP server. Actions register a path (without ".action") with on(); a
 * request to PATH or PATH.action, GET or POST, form or multipart, runs it on one worker thread
 * (so actions need no locks among themselves) and its result is sent as UTF-8 JSON text.
 */
public class Server {
	/** An endpoint. Return a String (sent as is), a JsonElement, or any object (Gson). */
	public interface Action {
		Object run(Req r) throws Exception;
	}

	public static final Gson GSON = new Gson();
	private final Map<String, Action> routes = new ConcurrentHashMap<String, Action>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Uploaded files, by the path they are served under (a GET of that path answers the bytes). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private HttpServer http;
	private ExecutorService worker;

	/** Registers an endpoint, e.g. on("/app_book/getUserBalance", r -> ...). */
	public void on(String path, Action a) {
		routes.put(path, a);
	}

	/** A reply object from key/value pairs: obj("a1", "0", "a2", 5) (strings, numbers, booleans, JsonElements). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add(String.valueOf(kv[i]), v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	public Map<String, Session> sessions() {
		return sessions;
	}

	/** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40001 */
	String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		worker = Executors.newSingleThreadExecutor();
		http.setExecutor(worker);
		http.createContext("/", this::serve);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	void stop() {
		if (http != null) http.stop(0);
		if (worker != null) worker.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] file = file(ex.getRequestURI().getPath());
		if (file != null) {
			send(ex, 200, "image/" + (ex.getRequestURI().getPath().endsWith(".png") ? "png" : "jpeg"), file);
			return;
		}
		int code = 200;
		String out;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".action")) path = path.substring(0, path.length() - 7);
			Session s = session(ex);
			Req r = new Req(ex.getRequestMethod(), path, s);
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseQuery(ex.getRequestURI().getRawQuery(), r);
			readBody(ex, r);
			Action a = routes.get(path);
			if (a == null) {
				code = 404;
				out = "{\"error\":\"no such path " + path + "\"}";
			} else {
				Object res = a.run(r);
				out = res instanceof String ? (String) res
						: res instanceof JsonElement ? res.toString() : GSON.toJson(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}";
		}
		send(ex, code, "application/json;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/**
	 * An uploaded file at path; else, for an /upload/ path that the state's data names with no file behind it,
	 * a plain placeholder: one solid PNG, of the size its name gives ("..._480x1080.png"), else 64x64. Else null.
	 */
	private byte[] file(String path) throws IOException {
		byte[] f = files.get(path);
		if (f != null || !path.startsWith("/upload/") || !State.names(path)) return f;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)\\.\\w+$").matcher(path);
		java.awt.image.BufferedImage img = m.find()
				? new java.awt.image.BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), java.awt.image.BufferedImage.TYPE_INT_RGB)
				: new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x5aa9e6));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private Session session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
					return sessions.get(kv[1]);
				}
			}
		}
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
		return s;
	}

	private static void parseQuery(String q, Req r) {
		if (q == null || q.isEmpty()) return;
		for (String p : q.split("&")) {
			if (p.isEmpty()) continue;
			String[] kv = p.split("=", 2);
			try {
				r.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (Exception e) {
				// skip a malformed pair
			}
		}
	}

	private static void readBody(HttpExchange ex, Req r) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		byte[] body = bo.toByteArray();
		if (body.length == 0) return;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/")) {
			int i = type.indexOf("boundary=");
			if (i >= 0) parseMultipart(body, type.substring(i + 9).replace("\"", "").split(";")[0].trim(), r);
			return;
		}
		r.body = new String(body, StandardCharsets.UTF_8);
		String t = r.body.trim();
		if (t.startsWith("{")) {
			try {
				JsonObject o = JsonParser.parseString(t).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) r.params.put(e.getKey(), State.str(o, e.getKey()));
			} catch (Exception e) {
				// not JSON after all
			}
		} else {
			parseQuery(t, r);
		}
	}

	/** Text parts go to params, file parts (with a filename) to files and their bytes to fileBytes. */
	private static void parseMultipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			String name = attr(head, "name");
			if (name == null) continue;
			String file = attr(head, "filename");
			if (file != null) {
				r.files.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				r.fileBytes.put(name, val.getBytes(StandardCharsets.ISO_8859_1));
			}
			else r.params.put(name, new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
