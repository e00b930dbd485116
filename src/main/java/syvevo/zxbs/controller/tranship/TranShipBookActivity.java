/*
 * Shows one transfer shuttle line on a Baidu map with its stations, the live bus position and a
 * booking button, and carries the user from booking through payment. The route comes from the
 * launching intent, or is fetched with the line and station ids before showRouteDetail runs. That
 * method builds the station list, asks for a driving route and adds station markers. The driving
 * result draws the line and starts up to two walking searches, first to the boarding stop and then
 * from the drop-off stop. A runnable polls the bus position every ten seconds. Booking posts an
 * order; payment results arrive by broadcast for WeChat and through MessageHandler for Alipay.
 */
package syvevo.zxbs.controller.tranship;

import syvevo.lib.LibApplication;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.adapter.StationListAdapter;
import syvevo.zxbs.adapter.StationAdapter;
import syvevo.zxbs.beans.RouteGPSBean;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.beans.TranShipOrderBean;
import syvevo.zxbs.controller.bus.BaiduPanoramaActivity;
import syvevo.zxbs.controller.bus.OrderPaySuccessActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.PriceFormatter;
import syvevo.zxbs.utils.Result;
import syvevo.zxbs.view.PaymentChoicesDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * <p>
 * Description: 中转班车的路线详情 (包含预定按钮)
 * </p>
 */
public class TranShipBookActivity extends BaseActivity {
	/**
	 * Request code for the login screen; onActivityResult matches only this value and refreshes
	 * the buy button when login succeeds.
	 */
	private static final int REQUEST_LOGIN = 2;
	private static final int REQUEST_PAY = 2;
	private static final int STATE_IDLE = 0;
	/**
	 * Route being shown, from the intent extra "data" or from TranShipLineResponseHandler; most
	 * drawing methods dereference it without a null check, so they run only after it is set.
	 */
	RouteSearchBean routeBean;
    // 地图相关参数
	BitmapDescriptor busIcon;
    private RoutePlanSearch routeSearch;
    /**
     * Coordinates of every station with non-empty longitude and latitude, in list order; the
     * driving search uses its first and last entries as endpoints, and the drawn polyline and map
     * bounds are built from it.
     */
    private List<LatLng> routePoints;
    private MapView mapView;
    BaiduMap baiduMap;
    // 百度地图提供了几种默认的覆盖物,当我们需要使用在指定地点显示信息时就需要显示自定义的覆盖物
	private View markerView;
	private View busInfoView;
	TextView stationNameView;
	TextView getView;
	private TextView carNumberView;
	LinearLayout markerLayout;
	private TextView walkingDistanceView;
    /**
     * Every station of the route, in the server's order, including those with type "0"; the list
     * view and markers use a filtered copy.
     */
    List<StationBean> stations;
    /**
     * Each marker bitmap created for stations and endpoints is kept here so onDestroy can recycle
     * all of them.
     */
    private List<BitmapDescriptor> stationIcons;

	/**
	 * Stations whose type is not "0"; the adapter holds this same list, so refreshStations clears
	 * and refills it in place instead of replacing it.
	 */
	private List<StationBean> displayStations;
	int currentIndex;
	Handler markerHandler;
	Handler messageHandler;
	/**
	 * False while the boarding-side walking leg is pending; set to true before the drop-off leg is
	 * planned so that planWalkingRoute and the walking result callback take the second branch.
	 */
	boolean walkingRetried = false;

	Marker busMarker;
	RouteGPSBean busGps;
	private LatLng busLatLng;
    /**
     * Created lazily by startBusRefresh; removing refreshRunnable from it is the only way polling
     * stops (a zero position or onDestroy).
     */
    Handler refreshHandler;
    BDLocation location;
    StationSearchBean startSearchBean;
    StationSearchBean endSearchBean;
    private ImageView userLocationButton;
    /**
     * Station whose info window is open; the panorama click passes it on, and
     * updateWalkingDistance compares its name with the boarding and drop-off names.
     */
    StationBean selectedStation;
	Map<String, Marker> stationMarkers;
	String orderNumber;// 支付页面的订单号
	// 组件
    RecyclerView stationsList;
	private StationListAdapter stationAdapter;
	private FullyLinearLayoutManager layoutManager;
	private ImageView rightTitleView;
	private TextView middleTitleView;
	private TextView tranShipTitleView;
	private TextView costTimeView;
	LinearLayout costTimeTipLayout;
	View verLineView;
	TextView costTipView;
	View hLineView;
	LinearLayout viewBgLayout;
	private LinearLayout stationsContentLayout;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView priceView;
	private TextView buyTicketView;
	private TextView buyTicketTipView;
	private RelativeLayout topBarLayout;
	private LinearLayout submitLayout;
	private LinearLayout markerStationLayout;

	/**
	 * Time of the last click that was accepted; isDoubleClick compares against it.
	 */
	private long lastClickTime = 0;
	private String lineId;
	private String bStationId;
	private String eStationId;
    private WeixinCallBackBroadCast payReceiver; // 接收支付回调的广播
	/**
	 * True until the first bus position is drawn, so the map centres on the bus and opens its info
	 * window only once.
	 */
	private boolean firstLocate = true;
    private Runnable refreshRunnable;

    /**
     * The handlers are built here and tied to the main looper, so messages from selectStation or
     * the Alipay plugin are handled on the UI thread even before onCreate.
     */
    public TranShipBookActivity() {
        refreshRunnable = new RefreshRunnable(this);
        markerHandler = new MarkerHandler(this);
        messageHandler = new MessageHandler(this);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tran_ship_book_layout);
		// A null route means the screen was opened with ids only, and the route must be fetched
		// from the server.
		routeBean = (RouteSearchBean) getIntent().getSerializableExtra("data");
		lineId = getIntent().getStringExtra("lineId");// 主线 id
		bStationId = getIntent().getStringExtra("bstationId");// 上车点 id
		eStationId = getIntent().getStringExtra("estationId");// 下车点 id
		startSearchBean = (StationSearchBean) getIntent().getSerializableExtra("startBean");
		endSearchBean = (StationSearchBean) getIntent().getSerializableExtra("endBean");
		// Views and the map are found before the adapter is attached, and listeners are bound
		// last, because bindListeners dereferences baiduMap, routeSearch and stationAdapter.
		setupWindow(false);
		registerPayReceiver(); // 注册支付回调的广播

		initViews();
		displayStations = new ArrayList<>();
        stationAdapter = new StationListAdapter(this, displayStations);
        stationsList.setAdapter(stationAdapter);

        if(routeBean == null){
            // 如果路线为空，从服务器拉取
            loadRouteFromServer();
        } else {
            // 路线不为空，直接显示
            showRouteDetail();
        }
		bindListeners();
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy; WeixinCallBackBroadCast reads the
	 * integer extra "type" from each matching broadcast.
	 */
	private void registerPayReceiver() {
		IntentFilter filter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
		payReceiver = new WeixinCallBackBroadCast();
		// Only senders holding the app's signature permission (this app) can reach the receiver.
		registerReceiver(payReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
    /**
     * 根据参数加载路线信息
     */
	private void loadRouteFromServer(){
		// Sends the three ids from the intent; TranShipLineResponseHandler stores the parsed route
		// and calls showRouteDetail when status is "1", or shows the server message otherwise.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineId", lineId);
		params.put("bstationId", bStationId);
		params.put("estationId", eStationId);
		client.get(IApplication.SERVER_URL + "/app_lineInfo/getTranshipLine", params, new TranShipLineResponseHandler(this, context, true));
	}
	/**
	 * 展现路线详情
	 */
	final void showRouteDetail() {
		stationsContentLayout.setVisibility(View.VISIBLE);
		middleTitleView.setText(getResources().getString(R.string.bus_detail));
		// 地图展示
		routePoints = new ArrayList<>(); // 主要用于画路线
		stationIcons = new ArrayList<>();

		// 车辆行驶定位
		startBusRefresh();
		List<RouteSearchBean.StationsBean> stationBeans = routeBean.getStations();
		if (stationBeans != null && !stationBeans.isEmpty()) {
			// Each server station is copied into a StationBean: A1 id, A2 name, A3 longitude, A4
			// latitude, A5 type, A7 description.
			stations = new ArrayList<>();
			for (RouteSearchBean.StationsBean bsb : stationBeans) {
				StationBean bean = new StationBean();// 站点
				bean.setA1(bsb.getId());
				bean.setA2(bsb.getName());
				bean.setA3(bsb.getLng());
				bean.setA4(bsb.getLat());
				bean.setA7(bsb.getDesc());
				bean.setA5(bsb.getType());
				stations.add(bean);
			}
		}
		// 时间提示
		if (StringUtils
				.isEmpty(routeBean.getCostTime())) {
			costTimeTipLayout.setVisibility(View.GONE);
		} else {
			costTimeTipLayout.setVisibility(View.VISIBLE);
			costTimeView.setText(routeBean.getCostTime() + getResources().getString(R.string.minute));
			// Posted so the line is sized after layout, when costTipView has a real width.
			costTipView.post(new CostTipPostRunnable(this));
		}
		// 画出路线图
		if (stations != null) {
			// The driving search needs the points, and addStationMarkers needs the stations; the
			// boarding station is preselected only when no search start was passed in.
			collectRoutePoints(stations);
			planDrivingRoute();
			// 添加站点标志
			addStationMarkers();
			costTimeTipLayout.post(new CostTimeTipRunnable(this));
			StationBean station = findStationByName(stations, routeBean.getBstation());
			selectedStation = station;
            if(startSearchBean == null){
                selectStation(station);
            }
		}

		tranShipTitleView.setText(routeBean.getLineName()); // 线路标题
		startTimeView.setText(routeBean.getStartTime());// 开始时间
		endTimeView.setText(routeBean.getEndTime());// 结束时间
		priceView.setText(routeBean.getPrice());
		// 延迟显示站点列表
		stationsList.postDelayed(new StationsDelayedRunnable(this), 300);
		// The locate button is shown only for a location with non-zero latitude and longitude; a
		// zero pair is treated as no fix.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			userLocationButton.setVisibility(View.VISIBLE);
		}
	}
	private void bindListeners() {
		stationAdapter.setListener(new StationAdapterListener(this));
		topBarLayout.setOnTouchListener(new BaseActivity.ComeBackListener());
		baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
		routeSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener(this));
		submitLayout.setOnClickListener(new SubmitClickListener(this));
		userLocationButton.setOnClickListener(new LocateClickListener(this));
	}
    /*
       步行规划路线
     */
	final void planWalkingRoute() {
		StationBean bsbean = findStationByName(stations, routeBean.getBstation());
		StationBean esbean = findStationByName(stations, routeBean.getEstation());
		if (!walkingRetried) {// 首先规划上车点
			if (startSearchBean != null && bsbean != null) {
				if (StringUtils
						.isNotEmpty(startSearchBean.getA2()) && StringUtils
						.isNotEmpty(startSearchBean.getA3())) {
					double lng = Double.parseDouble(startSearchBean.getA2());
					double lat = Double.parseDouble(startSearchBean.getA3());
					LatLng start = new LatLng(lat, lng);
					double nodeLng = Double.parseDouble(bsbean.getA3());
					double nodeLat = Double.parseDouble(bsbean.getA4());
					LatLng end = new LatLng(nodeLat, nodeLng);
					PlanNode stNode = PlanNode.withLocation(start);
					PlanNode enNode = PlanNode.withLocation(end);
					// The result arrives in RoutePlanResultListener.onGetWalkingRouteResult, which
					// adds the start marker and triggers the second leg.
					routeSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
				}
			} else {
				// 没有上车点信息时，改为规划下车点
				walkingRetried = true;
				planWalkingRoute();
			}
		} else {
			if (endSearchBean != null && esbean != null && StringUtils
						.isNotEmpty(endSearchBean.getA2()) && StringUtils
						.isNotEmpty(endSearchBean.getA3())) {
				double lng = Double.parseDouble(endSearchBean.getA2());
				double lat = Double.parseDouble(endSearchBean.getA3());
				LatLng start = new LatLng(lat, lng);
				double nodeLng = Double.parseDouble(esbean.getA3());
				double nodeLat = Double.parseDouble(esbean.getA4());
				LatLng end = new LatLng(nodeLat, nodeLng);
				PlanNode stNode = PlanNode.withLocation(start);
				PlanNode enNode = PlanNode.withLocation(end);
				routeSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
			}
		}
	}

	/**
	 * Index 1 gives the boarding-side icon, and any other index the drop-off icon. The bitmap is
	 * always created and kept for recycling, but a marker is added only when the bean has both
	 * coordinates and the map exists.
	 */
	private void addEndpointMarker(StationSearchBean bean, final int index) {
		ImageView view = new ImageView(this);
		LatLng latLng = null;
		if (bean != null && StringUtils
					.isNotEmpty(bean.getA2()) && StringUtils
					.isNotEmpty(bean.getA3())) {
			double lng = Double.parseDouble(bean.getA2());
			double lat = Double.parseDouble(bean.getA3());
			latLng = new LatLng(lat, lng);
		}
		if (index == 1) {
			view.setImageResource(R.drawable.search_up_station);
		} else {
			view.setImageResource(R.drawable.search_down_station);
		}
		BitmapDescriptor bitmap  = BitmapDescriptorFactory
				.fromView(view);
		stationIcons.add(bitmap);
		if (latLng != null && baiduMap != null) {
			MarkerOptions ooA = new MarkerOptions().position(latLng).icon(bitmap);
			ooA.animateType(MarkerOptions.MarkerAnimateType.grow);
			baiduMap.addOverlay(ooA);
		}
	}

	final void openLogin() {// 打开登录界面
		Intent intent = new Intent(TranShipBookActivity.this,
				LoginActivity.class);
		// Extra that tells LoginActivity which screen opened it; the result returns to
		// onActivityResult under REQUEST_LOGIN.
		intent.putExtra("EnrollOnlineActivity", "TranShipBookActivity");
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	/**
	 * <p>
	 * Description: 提交预订到服务器
	 * </p>
	 */
	final void submitBooking() {
		// Posts the ids taken from routeBean, not the intent ids; BookTranshipResponseHandler
		// keeps the order number and opens payment or the success screen.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineId", routeBean.getLineId());
		params.put("bstationId", routeBean.getBstationId());
		params.put("estationId", routeBean.getEstationId());
		client.post(IApplication.SERVER_URL + "/app_book/bookTranship", params, new BookTranshipResponseHandler(this,
				context, true));
	}
	private void startBusRefresh() {
		if (refreshHandler == null) {
			refreshHandler = new Handler();
		}
		// A zero delay runs the first poll on the next main-thread turn; RefreshRunnable then
		// re-posts itself every 10 seconds.
		refreshHandler.postDelayed(refreshRunnable, 0);
	}
	private void loadBusPosition(String carNumber, String basicLineId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("No", carNumber);
		params.put("lineBaseId", basicLineId);
		// The show flag is false so the periodic poll does not show the handler's progress
		// display; BusPositionResponseHandler removes the old marker before updateBusPosition
		// draws a new one.
		client.post(IApplication.SERVER_URL + "/app_GPS/getBusPosition.action", params, new BusPositionResponseHandler(this,
				this, false));
	}

	private void updateBusPosition(RouteGPSBean busGps) {
		// Unparsable coordinates stay 0, so a bad payload is handled like an empty position and
		// stops polling.
		double lat = 0, lon = 0;
		try {
			lat = Double.parseDouble(busGps.getLat());
			lon = Double.parseDouble(busGps.getLon());
		} catch (Exception ignored) {
		}
		if (lat == 0 && lon == 0) {
			if (refreshHandler != null) {
				refreshHandler.removeCallbacks(refreshRunnable);
			}
			return;
		}
		// Only positive latitude and longitude are drawn; a pair with a negative value is neither
		// drawn nor stops polling.
		if (lat > 0 && lon > 0) {
			// 转换GPS坐标为百度坐标
			busLatLng = MapUtils.convertToBaidu(new LatLng(lat, lon));
			if (busLatLng != null) {
				busIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
				// The marker is rotated by minus (90 + server angle); for example an angle of 30
				// gives a rotation of -120 degrees, and a missing angle gives -90.
				float angle = 90f;
				if (StringUtils.isNotEmpty(busGps.getAngle())) {
					angle = 90 + Float.parseFloat(busGps.getAngle());
				}
				MarkerOptions option = new MarkerOptions().position(busLatLng).icon(busIcon).zIndex(0);
				if (option != null && baiduMap != null) {
					try {
						busMarker = (Marker) baiduMap.addOverlay(option);
						busMarker.setRotate(-angle);
						// Anchoring at the bottom centre puts the icon's base on the coordinate.
						busMarker.setAnchor(0.5f, 1.0f);
						if (routeBean != null) {
							if (firstLocate) {
								firstLocate = false;
								MapUtils.moveTo(baiduMap, busLatLng);
								showBusInfoWindow();
							} else {
								// Later updates hide whatever info window is open, so the bus
								// window is shown automatically only on the first fix.
								baiduMap.hideInfoWindow();
							}

						}
					} catch (Exception e) {

					}
				}
			}
		}
	}
	/**
	 * Needs a drawn position and a received GPS bean; the window shows the line's car numbers
	 * above the bus, offset by the value from MapUtils converted from dp to pixels.
	 */
	final void showBusInfoWindow() {
		if (busLatLng != null) {
			if (busGps != null) {
				if (routeBean != null) {
					carNumberView.setText(routeBean.getCarNumbers());
				}
				final int yOffset = MapUtils
						.getBusInfoOffset(this);
				if (baiduMap != null) {
					InfoWindow busInfoWindow = new InfoWindow(busInfoView, busLatLng, DensityUtils.dip2px(context, yOffset));
					baiduMap.showInfoWindow(busInfoWindow);
				}
			}

		}
	}

	/**
	 * Passes the real price formatted by PriceFormatter, type 3, the order date and the boarding
	 * and drop-off names to the dialog, then attaches cancel and confirm listeners that hold this
	 * order.
	 */
	private void showPaymentDialog(TranShipOrderBean bean) {
		PaymentChoicesDialog dialog = new PaymentChoicesDialog();
		Bundle args = new Bundle();
		args.putString("price", PriceFormatter.format(bean.getResult()
				.getOrder().getRealPrice() + "", 1));
		args.putInt("type", 3);
		String date = formatOrderDate(bean);
		args.putString("date", date);
		args.putString("start", routeBean.getBstation());
		args.putString("end", routeBean.getEstation());
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "");
		dialog.setCancelListener(new PayCancelListener(this, bean));
		dialog.setConfirmListener(new PayConfirmListener(this, bean));
	}
	/*
	  将订单创建时间格式化为 “M月d日(星期)”
	 */
	@NonNull
    private String formatOrderDate(TranShipOrderBean bean){
		String formatDate = "";
		String[] fs = null;
		String weekName = "";
		String date = bean.getResult().getOrder().getCreateTime();
		if(date != null && date.length() >= 10){
			// 取日期 部分
			date = date.substring(0, 10);
			// 计算星期
			weekName = TimeTool.getWeek(date, context);
			fs = date.split("-");
		}
		if (fs != null && fs.length >= 3) {
			if (fs[1].startsWith("0")) {
				fs[1] = fs[1].replace("0", "");
			}
			if (fs[2].startsWith("0")) {
				fs[2] = fs[2].replace("0", "");
			}
			formatDate = fs[1] + "月" + fs[2] + "日" + "(" + weekName + ")";
		}
        return  formatDate;
    }
	/**
	 *<p>Description: 判断是否连续点击，
	 * 距离上次记录的点击不超过 500 毫秒视为连续点击，否则记录当前时间
	 *</p>
	 */
	private boolean isDoubleClick(){
        boolean isDouble;
		long nowTime = System.currentTimeMillis();
		long selTime = nowTime - lastClickTime;
		if (selTime >= 0 && selTime <= 500) {
			isDouble =  true;
		} else {
			lastClickTime = nowTime;
			isDouble =  false;
		}
        return isDouble;
    }
	/**
	 * Returns a degree offset that grows with each step zoomed out: the base is 0.0002 with more
	 * than four stations and 0.0001 otherwise, times 2^(21 - zoom); at zoom 17 with five stations
	 * that is 0.0002 × 16 = 0.0032.
	 */
	final double getMarkerScale() {
		//计算经度缩放比例
		float cz = baiduMap.getMapStatus().zoom;
		double scale;
        if (stations != null && stations.size() > 4) {
			scale = 0.0002;
		} else {
			scale = 0.0001;
		}
		scale *= Math.pow(2, 21 - cz);
		return scale;
	}
	/**
	 * Fills the walking-distance line of the station info view: green text for the boarding
	 * station and red for the drop-off station, centred vertically next to the name; otherwise it
	 * hides the line and centres the layout. The boarding check returns early, so the drop-off
	 * check runs only when the selected station is not the boarding station.
	 */
	final void updateWalkingDistance() {
		if (selectedStation != null) { // 更新StationSearchBean
			if (startSearchBean != null && routeBean != null && StringUtils.isNotEmpty(
                    routeBean.getBstation())) {
				// 判断是否为上车点
				if (routeBean.getBstation().equals(selectedStation.getA2()) && StringUtils
                        .isNotEmpty(startSearchBean.getWalkingDistance())) {
                    walkingDistanceView.setVisibility(View.VISIBLE);
					walkingDistanceView.setTextColor(ContextCompat.getColor(context,
							R.color.mine_green_bg));
					walkingDistanceView.setText(context.getString(R.string.walking_distance1)
							+ startSearchBean.getWalkingDistance()
							+ context.getString(R.string.walking_distance2));
					markerStationLayout.setGravity(Gravity.CENTER_VERTICAL);
					return;
				} else {
                    walkingDistanceView.setVisibility(View.GONE);
					markerStationLayout.setGravity(Gravity.CENTER);
				}
			} else {
				markerStationLayout.setGravity(Gravity.CENTER);
			}
			if (endSearchBean != null && routeBean != null && StringUtils
                    .isNotEmpty(routeBean.getEstation())) {
				// 判断是否为下车点
				if (routeBean.getEstation().equals(selectedStation.getA2()) && StringUtils
                        .isNotEmpty(endSearchBean.getWalkingDistance())) {
                    walkingDistanceView.setVisibility(View.VISIBLE);
					walkingDistanceView.setTextColor(ContextCompat.getColor(context,
							R.color.station_window_red_color));
					walkingDistanceView.setText(context.getString(R.string.walking_distance1)
							+ endSearchBean.getWalkingDistance() + context.getString(R.string.walking_distance2));
					markerStationLayout.setGravity(Gravity.CENTER_VERTICAL);
				} else {
                    walkingDistanceView.setVisibility(View.GONE);
					markerStationLayout.setGravity(Gravity.CENTER);
				}
			}
		}

	}
	/**
	 * 找到页面元素
	 */
	private void initViews(){
		topBarLayout = (RelativeLayout) findViewById(R.id.rl_top_bar);
		submitLayout = (LinearLayout) findViewById(R.id.ll_choose_submit);
		middleTitleView = (TextView) findViewById(R.id.tv_middle_title);
		// The map must be set up before the marker and bus views are inflated, because initMap
		// also reads the stored location that showRouteDetail checks.
		initMap();
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent: it is never attached to the screen and is only turned into a
		// bitmap for the station info window.
		markerView = inflater.inflate(R.layout.route_map_station_marker2, null);
		markerLayout = (LinearLayout) markerView.findViewById(R.id.ll_marker);
		getView = (TextView) markerView.findViewById(R.id.tv_get);
		stationNameView = (TextView) markerView.findViewById(R.id.tv_station_name);
		walkingDistanceView = (TextView) markerView.findViewById(R.id.tv_walking_distance);
		markerStationLayout = (LinearLayout) markerView.findViewById(R.id.ll_marker_station);
		rightTitleView = (ImageView) findViewById(R.id.iv_right_title);
		rightTitleView.setVisibility(View.GONE);
		rightTitleView.setImageResource(R.drawable.share);
		viewBgLayout = (LinearLayout) findViewById(R.id.ll_view_bg);
		stationsList = (RecyclerView) findViewById(R.id.mlv_stations);
		layoutManager = new FullyLinearLayoutManager(this);
		stationsList.setLayoutManager(layoutManager);
		// Shown on the map through an InfoWindow built from the view itself, so text set on
		// carNumberView appears directly.
		busInfoView = inflater.inflate(R.layout.route_map_bus_view, null);
		buyTicketView = (TextView) findViewById(R.id.tv_login_or_purchase);
		costTimeView = (TextView) findViewById(R.id.tv_cost_time);
		tranShipTitleView = (TextView) findViewById(R.id.tv_tran_ship_title);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		priceView = (TextView) findViewById(R.id.tv_price);
		costTimeTipLayout = (LinearLayout) findViewById(R.id.ll_cost_time_tip);
		verLineView = findViewById(R.id.vw_ver_line);
		costTipView = (TextView) findViewById(R.id.tv_cost_tip);
		hLineView = findViewById(R.id.vw_h_line);
		stationsContentLayout = (LinearLayout) findViewById(R.id.ll_stations_content);
		userLocationButton = (ImageView) findViewById(R.id.iv_user_location);
		buyTicketTipView = (TextView) findViewById(R.id.tv_buy_ticket_tip);
		buyTicketTipView.setText(R.string.tran_ship_tip);
		initBusView();
	}
	private void initBusView() {
		carNumberView = (TextView) busInfoView
				.findViewById(R.id.tv_address);
	}

	/**
	 *  加载百度地图
     */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bai_du_map);
		baiduMap = mapView.getMap();
		routeSearch = RoutePlanSearch.newInstance();
		// The last fix held by the application, which may be null; setupMap gets it together with
		// the map.
		location = ((LibApplication) getApplication()).mLocation;
		MapUtils.setupMap(mapView, baiduMap, location);
		MapUtils.setZoom(baiduMap, 15);
	}
	/**
	 * 刷新站点列表
	 *
	 * @param stationList 站点列表信息
	 */
	private void refreshStations(List<StationBean> stationList) {
		displayStations.clear();
		if (stationList == null || stationList.size() == 0){
			return;
		}
		for (StationBean station : stationList) {
			if (!"0".equals(station.getA5())) {
				displayStations.add(station);
			}
		}
		markEndpoints(displayStations);
		stationAdapter.setCurrentIndex(currentIndex);
		stationAdapter.refresh();
	}
	/**
	 * Matches on name (A2) and returns the first station found, or null for a null list, empty
	 * name or no match.
	 */
	private StationBean findStationByName(List<StationBean> beans, String stationName) {// 根据站点的name去站点列表找对应的StationBean
		if (beans != null && !StringUtils.isEmpty(stationName)) {
			for (StationBean bean : beans) {
				if (!StringUtils.isEmpty(bean.getA2())) {
					if (stationName.equals(bean.getA2())) {
						return bean;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Skips stations without coordinates; otherwise it stores the selection and sends a what-0
	 * message with the station to MarkerHandler, which moves the map and opens the info window on
	 * the main thread.
	 */
	private void selectStation(StationBean station) {//直接根据站点的StationBean选择
		if (station != null && !StringUtils.isEmpty(station.getA3()) && !StringUtils.isEmpty(station.getA4())
				&& markerHandler != null) {
			selectedStation = station;
			Message msg = markerHandler.obtainMessage(0, station);
			markerHandler.sendMessageDelayed(msg, 0);
		}
	}
	/**
	 * Sets type -1 on the first station named like the boarding stop and 1 on the first named like
	 * the drop-off stop; MarkerHandler reads these values to label the info window.
	 */
	private void markEndpoints(List<StationBean> beans) {// 标记上车点和下车点
		for (StationBean b : beans) {
			if (routeBean.getBstation().equals(b.getA2())) {
				b.setStationType(-1);
				break;
			}
		}
		for (StationBean b : beans) {
			if (routeBean.getEstation().equals(b.getA2())) {
				b.setStationType(1);
				break;
			}
		}
	}
	/*
		更新预定按钮的内容
	 */
	private void updateBuyButton() {
		buyTicketView.setText(getResources().getString(R.string.buy_ticket));
	}

	/** 点击marker，显示infoWindow */
	private void showStationInfoWindow(LatLng position, StationBean bean) {
		final int yOffset = MapUtils.getStationWindowOffset(this, bean);
        final BitmapDescriptor infoWindowDes = BitmapDescriptorFactory.fromView(markerView);
		InfoWindow infoWindow = new InfoWindow(infoWindowDes, position, yOffset,
				new PanoramaClickListener());
		if (baiduMap != null) {
			try {
				baiduMap.showInfoWindow(infoWindow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * 从站点数据中提取路线的点的信息
     *
     * @param stations 显示集合中的站点信息
     */
	private void collectRoutePoints(List<StationBean> stations) {
		for (StationBean bean : stations) {
			if (!"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
				double latitude = Double.valueOf(bean.getA4());
				double longitude = Double.valueOf(bean.getA3());
				LatLng latLng = new LatLng(latitude, longitude);
				routePoints.add(latLng);
			}
		}
	}
	/**
     * 根据所有的站点信息划出路线
     */
	private void planDrivingRoute() {
		if (routePoints != null && routePoints.size() > 1) {
			PlanNode stNode = PlanNode.withLocation(routePoints
					.get(0));
			PlanNode enNode = PlanNode.withLocation(routePoints
					.get(routePoints.size() - 1));
			List<PlanNode> passNode = new ArrayList<>();
			for (int i = 1; i < routePoints.size() - 1; i++) {
				passNode.add(PlanNode.withLocation(routePoints
						.get(i)));
			}
			try {
				routeSearch.drivingSearch(new DrivingRoutePlanOption()
						.from(stNode)
						.to(enNode)
						.passBy(passNode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 画出站点的标记
     */
	private void addStationMarkers() {
		// Type "0" stations get no marker, matching the list. Each marker is keyed by station id
		// (A1), so a repeated id keeps only the last marker.
		List<StationBean> validStations = new ArrayList<>();
		for (StationBean bean : stations) {
			if (!"0".equals(bean.getA5())) {
				validStations.add(bean);
			}
		}
		stationMarkers = new HashMap<>();
		Overlay overlay;
		for (int i = 0; i < validStations.size(); i++) {
			StationBean bean = validStations.get(i);
			if (!"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
				MarkerOptions option = buildStationMarkerOptions(bean, validStations.size(), i);
				if (baiduMap != null) {
					overlay = baiduMap.addOverlay(option);
					stationMarkers.put(bean.getA1(), (Marker) overlay);
				}
				// The first and last valid stations are ends and the rest are pass points; with
				// five valid stations, indices 1 to 3 get passPt true.
				bean.setPassPt(i != 0 && i != validStations.size() - 1);
			}
		}
	}
	/**
	 * Picks the icon by priority: boarding name, then drop-off name (both also flagged as user
	 * stations), then types "1" and "2", then the default icon. The station travels in the
	 * marker's extra bundle under "data", which MarkerClickListener reads back.
	 */
	private MarkerOptions buildStationMarkerOptions(StationBean bean, int l, final int i) {
		ImageView view = new ImageView(this);
		view.setImageResource(R.drawable.map_on2);
		String bstation = routeBean.getBstation();
		String estation = routeBean.getEstation();
		if (!StringUtils.isEmpty(bstation) && bstation.equals(bean.getA2())) {
			view.setImageResource(R.drawable.map_station_on);
			bean.setUserStation(true);
		} else if (!StringUtils.isEmpty(estation) && estation.equals(bean.getA2())) {
			view.setImageResource(R.drawable.map_station_off);
			bean.setUserStation(true);
		} else if ("1".equals(bean.getA5())) {
			view.setImageResource(R.drawable.iv_map_oval_middle);
		} else if ("2".equals(bean.getA5())) {
			view.setImageResource(R.drawable.iv_map_oval_middle);
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromView(view);
		stationIcons.add(bitmap);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", bean);
		double latitude = Double.parseDouble(bean.getA4());
		double longitude = Double.parseDouble(bean.getA3());
		LatLng latLng = new LatLng(latitude, longitude);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap)
				.extraInfo(bundle);
		option.animateType(MarkerOptions.MarkerAnimateType.grow);
		return option;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
		// Refreshed on every resume so the button text is reset after returning from login.
		updateBuyButton();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered first, then the map and route search are torn down, the
		// kept bitmaps recycled and polling stopped so RefreshRunnable no longer re-posts.
		unregisterReceiver(payReceiver);// 取消支付回调的广播
		if (baiduMap != null) {
			baiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			routeSearch.destroy();
			mapView = null;
		}
		if (stationIcons != null && stationIcons.size() > 0) {
			for (BitmapDescriptor bitmap : stationIcons) {
				bitmap.recycle();
			}
		}
		if (busIcon != null) {
			busIcon.recycle();
		}
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:// 用户登录返回
			if (resultCode == RESULT_OK) {// 登录成功
				updateBuyButton();
			}
			break;
		default:
			break;

		}
	}

	final void openPaySuccess(){
		Intent intent = new Intent(context, OrderPaySuccessActivity.class);
		startActivity(intent);
	}

	/**
	 * Skipped when isFinish is set; the dialog cannot be cancelled by back or outside touch, and
	 * both buttons only dismiss it.
	 */
	private void showErrorDialog(String title, String msg, boolean isTicketError){
		if(!isFinish){
			ConfirmDialog dialog = new ConfirmDialog(context, title, msg,
					getResources().getString(R.string.click_ok), isTicketError);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setOkListener(new ConfirmDialogOkListener(this, dialog));
			dialog.setCancelListener(new ConfirmDialogCancelListener(this, dialog));
		}

	}

	/**
	 * 接收微信支付结果的广播，并进行提示
	 */
	private class WeixinCallBackBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as -1 and falls into the default branch; 0 opens the success
			// screen, -2 shows the cancel title, and -4 or any other value the failure title, all
			// naming the current order number.
			int type = intent.getIntExtra("type", -1);
			String msg;
			switch (type) {
				case 0:
					openPaySuccess();
					break;
				case -4:
					msg = getResources().getString(R.string.pay_fail_tip);
					showErrorDialog(msg, getResources().getString(R.string.you_order_number)
							+ orderNumber + getResources().getString(R.string.pay_fail_tip), false);
					break;
				case -2:
					msg = getResources().getString(R.string.pay_cancel);
					showErrorDialog(msg, getResources().getString(R.string.you_order_number)
							+ orderNumber + getResources().getString(R.string.pay_fail_tip), false);
					break;
				default:
					msg = getResources().getString(R.string.pay_fail_tip);
					showErrorDialog(msg, getResources().getString(R.string.you_order_number)
							+ orderNumber + getResources().getString(R.string.pay_fail_tip), false);
					break;
			}
		}
	}

	/**
     * 全景接口
     */
	class PanoramaClickListener implements InfoWindow.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick() {
			// Repeated taps within the double-click window are ignored so the panorama screen is
			// not opened twice; nothing opens if no station is selected.
			if (isDoubleClick()) {
				return;
			}
			Intent intent = new Intent(context, BaiduPanoramaActivity.class);
			if (selectedStation != null) {
				intent.putExtra("selectBean", selectedStation);
				startActivity(intent);
			}
		}
	}

	/**
	 * 向支付服务请求订单的支付信息，再调起微信或支付宝
	 */
	final void requestPay(final boolean weixin) {
		// Sends the order number kept from booking to the payment path for the chosen channel; the
		// response field "result" is the payload handed to the payment plugin.
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNumber);
		String path = weixin ? "/weixin_pay/bulidWeiXinPayOrder.action" : "/ali_pay/bulidAliPayOrder.action";
		AsyHttpUtils.getAsyClient().post(LibApplication.PAY_URL + path, params, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				String result = StringUtils.isEmpty(pCallbackValue) ? null
						: JSON.parseObject(pCallbackValue).getString("result");
				// WeChat accepts any result except "-1"; Alipay needs more than five characters;
				// anything else, including an empty response, shows the channel's failure toast.
				if (weixin && result != null && !"-1".equals(result)) {
					PayUtils.doWeixinPayPlugin(TranShipBookActivity.this, result);
				} else if (!weixin && result != null && result.length() > 5) {
					// The Alipay plugin reports back through messageHandler with what equal to
					// PayUtils.SDK_PAY_FLAG.
					PayUtils.doZfbPayPlugin(TranShipBookActivity.this, result, messageHandler);
				} else {
					ToastUtil.doToast(context, getString(weixin ? R.string.wx_pay_fail : R.string.zfb_pay_fail));
				}
			}
		});
	}

	/** 每10秒刷新一次车辆位置（车牌号取线路的第一辆车） */
	static class RefreshRunnable implements Runnable {
		private final TranShipBookActivity host;

		RefreshRunnable(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			if (host.destroyed || host.routeBean == null) return;
			String carNumbers = host.routeBean.getCarNumbers();
			// Only the first comma-separated car number is polled; "A,B" gives "A", and an empty
			// value sends an empty number.
			String carNumber = StringUtils.isEmpty(carNumbers) ? "" : carNumbers.split(",")[0];
			host.loadBusPosition(carNumber, host.routeBean.getLineId());
			if (host.refreshHandler != null) {
				// Re-posts itself every 10 seconds for as long as it is still registered on
				// refreshHandler.
				host.refreshHandler.postDelayed(this, 10 * 1000);
			}
		}
	}

	/** 选中站点：地图移到站点，填写并显示站点信息窗口 */
	static class MarkerHandler extends Handler {
		private final TranShipBookActivity host;

		MarkerHandler(TranShipBookActivity host) {
			super(Looper.getMainLooper());
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			// The map is centred on the station at zoom 17 and the shared marker view is filled
			// before the info window is built, since that window is a snapshot of the view.
			StationBean station = (StationBean) msg.obj;
			if (host.destroyed || host.baiduMap == null) return;
			LatLng latLng = new LatLng(Double.parseDouble(station.getA4()), Double.parseDouble(station.getA3()));
			host.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			MapUtils.setZoom(host.baiduMap, 17);
			host.stationNameView.setText(station.getA2());
			// Type 0 hides the boarding/drop-off label; -1 shows the boarding text and any other
			// non-zero type the drop-off text.
			if (station.getStationType() == 0) {
				host.getView.setVisibility(View.GONE);
			} else {
				host.getView.setVisibility(View.VISIBLE);
				host.getView.setText(station.getStationType() == -1 ? R.string.aboard_station : R.string.off_station);
			}
			host.updateWalkingDistance();
			host.showStationInfoWindow(latLng, station);
		}
	}

	/** what 0：隐藏信息窗口；what PayUtils.SDK_PAY_FLAG：支付宝支付结果 */
	static class MessageHandler extends Handler {
		private final TranShipBookActivity host;

		MessageHandler(TranShipBookActivity host) {
			super(Looper.getMainLooper());
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			if (host.destroyed) return;
			// Alipay results are parsed by Result, and only the key "9000" opens the success
			// screen; any other message with a live map hides the open info window.
			if (msg.what == PayUtils.SDK_PAY_FLAG) {
				Result result = new Result((String) msg.obj);
				result.parseResult();
				if ("9000".equals(result.getKey())) {
					host.openPaySuccess();
				} else {
					host.showErrorDialog(host.getString(R.string.pay_fail), host.getString(R.string.you_order_number)
							+ host.orderNumber + host.getString(R.string.pay_fail_tip), false);
				}
			} else if (host.baiduMap != null) {
				host.baiduMap.hideInfoWindow();
			}
		}
	}

	/** 接驳线详情：status "1" 时 result 为线路 */
	static class TranShipLineResponseHandler extends MyAsyncHttpResponseHandler {
		private final TranShipBookActivity host;

		TranShipLineResponseHandler(TranShipBookActivity host, Context context, boolean isShow) {
			super(context, isShow);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// Responses that arrive after the activity is destroyed, or have an empty body, are
			// dropped.
			if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
			JSONObject json = JSON.parseObject(pCallbackValue);
			if ("1".equals(json.getString("status"))) {
				host.routeBean = new Gson().fromJson(json.getString("result"), RouteSearchBean.class);
				host.showRouteDetail();
			} else {
				ToastUtil.doToast(host, json.getString("message"));
			}
		}
	}

	/** 耗时提示的横线与提示文字同宽 */
	static class CostTipPostRunnable implements Runnable {
		private final TranShipBookActivity host;

		CostTipPostRunnable(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			// Runs after layout so the horizontal line takes the measured width of the tip text.
			host.hLineView.getLayoutParams().width = host.costTipView.getWidth();
			host.hLineView.requestLayout();
		}
	}

	/** 耗时提示的竖线与提示框同高 */
	static class CostTimeTipRunnable implements Runnable {
		private final TranShipBookActivity host;

		CostTimeTipRunnable(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			// Runs after layout so the vertical line matches the measured height of the tip box.
			host.verLineView.getLayoutParams().height = host.costTimeTipLayout.getHeight();
			host.verLineView.requestLayout();
		}
	}

	/** 延迟显示站点列表 */
	static class StationsDelayedRunnable implements Runnable {
		private final TranShipBookActivity host;

		StationsDelayedRunnable(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			if (!host.destroyed) {
				host.refreshStations(host.stations);
			}
		}
	}

	static class StationAdapterListener implements StationAdapter.OnItemClickListener {
		private final TranShipBookActivity host;

		StationAdapterListener(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(int position, View v) {
			// The clicked position is stored before the list is rebuilt so refreshStations can
			// pass it to the adapter; the station itself is read from the view's tag.
			host.currentIndex = position;
			host.selectStation((StationBean) v.getTag());
			host.refreshStations(host.stations);
		}
	}

	static class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
		private final TranShipBookActivity host;

		MarkerClickListener(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			// Only station markers carry a StationBean in their extra bundle; for the bus or
			// endpoint markers this returns false, so the map handles the click by its default
			// behaviour.
			if (bundle == null || !(bundle.getSerializable("data") instanceof StationBean)) return false;
			host.selectStation((StationBean) bundle.getSerializable("data"));
			return true;
		}
	}

	/** 驾车路线画线后规划步行路线；步行结果画线并标出用户的起点/终点 */
	static class RoutePlanResultListener implements OnGetRoutePlanResultListener {
		private final TranShipBookActivity host;

		RoutePlanResultListener(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// The driving result only gates drawing: the polyline goes straight through the
			// station points, the map is fitted to their bounds, and then the walking legs are
			// planned.
			if (host.baiduMap == null || result == null || result.getRouteLines() == null
					|| result.getRouteLines().isEmpty()) return;
			host.baiduMap.addOverlay(new PolylineOptions().points(host.routePoints).width(10).color(0xff0BCBFF));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : host.routePoints) {
				builder.include(latLng);
			}
			host.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
			host.planWalkingRoute();
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (host.baiduMap == null) return;
			// The waypoints of all steps of the first walking line are joined into one polyline,
			// drawn only when there are at least two points.
			if (result != null && result.getRouteLines() != null && !result.getRouteLines().isEmpty()) {
				List<LatLng> points = new ArrayList<>();
				for (WalkingRouteLine.WalkingStep step : result.getRouteLines().get(0).getAllStep()) {
					points.addAll(step.getWayPoints());
				}
				if (points.size() > 1) {
					host.baiduMap.addOverlay(new PolylineOptions().points(points).width(6).color(0xff52AE48));
				}
			}
			// The first result adds the start marker and plans the drop-off leg; the second adds
			// the end marker. Markers are added even when the search found no line.
			if (!host.walkingRetried) {
				host.addEndpointMarker(host.startSearchBean, 1);
				host.walkingRetried = true;
				host.planWalkingRoute();
			} else {
				host.addEndpointMarker(host.endSearchBean, 2);
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult result) {
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
		}
	}

	/** 购票：未登录先登录，否则下单 */
	static class SubmitClickListener implements View.OnClickListener {
		private final TranShipBookActivity host;

		SubmitClickListener(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// A second tap within the double-click window does nothing; a user without login info
			// is sent to login, and booking needs a loaded route.
			if (host.isDoubleClick()) return;
			if (IApplication.userInfor == null) {
				host.openLogin();
			} else if (host.routeBean != null) {
				host.submitBooking();
			}
		}
	}

	static class LocateClickListener implements View.OnClickListener {
		private final TranShipBookActivity host;

		LocateClickListener(TranShipBookActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Uses the application's newest fix when there is one, otherwise the fix held before,
			// and does nothing if neither exists.
			BDLocation location = ((LibApplication) host.getApplication()).mLocation;
			if (location != null) {
				host.location = location;
			}
			if (host.location != null && host.baiduMap != null) {
				MapUtils.moveTo(host.baiduMap, new LatLng(host.location.getLatitude(), host.location.getLongitude()));
			}
		}
	}

	/** 下单结果：成功时记下订单号并选择支付方式（无需支付时直接成功） */
	static class BookTranshipResponseHandler extends MyAsyncHttpResponseHandler {
		private final TranShipBookActivity host;

		BookTranshipResponseHandler(TranShipBookActivity host, Context context, boolean isShow) {
			super(context, isShow);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
			TranShipOrderBean orderBean = JSON.parseObject(pCallbackValue, TranShipOrderBean.class);
			// A missing result is treated as failure. An order whose status is "1" goes straight
			// to the success screen; any other status opens the payment choices.
			if ("1".equals(orderBean.getStatus()) && orderBean.getResult() != null) {
				host.orderNumber = orderBean.getResult().getOrder().getOrderNumber();
				if ("1".equals(orderBean.getResult().getOrder().getStatus())) {
					host.openPaySuccess();
				} else {
					host.showPaymentDialog(orderBean);
				}
			} else {
				host.showErrorDialog(host.getString(R.string.pay_fail), orderBean.getMessage(), false);
			}
		}
	}

	/** 车辆位置：换掉旧的车辆标记 */
	static class BusPositionResponseHandler extends MyAsyncHttpResponseHandler {
		private final TranShipBookActivity host;

		BusPositionResponseHandler(TranShipBookActivity host, Context context, boolean isShow) {
			super(context, isShow);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// The old bus marker is removed before drawing, so at most one bus marker is shown
			// after each poll.
			if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
			host.busGps = new Gson().fromJson(pCallbackValue, RouteGPSBean.class);
			if (host.busMarker != null) {
				host.busMarker.remove();
				host.busMarker = null;
			}
			host.updateBusPosition(host.busGps);
		}
	}

	/** 未选支付方式就关闭了支付框 */
	static class PayCancelListener implements PaymentChoicesDialog.OnCancelPayListener {
		private final TranShipBookActivity host;
		private final TranShipOrderBean order;

		PayCancelListener(TranShipBookActivity host, TranShipOrderBean order) {
			this.host = host;
			this.order = order;
		}

		@Override
		public void onCancelPay(int type) {
			// Closing the dialog without paying keeps the order and shows its number with the
			// cancel title.
			host.showErrorDialog(host.getString(R.string.pay_cancel), host.getString(R.string.you_order_number)
					+ host.orderNumber + host.getString(R.string.pay_fail_tip), false);
		}
	}

	/** 选择了微信或支付宝 */
	static class PayConfirmListener implements PaymentChoicesDialog.OnPayListener {
		private final TranShipBookActivity host;
		private final TranShipOrderBean order;

		PayConfirmListener(TranShipBookActivity host, TranShipOrderBean order) {
			this.host = host;
			this.order = order;
		}

		@Override
		public void onPay(int type, int payType) {
			// Any payment type other than PAY_TYPE_WEIXIN is sent as Alipay.
			host.requestPay(payType == PaymentChoicesDialog.PAY_TYPE_WEIXIN);
		}
	}

	static class ConfirmDialogOkListener implements DialogUtil.DialogSubmitInterface {
		private final TranShipBookActivity host;
		private final ConfirmDialog dialog;

		ConfirmDialogOkListener(TranShipBookActivity host, ConfirmDialog dialog) {
			this.host = host;
			this.dialog = dialog;
		}

		@Override
		public void dialogSubmitCallback() {
			// Closes the dialog only; nothing else changes on this screen.
			dialog.dismiss();
		}
	}

	static class ConfirmDialogCancelListener implements DialogUtil.DialogCancelInterface {
		private final TranShipBookActivity host;
		private final ConfirmDialog dialog;

		ConfirmDialogCancelListener(TranShipBookActivity host, ConfirmDialog dialog) {
			this.host = host;
			this.dialog = dialog;
		}

		@Override
		public void dialogCancelCallback() {
			// Closes the dialog only, like the OK button.
			dialog.dismiss();
		}
	}
}
