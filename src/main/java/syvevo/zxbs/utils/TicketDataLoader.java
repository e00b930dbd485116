/*
 * Keeps a context and a progress flag set by init and uses them to start a new LineDataLoader
 * request. It can also take one location fix from the application's shared Baidu LocationClient.
 * init must run before load or requestLocation, because both read the stored context.
 */
package syvevo.zxbs.utils;

import syvevo.lib.LibApplication;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 车票/订票页的准备工作：先加载公共数据(服务器时间，见LineDataLoader)再回调；另可定位一次并交出位置
 */
public class TicketDataLoader {

	public interface OnLocationListener {
		void onLocationReceived(BDLocation location);
	}

	private Context context;
	private boolean showProgress;
	private OnLocationListener locationListener;

	public void init(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	public void load(LineDataLoader.DataListener listener) {
		// A new loader is made for each call; the loaded data still lands in LineDataLoader's
		// static cache.
		new LineDataLoader().load(context, showProgress, listener);
	}

	public void setOnLocationListener(OnLocationListener listener) {
		this.locationListener = listener;
	}

	/** 定位一次，结果交给OnLocationListener */
	public void requestLocation() {
		// The application must be a LibApplication, otherwise this cast throws.
		final LocationClient client = ((LibApplication) context.getApplicationContext()).mLocationClient;
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The listener unregisters on its first callback, so only one fix is passed on.
				client.unRegisterLocationListener(this);
				if (locationListener != null) {
					locationListener.onLocationReceived(location);
				}
			}
		});
		// A client that is already running is asked for a new fix; otherwise start() is relied on
		// to produce one.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}
}
