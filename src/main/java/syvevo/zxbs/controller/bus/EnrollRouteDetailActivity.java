/*
 * Shows one enrollable bus route: the "lineId" extra is posted to the server, the response is
 * parsed into infoBean, and the text views, map markers and share content are built from it. The
 * map draws start and end markers, centers between them and asks for a driving route; the search
 * listener then draws that route as a polyline. The enroll button either sends the enrollment,
 * opens the share board, or starts login for a result that reloads the detail. The isStop flag is
 * shared by the back gesture, onDestroy and both HTTP callbacks, so responses that arrive after
 * leaving do nothing.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EnrollLineInfoBean;
import syvevo.zxbs.beans.SharesContentModel;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ConfigSharesPlatforms;
import syvevo.zxbs.view.CustomShareBoard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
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
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited application field for the last known location and for removing itself from
 * the application's activity list.
 */
public class EnrollRouteDetailActivity extends BaseActivity {

	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ImageView iv_right_title;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	/**
	 * Copied from the application in initBaiduMap; when it is null no location data is set on the
	 * map.
	 */
	private BDLocation mLocation;

	/**
	 * Set by the top-bar back gesture and by onDestroy; both success handlers check it and skip
	 * all UI work once it is true.
	 */
	private boolean isStop = false;
	/**
	 * Sent as the only parameter of both server requests and appended to the share URL.
	 */
	private String lineId;
	/**
	 * Null until the detail request succeeds; configShares, showRouteOnMap, initStationBean and
	 * the enroll handler all read it.
	 */
	private EnrollLineInfoBean infoBean;
	private TextView tv_start_time, tv_aboard_station, tv_get_off_station,
			tv_distance, tv_estimate_time, tv_price, tv_enroll,tv_condition;

	/**
	 * One inflated view is reused for every info window; setInfoWindow rewrites its two text views
	 * before each show.
	 */
	private View marker_view;
	/**
	 * Built from infoBean in initStationBean; setStationDrawable stores them in marker extras and
	 * stamps their A5 with "1" or "2".
	 */
	private StationBean startBean, endBean;

	private TextView tv_tag,tv_station_name;
	private RoutePlanSearch  mSearch;
	private LinearLayout ll_view_bg;
	private CustomShareBoard shareBoard;
	private UMSocialService mController;
	/**
	 * Holds every marker icon made by setStationDrawable so onDestroy can recycle the bitmaps.
	 */
	private List<BitmapDescriptor> mBtmDesList;
	/**
	 * Density factor from DensityUtils; setInfoWindow picks the info window's vertical offset from
	 * it.
	 */
	private float dpi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initEvent must run after initData and initBaiduMap, because it attaches listeners to the
		// share board and the route search those two create; with an empty or null lineId no
		// request is sent and the screen stays unfilled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_route_detail);
		this.lineId = getIntent().getStringExtra("lineId");
		this.initView();
		this.initBaiduMap();
		this.initData();
		this.initEvent();
		if (lineId != null && !"".equals(lineId)) {
			this.getEnrollRouteDetail();
		}
	}
	private void initData(){
		// The share board is made once and bound to the share service obtained here; configShares
		// later registers content on the same service.
		mBtmDesList = new ArrayList<BitmapDescriptor>();
		dpi = DensityUtils.getDensity(this);		
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");		
		if(this.shareBoard == null){
			shareBoard = new CustomShareBoard(mController,this,null);
			shareBoard.setAnimationStyle(R.style.AnimBottom);
		}
	}
	private void initView() {
		this.initTopBar();
		this.tv_start_time = (TextView) this.findViewById(R.id.tv_start_time);
		this.tv_aboard_station = (TextView) this.findViewById(R.id.tv_aboard_station);
		this.tv_get_off_station = (TextView) this.findViewById(R.id.tv_get_off_station);
		this.tv_distance = (TextView) this.findViewById(R.id.tv_distance);
		this.tv_estimate_time = (TextView) this.findViewById(R.id.tv_estimate_time);
		this.tv_price = (TextView) this.findViewById(R.id.tv_price);
		this.tv_enroll = (TextView) this.findViewById(R.id.tv_enroll);
		this.tv_condition = (TextView) this.findViewById(R.id.tv_condition);
		
		// The marker view is inflated with no parent because it is only displayed through an
		// InfoWindow.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		this.marker_view = inflater.inflate(R.layout.route_map_station_marker, null);
		this.ll_view_bg = (LinearLayout) this.findViewById(R.id.ll_view_bg);
		// Must follow the inflation above, since it looks up text views inside marker_view.
		this.initStationInfoWindowView();
	}
	private void initTopBar() {
		this.rl_top_bar = (RelativeLayout) this.findViewById(R.id.rl_top_bar);
		this.tv_middle_title = (TextView) this.findViewById(R.id.tv_middle_title);
		this.tv_middle_title.setText(this.getResources().getString(R.string.route_detail));
		this.iv_right_title = (ImageView) this.findViewById(R.id.iv_right_title);
		// The share icon made visible here is wired in initEvent to open the share board.
		this.iv_right_title.setVisibility(View.VISIBLE);
		this.iv_right_title.setImageResource(R.drawable.share_title2);
	}

	private void initStationInfoWindowView() {
		this.tv_tag = (TextView) this.marker_view.findViewById(R.id.tv_tag);
		this.tv_station_name = (TextView) this.marker_view.findViewById(R.id.tv_station_name);
	}

	private void initBaiduMap() {
		this.mMapView = (MapView) this.findViewById(R.id.bmapView);
		this.mBaiduMap = this.mMapView.getMap();
		UiSettings settings = mBaiduMap.getUiSettings();
		settings.setCompassEnabled(false);
		this.mBaiduMap.setMyLocationEnabled(true);
		this.mBaiduMap.setTrafficEnabled(false);// 关闭交通图层
		// Each child that is an ImageView or ZoomControls is made invisible rather than removed,
		// so the map's own layout is kept.
		int count = this.mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.mMapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mSearch = RoutePlanSearch.newInstance();
		
		com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode =  com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

		// Only a location the application already holds is used; no location request is made here,
		// and the direction is fixed at 100 degrees.
		mLocation = application.mLocation;
		if (mLocation != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(mLocation.getRadius())
					.direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(mLocation.getLatitude())
					.longitude(mLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
	}
	
	/**
	 * 配置分享数据
	 * */
	private void configShares(){
		// Both title and content wrap the aboard and get-off names from A4 and A5 as "start -
		// end"; infoBean must already be parsed, which holds because this is only called from the
		// detail success path.
		String title = this.getResources().getString(R.string.enroll_detail_share_title1)
				                +infoBean.getA4()+" - "+infoBean.getA5()
				                +this.getResources().getString(R.string.enroll_detail_share_title2);
		String content = this.getResources().getString(R.string.enroll_detail_share_content1)
                +infoBean.getA4()+" - "+infoBean.getA5()
                +this.getResources().getString(R.string.enroll_detail_share_content2);
		// Both share models get the same title, the same target URL (the share base URL followed
		// by lineId) and content text with that URL appended.
		String wx_url = LibApplication.ENROLL_ROUTE_WEIXIN_SHARE_URL+this.lineId;
		SharesContentModel wx_model = new SharesContentModel();
		wx_model.setTitle(title);
		wx_model.setContent(content+wx_url);
		wx_model.setTargetUrl(wx_url);		
		SharesContentModel wxCircle_model = new SharesContentModel();
		wxCircle_model.setTitle(title);
		wxCircle_model.setContent(content+wx_url);
		wxCircle_model.setTargetUrl(wx_url);
		ConfigSharesPlatforms sharesPlatforms = new ConfigSharesPlatforms(this);
		sharesPlatforms.setWx_model(wx_model);
		sharesPlatforms.setWxCircle_model(wxCircle_model);
		sharesPlatforms.initPlatForms(mController);
	}

	private void initEvent() {

		this.rl_top_bar.setOnTouchListener(new ComeBackListener());
		tv_enroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = getResources().getString(R.string.enroll_now);
				// The action follows the button's current label: only the enroll-now text sends
				// the enrollment, any other label opens the share board.
				if(IApplication.userInfor != null){
					if (data.equals(tv_enroll.getText())) {
						enrollLineByLineId();
					} else {
						shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}					
				}else{
					// Not logged in: login is started with request code 1, and onActivityResult
					// reloads the detail when it returns RESULT_OK.
					Intent intent = new Intent(EnrollRouteDetailActivity.this,LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity","EnrollRouteDetailActivity");
					startActivityForResult(intent, 1);
				}
			}
		});
		this.iv_right_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				// Shows the dim overlay; the dismiss listener below hides it again whenever the
				// board closes.
				handleScreenBrightness(0);
			}
		});
		this.shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {									
			@Override
			public void onDismiss() {
				handleScreenBrightness(1);
			}
		});
		/**
		 * 地图上站点点击处理
		 * */
		this.mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The extras carry the StationBean put under "data" by setStationDrawable; A4 is
				// read as latitude and A3 as longitude, matching how initStationBean filled them.
				// A value that fails to parse is swallowed and no info window is shown.
				Bundle bundle = marker.getExtraInfo();
				StationBean bean = (StationBean) bundle.getSerializable("data");
				if(bean != null){
					try {
						double lat = Double.valueOf(bean.getA4());
						double lng = Double.valueOf(bean.getA3());
						setInfoWindow(new LatLng(lat, lng), bean);
					} catch (Exception e) {
						
					}
					
				}
				return false;
			}
		});
		/**
		 * 地图点击处理
		 * */
		this.mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// Any tap on empty map closes the open station info window.
				if(mBaiduMap != null)
					mBaiduMap.hideInfoWindow();
			}
		});
		/**
		 * 地图规划路线返回处理
		 * */
		this.mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {						
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
                       
			}
			
			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// Only the first route line is used; the way points of all its steps are joined in
				// step order into one list.
				if(result.error == SearchResult.ERRORNO.NO_ERROR){
					List<DrivingRouteLine.DrivingStep> stps = result.getRouteLines().get(0).getAllStep();
					List<LatLng> allPoints = new ArrayList<LatLng>();
					if(stps != null){
						for (DrivingRouteLine.DrivingStep st : stps) {
							List<LatLng> ls = st.getWayPoints();
							allPoints.addAll(ls);
						}	
					}					
					// A line is drawn only for 2 to 10000 points; a route of 1 or 12000 points
					// draws nothing, while the station markers placed by showRouteOnMap remain.
					if(allPoints != null && allPoints.size() >= 2 && allPoints.size() <= 10000){
						drawLine(allPoints);	
					}
				}
			}
		});
	}
	
	private void handleScreenBrightness(int type){
		// 0 shows the ll_view_bg overlay, 1 removes it with GONE, and any other value changes
		// nothing.
		switch (type) {
		case 0://背景变暗
			this.ll_view_bg.setVisibility(View.VISIBLE);
			break;
		case 1://背景变亮
			this.ll_view_bg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击地图站点时设置相应的 infoWindow
	 * */
	private void  setInfoWindow(LatLng latLng,StationBean bean){
		// The negative offset lifts the window above the marker and grows with density: dpi 3.5
		// gives -95, 3.0 gives -85, 2.0 gives -60, 1.75 gives -50, 1.5 gives -25 and 0.75 gives
		// -20.
		int offset = -60;
		if(dpi > 3.0f){
			offset = -95;
		}else if(dpi == 3.0f){
			offset = -85;
		}else if(dpi < 3.0f && dpi >= 2.0f){
			offset = -60;
		}else if(dpi < 2.0f && dpi > 1.5){
			offset = -50;
		}else if(dpi == 1.5){
			offset = -25;
		}else if(dpi < 1.5){
			offset = -20;
		}
		// A5 "1" marks the start marker and "2" the end marker, as stamped by setStationDrawable;
		// any other value leaves the tag text and color from the previous show.
		if("1".equals(bean.getA5())){
			this.tv_tag.setText(this.getResources().getString(R.string.aboard_station));
			this.tv_tag.setTextColor(this.getResources().getColor(R.color.light_green));
		}else if("2".equals(bean.getA5())){
			this.tv_tag.setText(this.getResources().getString(R.string.off_station));
			this.tv_tag.setTextColor(this.getResources().getColor(R.color.light_red));
		}
		this.tv_station_name.setText(bean.getA2());
		// A fresh InfoWindow is built on each click around the shared marker_view.
		mInfoWindow = new InfoWindow(marker_view, latLng, offset);
		if(mBaiduMap != null)
			this.mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * 检测起点与终点之间的路线
	 * */
	private void showRouteOnMap(){		
		try {
			// A10 and A11 are the start latitude and longitude, A12 and A13 the end; a value that
			// fails to parse ends the method silently, so neither search nor markers happen.
			double sLat = Double.valueOf(infoBean.getA10());
			double sLng = Double.valueOf(infoBean.getA11());
			double eLat = Double.valueOf(infoBean.getA12());
			double eLng = Double.valueOf(infoBean.getA13());
			LatLng sLatLng = new LatLng(sLat, sLng);
			LatLng eLatLng = new LatLng(eLat, eLng);
			PlanNode stNode = PlanNode.withLocation(sLatLng);
			PlanNode enNode = PlanNode.withLocation(eLatLng);
			// The search is asynchronous and its result is drawn by the listener set in initEvent,
			// whereas the markers and centering below happen at once.
			if(mSearch != null)
				this.mSearch.drivingSearch(
						(new DrivingRoutePlanOption())
												.from(stNode)
												.to(enNode));
			// Relies on startBean and endBean, which initStationBean sets just before this is
			// called.
			drawStationPosition(sLatLng, eLatLng);
		} catch (Exception e) {
					
		}
	}
	
	/**
	 * 在地图上绘制线路
	 * */
	private void drawLine(List<LatLng> pots){

		// Each call adds a new polyline overlay 9 wide in the route_color resource.
		OverlayOptions ooPolyline = new PolylineOptions().width(9)
				.color(this.getResources().getColor(R.color.route_color)).points(pots);	
		if(mBaiduMap != null)
			mBaiduMap.addOverlay(ooPolyline);
	}
	
	/**
	 * 在地图上标注起点与终点
	 * @param sLatLng:标注起点位置
	 * @param eLatLng：标注终点位置
	 * */
	private void drawStationPosition(LatLng sLatLng,LatLng eLatLng){
		
		// Index 0 makes the start marker and 1 the end marker; these calls also stamp the beans'
		// A5 that setInfoWindow reads.
		OverlayOptions sOptions = this.setStationDrawable(sLatLng,0,this.startBean);
		OverlayOptions eOptions = this.setStationDrawable(eLatLng,1,this.endBean);
		if(mBaiduMap != null){
			mBaiduMap.addOverlay(sOptions);
			mBaiduMap.addOverlay(eOptions);
		}
		
		/**将地图中心点设置到绘制路线的中间**/
		double centerLat = (sLatLng.latitude+eLatLng.latitude)/2;
		double centerLng = (sLatLng.longitude+eLatLng.longitude)/2;
		this.setMapCenterPoint(new LatLng(centerLat, centerLng));
		
	}
	/**
	 * 设置起点与终点标注
	 * @param latLng：标注位置的点坐标
	 * @param index：0：起点 1：终点
	 * @param bean：起点或终点的信息对象
	 * */
	private OverlayOptions setStationDrawable(LatLng latLng,int index,StationBean bean){
		
		ImageView imgView = new ImageView(this);
		// The start image is the default, so an index other than 0 or 1 keeps it and leaves the
		// bean's A5 untouched; bean must be non-null.
		imgView.setImageResource(R.drawable.map_start2);
		if(index == 0){
			imgView.setImageResource(R.drawable.map_start2);
			bean.setA5("1");
		}else if(index == 1){
			imgView.setImageResource(R.drawable.map_end2);
			bean.setA5("2");
		}
		// The icon is rendered from the ImageView and kept in mBtmDesList for recycling in
		// onDestroy.
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imgView);
		mBtmDesList.add(bitmapDescriptor);
		Bundle bundle = new Bundle();
		// The marker click listener reads the bean back from this bundle under the same "data"
		// key.
		bundle.putSerializable("data", bean);
		OverlayOptions overlayOptions = new MarkerOptions()
		                                         .position(latLng)
		                                         .icon(bitmapDescriptor)
		                                         .extraInfo(bundle);
		return overlayOptions;
	}
	
	/**
	 * 设置地图中心点
	 * */
	public void setMapCenterPoint(LatLng latLng) {
		// Pans with animation to the point and keeps the current zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		if(mBaiduMap != null)
			mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 根据报名路线Id获得我要报名页面数据
	 * */
	private void getEnrollRouteDetail() {
		
			// pCallbackValue, read after super.onSuccess, holds the response text; it is parsed
			// into infoBean with JsonUtils.
			AsyncHttpClient client = AsyHttpUtils.getAsyClient();
			RequestParams params = new RequestParams();
			params.put("lineId", lineId);
			client.post(LibApplication.SERVER_URL+ "/app_lineInfo/enrollLineInfo.action", params,
				new MyAsyncHttpResponseHandler(this, true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					if (!StringUtils.isEmpty(pCallbackValue) && !isStop) {
						infoBean = JsonUtils.jsonToEntity(pCallbackValue,EnrollLineInfoBean.class);
						if (infoBean != null) {
							String a1 = infoBean.getA1();
							// A1 "0" shows the route-error toast, "1" fills the screen, and any
							// other value shows the data-exception toast.
							if ("0".equals(a1)) {
								ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.route_error));
							} else if ("1".equals(a1)) {
								// Must run before showRouteOnMap, since the markers carry
								// startBean and endBean.
								this.initStationBean();
								showRouteOnMap();
								configShares();
								tv_start_time.setText(infoBean.getA2());
								tv_aboard_station.setText(infoBean.getA4());
								tv_get_off_station.setText(infoBean.getA5());
								tv_price.setText(infoBean.getA3());
								// Distance is shown as the distance label, the A6 value and the km
								// string; the count line as A8 followed by the people and enroll
								// strings.
								tv_distance.setText(getResources().getString(R.string.route_distance)+ infoBean.getA6()+ getResources().getString(R.string.km));
								tv_condition.setText(infoBean.getA8()+getResources().getString(R.string.people)+getResources().getString(R.string.bus_entroll));
								if (infoBean.getA7() != null && !"".equals(infoBean.getA7())) {
									// A7 holds whole minutes: "25" shows the about text, 25, then
									// the minute text; a null or empty A7 leaves the view as laid
									// out.
									int time = Integer.parseInt(infoBean.getA7());
									String appointTime = "" + time;
									if (appointTime == null)
										appointTime = "0"+ getResources().getString(R.string.minute);
									tv_estimate_time.setText(getResources()
											.getString(R.string.about)+appointTime+ getResources().getString(R.string.minute));
								}
								// A9 "0" shows the enroll-now label, "1" shows the enrolled label
								// and disables the button, and any other value leaves the button
								// as it was.
								if ("0".equals(infoBean.getA9())) {
									tv_enroll.setText(getResources().getString(R.string.enroll_now));
								} else if ("1".equals(infoBean.getA9())) {
									tv_enroll.setText(getResources().getString(R.string.enrolled));
									tv_enroll.setEnabled(false);
								}
							} else {
								ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.data_exception));
							}
						} else {						
							ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.data_exception));
						}
					}
				}
				/**
				 * 获取起点与终点Bean对象
				 * */
				private void initStationBean(){
					// Station names come from A4 and A5; longitude (A11, A13) goes into A3 and
					// latitude (A10, A12) into A4, the layout the marker click listener expects.
					startBean  = new StationBean();
					startBean.setA2(infoBean.getA4());
					startBean.setA3(infoBean.getA11());
					startBean.setA4(infoBean.getA10());
					endBean = new StationBean();
					endBean.setA2(infoBean.getA5());
					endBean.setA3(infoBean.getA13());
					endBean.setA4(infoBean.getA12());
				}
			});
		
	}

	/**
	 * 通过路线Id,报名参加对应的班次
	 * */
	private void enrollLineByLineId() {
		
			AsyncHttpClient client = AsyHttpUtils.getAsyClient();
			RequestParams params = new RequestParams();
			params.put("lineId", lineId);
			// The response is parsed as a JSON object and only its "a1" key is read.
			client.post(LibApplication.SERVER_URL+"/app_lineInfo/enrollLine.action", params,
				new MyAsyncHttpResponseHandler(this,false) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					if (!StringUtils.isEmpty(pCallbackValue) && !isStop) {
						try {
							JSONObject js = new JSONObject(pCallbackValue);
							String a1 = js.optString("a1");
							// "0" shows the first tip and leaves the button; "1" shows the second
							// tip, locks the button and bumps the visible count.
							if ("0".equals(a1)) {
								ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.enroll_tip_1));
							} else if ("1".equals(a1)) {
								ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.enroll_tip_2));
								tv_enroll.setText(getResources().getString(R.string.enrolled));
								tv_enroll.setEnabled(false);
								if (infoBean != null) {
									// The count comes from A8 as last loaded: "7" shows 8 and a
									// null or empty A8 shows 1; infoBean is not updated, so the
									// change is on screen only.
									String numStr = infoBean.getA8();
									int num = 0;
									if (numStr != null && !"".equals(numStr)) {
										num = Integer.parseInt(numStr);
									}
									tv_condition.setText((++num)+getResources().getString(R.string.people)+getResources().getString(R.string.bus_entroll));
								}
								// Reports RESULT_OK to whichever screen started this one.
								setResult(RESULT_OK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that is not valid JSON shows the data-exception toast.
							ToastUtil.doToast(EnrollRouteDetailActivity.this,getResources().getString(R.string.data_exception));
						}
					}
				}
			});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only request code 1 from login is handled; on success the detail is fetched again so
			// the button shows the logged-in user's state, and RESULT_OK is passed on.
			if(resultCode == RESULT_OK && lineId != null && !"".equals(lineId)){
				this.getEnrollRouteDetail();
				this.setResult(RESULT_OK);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A touch released on the top bar within the leftmost fifth of the screen width counts as
	 * back: on a 1080-pixel screen, x must lie in (0, 216].
	 */
	private class ComeBackListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int width = getResources().getDisplayMetrics().widthPixels;
			width = width / 5;
			float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (x <= width && x > 0) {
					// isStop is set before finishing so any request still in flight is ignored
					// when it completes.
					isStop = true;
					application.removeAct(EnrollRouteDetailActivity.this);
					finish();
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view gets pause and resume together with the activity.
		this.mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        // Turns off the location layer, destroys the map view and route search, and clears their
        // references.
        if(this.mBaiduMap != null){
			this.mBaiduMap.setMyLocationEnabled(false);
			this.mMapView.onDestroy();
			mSearch.destroy();
			mSearch = null;
			mMapView = null;	
		}
		// Each stored marker icon is recycled once the map is gone.
		if(this.mBtmDesList != null && mBtmDesList.size() > 0){
			for (BitmapDescriptor bitmapDescriptor : mBtmDesList) {		
				bitmapDescriptor.recycle();
			}
		}
		this.isStop = true;		
	}
	
}
