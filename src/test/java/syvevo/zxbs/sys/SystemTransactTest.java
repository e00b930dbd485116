/*
 * Feeds hand-built frames to SystemTransact and checks what reaches its handler. receive installs
 * a main-looper handler that records each message's obj, wraps the frame in a TCPSession, queues
 * it with addSession, runs handle() and idles the looper so posted messages are delivered. A frame
 * whose declared length fits its bytes yields one PtgMessageBean; one declaring a different length
 * yields nothing.
 */
package syvevo.zxbs.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvevo.app.socket.session.TCPSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import syvevo.zxbs.beans.PtgMessageBean;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemTransactTest {
	private final List<Object> handled = new ArrayList<Object>();
	private final SystemTransact transact = new SystemTransact("test", 1);

	@After
	public void tearDown() {
		transact.close();
	}

	private void receive(byte[] frame) {
		transact.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handled.add(msg.obj);
			}
		});
		TCPSession session = new TCPSession();
		session.read(frame);
		transact.addSession(session);
		transact.handle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A bus-arrival frame (cmd 112) with the given declared body length around "1,3". */
	private static byte[] arrival(int declared) {
		byte[] text = "1,3".getBytes();
		// For "1,3" this is 8 + 23 + 3 = 34 bytes, with the text starting at index 31; bytes not
		// set below stay 0.
		byte[] f = new byte[8 + 23 + text.length];
		f[0] = (byte) 0xF0;
		f[1] = 0x01;
		f[2] = 112;
		f[4] = (byte) declared;
		f[8 + 21] = (byte) text.length;
		System.arraycopy(text, 0, f, 8 + 23, text.length);
		return f;
	}

	@Test
	public void arrivalGoesToTheHandler() {
		receive(arrival(23 + 3));
		assertEquals(1, handled.size());
		assertEquals("1,3", ((PtgMessageBean) handled.get(0)).getContent());
	}

	@Test
	public void unparsableReplyIsDropped() {
		// 200 does not match the 26 bytes that follow the first 8, so the handler gets nothing.
		receive(arrival(200));
		assertTrue(handled.isEmpty());
	}
}
