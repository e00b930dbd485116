/*
 * Application subclass that holds process-wide state: a static Context set in the constructor,
 * location results from the Baidu location client, and a list of activities that screens register
 * through addAct and removeAct. onCreate must run first: it initializes the map SDK, creates the
 * activity list and registers the location listener, whose callbacks update the city fields,
 * mLatLng and the static gpsInfo. The finish methods act on that list by position and treat its
 * last entry as the current screen.
 */
package syvevo.lib;

import syvevo.lib.util.GpsInfoUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 程序的基类
 */
@SuppressLint("NewApi")
public class LibApplication extends Application {
	/**
	 * 位置信息
	 */
	public static GpsInfoUtils gpsInfo = null;

	/**
	 * 缓存的上下文对象
	 */
	private static Context mContext;
	/**
	 *从服务器获取位置信息后的状态更新通知
	 */
	public static final int UPDATE_LOCATION_WHAT = 0x0000;
	/**
	 * 和服务器通讯的路径
	 */
	public static String SERVER_URL = "http://bsapp.busline.example/customline_app";
	public static String PAY_URL = "http://pay.busline.example";
	public static String ENROLL_ROUTE_WEIXIN_SHARE_URL = "http://weixin.busline.example/busOnline/v1/line/shareByApp?id=";

	public static long qequestTime = 0;
	/**
	 * Stays at 0,0 until the first non-null fix arrives, and holds the raw Baidu-coordinate
	 * position, not the converted one kept in gpsInfo.
	 */
	public LatLng mLatLng = new LatLng(0.0d, 0.0d);
	public String location_city = "";
	public String current_city = "";
	public TextView mLocationResult, logMsg, trigger, exit;
	public BDLocation mLocation;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Lets current_city take the first non-empty city reported and then stay put, while
	 * location_city follows every fix.
	 */
	private boolean firstLocation=true;
	public Vibrator mVibrator;

	/**
	 * 总的activity集合
	 */
	private List<Activity> actList;

	/**
	 * 构造函数
	 */
	public LibApplication() {
		// Runs before onCreate, so getContext returns this instance as soon as the application
		// object exists.
		mContext = LibApplication.this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext  
		SDKInitializer.initialize(this);
		initData();
		// Nothing in this method starts the client; fixes reach MyLocationListener only after some
		// caller starts it.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initEngineManager();
	}
	
	/**
	 * 启动百度地图的 BMapManager
	 */
	public BMapManager mBMapManager = null;

	private void initEngineManager() {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
		}
	}

	
	/**
	 * 获取全局上下午信息
	 * @return Context 全局上下文对象
	 */
	public static Context getContext() {
		// When no context is set, the thrown-and-caught exception only prints the caller's stack
		// to the log; null is still returned.
		if (mContext == null) {
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mContext;
	}

	
	private void initData() {
		actList = new ArrayList<Activity>();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocation = location;
				// An empty city overwrites both fields with the fallback string, even after
				// current_city was set by an earlier fix.
				if(StringUtils.isEmpty(mLocation.getCity())){
					location_city = getResources().getString(R.string.curent_city);
					current_city=location_city;
				}else{
					location_city = mLocation.getCity();
					if(firstLocation){
					    current_city = mLocation.getCity();
					    firstLocation=false;
					}
				}
				mLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				setGpsInfo(location);
			}
		}

	}

	/**
	 * Builds a fresh GpsInfoUtils on each call and swaps it into the static field; speed and
	 * heading are filled only for GPS-type fixes, so for other fixes they keep the object's
	 * defaults.
	 */
	public static void setGpsInfo(BDLocation location) {
		LatLng latlng = convertBaiduToGPS(new LatLng(
				location.getLatitude(), location.getLongitude()));
		gpsInfo = new GpsInfoUtils();
		gpsInfo.setTime(location.getTime());
		gpsInfo.setLatlng(latlng);
		if (location.getLocType() == BDLocation.TypeGpsLocation) {// gps定位结果
			gpsInfo.setSpeed("" + location.getSpeed());
			gpsInfo.setAngle(""+location.getDirection());
		}
	}

	public static LatLng convertBaiduToGPS(LatLng sourceLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		// Treats the input as GPS and mirrors the converted point back: 2*source − converted
		// equals source minus the shift the converter adds. For example, latitude 30.000000
		// converting to 30.003000 yields 29.997000, which is then rounded half-up to 6 decimals.
		double latitude = sourceLatLng.latitude * 2 - desLatLng.latitude;
		double longitude = sourceLatLng.longitude * 2 - desLatLng.longitude;
		BigDecimal bdLatitude = new BigDecimal(latitude).setScale(6,
				BigDecimal.ROUND_HALF_UP);
		BigDecimal bdLongitude = new BigDecimal(longitude).setScale(6,
				BigDecimal.ROUND_HALF_UP);
		return new LatLng(bdLatitude.doubleValue(), bdLongitude.doubleValue());
	}

	/**
	 * 在主线程开启时要加入活动集合中来
	 * 
	 * @param act
	 */
	public void addAct(Activity act) {
		actList.add(act);
	}

	/**
	 * 结束一个activity
	 * 
	 * @param act
	 */
	public void removeAct(Activity act) {
		actList.remove(act);
	}

	/**
	 * 如果在某一个activity页面中,需要将activity集合的最后一个去除 通常是相关页面要关闭的时候调用该方法
	 */
	public void removeLast() {
		if (actList.size() > 0) {
			actList.remove(actList.size() - 1);
		}
	}

	public void finishLast() {
		if (actList.size() >= 2) {
			// Finishes the entry just below the top (second to last) but leaves it in the list;
			// with fewer than two entries nothing happens.
			actList.get(actList.size() - 2).finish();
		}
	}

	/**
	 * 关闭所有的activity
	 */
	public void finishAct() {
		// Finishes every entry but does not clear the list; entries leave it only through
		// removeAct or removeLast.
		for (Activity act : actList) {
			if (act != null) {
				act.finish();
			}
		}
	}

	/**
	 * 关闭除当前（最后加入的）activity以外的所有activity
	 */
	public void finishOtherAct() {
		// Stops one short of the end, so the last added activity survives; on an empty list size-1
		// is -1 and the loop does not run.
		for (int i = 0; i < actList.size() - 1; i++) {
			actList.get(i).finish();
		}
	}

	public List<Activity> getActList() {
		return actList;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LibApplication.this.mContext = getApplicationContext();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
