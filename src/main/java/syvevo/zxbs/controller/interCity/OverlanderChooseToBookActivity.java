/*
 * Shows one intercity bus line on a Baidu map and lets a logged-in user pick a departure day and a
 * ticket count, then book and pay. On create it loads the line details. The handler for that reply
 * marks the boarding and alighting stops, adds markers, plans a route and fills both station
 * lists, then asks for the schedule. The sorted schedule is split into up to three month pages of
 * a calendar inside a slide-up booking panel; a day tap sets the selected schedule, the unit price
 * and the count. The order button checks login, day, count and the disclaimer before booking. A
 * booked order opens a payment choice: WeChat results return by broadcast, Alipay results through
 * MainHandler, and closing the dialog without a choice cancels the order.
 */
package syvevo.zxbs.controller.interCity;

import syvevo.lib.LibApplication;
import syvevo.lib.util.DateUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.adapter.ScheduleAdapter;
import syvevo.zxbs.adapter.StationAdapter;
import syvevo.zxbs.adapter.WeekAdapter;
import syvevo.zxbs.beans.IntercityLineDetailBean;
import syvevo.zxbs.beans.IntercityLineScheduleBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.controller.bus.BaiduPanoramaActivity;
import syvevo.zxbs.controller.bus.OrderPaySuccessActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.PriceFormatUtil;
import syvevo.zxbs.utils.Result;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.ViewUtils;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.PaymentChoicesDialog;
import syvevo.zxbs.view.ReceiveCouponShareView;
import syvevo.zxbs.view.TitleBarView;

import android.animation.ObjectAnimator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 城际线路购票页面
public class OverlanderChooseToBookActivity extends BaseActivity {

    /*
     * 车票张数默认值
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Passed to ViewPager.setOffscreenPageLimit; keeping two pages on each side of the current one
     * means all of the at most three month pages stay created while swiping.
     */
    private static final int PAGE_LIMIT = 2;

    private static final int MONTH_COUNT = 2;

    RelativeLayout contentLayout;// 日历选择布局
    LinearLayout bookingPanelBg;// 购票面板背景布局
    private LinearLayout dateChooseLayout;
    LinearLayout dateChooseWrapLayout;
    private LinearLayout priceLayout;
    LinearLayout stationsContentLayout;
    private LinearLayout orderOkLayout;// 选择车次后的提交按钮布局
    FrameLayout stationsContainer;
    /**
     * Shows the full station list (tempStations), apart from stationsRecyclerView, which shows
     * whatever stationItems holds.
     */
    RecyclerView tempStationsRecyclerView;

    private ImageView userLocationView;// 回到用户位置的按钮

    View verLineView;

    ImageView leftArrow;// viewpager滑动到最左边的箭头
    ImageView rightArrow;// viewpager滑动到最右边的箭头
    private ReceiveCouponShareView shareView;
    ViewPager viewPager;
    ImageView handleImage;
    private TextView yearMonthView;
    private TextView orderOkView;
    TextView walkingDistanceView;
    TextView getOnView;
    private TextView orderAmountView;
    ImageView panoramaView;
    private ImageView closeView;

    private RecyclerView stationsRecyclerView;
    private FullyLinearLayoutManager stationLayoutManager;
    StationAdapter stationAdapter;
    /**
     * The backing list handed to stationAdapter in initData; showStations clears and refills this
     * same list object, so the adapter keeps seeing it without being rebound.
     */
    private List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stationItems;

    FrameLayout.LayoutParams mapLayoutParams;

    /**
     * Stations of the loaded line as returned by the line info request; null until
     * LineInfoResponseHandler runs, and getSelectedStations returns an empty list while it is
     * null.
     */
    List<IntercityLineDetailBean.IntercityLineBean.StationsBean> allStations;
    /**
     * Set to the very same list object as allStations once the line loads, so flags written
     * through either reference are seen through both.
     */
    List<IntercityLineDetailBean.IntercityLineBean.StationsBean> tempStations;
    /**
     * 地图覆盖物集合
     */
    Map<String, Marker> stationMarkers;
    /**
     * Every marker icon built in createMarkerOptions is kept here so onDestroy can recycle it.
     */
    private List<BitmapDescriptor> markerIcons;
    private MyPagerAdapter pagerAdapter;// viewpager适配器

    /**
     * Filled in month order by createMonthPage; pagerAdapter reads the page count and the page
     * views straight from this list.
     */
    private List<LinearLayout> pages;// 各月日历分页
    ScheduleAdapter scheduleAdapter;
    IApplication application;
    /**
     * Set in onCreate to 56 percent of the screen height.
     */
    int panelHeight;
    /**
     * Collapsed height of stationsContainer in pixels, set to 90 dp by TitleBarPostRunnable.
     */
    int stationsHeightPull;
    /**
     * Expanded height of stationsContainer in pixels; it stays 0 until TitleBarPostRunnable has
     * run.
     */
    int stationsHeightPush = 0;
    /**
     * Date string of the first schedule entry in the first month; firstDate, secondDate and
     * thirdDate feed the year-month title when the matching page is selected.
     */
    private String firstDate;
    private String secondDate;
    ImageView addTicketView;
    private List<String> weekNames;


    /**
     * Schedule entries sorted by date; null means not loaded yet, which isScheduleEmpty treats as
     * a reason to request it.
     */
    List<IntercityLineScheduleBean> scheduleList;
    private List<IntercityLineScheduleBean> firstMonthSchedules;
    private List<IntercityLineScheduleBean> secondMonthSchedules;
    private List<IntercityLineScheduleBean> thirdMonthSchedules;
    private String thirdDate;
    String orderId;// 订单id
    String payInfo;
    /**
     * Private "check" preferences holding the server time offset under "deValue" and the
     * disclaimer flag under DISCLAIMER_READ.
     */
    private SharedPreferences checkPrefs;
    /**
     * Date of the chosen day, passed to each new ScheduleAdapter so a rebuilt calendar can mark
     * the same day again.
     */
    String selectedDate;
    ImageView delView;
    /**
     * Time of the last click that isDoubleClick accepted. The order button, the day cells and the
     * info window share it, so a click on one within 500 ms of an accepted click on another is
     * ignored as well.
     */
    private long lastClickTime = 0;
    private RoutePlanSearch routePlanSearch;
    /**
     * Station coordinates in list order; collectRoutePoints appends to it, planRoute reads its
     * ends and middle points, and the route result draws a line through all of them.
     */
    private List<LatLng> routeLatLngs;
    private MapView mapView;
    IntercityLineDetailBean lineDetail;
    TextView ticketNumberView;
    private String lineId;// 线路id
    /**
     * Boarding and alighting station ids, taken from the intent extras, or from the line itself
     * when no begin id was passed.
     */
    String beginStationId;
    String endStationId;
    String fragmentTag;
    /**
     * Price of one ticket on the selected day; it stays 0 until a day is tapped, so updatePrice
     * shows 0.0 until then.
     */
    BigDecimal unitPrice = new BigDecimal(DEFAULT_VALUE);// 单价
    IntercityLineScheduleBean selectedSchedule;// 当前选中的日历数据
    int selectedIndex = DEFAULT_VALUE;
    /**
     * False only from a successful booking reply until a payment choice or a payment result;
     * PaymentDismissListener cancels the order when the dialog closes while it is still false.
     */
    boolean payFinished = true;// 是否支付完成
    /**
     * Changed when the show and hide animations start, not when they end, so the back key and
     * outside touches act on the target state at once.
     */
    private boolean bookingPanelShown;// 是否显示购票面板
    private WeixinCallBackBroadCast weixinCallBackReceiver;
    /**
     * Both handlers are built on the main looper, so their messages run on the UI thread where the
     * map and views are touched.
     */
    Handler stationHandler = new StationInfoHandler(this);
    int pendingPosition;

    /**
     * Day cell chosen last, kept so the next tap can restore its look before another cell is
     * highlighted.
     */
    View tempView;
    BaiduMap baiduMap;
    int selectedMarkerIndex = DEFAULT_VALUE;

    LineDataLoader locationHelper = new LineDataLoader();
    Handler mainHandler = new MainHandler(this);

    BDLocation currentLocation;
    /**
     * One info-window layout reused for every station; its texts are filled before each bitmap
     * snapshot is taken in showStationWindow.
     */
    private View markerView;
    TextView stationNameView;
    /**
     * Station whose info window is shown or about to be shown; set in delayShowStation, read by
     * the panorama click and map click, cleared when MainHandler hides the window.
     */
    IntercityLineDetailBean.IntercityLineBean.StationsBean selectedStation;
    /**
     * Ticket count; the plus and minus buttons keep it between 0 and maxTicketNumber, and a day
     * tap clamps it to at least 1.
     */
    int ticketNumber;
    DialogFragment disclaimerFragment;

    /**
     * Unit price times ticketNumber as a double, recomputed in updatePrice.
     */
    private double totalPrice;

    /**
     * Exposes a view's layout height as a "height" property, so ObjectAnimator can find getHeight
     * and setHeight by that name when animating stationsContainer; the view must already have
     * layout params.
     */
    private static class ViewHeightHolder {
        private View view;

        public ViewHeightHolder(View view) {
            this.view = view;
        }

        public int getHeight() {
            return view.getLayoutParams().height;
        }

        public void setHeight(int height) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

    /**
     * Static entry points that forward to private instance methods; the nested static handlers and
     * listeners call them with the activity as first argument.
     */
    static void access$6500(OverlanderChooseToBookActivity activity,
            IntercityLineDetailBean.IntercityLineBean.StationsBean station) {
        activity.delayShowStation(station);
    }

    static void access$6600(OverlanderChooseToBookActivity activity, View view) {
        activity.selectDayCell(view);
    }

    static void access$6700(OverlanderChooseToBookActivity activity, LatLng latLng,
            IntercityLineDetailBean.IntercityLineBean.StationsBean station) {
        activity.showStationWindow(latLng, station);
    }

    static void access$6800(OverlanderChooseToBookActivity activity, String title, String message,
            boolean isSuccess) {
        activity.showPayResult(title, message, isSuccess);
    }

    static void access$6900(OverlanderChooseToBookActivity activity, List stations, boolean showAnim) {
        activity.showStations(stations, showAnim);
    }

    static void access$9600(OverlanderChooseToBookActivity activity, View view) {
        activity.resetDayCell(view);
    }

    static void access$9700(OverlanderChooseToBookActivity activity, List stations) {
        activity.collectRoutePoints(stations);
    }

    static void access$10600(OverlanderChooseToBookActivity activity, List stations) {
        activity.showTempStationList(stations);
    }

    static void access$11000(OverlanderChooseToBookActivity activity, String totalPrice) {
        activity.showPaymentChoices(totalPrice);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.over_lander_choose_to_book_layout);
        // Example: 0.56 × 1920 = 1075.2, which the int cast cuts to 1075 px.
        panelHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.56);
        application = (IApplication) getApplication();
        checkPrefs = getSharedPreferences("check", MODE_PRIVATE);
        ticketNumber = DEFAULT_VALUE;
        // On KitKat and later the status bar turns translucent and the content draws beneath it,
        // which is why setTitleBarMargin later pushes the title bar down by the status bar height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initStatusBar();
        // Order matters. The payment receiver is registered first. Views must exist before
        // initData fills adapters and the pager. initData reads lineId and creates stationAdapter
        // before bindListeners attaches to it, and loadLineInfo runs last with that lineId.
        registerWeixinReceiver();
        initViews();
        initData();
        bindListeners();
        initUser();
        loadLineInfo(lineId);
    }

    private void initData() {
        stationItems = new ArrayList<>();
        // The adapter wraps stationItems itself, so later in-place changes to that list appear
        // after notifyDataSetChanged.
        stationAdapter = new StationAdapter(this, stationItems);
        stationsRecyclerView.setAdapter(stationAdapter);
        bookingPanelShown = false;
        Intent intent = getIntent();
        // The station id extras may be null; LineInfoResponseHandler then fills both from the line
        // details.
        lineId = intent.getStringExtra("lineId");
        beginStationId = intent.getStringExtra("bstationId");
        endStationId = intent.getStringExtra("estationId");
        pages = new ArrayList<>();
        firstMonthSchedules = new ArrayList<>();
        secondMonthSchedules = new ArrayList<>();
        thirdMonthSchedules = new ArrayList<>();
        routeLatLngs = new ArrayList<>();
        markerIcons = new ArrayList<>();
        initPager();
        weekNames = Arrays.asList(getResources().getString(R.string.week_1),
                getResources().getString(R.string.week_2),
                getResources().getString(R.string.week_3),
                getResources().getString(R.string.week_4),
                getResources().getString(R.string.week_5),
                getResources().getString(R.string.week_6),
                getResources().getString(R.string.week_7));
        // currentLocation was set in initMap, which initViews ran earlier; a zero latitude or
        // longitude counts as no location and leaves the button hidden.
        if (currentLocation != null) {
            if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0)
                userLocationView.setVisibility(View.VISIBLE);
        }
        // Both buttons start with the disabled image for 0 tickets; their click listeners still
        // run, and updateTicketViews picks each image from the current count and limit.
        addTicketView.setImageResource(R.drawable.iv_disable_add);
        addTicketView.setTag(R.drawable.iv_disable_add);
        delView.setImageResource(R.drawable.iv_disable_del);
        delView.setTag(R.drawable.iv_disable_del);
        ticketNumberView.setText("" + ticketNumber);
    }

    /**
     * Posting with no delay runs the scroll after the current layout pass, once the new items are
     * laid out.
     */
    private void scrollList(final RecyclerView recyclerView, final boolean isSmooth) {
        recyclerView.postDelayed(new ScrollStationsRunnable(this, recyclerView, isSmooth), 0);
    }

    /**
     * The layout animation is set before the notify so the rebound items play the staggered entry.
     */
    final void showStationListAnimated() {
        LayoutAnimationController animationController = createLayoutAnimation();
        stationsRecyclerView.setLayoutAnimation(animationController);
        stationAdapter.notifyDataSetChanged();
    }

    /**
     * 展开站点列表
     */
    final void expandStationList() {
        // The handle's tag holds its drawable id and doubles as the list state: iv_station_push
        // means expanded and iv_station_pull means collapsed. toggleStationPanel,
        // expandStationsIfPushed and the handle click read it.
        handleImage.setImageResource(R.drawable.iv_station_push);
        handleImage.setTag(R.drawable.iv_station_push);

        // Animates the container height from the collapsed to the expanded value over 200 ms
        // through ViewHeightHolder; the listener added after start still receives the end event,
        // since that comes on a later frame.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new ViewHeightHolder(stationsContainer), "height", stationsHeightPull, stationsHeightPush);
        objectAnimator.setDuration(200).start();
        objectAnimator.addListener(new ExpandAnimatorListener(this));

    }

    /**
     * 收起站点到底部
     */
    final void collapseStationList() {

        handleImage.setImageResource(R.drawable.iv_station_pull);
        handleImage.setTag(R.drawable.iv_station_pull);

        // Reverse run over 200 ms; CollapseAnimatorListener then resets the height to WRAP_CONTENT
        // so the container fits what is left in it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new ViewHeightHolder(stationsContainer), "height", stationsHeightPush, stationsHeightPull);
        objectAnimator.setDuration(200).start();
        objectAnimator.addListener(new CollapseAnimatorListener(this));
    }

    /*
    * 初始化viewpage
    * */
    private void initPager() {
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 2 and at most three pages, no month page is destroyed and re-created
        // during a swipe.
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
    }

    /*
    * 绑定事件监听
    * */
    private void bindListeners() {
        // All listeners attach after initData, because stationAdapter, routePlanSearch and
        // baiduMap must already exist.
        closeView.setOnClickListener(new CloseClickListener(this));

        delView.setOnClickListener(new DelTicketClickListener(this));
        addTicketView.setOnClickListener(new AddTicketClickListener(this));

        stationAdapter.setOnItemClickListener(new StationItemClickListener(this));

        handleImage.setOnClickListener(new HandleClickListener(this));

        viewPager.setOnPageChangeListener(new myOnPageChangeListener());// 左右滑动

        // Marker taps open a station's info window, map taps hide it, and touches drop a hide
        // message still queued.
        baiduMap.setOnMarkerClickListener(new StationMarkerClickListener(this));
        baiduMap.setOnMapTouchListener(new MapTouchListener(this));

        baiduMap.setOnMapClickListener(new MapClickListener(this));

        baiduMap.setOnMapStatusChangeListener(new MapStatusChangeListener(this));
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener(this));

        // 左右箭头的点击事件
        leftArrow.setOnClickListener(new LeftArrowClickListener(this));
        rightArrow.setOnClickListener(new RightArrowClickListener(this));

        dateChooseLayout.setOnClickListener(new ChooseDateClickListener(this));

        orderOkLayout.setOnClickListener(new OrderOkClickListener(this));

        userLocationView.setOnClickListener(new UserLocationClickListener(this));
    }

    /**
     * Shown instead of booking until the "read" flag is stored; DisclaimerKnowClickListener books
     * after closing it, and disclaimerFragment keeps the reference that DisclaimerCancelRunnable
     * clears.
     */
    final void showDisclaimer() {
        disclaimerFragment = new DisclaimerDialogFragment();
        disclaimerFragment.show(getFragmentManager(), "");
    }

    /**
     * When the list is expanded, the rows go back to only the begin and end stations; the
     * container height is not changed here.
     */
    final void expandStationsIfPushed() {
        if ((int) handleImage.getTag() == R.drawable.iv_station_push) {
            showStations(getSelectedStations(), true);
        }
    }

    /**
     * 当前线路有无车次可用
     */
    final boolean isScheduleEmpty() {
        // Has side effects beyond the answer. A null list starts requestSchedule and reports
        // empty, so callers stop until the schedule arrives. A loaded empty list shows a toast
        // and, for a logged-in user, disables the order button; a non-empty list enables it again.
        if (scheduleList == null) {
            requestSchedule();
            return true;
        }

        if (scheduleList.size() == 0) {
            ToastUtil.doToast(context, "该线路暂时没有排班，请稍后重试");
            if (IApplication.userInfor != null)
                orderOkLayout.setEnabled(false);
            return true;
        }

        if (IApplication.userInfor != null)
            orderOkLayout.setEnabled(true);
        return false;
    }

    /**
     * 调起支付选择框
     *
     * @param totalPrice 总价
     */
    private void showPaymentChoices(String totalPrice) {
        // The dialog is opened from a network callback, so an activity that is already finishing
        // skips it.
        if (isFinish) return;

        PaymentChoicesDialog choicesDialog = new PaymentChoicesDialog();
        Bundle bundle = new Bundle();
        // The total from the booking reply is shown as PriceFormatUtil formats it.
        bundle.putString("price", PriceFormatUtil.format(totalPrice, 1));
        choicesDialog.setArguments(bundle);
        choicesDialog.show(getFragmentManager(), "");

        // Both choice listeners set payFinished to true before asking for payment data, so a
        // dismiss that follows a choice does not cancel the order; a dismiss with no choice first
        // does.
        choicesDialog.setOnSelectListener(new PaymentSelectListener(this));
        choicesDialog.setOnConfirmListener(new PaymentConfirmListener(this));
        choicesDialog.setOnDismissListener(new PaymentDismissListener(this));

    }

    /**
     * 取消当前订单
     */
    final void cancelOrder() {
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // orderId is the one stored from the last successful booking reply.
        params.put("orderId", orderId);

        httpClient.post(IApplication.SERVER_URL + "/app_book/intercityLineCancelOrder", params, new CancelOrderResponseHandler(this, context, false));
    }

    /**
     * 收起/展开站点列表
     */
    final void toggleStationPanel() {
        // Does nothing while the booking panel is up. Otherwise it swaps the list content for the
        // state the handle is about to enter: all stations when now collapsed, begin and end
        // stations when now expanded. HandleClickListener runs the height animation afterwards.
        if (bookingPanelBg.getVisibility() == View.VISIBLE) return;

        int tag = (int) handleImage.getTag();
        if (tag == R.drawable.iv_station_pull) {
            showStations(tempStations, true);
        } else if (tag == R.drawable.iv_station_push) {
            showStations(getSelectedStations(), true);
        }
    }

    //解决多次点击造成重复操作问题
    private boolean isDoubleClick() {
        boolean isDoubleClick = false;
        // 两次点击小于500ms 也算 双击
        long deltaMills = 500;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example: an accepted click at 1000 ms stores 1000; a click at 1300 ms is a repeat and
        // does not move the stamp, so one at 1600 ms is accepted. A negative gap, from a clock set
        // back, counts as a new click.
        if (timeD >= 0 && timeD <= deltaMills) {
            isDoubleClick = true;
        } else {
            lastClickTime = currentTime;
        }
        return isDoubleClick;
    }

    /**
     * 下单方法
     */
    final void bookTicket() {
        // Posts the line, day, price, count and optional station ids; the reply goes to
        // BookResponseHandler. OrderOkClickListener checks the day and count before it gets here,
        // either directly or through the disclaimer.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", lineId);
        if (selectedSchedule != null) {
            params.put("date", selectedSchedule.getDate());
            params.put("price", selectedSchedule.getPrice());
        }
        // The count is always sent; the date and price only when a day is selected.
        params.put("num", ticketNumber);

        if (beginStationId != null)
            params.put("bstationId", beginStationId);

        if (endStationId != null)
            params.put("estationId", endStationId);

        httpClient.post(IApplication.SERVER_URL + "/app_book/bookIntercityLine", params, new BookResponseHandler(this, this, true));
    }

    /**
     * 显示下单错误提示
     *
     * @param errorCode 错误码
     */
    private void showErrorDialog(String errorCode) {
        // BookResponseHandler calls this only for a code whose message is non-empty, so the dialog
        // never shows a blank text from this path.
        String message = getErrorMessage(errorCode);

        final ConfirmDialog messageDialog = new ConfirmDialog(context, null,
                message, "确认", true);

        messageDialog.show();

        messageDialog.setOnConfirmListener(new ErrorDialogConfirmListener(this, messageDialog));
    }

    @android.support.annotation.NonNull
    private String getErrorMessage(String errorCode) {
        // Codes "1" to "7" map to string resources; any other code yields the empty string, which
        // BookResponseHandler uses to fall back to the server's own message.
        String message = "";

        switch (errorCode) {
            case "1":
                message = getResources().getString(R.string.purchase_ticket_tip);
                break;
            case "2":
                message = getResources().getString(R.string.classes_invalid);
                break;
            case "3":
                message = getString(R.string.purchase_ticket_tip_1);
                break;
            case "4":
                message = getString(R.string.route_error);
                break;
            case "5":
                message = getString(R.string.system_error);
                break;
            case "6":
                message = getString(R.string.invalid_coupon);
                break;
            case "7":
                message = getString(R.string.not_in_buy_time);
                break;
        }
        return message;
    }

    /**
     * 显示面板试图
     */
    final void showBookingPanel() {
        // Does nothing before the line details arrive. The date button wrapper is hidden while the
        // panel is up and shown again by HidePanelAnimatorListener.
        if (lineDetail == null) return;
        contentLayout.setVisibility(View.VISIBLE);
        dateChooseWrapLayout.setVisibility(View.INVISIBLE);
        bookingPanelBg.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300); // 多少毫秒
        bookingPanelBg.setAnimation(alpha);
        alpha.start();
        bookingPanelShown = true;
        // Slides the panel up from its own height below its place to 0 over 300 ms, next to the
        // 300 ms background fade.
        ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout,
                "translationY", contentLayout.getHeight(), 0);
        oa.setDuration(300);
        oa.start();

    }

    /**
     * Expects a dash-separated string with at least three parts and shows the first as the year
     * and the second as the month, each followed by its resource word; anything shorter leaves the
     * title as it is.
     */
    private void updateYearMonth(String firstDate) {
        if (firstDate != null) {
            String[] yearMonth = firstDate.split("-");
            if (yearMonth != null && yearMonth.length >= 3) {
                yearMonthView.setText(yearMonth[0] + getResources().getString(R.string.year) + yearMonth[1] + getResources().getString(R.string.month));
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        dateChooseLayout = (LinearLayout) findViewById(R.id.ll_choose_date);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_data_content);
        // initMap sets baiduMap, routePlanSearch and currentLocation, which initData and
        // bindListeners read later.
        initMap();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and not added to the view tree here; it is only rendered into
        // info-window bitmaps.
        markerView = inflater.inflate(R.layout.route_map_station_marker2, null);
        stationNameView = (TextView) markerView.findViewById(R.id.tv_station_name);
        getOnView = (TextView) markerView.findViewById(R.id.tv_get);
        walkingDistanceView = (TextView) markerView.findViewById(R.id.tv_walking_distance);
        panoramaView = (ImageView) markerView.findViewById(R.id.iv_panorama);
        walkingDistanceView.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
        walkingDistanceView.setVisibility(View.VISIBLE);
        leftArrow = (ImageView) findViewById(R.id.iv_left);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        yearMonthView = (TextView) findViewById(R.id.tv_year_month);
        orderAmountView = (TextView) findViewById(R.id.tv_order_amount);
        orderOkView = (TextView) findViewById(R.id.tv_order_ok);
        bookingPanelBg = (LinearLayout) findViewById(R.id.ll_view_bg);
        stationsRecyclerView = (RecyclerView) findViewById(R.id.mlv_stations);
        stationLayoutManager = new FullyLinearLayoutManager(this);
        stationsRecyclerView.setLayoutManager(stationLayoutManager);
        stationsContainer = (FrameLayout) findViewById(R.id.fl_content);
        handleImage = (ImageView) findViewById(R.id.img_handle);
        // The handle starts in the collapsed state, and its tag must be set before any code casts
        // it to int.
        handleImage.setImageResource(R.drawable.iv_station_pull);
        handleImage.setTag(R.drawable.iv_station_pull);
        tempStationsRecyclerView = (RecyclerView) findViewById(R.id.mlv_temp_stations);
        orderOkLayout = (LinearLayout) findViewById(R.id.ll_order_ok);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price_content);
        stationsContentLayout = (LinearLayout) findViewById(R.id.ll_stations_content);
        dateChooseWrapLayout = (LinearLayout) findViewById(R.id.ll_choose_date_wrap);
        verLineView = findViewById(R.id.vw_ver_line);
        userLocationView = (ImageView) findViewById(R.id.iv_user_location);
        delView = (ImageView) findViewById(R.id.iv_del);
        ticketNumberView = (TextView) findViewById(R.id.tv_ticket_number);
        addTicketView = (ImageView) findViewById(R.id.iv_add);
        closeView = (ImageView) findViewById(R.id.iv_close);
        // The share view is built once with its title and QQ option hidden.
        if (shareView == null) {
            shareView = new ReceiveCouponShareView(this);
            shareView.setTitleVisible(false);
            shareView.setQqVisible(false);
        }
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_bar);
        titleBarView.setRightImageResuoce(R.drawable.iv_need_know);

        titleBarView.setTitles(getString(R.string.overlander_title), null);
        titleBarView.setOnComeBackClickListener(new ComeBackClickListener(this));
        titleBarView.setOnShareClickListener(new ShareClickListener(this));
        setTitleBarMargin(titleBarView);
    }

    /**
     * On KitKat and later, adds the status bar height as top margin. The station list heights are
     * computed in a post once the title bar is laid out; below KitKat that post is not made and
     * stationsHeightPull and stationsHeightPush keep their initial values.
     */
    private void setTitleBarMargin(final TitleBarView titleBarView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(context);
            titleBarView.setLayoutParams(layoutParams);

            stationsContentLayout.post(new TitleBarPostRunnable(this, titleBarView));
        }
    }

    /**
     * 初始化地图控件
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.bai_du_map);
        baiduMap = mapView.getMap();
        // One route search instance for the activity's life, destroyed in onDestroy.
        routePlanSearch = RoutePlanSearch.newInstance();
        // The application's last location; it may be null.
        currentLocation = ((LibApplication) getApplication()).mLocation;
        MapUtils.initMapView(mapView, baiduMap, currentLocation);
        MapUtils.setZoom(baiduMap, 15);
    }


    /**
     * 重写返回，隐藏预定面板
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the booking panel is shown, back closes it and is consumed; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && bookingPanelShown) {

            if ("RouteFragment".equals(fragmentTag)) {
                fragmentTag = null;
            }

            hideBookingPanel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 隐藏预定面板
     */
    final void hideBookingPanel() {
        // The background fades out over 200 ms and the panel slides down by its height over 300
        // ms; the views become GONE only in HidePanelAnimatorListener when the slide ends.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);
        bookingPanelBg.setAnimation(alpha);
        alpha.start();
        // Cleared before the animation so dispatchTouchEvent and onKeyDown stop intercepting at
        // once.
        bookingPanelShown = false;
        ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout,
                "translationY", 0, contentLayout.getHeight());
        oa.setDuration(300);
        oa.start();
        oa.addListener(new HidePanelAnimatorListener(this));
    }

    /**
     * 加载线路信息
     *
     * @param lineId 线路id
     */
    private void loadLineInfo(String lineId) {
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();

        // The server parameter is called lineCode though the value is the line id from the intent;
        // requestSchedule sends it the same way.
        params.put("lineCode", lineId);

        httpClient.get(IApplication.SERVER_URL + "/app_lineInfo/getIntercityLine", params,
                new LineInfoResponseHandler(this, this, true));
    }

    /**
     * 显示临时站点
     *
     * @param tempStations 临时站点集合
     */
    private void showTempStationList(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> tempStations) {

        // A fresh layout manager and adapter on each call; the posted runnable sizes the list
        // width once it is laid out.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        tempStationsRecyclerView.setLayoutManager(linearLayoutManager);

        StationAdapter stationAdapter = new StationAdapter(context, tempStations);
        tempStationsRecyclerView.setAdapter(stationAdapter);
        stationAdapter.notifyDataSetChanged();

        tempStationsRecyclerView.post(new TempStationsLayoutRunnable(this, linearLayoutManager, tempStations));
    }

    /**
     * 返回给定的起点站和终点站，并标记各站点的选择类型
     */
    @android.support.annotation.NonNull
    final List<IntercityLineDetailBean.IntercityLineBean.StationsBean> getSelectedStations() {
        // Walks allStations once, so the result keeps line order rather than begin-then-end order.
        // It also tags every station: -1 for the begin station, 1 for the end station and 0 for
        // the rest. The result is empty when either id is empty or the stations are not loaded.
        List<IntercityLineDetailBean.IntercityLineBean.StationsBean> selectedStations = new ArrayList<>();
        if (StringUtils.isNotEmpty(beginStationId) && StringUtils.isNotEmpty(endStationId) && allStations != null) {
            for (IntercityLineDetailBean.IntercityLineBean.StationsBean station : allStations) {
                if (beginStationId.equals(station.getSiteId())) {

                    // The contains check keeps one station object from being added twice if it
                    // appears twice in allStations.
                    if (!selectedStations.contains(station))
                        selectedStations.add(station);

                    station.setChooseStationType(-1);
                } else if (endStationId.equals(station.getSiteId())) {

                    if (!selectedStations.contains(station))
                        selectedStations.add(station);

                    station.setChooseStationType(1);
                } else {
                    station.setChooseStationType(0);
                }
            }
        }
        return selectedStations;
    }

    private void showStations(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> selectedStations, boolean showAnim) {
        // The shared list is cleared before the empty check, so a null or empty input leaves
        // stationItems empty.
        stationItems.clear();
        if (selectedStations == null || selectedStations.size() == 0)
            return;
        stationItems.addAll(selectedStations);

        stationAdapter.notifyDataSetChanged();

        // showAnim decides whether the posted scroll also sets the entry layout animation.
        scrollList(stationsRecyclerView, showAnim);
    }

    private void delayShowStation(IntercityLineDetailBean.IntercityLineBean.StationsBean station) {
        // Stations with a zero coordinate have no marker and are skipped. Otherwise
        // selectedStation is set at once and StationInfoHandler moves the map 200 ms later.
        if (station == null) return;
        if (station.getBaiduLng() == 0 || station.getBaiduLat() == 0) return;
        if (stationHandler != null) {
            selectedStation = station;
            stationHandler.
                    sendMessageDelayed(stationHandler.obtainMessage(0, station), 200);
        }
    }

    /**
     * 标记上下车点
     */
    private void markBoardingStops(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> allStations) {
        // Clears every type to 0, then sets type 1 on the first station matching the line's begin
        // id and type 2 on the first matching its end id; each loop stops at its first match.
        // lineDetail must be set before the call, and these types pick the zoom and label in
        // StationInfoHandler.
        resetStationTypes(allStations);
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean station : allStations) {
            IntercityLineDetailBean.IntercityLineBean intercityLineBean = lineDetail.getIntercityLine();
            if (intercityLineBean != null && StringUtils.isNotEmpty(intercityLineBean.getBstationId())
                    && intercityLineBean.getBstationId().equals(station.getSiteId())) {
                station.setType(1);
                break;
            }
        }

        for (IntercityLineDetailBean.IntercityLineBean.StationsBean station : allStations) {
            IntercityLineDetailBean.IntercityLineBean intercityLineBean = lineDetail.getIntercityLine();
            if (intercityLineBean != null && StringUtils.isNotEmpty(intercityLineBean.getEstationId())
                    && intercityLineBean.getEstationId().equals(station.getSiteId())) {
                station.setType(2);
                break;
            }
        }
    }

    private void resetStationTypes(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> allStations) {
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean bean : allStations) {
            bean.setType(0);
        }
    }


    final void updateMonthTabs() {
        // Pages are built in month order, and initScheduleData fills a third month only after a
        // second month ended early, so page indexes follow month indexes. The right arrow shows
        // when a second or third month has entries.
        if (firstMonthSchedules.size() > 0) {
            createMonthPage(0);
        }
        if (secondMonthSchedules.size() > 0) {
            createMonthPage(1);
        }
        if (thirdMonthSchedules.size() > 0) {
            createMonthPage(2);
        }

        if ((thirdMonthSchedules != null && thirdMonthSchedules.size() > 0) ||
                (secondMonthSchedules != null && secondMonthSchedules.size() > 0))
            rightArrow.setVisibility(View.VISIBLE);
        else rightArrow.setVisibility(View.GONE);

    }

    final void initScheduleData() {
        // Splits the sorted list into consecutive month runs and keeps each run's first date; with
        // a null or empty list nothing is split and the title uses the old firstDate, if there is
        // one.
        if (scheduleList != null && scheduleList.size() > 0) {
            // 获取当前月的数据
            int secondMonthStartIndex = fillFirstMonth(scheduleList);
            int thirdMonthStartIndex;
            // When the first month runs to the end of the list, the third start is set to the size
            // so nothing is left for a third month.
            if (secondMonthStartIndex < scheduleList.size()) {
                thirdMonthStartIndex = fillSecondMonth(scheduleList, secondMonthStartIndex);
            } else {
                thirdMonthStartIndex = scheduleList.size();
            }
            if (thirdMonthStartIndex < scheduleList.size()) {
                fillThirdMonth(scheduleList, thirdMonthStartIndex);
            }
            if (firstMonthSchedules.size() > 0) {
                firstDate = firstMonthSchedules.get(0).getDate();
            }
            if (secondMonthSchedules.size() > 0) {
                secondDate = secondMonthSchedules.get(0).getDate();
            }
            if (thirdMonthSchedules.size() > 0) {
                thirdDate = thirdMonthSchedules.get(0).getDate();
            }
        }

        updateYearMonth(firstDate);
    }

    /**
     * Collects the run of entries from the start index that share the start entry's month; entries
     * after that run get no page.
     */
    private void fillThirdMonth(final List<IntercityLineScheduleBean> scheduleList, int firstMonthEndIndex) {
        int len = scheduleList.size();
        String month = scheduleList.get(firstMonthEndIndex).getDate().substring(5, 7);
        thirdMonthSchedules.clear();
        for (int i = firstMonthEndIndex; i < len; i++) {
            String m = scheduleList.get(i).getDate().substring(5, 7);
            if (month.equals(m)) {
                thirdMonthSchedules.add(scheduleList.get(i));
            } else {
                break;
            }
            month = m;
        }
    }

    /**
     * Collects the second month's run and returns the index where it ended. Example: months 03,
     * 04, 04, 05 with a start of 1 return 3; a run reaching the end returns the size.
     */
    private int fillSecondMonth(final List<IntercityLineScheduleBean> scheduleList, int firstMonthEndIndex) {
        int len = scheduleList.size();
        String month = scheduleList.get(firstMonthEndIndex).getDate().substring(5, 7);
        secondMonthSchedules.clear();
        for (int i = firstMonthEndIndex; i < scheduleList.size(); i++) {
            String m = scheduleList.get(i).getDate().substring(5, 7);
            if (month.equals(m)) {
                secondMonthSchedules.add(scheduleList.get(i));
            } else {
                return i;
            }
            month = m;
        }
        return len;
    }

    /**
     * Example: months 03, 03, 04 give a first month of indexes 0 and 1 and return 2. If every
     * entry shares one month the return is the list size, so nothing is left for later months.
     * Needs a non-empty list with the month at characters 5 and 6, as in yyyy-MM-dd.
     */
    private int fillFirstMonth(List<IntercityLineScheduleBean> scheduleList) {
        int i = 0;
        int aLen = scheduleList.size();
        String month = scheduleList.get(0).getDate().substring(5, 7);
        firstMonthSchedules.clear();
        for (; i < scheduleList.size(); i++) {
            String m = scheduleList.get(i).getDate().substring(5, 7);
            if (month.equals(m)) {
                firstMonthSchedules.add(scheduleList.get(i));
            } else {
                break;
            }
            month = m;
        }
        return i == 0 ? aLen : i;
    }

    /**
     * 创建月分页
     *
     * @param monthIndex 月索引（从0开始）
     */
    private void createMonthPage(int monthIndex) {
        // Builds one page: a seven-column week header, a 1 dp line at 20 percent alpha, then a
        // seven-column day grid whose cells come from fillMonthSchedules for that month's first
        // schedule date.
        LinearLayout newContainer = new LinearLayout(this);
        newContainer.setOrientation(LinearLayout.VERTICAL);
        // 填充星期标题
        WeekAdapter weekAdapter = new WeekAdapter(weekNames, this);

        MyGridView gridView = new MyGridView(this);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHaveScrollbar(false);
        gridView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
        gridView.setNumColumns(7);
        // 星期标题
        MyGridView headerView = new MyGridView(this);
        headerView.setHaveScrollbar(false);
        headerView.setNumColumns(7);

        headerView.setAdapter(weekAdapter);
        newContainer.addView(headerView, 0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp1.topMargin = DensityUtils.dip2px(context, 6);
        lp1.bottomMargin = DensityUtils.dip2px(context, 6);
        TextView lineView = new TextView(context);
        lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        lineView.setAlpha(0.2f);
        lineView.setWidth((int) ScreenUtils.getScreenWidth(context));
        lineView.setHeight(DensityUtils.dip2px(context, 1));
        newContainer.addView(lineView, 1);

        // 添加日期表格
        newContainer.addView(gridView, 2);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) gridView.getLayoutParams();

        // A width of -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the header and the day grid
        // fill the page width.
        lp2.width = -1;

        lp3.width = -1;

        // 为当前显示的月份产生数据
        ScheduleAdapter adapter = null;

        // Each case reads the first entry of its month list, so this must only run for a month
        // that has entries, which updateMonthTabs checks.
        switch (monthIndex) {
            case 0:
                String firstDate = firstMonthSchedules.get(0).getDate();
                List<IntercityLineScheduleBean> curMonthDataBeanList = new ArrayList<>();
                try {
                    fillMonthSchedules(firstDate, curMonthDataBeanList, 0);
                    adapter = new ScheduleAdapter(curMonthDataBeanList, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter = null;
                }
                bindItemClick(gridView, 0, adapter);
                // selectedDate goes to the adapter so a day chosen before a rebuild stays marked.
                adapter.setSelectedDate(selectedDate);
                break;
            case 1:
                String secondDate = secondMonthSchedules.get(0).getDate();
                curMonthDataBeanList = new ArrayList<>();
                try {
                    fillMonthSchedules(secondDate, curMonthDataBeanList, 1);
                    adapter = new ScheduleAdapter(curMonthDataBeanList, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindItemClick(gridView, 1, adapter);
                adapter.setSelectedDate(selectedDate);
                break;
            case 2:
                String thirdDate = thirdMonthSchedules.get(0).getDate();
                curMonthDataBeanList = new ArrayList<>();
                try {
                    fillMonthSchedules(thirdDate, curMonthDataBeanList, 2);
                    adapter = new ScheduleAdapter(curMonthDataBeanList, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindItemClick(gridView, 2, adapter);
                adapter.setSelectedDate(selectedDate);
                break;
        }
        gridView.setAdapter(adapter);

        // The page is appended and the pager told, so it appears as the next page in month order.
        pages.add(newContainer);
        pagerAdapter.notifyDataSetChanged();

        // Asks the grid for another layout after it is attached with its adapter set.
        gridView.post(new MonthGridRunnable(this, gridView));
    }

    /**
     * 填充某个月的日期列表
     *
     * @param date           YYYY-MM-DD
     * @param curMonthDataBeanList 填充结果
     */
    private void fillMonthSchedules(String date,
                                    List<IntercityLineScheduleBean> curMonthDataBeanList,
                                    int monthIndex) throws Exception {
        // Example: a 30-day month whose first day maps to 3 gets 3 padding cells and then 30 day
        // cells, 33 in all. Needs a yyyy-MM-dd date; a DateUtils parse failure throws and
        // createMonthPage catches it.
        String[] dates = date.split("-");
        String year = dates[0];
        String month = dates[1];
        String aYearMonth = year + "-" + month;
        String aYearMonthDay = aYearMonth + "-01";
        int monthDays = DateUtils.getMonthDays(aYearMonth);
        int week = DateUtils.getDayOfWeek(aYearMonthDay);
        // A value of 7 is treated as 0, so a month starting on that weekday gets no padding cells.
        if (week == 7)
            week = 0;

        // Padding cells have dataType 2, freeSeats -1 and no date, so they never match a schedule
        // entry.
        for (int j = 0; j < week; j++) {
            IntercityLineScheduleBean aNullDataBean = new IntercityLineScheduleBean();
            aNullDataBean.setFreeSeats(-1);
            aNullDataBean.setDataType(2);
            curMonthDataBeanList.add(aNullDataBean);
        }

        String todayDate = getTodayDate();
        String tomorrowDate = getTomorrowDate();
        String afterTomorrowDate = getAfterTomorrowDate();
        // Every day starts as dataType 1 with freeSeats -1, a day without a bus, and is flagged if
        // it is today, tomorrow or the day after by server-corrected time.
        for (int i = 0; i < monthDays; i++) {
            IntercityLineScheduleBean emptyDataBean = new IntercityLineScheduleBean();
            emptyDataBean.setFreeSeats(-1);
            emptyDataBean.setDataType(1);
            // Zero-pads the day: i = 8 gives "09" and i = 9 gives "10", matching the yyyy-MM-dd
            // form of the schedule dates.
            emptyDataBean.setDate(year + "-" + month + "-"
                    + (i < 9 ? "0" + (i + 1) : "" + (i + 1)));
            curMonthDataBeanList.add(emptyDataBean);
            if (emptyDataBean.getDate().equals(todayDate))
                emptyDataBean.setCurrentDay(true);
            else if (emptyDataBean.getDate().equals(tomorrowDate)) {
                emptyDataBean.setTomorrow(true);
            } else if (emptyDataBean.getDate().equals(afterTomorrowDate)) {
                emptyDataBean.setAfterTomorrow(true);
            }
        }

        List<IntercityLineScheduleBean> list = new ArrayList<>();
        switch (monthIndex) {
            case 0:
                list.addAll(firstMonthSchedules);
                break;
            case 1:
                list.addAll(secondMonthSchedules);
                break;
            case 2:
                list.addAll(thirdMonthSchedules);
                break;
        }

        // Compares every cell with every entry of that month. A match turns the cell into dataType
        // 0 and copies price, free seats and the booked flag; only dataType 0 cells are accepted
        // by DayItemClickListener.
        for (IntercityLineScheduleBean curMonthDataBean : curMonthDataBeanList) {
            for (IntercityLineScheduleBean lineDetailBean : list) {
                if (StringUtils.isNotEmpty(lineDetailBean.getDate())
                        && lineDetailBean.getDate().equals(curMonthDataBean.getDate())) {
                    curMonthDataBean.setDataType(0);
                    curMonthDataBean.setPrice(lineDetailBean.getPrice());
                    curMonthDataBean.setFreeSeats(lineDetailBean.getFreeSeats());
                    curMonthDataBean.setIsbook(lineDetailBean.getIsbook());
                }
            }
        }
    }


    private void bindItemClick(MyGridView gridView,
                               int monthIndex, final ScheduleAdapter adapter) {
        // The listener reads the tapped cell from this month's adapter by position.
        gridView.setOnItemClickListener(new DayItemClickListener(this, gridView, adapter));
    }

    /**
     * 更新价格
     */
    final void updatePrice() {
        // The price row is shown for a logged-in user or a selected station but never hidden here;
        // updateOrderButton hides it at 0 tickets.
        if (IApplication.userInfor != null || selectedStation != null) {
            priceLayout.setVisibility(View.VISIBLE);
        }

        // Example: a unit price of 35.5 and 3 tickets give 106.5, shown as "106.5"; 0 tickets give
        // "0.0" through the ##0.0 pattern.
        totalPrice = unitPrice.doubleValue() * ticketNumber;
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        String priceString = decimalFormat.format(totalPrice);
        orderAmountView.setText(priceString);
    }

    /**
     * 更新预约按钮
     */
    final void updateOrderButton() {
        // The login label appears only with 0 tickets, no user and no selected station; any
        // positive count shows the pay label and the price row.
        if (ticketNumber != 0) {
            // 所购车票不是0张
            orderOkView.setText(getResources().getString(R.string.bus_pay_requestion));
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            // 所购车票为0张
            if (IApplication.userInfor == null && selectedStation == null) {
                orderOkView.setText(getResources().getString(R.string.login));
            } else {
                orderOkView.setText(getResources().getString(R.string.bus_pay_requestion));
            }
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置当前日历格子view
     *
     * @param view 当前被选中的格子view
     */
    private void resetDayCell(View view) {
        // Undoes selectDayCell on the previously chosen cell: transparent background, visible
        // white day number, yellow price texts, and hidden price block and seat count.
        View roundView = view.findViewById(R.id.ll_shape_area);
        ViewUtils.setBackground(roundView, new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));

        TextView dayView = (TextView) view.findViewById(R.id.tv_day);

        TextView priceFlagView = (TextView) view.findViewById(R.id.tv_m);
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        dayView.setTextColor(getResources().getColor(R.color.white));
        dayView.setVisibility(View.VISIBLE);
        priceFlagView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
        priceView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
        priceFlagView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));

        LinearLayout bookLayout = (LinearLayout) view.findViewById(R.id.ll_data);
        TextView ticketCount = (TextView) view.findViewById(R.id.tv_ticket_leave);
        ticketCount.setVisibility(View.INVISIBLE);
        bookLayout.setVisibility(View.GONE);
    }

    /**
     * 选中
     *
     * @param view 当前被选中的格子view
     */
    private void selectDayCell(View view) {
        // Marks the tapped cell with a green oval, hides the day number and seat count, and shows
        // the price block in white.
        View roundView = view.findViewById(R.id.ll_shape_area);
        ViewUtils.setBackground(roundView, getResources().getDrawable(R.drawable.shape_green_solid_oval));
        TextView dayView = (TextView) view.findViewById(R.id.tv_day);
        LinearLayout bookLayout = (LinearLayout) view.findViewById(R.id.ll_data);
        bookLayout.setVisibility(View.VISIBLE);

        TextView priceFlagView = (TextView) view.findViewById(R.id.tv_m);
        TextView priceView = (TextView) view.findViewById(R.id.tv_price);
        TextView ticketCountView = (TextView) view.findViewById(R.id.tv_ticket_leave);

        dayView.setTextColor(getResources().getColor(R.color.white));
        dayView.setVisibility(View.GONE);
        priceFlagView.setTextColor(getResources().getColor(R.color.white));
        priceView.setTextColor(getResources().getColor(R.color.white));

        ticketCountView.setVisibility(View.GONE);

    }

    /**
     * 显示站点信息窗口
     *
     * @param selectedLatLng 当前站点的经纬度
     * @param station        当前类型站点实体
     */
    private void showStationWindow(LatLng selectedLatLng, IntercityLineDetailBean.IntercityLineBean.StationsBean station) {
        // The temporary StationBean carries only the two flags that MapUtils.getMarkerOffset reads
        // to place the window above the marker.
        StationBean stationBean = new StationBean();
        stationBean.setPassPt(station.isPassPt());
        stationBean.setUserStation(station.isUserStation());

        int markerHeight = MapUtils.getMarkerOffset(this, stationBean);

        // Snapshot of markerView; its texts must be set before this call, which StationInfoHandler
        // does.
        BitmapDescriptor infoWindowUp = BitmapDescriptorFactory.fromView(markerView);

        InfoWindow infoWindow = new InfoWindow(infoWindowUp, selectedLatLng, markerHeight, new PanoramaClickListener());
        if (baiduMap != null)
            try {
                // Any error the map raises while showing the window is caught and printed instead
                // of ending the activity.
                baiduMap.showInfoWindow(infoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 收集路线转折点经纬度
     *
     * @param stationsBeanList 站点实体集合
     */
    private void collectRoutePoints(List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stationsBeanList) {
        // Appends in list order and skips stations with a zero coordinate, as addStationMarkers
        // does; a second call appends the points again.
        for (IntercityLineDetailBean.IntercityLineBean.StationsBean stationBean : stationsBeanList) {
            if (stationBean.getBaiduLng() != 0
                    && stationBean.getBaiduLat() != 0) {

                double mLatS = Double.valueOf(stationBean.getBaiduLat());
                double mLogS = Double.valueOf(stationBean.getBaiduLng());
                LatLng pointLatLng = new LatLng(mLatS, mLogS);
                routeLatLngs.add(pointLatLng);
            }
        }
    }

    /**
     * 规划路线
     */
    final void planRoute() {
        // Needs at least two points: the first is the start, the last the end, and all points
        // between become via nodes. Example: five points give a start, three via nodes and an end.
        // The answer arrives in RoutePlanResultListener.
        if (routeLatLngs != null && routeLatLngs.size() > 1) {
            PlanNode stNode = PlanNode.withLocation(routeLatLngs
                    .get(0));
            PlanNode enNode = PlanNode.withLocation(routeLatLngs
                    .get(routeLatLngs.size() - 1));
            List<PlanNode> viaNodes = new ArrayList<>();

            for (int i = 1; i < routeLatLngs.size() - 1; i++) {
                viaNodes.add(PlanNode.withLocation(routeLatLngs.get
                        (i)));
            }
            try {
                routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(stNode).to(enNode).passBy(viaNodes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在地图上添加站点标记
     */
    final void addStationMarkers() {
        // Works on a copy of allStations and keys each marker by site id in a new map; stations
        // with a zero coordinate get none. allStations must be loaded first.
        List<IntercityLineDetailBean.IntercityLineBean.StationsBean> markerBeanList = new ArrayList<>();
        markerBeanList.addAll(allStations);

        stationMarkers = new HashMap<>();

        for (int i = 0; i < markerBeanList.size(); i++) {
            IntercityLineDetailBean.IntercityLineBean.StationsBean stationBean = markerBeanList.get(i);
            if (stationBean.getBaiduLng() != 0
                    && stationBean.getBaiduLat() != 0) {

                MarkerOptions markerOptions = createMarkerOptions(stationBean);
                if (baiduMap != null) {
                    Overlay overlay = baiduMap.addOverlay(markerOptions);
                    // A later station with the same site id replaces the earlier map entry, while
                    // both markers stay on the map.
                    stationMarkers.put(stationBean.getSiteId(), (Marker) overlay);
                }
            }
        }
    }

    /**
     * 构建一个站点的markerOptions
     *
     * @param stationBean 站点实体类
     */
    private MarkerOptions createMarkerOptions(IntercityLineDetailBean.IntercityLineBean.StationsBean stationBean) {
        // Besides building options, writes flags onto the station: begin and end stations become
        // user stations and all others pass points; showStationWindow reads these flags for the
        // window offset.
        ImageView imageView = new ImageView(this);
        if (!StringUtils.isEmpty(beginStationId) && beginStationId.equals(stationBean.getSiteId())) {
            imageView.setImageResource(R.drawable.map_station_on);
            stationBean.setUserStation(true);
            stationBean.setPassPt(false);
        } else if (!StringUtils.isEmpty(endStationId) && endStationId.equals(stationBean.getSiteId())) {
            imageView.setImageResource(R.drawable.map_station_off);
            stationBean.setUserStation(true);
            stationBean.setPassPt(false);
        } else {
            if (stationBean.getType() == 1) {
                imageView.setImageResource(R.drawable.iv_map_oval_middle);
            } else {
                imageView.setImageResource(R.drawable.iv_map_oval_middle);
            }
            stationBean.setPassPt(true);
            stationBean.setUserStation(false);
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(imageView);
        markerIcons.add(icon);

        Bundle bundle = new Bundle();
        // The station object rides in the marker's extra bundle under "data", which
        // StationMarkerClickListener reads back on a tap.
        bundle.putSerializable("data", stationBean);

        double baiduLat = stationBean.getBaiduLat();
        double baiduLng = stationBean.getBaiduLng();
        LatLng mapLatLng = new LatLng(baiduLat, baiduLng);
        MarkerOptions markerOptions = new MarkerOptions().position(mapLatLng).icon(icon).extraInfo(bundle);
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
        return markerOptions;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Baidu MapView needs the activity's pause and resume forwarded to it.
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // Refreshes the order button label, for example after returning from the login page.
        updateOrderButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the payment receiver registered in onCreate. The map, route search and
        // marker icons are then released; mapView is cleared only inside the baiduMap check.
        unregisterReceiver(weixinCallBackReceiver);
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            routePlanSearch.destroy();
            mapView = null;
        }
        if (markerIcons != null && markerIcons.size() > 0) {
            for (BitmapDescriptor bitmapDescriptor : markerIcons) {
                bitmapDescriptor.recycle();
            }
        }
    }

    class PanoramaClickListener implements InfoWindow.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick() {
            // A tap on the info window opens the panorama page for selectedStation. It passes the
            // name, longitude, latitude and tip in A2, A3, A4 and A7, and "1" in A5 for a type 1
            // station. Nothing starts without a selected station.
            if (isDoubleClick())
                return;
            Intent intent = new Intent(context, BaiduPanoramaActivity.class);
            if (selectedStation != null) {
                StationBean selectedBean = new StationBean();
                selectedBean.setA2(selectedStation.getName());
                selectedBean.setA3(selectedStation.getBaiduLng() + "");
                selectedBean.setA4(selectedStation.getBaiduLat() + "");
                selectedBean.setA7(selectedStation.getTip());
                if (selectedStation.getType() == 1) {
                    selectedBean.setA5("1");
                }
                intent.putExtra("selectBean", selectedBean);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 2 is the login page started by OrderOkClickListener; after a successful
            // login the button label is refreshed.
            case 2:
                if (resultCode == RESULT_OK) {
                    updateOrderButton();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float ly = event.getY();
        if (bookingPanelShown) {
            // While the panel is shown, a touch whose y lies above the panel's top closes it and
            // is consumed, so the views behind never receive it.
            if (ly >= 0 && ly <= contentLayout.getTop()) {
                if ("RouteFragment".equals(fragmentTag)) {
                    fragmentTag = null;
                }

                hideBookingPanel();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }


    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The arrows follow the page, with no left arrow on the first page and no right arrow
            // on the third, and the title switches to that month's first date.
            switch (position) {
                case 0:
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                    updateYearMonth(firstDate);
                    break;
                case 1:
                    leftArrow.setVisibility(View.VISIBLE);
                    // On the second page the right arrow depends on whether a third month exists.
                    if (thirdMonthSchedules != null && thirdMonthSchedules.size() > 0) {
                        rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        rightArrow.setVisibility(View.GONE);
                    }
                    updateYearMonth(secondDate);
                    break;
                case 2:
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.GONE);
                    updateYearMonth(thirdDate);
                    break;

            }
        }
    }

    /**
     * Items fade in and slide in from one item width to the left over 200 ms; the 0.3 delay
     * staggers items by 0.3 × 200 = 60 ms.
     */
    private LayoutAnimationController createLayoutAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(200);
        animationSet.addAnimation(translateAnimation);
        return new LayoutAnimationController(animationSet, 0.3F);
    }

    /**
     * Rebinds the full station list with a new adapter and scrolls it to the top after layout.
     */
    final void showTempStations() {

        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        tempStationsRecyclerView.setLayoutManager(linearLayoutManager);
        StationAdapter tempStationAdapter = new StationAdapter(context, tempStations);
        tempStationsRecyclerView.setAdapter(tempStationAdapter);
        tempStationAdapter.notifyDataSetChanged();
        tempStationsRecyclerView.post(new TempStationsScrollRunnable(this, linearLayoutManager));
    }

    /**
     * Opens the success page with the line id; this page stays open underneath.
     */
    final void startPaySuccess() {
        Intent paySuccessIntent = new Intent(context, OrderPaySuccessActivity.class);
        paySuccessIntent.putExtra("lineId", lineId);
        startActivity(paySuccessIntent);
    }

    /**
     * A non-cancelable result dialog; confirming a success closes the activity, and the isFinish
     * check skips it when a result arrives while finishing.
     */
    private void showPayResult(String title, String message, boolean isSuccess) {
        if (isFinish) return;
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, title, message,
                getResources().getString(R.string.click_ok), isSuccess);
        confirmDialog.show();
        confirmDialog.setCancelable(false);
        confirmDialog.setOnConfirmListener(new PayResultConfirmListener(this, confirmDialog, isSuccess));
        confirmDialog.setOnCancelListener(new PayResultCancelListener(this, confirmDialog));
    }

    /**
     * Pages come straight from pages, and each page view is its own key object, so a view matches
     * its object by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Requests shared metadata; LineDataCallback then stores the server time offset and may show
     * the location button.
     */
    private void initUser() {
        locationHelper.requestMetaData(context, false);
        locationHelper.setOnLoadListener(new LineDataCallback(this));
    }

    /**
     * Listens for the WeChat payment result on this action string; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private void registerWeixinReceiver() {
        IntentFilter intentFilter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
        weixinCallBackReceiver = new WeixinCallBackBroadCast();
        // 动态注册广播
        // Only senders holding the app's signature permission (this app) can reach the receiver.
        registerReceiver(weixinCallBackReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * 请求班次信息
     */
    private void requestSchedule() {
        // The reply goes to ScheduleResponseHandler, which sorts it, splits it into months and
        // rebuilds the pages.
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineCode", lineId);
        httpClient.get(IApplication.SERVER_URL + "/app_lineInfo/getIntercitySchedule", params,
                new ScheduleResponseHandler(this, this, true));
    }

    private class WeixinCallBackBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra carries the result code; a missing extra gives -1, which falls to
            // the default failure branch.
            int errorCode = intent.getIntExtra("type", -1);
            String message = null;
            switch (errorCode) {
                // On 0 the result dialog is shown only when fragmentTag is
                // "QuotationDetailActivity"; otherwise the success page opens straight away.
                case 0:
                    // 微信支付成功
                    if ("QuotationDetailActivity".equals(fragmentTag)) {
                        message = getResources().getString(R.string.pay_success);

                        showPayResult(message, getResources().getString(R.string.you_paied_order_number) + orderId
                                + getResources().getString(R.string.pay_detail_tip), true);
                        break;
                    }
                    startPaySuccess();
                    break;
                // Cancel, failure and unknown codes all show a failure dialog naming the order id
                // and set payFinished back to true.
                case -2:
                    // 支付取消
                    message = getResources().getString(R.string.pay_cancel);
                    showPayResult(message, getResources().getString(R.string.you_order_number) + orderId
                            + getResources().getString(R.string.pay_fail_tip), false);
                    payFinished = true;
                    break;
                case -4:
                    // 支付失败
                    message = getResources().getString(R.string.pay_fail_tip);
                    showPayResult(message, getResources().getString(R.string.you_order_number) + orderId
                            + getResources().getString(R.string.pay_fail_tip), false);
                    payFinished = true;
                    break;
                default:
                    // 支付失败
                    message = getResources().getString(R.string.pay_fail_tip);
                    showPayResult(message, getResources().getString(R.string.you_order_number) + orderId
                            + getResources().getString(R.string.pay_fail_tip), false);
                    payFinished = true;
                    break;
            }

        }

    }

    /**
     * Device time corrected by "deValue", the server-minus-device gap in ms stored by
     * LineDataCallback, then formatted by DateUtils.formatDate.
     */
    private String getTodayDate() {
        long los = SharPreferenceTool.getLongValue(checkPrefs,
                "deValue");
        long time = System.currentTimeMillis() + los;

        return DateUtils.formatDate(time);
    }

    private String getTomorrowDate() {
        long los = SharPreferenceTool.getLongValue(checkPrefs,
                "deValue");
        long time = System.currentTimeMillis() + los;
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day ahead.
        long tomorrowTime = 1000 * 60 * 60 * 24 + time;
        return DateUtils.formatDate(tomorrowTime);
    }

    private String getAfterTomorrowDate() {
        long los = SharPreferenceTool.getLongValue(checkPrefs,
                "deValue");
        long time = System.currentTimeMillis() + los;
        // Two days, 172,800,000 ms, still within int range before it is added to the long time.
        long tomorrowTime = 1000 * 60 * 60 * 24 * 2 + time;
        return DateUtils.formatDate(tomorrowTime);
    }

    @SuppressLint("ValidFragment")
    public static class DisclaimerDialogFragment extends DialogFragment {
        private WebView webView;
        ImageView checkIcon;
        private TextView knowButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(1, R.style.Dialog_guide_no_alpha);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Clears the host's fragment reference 800 ms after a cancel, through
            // DisclaimerCancelRunnable.
            new Handler().postDelayed(new DisclaimerCancelRunnable(this), 800);
        }

        @android.support.annotation.Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_disclaimer_layout, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            webView = (WebView) getView().findViewById(R.id.wv_content);
            checkIcon = (ImageView) getView().findViewById(R.id.iv_check);
            // The check icon's tag starts as the selected drawable, so pressing the know button
            // without touching it stores the read flag as true.
            checkIcon.setTag(R.drawable.refund_reason_selected);
            knowButton = (TextView) getView().findViewById(R.id.tv_i_know);

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // The WebView takes 55 percent of the screen height, e.g. 1056 px on a 1920 px screen.
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.55);
            webView.setLayoutParams(layoutParams);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl("file:///android_asset/disclaimer.html");

            checkIcon.setOnClickListener(new DisclaimerCheckClickListener(this));

            knowButton.setOnClickListener(new DisclaimerKnowClickListener(this));
        }
    }

    /**
     * 车票张数上限：4张，所选日期余票更少时为余票数
     */
    final int maxTicketNumber() {
        // Example: 2 free seats give a limit of 2 and 10 give 4; no selected day, or 0 or fewer
        // free seats, give 4.
        if (selectedSchedule != null && selectedSchedule.getFreeSeats() > 0) {
            return Math.min(4, selectedSchedule.getFreeSeats());
        }
        return 4;
    }

    /**
     * 根据张数刷新加减按钮、张数、总价和预订按钮
     */
    final void updateTicketViews() {
        // Plus looks enabled while the count is below the limit and minus while it is above 0; the
        // price and the order button are refreshed afterwards.
        boolean canAdd = ticketNumber < maxTicketNumber();
        addTicketView.setImageResource(canAdd ? R.drawable.add_selector_icon : R.drawable.iv_disable_add);
        addTicketView.setTag(canAdd ? R.drawable.add_selector_icon : R.drawable.iv_disable_add);
        delView.setImageResource(ticketNumber > 0 ? R.drawable.del_selector_icon : R.drawable.iv_disable_del);
        delView.setTag(ticketNumber > 0 ? R.drawable.del_selector_icon : R.drawable.iv_disable_del);
        ticketNumberView.setText("" + ticketNumber);
        updatePrice();
        updateOrderButton();
    }

    /**
     * 向支付服务请求订单的支付信息，再调起微信或支付宝
     */
    final void requestPay(final boolean weixin) {
        // Posts the order number to the WeChat or Alipay path of the payment service; the reply's
        // "result" string goes to the matching payment plugin.
        RequestParams params = new RequestParams();
        params.put("orderNo", orderId);
        String path = weixin ? "/weixin_pay/bulidWeiXinPayOrder.action" : "/ali_pay/bulidAliPayOrder.action";
        AsyHttpUtils.getAsyClient().post(LibApplication.PAY_URL + path, params, new MyAsyncHttpResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String result = StringUtils.isEmpty(pCallbackValue) ? null
                        : JSON.parseObject(pCallbackValue).getString("result");
                // WeChat accepts any result but null or "-1", Alipay needs more than five
                // characters, and anything else shows the matching failure toast.
                if (weixin && result != null && !"-1".equals(result)) {
                    PayUtils.doWeixinPayPlugin(OverlanderChooseToBookActivity.this, result);
                } else if (!weixin && result != null && result.length() > 5) {
                    // Alipay reports its outcome later through mainHandler with
                    // PayUtils.SDK_PAY_FLAG.
                    PayUtils.doZfbPayPlugin(OverlanderChooseToBookActivity.this, result, mainHandler);
                } else {
                    ToastUtil.doToast(context, getString(weixin ? R.string.wx_pay_fail : R.string.zfb_pay_fail));
                }
            }
        });
    }

    /**
     * 选中站点：地图移到站点并显示站点信息窗口
     */
    static class StationInfoHandler extends Handler {
        private final OverlanderChooseToBookActivity host;

        StationInfoHandler(OverlanderChooseToBookActivity host) {
            // Bound to the main looper so the delayed station message runs on the UI thread.
            super(Looper.getMainLooper());
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            IntercityLineDetailBean.IntercityLineBean.StationsBean station =
                    (IntercityLineDetailBean.IntercityLineBean.StationsBean) msg.obj;
            // The delayed message can arrive after finishing starts or after the map is gone, so
            // it is dropped then.
            if (host.isFinish || host.baiduMap == null) return;
            LatLng latLng = new LatLng(station.getBaiduLat(), station.getBaiduLng());
            host.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            // Ordinary stops get zoom 15 and no label; boarding (type 1) and alighting (type 2)
            // stops get zoom 18 and the matching label.
            MapUtils.setZoom(host.baiduMap, station.getType() == 0 ? 15 : 18);
            host.stationNameView.setText(station.getName());
            if (station.getType() == 0) {
                host.getOnView.setVisibility(View.GONE);
            } else {
                host.getOnView.setVisibility(View.VISIBLE);
                host.getOnView.setText(station.getType() == 1 ? R.string.aboard_station : R.string.off_station);
            }
            host.walkingDistanceView.setText(station.getTip());
            host.panoramaView.setVisibility(View.VISIBLE);
            // The texts above are set first because the info window is a snapshot of markerView.
            access$6700(host, latLng, station);
        }
    }

    /**
     * what 0：隐藏信息窗口；what PayUtils.SDK_PAY_FLAG：支付宝支付结果
     */
    static class MainHandler extends Handler {
        private final OverlanderChooseToBookActivity host;

        MainHandler(OverlanderChooseToBookActivity host) {
            super(Looper.getMainLooper());
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            if (host.isFinish) return;
            // The Alipay result is checked first. Only the key "9000" opens the success page; any
            // other key shows a failure dialog. payFinished becomes true either way.
            if (msg.what == PayUtils.SDK_PAY_FLAG) {
                Result result = new Result((String) msg.obj);
                result.parseResult();
                host.payFinished = true;
                if ("9000".equals(result.getKey())) {
                    host.startPaySuccess();
                } else {
                    access$6800(host, host.getString(R.string.pay_fail), host.getString(R.string.you_order_number)
                            + host.orderId + host.getString(R.string.pay_fail_tip), false);
                }
            } else if (host.baiduMap != null) {
                // Any other message hides the info window and clears the selected station.
                host.baiduMap.hideInfoWindow();
                host.selectedStation = null;
            }
        }
    }

    /**
     * 站点列表有内容时滚动到顶部（超过5站时先滚到底再平滑滚回），可带进入动画
     */
    static class ScrollStationsRunnable implements Runnable {
        private final OverlanderChooseToBookActivity host;
        private final RecyclerView recyclerView;
        private final boolean smooth;

        ScrollStationsRunnable(OverlanderChooseToBookActivity host, RecyclerView recyclerView, boolean smooth) {
            this.host = host;
            this.recyclerView = recyclerView;
            this.smooth = smooth;
        }

        @Override
        public void run() {
            // Nothing happens without an adapter or items.
            if (recyclerView.getAdapter() == null) return;
            int count = recyclerView.getAdapter().getItemCount();
            if (count <= 0) return;
            if (smooth) {
                recyclerView.setLayoutAnimation(host.createLayoutAnimation());
            }
            // With more than five items the list jumps to the last row and smooth-scrolls back to
            // the first, e.g. 8 items jump to 7 and scroll to 0; five or fewer just jump to 0.
            if (count > 5) {
                recyclerView.scrollToPosition(count - 1);
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /** 站点列表展开后重新布局 */
    static class ExpandAnimatorListener extends AnimatorListenerAdapter {
        private final OverlanderChooseToBookActivity host;

        ExpandAnimatorListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Keeps the animated expanded height and only asks for a new layout.
            host.stationsContainer.requestLayout();
        }
    }

    /** 站点列表收起后恢复为内容高度 */
    static class CollapseAnimatorListener extends AnimatorListenerAdapter {
        private final OverlanderChooseToBookActivity host;

        CollapseAnimatorListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            host.stationsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            host.stationsContainer.requestLayout();
        }
    }

    /** 购票面板收起后隐藏背景和面板，恢复选择日期按钮 */
    static class HidePanelAnimatorListener extends AnimatorListenerAdapter {
        private final OverlanderChooseToBookActivity host;

        HidePanelAnimatorListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            host.bookingPanelBg.setVisibility(View.GONE);
            host.contentLayout.setVisibility(View.GONE);
            host.dateChooseWrapLayout.setVisibility(View.VISIBLE);
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        CloseClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Closes the booking panel with the same animation as back.
            host.hideBookingPanel();
        }
    }

    static class DelTicketClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        DelTicketClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Never goes below 0; the views are refreshed even when the count did not change.
            if (host.ticketNumber > 0) {
                host.ticketNumber--;
            }
            host.updateTicketViews();
        }
    }

    static class AddTicketClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        AddTicketClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Never goes above maxTicketNumber, which depends on the selected day's free seats.
            if (host.ticketNumber < host.maxTicketNumber()) {
                host.ticketNumber++;
            }
            host.updateTicketViews();
        }
    }

    static class StationItemClickListener implements StationAdapter.OnItemClickListener {
        private final OverlanderChooseToBookActivity host;

        StationItemClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(int position, View v) {
            // Each row view's tag holds its station, which is then shown on the map.
            access$6500(host, (IntercityLineDetailBean.IntercityLineBean.StationsBean) v.getTag());
        }
    }

    /** 手柄：展开全部站点或收起为所选站点 */
    static class HandleClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        HandleClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Ignored while the booking panel is up. toggleStationPanel swaps the content while
            // the tag still shows the old state, then the old state picks expand or collapse,
            // which flips the tag.
            if (host.bookingPanelBg.getVisibility() == View.VISIBLE) return;
            host.toggleStationPanel();
            if ((int) host.handleImage.getTag() == R.drawable.iv_station_pull) {
                host.expandStationList();
            } else {
                host.collapseStationList();
            }
        }
    }

    static class StationMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        private final OverlanderChooseToBookActivity host;

        StationMarkerClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            // Markers without a bundle fall back to the map's default handling; station markers
            // consume the tap.
            if (bundle == null) return false;
            access$6500(host, (IntercityLineDetailBean.IntercityLineBean.StationsBean) bundle.getSerializable("data"));
            return true;
        }
    }

    /** 触摸地图时不再隐藏信息窗口 */
    static class MapTouchListener implements BaiduMap.OnMapTouchListener {
        private final OverlanderChooseToBookActivity host;

        MapTouchListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Drops a queued hide message on mainHandler when the map is touched.
            host.mainHandler.removeMessages(0);
        }
    }

    /** 点击地图空白处隐藏站点信息窗口 */
    static class MapClickListener implements BaiduMap.OnMapClickListener {
        private final OverlanderChooseToBookActivity host;

        MapClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onMapClick(LatLng latLng) {
            // Sends the hide message only while a station window is up.
            if (host.selectedStation != null) {
                host.mainHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // POI taps are not consumed.
            return false;
        }
    }

    static class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        private final OverlanderChooseToBookActivity host;

        MapStatusChangeListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        /**
         * Map moves need no handling here.
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
        }
    }

    /** 驾车路线规划结果：沿各站画线，并让全线可见 */
    static class RoutePlanResultListener implements OnGetRoutePlanResultListener {
        private final OverlanderChooseToBookActivity host;

        RoutePlanResultListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Nothing is drawn unless the search returned at least one driving route.
            if (host.baiduMap == null || result == null || result.getRouteLines() == null
                    || result.getRouteLines().isEmpty()) return;
            // The line drawn is straight segments between the station points, 10 px wide, not the
            // route's own geometry.
            host.baiduMap.addOverlay(new PolylineOptions().points(host.routeLatLngs).width(10).color(0xff0BCBFF));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : host.routeLatLngs) {
                builder.include(latLng);
            }
            // Fits the camera to the box around every station point.
            host.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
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

    static class LeftArrowClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        LeftArrowClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            int current = host.viewPager.getCurrentItem();
            // Steps back one month page, stopping at the first.
            if (current > 0) {
                host.viewPager.setCurrentItem(current - 1, true);
            }
        }
    }

    static class RightArrowClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        RightArrowClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            int current = host.viewPager.getCurrentItem();
            // Steps forward one page, stopping at the last page in pages.
            if (current < host.pages.size() - 1) {
                host.viewPager.setCurrentItem(current + 1, true);
            }
        }
    }

    /** 选择日期：展开所选站点，打开购票面板（排班未加载时先加载） */
    static class ChooseDateClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        ChooseDateClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.lineDetail == null) return;
            // The schedule check runs last, so the panel opens even while the schedule is still
            // loading.
            host.expandStationsIfPushed();
            host.showBookingPanel();
            host.isScheduleEmpty();
        }
    }

    /** 预订：未登录先登录；选好日期和张数后，首次预订先看免责声明，再下单 */
    static class OrderOkClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        OrderOkClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Repeats within 500 ms of an accepted click are ignored.
            if (host.isDoubleClick()) return;
            if (IApplication.userInfor == null) {
                Intent intent = new Intent(host, LoginActivity.class);
                intent.putExtra("EnrollOnlineActivity", "OverlanderChooseToBookActivity");
                // Request code 2 is matched in onActivityResult to refresh the button after login.
                host.startActivityForResult(intent, 2);
                return;
            }
            // With no day chosen, opens the panel if it is closed and asks for a date.
            if (host.selectedSchedule == null) {
                if (host.lineDetail != null && !host.bookingPanelShown) {
                    host.showBookingPanel();
                }
                ToastUtil.doToast(host, host.getString(R.string.intercity_choose_date));
                return;
            }
            if (host.ticketNumber == 0) {
                ToastUtil.doToast(host, host.getString(R.string.intercity_choose_num));
                return;
            }
            // Stops if the schedule is not loaded yet (and requests it) or is empty.
            if (host.isScheduleEmpty()) return;
            // Until the read flag is stored, the disclaimer is shown instead; its know button
            // books the ticket.
            if (host.checkPrefs.getBoolean(DISCLAIMER_READ, false)) {
                host.bookTicket();
            } else {
                host.showDisclaimer();
            }
        }
    }

    /** 免责声明已读（不再提示）的标记 */
    static final String DISCLAIMER_READ = "intercityDisclaimerRead";

    /** 回到用户当前位置 */
    static class UserLocationClickListener implements View.OnClickListener {
        private final OverlanderChooseToBookActivity host;

        UserLocationClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Prefers the application's newest location and moves the map only if some location is
            // known.
            BDLocation location = ((LibApplication) host.getApplication()).mLocation;
            if (location != null) {
                host.currentLocation = location;
            }
            if (host.currentLocation != null && host.baiduMap != null) {
                MapUtils.moveTo(host.baiduMap, new LatLng(host.currentLocation.getLatitude(),
                        host.currentLocation.getLongitude()));
            }
        }
    }

    /** 支付宝支付 */
    static class PaymentSelectListener implements PaymentChoicesDialog.ChoiceListener {
        private final OverlanderChooseToBookActivity host;

        PaymentSelectListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onChoice() {
            // Alipay choice; payFinished is set before the request so a later dismiss of the
            // dialog does not cancel the order.
            host.payFinished = true;
            host.requestPay(false);
        }
    }

    /** 微信支付，结果由广播返回 */
    static class PaymentConfirmListener implements PaymentChoicesDialog.PayListener {
        private final OverlanderChooseToBookActivity host;

        PaymentConfirmListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onPay() {
            // WeChat choice; payFinished is set before the request for the same reason as the
            // Alipay choice.
            host.payFinished = true;
            host.requestPay(true);
        }
    }

    /** 未选择支付方式就关闭支付框时取消订单 */
    static class PaymentDismissListener implements PaymentChoicesDialog.DismissListener {
        private final OverlanderChooseToBookActivity host;

        PaymentDismissListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onDismissed() {
            // Cancels only while payment is still pending and the activity is not finishing; the
            // flag is then reset so a second dismiss does not cancel again.
            if (!host.payFinished && !host.isFinish) {
                host.cancelOrder();
            }
            host.payFinished = true;
        }
    }

    /** 取消订单的结果提示 */
    static class CancelOrderResponseHandler extends MyAsyncHttpResponseHandler {
        private final OverlanderChooseToBookActivity host;

        CancelOrderResponseHandler(OverlanderChooseToBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Shows the server's message when there is one.
            if (StringUtils.isEmpty(pCallbackValue) || host.isFinish) return;
            String message = JSON.parseObject(pCallbackValue).getString("message");
            if (message != null) {
                ToastUtil.doToast(host, message);
            }
        }
    }

    /** 下单结果：status "1" 成功，result 中为订单号和总价；其余为错误码 */
    static class BookResponseHandler extends MyAsyncHttpResponseHandler {
        private final OverlanderChooseToBookActivity host;

        BookResponseHandler(OverlanderChooseToBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.isFinish) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            String status = json.getString("status");
            // Status "1" stores the order id and payment data, marks payment pending and opens the
            // payment choice with the server's total price.
            if ("1".equals(status)) {
                JSONObject result = json.getJSONObject("result");
                host.orderId = result.getString("orderId");
                host.payInfo = result.getString("payInfo");
                host.payFinished = false;
                access$11000(host, result.getString("price"));
            } else if (host.getErrorMessage(status).length() > 0) {
                host.showErrorDialog(status);
            } else {
                ToastUtil.doToast(host, json.getString("message"));
            }
        }
    }

    /**
     * Confirming only closes the error dialog.
     */
    static class ErrorDialogConfirmListener implements DialogUtil.DialogSubmitInterface {
        private final OverlanderChooseToBookActivity host;
        private final ConfirmDialog dialog;

        ErrorDialogConfirmListener(OverlanderChooseToBookActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
        }
    }

    static class ComeBackClickListener implements TitleBarView.OnComeBackClickListener {
        private final OverlanderChooseToBookActivity host;

        ComeBackClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            host.finish();
        }
    }

    /** 标题栏右侧“须知”：乘车须知 */
    static class ShareClickListener implements TitleBarView.OnShareClickListener {
        private final OverlanderChooseToBookActivity host;

        ShareClickListener(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void onShareClick() {
            host.startActivity(new Intent(host, RidingNoticeActivity.class));
        }
    }

    /** 标题栏布局后：站点列表收起时的高度与展开后的最大高度 */
    static class TitleBarPostRunnable implements Runnable {
        private final OverlanderChooseToBookActivity host;
        private final TitleBarView titleBarView;

        TitleBarPostRunnable(OverlanderChooseToBookActivity host, TitleBarView titleBarView) {
            this.host = host;
            this.titleBarView = titleBarView;
        }

        @Override
        public void run() {
            // Example: on a 1920 px screen at 3 px per dp with the title bar ending at 200 px, 90
            // dp is 270 px, so pull is 270, free is 1920 − 200 − 270 = 1450 and push is max(270,
            // 1450 × 2 / 3) = 966.
            host.stationsHeightPull = DensityUtils.dip2px(host, 90);
            int free = ScreenUtils.getScreenHeight(host) - titleBarView.getBottom() - DensityUtils.dip2px(host, 90);
            host.stationsHeightPush = Math.max(host.stationsHeightPull, free * 2 / 3);
        }
    }

    /** 线路信息：标记上下车站点，画站点和路线，显示站点列表并加载排班 */
    static class LineInfoResponseHandler extends MyAsyncHttpResponseHandler {
        private final OverlanderChooseToBookActivity host;

        LineInfoResponseHandler(OverlanderChooseToBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.isFinish) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            // Any status other than "1" shows the no-line toast and stops.
            if (!"1".equals(json.getString("status"))) {
                ToastUtil.doToast(host, host.getString(R.string.intercity_no_line));
                return;
            }
            // lineDetail is set first because markBoardingStops reads it.
            host.lineDetail = json.getObject("result", IntercityLineDetailBean.class);
            host.allStations = host.lineDetail.getStations();
            IntercityLineDetailBean.IntercityLineBean line = host.lineDetail.getIntercityLine();
            // Both station ids come from the line only when no begin id came with the intent.
            if (host.beginStationId == null && line != null) {
                host.beginStationId = line.getBstationId();
                host.endStationId = line.getEstationId();
            }
            // Order matters: types and ids are set before markers pick their icons, route points
            // are collected before planRoute reads them, and tempStations is set before the full
            // list is shown.
            host.markBoardingStops(host.allStations);
            host.addStationMarkers();
            access$9700(host, host.allStations);
            host.planRoute();
            host.tempStations = host.allStations;
            access$6900(host, host.getSelectedStations(), true);
            access$10600(host, host.tempStations);
            // scheduleList is still null here, so this call requests the schedule.
            host.isScheduleEmpty();
        }
    }

    /** 全部站点列表的宽度：不超过屏幕宽度 */
    static class TempStationsLayoutRunnable implements Runnable {
        private final OverlanderChooseToBookActivity host;
        private final FullyLinearLayoutManager layoutManager;
        private final List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stations;

        TempStationsLayoutRunnable(OverlanderChooseToBookActivity host, FullyLinearLayoutManager layoutManager,
                List<IntercityLineDetailBean.IntercityLineBean.StationsBean> stations) {
            this.host = host;
            this.layoutManager = layoutManager;
            this.stations = stations;
        }

        @Override
        public void run() {
            if (stations == null || layoutManager.getItemCount() == 0) return;
            ViewGroup.LayoutParams params = host.tempStationsRecyclerView.getLayoutParams();
            // MATCH_PARENT is -1, so the max keeps any positive measured width, which is then
            // capped at the screen width, e.g. 1200 px on a 1080 px screen becomes 1080.
            params.width = Math.min(ScreenUtils.getScreenWidth(host), Math.max(host.tempStationsRecyclerView.getMeasuredWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            host.tempStationsRecyclerView.setLayoutParams(params);
        }
    }

    static class TempStationsScrollRunnable implements Runnable {
        private final OverlanderChooseToBookActivity host;
        private final FullyLinearLayoutManager layoutManager;

        TempStationsScrollRunnable(OverlanderChooseToBookActivity host, FullyLinearLayoutManager layoutManager) {
            this.host = host;
            this.layoutManager = layoutManager;
        }

        @Override
        public void run() {
            // Scrolls to the top only when the list has items.
            if (layoutManager.getItemCount() > 0) {
                host.tempStationsRecyclerView.scrollToPosition(0);
            }
        }
    }

    static class MonthGridRunnable implements Runnable {
        private final OverlanderChooseToBookActivity host;
        private final MyGridView gridView;

        MonthGridRunnable(OverlanderChooseToBookActivity host, MyGridView gridView) {
            this.host = host;
            this.gridView = gridView;
        }

        @Override
        public void run() {
            // Asks for a new layout after the grid is attached.
            gridView.requestLayout();
        }
    }

    /** 点选有班次的日期：选中格子，记下日期和单价，刷新张数与总价 */
    static class DayItemClickListener implements AdapterView.OnItemClickListener {
        private final OverlanderChooseToBookActivity host;
        private final MyGridView gridView;
        private final ScheduleAdapter adapter;

        DayItemClickListener(OverlanderChooseToBookActivity host, MyGridView gridView, ScheduleAdapter adapter) {
            this.host = host;
            this.gridView = gridView;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IntercityLineScheduleBean day = (IntercityLineScheduleBean) adapter.getItem(position);
            // Only a scheduled day with free seats is accepted, and not within 500 ms of an
            // accepted click.
            if (day.getDataType() != 0 || day.getFreeSeats() <= 0 || host.isDoubleClick()) return;
            if (host.tempView != null) {
                // Restores the previously chosen cell before highlighting the new one.
                access$9600(host, host.tempView);
            }
            access$6600(host, view);
            host.tempView = view;
            host.selectedSchedule = day;
            host.selectedDate = day.getDate();
            // The unit price comes from the tapped day's schedule price.
            host.unitPrice = new BigDecimal(day.getPrice());
            host.selectedIndex = position;
            host.updateYearMonth(day.getDate());
            // Example: a count of 0 becomes 1; a count of 4 on a day with 2 free seats becomes 2.
            host.ticketNumber = Math.max(1, Math.min(host.ticketNumber, host.maxTicketNumber()));
            host.updateTicketViews();
        }
    }

    /** 支付结果对话框：成功时关闭页面 */
    static class PayResultConfirmListener implements DialogUtil.DialogSubmitInterface {
        private final OverlanderChooseToBookActivity host;
        private final ConfirmDialog dialog;
        private final boolean isSuccess;

        PayResultConfirmListener(OverlanderChooseToBookActivity host, ConfirmDialog dialog, boolean isSuccess) {
            this.host = host;
            this.dialog = dialog;
            this.isSuccess = isSuccess;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
            // Only a success closes the activity; a failure just closes the dialog.
            if (isSuccess) {
                host.finish();
            }
        }
    }

    static class PayResultCancelListener implements DialogUtil.DialogCancelInterface {
        private final OverlanderChooseToBookActivity host;
        private final ConfirmDialog dialog;

        PayResultCancelListener(OverlanderChooseToBookActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogCancelCallback() {
            dialog.dismiss();
        }
    }

    /**
     * 公共数据加载完：记下服务器时间与本机时间之差(deValue，用于今天/明天/后天)和当前位置
     */
    static class LineDataCallback implements LineDataLoader.DataListener {
        private final OverlanderChooseToBookActivity host;

        LineDataCallback(OverlanderChooseToBookActivity host) {
            this.host = host;
        }

        @Override
        public void completeLoadData() {
            MetaDataBean metaData = host.locationHelper.getMetaData(host);
            // The server's current time is parsed by TimeTool; the offset is stored only when that
            // parse gives a date.
            Date now = metaData == null ? null : TimeTool.StrToDate(metaData.getNow());
            if (now != null) {
                // Example: a server 90,000 ms ahead of the device stores 90000, and today,
                // tomorrow and the day after are computed from the corrected clock.
                SharPreferenceTool.putValue(host.checkPrefs, "deValue", now.getTime() - System.currentTimeMillis());
            }
            BDLocation location = ((LibApplication) host.getApplication()).mLocation;
            // The location button shows only for a non-zero latitude and longitude.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                host.currentLocation = location;
                host.userLocationView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 排班：按日期排序后分月显示日历 */
    static class ScheduleResponseHandler extends MyAsyncHttpResponseHandler {
        private final OverlanderChooseToBookActivity host;

        ScheduleResponseHandler(OverlanderChooseToBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.isFinish) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            if (!"1".equals(json.getString("status"))) {
                ToastUtil.doToast(host, json.getString("message"));
                return;
            }
            List<IntercityLineScheduleBean> list = JSON.parseArray(json.getString("result"), IntercityLineScheduleBean.class);
            // Comparing zero-padded yyyy-MM-dd strings orders them by day, which the month split
            // relies on.
            Collections.sort(list, new Comparator<IntercityLineScheduleBean>() {
                @Override
                public int compare(IntercityLineScheduleBean a, IntercityLineScheduleBean b) {
                    return a.getDate().compareTo(b.getDate());
                }
            });
            host.scheduleList = list;
            // Old pages are cleared before rebuilding, so a reload does not add the months twice.
            host.pages.clear();
            host.initScheduleData();
            host.updateMonthTabs();
        }
    }

    /** 取消免责声明后，稍后清掉对话框引用 */
    static class DisclaimerCancelRunnable implements Runnable {
        private final DisclaimerDialogFragment fragment;

        DisclaimerCancelRunnable(DisclaimerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            OverlanderChooseToBookActivity host = (OverlanderChooseToBookActivity) fragment.getActivity();
            // Clears the reference only if it still points at this fragment, so a newer dialog's
            // reference is kept.
            if (host != null && host.disclaimerFragment == fragment) {
                host.disclaimerFragment = null;
            }
        }
    }

    /** “不再提示”勾选切换 */
    static class DisclaimerCheckClickListener implements View.OnClickListener {
        private final DisclaimerDialogFragment fragment;

        DisclaimerCheckClickListener(DisclaimerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Flips the tag and image between the selected and normal drawables; the tag is the
            // state the know button reads.
            boolean checked = (int) fragment.checkIcon.getTag() == R.drawable.refund_reason_selected;
            int icon = checked ? R.drawable.refund_reason_normal : R.drawable.refund_reason_selected;
            fragment.checkIcon.setImageResource(icon);
            fragment.checkIcon.setTag(icon);
        }
    }

    /** “我知道了”：记下是否不再提示，关闭声明并下单 */
    static class DisclaimerKnowClickListener implements View.OnClickListener {
        private final DisclaimerDialogFragment fragment;

        DisclaimerKnowClickListener(DisclaimerDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            OverlanderChooseToBookActivity host = (OverlanderChooseToBookActivity) fragment.getActivity();
            if (host == null) return;
            boolean checked = (int) fragment.checkIcon.getTag() == R.drawable.refund_reason_selected;
            // A checked box stores true and skips the disclaimer next time; an unchecked box
            // stores false, so it shows again on the next booking.
            SharPreferenceTool.putValue(host.checkPrefs, DISCLAIMER_READ, checked);
            fragment.dismiss();
            // Books straight after closing the disclaimer, using the day and count already checked
            // by OrderOkClickListener.
            host.bookTicket();
        }
    }
}
