package com.syvevo.app.parse;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UpTest {
	@Test
	public void handshakeFrameLayout() {
		Up up = new Up();
		up.setCommand(new byte[] {18, 0});
		up.setUserId(10001);
		up.setInfo(new byte[] {0});
		// head, version, cmd LE, length LE (= info + 4), user id LE, info
		assertArrayEquals(new byte[] {(byte) 0xF0, 0x01, 18, 0, 5, 0, 0, 0, 0x11, 0x27, 0, 0, 0}, up.createByte());
	}
}
