/*
 * Shows a ticket's route on a Baidu map: station markers, a driving route planned through the
 * stations, the live bus position, and a station info window that opens a panorama screen.
 * onCreate reads one of three ticket kinds from the intent (commuter, transfer or intercity) and
 * turns its stations into the shared stations list and routePoints. Once the map has loaded, its
 * callback starts bus polling, plans the route, picks the rider's station and adds markers. For
 * commuter tickets, later server replies replace stations and rerun the same select, mark and add
 * steps. A Handler reposts pollRunnable every 14 seconds until onDestroy or an all-zero position
 * removes it.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.BusStationBean;
import syvevo.zxbs.beans.CommuterLineTicketDetailBean;
import syvevo.zxbs.beans.IntercityLineTicketDetailBean;
import syvevo.zxbs.beans.LinestationBean;
import syvevo.zxbs.beans.RouteGPSBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.beans.TransferTicketDetailBean;
import syvevo.zxbs.beans.TranshipBusPositionBean;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.TitleBarView;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 车票详情地图
 */
public class TicketMapActivity extends BaseActivity {

    /**
     * Default for the ticketState extra when the intent lacks it. Any value other than
     * STATE_ACTIVE leaves forwardDirection false for commuter and transfer tickets.
     */
    public static final int STATE_DEFAULT = 0;

    /**
     * The only ticketState value that makes forwardDirection true, and then only for commuter and
     * transfer tickets; intercity tickets always get false.
     */
    public static final int STATE_ACTIVE = 1;

    private static final float DEFAULT_ZOOM = 15;
    private static final int STATE_ON_BOARD  = 1;

    /**
     * True until the first valid commuter bus position arrives. showBusPosition then centers the
     * map once, and after that recenters only when the bus is outside the visible area.
     */
    private boolean firstLocationPending = true;
    /**
     * Set from ticketState in readIntentData; intercity tickets force it to false.
     */
    boolean forwardDirection = true;
    private TitleBarView titleBar;
    private ImageView busLocationButton;
    ImageView userLocationButton;
    private MapView mapView;
    BDLocation location;
    BaiduMap baiduMap;
    /**
     * Visibility given to each driving route overlay after it is added and zoomed to.
     */
    boolean routeVisible = true;
    /**
     * Station coordinates in station order, filled by buildRoutePoints. They are the start,
     * pass-by and end nodes of the driving search, and the first point is the reference for
     * picking the nearest transfer bus.
     */
    private List<LatLng> routePoints;
    /**
     * Created lazily in refreshBusLocation. It runs pollRunnable, so removing that runnable from
     * it is what stops polling.
     */
    Handler handler;
    private RoutePlanSearch routeSearch;
    CommuterLineTicketDetailBean commuterTicket;
    IntercityLineTicketDetailBean intercityTicket;
    TransferTicketDetailBean transferTicket;

    private LinearLayout markerLayout;
    private TextView actionView;
    private ImageView panoramaIcon;
    private View busInfoView;
    TextView addressView;
    /**
     * Last parsed commuter bus position reply.
     */
    RouteGPSBean routeGpsBean;
    /**
     * Markers for transfer buses. They are removed from the map before each new set is drawn.
     */
    private ArrayList<Marker> busMarkers;
    /**
     * Every icon built for transfer bus markers. They are recycled on each refresh and again in
     * onDestroy.
     */
    private ArrayList<BitmapDescriptor> busIcons;
    /**
     * Commuter bus icon, rebuilt for every valid position and recycled in onDestroy.
     */
    BitmapDescriptor busIcon;
    /**
     * Station whose info window is shown or about to be shown. It is set by selectCurrentStation
     * or a marker tap, cleared by a map tap, and read by updateActionText and
     * PanoramaClickListener.
     */
    StationBean currentStation;
    /**
     * Shared station list. It is filled from the intent for transfer and intercity tickets, and
     * cleared and refilled in place by the two commuter server loads, so it holds whichever reply
     * arrived last.
     */
    List<StationBean> stations;
    /**
     * Station name from the intent; when non-empty it takes priority over the ticket's boarding
     * station in selectCurrentStation.
     */
    private String stationName;
    private int ticketState;
    /**
     * Set by markUserStations when the boarding station's A5 is "2" or the alighting station's A5
     * is "1"; nothing sets it back to false.
     */
    private boolean hasOppositeStation = false;
    /**
     * One inflated view reused for every station info window and rendered into a new bitmap each
     * time the window is shown.
     */
    View stationMarkerView;
    TextView stationNameView;
    /**
     * Descriptors for station markers, recycled in onDestroy.
     */
    private List<BitmapDescriptor> stationIcons;
    /**
     * The single commuter bus marker, removed and re-added for every position.
     */
    Marker busMarker;
    /**
     * Latest bus position on the map, passed through MapUtils.convertCoordinate. For transfer
     * tickets it is the bus nearest the first route point. The bus button and showBusInfoWindow do
     * nothing while it is null.
     */
    LatLng firstLocation;

    /**
     * Message 1 opens the info window for currentStation. Because the message is queued, this runs
     * after the current select or load call has returned, and it does nothing if currentStation
     * was cleared in between.
     */
    Handler stationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (currentStation == null) {
                        break;
                    }
                    // Label and text are set on the shared marker view before it is turned into a
                    // bitmap, so the window shows them.
                    stationNameView.setText(currentStation.getA2());
                    updateActionText();
                    // Station coordinates are Baidu ones, used as given like the markers.
                    LatLng point = StringUtils.isEmpty(currentStation.getA4()) || StringUtils.isEmpty(currentStation.getA3()) ? null
                            : new LatLng(Double.parseDouble(currentStation.getA4()), Double.parseDouble(currentStation.getA3()));
                    // A station missing either coordinate only updates the text and shows no
                    // window.
                    if (point != null) {
                        showStationInfoWindow(point);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_map);
        initWindowStyle(false);
        initViews();
        readIntentData();
        initMap();
        bindListeners();
    }

    /**
     * Both inflated views stay detached from any parent. The station view is rendered to a bitmap
     * per window, and the bus view is placed directly in an InfoWindow.
     */
    private void initViews() {
        initTitleBar();
        busLocationButton = (ImageView) findViewById(R.id.iv_bus_location);
        userLocationButton = (ImageView) findViewById(R.id.iv_user_location);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stationMarkerView = inflater.inflate(R.layout.route_map_station_marker2, null);
        initStationMarkerView();
        busInfoView = inflater.inflate(R.layout.route_map_bus_view, null);
        initAddressView();
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("车在哪", "");
        titleBar.showBackButton();
        initStatusBar();
        // On KITKAT and later the title bar's top margin is set to the status bar height so it
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustTitleBarMargin();
        }
    }

    private void adjustTitleBarMargin() {
        // The cast needs the title bar's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(context);
        titleBar.setLayoutParams(params);
    }

    private void initAddressView() {
        addressView = (TextView) busInfoView.findViewById(R.id.tv_address);
    }

    private void initStationMarkerView() {
        stationNameView = (TextView) stationMarkerView.findViewById(R.id.tv_station_name);
        markerLayout = (LinearLayout) stationMarkerView.findViewById(R.id.ll_marker);
        actionView = (TextView) stationMarkerView.findViewById(R.id.tv_get);
        LinearLayout stationLayout = (LinearLayout) stationMarkerView.findViewById(R.id.ll_marker_station);
        stationLayout.setGravity(Gravity.CENTER);
        panoramaIcon = (ImageView) stationMarkerView.findViewById(R.id.iv_panorama);
    }

    /**
     * Only one ticket extra is used, checked in the order commuter, transfer, intercity. A
     * commuter ticket leaves stations null here, because its stations come later from the server.
     */
    private void readIntentData() {
        commuterTicket = (CommuterLineTicketDetailBean) getIntent().getParcelableExtra("CommuterLineTicketDetailBean");
        stationName = getIntent().getStringExtra("stationName");
        ticketState = getIntent().getIntExtra("ticketState", STATE_DEFAULT);
        transferTicket = getIntent().getParcelableExtra("TransferTicketDetailBean");
        intercityTicket = getIntent().getParcelableExtra("IntercityLineTicketDetailBean");
        routePoints = new ArrayList<>();
        stationIcons = new ArrayList<>();
        if (commuterTicket != null) {
            forwardDirection = ticketState == STATE_ACTIVE;
        }
        else if (transferTicket != null) {
            forwardDirection = ticketState == STATE_ACTIVE;
            List<TransferTicketDetailBean.StationsBean> stationList = transferTicket.getStations();
            // A missing or empty transfer station list leaves stations null, so
            // selectCurrentStation and addStationMarkers return early.
            if (stationList != null && stationList.size() > 0) {
                if (stations == null) {
                    stations = new ArrayList<>();
                }
                for (TransferTicketDetailBean.StationsBean stationsBean : stationList) {
                    StationBean bean = new StationBean();
                    bean.setA2(stationsBean.getName());
                    bean.setA3(stationsBean.getLng());
                    bean.setA4(stationsBean.getLat());
                    // The numeric type becomes a string, so the A5 checks against "0", "1" and "2"
                    // treat these stations like server ones.
                    bean.setA5("" + stationsBean.getType());
                    bean.setA7(stationsBean.getDesc());
                    stations.add(bean);
                }
                // Only transfer stations feed routePoints here. Intercity stations never do, so
                // planDrivingRoute finds fewer than two points and searches no route for them.
                buildRoutePoints(stations);
            }
        }
        else if (intercityTicket != null) {
            // Needs titleBar, which initViews has already set before onCreate calls this method.
            titleBar.setTitle("城际", "");
            forwardDirection = false;
            List<IntercityLineTicketDetailBean.Stations> stationList = intercityTicket.getStations();
            if (stationList != null) {
                if (stations == null) {
                    stations = new ArrayList<>();
                }
                for (IntercityLineTicketDetailBean.Stations stationsBean : stationList) {
                    StationBean bean = new StationBean();
                    bean.setA2(stationsBean.getName());
                    bean.setA3("" + stationsBean.getBaiduLng());
                    bean.setA4("" + stationsBean.getBaiduLat());
                    bean.setA5("" + stationsBean.getType());
                    bean.setA7(stationsBean.getTip());
                    stations.add(bean);
                }
            }
        }
    }

    /**
     * location is the application-wide mLocation and can be null; the user location button checks
     * for that before moving the map.
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_View);
        baiduMap = mapView.getMap();
        routeSearch = RoutePlanSearch.newInstance();
        location = application.mLocation;
        MapUtils.setupMap(mapView, baiduMap, location);
    }

    private void bindListeners() {
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Bus and station work waits for the map load, so markers and camera moves apply
                // to a loaded map.
                if (commuterTicket != null || transferTicket != null) {
                    refreshBusLocation();
                }
                // For commuter tickets, routePoints is still empty and stations is still null
                // here, so these three calls change nothing until the server loads rerun them.
                planDrivingRoute();
                selectCurrentStation();
                markUserStations();
                addStationMarkers();
                if (commuterTicket != null) {
                    // These stations get A5 "0", so they feed selection and user marks but get no
                    // markers.
                    loadStationsByLine();
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns true for every marker, which consumes the tap. That includes transfer
                // bus markers, whose extras hold "tranship_data" rather than "data", and stations
                // whose A5 is "0".
                Bundle bundle = marker.getExtraInfo();
                if (bundle == null) {return true;}
                StationBean stationBean = (StationBean) bundle.getSerializable("data");
                if (stationBean == null) {return true;}
                if ("0".equals(stationBean.getA5())) {return true;}
                double latitude = Double.parseDouble(stationBean.getA4());
                double longitude = Double.parseDouble(stationBean.getA3());
                LatLng point = new LatLng(latitude, longitude);
                // currentStation must be set before updateActionText, which reads it.
                currentStation = stationBean;
                stationNameView.setText(stationBean.getA2());
                updateActionText();
                showStationInfoWindow(point);
                return true;
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the window and forgets the station, so a later
                // panorama click has nothing to open.
                baiduMap.hideInfoWindow();
                currentStation = null;
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        routeSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            }

            // Only the first returned route line is drawn, zoomed to, and given routeVisible.
            // Overlays from earlier searches are left on the map.
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                List<DrivingRouteLine> routes = result.getRouteLines();
                if (routes != null && routes.size() > 0) {
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    overlay.setVisible(routeVisible);
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult result) {
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult result) {
            }
        });

        busLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centers on the last known bus and reopens its window; nothing happens before a
                // first position has arrived.
                if (firstLocation != null) {
                    MapUtils.moveTo(baiduMap, firstLocation);
                    showBusInfoWindow();
                }
            }
        });

        userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location != null) {
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    MapUtils.moveTo(baiduMap, point);
                }
            }
        });

        titleBar.setOnComeBackClickListener(new TitleBarView.OnComeBackClickListener() {
            @Override
            public void onComeBackClick() {
                finish();
            }
        });
    }

    /**
     * Chooses the label, color and pin icon of the station window from currentStation's A5 and,
     * for commuter tickets, from what markUserStations set. Example: a commuter station with A5
     * "1" and stationType 1 shows where_to_get_off in red. With A5 "1", any other stationType and
     * hasOppositeStation false, it shows where_to_get_on in green. Stations whose A5 is neither
     * "1" nor "2" leave the view unchanged. currentStation must be non-null.
     */
    final void updateActionText() {
        if ("1".equals(currentStation.getA5())) {
            if (commuterTicket != null) {
                if (currentStation.getStationType() == 1) {
                    actionView.setText(context.getString(R.string.where_to_get_off));
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_red_color));
                    panoramaIcon.setImageResource(R.drawable.map_zuobiao_red);
                }
                else if (hasOppositeStation) {
                    if (currentStation.isUserStation()) {
                        actionView.setText(context.getString(R.string.where_to_get_on));
                        actionView.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                        panoramaIcon.setImageResource(R.drawable.map_zuobiao_green);
                    }
                    else {
                        actionView.setText(context.getString(R.string.see_panorama));
                        actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_black_color));
                        panoramaIcon.setImageResource(R.drawable.map_zuobiao_black);
                    }
                }
                else {
                    actionView.setText(context.getString(R.string.where_to_get_on));
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                    panoramaIcon.setImageResource(R.drawable.map_zuobiao_green);
                }
            }
            else {
                actionView.setText(context.getString(R.string.where_to_get_on));
                actionView.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                panoramaIcon.setImageResource(R.drawable.map_zuobiao_green);
            }
        }
        else if ("2".equals(currentStation.getA5())) {
            // Mirror of the "1" branch: a boarding station (stationType -1) shows the on label;
            // otherwise the default for "2" is the off label.
            if (commuterTicket != null) {
                if (currentStation.getStationType() == -1) {
                    actionView.setText(context.getString(R.string.where_to_get_on));
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                    panoramaIcon.setImageResource(R.drawable.map_zuobiao_green);
                }
                else if (hasOppositeStation) {
                    if (currentStation.isUserStation()) {
                        actionView.setText(context.getString(R.string.where_to_get_off));
                        actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_red_color));
                        panoramaIcon.setImageResource(R.drawable.map_zuobiao_red);
                    }
                    else {
                        actionView.setText(context.getString(R.string.see_panorama));
                        actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_black_color));
                        panoramaIcon.setImageResource(R.drawable.map_zuobiao_black);
                    }
                }
                else {
                    actionView.setText(context.getString(R.string.where_to_get_off));
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_red_color));
                    panoramaIcon.setImageResource(R.drawable.map_zuobiao_red);
                }
            }
            else {
                actionView.setText(context.getString(R.string.where_to_get_off));
                actionView.setTextColor(ContextCompat.getColor(context, R.color.map_view_red_color));
                panoramaIcon.setImageResource(R.drawable.map_zuobiao_red);
            }
        }
    }

    /**
     * The condition groups as (commuter ticket with a non-empty vehicle number) or (any transfer
     * ticket); otherwise a no-location toast is shown. Posting runs the first request at once, and
     * pollRunnable reposts itself after that.
     */
    final void refreshBusLocation() {
        if (commuterTicket != null && StringUtils.isNotEmpty(commuterTicket.getVehicleNumber())
                || transferTicket != null) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(pollRunnable);
        }
        else {
            ToastUtil.doToast(context, getResources().getString(R.string.temporary_no_location));
        }
    }

    /**
     * Each run sends one request and schedules the next run 14 * 1000 = 14000 ms later, without
     * waiting for the reply.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (commuterTicket != null) {
                String corpId = commuterTicket.getVehicleNumber();
                String lineBaseId = commuterTicket.getLineBaseId();
                loadBusPosition(corpId, lineBaseId);
            }
            else if (transferTicket != null) {
                loadTranshipBusPositions(transferTicket.getLineBaseId());
            }
            // The repost depends on handler existing; removeCallbacks on it is the only way the
            // chain ends.
            if (handler != null) {
                handler.postDelayed(this, 14 * 1000);
            }
        }
    };

    /**
     * Each usable reply replaces all transfer bus markers: old markers are removed and their icons
     * recycled before new ones are added. The bus info window then moves to the bus nearest the
     * first station.
     */
    private void loadTranshipBusPositions(String lineId) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", lineId);
        client.get(IApplication.SERVER_URL + "/app_GPS/getTranshipBusPosition", params,
                new IApplication.LoggingAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(String rawJsonString) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(rawJsonString);
                    // A reply whose text contains "null" in any letter case is ignored, so the
                    // previous markers stay on the map.
                    if (rawJsonString.toLowerCase().contains("null")) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    List<TranshipBusPositionBean> beans = JSON.parseArray(jsonArray.toString(), TranshipBusPositionBean.class);
                    // An empty list keeps the old markers and only shows a toast.
                    if (beans == null || beans.size() == 0) {
                        ToastUtil.doToast(context, "暂无车辆信息");
                    }
                    else {
                        clearBusMarkers();
                        recycleBusIcons();
                        addBusMarkers(beans);
                        showNearestBus(beans);
                    }
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error, Object obj) {
            }
        });
    }

    /**
     * Linear scan for the bus closest to routePoints' first point. The distance starts at the
     * first bus's distance, and the comparison keeps the last of equally close buses. Example:
     * distances 300, 120 and 120 m pick the third bus. Buses whose coordinates do not parse are
     * skipped.
     */
    private void showNearestBus(List<TranshipBusPositionBean> beans) {
        if (routePoints != null && routePoints.size() > 0) {
            LatLng startPoint = routePoints.get(0);
            LatLng firstPoint = parseLatLng(beans.get(0).getLat(), beans.get(0).getLon());
            double distance = DistanceUtil.getDistance(startPoint, firstPoint);
            TranshipBusPositionBean bean = null;
            for (TranshipBusPositionBean nextBean : beans) {
                LatLng point = parseLatLng(nextBean.getLat(), nextBean.getLon());
                if (point == null) {
                    continue;
                }
                double nextDistance = DistanceUtil.getDistance(startPoint, point);
                // "<=" so that the first bus can be chosen as well
                if (nextDistance <= distance) {
                    distance = nextDistance;
                    bean = nextBean;
                }
            }
            if (bean != null) {
                firstLocation = parseLatLng(bean.getLat(), bean.getLon());
                // The vehicle number goes into the shared bus info view, so the window opened next
                // shows it.
                addressView.setText(bean.getVehicleNo());
                showBusInfoWindow();
            }
        }
    }

    final void clearBusMarkers() {
        if (busMarkers != null && busMarkers.size() > 0) {
            for (Marker marker : busMarkers) {
                marker.remove();
            }
        }
    }

    final void recycleBusIcons() {
        if (busIcons != null && busIcons.size() > 0) {
            for (BitmapDescriptor icon : busIcons) {
                icon.recycle();
            }
        }
    }

    /**
     * Each marker is rotated by -(angle + 90) degrees, and an empty angle counts as 0. Example: 0
     * gives -90, and 45 gives -135. A centered anchor makes the marker turn around the bus point.
     * A non-numeric angle throws out to the reply handler's catch and stops the remaining markers.
     */
    private void addBusMarkers(List<TranshipBusPositionBean> beans) {
        if (busMarkers == null) {
            busMarkers = new ArrayList<>();
        }
        for (TranshipBusPositionBean bean : beans) {
            Marker marker;
            if (baiduMap != null) {
                MarkerOptions options = buildBusMarkerOptions(bean);
                if (options != null) {
                    marker = (Marker) baiduMap.addOverlay(options);
                    float angle;
                    if (StringUtils.isNotEmpty(bean.getAngle())) {
                        angle = Float.parseFloat(bean.getAngle()) + 90.0f;
                    }
                    else {
                        angle = 0 + 90f;
                    }
                    marker.setRotate(-angle);
                    marker.setAnchor(0.5f, 0.5f);
                    busMarkers.add(marker);
                }
            }
        }
    }

    /**
     * The icon is created and added to busIcons before the coordinate check, so a bus whose
     * coordinates do not parse still leaves an icon to recycle. newYearTheme chooses the holiday
     * bus drawable.
     */
    private MarkerOptions buildBusMarkerOptions(TranshipBusPositionBean bean) {
        BitmapDescriptor icon;
        if (busIcons == null) {
            busIcons = new ArrayList<>();
        }
        if (newYearTheme) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.new_year_bus);
        }
        else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
        }
        busIcons.add(icon);
        LatLng point = parseLatLng(bean.getLat(), bean.getLon());
        if (point == null) {
            return null;
        }
        Bundle extraInfo = new Bundle();
        extraInfo.putSerializable("tranship_data", bean);
        MarkerOptions options = new MarkerOptions()
                .position(point)
                .icon(icon).extraInfo(extraInfo);
        return options;
    }

    /**
     * Returns null instead of throwing for empty or non-numeric input. Otherwise it returns the
     * point after MapUtils.convertCoordinate.
     */
    private LatLng parseLatLng(String lat, String lng) {
        LatLng latLng = null;
        if (StringUtils.isNotEmpty(lat) && StringUtils.isNotEmpty(lng)) {
            try {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                latLng = MapUtils.convertCoordinate(new LatLng(latitude, longitude));
            }
            catch (Exception e) {
            }
        }
        return latLng;
    }

    /**
     * The vehicle number is sent as "No". A reply fastjson cannot parse is ignored, while a
     * transport failure shows the no-location toast on each 14-second attempt.
     */
    final void loadBusPosition(String corpId, String lineBaseId) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("No", corpId);
        params.put("lineBaseId", lineBaseId);
        client.post(IApplication.SERVER_URL + "/app_GPS/getBusPosition.action", params, new IApplication.LoggingAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(String rawJsonString) {
                try {
                    routeGpsBean = JSON.parseObject(rawJsonString, RouteGPSBean.class);
                }
                catch (Exception e) {
                    return;
                }
                if (routeGpsBean != null) {
                    showBusPosition(routeGpsBean);
                }
            }

            @Override
            public void onFailure(Throwable error, Object obj) {
                ToastUtil.doToast(context, getResources().getString(R.string.temporary_no_location));
            }
        });
    }

    /**
     * Both values zero stops polling, queues removal of the bus marker with a 1500 ms delay and
     * shows a toast, while any other non-positive value skips this round only. If latitude fails
     * to parse, both stay 0 and polling stops. If only longitude fails, it becomes 0 and the round
     * is skipped. Example: "31.2" and "-5" skips the round and keeps polling.
     */
    private void showBusPosition(RouteGPSBean bean) {
        double latitude = 0f;
        double longitude;
        try {
            latitude = Double.parseDouble(bean.getLat());
            longitude = Double.parseDouble(bean.getLon());
        }
        catch (Exception e) {
            longitude = 0f;
        }
        if ((latitude == 0f && longitude == 0f)) {
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
            stationMarkerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (busMarker != null) {
                        busMarker.remove();
                    }
                }
            }, 1500);
            ToastUtil.doToast(context, getResources().getString(R.string.temporary_no_location));
            return;
        }
        else if ((latitude <= 0f || longitude <= 0f)) {
            return;
        }
        // Every valid position reloads the stations, so stations, routePoints, the driving route
        // and the station markers are all rebuilt on each poll.
        loadBusStations();
        firstLocation = new LatLng(latitude, longitude);
        firstLocation = MapUtils.convertCoordinate(firstLocation);
        if (firstLocation == null) {
            return;
        }
        // Same rotation rule as the transfer markers: -(angle + 90) degrees, with an empty angle
        // counting as 0.
        float angle = 0;
        if (StringUtils.isNotEmpty(bean.getAngle())) {
            angle = Float.parseFloat(bean.getAngle()) + 90f;
        }
        else {
            angle = 0 + 90f;
        }
        if (newYearTheme) {
            busIcon = BitmapDescriptorFactory.fromResource(R.drawable.new_year_bus);
        }
        else {
            busIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
        }
        MarkerOptions markerOptions = new MarkerOptions().position(firstLocation).icon(busIcon).zIndex(0);
        if (baiduMap != null) {
            // Only commuter polling reaches this method, through loadBusPosition. The old marker
            // is removed before the new one is added, so a single bus marker is kept.
            if (commuterTicket != null) {
                if (busLocationButton.getVisibility() == View.GONE) {
                    busLocationButton.setVisibility(View.VISIBLE);
                }
                markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
                if (busMarker != null) {
                    busMarker.remove();
                }
                busMarker = (Marker) baiduMap.addOverlay(markerOptions);
                busMarker.setRotate(-angle);
                busMarker.setAnchor(0.5f, 0.5f);
                // The first position centers the map without a window. Later positions recenter
                // and open the window only when the bus has left the visible area.
                if (firstLocationPending) {
                    firstLocationPending = false;
                    MapUtils.moveTo(baiduMap, firstLocation);
                }
                else {
                    if (!MapUtils.isInView(baiduMap, firstLocation)) {
                        MapUtils.moveTo(baiduMap, firstLocation);
                        showBusInfoWindow();
                    }
                }
            }
        }
    }

    /**
     * Opens busInfoView at firstLocation, with the offset from MapUtils converted by
     * DensityUtils.dip2px. The same view instance is reused on every call.
     */
    final void showBusInfoWindow() {
        if (firstLocation != null) {
            int offset = MapUtils.getBusInfoOffset(this);
            if (baiduMap != null) {
                InfoWindow window = new InfoWindow(busInfoView, firstLocation, DensityUtils.dip2px(context, offset));
                baiduMap.showInfoWindow(window);
            }
        }
    }

    /**
     * Replaces stations with server stations marked A5 "1", rebuilds routePoints from them and
     * plans a new route before rerunning selection, user marks and markers. Because A5 is not "0",
     * all of these stations get markers and respond to taps.
     */
    private void loadBusStations() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineBaseId", commuterTicket.getLineBaseId());
        client.get(IApplication.SERVER_URL + "/app_GPS/getBusStation", params,
                new IApplication.LoggingAsyncHttpResponseHandler(this, false) {
                    @Override
                    public void onSuccess(String rawJsonString) {
                        try {
                            JSONArray array = new JSONArray(rawJsonString);
                            List<BusStationBean> beans = JSON.parseArray(array.toString(), BusStationBean.class);
                            if (beans != null && beans.size() > 0) {
                                if (stations == null) {
                                    stations = new ArrayList<>();
                                }
                                // The list is cleared in place; station markers already on the map
                                // are not removed, and addStationMarkers adds a new set.
                                stations.clear();
                                for (BusStationBean bean : beans) {
                                    StationBean stationBean = new StationBean();
                                    stationBean.setId(bean.getId());
                                    stationBean.setA3(bean.getLng());
                                    stationBean.setA4(bean.getLat());
                                    // Fixed "1" sends these stations through the first branch of
                                    // updateActionText.
                                    stationBean.setA5("1");
                                    stationBean.setLine(commuterTicket.getLineName());
                                    stationBean.setA2(bean.getStationName());
                                    stationBean.setDistance("");
                                    stations.add(stationBean);
                                }
                                if (commuterTicket != null) {
                                    routePoints.clear();
                                    buildRoutePoints(stations);
                                    planDrivingRoute();
                                }
                                selectCurrentStation();
                                markUserStations();
                                addStationMarkers();
                            }
                        }
                        catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, Object obj) {
                    }
                });
    }

    /**
     * Same in-place replacement as loadBusStations, but the stations get A5 "0". They therefore
     * get no markers, ignore taps, are not added to routePoints, and leave updateActionText's
     * label unchanged when selected.
     */
    final void loadStationsByLine() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", commuterTicket.getLineBaseId());
        client.post(IApplication.SERVER_URL + "/app_lineInfo/getStationsByLineId.action", params,
            new IApplication.LoggingAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(String rawJsonString) {
                try {
                    JSONArray array = new JSONArray(rawJsonString);
                    List<LinestationBean> beans = JSON.parseArray(array.toString(), LinestationBean.class);
                    if (beans != null && beans.size() > 0) {
                        if (stations == null) {
                            stations = new ArrayList<>();
                        }
                        stations.clear();
                        for (LinestationBean bean : beans) {
                            StationBean stationBean = new StationBean();
                            stationBean.setId(bean.getId());
                            stationBean.setLine(commuterTicket.getLineName());
                            stationBean.setA2(bean.getStationName());
                            stationBean.setA3(bean.getStationLongitude());
                            stationBean.setA4(bean.getStationLatitude());
                            stationBean.setA5("0");
                            stationBean.setAddress(bean.getStationAddress());
                            stationBean.setDistance("");
                            stationBean.setA7(bean.getPlatformNum());
                            stations.add(stationBean);
                        }
                        selectCurrentStation();
                        markUserStations();
                        addStationMarkers();
                    }
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error, Object obj) {
            }
        });
    }

    /**
     * Appends without clearing, so callers clear routePoints first when reloading. Empty-string
     * coordinates are skipped, but a null or non-numeric value throws from Double.valueOf.
     */
    private void buildRoutePoints(List<StationBean> stationList) {
        for (StationBean station : stationList) {
            if ("".equals(station.getA3()) || "".equals(station.getA4())) {
                continue;
            }
            double latitude = Double.valueOf(station.getA4());
            double longitude = Double.valueOf(station.getA3());
            LatLng point = new LatLng(latitude, longitude);
            routePoints.add(point);
        }
    }

    /**
     * Needs at least two points: the first is the start, the last is the end, and all the points
     * between are pass-by nodes. Example: four points give start 0, end 3 and pass-by 1 and 2. The
     * result arrives later in onGetDrivingRouteResult.
     */
    final void planDrivingRoute() {
        if (routePoints != null && routePoints.size() > 1) {
            PlanNode startNode = PlanNode.withLocation(routePoints.get(0));
            PlanNode endNode = PlanNode.withLocation(routePoints.get(routePoints.size() - 1));
            List<PlanNode> passByNodes = new ArrayList<>();
            for (int i = 1; i < routePoints.size() - 1; i++) {
                PlanNode passByNode = PlanNode.withLocation(routePoints.get(i));
                passByNodes.add(passByNode);
            }
            try {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode).passBy(passByNodes));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The target name is the intent stationName if non-empty, otherwise the boarding station of
     * whichever ticket is set. The first station whose A2 equals it becomes currentStation, and
     * its window is queued through stationHandler. No match leaves currentStation as it was.
     */
    final void selectCurrentStation() {
        if (stations == null) {return;}
        String bstation = "";
        if (StringUtils.isNotEmpty(stationName)) {
            bstation = stationName;
        }
        else if (commuterTicket != null) {
            bstation = commuterTicket.getBstation();
        }
        else if (transferTicket != null) {
            bstation = transferTicket.getBstation();
        }
        else if (intercityTicket != null) {
            bstation = intercityTicket.getBstation();
        }
        for (StationBean station : stations) {
            if (bstation.equals(station.getA2())) {
                currentStation = station;
                stationHandler.sendMessageDelayed(stationHandler.obtainMessage(1), 0);
                break;
            }
        }
    }

    /**
     * Only for commuter tickets. The boarding station gets stationType -1 and the alighting
     * station gets 1, and both are marked as user stations. A station matching both names ends
     * with 1, because the alighting check runs second. Either check can set hasOppositeStation,
     * which updateActionText then reads.
     */
    final void markUserStations() {
        if (stations == null || commuterTicket == null) {return;}
        String bstation = commuterTicket.getBstation();
        String estation = commuterTicket.getEstation();
        if (StringUtils.isEmpty(bstation) || StringUtils.isEmpty(estation)) {
            return;
        }
        for (StationBean station : stations) {
            if (bstation.equals(station.getA2())) {
                station.setUserStation(true);
                station.setStationType(-1);
                if ("2".equals(station.getA5())) {
                    hasOppositeStation = true;
                }
            }
            if (estation.equals(station.getA2())) {
                station.setUserStation(true);
                station.setStationType(1);
                if ("1".equals(station.getA5())) {
                    hasOppositeStation = true;
                }
            }
        }
    }

    /**
     * stationMarkerView is rendered into a new bitmap on each call, so text set just before
     * appears in the window. The whole window is clickable through PanoramaClickListener, and the
     * window is not shown once destroyed is set.
     */
    private void showStationInfoWindow(LatLng point) {
        int currentOffset = MapUtils.getStationInfoOffset(this, currentStation);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(stationMarkerView);
        PanoramaClickListener layoutListener = new PanoramaClickListener();
        InfoWindow window = new InfoWindow(icon, point, currentOffset, layoutListener);
        if (baiduMap != null) {
            if (!destroyed)
                baiduMap.showInfoWindow(window);
        }
    }

    /**
     * Commuter and transfer tickets open PictruePanoramaActivity, and intercity tickets open
     * BaiduPanoramaActivity; currentStation is passed as selectBean. Nothing starts if a map tap
     * has cleared the station.
     */
    class PanoramaClickListener implements InfoWindow.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick() {
            Intent intent = null;
            if (commuterTicket != null || transferTicket != null) {
                intent = new Intent(context, PictruePanoramaActivity.class);
            }
            else if (intercityTicket != null) {
                intent = new Intent(context, BaiduPanoramaActivity.class);
            }
            if (intent != null && currentStation != null) {
                intent.putExtra("selectBean", currentStation);
                intent.putExtra("comeFrom", "TicketMapActivity");
                startActivity(intent);
            }

        }
    }

    /**
     * Stations with A5 "0" are dropped before indexing, so passPt refers to positions in the
     * remaining list. Example: with five stations where the second is "0", four remain, and
     * indexes 0 and 3 get passPt false while 1 and 2 get true. A station with an empty coordinate
     * gets no marker but still takes its index.
     */
    final void addStationMarkers() {
        if (stations != null) {
            List<StationBean> permitStations = new ArrayList<>();
            for (StationBean station : stations) {
                if ("0".equals(station.getA5())) {
                    continue;
                }
                permitStations.add(station);
            }
            for (int i = 0; i < permitStations.size(); i++) {
                StationBean station = permitStations.get(i);
                if (!"".equals(station.getA3()) && !"".equals(station.getA4())) {
                    MarkerOptions options = buildStationMarkerOptions(station, permitStations.size(), i);
                    if (baiduMap != null) {
                        baiduMap.addOverlay(options);
                    }
                }
                if (i == 0 || i == permitStations.size() - 1) {
                    station.setPassPt(false);
                }
                else {
                    station.setPassPt(true);
                }
            }
        }
    }

    /**
     * Icon choice: the boarding station first, then the alighting station, otherwise the middle
     * drawable for A5 "1" or "2" and map_on2 for anything else. Both end stations are also marked
     * as user stations, for every ticket kind, not only commuter ones.
     */
    private MarkerOptions buildStationMarkerOptions(StationBean station, int total, int number) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.map_on2);
        String bstation = "";
        String estation = "";
        if (commuterTicket != null) {
            bstation = commuterTicket.getBstation();
            estation = commuterTicket.getEstation();
        }
        else if (transferTicket != null) {
            bstation = transferTicket.getBstation();
            estation = transferTicket.getEstation();
        }
        else if (intercityTicket != null) {
            bstation = intercityTicket.getBstation();
            estation = intercityTicket.getEstation();
        }

        if (!StringUtils.isEmpty(bstation) && bstation.equals(station.getA2())) {
            iv.setImageResource(R.drawable.map_station_on);
            station.setUserStation(true);
        }
        else if (!StringUtils.isEmpty(estation) && estation.equals(station.getA2())) {
            iv.setImageResource(R.drawable.map_station_off);
            station.setUserStation(true);
        }
        else {
            if ("1".equals(station.getA5())) {
                iv.setImageResource(R.drawable.iv_map_oval_middle);
            }
            else if ("2".equals(station.getA5())) {
                iv.setImageResource(R.drawable.iv_map_oval_middle);
            }
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(iv);
        // Kept so onDestroy can recycle the descriptor.
        stationIcons.add(descriptor);
        Bundle extraInfo = new Bundle();
        extraInfo.putSerializable("data", station);
        // Station coordinates are Baidu ones, placed as given, without MapUtils.convertCoordinate.
        double latitude = Double.parseDouble(station.getA4());
        double longitude = Double.parseDouble(station.getA3());
        LatLng position = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions().position(position).icon(descriptor).extraInfo(extraInfo);
        options.animateType(MarkerOptions.MarkerAnimateType.grow);
        return options;
    }

    /**
     * The MapView lifecycle calls follow the activity's own pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Shuts down the map and route search, recycles the station and bus icons, and removes
     * pollRunnable so no further requests are posted. mapView is set to null only when baiduMap
     * was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            routeSearch.destroy();
            mapView = null;
        }
        if (stationIcons != null && stationIcons.size() > 0) {
            for (BitmapDescriptor descriptor : stationIcons) {
                descriptor.recycle();
            }
        }
        if (busIcon != null) {
            busIcon.recycle();
        }
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        recycleBusIcons();
    }
}
