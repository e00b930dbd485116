/*
 * Keeps a SystemClient alive for the service's lifetime and turns each Message it hands over into
 * a broadcast. AckHandler runs on the main looper and puts the message object under "data". Only
 * receivers holding the JPUSH_MESSAGE permission get it. onDestroy closes the client and clears
 * the field before the service is torn down.
 */
package syvevo.zxbs.service;

import java.io.Serializable;

import syvevo.zxbs.Manifest;
import syvevo.zxbs.sys.SystemClient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * 长连接服务：运行 SystemClient，把收到的每条消息以广播 IM_SERVICE_ACK_BUS（extra "data"）发出
 */
public class NetService extends Service {

	public static final String ACTION_ACK = "IM_SERVICE_ACK_BUS";

	private SystemClient client;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		client = new SystemClient();
		client.init();
		client.setHandler(new AckHandler(getApplicationContext()));
	}

	@Override
	public void onDestroy() {
		if (client != null) {
			client.close();
			client = null;
		}
		super.onDestroy();
	}

	/**
	 * 在主线程上转发消息：发给要求 JPUSH_MESSAGE 权限的接收者（BaseActivity、BaseFragmentActivity）
	 */
	static class AckHandler extends Handler {
		private final Context context;

		AckHandler(Context context) {
			super(Looper.getMainLooper());
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(ACTION_ACK);
			// The cast throws ClassCastException if msg.obj is not Serializable; a null obj goes
			// out as a null extra.
			intent.putExtra("data", (Serializable) msg.obj);
			context.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
		}
	}
}
