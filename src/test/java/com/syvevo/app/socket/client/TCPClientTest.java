/*
 * Checks that TCPClient's read throttling delays packets instead of losing them. A loopback server
 * accepts the client and writes forty 512-byte packets at once, well over the configured read
 * limit. After more than a second it writes one more packet. The test then polls until all 41
 * packets reach the Drain transact, failing after about 100 polls of 50 ms.
 */
package com.syvevo.app.socket.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvevo.app.parse.SProtocol;
import com.syvevo.app.socket.listener.Transact;
import com.syvevo.app.socket.session.Session;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCPClientTest {

	/** Takes what the client hands on, as SystemTransact's worker does. */
	static class Drain implements Transact {
		/**
		 * CopyOnWriteArrayList, because the client's reader thread appends while the test thread
		 * reads the size.
		 */
		final List<Object> got = new CopyOnWriteArrayList<Object>();
		public void init() {}
		public void close() {}
		public void clear() {}
		public void handle() {}
		public Set keys() { return Collections.emptySet(); }
		public void addSession(Session session) { got.addAll(Arrays.asList(session.getAcceptQueue())); }
		public void removeSession(Session session) {}
		public void setName(String name) {}
		public String getName() { return "drain"; }
		public void warn(String name) {}
	}

	@Test
	public void packetsReadOverTheFluxLimitAreHandedOnByALaterRead() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		TCPClient client = new TCPClient();
		Drain drain = new Drain();
		client.setIp("127.0.0.1");
		client.setPort(server.getLocalPort());
		client.setReadSize(1024); // a limit of 10 KB a second
		client.setSendSize(1024);
		client.setProtocol(new SProtocol());
		client.setTransact(drain);
		client.init();
		Socket peer = server.accept();
		try {
			byte[] pack = new byte[512];
			// The length field in bytes 4 and 5 is written low byte first: 512 - 8 = 504. Every
			// other byte stays zero.
			pack[4] = (byte) (pack.length - 8);
			pack[5] = (byte) ((pack.length - 8) >> 8);
			OutputStream out = peer.getOutputStream();
			for (int i = 0; i < 40; i++) {
				out.write(pack); // 20 KB at once
			}
			out.flush();
			// The last packet arrives after this pause. Its read is the one that must also hand on
			// the backlog left by the first burst.
			Thread.sleep(1200);
			out.write(pack);
			out.flush();
			for (int i = 0; drain.got.size() < 41; i++) {
				assertTrue("packets handed on: " + drain.got.size(), i < 100);
				Thread.sleep(50);
			}
			// Exactly 41 packets, so none was handed on twice.
			assertEquals(41, drain.got.size());
		} finally {
			client.close();
			peer.close();
			server.close();
		}
	}
}
