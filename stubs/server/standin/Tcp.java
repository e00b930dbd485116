package standin;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend: the socket server for the app's SystemClient. App frames (Up):
 * [0]=0xF0 [1]=0x01 [2..3]=cmd LE [4..7]=len LE (=info+4) [8..11]=userId LE [12..]=info.
 * Frames to the app: [0]=0xF0 [1]=0x01 [2..3]=cmd LE [4..7]=body length LE, body from [8];
 * each is sent in one write. The handshake (18) and each heartbeat (16) are answered with cmd 17.
 */
public class Tcp {
	public static final int HEARTBEAT = 16, HANDSHAKE_ACK = 17, HANDSHAKE = 18, LOGOUT = 20, BUS_ARRIVAL = 112;

	/** One connection; userId is set by its handshake. */
	public static class Conn {
		final Socket socket;
		public volatile int userId;
		public volatile long lastHeartbeat;

		Conn(Socket socket) {
			this.socket = socket;
		}

		/** Writes one frame in one write, with a short pause so two frames never share a read. */
		public synchronized void send(int cmd, byte[] body) throws IOException {
			OutputStream os = socket.getOutputStream();
			os.write(frame(cmd, body));
			os.flush();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private ServerSocket server;
	/** Handshaken connections by user id (the user's imId, a12). */
	public final Map<Integer, Conn> users = new ConcurrentHashMap<Integer, Conn>();

	int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					Thread r = new Thread(() -> read(c), "standin-tcp-conn");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "standin-tcp");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	void stop() {
		try {
			if (server != null) server.close();
			for (Conn c : users.values()) c.socket.close();
		} catch (IOException e) {
			// ignore
		}
		users.clear();
	}

	private void read(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			byte[] head = new byte[8];
			while (true) {
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int cmd = h.getShort(2) & 0xffff;
				int len = h.getInt(4);
				if (len < 4 || len > 65536) throw new IOException("bad frame length " + len);
				byte[] data = new byte[len];
				in.readFully(data);
				int userId = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
				handle(c, cmd, userId);
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			if (c.userId != 0) users.remove(c.userId, c);
			try {
				c.socket.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private void handle(Conn c, int cmd, int userId) throws IOException {
		if (cmd == HANDSHAKE) {
			if (State.find("users", "imId", String.valueOf(userId)) != null) {
				c.userId = userId;
				users.put(userId, c);
			}
			c.send(HANDSHAKE_ACK, new byte[0]);
		} else if (cmd == HEARTBEAT) {
			// answered, as the client reconnects after 60 s without a read
			c.lastHeartbeat = System.currentTimeMillis();
			c.send(HANDSHAKE_ACK, new byte[0]);
		} else if (cmd == LOGOUT) {
			users.remove(c.userId, c);
			c.userId = 0;
			c.send(LOGOUT, new byte[0]);
		}
	}

	/**
	 * A bus of the line reaches a station: sends cmd 112 with text "lineId,stationId" to every
	 * handshaken user concerned. Returns the user ids it was sent to.
	 */
	public List<Integer> busArrives(String lineId, String stationId) {
		List<Integer> sent = new ArrayList<Integer>();
		byte[] body = message(0, lineId + "," + stationId);
		for (Conn c : users.values()) {
			if (!concerned(c.userId, lineId)) continue;
			try {
				c.send(BUS_ARRIVAL, body);
				sent.add(c.userId);
			} catch (IOException e) {
				users.remove(c.userId, c);
			}
		}
		return sent;
	}

	/** Whether a bus-arrival on the line concerns the user (by imId): a ticket of the line for today, not rebooked or refunded. */
	protected boolean concerned(int userId, String lineId) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String uid = State.str(State.find("users", "imId", String.valueOf(userId)), "id");
		for (JsonObject t : State.where("tickets", "userId", uid)) {
			if (lineId.equals(State.str(t, "lineId")) && today.equals(State.str(t, "date")) && TicketActions.live(t)
					&& !"4".equals(State.str(t, "state"))) {
				return true;
			}
		}
		return false;
	}

	/** Body of a message frame (cmd 54/112): des, group, src (0), time s, type, 2-byte length, UTF-8 text. */
	public static byte[] message(int msgType, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(23 + t.length).order(ByteOrder.LITTLE_ENDIAN);
		b.position(12);
		b.putLong(System.currentTimeMillis() / 1000).put((byte) msgType).putShort((short) t.length).put(t);
		return b.array();
	}

	/** A frame to the app: [0]=0xF0 [1]=0x01 [2..3]=cmd LE [4..7]=body length LE, body. */
	public static byte[] frame(int cmd, byte[] body) {
		return ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0xF0).put((byte) 0x01).putShort((short) cmd).putInt(body.length).put(body).array();
	}
}
