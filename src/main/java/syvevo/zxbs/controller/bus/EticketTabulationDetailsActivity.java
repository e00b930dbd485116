/*
 * Shows one bus e-ticket. It fetches server time settings, then the ticket's details, and derives
 * a ticketState from the server clock, the ticket's date and time and its status code. From that
 * state it renders the header, the colored ticket panel, and whichever of the refund, rebook,
 * comment, booking or locate-bus controls fit. doGetCommonData fills nowTime, advanceTime and
 * validTime, then calls doGetEticketDetailsByTimes; that sets orderModel and ticketState, calls
 * initDataView, and 300 ms later either switches panels directly or runs hideMapAnimationSet. The
 * locate-bus control swaps the panel for a map that loads the line's stations, requests a driving
 * route through them and polls the bus position every 10 seconds; the refund, rebook and booking
 * clicks read orderModel, so they depend on the details response having arrived.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.RouteGPSBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.game.GameH5Activity;
import syvevo.zxbs.utils.BaiduMapTools;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.RightSlideArrowLinearLayout;
import syvevo.zxbs.view.TicketCodeLinearLayout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EticketTabulationDetailsActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. COMMENT,
     * TICKET_REFUND, TICKET_REBOOK and REQUEST_CODE_LOGIN must differ from one another. The STATE_
     * constants reuse some of the same numbers, but they are a separate set used only with
     * ticketState.
     */
    private static final int COMMENT = 1;
    /**
     * Values of ticketState. Each one picks which bottom panel the delayed refresh and
     * hideMapAnimationSet bring back: 0, 4 and 5 the refund/rebook row, 1 the locate-bus bar, 2
     * the comment bar, and 3 the refund/rebook row holding only the booking button.
     */
    private static final int STATE_NOT_DEPARTURE = 0;
    private static final int STATE_SHOW_TICKET = 1;
    private static final int STATE_NOT_COMMENT = 2;
    private static final int STATE_HAVE_COMMENT = 3;
    private static final int STATE_REFUND = 4;
    private static final int STATE_REBOOK = 5;
    private static final int REQUEST_CODE_LOGIN = 6;
    private static final int TICKET_REFUND = 2;
    private static final int TICKET_REBOOK = 3;

    /**
     * The what codes of handler messages. SHOW_STATION_INFOR_WINDOW carries a StationBean in obj;
     * SET_MAP_ZOOM carries nothing.
     */
    private static final int SHOW_STATION_INFOR_WINDOW = 0;
    private static final int SET_MAP_ZOOM = 2;
    /**
     * Y positions of the top panel, the bottom panel and the back bar, recorded the first time
     * either animation method runs. -50, like any negative value, means not recorded yet; once
     * recorded, the animations return the views to these positions.
     */
    private float ll_top_orig_y = -50;
    private float ll_bottom_orig_y = -50;
    private float ll_back_orig_y = -50;

    /**
     * Starts as STATE_NOT_DEPARTURE, so a ticket the state logic does not classify keeps the
     * waiting layout. Each details response rewrites it, but only in the branches that assign it.
     */
    private int ticketState = STATE_NOT_DEPARTURE;
    private EticketBean eticketBean;
    private RelativeLayout rl_top_bar;
    private TextView tv_middle_title;
    private TextView tv_date;
    private LinearLayout ll_location_car;
    private LinearLayout ll_comment;
    private TextView tv_start_time;
    private TextView tv_car_number;
    private TextView tv_get_on;
    private TextView tv_get_off;
    private TextView tv_comment;
    private LinearLayout ll_top;
    private LinearLayout ll_go_back;
    private TextView tv_top_item1;
    private LinearLayout ll_refund;
    private LinearLayout ll_rebook;
    private LinearLayout ll_refund_rebook;
    private TextView tv_refund;
    private TextView tv_rebook;
    private TextView tv_line;
    private ImageView img_ticket;
    private LinearLayout ll_booking;
    private ImageView img_refunded_marker;
    private ImageView img_game;

    private MapView mMapView;
    /**
     * Minute counts as strings, read from keys a4 and a3 of the common-data response. compareTime
     * turns them into the window in which the ticket is shown; null or empty falls back to 90 and
     * 30 minutes.
     */
    protected String validTime;
    protected String advanceTime;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private StationBean bean;
    private BDLocation mLocation;
    private LatLng bus_latLng;
    private BitmapDescriptor descriptor_bus;
    /**
     * Created lazily by updateStationsAndBusPosition and null until the map is first opened, which
     * is why every removeCallbacks on it is null-checked.
     */
    private Handler refreshBusHandler;
    private Marker bus_marker;
    private RouteGPSBean gpsBean;
    private View marker_view;
    private View bus_view;
    private TextView tv_tag;
    private TextView tv_station_name;
    private RoutePlanSearch mSearch;
    /**
     * Screen density factor, for example 2.0 or 3.0. Both info-window methods use it to pick a
     * pixel offset.
     */
    private float dpi;
    private RightSlideArrowLinearLayout slide_arrow;
    private TextView tv_address;
    private TextView tv_speed;
    private TextView tv_time;
    /**
     * Reverse geocoder for the bus position. Its listener, set in initEvent, writes the street
     * into the bus info window.
     */
    private GeoCoder mSearch_bus = null;
    /**
     * Set in onDestroy and when the back edge is touched. Every HTTP success handler and the
     * geocoder callback return early when it is true, so replies arriving after the screen starts
     * closing change nothing.
     */
    private boolean isStop = false;
    private OrderModel orderModel;
    private List<StationBean> stationBeans;
    private List<LatLng> stationLatLngs;
    /**
     * showMap is true from the locate-bus click until the back click. firstLoadMap stays true
     * until onMapLoaded has loaded the stations once while the map was requested.
     */
    private boolean showMap = false;
    private boolean firstLoadMap = true;
    /**
     * Every station marker icon is kept here so onDestroy can recycle it. The list only grows: one
     * entry per drawn station per station load.
     */
    private List<BitmapDescriptor> mBtmDesList;
    private TicketCodeLinearLayout ticket_code;
    /**
     * Server time string from key a1. Its first 11 characters give the day and its first 16 the
     * minute; when it is too short, the day falls back to the device clock and no minute
     * comparison happens.
     */
    private String nowTime;
    /**
     * True while refreshTicketTask is polling for the ticket to become available. It also makes
     * the post-load step switch panels directly instead of animating. setVisibleByState clears it
     * once a ticket color arrives.
     */
    private boolean refreshingTicket = false;
    /**
     * Server now minus departure, in milliseconds, from the last compareTime. It is negative
     * before departure; for example, 45 minutes before gives -2,700,000.
     */
    private long compareToTime;
    /**
     * False until the first hideMapAnimationSet. That first run, which plays as the entry after
     * the details load, skips fading the ticket image in; later runs fade it from 0.2 back to 1.
     */
    private boolean setBgAlpha = false;

    /**
     * Main-thread handler for delayed map work: the station info window after a marker tap or a
     * station load, and the zoom to level 14 after the route polyline is drawn.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_STATION_INFOR_WINDOW:
                    StationBean bean = (StationBean) msg.obj;
                    if (bean != null) {
                        // An A5 of "1" gives the aboard label in green and "2" the alight label in
                        // red. Any other value keeps the tag text and color from the previous
                        // window, because marker_view is one shared view.
                        if ("1".equals(bean.getA5())) {
                            tv_tag.setText(getResources().getString(R.string.aboard_station));
                            tv_tag.setTextColor(getResources().getColor(R.color.light_green));
                        } else if ("2".equals(bean.getA5())) {
                            tv_tag.setText(getResources().getString(R.string.off_station));
                            tv_tag.setTextColor(getResources().getColor(R.color.light_red));
                        }
                        tv_station_name.setText(bean.getA2());
                        // A4 is parsed as latitude and A3 as longitude. Beans reach here only from
                        // markers or from the centering step, and both of those require non-empty
                        // A3 and A4.
                        double lat = Double.parseDouble(bean.getA4());
                        double lng = Double.parseDouble(bean.getA3());
                        LatLng latLng = new LatLng(lat, lng);
                        setInfoWindow(latLng, bean);
                    }
                    break;
                case SET_MAP_ZOOM:
                    // Zoom 14 after a route is drawn, closer than the level 13 set when the map
                    // first loads.
                    setBaiduMapZoomLevel(14);
                    break;
            }
        }
    };
    /**
     * Repeats every 10 seconds while the map is open: it refreshes the user's own location dot,
     * then asks for the bus position using orderModel's A11 and A8. It reposts itself, so it runs
     * until removeCallbacks in the back click, the back-edge touch or onDestroy. It is posted only
     * from updateStationsAndBusPosition, after orderModel has been checked non-null.
     */
    private Runnable refreshBusTask = new Runnable() {
        @Override
        public void run() {
            UpdateMapLocationData();
            getBusLocation(orderModel.getA11(), orderModel.getA8());
            refreshBusHandler.postDelayed(this, 10000);
        }
    };
    /**
     * Polls once a minute for the ticket to be issued. time counts down the milliseconds left to
     * departure by one minute per run, and once it is at or under advanTime the data is fetched
     * again. With advanTime at 30 minutes and departure 45 minutes away, runs see 45, 44 and so
     * on; the sixteenth run, about 15 minutes after the first, sees 30 and fetches. Each later run
     * fetches again until setVisibleByState removes the task.
     */
    private Runnable refreshTicketTask = new Runnable() {

        @Override
        public void run() {
            if (time <= advanTime) {
                doGetCommonData();
            }
            // The repost comes before the decrement, so the next run checks the value this run
            // lowered.
            refreshTicketHandler.postDelayed(this, 60 * 1000);
            time = time - 60 * 1000;
        }
    };
    /**
     * Field in milliseconds, 30 minutes by default and reset by refreshTicket from advanceTime. It
     * is positive, unlike the negative local of the same name in compareTime.
     */
    private long advanTime = 30 * 60 * 1000l;
    /**
     * Milliseconds until departure for refreshTicketTask, seeded with the absolute value of
     * compareToTime.
     */
    private long time;
    /**
     * Created in refreshTicket. onDestroy removes the task and sets this back to null.
     */
    Handler refreshTicketHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eticket_tabulation_details_activity_layout);
        // The extra may be absent; then no request is sent and the layout keeps its defaults.
        eticketBean = (EticketBean) getIntent().getSerializableExtra("EticketBean");
        // initView must run before initEvent, which attaches listeners to the views it finds.
        // initBaiduMap must also run first, because initEvent registers callbacks on mBaiduMap and
        // mSearch, which are created there.
        initView();
        initBaiduMap();
        initData();
        initEvent();
        if (eticketBean != null) {
            // 获取当前时间及出票时间配置
            doGetCommonData();
        }
    }

    /**
     * Binds the screen's views and inflates two detached layouts used as info-window contents, one
     * for stations and one for the bus. Each inner init method must run after its inflate, because
     * it looks up its text views inside that layout.
     */
    private void initView() {
        initTopBar();
        tv_date = (TextView) findViewById(R.id.tv_date);
        ll_location_car = (LinearLayout) findViewById(R.id.ll_location_car);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_car_number = (TextView) findViewById(R.id.tv_car_number);
        tv_get_on = (TextView) findViewById(R.id.tv_get_on);
        tv_get_off = (TextView) findViewById(R.id.tv_get_off);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_go_back = (LinearLayout) findViewById(R.id.ll_go_back);
        tv_top_item1 = (TextView) findViewById(R.id.tv_top_item1);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_rebook = (LinearLayout) findViewById(R.id.ll_rebook);
        ll_refund_rebook = (LinearLayout) findViewById(R.id.ll_refund_rebook);
        slide_arrow = (RightSlideArrowLinearLayout) findViewById(R.id.slide_arrow);
        ticket_code = (TicketCodeLinearLayout) findViewById(R.id.ticket_code);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_rebook = (TextView) findViewById(R.id.tv_rebook);
        tv_line = (TextView) findViewById(R.id.tv_line);
        img_ticket = (ImageView) findViewById(R.id.img_ticket);
        ll_booking = (LinearLayout) findViewById(R.id.ll_booking);
        img_refunded_marker = (ImageView) findViewById(R.id.img_refunded_marker);
        img_game = (ImageView) findViewById(R.id.img_game);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        marker_view = inflater.inflate(R.layout.route_map_station_marker, null);
        initStationInfoWindowView();
        bus_view = inflater.inflate(R.layout.route_map_bus_view, null);
        initBusInfoWindowView();
    }

    private void initTopBar() {
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title.setText(getResources().getString(R.string.ticket));
    }

    private void initBusInfoWindowView() {
        tv_address = (TextView) bus_view.findViewById(R.id.tv_address);
        tv_speed = (TextView) bus_view.findViewById(R.id.tv_speed);
        tv_time = (TextView) bus_view.findViewById(R.id.tv_time);
    }

    private void initStationInfoWindowView() {
        tv_tag = (TextView) marker_view.findViewById(R.id.tv_tag);
        tv_station_name = (TextView) marker_view.findViewById(R.id.tv_station_name);
    }

    /**
     * Sets up the map: compass and traffic off, the own-location layer on in NORMAL mode, and
     * every ImageView or ZoomControls child of the MapView made invisible. It also creates the
     * route search used by showRouteOnMap and shows the last known location at once.
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
//        关闭指南针
        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setCompassEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
//        关闭路况图
        mBaiduMap.setTrafficEnabled(false);
//        隐藏logo和缩放控件
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        mSearch = RoutePlanSearch.newInstance();
        //        显示当前位置
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The arguments are the mode, direction shown, and no custom marker.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        UpdateMapLocationData();
    }

    /**
     * Copies the location held on the application object into the map's location layer. It does
     * nothing while no location is available. refreshBusTask calls it every 10 seconds, so the dot
     * follows later fixes.
     */
    private void UpdateMapLocationData() {
        mLocation = application.mLocation;
        if (mLocation != null) {
            MyLocationData locData = new MyLocationData.Builder().accuracy(mLocation.getRadius())
                    .latitude(mLocation.getLatitude()).longitude(mLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }

    /**
     * dpi must be set before any info window opens. Both lists are created once here and later
     * refilled or appended to.
     */
    private void initData() {
        // 获取屏幕密度
        dpi = DensityUtils.getDensity(this);
        stationLatLngs = new ArrayList<LatLng>();
        mBtmDesList = new ArrayList<BitmapDescriptor>();
    }

    /**
     * Opens the station info window above a station, lifting it by a density-dependent negative
     * pixel offset. Density above 3 gives -95, exactly 3 gives -85, 2 up to 3 gives -60, between
     * 1.5 and 2 gives -50, exactly 1.5 gives -25, and below that -20. Every finite density falls
     * in one branch, so the starting -60 matters only as the value of the 2-to-3 band.
     */
    private void setInfoWindow(LatLng latLng, StationBean bean) {
        int offset = -60;
        // 按屏幕密度调整信息窗的偏移
        if (dpi > 3) {
            offset = -95;
        } else if (dpi == 3) {
            offset = -85;
        } else if (dpi < 3 && dpi >= 2) {
            offset = -60;
        } else if (dpi < 2 && dpi > 1.5) {
            offset = -50;
        } else if (dpi == 1.5) {
            offset = -25;
        } else if (dpi < 1.5) {
            offset = -20;
        }
        // mInfoWindow is shared with showBusInfoWinow and holds whichever window was opened last.
        mInfoWindow = new InfoWindow(marker_view, latLng, offset);
        if (mBaiduMap != null) {
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }

    /**
     * Zooms without animation. Any exception from setMapStatus is dropped, in which case the zoom
     * simply does not happen.
     */
    private void setBaiduMapZoomLevel(float level) {
        // 设置地图的显示级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(level);
        if (mBaiduMap != null) {
            try {
                mBaiduMap.setMapStatus(msu);
            } catch (Exception e) {
            }
        }
    }

    private void initEvent() {
        // Touches on the top bar go to ComeBackListener, which closes the screen on a release
        // within the left fifth of the width.
        rl_top_bar.setOnTouchListener(new ComeBackListener());
        // Opens the map. On the first open, the stations load from onMapLoaded once the map is
        // ready; on later opens they load here directly, along with a restart of bus polling.
        ll_location_car.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap = true;
                showMapAnimationSet();
                if (!firstLoadMap) {
                    updateStationsAndBusPosition();
                }
                // Analytics event for the locate-bus tap.
                MobclickAgent.onEvent(EticketTabulationDetailsActivity.this, "location_bus_position", "location_bus_position");
            }
        });
//        评价
        ll_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the evaluation screen with eticketBean's A3 as orderNo and A1 as
                // lineClassId. A RESULT_OK comes back through onActivityResult and reloads the
                // details.
                if (eticketBean != null) {
                    Intent intent = new Intent(EticketTabulationDetailsActivity.this, EvaluationActivity.class);
                    intent.putExtra("orderNo", eticketBean.getA3());
                    intent.putExtra("lineClassId", eticketBean.getA1());
                    startActivityForResult(intent, COMMENT);
                }
            }
        });
        // Closes the map and stops bus polling. The station and bus overlays stay on the map for
        // the next open.
        ll_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap = false;
                hideMapAnimationSet();
                if (refreshBusHandler != null) {
                    refreshBusHandler.removeCallbacks(refreshBusTask);
                }
            }
        });
        // Copies orderModel's A3 into eticketBean's A4, then sends the bean as the EticketBean
        // extra with orderModel's A2 as localId. This needs the details response, since orderModel
        // is null until then.
        ll_refund.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EticketTabulationDetailsActivity.this, BusTicketRefundActivity.class);
                intent.putExtra("localId", orderModel.getA2());
                eticketBean.setA4(orderModel.getA3());
                intent.putExtra("EticketBean", eticketBean);
                startActivityForResult(intent, TICKET_REFUND);
            }
        });
        // Same dependence on orderModel. On RESULT_OK, onActivityResult takes the returned a2 as
        // the new A1 and reloads.
        ll_rebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EticketTabulationDetailsActivity.this, BusRebookActivity.class);
                intent.putExtra("orderNo", eticketBean.getA3());
                intent.putExtra("localId", orderModel.getA2());
                startActivityForResult(intent, TICKET_REBOOK);
            }
        });
        // Starts the booking screen for the same line, passing orderModel's A8 and A14, and closes
        // this screen.
        ll_booking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EticketTabulationDetailsActivity.this, ChooseToBookActivity2.class);
                intent.putExtra("lineBaseId", orderModel.getA8());
                intent.putExtra("slineId", orderModel.getA14());
                startActivity(intent);
                finish();
            }
        });
        // Stations load here only on the first map load that happens while the map was requested.
        // firstLoadMap then flips, so later opens take the direct path in the locate-bus click.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (showMap && firstLoadMap) {
                    // 设置地图的显示级别
                    setBaiduMapZoomLevel(13);
                    updateStationsAndBusPosition();
                    firstLoadMap = false;
                }
            }
        });
        // The tapped marker is raised above the others first. Station markers carry their
        // StationBean under "data" in extra info and show its window after 300 ms. The bus marker
        // carries none and is recognised by identity; its tap also asks for a fresh street name.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 弹出ifw 显示站点名称
                marker.setToTop();
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    StationBean bean = (StationBean) bundle.getSerializable("data");
                    if (bean != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(SHOW_STATION_INFOR_WINDOW, bean), 300);
                    }
                } else if (bus_marker == marker) {
                    showBusInfoWinow(true);
                }

                return false;
            }
        });
        // A plain map tap closes whichever info window is open; POI taps are left alone.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                if (mBaiduMap != null)
                    mBaiduMap.hideInfoWindow();
            }
        });
        // Only driving results are handled. Waypoints from all steps of the first route line are
        // joined into one list and drawn as a single polyline, and the map zooms 200 ms later. An
        // error result draws nothing.
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult arg0) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<DrivingRouteLine.DrivingStep> stps = result.getRouteLines().get(0).getAllStep();
                    List<LatLng> allPoints = new ArrayList<LatLng>();
                    if (stps != null) {
                        for (DrivingRouteLine.DrivingStep st : stps) {
                            List<LatLng> ls = st.getWayPoints();
                            allPoints.addAll(ls);
                        }
                    }
                    // A polyline needs at least two points, and a route of more than 10,000 points
                    // is not drawn.
                    if (allPoints != null && allPoints.size() >= 2 && allPoints.size() <= 10000) {
                        drawLine(allPoints);
                        if (handler != null) {
                            handler.sendMessageDelayed(handler.obtainMessage(SET_MAP_ZOOM), 200);
                        }
                    }
                }
            }

        });
        mSearch_bus = GeoCoder.newInstance();
        // The reverse-geocode result fills the address line with the street, or with the full
        // address when the street is null or empty. It then redraws the bus window with false;
        // passing true would start another geocode, whose result would start another, without end.
        mSearch_bus.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && mBaiduMap != null && !isStop) {
                    String str = result.getAddressDetail().street;
                    if (str == null || "".equals(str)) {
                        str = result.getAddress();
                    }
                    tv_address.setText(str);
                    showBusInfoWinow(false);
                }
            }
        });

        // Opens the H5 game screen; this screen stays open.
        img_game.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EticketTabulationDetailsActivity.this, GameH5Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Needs orderModel. Each call loads the stations and their overlays again and posts
     * refreshBusTask with no delay, so the first bus request goes out at once.
     */
    private void updateStationsAndBusPosition() {
        if (orderModel != null) {
            getStationsByLineId();
            // 获取公交车的位置
            if (refreshBusHandler == null) {
                refreshBusHandler = new Handler();
            }
            refreshBusHandler.postDelayed(refreshBusTask, 0);
        }
    }

    /**
     * Slides the ticket panel up out of view and the locate-bus bar down off screen, fades the
     * ticket image to 0.1, fades the map in, and slides the back bar up from the screen bottom to
     * its recorded Y. Each animator lasts 300 ms. Both set calls add to one AnimatorSet, so the
     * bar drop plays alongside the top slide and the rest follow one after another, about 1.2
     * seconds in all.
     */
    private void showMapAnimationSet() {
        float ll_top_h = ll_top.getHeight();
        float ll_top_y = ll_top.getY();
        float ll_bottom_y = ll_location_car.getY();
        float ll_back_y = ll_go_back.getY();
        // Recorded only while still unset, so later runs reuse the first recorded spots even after
        // the views have moved.
        if (ll_top_orig_y < 0) {
            ll_top_orig_y = ll_top_y;
        }
        if (ll_bottom_orig_y < 0) {
            ll_bottom_orig_y = ll_bottom_y;
        }
        if (ll_back_orig_y < 0) {
            ll_back_orig_y = ll_back_y;
        }
        // The top panel ends at minus its own height, just above the top of the screen. The
        // locate-bus bar ends at the screen height given by ScreenUtil.
        ObjectAnimator llTopTransUp = ObjectAnimator.ofFloat(ll_top, "Y", ll_top_y, -ll_top_h);
        llTopTransUp.setDuration(300);
        ObjectAnimator llLocationCarTransDown = ObjectAnimator.ofFloat(ll_location_car, "Y", ll_bottom_y, ScreenUtil.getHight(this));
        llLocationCarTransDown.setDuration(300);
        // The back bar rises from the screen height to its recorded Y.
        ObjectAnimator llBackTransUp = ObjectAnimator.ofFloat(ll_go_back, "Y", ScreenUtil.getHight(this), ll_back_orig_y);
        llBackTransUp.setDuration(300);
        ObjectAnimator bgTransOut = ObjectAnimator.ofFloat(img_ticket, "alpha", 1f, 0.1f);
        bgTransOut.setDuration(300);
        ObjectAnimator mapTransIn = ObjectAnimator.ofFloat(mMapView, "alpha", 0.3f, 1f);
        mapTransIn.setDuration(300);
        // The map becomes visible only when the ticket image fade ends, just before the map's own
        // fade-in starts. The locate-bus bar is hidden and the back bar shown at the same moment.
        bgTransOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ll_location_car.setVisibility(View.GONE);
                ll_go_back.setVisibility(View.VISIBLE);
                if (mMapView != null) {
                    mMapView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(llTopTransUp, llLocationCarTransDown);
        animatorSet.playSequentially(llTopTransUp, bgTransOut, mapTransIn, llBackTransUp);
        animatorSet.start();
    }

    /**
     * Reverses the map view. The back bar drops off screen, the map fades to 0.2, and the ticket
     * image fades back in, except on the first run. Then the top panel slides down to its recorded
     * Y together with the bottom panel that ticketState selects, rising from the screen height. It
     * also serves as the entry animation after the details load when no ticket polling is active.
     */
    private void hideMapAnimationSet() {
        float ll_top_y = ll_top.getY();
        float ll_bottom_y = ll_location_car.getY();
        LinearLayout upObject = ll_location_car;
        // The panel to animate: the refund/rebook row for waiting, refunded and rebooked tickets,
        // the locate-bus bar for a shown ticket, and the comment bar for both comment states.
        switch (ticketState) {
            case STATE_NOT_DEPARTURE:
                ll_bottom_y = ll_refund_rebook.getY();
                upObject = ll_refund_rebook;
                break;
            case STATE_SHOW_TICKET:
                ll_bottom_y = ll_location_car.getY();
                upObject = ll_location_car;
                break;
            case STATE_NOT_COMMENT:
            case STATE_HAVE_COMMENT:
                ll_bottom_y = ll_comment.getY();
                upObject = ll_comment;
                break;
            case STATE_REFUND:
            case STATE_REBOOK:
                ll_bottom_y = ll_refund_rebook.getY();
                upObject = ll_refund_rebook;
                break;
            default:
                break;
        }
        float ll_back_y = ll_go_back.getY();
        // ll_bottom_orig_y is one value shared by all the panels, taken from whichever panel was
        // recorded first.
        if (ll_top_orig_y < 0) {
            ll_top_orig_y = ll_top_y;
        }
        if (ll_bottom_orig_y < 0) {
            ll_bottom_orig_y = ll_bottom_y;
        }
        if (ll_back_orig_y < 0) {
            ll_back_orig_y = ll_back_y;
        }
        float ll_top_h = ll_top.getHeight();
        // The selected panel rises from the screen height to that shared Y.
        ObjectAnimator llCarTransUp = ObjectAnimator.ofFloat(upObject, "Y", ScreenUtil.getHight(this), ll_bottom_orig_y);
        llCarTransUp.setDuration(300);
        ObjectAnimator llTopTransDown = ObjectAnimator.ofFloat(ll_top, "Y", -ll_top_h, ll_top_orig_y);
        llTopTransDown.setDuration(300);
        ObjectAnimator llBackTransDown = ObjectAnimator.ofFloat(ll_go_back, "Y", ll_back_orig_y, ScreenUtil.getHight(this));
        llBackTransDown.setDuration(300);
        ObjectAnimator bgTransIn = ObjectAnimator.ofFloat(img_ticket, "alpha", 0.2f, 1f);
        bgTransIn.setDuration(300);
        ObjectAnimator mapTransOut = ObjectAnimator.ofFloat(mMapView, "alpha", 1f, 0.2f);
        mapTransOut.setDuration(300);
        // Visibility changes wait until the top panel starts moving, the last step in the
        // sequence, so the old panels stay as they are while the back bar and map fade out. For
        // each state the matching bottom panel is shown and the others hidden. A commented ticket
        // shows the refund/rebook row holding only the booking button, and a shown ticket also
        // hides the map.
        llTopTransDown.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                ll_top.setVisibility(View.VISIBLE);
                switch (ticketState) {
                    case STATE_NOT_DEPARTURE:
                        ll_refund_rebook.setVisibility(View.VISIBLE);
                        ll_location_car.setVisibility(View.GONE);
                        ll_comment.setVisibility(View.GONE);
                        ll_go_back.setVisibility(View.GONE);
                        break;
                    case STATE_SHOW_TICKET:
                        ll_location_car.setVisibility(View.VISIBLE);
                        ll_refund_rebook.setVisibility(View.GONE);
                        ll_comment.setVisibility(View.GONE);
                        ll_go_back.setVisibility(View.GONE);
                        if (mMapView != null) {
                            mMapView.setVisibility(View.GONE);
                        }
                        break;
                    case STATE_NOT_COMMENT:
                        ll_comment.setVisibility(View.VISIBLE);
                        ll_refund_rebook.setVisibility(View.GONE);
                        ll_location_car.setVisibility(View.GONE);
                        ll_go_back.setVisibility(View.GONE);
                        break;
                    case STATE_HAVE_COMMENT:
                        ll_comment.setVisibility(View.GONE);
                        ll_refund_rebook.setVisibility(View.VISIBLE);
                        ll_location_car.setVisibility(View.GONE);
                        ll_go_back.setVisibility(View.GONE);
                        tv_line.setVisibility(View.GONE);
                        ll_refund.setVisibility(View.GONE);
                        ll_rebook.setVisibility(View.GONE);
                        ll_booking.setVisibility(View.VISIBLE);
                        break;
                    case STATE_REFUND:
                    case STATE_REBOOK:
                        ll_refund_rebook.setVisibility(View.VISIBLE);
                        ll_comment.setVisibility(View.GONE);
                        ll_location_car.setVisibility(View.GONE);
                        ll_go_back.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // The refunded stamp appears only after the top panel has finished sliding in.
            @Override
            public void onAnimationEnd(Animator arg0) {
                switch (ticketState) {
                    case STATE_REFUND:
                        img_refunded_marker.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        // The top panel and the chosen bottom panel move together; the sequence places them after
        // the back bar drop and the map fade.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(llTopTransDown, llCarTransUp);
        // setBgAlpha flips to true on the first run, so every later hide also fades the ticket
        // image from 0.2 to 1.
        if (setBgAlpha) {
            set.playSequentially(llBackTransDown, mapTransOut, bgTransIn, llTopTransDown);
        } else {
            set.playSequentially(llBackTransDown, mapTransOut, llTopTransDown);
            setBgAlpha = true;
        }
        set.start();
    }

    /**
     * Loads the line's stations, sending orderModel's A8 as lineId. A non-empty response is parsed
     * into stationBeans, whose coordinates then feed, in this order, the route request and the
     * station markers.
     */
    private void getStationsByLineId() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", orderModel.getA8());

        client.post(LibApplication.SERVER_URL + "/app_lineInfo/getStationsByLineId.action", params,
                new MyAsyncHttpResponseHandler(EticketTabulationDetailsActivity.this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // An empty response, or one arriving after isStop, leaves the map
                        // untouched.
                        if (pCallbackValue == null || "".equals(pCallbackValue) || isStop) {
                            return;
                        }
                        Type type = new TypeToken<ArrayList<StationBean>>() {
                        }.getType();
                        // A null parse result draws nothing. An empty list yields no coordinates,
                        // so neither a route nor any markers.
                        stationBeans = JsonUtils.jsonToArray(pCallbackValue, type);
                        if (stationBeans != null) {
                            // 提取线路坐标
                            getLatLngs(stationBeans);
                            showRouteOnMap();
                            drawStationPosition(stationLatLngs);
                        }
                    }

                });
    }

    /**
     * Adds the route as one overlay, 9 pixels wide, in the route color. Earlier polylines are not
     * removed.
     */
    private void drawLine(List<LatLng> pots) {
        OverlayOptions ooPolyline = new PolylineOptions().width(9).color(getResources().getColor(R.color.route_color)).points(pots);
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * Refills stationLatLngs, which is created once in initData, with coordinates of stations
     * with non-empty A3/A4. A4 is the latitude and A3 the longitude.
     */
    private void getLatLngs(List<StationBean> stationBeans) {
        stationLatLngs.clear();
        for (StationBean bean : stationBeans) {
            // Stations with an empty coordinate are skipped, so positions in this list can differ
            // from those in stationBeans; showRouteOnMap works on this list only.
            if (!"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
                double lat = Double.valueOf(bean.getA4());
                double lng = Double.valueOf(bean.getA3());
                LatLng latLng = new LatLng(lat, lng);
                stationLatLngs.add(latLng);
            }
        }
    }

    /**
     * Requests a driving route that starts at the first coordinate, ends at the last and passes
     * through all those between. Five coordinates, for example, give start 0, end 4 and pass-by
     * points 1 to 3. The result arrives in onGetDrivingRouteResult, which draws it; fewer than two
     * coordinates send no request.
     */
    private void showRouteOnMap() {
        // 起点和终点之间的站点作为途经点
        if (stationLatLngs != null && stationLatLngs.size() > 1) {
            PlanNode stNode = PlanNode.withLocation(stationLatLngs.get(0));
            PlanNode enNode = PlanNode.withLocation(stationLatLngs.get(stationLatLngs.size() - 1));
            List<PlanNode> list = new ArrayList<PlanNode>();
            for (int i = 1; i < stationLatLngs.size() - 1; i++) {
                LatLng latLng = stationLatLngs.get(i);
                PlanNode node = PlanNode.withLocation(latLng);
                list.add(node);
            }
            mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode).passBy(list));
        }
    }

    /**
     * Puts a marker on each station whose A5 is not "0" and whose coordinates are present. The
     * first and last list entries are flagged as not pass-by points and the others as pass-by. It
     * then centres the map on the station held in the field bean and opens its window after 400
     * ms; if that field has no coordinates, it centres on the first coordinate in pots.
     */
    private void drawStationPosition(List<LatLng> pots) {
        for (int i = 0; i < stationBeans.size(); i++) {
            StationBean bean = stationBeans.get(i);
            // Stations with A5 "0" get no marker, although their coordinates still count toward
            // the route.
            if (!"0".equals(bean.getA5()) && !"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
                OverlayOptions options = setStationDrawable(bean, i);
                if (mBaiduMap != null) {
                    mBaiduMap.addOverlay(options);
                }
                // The index checks use the full list, so the ends stay the ends even when
                // neighbouring stations were skipped.
                if (i == 0 || i == stationBeans.size() - 1) {
                    // 起点和终点不是途经点
                    bean.setPassPt(false);
                } else {
                    bean.setPassPt(true);
                }
            }
        }
        // This is the activity field, not the loop variable, which is out of scope here.
        if (bean != null && !"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
            double centerLat = Double.valueOf(bean.getA4());
            double centerLng = Double.valueOf(bean.getA3());
            setMapCenterPoint(new LatLng(centerLat, centerLng));
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(SHOW_STATION_INFOR_WINDOW, bean), 400);
            }
        } else {
            if (pots != null && pots.size() > 0) {
                setMapCenterPoint(pots.get(0));
            }
        }
    }

    /**
     * Animated pan to the point. It is used for stations and, on every bus update, for the bus.
     */
    public void setMapCenterPoint(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Picks the icon by position and A5: the start icon for the first entry, the end icon for the
     * last, the alight icon for A5 "2", and the aboard icon for A5 "1" or any other value. The
     * bean goes into the marker's extra info under "data", which the marker click listener reads
     * back.
     */
    private OverlayOptions setStationDrawable(StationBean bean, int index) {
        ImageView imgView = new ImageView(EticketTabulationDetailsActivity.this);
        imgView.setImageResource(R.drawable.map_on2);
        if (index == 0) {
            // 起点
            imgView.setImageResource(R.drawable.map_start2);
        } else if (index == stationBeans.size() - 1) {
            // 终点
            imgView.setImageResource(R.drawable.map_end2);
        } else if ("1".equals(bean.getA5())) {
            imgView.setImageResource(R.drawable.map_on2);
        } else if ("2".equals(bean.getA5())) {
            imgView.setImageResource(R.drawable.map_off2);
        }
        // 转换成BitmapDescriptorFactory    
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imgView);
        // Kept so onDestroy can recycle it.
        mBtmDesList.add(bitmapDescriptor);
        // 构建MarkerOption，用于在地图上添加Marker    
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        double lat = Double.parseDouble(bean.getA4());
        double lng = Double.parseDouble(bean.getA3());
        LatLng latLng = new LatLng(lat, lng);

        OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).extraInfo(bundle);
        return overlayOptions;
    }

    /**
     * Requests the bus position, sending licenseNumber as No and lineBaseId. Each usable answer
     * replaces the previous bus marker and icon with new ones and reopens the bus window with a
     * street lookup. Answers without lat or lon are ignored, and any exception while handling one
     * is dropped.
     */
    private void getBusLocation(String licenseNumber, String lineBaseId) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("No", licenseNumber);
        params.put("lineBaseId", lineBaseId);
        client.post(LibApplication.SERVER_URL + "/app_GPS/getBusPosition.action", params,
                new MyAsyncHttpResponseHandler(this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (StringUtils.isEmpty(pCallbackValue) || isStop) {
                            return;
                        }
                        try {
                            gpsBean = JsonUtils.jsonToEntity(pCallbackValue, RouteGPSBean.class);
                            if (gpsBean == null || gpsBean.getLat() == null || gpsBean.getLon() == null) {
                                return;
                            }
                            // The old icon is recycled and the old marker removed before the new
                            // one is added, so the map carries one bus marker.
                            if (descriptor_bus != null) {
                                descriptor_bus.recycle();
                            }
                            if (bus_marker != null) {
                                bus_marker.remove();
                                bus_marker = null;
                            }
                            // initBusOverlay sets bus_latLng, which showBusInfoWinow then reads,
                            // so this order matters.
                            initBusOverlay(gpsBean);
                            if (orderModel != null) {
                                showBusInfoWinow(true);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Parses the GPS fix; a coordinate that fails to parse stays 0. When both values are 0, the
     * fix is treated as missing: a toast appears if the map is open, and bus_latLng keeps its
     * previous value. Otherwise the point is converted to map coordinates, marked with the bus
     * icon, and the map pans to it.
     */
    private void initBusOverlay(RouteGPSBean gpsBean) {
        double lat = 0;
        double lon = 0;
        try {
            lat = Double.parseDouble(gpsBean.getLat());
            lon = Double.parseDouble(gpsBean.getLon());
        } catch (Exception e) {
        }
        if (lat == 0 && lon == 0) {
            // 提示暂时没有定位数据
            if (orderModel != null && showMap) {
                ToastUtil.doToast(EticketTabulationDetailsActivity.this, getResources().getString(R.string.temporary_no_location));
            }
            return;
        } else {
            LatLng srcLatLng = new LatLng(lat, lon);
            // 将GPS设备采集的原始GPS坐标转换成百度坐标  
            bus_latLng = BaiduMapTools.convertGpstoBaidu(srcLatLng);
            if (bus_latLng != null) {
                // 构建Marker图标   
                descriptor_bus = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
                // 构建MarkerOption，用于在地图上添加Marker   
                OverlayOptions oo_bus = new MarkerOptions().position(bus_latLng).icon(descriptor_bus).zIndex(0);
                // 在地图上添加Marker，并显示    
                if (oo_bus != null && mBaiduMap != null) {
                    try {
                        // addOverlay returns the overlay, cast to Marker so later updates can
                        // remove it and the click listener can compare against it.
                        bus_marker = (Marker) mBaiduMap.addOverlay(oo_bus);
                        if (orderModel != null) {
                            setMapCenterPoint(bus_latLng);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Fills speed in km/h and the GPS time, then shows the window above the bus marker. With
     * reverseGeoCode it also asks for the bus's street, whose result fills tv_address. The
     * density offsets differ from the station window, for example -65 here against -60 there at
     * density 2.0.
     */
    private void showBusInfoWinow(boolean reverseGeoCode) {
        if (bus_latLng != null) {
            // The lookup is asynchronous; its listener fills tv_address and calls back here with
            // false.
            if (reverseGeoCode && mSearch_bus != null) {
                mSearch_bus.reverseGeoCode(new ReverseGeoCodeOption().location(bus_latLng));
            }
            // Speed and time come from the last position response. The address line keeps its
            // previous text until the lookup answers.
            if (gpsBean != null) {
                tv_speed.setText(getResources().getString(R.string.speed_text) + gpsBean.getSpeed() + "km/h");
                tv_time.setText(getResources().getString(R.string.time_text) + gpsBean.getTime());
            }
            // Bus window offsets: above 3 gives -95, exactly 3 gives -85, between 2 and 3 gives
            // -70, exactly 2 gives -65, between 1.5 and 2 gives -50, and 1.5 or less gives -30. A
            // density of 2.75, for example, lands on -70.
            int offset = -60;
            Log.i("tag", "moble dpi=" + dpi);
            // 按屏幕密度调整信息窗的偏移
            if (dpi > 3) {
                offset = -95;
            } else if (dpi == 3) {
                offset = -85;
            } else if (dpi < 3 && dpi > 2) {
                offset = -70;
            } else if (dpi == 2) {
                offset = -65;
            } else if (dpi < 2 && dpi > 1.5) {
                offset = -50;
            } else if (dpi == 1.5) {
                offset = -30;
            } else if (dpi < 1.5) {
                offset = -30;
            }
            if (mBaiduMap != null) {
                // mInfoWindow now refers to the bus window.
                mInfoWindow = new InfoWindow(bus_view, bus_latLng, offset);
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
        }
    }

    /**
     * First step of a full load. It posts for the common data, stores the server time and the two
     * minute settings, and only then requests the ticket details, so the details request started
     * here sees this response's values. A JSON error stops the chain at this point.
     */
    private void doGetCommonData() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        client.post(LibApplication.SERVER_URL + "/sysCommon/getCommonData.action", new MyAsyncHttpResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (StringUtils.isEmpty(pCallbackValue) || isStop) {
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(pCallbackValue);
                    // optString with a null default leaves the field null when the key is absent,
                    // and the later checks treat that like an empty value.
                    nowTime = object.optString("a1", null);
                    advanceTime = object.optString("a3", null);
                    validTime = object.optString("a4", null);
                    doGetEticketDetailsByTimes();
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Loads the ticket, sending eticketBean's A3 as leaseOrderNo and A1 as cid. An A1 of "0" in
     * the reply sends the user to login and waits for its result. An A1 of "1" classifies the
     * ticket by day, then by status and time, renders it and schedules the panel switch; any other
     * A1 does nothing.
     */
    private void doGetEticketDetailsByTimes() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("leaseOrderNo", eticketBean.getA3());
        params.put("cid", eticketBean.getA1());

        client.post(LibApplication.SERVER_URL + "/app_ticket/showTicket_V2_3.action",
                params, new MyAsyncHttpResponseHandler(EticketTabulationDetailsActivity.this, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (pCallbackValue == null || "".equals(pCallbackValue) || isStop) {
                            return;
                        }
                        // A null parse shows a data-error toast and leaves the screen as it was.
                        orderModel = JsonUtils.jsonToEntity(pCallbackValue, OrderModel.class);
                        if (orderModel == null) {
                            ToastUtil.doToast(EticketTabulationDetailsActivity.this, getResources().getString(R.string.data_exception));
                        } else {
                            if ("0".equals(orderModel.getA1())) {
                                // 跳转登录界面
                                Intent intent = new Intent(EticketTabulationDetailsActivity.this, LoginActivity.class);
                                intent.putExtra("EnrollOnlineActivity", "EticketTabulationDetailsActivity");
                                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                                return;
                            } else if ("1".equals(orderModel.getA1())) {
                                String color = null;
                                String state = orderModel.getA4();
                                String ticketDate = orderModel.getA10();
                                // Day-level comparison. The server time's first 11 characters are
                                // parsed as the current day; DateFormat.parse reads from the start
                                // and ignores any text after the date part. Without a usable
                                // server time, the device clock is used instead.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    String nowDateT;
                                    if (nowTime != null && !"".equals(nowTime) && nowTime.length() >= 11) {
                                        nowDateT = nowTime.substring(0, 11);
                                    } else {
                                        Date date = new Date(System.currentTimeMillis());
                                        nowDateT = df.format(date);
                                    }
                                    Date d1 = df.parse(nowDateT);
                                    Date d2 = df.parse(ticketDate);
                                    // The branches treat 0 as the same day, a positive value as a
                                    // ticket day still ahead, and a negative value as a past day.
                                    long daySub = TimeTool.getDaySub(d1.getTime(), d2.getTime());
                                    // Same day: setVisibleByState may call compareTime for the
                                    // minute-level decision. Later day: the caller first sets the
                                    // waiting state, which setVisibleByState may still change.
                                    // Past day: refunded if the status is "4", otherwise a comment
                                    // state chosen by A13.
                                    if (daySub == 0) {
                                        color = setVisibleByState(state, true);
                                    } else if (daySub >= 1) {
                                        ticketState = STATE_NOT_DEPARTURE;
                                        color = setVisibleByState(state, false);
                                    } else if (daySub <= -1) {
                                        // A status of "4" on a past day means refunded. Other
                                        // statuses go by A13: "0" means not commented and any
                                        // other number means commented, while an empty A13 leaves
                                        // ticketState as it was.
                                        if ("4".equals(state)) {
                                            ticketState = STATE_REFUND;
                                            tv_line.setVisibility(View.GONE);
                                            ll_rebook.setVisibility(View.GONE);
                                            ll_refund.setVisibility(View.GONE);
                                            ll_booking.setVisibility(View.VISIBLE);
                                        } else {
                                            String commentStr = orderModel.getA13();
                                            if (commentStr != null && !"".equals(commentStr)) {
                                                int commentNum = Integer.parseInt(commentStr);
                                                if (commentNum == 0) {
                                                    ticketState = STATE_NOT_COMMENT;
                                                } else {
                                                    ticketState = STATE_HAVE_COMMENT;
                                                }
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                }
                                // Default color when no ticket color was found. initDataView keeps
                                // the color only for a shown ticket and replaces it with #ABA9A6
                                // in every other state.
                                if (color == null || "".equals(color)) {
                                    color = "#71d77f";
                                }
                                // initDataView hides the top panel, and the runnable below brings
                                // it back.
                                initDataView(color);
                                // Runs 300 ms after rendering. While ticket polling is active, the
                                // panels switch at once, and each poll reply re-renders the screen
                                // through this same path; otherwise hideMapAnimationSet plays the
                                // entry animation. A refreshingTicket just set by compareTime also
                                // takes the direct path, which follows the same visibility rules
                                // as hideMapAnimationSet but shows the refunded stamp immediately.
                                ll_top.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshingTicket) {
                                            ll_top.setVisibility(View.VISIBLE);
                                            switch (ticketState) {
                                                case STATE_NOT_DEPARTURE:
                                                    ll_refund_rebook.setVisibility(View.VISIBLE);
                                                    ll_comment.setVisibility(View.GONE);
                                                    ll_location_car.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    break;
                                                case STATE_SHOW_TICKET:
                                                    ll_location_car.setVisibility(View.VISIBLE);
                                                    ll_refund_rebook.setVisibility(View.GONE);
                                                    ll_comment.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    if (mMapView != null) {
                                                        mMapView.setVisibility(View.GONE);
                                                    }
                                                    break;
                                                case STATE_NOT_COMMENT:
                                                    ll_comment.setVisibility(View.VISIBLE);
                                                    ll_refund_rebook.setVisibility(View.GONE);
                                                    ll_location_car.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    break;
                                                case STATE_HAVE_COMMENT:
                                                    ll_comment.setVisibility(View.GONE);
                                                    ll_refund_rebook.setVisibility(View.VISIBLE);
                                                    ll_location_car.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    tv_line.setVisibility(View.GONE);
                                                    ll_refund.setVisibility(View.GONE);
                                                    ll_rebook.setVisibility(View.GONE);
                                                    ll_booking.setVisibility(View.VISIBLE);
                                                    break;
                                                case STATE_REFUND:
                                                    ll_refund_rebook.setVisibility(View.VISIBLE);
                                                    ll_comment.setVisibility(View.GONE);
                                                    ll_location_car.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    img_refunded_marker.setVisibility(View.VISIBLE);
                                                    break;
                                                case STATE_REBOOK:
                                                    ll_refund_rebook.setVisibility(View.VISIBLE);
                                                    ll_comment.setVisibility(View.GONE);
                                                    ll_location_car.setVisibility(View.GONE);
                                                    ll_go_back.setVisibility(View.GONE);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            hideMapAnimationSet();
                                        }
                                    }
                                }, 300);
                            }
                        }
                    }

                    // Sets button labels, enablement and visibility by status code, and may set
                    // ticketState. It returns a color only when the status is "0" and A12 is
                    // non-empty. For today's tickets with status "0" or "2" it defers to
                    // compareTime. Statuses "1" and "3" leave ticketState as it was, which on a
                    // later day is the waiting state set by the caller.
                    private String setVisibleByState(String state, boolean isToday) {
                        String color = null;
                        if ("0".equals(state)) {
                            // Status "0" with no A12 means there is no ticket to show yet. Only on
                            // the same day does compareTime decide, and it may start the polling.
                            if (orderModel.getA12() == null || "".equals(orderModel.getA12())) {
                                // 未出票
                                if (isToday) {
                                    compareTime();
                                }
                            } else {
                                // A non-empty A12 becomes the panel color: "#" followed by those
                                // characters. It also ends any ticket polling.
                                ticketState = STATE_SHOW_TICKET;
                                color = "#" + orderModel.getA12();
                                if (refreshingTicket && refreshTicketHandler != null) {
                                    refreshTicketHandler.removeCallbacks(refreshTicketTask);
                                    refreshingTicket = false;
                                }
                            }
                            // Status "0" re-enables both buttons and shows the full row, undoing
                            // disabled or hidden states left by an earlier response.
                            ll_refund.setEnabled(true);
                            ll_rebook.setEnabled(true);
                            tv_line.setVisibility(View.VISIBLE);
                            ll_refund.setVisibility(View.VISIBLE);
                            ll_rebook.setVisibility(View.VISIBLE);
                        } else if ("1".equals(state)) {
                            // Status "1": refund stays usable and rebook is disabled; both labels
                            // are reset to their plain text.
                            tv_refund.setText(getResources().getString(R.string.refund));
                            tv_rebook.setText(getResources().getString(R.string.rebooking));
                            ll_rebook.setEnabled(false);
                            ll_refund.setEnabled(true);
                            tv_line.setVisibility(View.VISIBLE);
                            ll_refund.setVisibility(View.VISIBLE);
                            ll_rebook.setVisibility(View.VISIBLE);
                        } else if ("2".equals(state)) {
                            // 已改签
                            if (isToday) {
                                // Status "2" on the same day still goes through compareTime, so a
                                // rebooked ticket can reach the shown or comment states. On
                                // another day it takes the rebooked state.
                                compareTime();
                            } else {
                                ticketState = STATE_REBOOK;
                            }
                            // Rebook shows as done and is disabled, and the divider is hidden;
                            // refund stays visible.
                            tv_rebook.setText(getResources().getString(R.string.rebooked));
                            ll_rebook.setEnabled(false);
                            tv_line.setVisibility(View.GONE);
                            ll_refund.setVisibility(View.VISIBLE);
                            ll_rebook.setVisibility(View.VISIBLE);
                        } else if ("3".equals(state)) {
                            // 退票中
                            tv_refund.setText(getResources().getString(R.string.refunding));
                            // Status "3": refund shows as in progress and is disabled, while
                            // rebook stays enabled.
                            tv_rebook.setText(getResources().getString(R.string.rebook));
                            ll_refund.setEnabled(false);
                            ll_rebook.setEnabled(true);
                            tv_line.setVisibility(View.VISIBLE);
                            ll_refund.setVisibility(View.VISIBLE);
                            ll_rebook.setVisibility(View.VISIBLE);
                        } else if ("4".equals(state)) {
                            // 已退票
                            ticketState = STATE_REFUND;
                            // Status "4": the refund and rebook buttons give way to the booking
                            // button.
                            tv_line.setVisibility(View.GONE);
                            ll_refund.setVisibility(View.GONE);
                            ll_rebook.setVisibility(View.GONE);
                            ll_booking.setVisibility(View.VISIBLE);
                        }
                        return color;
                    }
                });
    }

    /**
     * Fills the date, departure time, bus, boarding and alighting texts from orderModel, picks the
     * final panel color by ticketState, and paints tv_top_item1 with a drawable rounded at the
     * top. Only a shown ticket keeps the color passed in; every other state uses #ABA9A6, which,
     * like #71d77f, gets a radial gradient on API 16 and above.
     */
    @SuppressLint("NewApi")
    protected void initDataView(String color) {
        if (orderModel != null) {
            String date = orderModel.getA10();
            // A10 is split on "-" and needs at least three parts. The month part loses one leading
            // zero, so parts "07" and "05" display as 7, the month word, 05 and the day word.
            if (date != null && !"".equals(date) && date.length() >= 10) {
                String[] dates = date.split("-");
                if (dates != null && dates.length >= 3) {
                    if (dates[1] != null && dates[1].startsWith("0") && dates[1].length() >= 2) {
                        dates[1] = dates[1].substring(1);
                    }
                    tv_date.setText(dates[1] + getResources().getString(R.string.month) + dates[2] + getResources().getString(R.string.day));
                }
            }
            tv_start_time.setText(orderModel.getA9());
            tv_car_number.setText(orderModel.getA11());
            tv_get_on.setText(orderModel.getA6());
            tv_get_off.setText(orderModel.getA7());
        }
        // Hidden here; the delayed step after the details response makes it visible again, either
        // directly or through the animation.
        ll_top.setVisibility(View.INVISIBLE);
        switch (ticketState) {
            case STATE_NOT_DEPARTURE:
                color = "#ABA9A6";
                break;
            case STATE_SHOW_TICKET:
                // The arrow task is removed before it is posted, so re-renders never stack copies.
                // It starts 1 second later and then runs every 200 ms.
                if (slide_arrow.canRightSlide()) {
                    arrowHandler.removeCallbacks(task);
                    arrowHandler.postDelayed(task, 1000);
                }
                break;
            case STATE_NOT_COMMENT:
                color = "#ABA9A6";
                ll_comment.setEnabled(true);
                tv_comment.setText(getResources().getString(R.string.evaluation));
                break;
            case STATE_HAVE_COMMENT:
                color = "#ABA9A6";
                break;
            case STATE_REFUND:
                color = "#ABA9A6";
                break;
            case STATE_REBOOK:
                color = "#ABA9A6";
                break;
            default:
                color = "#ABA9A6";
                break;
        }
        // Radii come in pairs per corner, in the order top-left, top-right, bottom-right,
        // bottom-left, so only the two top corners get the 8 dp rounding.
        int roundRadius = DensityUtils.dip2px(this, 8); // 8dp 圆角半径
        int fillColor = Color.parseColor(color);//内部填充颜色
        GradientDrawable gd = new GradientDrawable();
        //左上角、右上角、右下角、左下角
        gd.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, 0, 0, 0, 0});
        // 高度
        int fl_height = tv_top_item1.getMeasuredHeight();
        // GradientDrawable.setColors needs API 16, so older devices get a flat fill.
        if (Build.VERSION.SDK_INT >= 16) {
            if ("#ABA9A6".equals(color)) {
                int startColor = Color.parseColor("#CFCECE");
                int centerColor1 = Color.parseColor("#C9C9C9");
                int centerColor2 = Color.parseColor("#BBBABA");
                // Three lighter stops lead out to the fill color, radiating from the top middle at
                // (0.5, 0).
                gd.setColors(new int[]{startColor, centerColor1, centerColor2, fillColor});
                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                // The radius is 0.6 of the measured header height; 100 px, for example, gives 60.
                // Before the first measure the height is 0, and a 300 px radius is used instead.
                if (fl_height > 0) {
                    gd.setGradientRadius((float) (fl_height * 0.6));
                } else {
                    gd.setGradientRadius(300);
                }
                gd.setGradientCenter(0.5f, 0f);
            } else if ("#71d77f".equals(color)) {
                int startColor = Color.parseColor("#99E8A1");
                int centerColor1 = Color.parseColor("#95E691");
                int centerColor2 = Color.parseColor("#84Dc8f");
                gd.setColors(new int[]{startColor, centerColor1, centerColor2, fillColor});
                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                if (fl_height > 0) {
                    gd.setGradientRadius((float) (fl_height * 0.6));
                } else {
                    gd.setGradientRadius(300);
                }
                gd.setGradientCenter(0.5f, 0f);
            } else {
                // A server-given ticket color gets a flat fill.
                gd.setColor(fillColor);
            }
        } else {
            gd.setColor(fillColor);
        }
        ViewUtil.setBackground(tv_top_item1, gd);
    }

    /**
     * Once started from initDataView, it drives the slide arrow and the changing ticket code every
     * 200 ms. onDestroy and the back-edge touch remove it.
     */
    Handler arrowHandler = new Handler();
    private Runnable task = new Runnable() {
        public void run() {
            slide_arrow.startRightSlide();
            ticket_code.startChangeTicketCode();
            arrowHandler.postDelayed(this, 200);
        }
    };

    /**
     * Minute-level decision for a same-day ticket, comparing server now against the ticket's A10
     * date and A9 time as "yyyy-MM-dd HH:mm". Before the advance window the state is waiting and
     * polling starts once. From the advance minutes before departure to the valid minutes after,
     * the ticket is shown; after that, A13 picks a comment state. With advance 30 and valid 90: 45
     * minutes before gives waiting, 20 before gives shown, and 100 after gives a comment state.
     */
    private void compareTime() {
        String nowDate = nowTime;  // 服务器时间
        String ticketDate = orderModel.getA10() + " " + orderModel.getA9();
        // 默认在发车前半小时出票
        long advanTime = -30 * 60 * 1000l;
        // advanceTime in minutes becomes a negative millisecond bound; "20", for example, gives
        // -1,200,000.
        if (advanceTime != null && !"".equals(advanceTime)) {
            advanTime = -Long.valueOf(advanceTime) * 60l * 1000l;
        }
        // 在发车后一个半小时可以评价
        long predictTime = 90 * 60 * 1000l;
        // A validTime of "0" is ignored, keeping 90 minutes.
        if (validTime != null && !"".equals(validTime) && !"0".equals(validTime)) {
            predictTime = Long.valueOf(validTime) * 60l * 1000l;
        }
        // Without a server time of at least 16 characters nothing is decided here, and ticketState
        // stays as before.
        if (nowDate != null && !"".equals(nowDate) && nowDate.length() >= 16) {
            // The first 16 characters keep the time down to the minute and drop the seconds.
            String nowDateT = nowDate.substring(0, 16);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date d1 = df.parse(nowDateT);
                Date d2 = df.parse(ticketDate);
                compareToTime = d1.getTime() - d2.getTime();
                // Both ends of the window are inclusive.
                if (compareToTime < advanTime) {
                    ticketState = STATE_NOT_DEPARTURE;
                    // Polling starts once; refreshingTicket stays true until setVisibleByState
                    // clears it.
                    if (!refreshingTicket) {
                        // 定时刷新是否允许出票
                        refreshTicket();
                        refreshingTicket = true;
                    }
                } else if (compareToTime >= advanTime && compareToTime <= predictTime) {
                    // 出票开始时间
                    ticketState = STATE_SHOW_TICKET;
                } else if (compareToTime > predictTime) {
                    // An empty A13 leaves ticketState as it was.
                    String commentStr = orderModel.getA13();
                    if (commentStr != null && !"".equals(commentStr)) {
                        int commentNum = Integer.parseInt(commentStr);
                        if (commentNum == 0) {
                            ticketState = STATE_NOT_COMMENT;
                        } else {
                            ticketState = STATE_HAVE_COMMENT;
                        }
                    }
                }
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Prepares refreshTicketTask: advanTime becomes the positive advance in milliseconds, time
     * becomes the milliseconds left to departure, and the first run is posted after 1 second.
     * compareTime calls this only while compareToTime is below the negative advance bound, so the
     * absolute value is the time left.
     */
    private void refreshTicket() {
        if (advanceTime != null && !"".equals(advanceTime)) {
            advanTime = Long.valueOf(advanceTime) * 60l * 1000l;
        }
        if (refreshTicketHandler == null) {
            refreshTicketHandler = new Handler();
        }
        time = Math.abs(compareToTime);
        refreshTicketHandler.postDelayed(refreshTicketTask, 1000);
    }

    /**
     * Reloads the ticket after a child screen succeeds, and passes RESULT_OK on to this screen's
     * caller. Refund takes a non-empty a2 as eticketBean's new A1. Rebook takes a2 whenever data
     * came back, and reloads only in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COMMENT:
                if (resultCode == RESULT_OK) {
                    doGetEticketDetailsByTimes();
                    setResult(RESULT_OK);
                }
                break;
            case TICKET_REFUND:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String a2 = data.getStringExtra("a2");
                        if (a2 != null && !"".equals(a2)) {
                            eticketBean.setA1(data.getStringExtra("a2"));
                        }
                    }
                    doGetEticketDetailsByTimes();
                    setResult(RESULT_OK);
                }
                break;
            case TICKET_REBOOK:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        eticketBean.setA1(data.getStringExtra("a2"));
                        doGetEticketDetailsByTimes();
                    }
                    setResult(RESULT_OK);
                }
                break;
            // A successful login goes back to doGetCommonData, so the server time is fetched again
            // before the details request.
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    doGetCommonData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The map view needs the activity's pause and resume forwarded to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Releases the map and both searches, recycles every bitmap descriptor, stops all three
     * repeating tasks, and sets isStop so late network replies return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaiduMap != null) {
            // 退出时销毁定位    
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mSearch.destroy();
            mSearch_bus.destroy();
            mMapView = null;
        }
        if (mBtmDesList != null && mBtmDesList.size() > 0) {
            for (BitmapDescriptor descriptor : mBtmDesList) {
                descriptor.recycle();
            }
        }
        if (descriptor_bus != null) {
            descriptor_bus.recycle();
        }
        if (refreshBusHandler != null) {
            refreshBusHandler.removeCallbacks(refreshBusTask);
        }
        if (arrowHandler != null) {
            arrowHandler.removeCallbacks(task);
        }
        if (refreshTicketHandler != null) {
            refreshTicketHandler.removeCallbacks(refreshTicketTask);
            refreshTicketHandler = null;
        }
        isStop = true;
    }

    /**
     * Closes the screen when a touch on the top bar is released within the left fifth of the
     * screen width; on a 1080-pixel-wide display, for example, that is x up to 216, and x of 0
     * does not count. It stops all three repeating tasks first, and returns false so the touch is
     * not consumed.
     */
    private class ComeBackListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int width = EticketTabulationDetailsActivity.this.getResources().getDisplayMetrics().widthPixels / 5;
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (x <= width && x > 0) {
                        isStop = true;
                        EticketTabulationDetailsActivity.this.application.removeAct(EticketTabulationDetailsActivity.this);
                        if (refreshBusHandler != null) {
                            refreshBusHandler.removeCallbacks(refreshBusTask);
                        }
                        if (refreshTicketHandler != null) {
                            refreshTicketHandler.removeCallbacks(refreshTicketTask);
                        }
                        if (arrowHandler != null) {
                            arrowHandler.removeCallbacks(task);
                        }
                        EticketTabulationDetailsActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

}
