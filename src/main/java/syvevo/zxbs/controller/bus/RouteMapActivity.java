/*
 * Shows a bus route or a bus's live position on a Baidu map, in one of two modes chosen from the
 * intent extras. With a bus detail and a station, the station list comes from the intent; with
 * only an order, stations are fetched by line id once the map has loaded. Station coordinates
 * become LatLng points, which feed a driving-route search whose waypoints are drawn as a polyline,
 * plus one marker per station. A Handler task polls the bus position every 10 seconds, redraws the
 * bus marker and fills its info window through reverse geocoding. The isStop flag and onDestroy
 * make late callbacks do nothing after the screen is left.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.BusDetailsBean;
import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.RouteGPSBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.utils.BaiduMapTools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 功能描述：查看车的实时位置或线路上的所有站点位置
 */
public class RouteMapActivity extends BaseActivity
{
	/**
	 * MapView is built in code in initBaiduMap and added to layout_map, so it is null until that
	 * call and is set to null again in onDestroy.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ImageView img_location, img_traffic, img_enlarge, img_reduce;
	private FrameLayout layout_map;
	/**
	 * Holds whichever info window was shown last; station and bus windows share it, so showing one
	 * replaces the other.
	 */
	private InfoWindow mInfoWindow;
	/**
	 * Inflated once in initView and reused for every info window; the text views below are looked
	 * up inside them, so their contents are shared by all showings.
	 */
	private View bus_view, marker_view;
	private TextView tv_time, tv_address, tv_speed;
	private TextView tv_station_name, tv_tag;

	/**
	 * Icon of the current bus marker; it is recycled before each redraw and in onDestroy.
	 */
	private BitmapDescriptor descriptor_bus;
	private Marker bus_marker;
	/**
	 * Bus position already converted to Baidu coordinates; null until the first usable GPS reply,
	 * and showBusInfoWinow does nothing while it is null.
	 */
	private LatLng bus_latLng;

	/**
	 * Collects every station icon created in setStationDrawable so that onDestroy can recycle them
	 * all.
	 */
	private List<BitmapDescriptor> mBtmDesList;
	/**
	 * Filled by getLatLngs in list order, skipping stations with empty coordinates, so its indexes
	 * need not match stationBeans.
	 */
	private List<LatLng> stationLatLngs;

	/**
	 * bean is the station passed in the intent and decides both the mode and the initial centre;
	 * selectBean is the station whose info window was opened last and is what the panorama click
	 * sends.
	 */
	private StationBean bean, selectBean;
	/**
	 * Last bus position reply; read by the location button and the speed and time labels.
	 */
	private RouteGPSBean gpsBean;
	private BusDetailsBean busDetailsBean;
	private List<StationBean> stationBeans;
	private OrderModel orderModel;
	private RoutePlanSearch mSearch;
	// 手机屏幕密度
	private float dpi;
	private BDLocation mLocation;
	private String lineBaseId;

	private GeoCoder mSearch_bus = null;
	/**
	 * Message codes for the handler below; the station one carries the StationBean as message.obj.
	 */
	private static final int SHOW_STATION_INFOR_WINDOW = 0;
	private static final int SET_MAP_ZOOM = 2;
	private Handler refreshBusHandler;
	/**
	 * Set when the user leaves or the activity is destroyed; HTTP and geocode callbacks check it
	 * so they don't touch the map afterwards.
	 */
	private boolean isStop = false; // 线程是否停止标记

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The init calls below must keep this order: initView creates layout_map and the inflated
		// views, initBaiduMap needs layout_map and creates mBaiduMap and mSearch, and initEvent
		// registers listeners on all of them.
		setContentView(R.layout.activity_route_map);

		// 获取传递的数据
		busDetailsBean = (BusDetailsBean) getIntent().getSerializableExtra("BusDetailsBean");
		bean = (StationBean) getIntent().getSerializableExtra("StationBean");
		lineBaseId = getIntent().getStringExtra("lineBaseId");
		orderModel = (OrderModel) getIntent().getSerializableExtra("orderModel");
		if (busDetailsBean != null)
		{
			// Only the bus-detail mode fills stationBeans here; in order mode it stays null until
			// getStationsByLineId answers.
			stationBeans = busDetailsBean.getList();
		}
		initView();
		initBaiduMap();
		initData();
		initEvent();
	}

	/**
	 * 功能描述：一些数据初始化工作
	 */
	private void initData()
	{
		// The density is cached here for the info window offset tables.
		dpi = DensityUtils.getDensity(this);
		// The lists must exist before getLatLngs appends to them, and also before a later station
		// reply does.
		stationLatLngs = new ArrayList<LatLng>();
		mBtmDesList = new ArrayList<BitmapDescriptor>();
		if (stationBeans != null)
		{
			// Without a list from the intent, no points are built now.
			getLatLngs(stationBeans);
		}

	}

	/**
	 * 功能描述：把list集合中的经纬度信息，转换成LatLng类对象，方便绘制线路
	 * 
	 * @param stationBeans
	 */
	private void getLatLngs(List<StationBean> stationBeans)
	{
		for (StationBean bean : stationBeans)
		{
			// A3 is read as longitude and A4 as latitude; a station missing either one is left out
			// of the route but kept in stationBeans.
			if ("".equals(bean.getA3()) || "".equals(bean.getA4()))
			{
				continue;
			}
			double lat = Double.valueOf(bean.getA4());
			double lng = Double.valueOf(bean.getA3());
			LatLng latLng = new LatLng(lat, lng);
			stationLatLngs.add(latLng);
		}
	}

	/**
	 * 功能描述：初始化组件
	 */
	private void initView()
	{
		initTopBar();

		img_location = (ImageView) findViewById(R.id.img_location);
		img_traffic = (ImageView) findViewById(R.id.img_traffic);
		img_enlarge = (ImageView) findViewById(R.id.img_enlarge);
		img_reduce = (ImageView) findViewById(R.id.img_reduce);
		layout_map = (FrameLayout) findViewById(R.id.layout_map);

		// 加载站台自定义View
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view is handed to InfoWindow rather than placed in
		// the layout.
		marker_view = inflater.inflate(R.layout.route_map_station_marker, null);
		initStationInfoWindowView();

		// 加载公交车自定义View
		bus_view = inflater.inflate(R.layout.route_map_bus_view, null);
		initBusInfoWindowView();
	}

	/**
	 * 功能描述：初始化车信息隐藏框布局
	 */
	private void initBusInfoWindowView()
	{
		tv_address = (TextView) bus_view.findViewById(R.id.tv_address);
		tv_speed = (TextView) bus_view.findViewById(R.id.tv_speed);
		tv_time = (TextView) bus_view.findViewById(R.id.tv_time);
	}

	/**
	 * 功能描述：初始化站台信息隐藏框布局
	 */
	private void initStationInfoWindowView()
	{
		tv_tag = (TextView) marker_view.findViewById(R.id.tv_tag);
		tv_station_name = (TextView) marker_view.findViewById(R.id.tv_station_name);
	}

	/**
	 * 功能描述：初始化头部栏目
	 */
	private void initTopBar()
	{
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);

		// The order extra alone picks the title: with an order the screen shows the bus location
		// title, without one the route map title.
		if (orderModel != null)
		{
			tv_middle_title.setText(getResources().getString(R.string.bus_location));
		}
		else
		{
			tv_middle_title.setText(getResources().getString(R.string.route_map));
		}
	}

	/**
	 * 功能描述：初始化百度地图
	 */
	private void initBaiduMap()
	{
		// 初始化地图
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		// 禁用俯视
		mapOptions.overlookingGesturesEnabled(false);
		// 禁用旋转
		mapOptions.rotateGesturesEnabled(false);
		mMapView = new MapView(this, mapOptions);
		// Index 0 puts the map beneath the overlay buttons declared in the layout.
		layout_map.addView(mMapView, 0);
		mBaiduMap = mMapView.getMap();
		// 隐藏指南针
		UiSettings settings = mBaiduMap.getUiSettings();
		settings.setCompassEnabled(false);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 关闭交通图
		mBaiduMap.setTrafficEnabled(false);
		// 隐藏百度的logo和缩放按钮
		int count = mMapView.getChildCount();
		// Any ImageView or ZoomControls child of the MapView is made invisible, which hides the
		// built-in logo image and zoom buttons; the custom buttons replace the zoom controls.
		for (int i = 0; i < count; i++)
		{
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls)
			{
				child.setVisibility(View.INVISIBLE);
			}
			if (child instanceof ZoomControls)
			{
				child.setVisibility(View.INVISIBLE);
			}
		}

		// 初始化当前路线查询服务
		mSearch = RoutePlanSearch.newInstance();

		// 定位初始化
		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// NORMAL mode with direction shown and the default icon; the dot is fed by
		// UpdateMapLocationData.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		UpdateMapLocationData();
	}

	/**
	 * 功能描述：更新定位信息
	 */
	private void UpdateMapLocationData()
	{
		// The device location is read from the shared application object rather than requested
		// here; if it is still null, the dot is left unchanged.
		mLocation = application.mLocation;
		if (mLocation != null && mBaiduMap != null)
		{
			MyLocationData locData = new MyLocationData.Builder().accuracy(mLocation.getRadius())
					.latitude(mLocation.getLatitude()).longitude(mLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
	}

	/**
	 * 功能描述：控制站台信息显示在最顶部
	 * 
	 * @param latLng
	 * @param sb
	 */
	private void setInfoWindow(LatLng latLng, StationBean sb)
	{
		// The offset is the vertical offset passed to InfoWindow, picked by density, e.g. density
		// 3.5 gives -95, 2.0 gives -60, 1.5 gives -25 and 1.0 gives -20.
		int offset = -60;
		// 不同屏幕分辨率设置不同偏移位置
		if (dpi > 3)
		{
			offset = -95;
		}
		else if (dpi == 3)
		{
			offset = -85;
		}
		else if (dpi < 3 && dpi >= 2)
		{
			offset = -60;
		}
		else if (dpi < 2 && dpi > 1.5)
		{
			offset = -50;
		}
		else if (dpi == 1.5)
		{
			offset = -25;
		}
		else if (dpi < 1.5)
		{
			offset = -20;
		}
		// The same marker_view is reused, so its labels must already be set by the handler before
		// this call.
		mInfoWindow = new InfoWindow(marker_view, latLng, offset);
		if (mBaiduMap != null)
		{
			try
			{
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * 功能描述：为自定义控件的各种事件进行监听
	 */
	private void initEvent()
	{
		// 返回键监听
		rl_top_bar.setOnTouchListener(new ComeBackListener());

		// 地图加载完成回调接口
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				// 初始化站台和司机的位置
				if (stationBeans != null && bean != null)
				{
					// 绘制线路
					showRouteOnMap();
					// 站台位置
					if (stationLatLngs != null)
					{
						drawStationPosition(stationLatLngs);
					}
					// 绘制司机当前所在地
					getBusLocation(busDetailsBean.getA12(), lineBaseId);
				}
				else
				{
					setBaiduMapZoomLevel(13);
					if (orderModel != null)
					{
						getStationsByLineId();
					}
				}

				// 每10s刷新自己的位置
				if (refreshBusHandler == null)
				{
					refreshBusHandler = new Handler();
				}
				// A delay of 0 runs the first refresh as soon as the main thread is free; it then
				// repeats itself every 10 seconds.
				refreshBusHandler.postDelayed(refreshBusTask, 0);
			}
		});
		// 站点标记点击监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// 刷新显示在地图最顶部
				marker.setToTop();
				// 获取Marker中保存的额外信息
				Bundle bundle = marker.getExtraInfo();
				// Station markers carry their bean under "data"; the bus marker has no extra info,
				// so a missing bundle is how a click on the bus is recognised.
				if (bundle != null)
				{
					StationBean bean = (StationBean) bundle.getSerializable("data");
					if (bean != null)
					{
						// The info window opens 300 ms later through the handler rather than
						// directly.
						handler.sendMessageDelayed(handler.obtainMessage(
								SHOW_STATION_INFOR_WINDOW, bean), 300);
					}
				}
				else
				{
					// 得到的就是车的位置
					if (bus_marker == marker)
					{
						showBusInfoWinow(true);
					}
				}
				// Returning false leaves the click unconsumed, so the map's own marker handling
				// still runs.
				return false;
			}
		});
		// 点击地图
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{
			@Override
			public boolean onMapPoiClick(MapPoi arg0)
			{
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0)
			{
				if (mBaiduMap != null)
				{
					// Tapping empty map closes whichever info window, station or bus, is open.
					mBaiduMap.hideInfoWindow();// 隐藏汽泡
				}
			}
		});
		// 路线规划监听
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0)
			{

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0)
			{

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result)
			{
				// Any search error leaves the map without a polyline; stations and the bus are
				// still drawn.
				if (result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					return;
				}
				// 获取驾车线路规划结果
				List<DrivingRouteLine.DrivingStep> stps = result.getRouteLines().get(0).getAllStep();
				List<LatLng> allPoints = new ArrayList<LatLng>();
				if (stps != null)
				{
					for (DrivingRouteLine.DrivingStep st : stps)
					{
						List<LatLng> ls = st.getWayPoints();
						allPoints.addAll(ls);
					}
				}
				// 绘制线路(必须由两个以上点绘制)
				if (allPoints != null && allPoints.size() >= 2 && allPoints.size() <= 10000)
				{
					drawLine(allPoints);
					// 改变地图缩放级别
					if (handler != null)
					{
						// The zoom change to 14 is posted 200 ms later through the handler.
						handler.sendMessageDelayed(handler.obtainMessage(SET_MAP_ZOOM), 200);
					}
				}
			}
		});

		// 定位按钮监听
		img_location.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (orderModel != null)
				{
					// In order mode the button centres on the bus; the stored GPS text is
					// converted to Baidu coordinates first. If a value is missing, or the
					// conversion returns zero latitude or longitude, it falls back to the device
					// position in application.mLatLng.
					if (gpsBean != null && !StringUtils.isEmpty(gpsBean.getLat())
							&& !StringUtils.isEmpty(gpsBean.getLon()))
					{
						double lat = Double.parseDouble(gpsBean.getLat());
						double lon = Double.parseDouble(gpsBean.getLon());
						// GPS坐标转换成本地百度坐标系
						LatLng srcLatLng = new LatLng(lat, lon);
						LatLng desLatLng = BaiduMapTools.convertGpstoBaidu(srcLatLng);
						if (desLatLng.latitude != 0 && desLatLng.longitude != 0)
						{
							setMapCenterPoint(desLatLng);
						}
						else
						{
							setMapCenterPoint(application.mLatLng);
						}
					}
					else
					{
						setMapCenterPoint(application.mLatLng);
					}
				}
				else
				{
					// Without an order the button always centres on the device position.
					setMapCenterPoint(application.mLatLng);
				}
			}
		});
		// 路况信息切换
		img_traffic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (mBaiduMap != null)
				{
					// The icon follows the traffic layer state, ic_map2 while the traffic layer is
					// on and ic_map1 while it is off.
					if (mBaiduMap.isTrafficEnabled())
					{
						mBaiduMap.setTrafficEnabled(false);
						img_traffic.setImageResource(R.drawable.ic_map1);
					}
					else
					{
						mBaiduMap.setTrafficEnabled(true);
						img_traffic.setImageResource(R.drawable.ic_map2);
					}
				}
			}
		});
		// 放大地图
		img_enlarge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setBaiduMapZoom(1);
			}
		});
		// 缩小地图
		img_reduce.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setBaiduMapZoom(2);
			}
		});

		// 地址定位监听
		mSearch_bus = GeoCoder.newInstance();
		mSearch_bus.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0)
			{

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && mBaiduMap != null
						&& !isStop)
				{
					// The street name is preferred; when it is null or empty, the full formatted
					// address is used instead.
					String str = result.getAddressDetail().street;
					if (str == null || "".equals(str))
					{
						str = result.getAddress();
					}
					tv_address.setText(str);
					// false avoids starting another reverse geocode from this result, which would
					// otherwise repeat without end.
					showBusInfoWinow(false);
				}
			}
		});

		// 点击站台，弹出百度全景图
		marker_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 全景街景
				Intent intent = new Intent(RouteMapActivity.this, BaiduPanoramaActivity.class);
				// selectBean is set by the handler each time a station window opens; before that,
				// the click does nothing.
				if (selectBean != null)
				{
					intent.putExtra("selectBean", selectBean);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 功能描述：改变地图缩放等级
	 * 
	 * @param tag 1:放大，2:缩小
	 */
	private void setBaiduMapZoom(int tag)
	{
		// Each tap moves one level, but only while the current level is below the maximum
		// (enlarge) or above the minimum (reduce); otherwise the same level is applied again.
		if (mBaiduMap != null && mBaiduMap.getMapStatus() != null)
		{
			float zoomLevel = mBaiduMap.getMapStatus().zoom;
			float max = mBaiduMap.getMaxZoomLevel();
			float min = mBaiduMap.getMinZoomLevel();
			if (tag == 1 && zoomLevel < max)
			{
				zoomLevel++;
			}
			else if (tag == 2 && zoomLevel > min)
			{
				zoomLevel--;
			}
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
			mBaiduMap.setMapStatus(msu);
		}
	}

	/**
	 * 功能描述：改变地图缩放等级
	 * 
	 * @param zoomLevel
	 */
	private void setBaiduMapZoomLevel(float zoomLevel)
	{
		// Used for the fixed levels 13 and 14; any exception from setMapStatus is swallowed.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		if (mBaiduMap != null)
		{
			try
			{
				mBaiduMap.setMapStatus(msu);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 功能描述：在百度地图上绘制路线
	 */
	private void showRouteOnMap()
	{
		// At least two points are needed. The first point is the start, the last the end, and all
		// between are pass-by nodes, e.g. four points give from p0, to p3, passing p1 and p2. The
		// result arrives later in onGetDrivingRouteResult.
		if (stationLatLngs != null && stationLatLngs.size() > 1)
		{
			PlanNode stNode = PlanNode.withLocation(stationLatLngs.get(0));
			PlanNode enNode = PlanNode.withLocation(stationLatLngs.get(stationLatLngs.size() - 1));
			List<PlanNode> list = new ArrayList<PlanNode>();
			for (int i = 1; i < stationLatLngs.size() - 1; i++)
			{
				LatLng latLng = stationLatLngs.get(i);
				PlanNode node = PlanNode.withLocation(latLng);
				list.add(node);
			}
			mSearch.drivingSearch(((new DrivingRoutePlanOption()).from(stNode).to(enNode)
					.passBy(list)));
		}
	}

	/**
	 * 功能描述：画线
	 * 
	 * @param pots
	 */
	private void drawLine(List<LatLng> pots)
	{
		// Each call adds a new overlay and never removes an earlier line, so a second route result
		// draws a second polyline.
		OverlayOptions ooPolyline = new PolylineOptions().width(9)
				.color(getResources().getColor(R.color.route_color)).points(pots);
		if (mBaiduMap != null)
		{
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	/**
	 * 功能描述：在百度地图上显示站台
	 */
	private void drawStationPosition(List<LatLng> pots)
	{
		// The index i runs over stationBeans, not pots, so the start and end icons go to the first
		// and last entries of the full list even when those are skipped here.
		for (int i = 0; i < stationBeans.size(); i++)
		{
			StationBean bean = stationBeans.get(i);
			// Stations whose A5 is "0", or with an empty coordinate, get no marker and no
			// pass-point flag.
			if ("0".equals(bean.getA5()) || "".equals(bean.getA3()) || "".equals(bean.getA4()))
			{
				continue;
			}
			MarkerOptions options = setStationDrawable(bean, i);
			if (mBaiduMap != null)
			{
				mBaiduMap.addOverlay(options);
			}
			// The first and last stations are flagged as not pass-through and all others as
			// pass-through, which changes the shared StationBean objects.
			if (i == 0 || i == stationBeans.size() - 1)
			{
				bean.setPassPt(false);// 起点或终点站台
			}
			else
			{
				bean.setPassPt(true);// 途经站台
			}
		}
		// The intent station, if it has coordinates, becomes the centre and its window opens after
		// 400 ms; otherwise the map centres on the first route point.
		if (this.bean != null && !"".equals(this.bean.getA3()) && !"".equals(this.bean.getA4()))
		{
			// 控制地图中心
			double centerLat = Double.valueOf(this.bean.getA4());
			double centerLng = Double.valueOf(this.bean.getA3());
			setMapCenterPoint(new LatLng(centerLat, centerLng));
			// 控制默认消息框弹出
			if (handler != null)
			{
				handler.sendMessageDelayed(handler.obtainMessage(SHOW_STATION_INFOR_WINDOW,
						this.bean), 400);
			}
		}
		else if (pots != null && pots.size() > 0)
		{
			setMapCenterPoint(pots.get(0));
		}
	}

	/**
	 * 功能描述：构建在百度地图上显示站台的标记
	 */
	@SuppressWarnings("deprecation")
	private MarkerOptions setStationDrawable(StationBean bean, int index)
	{
		// 构建Marker图标
		ImageView imgView = new ImageView(this);
		// The default map_on2 icon also covers an A5 that is neither "1" nor "2". Position wins
		// over A5, e.g. a first station with A5 "2" still gets map_start2.
		imgView.setImageResource(R.drawable.map_on2);
		if (index == 0)
		{
			imgView.setImageResource(R.drawable.map_start2);
		}
		else if (index == stationBeans.size() - 1)
		{
			imgView.setImageResource(R.drawable.map_end2);
		}
		else if ("1".equals(bean.getA5()))
		{
			imgView.setImageResource(R.drawable.map_on2);
		}
		else if ("2".equals(bean.getA5()))
		{
			imgView.setImageResource(R.drawable.map_off2);
		}
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imgView);
		// The descriptor is kept so onDestroy can recycle it after the marker is gone.
		mBtmDesList.add(bitmapDescriptor);
		// 构建MarkerOption，用于在地图上添加Marker
		Bundle bundle = new Bundle();
		// The bean stored under "data" is what the marker click listener reads back.
		bundle.putSerializable("data", bean);
		double lat = Double.parseDouble(bean.getA4());
		double lng = Double.parseDouble(bean.getA3());
		LatLng latLng = new LatLng(lat, lng);
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
				.extraInfo(bundle);
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
		return markerOptions;
	}

	/**
	 * 功能描述：获取司机当前行驶所在地
	 */
	private void getBusLocation(String licenseNumber, String lineBaseId)
	{
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// In bus-detail mode the plate comes from the bus detail's A12; in order mode
		// refreshBusTask passes the order's A11 and A8.
		params.put("No", licenseNumber);
		params.put("lineBaseId", lineBaseId);
		client.post(LibApplication.SERVER_URL + "/app_GPS/getBusPosition.action", params,
				new MyAsyncHttpResponseHandler(RouteMapActivity.this, false)
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						super.onSuccess(statusCode, headers, responseBody);
						// pCallbackValue is filled by the super call; empty replies and replies
						// after isStop are ignored.
						if (!StringUtils.isEmpty(pCallbackValue) && !isStop)
						{
							try
							{
								gpsBean = (RouteGPSBean) JsonUtils.jsonToEntity(pCallbackValue,
										RouteGPSBean.class);
								if (gpsBean != null && gpsBean.getLat() != null
										&& gpsBean.getLon() != null)
								{
									// The old icon and marker are released first so each poll
									// leaves exactly one bus marker on the map.
									if (descriptor_bus != null)
									{
										descriptor_bus.recycle();
									}
									if (bus_marker != null)
									{
										bus_marker.remove();
										bus_marker = null;
									}

									// 设置司机当前所在位置
									initBusOverlay(gpsBean);
									// 实时显示车的位置
									if (orderModel != null)
									{
										// Only order mode opens the bus window on every poll,
										// which also starts a reverse geocode for the address
										// label.
										showBusInfoWinow(true);
									}
								}
							}
							catch (Exception e)
							{
							}
						}
					}
				});
	}

	/**
	 * 功能描述：根据线路ID获取配置的所有站台
	 */
	private void getStationsByLineId()
	{
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// The order's A8 is used as the line id for the station request.
		params.put("lineId", orderModel.getA8());
		client.post(LibApplication.SERVER_URL + "/app_lineInfo/getStationsByLineId.action", params,
				new MyAsyncHttpResponseHandler(RouteMapActivity.this, false)
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						super.onSuccess(statusCode, headers, responseBody);
						if (!StringUtils.isEmpty(pCallbackValue) && !isStop)
						{
							Type type = new TypeToken<ArrayList<StationBean>>()
							{
							}.getType();
							// The reply replaces stationBeans, so from then on drawStationPosition
							// and setStationDrawable index this list.
							stationBeans = JsonUtils.jsonToArray(pCallbackValue, type);

							if (stationBeans != null)
							{
								// 把站台经纬度数据转换成Latlng类，方便绘制
								getLatLngs(stationBeans);

								// 绘制当前线路
								showRouteOnMap();

								// 在地图上绘制所有站台
								drawStationPosition(stationLatLngs);
							}
						}
					}
				});
	}

	/**
	 * 功能描述：初始化司机所在位置
	 */
	private void initBusOverlay(RouteGPSBean gpsBean)
	{
		// A parse failure keeps both values at 0, so it is handled the same way as a reported
		// position of 0,0.
		double lat = 0;
		double lon = 0;
		try
		{
			lat = Double.parseDouble(gpsBean.getLat());
			lon = Double.parseDouble(gpsBean.getLon());

		}
		catch (Exception e)
		{
		}
		if (lat == 0 && lon == 0)
		{
			// 暂时没有司机的位置
			if (orderModel != null)
			{
				// The no-location toast only shows in order mode; the route mode stays silent.
				ToastUtil.doToast(this, getResources().getString(R.string.temporary_no_location));
			}
		}
		else
		{
			// GPS坐标转换成百度经纬度坐标
			LatLng srcLatLng = new LatLng(lat, lon);
			// Raw GPS coordinates must be converted before use on the Baidu map, otherwise the
			// marker would be offset from the roads.
			bus_latLng = BaiduMapTools.convertGpstoBaidu(srcLatLng);
			if (bus_latLng != null)
			{
				descriptor_bus = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions oo_bus = new MarkerOptions().position(bus_latLng)
						.icon(descriptor_bus).zIndex(0);
				// 在地图上添加Marker，并显示
				if (oo_bus != null && mBaiduMap != null)
				{
					try
					{
						bus_marker = (Marker) mBaiduMap.addOverlay(oo_bus);
						// 控制地图中心点为司机当前所在点
						if (orderModel != null)
						{
							// In order mode the map follows the bus on every poll.
							setMapCenterPoint(bus_latLng);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * 功能描述：控制公交车信息显示在地图最顶部
	 * 
	 * @param reverseGeoCode 是否定位车当前的具体位置
	 */
	private void showBusInfoWinow(boolean reverseGeoCode)
	{
		if (bus_latLng != null)
		{
			if (gpsBean != null)
			{
				// Speed and time labels come from the last reply, e.g. a speed of 40 shows the
				// speed prefix, then "40km/h".
				tv_speed.setText(getResources().getString(R.string.speed_text) + gpsBean.getSpeed()
						+ "km/h");
				tv_time.setText(getResources().getString(R.string.time_text) + gpsBean.getTime());
			}
			int offset = -60;
			// 不同屏幕分辨率设置不同偏移位置
			Log.i("tag", "moble dpi=" + dpi);
			// This table differs from the station table, e.g. density 2.0 gives -65 here but -60
			// for stations, and 2.5 gives -70.
			if (dpi > 3)
			{
				offset = -95;
			}
			else if (dpi == 3)
			{
				offset = -85;
			}
			else if (dpi < 3 && dpi > 2)
			{
				offset = -70;
			}
			else if (dpi == 2)
			{
				offset = -65;
			}
			else if (dpi < 2 && dpi > 1.5)
			{
				offset = -50;
			}
			else if (dpi == 1.5)
			{
				offset = -30;
			}
			else if (dpi < 1.5)
			{
				offset = -30;
			}
			if (mBaiduMap != null)
			{
				mInfoWindow = new InfoWindow(bus_view, bus_latLng, offset);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			// 查询车当前所在的地址，结果在onGetReverseGeoCodeResult中填入tv_address
			if (reverseGeoCode && mSearch_bus != null)
			{
				mSearch_bus.reverseGeoCode(new ReverseGeoCodeOption().location(bus_latLng));
			}
		}
	}

	/**
	 * 功能描述：设置地图中心坐标点
	 * 
	 * @param latLng
	 */
	public void setMapCenterPoint(LatLng latLng)
	{
		// 控制显示在地图中间
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		if (mBaiduMap != null)
		{
			// The move is animated rather than applied at once, so the zoom level is kept and only
			// the centre changes.
			mBaiduMap.animateMapStatus(u);
		}
	}

	private class ComeBackListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The back zone is the left fifth of the screen width, e.g. 1080 px wide gives 216, so
			// a release with 0 < x <= 216 closes.
			int width = getResources().getDisplayMetrics().widthPixels / 5;
			float x = event.getX();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:
				if (x <= width && x > 0)
				{
					// isStop is set and the refresh is removed before finish so pending HTTP
					// replies and the 10-second task stop touching the map.
					isStop = true;
					application.removeAct(RouteMapActivity.this);
					if (refreshBusHandler != null)
					{
						refreshBusHandler.removeCallbacks(refreshBusTask);
					}
					finish();
				}
				break;
			default:
				break;
			}
			// false leaves the touch unconsumed so other handling of the bar still runs.
			return false;
		}
	}

	/**
	 * Runs on the main thread and receives delayed messages from marker clicks, station drawing
	 * and route results.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case SHOW_STATION_INFOR_WINDOW:
				// Saving the bean here is what lets a tap on the window open the panorama for this
				// station.
				selectBean = (StationBean) message.obj;
				if (selectBean != null)
				{
					// When A5 is neither "1" nor "2", the tag keeps the text and colour of the
					// previously shown station.
					if ("1".equals(selectBean.getA5()))
					{
						tv_tag.setText(getResources().getString(R.string.aboard_station));
						tv_tag.setTextColor(getResources().getColor(R.color.light_green));
					}
					else if ("2".equals(selectBean.getA5()))
					{
						tv_tag.setText(getResources().getString(R.string.off_station));
						tv_tag.setTextColor(getResources().getColor(R.color.light_red));
					}
					tv_station_name.setText(selectBean.getA2());
					// Parsing assumes non-empty coordinates; beans come from markers, which are
					// only made for stations with both values.
					double lat = Double.parseDouble(selectBean.getA4());
					double lng = Double.parseDouble(selectBean.getA3());
					LatLng selectLatLng = new LatLng(lat, lng);
					setInfoWindow(selectLatLng, selectBean);
				}
				break;
			case SET_MAP_ZOOM:
				// The fixed level 14 follows a drawn route, overriding the 13 set for order mode.
				setBaiduMapZoomLevel(14);
				break;
			default:
				break;
			}
		}
	};

	private Runnable refreshBusTask = new Runnable()
	{
		@Override
		public void run()
		{
			// 更新自己的位置
			UpdateMapLocationData();

			// With an order, the bus is polled by order fields whenever stationBeans or bean is
			// null. Loading stations through getStationsByLineId fills stationBeans but not bean,
			// so polling keeps going.
			if ((stationBeans == null || bean == null) && orderModel != null)
			{
				getBusLocation(orderModel.getA11(), orderModel.getA8());
			}

			// The task always reposts itself; only removeCallbacks in ComeBackListener or
			// onDestroy ends the loop.
			refreshBusHandler.postDelayed(this, 10000);
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
	}

	@Override
	public void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 关闭定位图层
		if (mBaiduMap != null)
		{
			// Both search objects were created in initBaiduMap and initEvent, so they are
			// destroyed together with the map.
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mSearch.destroy();
			mSearch_bus.destroy();
			mMapView = null;
		}
		// 回收站台缓存图片
		if (mBtmDesList != null && mBtmDesList.size() > 0)
		{
			// Every station icon made in setStationDrawable is recycled here, once the map holding
			// the markers is gone.
			for (BitmapDescriptor descriptor : mBtmDesList)
			{
				descriptor.recycle();
			}
		}
		// 回收公交车图标资源
		if (descriptor_bus != null)
		{
			descriptor_bus.recycle();
		}
		// 停止刷新任务
		if (refreshBusHandler != null)
		{
			refreshBusHandler.removeCallbacks(refreshBusTask);
		}
		// Set last so any callback still queued after destruction sees the screen as stopped.
		isStop = true;
	}
}
