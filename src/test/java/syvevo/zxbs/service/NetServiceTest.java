/*
 * Checks under Robolectric that a bus arrival sent by the StandIns TCP server reaches the app as a
 * NetService.ACTION_ACK broadcast. setUp starts StandIns, points IApplication's ip and port at its
 * TCP address and installs a user whose imId comes from StandIns' state. tearDown destroys the
 * service, clears the user and stops StandIns. The test waits for that user's handshake and shows
 * busArrives sends nothing until the user holds a ticket dated today. It then idles the main
 * looper until the broadcast arrives and checks its message.
 */
package syvevo.zxbs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.State;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.controller.bus.TicketData;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
	private ServiceController<NetService> service;
	private int imId;

	@Before
	public void setUp() throws Exception {
		StandIns.Addresses a = StandIns.start();
		IApplication.ip = a.tcpHost;
		IApplication.port = a.tcpPort;
		UserInfoModel user = new UserInfoModel();
		// The imId is read from the users row that StandIns' state holds for this phone, so the
		// service identifies itself as a user the server knows.
		user.setA12(State.str(State.find("users", "phone", "13800138000"), "imId"));
		imId = Integer.parseInt(user.getA12());
		IApplication.userInfor = user;
	}

	@After
	public void tearDown() {
		if (service != null) service.destroy();
		IApplication.userInfor = null;
		StandIns.stop();
	}

	@Test
	public void busArrivalReachesTheBroadcast() throws Exception {
		final List<PtgMessageBean> got = new ArrayList<PtgMessageBean>();
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Object data = intent.getSerializableExtra("data");
				if (data instanceof PtgMessageBean) got.add((PtgMessageBean) data);
			}
		}, new IntentFilter(NetService.ACTION_ACK));
		service = Robolectric.buildService(NetService.class).create();

		// Polls every 50 ms and fails after 200 tries, about 10 seconds, if the imId never shows
		// up in StandIns.tcp.users.
		for (int i = 0; !StandIns.tcp.users.containsKey(imId); i++) {
			assertTrue("handshake of user " + imId, i < 200);
			Thread.sleep(50);
		}
		assertTrue("no ticket of the line today: nothing sent", StandIns.tcp.busArrives("3", "9").isEmpty());
		TicketData.ticket(TicketData.day(-1), "08:00", "0");
		assertTrue("yesterday's ticket: nothing sent", StandIns.tcp.busArrives("3", "9").isEmpty());
		TicketData.ticket(TicketData.day(0), "08:00", "0");
		assertEquals(1, StandIns.tcp.busArrives("3", "9").size());
		// Each round idles the main looper, through which Robolectric delivers the broadcast to
		// the receiver, under the same 200 × 50 ms limit.
		for (int i = 0; got.isEmpty(); i++) {
			assertTrue("IM_SERVICE_ACK_BUS with the arrival", i < 200);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		PtgMessageBean m = got.get(0);
		// Expects cmd 112, and content equal to the busArrives arguments joined by a comma, "3,9".
		assertEquals(112, m.getCmd());
		assertEquals(0, m.getMsgType());
		assertEquals("3,9", m.getContent());
	}
}
