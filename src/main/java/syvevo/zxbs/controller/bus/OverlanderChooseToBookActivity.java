/*
 * Shows one intercity bus line on a Baidu map and lets the user pick a travel date and a ticket
 * count, then book and pay for it. onCreate registers a payment broadcast receiver, binds the
 * views and the map, reads the line and station ids from the Intent, wires the listeners and
 * requests the line detail. When the detail arrives, stations are typed, drawn as markers, joined
 * by a driving-route polyline and listed in a bottom panel. Schedules come from loadSchedule,
 * which isScheduleEmpty calls while the schedule list is still null; they are split into up to
 * three consecutive month lists and shown as ViewPager pages of seven-column day grids, and a tap
 * on a grid sets selectedSchedule and chosenDate. Submitting posts these with ticketNum, keeps the
 * returned orderNo and opens a payment dialog; the payment outcome later arrives through the
 * receiver, which picks a result dialog or the success screen.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.util.DateUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.beans.BusDetailsBean;
import syvevo.zxbs.beans.IntercityLineDetailBean;
import syvevo.zxbs.beans.IntercityLineScheduleBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.PriceFormatter;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.TicketDataLoader;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.PaymentChoicesDialog;
import syvevo.zxbs.view.ReceiveCouponShareView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state lives in fields that many callbacks share, and much of it is null until a step runs:
 * baiduMap and routePlanSearch until findViews has run initMap, lineDetail and lineStations until
 * the line-detail response arrives, and schedules until loadSchedule succeeds. The three month
 * lists, pageViews and stationsList are created once in initData and then changed in place,
 * because adapters and other methods hold references to them.
 */
public class OverlanderChooseToBookActivity extends BaseActivity {
    private RelativeLayout topBarLayout; //标题栏
    private LinearLayout chooseDateLayout;
    private TextView titleView;
    private MapView mapView; //地图
    /**
     * Holds one page per month that has schedule data, in the order buildMonthPages appends them,
     * so page 0 is the first month, page 1 the second and page 2 the third.
     */
    ViewPager contentPager; //分页显示日历
    private MyPagerAdapter pagerAdapter;
    /**
     * Page views the pager adapter serves by position; addMonthPage appends to it and never
     * removes from it, so a page's index stays the same once added.
     */
    private List<LinearLayout> pageViews;
    /**
     * Each month list holds a run of schedules that share one month, taken in list order by the
     * collect methods; loadMonthSchedules clears and refills them.
     */
    private List<IntercityLineScheduleBean> firstMonthSchedules; //第一个月的排班数据
    private List<IntercityLineScheduleBean> secondMonthSchedules; //第二个月的排班数据
    private List<IntercityLineScheduleBean> thirdMonthSchedules; //第三个月的排班数据
    private List<String> weekNames; //星期标题
    LinearLayout bottomPanel;
    private List<LatLng> routePoints;
    private List<BitmapDescriptor> markerIcons;
    private RoutePlanSearch routePlanSearch;
    BaiduMap baiduMap;
    private static final int FIRST_MONTH_INDEX = 0;
    /**
     * Pages are indexed 0 to 2 throughout, one for each month list.
     */
    private static final int MONTH_COUNT = 2;
    /**
     * With a limit of two pages on each side, all three month pages stay attached at once, so the
     * grids keep their selection styling while the user pages back and forth.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;
    /**
     * Set from the line-detail response. getChosenStations and addStationMarkers walk this list,
     * so they need the response to have arrived first.
     */
    List<IntercityLineDetailBean.IntercityLineBean.StationsBean> lineStations;
    /**
     * Inflated once with no parent and never attached to the layout; showInfoWindow turns it into
     * a bitmap, so stationNameView, which sits inside it, must be set before each snapshot.
     */
    private View markerView;
    RecyclerView tempStationList;
    /**
     * Set only when a booking succeeds; cancelOrder sends it, and the payment-result dialogs and
     * the success screen show or pass it.
     */
    String orderNo; //订单号
    IApplication app;
    private WeixinCallBackBroadCast payReceiver;
    private LinearLayout orderOkLayout;
    private LinearLayout priceLayout;

    LinearLayout stationsContentLayout; //站点内容布局
    LinearLayout chooseDateWrapLayout;
    LinearLayout markerLayout; //站点marker
    TextView getOnText;
    int ticketCount;
    View verLine;
    FrameLayout.LayoutParams mapLayoutParams;
    List<IntercityLineDetailBean.IntercityLineBean.StationsBean> tempStations;
    /**
     * Maps a station's site id to its map marker; addStationMarkers builds a new map each time,
     * and a repeated site id keeps only the last marker.
     */
    Map<String, Marker> markerMap;
    private ReceiveCouponShareView shareView; //优惠券赠送分享界面
    String beginStationId;
    String endStationId;

    private ImageView userLocationButton; //我的位置
    ImageView delButton; //减
    TextView ticketNumberView; //购票数量
    ImageView addButton; //加
    /**
     * Selected passenger count. The add and remove listeners keep it between 0 and a cap of four,
     * or maxTickets when that is between 1 and 3.
     */
    int ticketNum; //车票数量
    View dividerView;
    syvevo.zxbs.adapter.ScheduleGridAdapter scheduleAdapter;

    BDLocation location;
    String sourcePage;
    /**
     * 站点列表
     */
    private RecyclerView stationList;
    private List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stationsList;
    private FullyLinearLayoutManager layoutManager;
    /**
     * 站点列表adapter
     */
    syvevo.zxbs.adapter.StationListAdapter stationAdapter;
    TextView walkingDistanceView; //步行距离
    private String lineId;
    IntercityLineDetailBean lineDetail;
    IntercityLineScheduleBean selectedSchedule;
    /**
     * Starts at zero; updatePrice multiplies it by ticketNum to get the order amount.
     */
    BigDecimal unitPrice = new BigDecimal(0); //票价单价
    /**
     * One timestamp shared by the order button, the day grids and the info-window click, so a tap
     * on any of them within 500 ms of an accepted tap on another is also ignored.
     */
    private long lastClickTime = 0; //上次点击的时间
    int collapsedHeightValue = 0;
    ImageView handleImage; //收起/展开手柄
    LinearLayout maskLayout; //背景遮罩
    FrameLayout contentFrame; //底部面板内容框
    String beginDate;
    List<IntercityLineScheduleBean> schedules;
    private String firstMonthDate;
    private String secondMonthDate;
    private String thirdMonthDate;
    /**
     * Zero means no limit other than the fixed cap of four tickets.
     */
    int maxTickets = 0;
    /**
     * Runs a station selection that sendStationMessage queued 200 ms earlier; it centres the map
     * on the station, sets the zoom and opens the info window.
     */
    Handler markerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IntercityLineDetailBean.IntercityLineBean.StationsBean stationsBean =
                    (IntercityLineDetailBean.IntercityLineBean.StationsBean) msg.obj;
            if (stationsBean != null) {
                // Drops selections still queued, so when several taps land inside the 200 ms delay
                // only the first one delivered moves the map.
                removeMessages(0);
                LatLng latLng = new LatLng(stationsBean.getBaiduLat(), stationsBean.getBaiduLng());
                baiduMap = mapView.getMap();
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                // Through stations (type 0) are shown at zoom 15; the line's boarding or alighting
                // stations (types 1 and 2) zoom in closer, to 18.
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(stationsBean.getType() == 0 ? 15 : 18));
                // The name goes into markerView before showInfoWindow snapshots it, so the info
                // window shows this station and not the one before it.
                stationNameView.setText(stationsBean.getName());
                showInfoWindow(latLng, stationsBean);
            }
        }
    };
    /**
     * Index of the selected day within the month, counting from the first real day and not from
     * the leading blank cells; bindGridClick sets it as position minus the adapter's empty count.
     */
    int selectedDay = 0;
    TicketDataLoader refreshHelper = new TicketDataLoader();
    private TextView yearMonthView;
    /**
     * 左箭头图片
     */
    ImageView leftArrow;
    /**
     * 右箭头图片
     */
    ImageView rightArrow;
    /**
     * 下单按钮文字
     */
    private TextView orderOkView;
    /**
     * 订单金额
     */
    private TextView orderAmountView;
    /**
     * 面板是否弹出
     */
    private boolean isPanelShown;
    String chosenDate; //用户选择的乘车日期
    private double totalPrice; //车票总价格
    IntercityLineDetailBean.IntercityLineBean.StationsBean selectedStation;
    /**
     * 站点名称
     */
    TextView stationNameView;
    /**
     * Closes the station info window. A map click sends message 0 here, and a touch on the map
     * removes any such message still waiting.
     */
    Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baiduMap.hideInfoWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.over_lander_choose_to_book_layout);
        // The bottom panel's share of the screen is fixed at 56 percent of its height; on a 2000
        // px screen that is 1120 px. The collapse and expand animations add it into the mask
        // height.
        panelHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.56);
        app = (IApplication) getApplication();
        // The count starts at zero, so the order button shows its empty-state label and the price
        // row stays hidden until a passenger is added.
        ticketNum = 0;
        // The steps below depend on their order. findViews creates the views, the map and
        // routePlanSearch; initData needs those views, bindListeners needs stationAdapter from
        // initData and the map objects from findViews, and loadLineInfo goes last because its
        // callback fills the adapter and the map that the earlier steps set up.
        setupWindow(false);
        //注册微信支付回调类型
        registerPayReceiver();
        //初始化控件
        findViews();
        //处理数据
        initData();
        //绑定事件监听
        bindListeners();
        //初始化定位
        initLocation();
        //加载线路信息
        loadLineInfo(lineId);
    }

    // 初始化数据
    private void initData() {
        //站点列表
        stationsList = new ArrayList<>();
        // The adapter is given stationsList itself, so showStations refills that same list in
        // place; putting a new list in the field would leave the adapter showing the old one.
        stationAdapter = new syvevo.zxbs.adapter.StationListAdapter(this, stationsList);
        stationList.setAdapter(stationAdapter);
        //面板未弹出
        isPanelShown = false;
        //获取线路ID和站点ID
        lineId = getIntent().getStringExtra("lineId");
        // Either station id may be missing from the Intent. getChosenStations then returns an
        // empty list and buildMarkerOptions marks no station as the start or the end.
        beginStationId = getIntent().getStringExtra("bstationId");
        endStationId = getIntent().getStringExtra("estationId");
        //设置标题
        titleView.setText(getResources().getString(R.string.bus_detail));
        //初始化日历数据
        pageViews = new ArrayList<>();
        firstMonthSchedules = new ArrayList<>();
        secondMonthSchedules = new ArrayList<>();
        thirdMonthSchedules = new ArrayList<>();
        routePoints = new ArrayList<>();
        markerIcons = new ArrayList<>();
        //设置pager
        setupPager();
        //星期标题
        weekNames = Arrays.asList(getResources().getString(R.string.week_1),
                getResources().getString(R.string.week_2),
                getResources().getString(R.string.week_3),
                getResources().getString(R.string.week_4),
                getResources().getString(R.string.week_5),
                getResources().getString(R.string.week_6),
                getResources().getString(R.string.week_7)
        );
        // The location button is shown only when the application already has a fix; a latitude or
        // longitude of exactly zero counts as no fix.
        if (location != null
                && location.getLatitude() != 0
                && location.getLongitude() != 0) {
            userLocationButton.setVisibility(View.VISIBLE);
        }
        //设置乘车人数按钮状态
        addButton.setImageResource(R.drawable.iv_disable_add);
        // Each button's tag holds the id of the drawable it currently shows, since an ImageView
        // cannot report which resource it was given.
        addButton.setTag(R.drawable.iv_disable_add);
        delButton.setImageResource(R.drawable.iv_disable_del);
        delButton.setTag(R.drawable.iv_disable_del);
        ticketNumberView.setText(ticketNum + "");
    }

    /**
     * Posting with no delay lets the adapter's pending layout run first, so getItemCount and the
     * scroll act on the new contents. With more than five items the list jumps to the last row and
     * then smooth-scrolls to the top, giving a visible upward sweep; with eight items that is
     * position 7 and then 0. With five or fewer it simply jumps to row 0, and an empty list is
     * left alone.
     */
    private void scrollListTo(final RecyclerView stationList, final boolean animation) {
        stationList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stationList != null && stationList.getAdapter() != null) {
                    int count = stationList.getAdapter().getItemCount();
                    if (count > 0) {
                        //设置列表以上滑动效果显示
                        if (animation) { //设置动画显示
                            LayoutAnimationController controller = createListAnimation();
                            stationList.setLayoutAnimation(controller);
                        }
                        //容错控制，越界的时候滚到顶部
                        if (count > 5) {
                            stationList.scrollToPosition(count - 1);
                            stationList.smoothScrollToPosition(0);
                        } else {
                            stationList.scrollToPosition(0);
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * Setting a new layout animation before the notify makes the rows play the slide-in effect
     * again as they are rebound.
     */
    final void refreshStationList() {
        LayoutAnimationController controller = createListAnimation();
        stationList.setLayoutAnimation(controller);
        stationAdapter.notifyDataSetChanged();
    }

    int panelHeight;

    /**
     * Animates contentFrame's layout height from expandedHeight down to collapsedHeightValue over
     * 200 ms through HeightWrapper. Only when the animation ends does the mask shrink to
     * collapsedHeightValue plus panelHeight, so with values 0 and 1120 the mask ends 1120 px high.
     */
    final void collapsePanel() {
        ObjectAnimator animator = ObjectAnimator.ofInt(new
                HeightWrapper(contentFrame), "height", expandedHeight, collapsedHeightValue);
        animator.setDuration(200).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskLayout.getLayoutParams();
                params.height = collapsedHeightValue + panelHeight;
                maskLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * 展开底部面板
     */
    final void expandPanel() {
        // The reverse of collapsePanel. The mask grows to the sum of all three heights; with a
        // collapsed height of 0, a panel height of 1120 and an expanded height of 300 it becomes
        // 1420 px.
        ObjectAnimator animator = ObjectAnimator.ofInt(new
                HeightWrapper(contentFrame), "height", collapsedHeightValue, expandedHeight);
        animator.setDuration(200).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskLayout.getLayoutParams();
                params.height = collapsedHeightValue + panelHeight + expandedHeight;
                maskLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Open height that both panel animations use as one end of their range.
     */
    int expandedHeight;

    /**
     * The adapter is attached while pageViews is still empty; addMonthPage later appends pages and
     * calls notifyDataSetChanged on it.
     */
    private void setupPager() {
        pagerAdapter = new MyPagerAdapter();
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    private void bindListeners() {
        //乘车人数减少
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is taken away at zero, but the count text and the order button are
                // refreshed either way.
                if (ticketNum != 0) {
                    ticketNum--;
                    if (ticketNum == 0) {
                        addButton.setImageResource(R.drawable.iv_disable_del);
                        addButton.setTag(R.drawable.iv_disable_del);
                        delButton.setImageResource(R.drawable.iv_disable_del);
                        delButton.setTag(R.drawable.iv_disable_del);
                    } else {
                        addButton.setImageResource(R.drawable.del_selector_icon);
                        addButton.setTag(R.drawable.del_selector_icon);
                        delButton.setImageResource(R.drawable.iv_disable_del);
                        delButton.setTag(R.drawable.iv_disable_del);
                    }
                }
                ticketNumberView.setText(ticketNum + "");
                updateOrderButton();
            }
        });
        //乘车人数增加
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works out the cap: 4 when maxTickets is 0, otherwise the smaller of maxTickets
                // and 4. With maxTickets 2 the cap is 2, and a third tap changes nothing; with
                // maxTickets 6 the cap stays at 4.
                if (ticketNum != (maxTickets == 0 ? 4 : (maxTickets < 4 ? maxTickets : 4))) {
                    ticketNum++;
                    // Reaching the cap swaps the add button to its disabled image; the test
                    // matches the cap formula above, so with maxTickets 3 the button is disabled
                    // when the count reaches 3.
                    if (ticketNum == 4 || (maxTickets != 0 && maxTickets < 4 && ticketNum == maxTickets)) {
                        delButton.setImageResource(R.drawable.del_selector_icon);
                        delButton.setTag(R.drawable.del_selector_icon);
                        addButton.setImageResource(R.drawable.iv_disable_add);
                        addButton.setTag(R.drawable.iv_disable_add);
                    } else {
                        addButton.setImageResource(R.drawable.del_selector_icon);
                        addButton.setTag(R.drawable.del_selector_icon);
                        delButton.setImageResource(R.drawable.del_selector_icon);
                        delButton.setTag(R.drawable.del_selector_icon);
                    }
                }
                ticketNumberView.setText(ticketNum + "");
                updateOrderButton();
            }
        });
        //点击站点列表
        stationAdapter.setOnItemClickListener(new syvevo.zxbs.adapter.StationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The clicked row carries its station bean as the view tag; rows without a tag are
                // ignored.
                IntercityLineDetailBean.IntercityLineBean.StationsBean bean = (IntercityLineDetailBean.IntercityLineBean.StationsBean) v.getTag();
                if (bean != null) {
                    sendStationMessage(bean);
                }
            }
        });
        //收起和展开手柄
        handleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle's tag records its current image: the pull image lists every station
                // of the line, while any other image lists only the chosen start and end stations.
                int tag = (int) handleImage.getTag();
                if (tag == R.drawable.iv_station_pull) {
                    showStations(tempStations, true);
                } else {
                    showStations(getChosenStations(), true);
                }
            }
        });
        //禁止下方事件穿透
        topBarLayout.setOnTouchListener(new BaseActivity.BlockTouchListener());
        //切页事件监听
        contentPager.setOnPageChangeListener(new myOnPageChangeListener());
        //选择站点
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The Bundle comes from buildMarkerOptions, which stores the station under the key
                // "data". Returning true consumes the click, so the map does not handle it any
                // further.
                Bundle bundle = marker.getExtraInfo();
                IntercityLineDetailBean.IntercityLineBean.StationsBean stationsBean =
                        (IntercityLineDetailBean.IntercityLineBean.StationsBean) bundle.getSerializable("data");
                sendStationMessage(stationsBean);
                return true;
            }
        });
        //触摸地图时取消隐藏信息窗
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A new touch cancels any hide request still waiting, so the info window is not
                // closed on behalf of an earlier map click.
                infoHandler.removeMessages(0);
            }
        });
        //点击地图事件
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The window is closed only once a station has been selected; selectedStation
                // itself stays set afterwards.
                if (selectedStation != null)
                    infoHandler.sendEmptyMessage(0);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves taps on map points of interest to the map's own handling.
                return false;
            }
        });
        //地图变化事件
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });
        //绘制路线
        routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // A non-empty route list is only used as the signal to draw. The polyline joins
                // the station points in routePoints, not the geometry of the route that was found.
                if (drivingRouteResult != null && drivingRouteResult.getRouteLines() != null
                        && drivingRouteResult.getRouteLines().size() > 0) {
                    OverlayOptions overlayOptions = new PolylineOptions().points(routePoints).width(10).color(0xff0BCBFF);
                    baiduMap.addOverlay(overlayOptions);
                    // The view fits only the first and last stations, so middle stations can fall
                    // outside the visible area on a curved line.
                    LatLngBounds bounds = new LatLngBounds.Builder().include(routePoints.get(0)).
                            include(routePoints.get(routePoints.size() - 1)).build();
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            }
        });
        //切换月份事件监听：上一个月，下一个月
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentPager != null) {
                    int currItem = contentPager.getCurrentItem();
                    // Steps back one month unless the first page is already showing; the
                    // page-change listener then updates both arrows and the year-month label.
                    if (currItem > FIRST_MONTH_INDEX) {
                        contentPager.setCurrentItem(currItem - 1, true);
                    }
                }
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentPager != null) {
                    int currItem = contentPager.getCurrentItem();
                    // Moves forward only into a month that has schedules: page 1 needs
                    // second-month data and page 2 needs third-month data; otherwise the tap does
                    // nothing.
                    if (currItem == FIRST_MONTH_INDEX && secondMonthSchedules != null
                            && secondMonthSchedules.size() > 0) {
                        contentPager.setCurrentItem(1, true);
                        leftArrow.setVisibility(View.VISIBLE);
                    } else if (currItem == 1 && thirdMonthSchedules != null
                            && thirdMonthSchedules.size() > 0) {
                        contentPager.setCurrentItem(2, true);
                        rightArrow.setVisibility(View.GONE);
                    }
                }
            }
        });
        //点击日期显示站点
        chooseDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandStations();
            }
        });
        //提交订单
        orderOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: the tap debounce, a chosen date, at least one
                // passenger, then schedule data. isFastClick records the time of an accepted tap,
                // so a rejected tap still starts a new 500 ms window.
                if (isFastClick()) return;
                //未选择日期
                if (chosenDate == null) {
                    ToastUtil.doToast(context, "请选择乘车日期");
                    return;
                }
                //未选择乘车人数
                if (ticketNum == 0) {
                    ToastUtil.doToast(context, "请选择乘车人数");
                    return;
                }
                //没有排班数据时重新加载
                if (isScheduleEmpty()) return;
                submitBooking();
            }
        });
        //定位
        userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new position is delivered later to the listener set up in initLocation,
                // which moves the my-location display.
                refreshHelper.requestLocation();
            }
        });
    }

    /**
     * 展开站点列表
     */
    final void expandStations() {
        // Shows the chosen stations only when the handle currently shows the push image; in any
        // other state the tap does nothing.
        int imgId = (int) handleImage.getTag();
        if (imgId == R.drawable.iv_station_push) {
            showStations(getChosenStations(), true);
        }
    }

    /**
     * 检查排班数据，没有数据时加载或提示
     */
    final boolean isScheduleEmpty() {
        // Has three outcomes. If no schedules have been loaded yet, it starts loadSchedule and
        // returns true. If the loaded list is empty, it shows a notice, disables the order button
        // for a logged-in user and returns true. Otherwise it re-enables the button for a
        // logged-in user and returns false.
        boolean result = false;
        if (schedules == null) {
            loadSchedule();
            result = true;
        } else if (schedules.size() == 0) {
            ToastUtil.doToast(context, "该线路暂时没有排班，请稍后重试");
            result = true;
            if (IApplication.userInfor != null)
                orderOkLayout.setEnabled(false);
        } else if (IApplication.userInfor != null) {
            orderOkLayout.setEnabled(true);
        }
        return result;
    }

    /**
     * Called from an HTTP callback, so it checks destroyed to avoid showing a fragment dialog on a
     * finished activity. The pay listener only closes the dialog, and the payment result later
     * arrives through the broadcast receiver; a cancel closes the dialog and cancels the order on
     * the server.
     */
    private void showPaymentDialog(String price) {
        if (!destroyed) {
            PaymentChoicesDialog dialog = new PaymentChoicesDialog();
            Bundle args = new Bundle();
            args.putString("price", PriceFormatter.format(price, 1));
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "");
            dialog.setOnPayListener(new PaymentChoicesDialog.OnPayListener() {
                @Override
                public void onPay(int type, int payType) {
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelPayListener(new PaymentChoicesDialog.OnCancelPayListener() {
                @Override
                public void onCancelPay(int type) {
                    dialog.dismiss();
                    cancelOrder();
                }
            });
            dialog.setOnCloseListener(new PaymentChoicesDialog.OnCloseListener() {
                @Override
                public void onClose(int type) {
                }
            });
        }
    }

    /**
     * 取消订单
     */
    final void cancelOrder() {
        // Sends the current orderNo to the server and shows the server's message, if it returns
        // one; no local state changes.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        httpClient.post(IApplication.SERVER_URL +
                        "/app_book/cancelOrder.action",
                params, new RequestHandler(context,
                        false) {
                    @Override
                    protected void onRequestSuccess(String respString) {
                        final JSONObject respAll = JSONObject.parseObject(respString);
                        String message = respAll.getString("message");
                        if (message != null) {
                            ToastUtil.doToast(context, message);
                        }
                    }
                });
    }

    /**
     * 显示站点列表
     */
    final void toggleStations() {
        // Acts only while the mask is not visible, and then behaves like the handle: the pull
        // image lists all stations and the push image lists the chosen ones.
        if (maskLayout.getVisibility() != View.VISIBLE) {
            int imgId = (int) handleImage.getTag();
            if (imgId == R.drawable.iv_station_pull) {
                showStations(tempStations, true);
            } else if (imgId == R.drawable.iv_station_push) {
                showStations(getChosenStations(), true);
            }
        }
    }


    /**
     * 判断是否为快速点击
     *
     * @return 距上次点击不超过500毫秒返回true，否则false
     */
    private boolean isFastClick() {
        // A tap within 500 ms of the last accepted tap counts as fast and does not move the
        // timestamp, so the window is measured from the last accepted tap. With an accepted tap at
        // 1000 ms, a tap at 1300 ms is fast, and one at 1600 ms is accepted and stored. A negative
        // gap, from the clock going back, counts as not fast.
        long currTime = System.currentTimeMillis();
        long diffTime = currTime - lastClickTime;
        boolean result;
        if (diffTime >= 0 && diffTime <= 500) {
            result = true;
        } else {
            lastClickTime = currTime;
            result = false;
        }
        return result;
    }

    /**
     * 提交订单
     */
    final void submitBooking() {
        // Date and price come from the selected schedule and are sent only when one is set; the
        // start and end station ids are sent only when the Intent supplied them.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", lineId);
        if (selectedSchedule != null) { //已选择排班
            params.put("date", selectedSchedule.getDate());
            params.put("price", selectedSchedule.getPrice());
        }
        params.put("num", ticketNum);
        if (beginStationId != null)
            params.put("bstationId", beginStationId);
        if (endStationId != null)
            params.put("estationId", endStationId);
        httpClient.post(IApplication.SERVER_URL + "/app_book/bookIntercityLine", params, new RequestHandler(this, true) {
            @Override
            protected void onRequestSuccess(String respString) {
                JSONObject respAll = JSONObject.parseObject(respString);
                String message = respAll.getString("message");
                String status = respAll.getString("status");
                // Status "1" stores orderNo before the payment dialog opens, so canceling and the
                // payment-result dialogs see this order. Status codes 2 to 7 show a dialog whose
                // text getTipMessage looks up from the code.
                switch (status) {
                    case "1":  //成功的状态码
                        JSONObject result = respAll.getJSONObject("result");
                        orderNo = result.getString("orderNo");
                        showPaymentDialog(result.getString("price"));
                        break;
                    case "2": //班次失效
                        showBookingTip("2");
                        break;
                    case "3": //已经购买过车票
                        showBookingTip("3");
                        break;
                    case "4": //线路信息错误
                        showBookingTip("4");
                        break;
                    case "5": //系统错误
                        showBookingTip("5");
                        break;
                    case "6": //优惠券无效
                        showBookingTip("6");
                        break;
                    case "7": //不在购票时间内
                        showBookingTip("7");
                        break;
                    default:
                        showBookingTip(message);
                        break;
                }
            }
        });
    }

    /**
     * 显示购票结果提示
     */
    private void showBookingTip(String type) {
        // Shows a single-button dialog whose one button only closes it.
        String message = getTipMessage(type);
        ConfirmDialog confirmDialog = new ConfirmDialog(context, null, message, "确认", false);
        confirmDialog.show();
        confirmDialog.setOnLeftClickListener(new ConfirmDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }
        });
    }

    @NonNull
    private String getTipMessage(String type) {
        String result = "";
        switch (type) {
            case "1":
                result = getResources().getString(R.string.purchase_ticket_tip);
                break;
            case "2":
                result = getResources().getString(R.string.classes_invalid);
                break;
            case "3":
                result = getString(R.string.purchase_ticket_tip_1);
                break;
            case "4":
                result = getString(R.string.route_error);
                break;
            case "5":
                result = getString(R.string.system_error);
                break;
            case "6":
                result = getString(R.string.invalid_coupon);
                break;
            case "7":
                result = getString(R.string.not_in_buy_time);
                break;
        }
        return result;
    }

    /**
     * 显示线路和站点信息
     */
    final void showBottomPanel() {
        // Does nothing until the line detail has loaded. INVISIBLE keeps the date row's space in
        // the layout, the mask fades in over 300 ms, and the panel slides up from one panel height
        // below to its resting place. isPanelShown makes the back key and touches above the panel
        // close it again.
        if (lineDetail != null) {
            bottomPanel.setVisibility(View.VISIBLE);
            chooseDateWrapLayout.setVisibility(View.INVISIBLE);
            maskLayout.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);
            maskLayout.setAnimation(anim);
            anim.start();
            isPanelShown = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                    bottomPanel.getHeight(), 0);
            animator.setDuration(300).start();
        }
    }

    /**
     * Expects a yyyy-MM-dd string; it shows the year and month parts with the localized suffixes
     * and ignores null input or any value with fewer than three dash-separated parts.
     */
    private void setYearMonth(String date) {
        if (date != null) {
            String[] dateArray = date.split("-");
            if (dateArray != null && dateArray.length >= 3)
                yearMonthView.setText(dateArray[0] + getResources().getString(R.string.year) +
                        dateArray[1] + getResources().getString(R.string.month));
        }
    }

    /**
     * initMap runs in the middle of the lookups because it sets baiduMap and routePlanSearch,
     * which bindListeners needs later. The handle starts on the pull image with a matching tag,
     * and the click handlers compare against that tag.
     */
    private void findViews() {
        topBarLayout = (RelativeLayout) findViewById(R.id.rl_top_bar);
        chooseDateLayout = (LinearLayout) findViewById(R.id.ll_choose_date);
        titleView = (TextView) findViewById(R.id.tv_middle_title);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
        bottomPanel = (LinearLayout) findViewById(R.id.ll_data_content);
        //初始化百度地图
        initMap();
        //初始化站点marker
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        markerView = inflater.inflate(R.layout.route_map_station_marker2, null);
        stationNameView = (TextView) markerView.findViewById(R.id.tv_station_name);
        markerLayout = (LinearLayout) markerView.findViewById(R.id.ll_marker);
        getOnText = (TextView) markerView.findViewById(R.id.tv_get);
        walkingDistanceView = (TextView) markerView.findViewById(R.id.tv_walking_distance);
        // These views live in the detached marker layout and not in the activity layout, so they
        // are found through markerView.
        walkingDistanceView.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
        walkingDistanceView.setVisibility(View.VISIBLE);
        leftArrow = (ImageView) findViewById(R.id.iv_left);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        yearMonthView = (TextView) findViewById(R.id.tv_year_month);
        orderAmountView = (TextView) findViewById(R.id.tv_order_amount);
        orderOkView = (TextView) findViewById(R.id.tv_order_ok);
        maskLayout = (LinearLayout) findViewById(R.id.ll_view_bg);
        stationList = (RecyclerView) findViewById(R.id.mlv_stations);
        layoutManager = new FullyLinearLayoutManager(this);
        stationList.setLayoutManager(layoutManager);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        handleImage = (ImageView) findViewById(R.id.img_handle);
        handleImage.setImageResource(R.drawable.iv_station_pull);
        handleImage.setTag(R.drawable.iv_station_pull);
        tempStationList = (RecyclerView) findViewById(R.id.mlv_temp_stations);
        orderOkLayout = (LinearLayout) findViewById(R.id.ll_order_ok);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price_content);
        stationsContentLayout = (LinearLayout) findViewById(R.id.ll_stations_content);
        chooseDateWrapLayout = (LinearLayout) findViewById(R.id.ll_choose_date_wrap);
        verLine = findViewById(R.id.vw_ver_line);
        userLocationButton = (ImageView) findViewById(R.id.iv_user_location);
        //购票
        delButton = (ImageView) findViewById(R.id.iv_del);
        ticketNumberView = (TextView) findViewById(R.id.tv_ticket_number);
        addButton = (ImageView) findViewById(R.id.iv_add);
        //优惠券分享
        if (shareView == null) {
            shareView = new ReceiveCouponShareView(this);
            shareView.setCouponVisible(false);
            shareView.setShareVisible(false);
        }
    }

    /**
     * 初始化百度地图
     */
    private void initMap() {
        // The starting location comes from the application's last fix and may be null; later fixes
        // arrive through the listener in initLocation.
        mapView = (MapView) findViewById(R.id.bai_du_map);
        baiduMap = mapView.getMap();
        routePlanSearch = RoutePlanSearch.newInstance();
        //定位到我的位置
        location = ((LibApplication) getApplication()).mLocation;
        MapUtils.showMyLocation(mapView, baiduMap, location);
        //设置缩放级别
        MapUtils.setZoom(baiduMap, 15.0f);
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the panel is shown, Back closes the panel and is consumed instead of leaving the
        // screen. A sourcePage of "RouteFragment" is cleared first, the same as in
        // dispatchTouchEvent.
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && isPanelShown) {
            if ("RouteFragment".equals(sourcePage)) {
                sourcePage = null;
            }
            hideBottomPanel();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 隐藏线路和站点信息
     */
    final void hideBottomPanel() {
        // The mask fades out over 200 ms while the panel slides down over 300 ms; the mask is set
        // to GONE only when the slide ends, so it covers the map until the panel has gone.
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(200);
        maskLayout.setAnimation(anim);
        anim.start();
        isPanelShown = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0,
                bottomPanel.getHeight());
        animator.setDuration(300).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                maskLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载线路信息
     */
    private void loadLineInfo(String lineId) {
        // The line id is sent as the lineCode parameter.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineCode", lineId);
        httpClient.get(IApplication.SERVER_URL + "/app_lineInfo/getIntercityLine", params, new RequestHandler(this, true) {
            @Override
            protected void onRequestSuccess(String respString) {
                final JSONObject respAll = JSONObject.parseObject(respString);
                String status = respAll.getString("status");
                //正常返回
                if ("1".equals(status)) {
                    //线路信息
                    JSONObject result = respAll.getJSONObject("result");
                    IntercityLineDetailBean intercityLineDetailBean = JSON.toJavaObject(result, IntercityLineDetailBean.class);
                    // The order matters: markStationTypes reads lineDetail, addStationMarkers and
                    // getChosenStations walk lineStations, and drawRoute needs the points gathered
                    // by collectRoutePoints.
                    lineDetail = intercityLineDetailBean;
                    List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stations = intercityLineDetailBean.getStations();
                    lineStations = stations;
                    //设置marker类型
                    markStationTypes(lineStations);
                    //添加站点图标
                    addStationMarkers();
                    //收集路线点
                    collectRoutePoints(stations);
                    //在地图上绘制路线
                    drawRoute();
                    //切换界面
                    showBottomPanel();
                    //显示已选择的站点
                    tempStations = stations;
                    // getChosenStations also sets each station's chooseStationType to start, end
                    // or neither before the list is shown.
                    showStations(getChosenStations(), true);
                    //显示全部站点
                    showTempStations(tempStations);
                } else {
                    ToastUtil.doToast(context, "暂无线路信息~");
                }
            }
        });
    }

    /**
     * 显示全部站点列表
     */
    private void showTempStations(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stationsList) {
        // After layout, the width of one item is the list's measured width divided by the item
        // count, and the screen holds the screen width divided by that many items. If every item
        // fits, the list is exactly as wide as its items; if not, it takes the full screen width.
        // With 4 items measured at 600 px, each is 150 px wide, and on a 1080 px screen 7 fit, so
        // the width becomes 600; with 10 items measured at 1500 px the width becomes 1080.
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        tempStationList.setLayoutManager(layoutManager);
        syvevo.zxbs.adapter.StationListAdapter topStationAdapter = new syvevo.zxbs.adapter.StationListAdapter(context, stationsList);
        tempStationList.setAdapter(topStationAdapter);
        topStationAdapter.notifyDataSetChanged();
        tempStationList.post(new Runnable() {
            @Override
            public void run() {
                int width = tempStationList.getMeasuredWidth() / layoutManager.getItemCount();
                int topStationMax = ScreenUtils.getScreenWidth(context) / width;
                int cnt = Math.min(topStationMax, layoutManager.getItemCount());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempStationList.getLayoutParams();
                if (cnt == layoutManager.getItemCount()) {
                    params.width = width * layoutManager.getItemCount();
                } else {
                    params.width = ScreenUtils.getScreenWidth(context);
                }
                tempStationList.setLayoutParams(params);
            }
        });
    }


    /**
     * 获取已经选择了的站点
     */
    @NonNull
    final List<IntercityLineDetailBean.IntercityLineBean.StationsBean> getChosenStations() {
        // Returns an empty list, and changes no station, unless both station ids are set.
        // Otherwise it walks every line station in line order and sets chooseStationType to -1 for
        // the start, 1 for the end and 0 for all others. It collects the start and end beans once
        // each, in the order they appear on the line.
        List<IntercityLineDetailBean.IntercityLineBean.StationsBean> result = new ArrayList<>();
        if (StringUtils.isNotEmpty(beginStationId) &&
                StringUtils.isNotEmpty(endStationId)) {
            for (IntercityLineDetailBean.IntercityLineBean.StationsBean s : lineStations) {
                if (beginStationId.equals(s.getSiteId())) { //起点站
                    if (!result.contains(s)) result.add(s);
                    s.setChooseStationType(-1);
                } else if (endStationId.equals(s.getSiteId())) { //终点站
                    if (!result.contains(s)) result.add(s);
                    s.setChooseStationType(1);
                } else {
                    s.setChooseStationType(0);
                }
            }
        }
        return result;
    }

    /**
     * 显示站点列表
     */
    private void showStations(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stationsBeen, boolean animation) {
        // The shared list is always cleared, but the adapter is notified and the list scrolled
        // only when the new list is non-empty.
        stationsList.clear();
        if (stationsBeen != null && stationsBeen.size() != 0) {
            stationsList.addAll(stationsBeen);
            stationAdapter.notifyDataSetChanged();
            scrollListTo(stationList, animation);
        }
    }

    /**
     * 选择站点，延时通知地图显示该站点
     */
    private void sendStationMessage(IntercityLineDetailBean.IntercityLineBean.StationsBean bean) {
        // Stations with a zero coordinate are skipped. selectedStation changes at once, while the
        // map moves 200 ms later through markerHandler.
        if (bean != null && bean.getBaiduLng() != 0 && bean.getBaiduLat() != 0) {
            if (markerHandler != null) {
                selectedStation = bean;
                markerHandler.sendMessageDelayed(markerHandler.obtainMessage(0, bean), 200);
            }
        }
    }

    /**
     * 设置站点类别
     */
    private void markStationTypes(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> lineStations) {
        // Every type is reset to 0 first. Then the first station whose site id matches the line's
        // boarding id becomes type 1, and the first that matches the line's alighting id becomes
        // type 2; a station matching both ends up as 2.
        resetStationTypes(lineStations);
        //上车站点
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean b : lineStations) {
            IntercityLineDetailBean.IntercityLineBean line = lineDetail.getIntercityLine();
            if (line != null && StringUtils.isNotEmpty(line.getBstationId()) && line.getBstationId().equals(b.getSiteId())) {
                b.setType(1);
                break;
            }
        }
        //下车站点
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean b : lineStations) {
            IntercityLineDetailBean.IntercityLineBean line = lineDetail.getIntercityLine();
            if (line != null && StringUtils.isNotEmpty(line.getEstationId()) && line.getEstationId().equals(b.getSiteId())) {
                b.setType(2);
                break;
            }
        }
    }

    /**
     * 重新设置站点类型
     */
    private void resetStationTypes(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> lineStations) {
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean b : lineStations) {
            b.setType(0);
        }
    }

    /**
     * Months are appended in order 0, 1, 2, which is what lets pager positions stand for month
     * indices elsewhere. The right arrow shows when either the second or the third month has data.
     */
    final void buildMonthPages() {
        if (firstMonthSchedules.size() > 0)
            addMonthPage(0);
        if (secondMonthSchedules.size() > 0)
            addMonthPage(1);
        if (thirdMonthSchedules.size() > 0)
            addMonthPage(2);
        if ((thirdMonthSchedules != null && thirdMonthSchedules.size() > 0) ||
                (secondMonthSchedules != null && secondMonthSchedules.size() > 0))
            rightArrow.setVisibility(View.VISIBLE);
        else rightArrow.setVisibility(View.GONE);
    }

    /**
     * 将排班数据按月份拆分
     */
    final void loadMonthSchedules() {
        // Relies on schedules being sorted by date. Each collector takes a run of consecutive
        // entries sharing one month, so months M, M, N, N, N, P give a first month of 2 entries, a
        // second of 3 starting at index 2, and a third starting at index 5. Entries after the
        // third run are ignored, and the label is set even when nothing was loaded.
        if (schedules != null && schedules.size() > 0) {
            //收集第一个月的数据
            int firstEnd = collectFirstMonth(schedules);
            //收集第二个月的数据
            int secondEnd;
            if (firstEnd < schedules.size())
                secondEnd = collectSecondMonth(schedules, firstEnd);
            else
                secondEnd = schedules.size();
            if (secondEnd < schedules.size())
                collectThirdMonth(schedules, secondEnd);
            if (firstMonthSchedules.size() > 0)
                firstMonthDate = firstMonthSchedules.get(0).getDate();
            if (secondMonthSchedules.size() > 0)
                secondMonthDate = secondMonthSchedules.get(0).getDate();
            if (thirdMonthSchedules.size() > 0)
                thirdMonthDate = thirdMonthSchedules.get(0).getDate();
        }
        setYearMonth(firstMonthDate);
    }

    /**
     * Characters 5 to 7 of a yyyy-MM-dd date are the two month digits; the run stops at the first
     * entry with different digits.
     */
    private void collectThirdMonth(List<IntercityLineScheduleBean> scheduleBeen,
                                   int start) {
        int end = scheduleBeen.size();
        IntercityLineScheduleBean bean = scheduleBeen.get(start);
        String month = bean.getDate().substring(5, 7);
        String currMonth;
        thirdMonthSchedules.clear();
        for (int i = start; i < scheduleBeen.size(); i++) {
            bean = scheduleBeen.get(i);
            currMonth = bean.getDate().substring(5, 7);
            if (month.equals(currMonth)) {
                thirdMonthSchedules.add(bean);
                month = currMonth;
            } else break;
        }
        return;
    }

    /**
     * Returns the index of the first entry in a later month, or the list size when the run reaches
     * the end; loadMonthSchedules starts the third month there.
     */
    private int collectSecondMonth(List<IntercityLineScheduleBean> scheduleBeen,
                                   int start) {
        int end = scheduleBeen.size();
        IntercityLineScheduleBean bean = scheduleBeen.get(start);
        String month = bean.getDate().substring(5, 7);
        String currMonth;
        secondMonthSchedules.clear();
        for (int i = start; i < scheduleBeen.size(); i++) {
            bean = scheduleBeen.get(i);
            currMonth = bean.getDate().substring(5, 7);
            if (month.equals(currMonth)) {
                secondMonthSchedules.add(bean);
                month = currMonth;
            } else {
                end = i;
                break;
            }
        }
        return end;
    }

    /**
     * Always starts at index 0, so the caller must make sure the list is not empty; the return
     * value marks where the second month begins.
     */
    private int collectFirstMonth(List<IntercityLineScheduleBean> scheduleBeen) {
        int end = scheduleBeen.size();
        IntercityLineScheduleBean bean = scheduleBeen.get(0);
        String month = bean.getDate().substring(5, 7);
        String currMonth;
        firstMonthSchedules.clear();
        for (int i = 0; i < scheduleBeen.size(); i++) {
            bean = scheduleBeen.get(i);
            currMonth = bean.getDate().substring(5, 7);
            if (month.equals(currMonth)) {
                firstMonthSchedules.add(bean);
                month = currMonth;
            } else {
                end = i;
                break;
            }
        }
        return end;
    }

    /**
     * 向pager中添加一个月数据
     *
     * @param monthIndex
     */
    private void addMonthPage(int monthIndex) {
        // Each page is a vertical stack: a seven-column grid of weekday names above a seven-column
        // grid of days. The views are added before their layout params are read, because addView
        // gives a child default LinearLayout params when it has none; reading them first would
        // return null.
        LinearLayout.LayoutParams tempParams1 = null; //中间变量
        LinearLayout.LayoutParams tempParams2 = null; //中间变量
        LinearLayout monthPageView = new LinearLayout(this);
        monthPageView.setOrientation(LinearLayout.VERTICAL);
        syvevo.zxbs.adapter.WeekGridAdapter weekAdapter = new syvevo.zxbs.adapter.WeekGridAdapter(weekNames, this);
        MyGridView gridView = new MyGridView(this);
        gridView.setVerticalScrollBarEnabled(false); //去掉滚动条
        gridView.setHaveScrollbar(false); //没有滚动条
        gridView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent))); //去除方框颜色
        gridView.setNumColumns(7);
        MyGridView weekView = new MyGridView(this);
        weekView.setHaveScrollbar(false);
        weekView.setNumColumns(7);
        weekView.setAdapter(weekAdapter);
        monthPageView.addView(weekView, 0);
        monthPageView.addView(gridView, 1);
        tempParams1 = (LinearLayout.LayoutParams) weekView.getLayoutParams();
        tempParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        tempParams2 = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        tempParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        syvevo.zxbs.adapter.ScheduleGridAdapter adapter1 = null;
        switch (monthIndex) {
            case 0: {
                //获取日期信息
                String firstDate = firstMonthSchedules.get(0).getDate();
                List<IntercityLineScheduleBean> monthData = new ArrayList<>();
                try {
                    fillMonthDays(firstDate, monthData, 0);
                    adapter1 = new syvevo.zxbs.adapter.ScheduleGridAdapter(monthData, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter1 = null;
                }
                bindGridClick(gridView, 0, adapter1);
                adapter1.setSelectedDate(chosenDate);
                break;
            }
            case 1: {
                //获取日期信息
                String secondDate = secondMonthSchedules.get(0).getDate();
                List<IntercityLineScheduleBean> monthData = new ArrayList<>();
                try {
                    fillMonthDays(secondDate, monthData, 1);
                    adapter1 = new syvevo.zxbs.adapter.ScheduleGridAdapter(monthData, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindGridClick(gridView, 1, adapter1);
                adapter1.setSelectedDate(chosenDate);
                break;
            }
            case 2: {
                //获取日期信息
                String thirdDate = thirdMonthSchedules.get(0).getDate();
                List<IntercityLineScheduleBean> monthData = new ArrayList<>();
                try {
                    fillMonthDays(thirdDate, monthData, 2);
                    adapter1 = new syvevo.zxbs.adapter.ScheduleGridAdapter(monthData, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindGridClick(gridView, 2, adapter1);
                adapter1.setSelectedDate(chosenDate);
                break;
            }
        }
        // The page is added only after its grid has an adapter. The posted requestLayout makes the
        // grid measure again once it is attached to the pager.
        gridView.setAdapter(adapter1);
        pageViews.add(monthPageView);
        pagerAdapter.notifyDataSetChanged();
        //设置日历布局
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.requestLayout();
            }
        });
    }

    //填充一个月数据
    private void fillMonthDays(String dateStr,
                               List<IntercityLineScheduleBean> monthData,
                               int monthIndex) throws Exception {
        // Builds a full month of grid cells. First come blank cells (data type 2), one for each
        // weekday index before the first of the month, with 7 treated as 0. Then comes one cell
        // per day (data type 1) with a zero-padded date. Days that match a schedule become type 0
        // and take its price, free seats and booking flag. A 30-day month whose first day has
        // index 3 gives 3 blanks and then 30 day cells, 33 in all.
        String[] dateArray = dateStr.split("-");
        String year = dateArray[0];
        String month = dateArray[1];
        String monthStr = year + "-" + month;
        String firstDateStr = monthStr + "-01";
        int monthDays = DateUtils.getMonthDays(monthStr); //当月天数
        int firstDayWeekIndex = DateUtils.getDayOfWeek(firstDateStr);
        if(firstDayWeekIndex == 7){
            firstDayWeekIndex = 0;
        }
        IntercityLineScheduleBean tempBean = null;
        for (int i = 0; i < firstDayWeekIndex; i++) {
            tempBean = new IntercityLineScheduleBean();
            // A freeSeats value of -1 marks a cell with no schedule behind it; bindGridClick
            // refuses to highlight such a cell.
            tempBean.setFreeSeats(-1);
            tempBean.setDataType(2);
            monthData.add(tempBean);
        }
        for (int i = 0; i < monthDays; i++) {
            tempBean = new IntercityLineScheduleBean();
            tempBean.setFreeSeats(-1);
            tempBean.setDataType(1);
            // Pads single-digit days: index 8 gives day "09" and index 9 gives day "10", matching
            // the two-digit days in the schedule dates.
            tempBean.setDate(year + "-" + month + "-" + (i < 9 ? ("0" + (i + 1)) : ("" + (i + 1))));
            monthData.add(tempBean);
        }
        List<IntercityLineScheduleBean> monthRawData = new ArrayList<>();
        switch (monthIndex) {
            case 0:
                monthRawData.addAll(firstMonthSchedules);
                break;
            case 1:
                monthRawData.addAll(secondMonthSchedules);
                break;
            case 2:
                monthRawData.addAll(thirdMonthSchedules);
                break;
        }
        for (IntercityLineScheduleBean a : monthData) {
            for (IntercityLineScheduleBean b : monthRawData) {
                if (StringUtils.isNotEmpty(b.getDate()) &&
                        b.getDate().equals(a.getDate())) {
                    a.setDataType(0);
                    a.setPrice(b.getPrice());
                    a.setFreeSeats(b.getFreeSeats());
                    a.setIsbook(b.getIsbook());
                }
            }
        }
    }

    /**
     * Binds one month's grid to its adapter and month index, so each page's click handler reads
     * its own empty count and selection.
     */
    private void bindGridClick(final MyGridView firstMonthView,
                               final int monthIndex,
                               final syvevo.zxbs.adapter.ScheduleGridAdapter adapter) {
        firstMonthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (isFastClick()) return;
                final IntercityLineScheduleBean chosenBean = (IntercityLineScheduleBean) view.getTag();
                // Only data type 0, a day that has a schedule, can be selected; blank cells and
                // days without a schedule are ignored.
                if (chosenBean == null || chosenBean.getDataType() != 0) {  //没有排班的日期
                    return;
                }
                int emptyCount = adapter.getEmptyCount();
                // With 3 leading blanks, tapping grid position 7 selects day index 4, the fifth
                // day. Because selectedDay starts at 0, the first tap on the first day skips the
                // reset.
                if (position - emptyCount != selectedDay) {
                    bindDayView(view, adapter);
                }
                selectedDay = position - emptyCount;
                selectedSchedule = chosenBean;
                chosenDate = selectedSchedule.getDate();
                //设置日期颜色
                if ((selectedSchedule.getIsbook() == 0 ||
                        selectedSchedule.getIsbook() == -1) &&
                        selectedSchedule.getFreeSeats() != -1) {
                    highlightDayView(view);
                }
                if (adapter != null)
                    adapter.setSelectedDate(chosenDate);
                setYearMonthText(chosenBean.getDate().substring(0, 4),
                        chosenBean.getDate().substring(5, 7), monthIndex);
                beginDate = chosenBean.getDate();
                if (getChosenStations() != null && getChosenStations().size() > 0) {
                    int imgId = (int) handleImage.getTag();
                    if (imgId == R.drawable.iv_station_push) {
                        showStations(getChosenStations(), true);
                    }
                }
                //显示价格
                if (chosenDate != null &&
                        ticketNum != 0) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 计算乘车人数的金额，并显示订单金额
     */
    final void updatePrice() {
        // The amount is the unit price times the ticket count, shown with one decimal place. A
        // unit price of 12.5 with 3 tickets gives 37.5, and zero tickets gives "0.0";
        // DecimalFormat rounds half-even, so 12.25 shows as "12.2".
        if (IApplication.userInfor != null || selectedStation != null) { //已登录或已选择站点时显示
            priceLayout.setVisibility(View.VISIBLE);
        }
        totalPrice = unitPrice.doubleValue() * ticketNum;
        DecimalFormat df = new DecimalFormat("##0.0");
        String price = df.format(totalPrice);
        orderAmountView.setText(price);
    }

    /**
     * With at least one ticket the button shows the pay label and the price row. With none, it
     * shows the login label only when there is no logged-in user and no selected station, and the
     * price row is hidden.
     */
    final void updateOrderButton() {
        if (ticketNum != 0) {
            orderOkView.setText(getResources().getString(R.string.bus_pay_requestion));
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            //未登录状态
            if (IApplication.userInfor == null && selectedStation == null) {
                orderOkView.setText(getResources().getString(R.string.login));
            } else {
                orderOkView.setText(getResources().getString(R.string.bus_pay_requestion));
            }
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a single-button notice that ticket sales stop 30 minutes after departure.
     */
    private void showSellStopTip() {
        ConfirmDialog confirmDialog = new ConfirmDialog(OverlanderChooseToBookActivity.this, null,
                "发车30分钟后停止售票", "确定", false);
        confirmDialog.show();
        confirmDialog.setOnLeftClickListener(new ConfirmDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 恢复日期的未选中样式
     */
    @SuppressWarnings("all")
    private void bindDayView(View day,
                             syvevo.zxbs.adapter.ScheduleGridAdapter adapter) {
        // Puts a day cell back to its unselected look: white background, black day number, yellow
        // month and price text, and the data row hidden.
        IntercityLineScheduleBean bean = (IntercityLineScheduleBean) day.getTag();
        syvevo.zxbs.utils.ViewUtils.setBackground(day.findViewById(R.id.ll_shape_area), new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        TextView dayView = (TextView) day.findViewById(R.id.tv_day);
        TextView monthView = (TextView) day.findViewById(R.id.tv_m);
        TextView priceView = (TextView) day.findViewById(R.id.tv_price);
        TextView ticketLeave = (TextView) day.findViewById(R.id.tv_ticket_leave);
        LinearLayout area = (LinearLayout) day.findViewById(R.id.ll_shape_area);
        dayView.setTextColor(getResources().getColor(R.color.TextColorBlack));
        dayView.setVisibility(View.VISIBLE);
        monthView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
        priceView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
        monthView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
        ((LinearLayout) day.findViewById(R.id.ll_data)).setVisibility(View.GONE);
        int freeSeats = bean.getFreeSeats();
        adapter.getEmptyCount();
    }

    /**
     * 标记已购买
     */
    private void markPurchased(BusDetailsBean.ClassesBean bean, TextView priceView, TextView ticketLeave, LinearLayout area) {
        // Only a booking flag of "1" changes the cell: it shows the purchased label on a green
        // outline and hides the price.
        if ("1".equals(bean.getIsbook())) {
            ticketLeave.setText(getResources().getString(R.string.have_purchased));
            syvevo.zxbs.utils.ViewUtils.setBackground(area, getResources().getDrawable(R.drawable.shape_green_hollow_oval));
            priceView.setVisibility(View.GONE);
            ticketLeave.setVisibility(View.VISIBLE);
            ticketLeave.setTextColor(getResources().getColor(R.color.shape_green_bg));
        }
        return;
    }

    /**
     * 修改车票剩余显示信息
     */
    @SuppressWarnings("all")
    private boolean applyRemaining(View day,
                                   TextView dayView,
                                   TextView monthView,
                                   String remaining,
                                   String threshold) {
        // Both strings must be non-empty integers, because Integer.parseInt throws on anything
        // else. The cell is marked as selling fast only when the remaining count is above zero,
        // not -1, and at most the threshold: 3 remaining with a threshold of 5 returns true, while
        // 0 remaining hides the month label and returns false.
        boolean result = false;
        if (remaining != null && !"".equals(remaining) &&
                threshold != null && !"".equals(threshold)) {
            int remainingNumber = Integer.parseInt(remaining);
            int thresholdNumber = Integer.parseInt(threshold);
            if (remainingNumber != -1 && remainingNumber != 0 && remainingNumber <= thresholdNumber) {
                monthView.setText(getResources().getString(R.string.sell_strain));
                monthView.setVisibility(View.VISIBLE);
                dayView.setTextColor(getResources().getColor(R.color.shape_yellow_bg)); //设置日期颜色
                monthView.setTextSize(10);
                dayView.setVisibility(View.VISIBLE);
                syvevo.zxbs.utils.ViewUtils.setBackground(day.findViewById(R.id.ll_shape_area), getResources().getDrawable(R.drawable.shape_yellow_hollow_oval));
                monthView.setTextColor(getResources().getColor(R.color.text_yellow)); //设置提示颜色
                result = true;
            } else monthView.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * 高亮选择的天的背景
     */
    private void highlightDayView(View day) {
        // The selected look is a solid green circle with white text; the day number and the
        // tickets-left label are hidden and the data row is shown in their place.
        syvevo.zxbs.utils.ViewUtils.setBackground(day.findViewById(R.id.ll_shape_area),
                getResources().getDrawable(R.drawable.shape_green_solid_oval));
        TextView dayView = (TextView) day.findViewById(R.id.tv_day);
        ((LinearLayout) day.findViewById(R.id.ll_data)).setVisibility(View.VISIBLE);
        TextView monthView = (TextView) day.findViewById(R.id.tv_m);
        TextView priceView = (TextView) day.findViewById(R.id.tv_price);
        TextView ticketLeave = (TextView) day.findViewById(R.id.tv_ticket_leave);
        dayView.setTextColor(getResources().getColor(R.color.white));
        dayView.setVisibility(View.GONE);
        monthView.setTextColor(getResources().getColor(R.color.white));
        priceView.setTextColor(getResources().getColor(R.color.white));
        ticketLeave.setVisibility(View.GONE);
    }

    /**
     * 提示已购买当日车票，是否继续购买
     */
    private void showRepeatBookingDialog(final BusDetailsBean.ClassesBean bean,
                                         final View view,
                                         final int emptyCount) {
        // The right button restores the cell and sets selectedDay from the day digits of
        // chosenDate, characters 8 to 10 minus one, so day "07" gives 6. It therefore needs
        // chosenDate to be set.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, null,
                "您已购买当日车票，是否继续购买多张车票？", "取消", "确定");
        confirmDialog.show();
        confirmDialog.setOnLeftClickListener(new ConfirmDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setOnRightClickListener(new ConfirmDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                confirmDialog.dismiss();
                bindDayView(view, scheduleAdapter);
                selectedDay = Integer.parseInt(chosenDate.substring(8, 10)) - 1;
            }
        });
    }

    /**
     * Month indices 0 and 1 write the same label; any other index leaves the label as it was.
     */
    private void setYearMonthText(String year, String month, int monthIndex) {
        switch (monthIndex) {
            case 0:
                yearMonthView.setText(year + getResources().getString(R.string.year) +
                        month + getResources().getString(R.string.month));
                break;
            case 1:
                yearMonthView.setText(year + getResources().getString(R.string.year) +
                        month + getResources().getString(R.string.month));
                break;
        }
    }

    /**
     * 在地图上显示站点信息窗
     */
    private void showInfoWindow(LatLng latLng, IntercityLineDetailBean.IntercityLineBean.StationsBean bean) {
        // The pass-through and user-station flags that buildMarkerOptions set on the bean pick the
        // vertical offset through MapUtils. Each call takes a fresh bitmap of markerView, so the
        // window shows the name written just before.
        StationBean stationBean = new StationBean();
        stationBean.setIsPassPt(bean.isPassPt());
        stationBean.setUserStation(bean.isUserStation());
        int offsetY = MapUtils.getInfoWindowOffset(this, stationBean);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
        InfoWindow infoWindow = new InfoWindow(descriptor, latLng, offsetY, new InfoWindowClickListener());
        if (baiduMap != null) {
            try {
                baiduMap.showInfoWindow(infoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Serves the views in pageViews by position. Each page object is its own view, so
     * isViewFromObject compares identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * 移除页面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view from the container but keeps it in pageViews, so instantiateItem
            // can add the same view back.
            container.removeView((View) pageViews.get(position));
        }

        /**
         * 添加页面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) pageViews.get(position), 0);
            return pageViews.get(position);
        }

        /**
         * 获得当前界面数
         */
        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * 判断是否由对象生成界面
         */
        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }

    /**
     * 切换月份时更新箭头和年月
     */
    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Sets the arrows for the page that is now showing and shows the first schedule month of
         * that page in the label.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                    setYearMonth(firstMonthDate);
                    break;
                case 1:
                    leftArrow.setVisibility(View.VISIBLE);
                    if (thirdMonthSchedules != null && thirdMonthSchedules.size() > 0) {
                        rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        rightArrow.setVisibility(View.GONE);
                    }
                    setYearMonth(secondMonthDate);
                    break;
                case 2:
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.GONE);
                    setYearMonth(thirdMonthDate);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击信息窗打开全景
     */
    class InfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
        /**
         * Ignored during the tap debounce or when no station is selected; otherwise it opens the
         * panorama screen with the selected station's name, longitude, latitude and tip, and sets
         * A5 to "1" for a type-1 station.
         */
        @Override
        public void onInfoWindowClick() {
            if (!isFastClick()) {
                Intent intent = new Intent(context, BaiduPanoramaActivity.class);
                if (selectedStation != null) {
                    StationBean bean = new StationBean();
                    bean.setA2(selectedStation.getName());
                    bean.setA3("" + selectedStation.getBaiduLng());
                    bean.setA4("" + selectedStation.getBaiduLat());
                    bean.setA7(selectedStation.getTip());
                    if (selectedStation.getType() == 1) {
                        bean.setA5("1");
                    }
                    intent.putExtra("selectBean", bean);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * ObjectAnimator finds getHeight and setHeight by the property name "height" through
     * reflection. setHeight writes the layout-params height and calls requestLayout, because
     * changing the params alone does not trigger a new layout. getHeight returns the params value,
     * not the measured height.
     */
    private static class HeightWrapper {
        private View target;

        public HeightWrapper(View target) {
            this.target = target;
        }

        public int getHeight() {
            return target.getLayoutParams().height;
        }

        public void setHeight(int height) {
            target.getLayoutParams().height = height;
            target.requestLayout();
        }
    }

    /**
     * 收集路线点
     */
    private void collectRoutePoints(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stations) {
        //收集站点
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean s : stations) {
            if (!"".equals(s.getBaiduLng()) && !"".equals(s.getBaiduLat())) {
                // Points are added in station order, and drawRoute relies on that order for its
                // start, stops and end. routePoints is only appended to here.
                double baidu_lat = Double.valueOf(s.getBaiduLat());
                double baidu_lng = Double.valueOf(s.getBaiduLng());
                LatLng latLng = new LatLng(baidu_lat, baidu_lng);
                routePoints.add(latLng);
            }
        }
    }

    /**
     * 绘制路线
     */
    final void drawRoute() {
        // Needs at least two points: the first is the start, the last is the end and every point
        // between becomes a stop, so 5 stations give 3 stops. The result arrives later in
        // onGetDrivingRouteResult, and any exception the search throws is caught and logged.
        if (routePoints != null && routePoints.size() > 1) {
            PlanNode from = PlanNode.withLocation(routePoints.get(0));
            PlanNode to = PlanNode.withLocation(routePoints.get(routePoints.size() - 1));
            //途经的线路点
            List<PlanNode> passBy = new ArrayList<>();
            for (int i = 1; i < routePoints.size() - 1; i++) {
                PlanNode tempPlanNode = PlanNode.withLocation(routePoints.get(i));
                passBy.add(tempPlanNode);
            }
            try {
                //驾车路线搜索
                routePlanSearch.drivingSearch(new DrivingRoutePlanOption().
                        from(from).to(to).passBy(passBy));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加站点图标
     */
    final void addStationMarkers() {
        // Builds a new markerMap each call. Stations with a zero coordinate get no marker, and a
        // marker is added only when the map exists.
        List<IntercityLineDetailBean.IntercityLineBean.StationsBean> all = new ArrayList<>();
        all.addAll(lineStations);
        markerMap = new HashMap<>();
        for (int i = 0; i < all.size(); i++) {
            IntercityLineDetailBean.IntercityLineBean.StationsBean bean = all.get(i);
            if (bean.getBaiduLng() == 0 || bean.getBaiduLat() == 0) {
                continue;
            }
            MarkerOptions markerOptions = buildMarkerOptions(bean);
            if (baiduMap != null) {
                Overlay overlay = baiduMap.addOverlay(markerOptions);
                markerMap.put(bean.getSiteId(), (Marker) overlay);
            }
        }
    }

    /**
     * The icon is chosen in this order: the start station id, the end station id, then type 1 or 2
     * for the line's own stations, and otherwise the default icon. It also sets the user-station
     * and pass-through flags that showInfoWindow reads later. Each bitmap is kept in markerIcons
     * so onDestroy can recycle it.
     */
    private MarkerOptions buildMarkerOptions(IntercityLineDetailBean.IntercityLineBean.StationsBean bean) {
        //构建MarkerOption，用于在地图上添加Marker
        final ImageView img = new ImageView(this);


        img.setImageResource(R.drawable.map_on2);
        if (!StringUtils.isEmpty(beginStationId) && beginStationId.equals(bean.getSiteId())) { //起点
            img.setImageResource(R.drawable.map_station_on);
            bean.setUserStation(true);
            bean.setPassPt(false);
        } else if (!StringUtils.isEmpty(endStationId) && endStationId.equals(bean.getSiteId())) { //终点
            img.setImageResource(R.drawable.map_station_off);
            bean.setUserStation(true);
            bean.setPassPt(false);
        } else {
            if (bean.getType() == 1) { //上车站点
                img.setImageResource(R.drawable.iv_map_oval_middle);
            } else if (bean.getType() == 2) {//下车站点
                img.setImageResource(R.drawable.iv_map_oval_middle);
            }
            bean.setPassPt(true); //设置途经站点
            bean.setUserStation(false);
        }

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(img);
        markerIcons.add(bitmap);
        Bundle data = new Bundle();
        data.putSerializable("data", bean);
        double baidu_lat = bean.getBaiduLat();
        double baidu_lng = bean.getBaiduLng();
        LatLng point = new LatLng(baidu_lat, baidu_lng);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .extraInfo(data);
        //显示动画
        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        return option;
    }

    /**
     * 重写该生命周期方法
     */
    @Override
    public void onPause() {
        // The MapView is told about pause and resume so it can stop and restart with the activity.
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    /**
     * 重写该生命周期方法
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // Refreshes the order button label on every return to this screen, since the login state
        // it depends on may have changed in the meantime.
        updateOrderButton();
    }

    /**
     * 重写该生命周期方法
     */
    @Override
    protected void onDestroy() {
        // Unregisters the same receiver instance that registerPayReceiver registered in onCreate,
        // then destroys the map view and the route search and recycles every marker bitmap.
        super.onDestroy();
        unregisterReceiver(payReceiver);
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            routePlanSearch.destroy();
            mapView = null;
        }
        if (markerIcons != null && markerIcons.size() > 0) {
            for (BitmapDescriptor b : markerIcons) {
                b.recycle();
            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Location fixes replace the location field and update the my-location display; null fixes
        // are ignored.
        refreshHelper.init(context, false);
        refreshHelper.setOnLocationListener(new TicketDataLoader.OnLocationListener() {
            @Override
            public void onLocationReceived(BDLocation b) {
                if (b != null) {
                    location = b;
                    MapUtils.showMyLocation(mapView, baiduMap, b);
                }
            }
        });
    }

    /**
     * 重写该生命周期方法
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // A result for request code 2 with RESULT_OK refreshes the order button label; other
        // results need no action here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    updateOrderButton();
                }
                break;
        }
    }

    /**
     * 重写该方法，如果弹出面板，不将消息向下传递
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the panel is shown, a touch anywhere from the top of the window down to the
        // panel's top edge closes the panel and is consumed, so it never reaches the map or the
        // views beneath it.
        float pointY = ev.getY();
        boolean result = false;
        if (isPanelShown && pointY >= 0 && pointY <= bottomPanel.getTop()) {
            if ("RouteFragment".equals(sourcePage)) {
                sourcePage = null;
            }
            hideBottomPanel();
            result = true;
        } else
            result = super.dispatchTouchEvent(ev);
        return result;
    }

    /**
     * 创建站点列表动画
     */
    private LayoutAnimationController createListAnimation() {
        // Each row fades in while sliding in from one row width to the left over 200 ms. The 0.3
        // delay is a fraction of that duration, so each row starts 60 ms after the one before it.
        AnimationSet set = new AnimationSet(true);
        //透明动画
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        set.addAnimation(alpha);
        //平移动画
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(200);
        set.addAnimation(translate);
        return new LayoutAnimationController(set, 0.3f);
    }

    /**
     * 显示暂存的车站列表
     */
    final void showTempStationList() {
        // Applies the same width rule as showTempStations, but to tempStations instead of a list
        // passed in.
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        tempStationList.setLayoutManager(layoutManager);
        //设置适配
        final syvevo.zxbs.adapter.StationListAdapter topStationAdapter = new syvevo.zxbs.adapter.StationListAdapter(context, tempStations);
        tempStationList.setAdapter(topStationAdapter);
        topStationAdapter.notifyDataSetChanged();
        tempStationList.post(new Runnable() {
            @Override
            public void run() {
                int width = tempStationList.getMeasuredWidth() / layoutManager.getItemCount();
                int topStationMax = ScreenUtils.getScreenWidth(context) / width;
                int cnt = Math.min(topStationMax, layoutManager.getItemCount());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempStationList.getLayoutParams();
                if (cnt == layoutManager.getItemCount()) {
                    params.width = width * layoutManager.getItemCount();
                } else {
                    params.width = ScreenUtils.getScreenWidth(context);
                }
                tempStationList.setLayoutParams(params);
            }
        });
    }

    /**
     * 跳转到支付成功页面
     */
    final void openOrderSuccess() {
        startActivity(new Intent(context, OrderPaySuccessActivity.class));
    }

    /**
     * 显示支付结果提示
     */
    private void showResultDialog(String tip,
                                  String message,
                                  boolean result) {
        // Skipped once the activity is destroyed, because the payment broadcast can arrive after
        // that. The dialog cannot be dismissed with Back. The left button closes it and finishes
        // the screen only when sourcePage is set; the right button opens the success screen with
        // orderNo and then finishes.
        if (!destroyed) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, tip,
                    message, getResources().getString(R.string.click_ok), result);
            confirmDialog.show();
            confirmDialog.setCancelable(false);
            confirmDialog.setOnLeftClickListener(new ConfirmDialog.OnLeftClickListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                    if (sourcePage != null)
                        finish();
                }
            });
            confirmDialog.setOnRightClickListener(new ConfirmDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(context, OrderPaySuccessActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("tripType","10");
                    intent.putExtra("return", "return");
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 注册支付回调广播
     */
    private void registerPayReceiver() {
        //微信的广播：监听微信支付回调
        IntentFilter intentFilter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
        // Kept in a field so onDestroy can unregister the same instance; the permission argument
        // limits which senders can deliver this action.
        payReceiver = new WeixinCallBackBroadCast();
        // Only senders holding the app's signature permission (this app) can reach the receiver.
        registerReceiver(payReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * 微信支付回调
     */
    private class WeixinCallBackBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as -1 and goes to the default failure branch. Code 0
            // means success: with sourcePage "QuotationDetailActivity" it shows a success dialog,
            // otherwise it opens the success screen directly. Code -2 titles the dialog as a
            // cancellation, while -4 and all other codes use the failure title.
            int code = intent.getIntExtra("type", -1);
            switch (code) {
                case 0:
                    if ("QuotationDetailActivity".equals(sourcePage)) {
                        String success = getResources().getString(R.string.pay_success);
                        showResultDialog(success, getResources().getString(R.string.you_paied_order_number) + orderNo +
                                getResources().getString(R.string.pay_detail_tip), true);
                    } else {
                        openOrderSuccess();
                    }
                    break;
                case -4:
                    String fail = getResources().getString(R.string.pay_fail_tip);
                    showResultDialog(fail, getResources().getString(R.string.you_order_number) +
                            orderNo + getResources().getString(R.string.pay_fail_tip), false);
                    break;
                case -2:
                    String fail1 = getResources().getString(R.string.pay_cancel);
                    showResultDialog(fail1, getResources().getString(R.string.you_order_number) +
                            orderNo + getResources().getString(R.string.pay_fail_tip), false);
                    break;
                default:
                    String defaultFail = getResources().getString(R.string.pay_fail_tip);
                    showResultDialog(defaultFail, getResources().getString(R.string.you_order_number) +
                            orderNo + getResources().getString(R.string.pay_fail_tip), false);
                    break;
            }

        }
    }

    /**
     * 加载排班
     */
    private void loadSchedule() {
        // Requests this line's schedules by its lineCode.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("lineCode", lineId);
        httpClient.get(IApplication.SERVER_URL + "/app_lineInfo/getIntercitySchedule", requestParams, new
                RequestHandler(this, true) {
                    @Override
                    @SuppressWarnings("all")
                    protected void onRequestSuccess(String respString) {
                        JSONObject respAll = JSONObject.parseObject(respString);
                        String status = respAll.getString("status");
                        String message = respAll.getString("message");
                        //正常返回
                        if ("1".equals(status)) {
                            JSONArray resultArray = respAll.getJSONArray("result");
                            // A successful response with no result array leaves schedules
                            // untouched, so it stays null if this was the first load.
                            if (resultArray == null) return;
                            if (schedules == null) schedules = new ArrayList<>();
                            // The list object is reused and cleared, then filled in response order
                            // before it is split into months and turned into calendar pages. An
                            // exception part-way through is caught and logged, so the entries
                            // parsed before it stay in the list.
                            schedules.clear();
                            try {
                                for (int i = 0; i < resultArray.size(); i++) {
                                    JSONObject o = resultArray.getJSONObject(i);
                                    IntercityLineScheduleBean intercityLineScheduleBean
                                            = JSON.toJavaObject(o, IntercityLineScheduleBean.class);
                                    schedules.add(intercityLineScheduleBean);
                                }
                                //按月份拆分排班
                                loadMonthSchedules();
                                //创建日历
                                buildMonthPages();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.doToast(context, message);
                        }
                    }
                });
    }
}
