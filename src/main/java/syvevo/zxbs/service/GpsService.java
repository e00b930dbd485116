/*
 * Each start configures the application's shared LocationClient for high accuracy, with GPS on,
 * address lookup and one fix every 60 seconds. If the client is already running, it only asks for
 * an immediate fix. START_STICKY has the system recreate the service after it is killed. onDestroy
 * stops the shared client.
 */
package syvevo.zxbs.service;

import syvevo.lib.LibApplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：开启百度定位，结果由LibApplication.MyLocationListener写入当前城市与经纬度
 */
public class GpsService extends Service {

	/** 定位间隔(毫秒) */
	private static final int SCAN_SPAN = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationClient client = ((LibApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 百度经纬度坐标，地图上直接使用
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		// 需要城市和地址
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		client.setLocOption(option);
		if (!client.isStarted()) {
			client.start();
		} else {
			client.requestLocation();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((LibApplication) getApplication()).mLocationClient.stop();
	}
}
