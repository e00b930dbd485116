package standin;

import java.lang.reflect.Method;

/**
 * Stand-in backend for the app: an HTTP server (every path under LibApplication.SERVER_URL and
 * PAY_URL) and a TCP server (the socket client), both on 127.0.0.1 at free ports, with in-memory
 * state seeded from stubs/server/data. Area classes standin.XxxActions, each with
 * {@code static void register(Server s)}, are registered by name; missing ones are skipped.
 */
public final class StandIns {
	static final String[] AREAS = {"UserActions", "LineActions", "BookActions", "TicketActions", "EnrollActions",
			"CharterActions", "MessageActions", "CouponActions", "InterCityActions"};

	/** Where the stand-ins listen. */
	public static final class Addresses {
		public final String http;
		public final String tcpHost;
		public final int tcpPort;

		Addresses(String http, String tcpHost, int tcpPort) {
			this.http = http;
			this.tcpHost = tcpHost;
			this.tcpPort = tcpPort;
		}

		@Override
		public String toString() {
			return "http " + http + "  tcp " + tcpHost + ":" + tcpPort;
		}
	}

	public static Server http;
	public static Tcp tcp;
	private static Addresses addresses;

	private StandIns() {
	}

	/** Starts both servers with fresh seed state; when already running, returns their addresses. */
	public static synchronized Addresses start() throws Exception {
		if (addresses != null) return addresses;
		State.reset();
		Server s = new Server();
		for (String a : AREAS) {
			Class<?> c;
			try {
				c = Class.forName("standin." + a);
			} catch (ClassNotFoundException e) {
				continue;
			}
			Method m = c.getDeclaredMethod("register", Server.class);
			m.setAccessible(true);
			m.invoke(null, s);
		}
		String base = s.start();
		Tcp t = new Tcp();
		int port = t.start();
		http = s;
		tcp = t;
		addresses = new Addresses(base, "127.0.0.1", port);
		return addresses;
	}

	public static synchronized void stop() {
		if (http != null) http.stop();
		if (tcp != null) tcp.stop();
		http = null;
		tcp = null;
		addresses = null;
	}

	/** Runs the stand-ins alone and prints their addresses; a line "arrive LINEID STATIONID" on stdin moves a bus. */
	public static void main(String[] args) throws Exception {
		System.out.println(start());
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String l; (l = in.readLine()) != null; ) {
			String[] w = l.trim().split("\\s+");
			if (w.length == 3 && w[0].equals("arrive")) System.out.println("sent to " + tcp.busArrives(w[1], w[2]));
		}
		Thread.currentThread().join();
	}
}
