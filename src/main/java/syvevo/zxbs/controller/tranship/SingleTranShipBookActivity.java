/*
 * Shows one shuttle line on a Baidu map, lets the user inspect its stations, and buys a ticket
 * with an automatically chosen coupon. onCreate reads the route and the search points from the
 * Intent. If no route arrives it fetches one. Either way, showRoute converts the stations, draws
 * markers, starts a driving search whose result draws the line and triggers up to two walking
 * searches, begins a 10-second bus position refresh and loads coupons. Buying runs
 * SubmitClickListener, then login or PayDetailsDialogFragment, submitBooking,
 * BookingResponseHandler and PaymentChoicesDialog; the pay result returns by broadcast or through
 * uiHandler. Most static nested listeners, runnables and handlers hold this activity as host and
 * read or write its package-private fields directly, so routeInfo, stations, currentStation,
 * selectedCoupon and orderNumber act as shared state.
 */
package syvevo.zxbs.controller.tranship;

import syvevo.lib.LibApplication;
import syvevo.lib.util.DateUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.adapter.StationAdapter;
import syvevo.zxbs.beans.CouponBean2;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.ScheduleBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.beans.TranShipOrderBean;
import syvevo.zxbs.beans.TranshipBusPositionBean;
import syvevo.zxbs.beans.WeiXinShareBean;
import syvevo.zxbs.controller.bus.OrderPaySuccessActivity;
import syvevo.zxbs.controller.bus.PictruePanoramaActivity;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.coupon.CouponValueCalculator;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.PriceFormatUtil;
import syvevo.zxbs.utils.Result;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.PaymentChoicesDialog;
import syvevo.zxbs.view.ReceiveCouponShareView;
import syvevo.zxbs.view.TitleBarView;

import android.animation.ObjectAnimator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 单一线路接驳线购票页面
 */
public class SingleTranShipBookActivity extends BaseActivity {

    /**
     * Time of the last click that isDoubleClick accepted. Starting at 0 lets the first click
     * through, because the gap from the epoch is far above 500 ms.
     */
    private long lastClickTime = 0;
    // 接驳线id
    String lineId;
    // 接驳线详情
    RouteSearchBean routeInfo;
    // 上车站点id
    private String bstationId;
    // 下车站点id
    private String estationId;

    // 搜索输入页面传递的搜索信息
    SearchSuggestionBean startBean;
    /**
     * Destination point from the search page. It is the start of the second walking search in
     * planWalkingRoute and the place of the drop-off marker; when it is null, neither is drawn.
     */
    SearchSuggestionBean endBean;

    // 线路上的全部站点
    List<StationBean> stations;
    /**
     * Offset in dp that ScrollStationRunnable leaves above the selected station. scrollToStation
     * sets it to 58.5 when any station has a time in A6 and to 30 otherwise; it is converted with
     * dip2px when used.
     */
    float listOffset = 0;
    // 站点列表中展示的站点
    private List<StationBean> displayedStations;
    // 当前选择的站点
    StationBean currentStation;
    // 当前选择的上车站点在列表中的位置
    int selectedIndex;
    // 地图标注使用的图标
    private List<BitmapDescriptor> markerIcons;
    // 收集全线的站点坐标点，用来根据各个点的坐标(经纬度)绘制驾车线路
    private List<LatLng> routePoints;

    private static final int REQUEST_NONE = 0;
    /**
     * Request code for LoginActivity. A RESULT_OK return reloads coupons and the buy button text
     * in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 2;
    private static final int REQUEST_PAY = 2;
    // 优惠券
    private static final int REQUEST_COUPON = 3;
    // 所有优惠券
    List<CouponBean2> coupons;
    // 选中的优惠券
    CouponBean2 selectedCoupon;
    /**
     * Best coupon found by the last coupon load. Unlike selectedCoupon, it stays set when the
     * coupon screen returns 8, so refreshPayContent can still show the coupon row with the
     * re-choose link while no coupon is applied.
     */
    CouponBean2 showingCoupon;

    //==============百度地图相关对象：
    private MapView mapView;
    BaiduMap baiduMap;
    private RoutePlanSearch routeSearch;
    /**
     * Last known position, taken from LibApplication in initMap. UserLocationClickListener
     * replaces it when the application has a newer one, and showRoute shows the location button
     * only when both latitude and longitude are non-zero.
     */
    BDLocation location;
    /**
     * Markers of the buses currently on the map. BusPositionResponseHandler removes them and
     * empties the list before each redraw, so the map holds only the latest reply's positions.
     */
    private ArrayList<Marker> busMarkers;
    /**
     * One icon per bus, created in createBusMarkerOptions even for buses whose coordinates fail to
     * parse. They are recycled before every redraw and in onDestroy.
     */
    private ArrayList<BitmapDescriptor> busIcons;
    /**
     * Layout whose height expandStationList and collapseStationList animate through
     * ViewHeightHolder.
     */
    private FrameLayout contentLayout;
    /**
     * Its tag holds the drawable id of the icon shown, iv_station_pull or iv_station_push. That
     * tag is the expand/collapse state read by toggleStationList and HandleClickListener.
     */
    ImageView handleImage;
    // 临时站点列表
    RecyclerView tempStationList;
    // 收缩后的长度
    int collapsedHeight;
    // 平常的高度
    int expandedHeight;
    FrameLayout.LayoutParams contentParams;
    // 地图顶部和内容顶部的距离
    int contentMargin;
    // 地图的高度
    int mapHeight;
    // 内容高度
    int fullHeight;
    // 全景图标
    ImageView panoramaIcon;
    private ReceiveCouponShareView shareView;
    /**
     * Line title shown for circular lines. CircleLayoutRunnable limits its width so the start and
     * end times fit beside it.
     */
    private TextView titleView;
    // 起始时间
    private TextView startTimeView;
    // 结束时间
    private TextView endTimeView;
    // 包含标题和时间的布局，如果是环线则显示，单线不显示
    private LinearLayout titleTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_tran_ship_book);
        routeInfo = (RouteSearchBean) getIntent().getSerializableExtra("data");
        lineId = getIntent().getStringExtra("lineId");
        bstationId = getIntent().getStringExtra("bstationId");
        estationId = getIntent().getStringExtra("estationId");
        startBean = (SearchSuggestionBean) getIntent().getSerializableExtra("startBean");
        endBean = (SearchSuggestionBean) getIntent().getSerializableExtra("endBean");
        // 56% of the screen height, truncated to int; a 1920-pixel screen gives 1075.
        mapHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.56);
        setSwipeBackEnable(false);
        // Paired with unregisterReceiver in onDestroy.
        registerWeixinReceiver();
        // bindViews must run before the adapter is attached, because it creates the map and
        // assigns stationRecyclerView.
        bindViews();
        displayedStations = new ArrayList<>();
        // displayedStations is the list handed to this adapter. refreshStationList and
        // refreshStationsWithOrder refill it in place rather than replacing it.
        stationAdapter = new StationAdapter(this, displayedStations);
        stationAdapter.setCurrentIndex(-1);
        stationRecyclerView.setAdapter(stationAdapter);
        // With a route in the Intent, no request is made. Otherwise TranshipLineCallback stores
        // the fetched route in routeInfo and calls showRoute itself.
        if (routeInfo == null) {
            // 从上个页面没有传递接驳线详情，需要从服务器请求接驳线详情。
            requestTranshipLine();
        } else {
            // 使用上个页面传递的接驳线信息来展示接驳线路的信息
            showRoute();
        }
        bindListeners();
        // android4.4及以上使用透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // adjustTitleBarMargin applies the same API 19 check to push the title bar below the
            // translucent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 为了获取最佳的优惠券，请求当前用户的优惠券
     */
    private void requestCoupons() {
        // CouponLoadCallback handles the reply and overwrites coupons, selectedCoupon and
        // showingCoupon. This is called from showRoute, after a successful login and when the
        // payment dialog is dismissed, so each load replaces a manual coupon choice with the
        // computed best one.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("category", "2");
        client.get(IApplication.SERVER_URL + "/api/v1/coupon/coupons", params,
                new CouponLoadCallback(this, context, true));
    }

    /**
     * 根据支付的金额和用户获取的优惠券，来筛选出最佳的优惠券
     **/
    final CouponBean2 findBestCoupon() throws Exception {
        if (coupons == null) {
            return null;
        }
        // 满足使用条件的优惠券
        List<CouponBean2> preferenceCoupons = new ArrayList<>();
        // 获取支付的金额
        BigDecimal orderPrice = getOrderPrice();
        // 分离出优惠券使用条件
        for (int i = 0; i < coupons.size(); i++) {
            String couponCon = coupons.get(i).getCouponCon();
            // Discount and deduct coupons have their condition replaced with "0", so the check
            // below only needs a non-negative price for them.
            if (isPercentOrDeductCoupon(coupons.get(i))) {
                couponCon = "0";
            }
            // A common coupon with an empty condition is dropped here. For example, price 10 keeps
            // a condition of "10" and drops "12".
            if (StringUtils.isNotEmpty(couponCon) && (orderPrice.doubleValue() >= Double.parseDouble(couponCon))) {
                preferenceCoupons.add(coupons.get(i));
            }
        }
        // A single candidate is returned without a gap value. Its real face value is still
        // computed so the payment dialog can show it.
        if (preferenceCoupons.size() == 1) {
            // 该优惠券可用，就设置为最佳的优惠券
            String couponValue = calcCouponValue(orderPrice, buildClassList(), preferenceCoupons.get(0));
            preferenceCoupons.get(0).setRealFaceValue(couponValue);
            return preferenceCoupons.get(0);
        }
        if (preferenceCoupons.size() <= 0) {
            return null;
        }
        // The class list wraps the route price alone; it is built once and shared by every
        // calculation in the loop.
        List<ScheduleBean.ClassesBean> classList = buildClassList();
        // 可用的优惠券有多个，则获取每个优惠券可用时候的差值，然后根据差值进行分组
        for (CouponBean2 couponBean : preferenceCoupons) {
            String price = calcCouponValue(orderPrice, classList, couponBean);
            BigDecimal faceValue = new BigDecimal(Double.parseDouble(price));
            // The gap is absolute, so a value 2 above the price ranks the same as one 2 below;
            // with price 10, values 8 and 12 both give 2.
            couponBean.setdValue(Math.abs(orderPrice.subtract(faceValue).doubleValue()));
            couponBean.setRealFaceValue(price);
        }
        // 按差值排序
        Collections.sort(preferenceCoupons, new CouponValueComparator(this));
        // 差值
        double ditem = preferenceCoupons.get(0).getdValue();
        // 所有优惠券差值相同时全部参与优先级排序
        int endIndex = preferenceCoupons.size() - 1;
        // This finds the end of the run of coupons sharing the smallest gap; the doubles are
        // compared exactly. If every gap matches, endIndex stays at the last index and all coupons
        // go into the priority sort.
        for (int i = 1; i < preferenceCoupons.size(); i++) {
            if (ditem != preferenceCoupons.get(i).getdValue()) {
                if (i == 1) {
                    // 只有第一个优惠券的差值最小，直接返回第一个
                    return preferenceCoupons.get(0);
                }
                // Example: gaps 0, 0, 2 stop at i = 2, so endIndex is 1 and only the first two
                // coupons are ranked by type and expiry.
                endIndex = i - 1;
                break;
            }
        }
        List<CouponBean2> betterCoupons = new ArrayList<>();
        for (int i = 0; i <= endIndex; i++) {
            betterCoupons.add(preferenceCoupons.get(i));
        }
        // 排优先级
        Collections.sort(betterCoupons, new CouponPriorityComparator(this));
        // 取第一个最佳的优惠券
        return betterCoupons.get(0);
    }

    /**
     * Wraps CouponValueCalculator, built from the coupon type, order price and class list. The
     * callers store its string result as the coupon's real face value.
     */
    private String calcCouponValue(BigDecimal orderPrice, List<ScheduleBean.ClassesBean> classList, CouponBean2 couponBean) {
        CouponValueCalculator calculator = new CouponValueCalculator(couponBean.getCouponType(), orderPrice, classList);
        return calculator.calculate(couponBean);
    }

    /**
     * Returns one selected ClassesBean carrying the route price. When no route is loaded it
     * returns the immutable empty list, so the calculator sees no classes.
     */
    @NonNull
    private List<ScheduleBean.ClassesBean> buildClassList() {
        List<ScheduleBean.ClassesBean> classesBeans;
        if (routeInfo == null) {
            classesBeans = Collections.emptyList();
        } else {
            classesBeans = new ArrayList<>();
            ScheduleBean.ClassesBean classesBean = new ScheduleBean.ClassesBean();
            classesBean.setPrice(routeInfo.getPrice());
            classesBean.setSelect(true);
            classesBeans.add(classesBean);
        }
        return classesBeans;
    }


    /**
     * Sorts coupons in place by expiration text. CouponLoadCallback loads and filters the list
     * just before calling this.
     */
    final void sortCoupons() {
        Collections.sort(coupons, new CouponSortComparator(this));
    }

    /**
     * 判断优惠券是否是折扣券或抵扣券
     **/
    private boolean isPercentOrDeductCoupon(CouponBean2 coupon) {
        // Both checks use exact, case-sensitive string matches, so any other type, including null,
        // is handled as a common coupon.
        return "discount".equals(coupon.getCouponType()) || "deduct".equals(coupon.getCouponType());
    }

    /**
     * 移除不可用的优惠券
     */
    private void removeUnusableCoupons(List<CouponBean2> couponBeans) {
        // Only common coupons are filtered. One is removed when the route price is below its
        // condition: price "5" drops a condition of "10" and keeps "5". A condition or price that
        // BigDecimal cannot parse is logged and the coupon stays. The iterator's remove deletes
        // during the loop without ConcurrentModificationException. routeInfo must already be set,
        // because its price is read first.
        if (couponBeans == null) {
            return;
        }
        String orderPrice = routeInfo.getPrice();
        for (Iterator<CouponBean2> it = couponBeans.iterator(); it.hasNext(); ) {
            CouponBean2 couponBean = it.next();
            boolean prereq = "deduct".equals(couponBean.getCouponType()) || "discount".equals(couponBean.getCouponType());
            // 抵扣券和折扣券不参与比较
            if (prereq) {
                continue;
            }
            String couponCon = couponBean.getCouponCon();
            try {
                BigDecimal couponValue = new BigDecimal(couponCon);
                BigDecimal priceValue = new BigDecimal(orderPrice);
                int result = priceValue.compareTo(couponValue);
                if (result < 0) {
                    // 优惠券的使用条件大于支付金额，则不能使用该券
                    it.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求接驳线数据
     */
    private void requestTranshipLine() {
        // Sends the ids received through the Intent. TranshipLineCallback parses the reply into
        // routeInfo and then calls showRoute.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", lineId);
        params.put("bstationId", bstationId);
        params.put("estationId", estationId);
        client.get(IApplication.SERVER_URL + "/app_lineInfo/getTranshipLine", params,
                new TranshipLineCallback(this, context, true));
    }

    /**
     * 显示线路的各种信息，站点信息、线路信息、价格信息以及各个视图的状态
     */
    final void showRoute() {
        // Runs once per loaded route, from onCreate or TranshipLineCallback. routePoints and
        // markerIcons are recreated first, because collectStationPoints,
        // createStationMarkerOptions and addEndpointMarker append to them.
        stationsContent.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        routePoints = new ArrayList<>();
        markerIcons = new ArrayList<>();
        // 开始刷新公交车位置信息
        scheduleBusRefresh();
        // Each StationsBean is copied into a StationBean: A1 id, A2 name, A3 longitude, A4
        // latitude, A5 type, A6 time and A7 description. The rest of this class reads stations
        // through these fields. When the list is null or empty, stations keeps its earlier value.
        List<RouteSearchBean.StationsBean> stationList = routeInfo.getStations();
        if(stationList != null && !stationList.isEmpty()){
            stations = new ArrayList<>();
            for (RouteSearchBean.StationsBean stationBean : stationList){
                StationBean bean = new StationBean();
                bean.setA1(stationBean.getId());
                bean.setA2(stationBean.getName());
                bean.setA3(stationBean.getLng());
                bean.setA4(stationBean.getLat());
                bean.setA7(stationBean.getDesc());
                bean.setA5(stationBean.getType());
                bean.setA6(stationBean.getTime());
                stations.add(bean);
            }
        }
        // collectStationPoints must fill routePoints before planDrivingRoute reads them; the
        // driving result later draws the line and starts the walking searches.
        if (stations != null) {
            // 收集线路的点，用来绘制驾车路线
            collectStationPoints(stations);
            // 绘制驾车路线
            planDrivingRoute();
            // 为每个站点添加标注
            addStationMarkers();
            // 标记首末站并取出上下车类型的站点
            List<StationBean> passStations = getPassStations();
            stationsContent.setVisibility(View.VISIBLE);
            stationAdapter.setStationCount(stations.size());
            // With two stations, both are the first and last, so the pass list already equals the
            // full list and the expand handle has nothing to add.
            if (stations.size() == 2) {
                handleImage.setVisibility(View.GONE);
            }
            String lineSubType = routeInfo.getLineSubType();
            // A subtype other than CIRCLE or SINGLE gets neither branch: no title block, no tip
            // text and no list positioning.
            if("CIRCLE".equals(lineSubType)){
                titleTimeLayout.setVisibility(View.VISIBLE);
                titleView.setText(routeInfo.getLineName());
                startTimeView.setText(routeInfo.getStartTime());
                endTimeView.setText(routeInfo.getEndTime());
                ticketTipView.setText(R.string.tran_ship_tip);
                handleImage.setVisibility(View.GONE);
                // Both runnables run later, after this method returns. The scroll needs the
                // adapter populated with currentStation set, and CircleLayoutRunnable needs
                // measured widths.
                stationRecyclerView.postDelayed(new CircleScrollRunnable(this), 300);
                startTimeView.post(new CircleLayoutRunnable(this));
            } else if("SINGLE".equals(lineSubType)){
                titleTimeLayout.setVisibility(View.GONE);
                ticketTipView.setText(R.string.tran_ship_tip_single);
                // 显示上下车类型的站点列表
                initTempStationList(passStations);
                // SingleScrollRunnable reads currentStation, which is assigned only below, so it
                // must run after this method has finished.
                stationRecyclerView.postDelayed(new SingleScrollRunnable(this), 300);
            }
            // The boarding station is matched by name, not by id. It is null when the route's
            // boarding name is empty or not in the list.
            StationBean startStation = findStationByName(stations, routeInfo.getBstation());
            currentStation = startStation;
            // Without a search start point, the map centres on the boarding station at once
            // through StationInfoHandler. With one, currentStation is set but no info window is
            // opened here.
            if (startBean == null) {
                updateCurrentStation(startStation);
            }
        }
        // A location of exactly 0,0 is treated as no fix.
        if (location != null) {
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                userLocationButton.setVisibility(View.VISIBLE);
            }
        }
        // 请求优惠券信息
        if(routeInfo != null){
            // Coupons are requested last, after the route is shown. CouponLoadCallback ignores the
            // reply if routeInfo is null by then.
            requestCoupons();
        }
    }

    /**
     * 绘制临时站点的列表
     * @param passStations
     */
    private void initTempStationList(List<StationBean> passStations) {
        // The temporary list gets its own layout manager and adapter over the pass stations,
        // separate from stationAdapter. The scroll to the top is posted so it runs once the items
        // are laid out.
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        tempStationList.setLayoutManager(layoutManager);
        StationAdapter adapter = new StationAdapter(context, passStations);
        tempStationList.setAdapter(adapter);
        adapter.refresh();
        tempStationList.post(new TempListScrollRunnable(this, layoutManager, passStations));
    }

    /**
     * 将首站标记为上车(-1)、末站标记为下车(1)，返回类型为上车或下车的站点
     * @return
     */
    @NonNull
    final List<StationBean> getPassStations() {
        // Side effect: every call sets the first station's type to -1 and the last one's to 1. It
        // returns, in station order, each station whose type is -1 or 1, which also includes the
        // user stations marked by markUserStations; contains() skips entries already added. A lone
        // station is set to -1 and then 1, and appears once.
        List<StationBean> passStations = new ArrayList<>();
        // 标记起始点和终点
        if (stations != null && stations.size() > 0) {
            stations.get(0).setStationType(-1);
            stations.get(stations.size() - 1).setStationType(1);
        }
        for (StationBean stationBean : stations) {
            // 过滤出起始点和终点
            if (stationBean.getStationType() == -1 || stationBean.getStationType() == 1) {
                if (!passStations.contains(stationBean)) {
                    passStations.add(stationBean);
                }
            }
        }
        return passStations;
    }

    /**
     * 绑定事件和处理事件
     */
    private void bindListeners() {
        // Each listener is a static nested class holding this activity. The views and map they
        // attach to come from bindViews.
        handleImage.setOnClickListener(new HandleClickListener(this));
        stationAdapter.setOnItemClickListener(new StationItemClickListener(this));
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        routeSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener(this));
        submitLayout.setOnClickListener(new SubmitClickListener(this));
        userLocationButton.setOnClickListener(new UserLocationClickListener(this));
    }

    /**
     * 切换站点列表，收缩和展开
     */
    final void toggleStationList() {
        // 根据tag判断状态
        int tag = (int) handleImage.getTag();
        // The tag is read before any state change; expandStationList or collapseStationList
        // switches it afterwards. In the pull state the full list is shown; in the push state only
        // the boarding and alighting stations are shown.
        if (tag == R.drawable.iv_station_pull) {
            // 展开，显示全部站点
            refreshStationList(stations, true);
        } else if (tag == R.drawable.iv_station_push) {
            // 收缩，只显示上下车站点
            refreshStationList(getPassStations(), true);
        }
    }

    /**
     * 付款信息对话框
     */
    PayDetailsDialogFragment payDialog = null;

    /**
     * 显示支付详情对话框
     */
    final void showPayDetails() {
        // One fragment instance is kept and shown again on later clicks, so onActivityResult can
        // refresh the dialog that is on screen.
        if (payDialog == null) {
            payDialog = new PayDetailsDialogFragment();
        }
        payDialog.show(getFragmentManager(), "");
    }

    /**
     * 设置DialogFragment的显示位置和宽度
     *
     * @param dialog
     */
    private void setDialogWindow(Dialog dialog) {
        // Called from the fragment's onResume, because the Window exists only once the dialog has
        // been created.
        Window window = dialog.getWindow();
        // 这行代码把对话框设置到底端
        window.setGravity(Gravity.BOTTOM);
        // A zero-alpha ColorDrawable makes the window background transparent, so only the layout's
        // own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = window.getAttributes();
        //这行代码设置了对话框的宽度
        lp.width = (int) ScreenUtils.getScreenWidth(context);
        window.setAttributes(lp);
    }

    /**
     * 步行规划的时候是否已经执行过一次换点的操作
     */
    boolean walkingFallbackDone = false;

    /**
     * 规划步行路线
     */
    final void planWalkingRoute() {
        // Two legs share this method. While walkingFallbackDone is false, it plans from the search
        // start point to the boarding station; after that, from the search end point to the
        // alighting station. Absent start data flips the flag and recurses, going straight to the
        // second leg. onGetWalkingRouteResult flips the flag after the first result and calls back
        // here. Station coordinates come from A3 (longitude) and A4 (latitude).
        StationBean startStation = findStationByName(stations, routeInfo.getBstation());
        StationBean endStation = findStationByName(stations, routeInfo.getEstation());
        if (!walkingFallbackDone) {
            if (startBean == null || startStation == null
                    || StringUtils.isEmpty(startBean.getLat()) || StringUtils.isEmpty(startBean.getLng())) {
                // Setting the flag before the recursive call limits recursion to one level.
                walkingFallbackDone = true;
                planWalkingRoute();
                return;
            }
            if (StringUtils.isNotEmpty(startBean.getLat()) && StringUtils.isNotEmpty(startBean.getLng())) {
                double lng = Double.parseDouble(startBean.getLng());
                double lat = Double.parseDouble(startBean.getLat());
                LatLng latLng = new LatLng(lat, lng);
                lng = Double.parseDouble(startStation.getA3());
                lat = Double.parseDouble(startStation.getA4());
                LatLng stationLatLng = new LatLng(lat, lng);
                PlanNode startNode = PlanNode.withLocation(latLng);
                PlanNode endNode = PlanNode.withLocation(stationLatLng);
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
            }
        } else {
            // When either end is absent, nothing is searched, so neither a second walking line nor
            // the end marker follows.
            if (endBean == null) {
                return;
            }
            if (endStation == null) {
                return;
            }
            if (StringUtils.isNotEmpty(endBean.getLat()) && StringUtils.isNotEmpty(endBean.getLng())) {
                double lng = Double.parseDouble(endBean.getLng());
                double lat = Double.parseDouble(endBean.getLat());
                LatLng latLng = new LatLng(lat, lng);
                lng = Double.parseDouble(endStation.getA3());
                lat = Double.parseDouble(endStation.getA4());
                LatLng stationLatLng = new LatLng(lat, lng);
                PlanNode startNode = PlanNode.withLocation(latLng);
                PlanNode endNode = PlanNode.withLocation(stationLatLng);
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
            }
        }
    }

    /**
     * @param point 用户上下车的地点
     * @param type  1是上车，其他是下车
     */
    private void addEndpointMarker(SearchSuggestionBean point, int type) {
        // The icon is always created and added to markerIcons, so onDestroy recycles it, even when
        // the point has no usable coordinates and no marker is added. Type 1 picks the boarding
        // icon and every other value the drop-off icon; onGetWalkingRouteResult passes 1 and 2.
        ImageView view = new ImageView(this);
        LatLng latLng = null;
        if (point != null) {
            if (StringUtils.isNotEmpty(point.getLat()) && StringUtils.isNotEmpty(point.getLng())) {
                double lng = Double.parseDouble(point.getLng());
                double lat = Double.parseDouble(point.getLat());
                latLng = new LatLng(lat, lng);
            }
        }
        if (type == 1) {
            view.setImageResource(R.drawable.search_up_station);
        } else {
            view.setImageResource(R.drawable.search_down_station);
        }
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(view);
        markerIcons.add(markerIcon);
        if (latLng != null && baiduMap != null) {
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon);
            options.animateType(MarkerOptions.MarkerAnimateType.grow);
            baiduMap.addOverlay(options);
        }
    }

    /**
     * 登录页面
     */
    final void goLogin() {
        // The extra names this screen to LoginActivity. A RESULT_OK return is handled in
        // onActivityResult under REQUEST_LOGIN.
        Intent cityIntent = new Intent(context, LoginActivity.class);
        cityIntent.putExtra("EnrollOnlineActivity", "TranShipBookActivity");
        startActivityForResult(cityIntent, REQUEST_LOGIN);
    }

    /**
     * 提交预定
     */
    final void submitBooking() {
        // Sends the ids from routeInfo rather than those from the Intent, so the request matches
        // the displayed route. gifId is sent only when a coupon is selected.
        // BookingResponseHandler stores the order number and chooses the next step.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", routeInfo.getLineId());
        params.put("bstationId", routeInfo.getBstationId());
        params.put("estationId", routeInfo.getEstationId());
        if (selectedCoupon != null) {
            // 设置优惠券ID
            params.put("gifId", selectedCoupon.getDetailId());
        }
        client.post(IApplication.SERVER_URL + "/app_book/bookTranship", params,
                new BookingResponseHandler(SingleTranShipBookActivity.this, context, true));
    }

    // 订单号
    String orderNumber;

    /***********************定时刷新公交车数据 ********************/
    Handler refreshHandler;
    /**
     * Reposts itself every 10 seconds while the activity lives; onDestroy removes it from
     * refreshHandler.
     */
    Runnable refreshRunnable = new RefreshRunnable(this);
    /**
     * Bound to the main looper. updateCurrentStation sends it the chosen StationBean as message 0.
     */
    Handler callbackHandler = new StationInfoHandler(this);
    /**
     * Passed to the ali pay plugin in requestPay. Messages with PayUtils.SDK_PAY_FLAG carry the
     * pay result; any other what hides the info window.
     */
    Handler uiHandler = new UiHandler(this);

    private void scheduleBusRefresh() {
        // Created lazily on the thread that first calls this, and reused so onDestroy can remove
        // the runnable from the same queue.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        // A zero delay runs the first fetch on the next loop pass rather than inline.
        refreshHandler.postDelayed(refreshRunnable, 0);
    }

    /**
     * 获取当前接驳线所有车辆的最新坐标
     */
    private void loadBusPositions(String lineId) {
        // Passes false as the show flag, unlike the other requests in this class. Each reply
        // replaces all bus markers.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineId", lineId);
        client.get(IApplication.SERVER_URL + "/app_GPS/getTranshipBusPosition", params,
                new BusPositionResponseHandler(this, this, false));
    }

    /**
     * Removes the markers from the map but leaves the list as it is; BusPositionResponseHandler
     * empties it afterwards.
     */
    final void clearBusMarkers() {
        if (busMarkers != null && busMarkers.size() > 0) {
            for (Marker marker : busMarkers) {
                marker.remove();
            }
        }
    }

    /**
     * Same pattern as clearBusMarkers: the descriptors are recycled, and the caller empties the
     * list.
     */
    final void recycleBusIcons() {
        if (busIcons != null && busIcons.size() > 0) {
            for (BitmapDescriptor icon : busIcons) {
                icon.recycle();
            }
        }
    }

    /**
     * 绘制所有的公交车在地图上的位置
     */
    private void drawBusMarkers(List<TranshipBusPositionBean> data) {
        // Buses are skipped when there is no map or when their coordinates do not parse. The
        // rotation is 90 plus the reported angle, negated: an angle of "30" gives setRotate(-120),
        // and no angle gives -90. The centre anchor makes the icon turn about its middle.
        if (busMarkers == null) {
            busMarkers = new ArrayList<>();
        }
        for (TranshipBusPositionBean positionBean : data) {
            if (baiduMap == null) {
                continue;
            }
            MarkerOptions options = createBusMarkerOptions(positionBean);
            if (options == null) {
                continue;
            }
            Marker marker = (Marker) baiduMap.addOverlay(options);
            float angle = 90;
            if (StringUtils.isNotEmpty(positionBean.getAngle())) {
                angle += Float.parseFloat(positionBean.getAngle());
            }
            marker.setRotate(-angle);
            marker.setAnchor(0.5f, 0.5f);
            busMarkers.add(marker);
        }
    }

    /**
     * 生成公交车的覆盖物的配置
     *
     * @param positionBean
     * @return
     */
    private MarkerOptions createBusMarkerOptions(TranshipBusPositionBean positionBean) {
        // The icon is added to busIcons before the coordinate check, so a skipped bus still has
        // its descriptor recycled later. The extra info goes under "tranship_data", which
        // MarkerClickListener does not read, so tapping a bus is not taken as a station tap.
        // isNewYear selects the alternate bus icon.
        if (busIcons == null) {
            busIcons = new ArrayList<>();
        }
        BitmapDescriptor bitmap;
        if (isNewYear) {
            // 新春活动
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_year_bus);
        } else {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus1);
        }
        busIcons.add(bitmap);
        LatLng point = toLatLng(positionBean.getLat(), positionBean.getLon());
        if (point == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("tranship_data", positionBean);
        return new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .extraInfo(bundle);
    }

    /**
     * Returns null for an empty string or any parse failure. Parsed points pass through
     * MapUtils.gpsToBaidu before they are used as marker positions.
     */
    private LatLng toLatLng(String s_lat, String s_lon) {
        if (StringUtils.isNotEmpty(s_lat) && StringUtils.isNotEmpty(s_lon)) {
            try {
                double lat = Double.parseDouble(s_lat);
                double lon = Double.parseDouble(s_lon);
                return MapUtils.gpsToBaidu(new LatLng(lat, lon));
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 显示车辆信息窗口
     */
    final void showStationInfoWindow() {
        // Does nothing until stationLatLng has a value. The y offset from MapUtils is in dp and is
        // converted to pixels for the InfoWindow.
        if (stationLatLng != null) {
            int yOffset = MapUtils.getBusInfoOffset(this);
            if (baiduMap != null) {
                InfoWindow infoWindow = new InfoWindow(busInfoView, stationLatLng, DensityUtils.dip2px(context, yOffset));
                baiduMap.showInfoWindow(infoWindow);
            }
        }
    }

    /*************************支付******************************/
    class InfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {

        /**
         * Shares lastClickTime with the buy button, so a tap here within 500 ms of a buy tap also
         * counts as a double click.
         */
        @Override
        public void onInfoWindowClick() {
            if (isDoubleClick()) {
                return;
            }
            Intent intent = new Intent(context, PictruePanoramaActivity.class);
            if (currentStation != null) {
                intent.putExtra("selectBean", currentStation);
                startActivity(intent);
            }
        }
    }

    /**
     * The listeners are set right after show(). show() only commits a fragment transaction, so
     * they are in place before the user can choose. Choice starts the ali pay path, pay starts the
     * weixin pay path, and dismissal reloads coupons.
     */
    private void showPaymentChoices(TranShipOrderBean orderData) {
        PaymentChoicesDialog pdf = new PaymentChoicesDialog();
        pdf.show(getFragmentManager(), "");
        pdf.setChoiceListener(new PaymentChoiceListener(this, orderData));
        pdf.setDismissListener(new PaymentDismissListener(this, orderData));
        pdf.setPayListener(new PaymentPayListener(this));
    }

    /**
     * 判断快速重复点击了，大于0.5秒算正常点击
     */
    private boolean isDoubleClick() {
        // Example: clicks at 1000 ms and 1300 ms are 300 ms apart, which is a double click, and
        // lastClickTime stays 1000. A click at 1600 is 600 ms after it, counts as normal, and
        // moves lastClickTime to 1600. A negative gap, after the clock moves back, also counts as
        // a normal click.
        long cur = System.currentTimeMillis();
        long dur = cur - lastClickTime;
        if (dur >= 0 && dur <= 500) {
            return true;
        } else {
            lastClickTime = cur;
            return false;
        }
    }

    /**
     * The scale doubles for each zoom level below 21. Example: more than four stations at zoom 17
     * give 0.0002 × 16 = 0.0032; with no stations the base is 0.0001.
     */
    final double getZoomScale() {
        float zoomNum = baiduMap.getMapStatus().zoom;
        double scaleSize = 0.0001;
        if (stations != null) {
            if (stations.size() > 4) {
                scaleSize = 0.0002;
            } else {
                scaleSize = 0.00015;
            }
        }
        return scaleSize * Math.pow(2, 21 - zoomNum);
    }

    /**
     * 更新步行距离视图
     */
    final void updateWalkingDistanceViews() {
        // Shows the walking distance only in two cases: the current station is the boarding
        // station and the start point has a distance, or it is the alighting station and the end
        // point has one. The boarding check returns first. Gravity is CENTER_VERTICAL while the
        // distance line shows and CENTER otherwise. StationInfoHandler calls this before
        // showInfoWindow snapshots markerView.
        if (currentStation == null) {
            return;
        }
        // 起始点
        if (startBean != null && routeInfo != null && StringUtils.isNotEmpty(routeInfo.getBstation())) {
            if (routeInfo.getBstation().equals(currentStation.getA2())) {
                if (StringUtils.isNotEmpty(startBean.getWalkingDistance())) {
                    walkingDistanceView.setVisibility(View.VISIBLE);
                    // The text is the two resource strings around the raw distance value from the
                    // search point.
                    walkingDistanceView.setText(context.getString(R.string.walking_distance1) + startBean.getWalkingDistance() + context.getString(R.string.walking_distance2));
                    markerStationLayout.setGravity(Gravity.CENTER_VERTICAL);
                    return;
                }
            }
            walkingDistanceView.setVisibility(View.GONE);
            markerStationLayout.setGravity(Gravity.CENTER);
        } else {
            markerStationLayout.setGravity(Gravity.CENTER);
        }
        // 终点
        if (endBean != null && routeInfo != null && StringUtils.isNotEmpty(routeInfo.getEstation())) {
            if (routeInfo.getEstation().equals(currentStation.getA2())) {
                if (StringUtils.isNotEmpty(endBean.getWalkingDistance())) {
                    walkingDistanceView.setVisibility(View.VISIBLE);
                    walkingDistanceView.setText(context.getString(R.string.walking_distance1) + endBean.getWalkingDistance() + context.getString(R.string.walking_distance2));
                    markerStationLayout.setGravity(Gravity.CENTER_VERTICAL);
                    return;
                }
            }
            walkingDistanceView.setVisibility(View.GONE);
            markerStationLayout.setGravity(Gravity.CENTER);
        }
    }

    /********************界面视图***********************/

    private TextView buyButton;
    TextView getOnView;
    TextView stationNameView;
    private TextView walkingDistanceView;
    private TextView ticketTipView;
    TextView addressView;
    private LinearLayout markerStationLayout;
    LinearLayout bgLayout;
    /**
     * Separately inflated view that holds addressView; showStationInfoWindow shows it as an info
     * window.
     */
    private View busInfoView;
    // 车辆信息窗口的位置
    LatLng stationLatLng;
    /**
     * Inflated without a parent and never attached. showInfoWindow renders it into a bitmap, so
     * getOnView, stationNameView, walkingDistanceView, markerStationLayout and panoramaIcon must
     * be filled before each snapshot.
     */
    private View markerView;
    View dividerView;
    LinearLayout stationsContent;
    RecyclerView stationRecyclerView;
    StationAdapter stationAdapter;
    private ImageView userLocationButton;
    private LinearLayout submitLayout;
    /**
     * initMap must run before any map use. markerView is inflated before its children are looked
     * up, and busInfoView before bindAddressView reads it. The handle starts in the pull state
     * with a matching tag, so the int cast in toggleStationList finds a value on the first tap.
     * The title bar comes last because adjustTitleBarMargin posts to stationsContent, which is
     * bound earlier here.
     */
    private void bindViews() {
        titleTimeLayout = (LinearLayout) findViewById(R.id.ll_tilte_and_time);
        titleView = (TextView) findViewById(R.id.tv_tran_ship_title);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        submitLayout = (LinearLayout) findViewById(R.id.ll_choose_submit);
        initMap();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        markerView = layoutInflater.inflate(R.layout.route_map_station_marker2, null);
        getOnView = (TextView) markerView.findViewById(R.id.tv_get);
        stationNameView = (TextView) markerView.findViewById(R.id.tv_station_name);
        walkingDistanceView = (TextView) markerView.findViewById(R.id.tv_walking_distance);
        markerStationLayout = (LinearLayout) markerView.findViewById(R.id.ll_marker_station);
        panoramaIcon = (ImageView) markerView.findViewById(R.id.iv_panorama);
        bgLayout = (LinearLayout) findViewById(R.id.ll_view_bg);
        stationRecyclerView = (RecyclerView) findViewById(R.id.mlv_stations);
        layoutManager = new FullyLinearLayoutManager(this);
        stationRecyclerView.setLayoutManager(layoutManager);
        busInfoView = layoutInflater.inflate(R.layout.route_map_bus_view, null);
        buyButton = (TextView) findViewById(R.id.tv_login_or_purchase);
        dividerView = findViewById(R.id.vw_ver_line);
        stationsContent = (LinearLayout) findViewById(R.id.ll_stations_content);
        userLocationButton = (ImageView) findViewById(R.id.iv_user_location);
        ticketTipView = (TextView) findViewById(R.id.tv_buy_ticket_tip);

        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        handleImage = (ImageView) findViewById(R.id.img_handle);
        handleImage.setImageResource(R.drawable.iv_station_pull);
        handleImage.setTag(R.drawable.iv_station_pull);

        tempStationList = (RecyclerView) findViewById(R.id.mlv_temp_stations);

        bindAddressView();
        // Created once and reused by shareToWeixin.
        if(shareView == null){
            shareView = new ReceiveCouponShareView(this);
            shareView.setTitleVisible(false);
            shareView.setQqVisible(true);
        }
        initTitleBar();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // The back button finishes the activity, and the share button calls shareToWeixin.
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.tbv_bar);
        titleBar.setTitles(getString(R.string.tranship_title), null);
        titleBar.setOnComeBackClickListener(new ComeBackClickListener(this));
        titleBar.setOnShareClickListener(new ShareClickListener(this));
        adjustTitleBarMargin(titleBar);
    }


    /**
     * android4.4及以上使用透明状态栏后，需要给titlebar加上状态栏的高度
     */
    private void adjustTitleBarMargin(TitleBarView titleBar){
        // On API 19 and later, the title bar gets a top margin equal to the status bar height. The
        // height calculation is posted to stationsContent so it runs after layout, when
        // titleBar.getBottom() is known. Below API 19, the runnable is not posted.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // 获取状态栏高度
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(context);
            titleBar.setLayoutParams(layoutParams);
            stationsContent.post(new TitleBarMarginRunnable(this, titleBar));
        }
    }

    /**
     * 分享
     */
    final void shareToWeixin(){
        // Nothing is shared until a route is loaded. The link is the route's share URL; the title
        // and text are fixed strings.
        if(routeInfo != null){
            WeiXinShareBean shareBean = new WeiXinShareBean();
            String url = routeInfo.getShareUrl();
            shareBean.setTitle("快来乘坐蓝鲸通勤接驳线");
            shareBean.setText("我乘坐蓝鲸通勤接驳线上下班，快来和我一起吧。");
            shareBean.setTargetUrl(url);
            if(shareView != null){
                shareView.setShareBean(shareBean);
                shareView.show();
            }
        }
    }

    /**
     * Must run after busInfoView is inflated in bindViews.
     */
    private void bindAddressView() {
        addressView = (TextView) busInfoView.findViewById(R.id.tv_address);
    }

    /****************************初始化地图******************************/

    /**
     * 初始化地图
     */
    private void initMap() {
        // routeSearch is created here and destroyed in onDestroy. location may be null when the
        // application has no fix yet. The starting zoom is 15.
        mapView = (MapView) findViewById(R.id.bai_du_map);
        baiduMap = mapView.getMap();
        routeSearch = RoutePlanSearch.newInstance();
        location = ((LibApplication) getApplication()).mLocation;
        MapUtils.initMapView(mapView, baiduMap, location);
        MapUtils.setZoom(baiduMap, 15);
    }

    /**
     * PS：所需要的站点信息都准备好之后才调用
     * 绘制站点的列表
     *
     * @param stations
     * @param highLight
     */
    private void refreshStationList(List<StationBean> stations, boolean highLight) {
        // displayedStations is cleared first, so a null or empty argument leaves it empty and
        // returns without refreshing or scrolling. Otherwise it copies the stations, refreshes the
        // adapter and scrolls to selectedIndex; highLight also attaches the entry animation.
        displayedStations.clear();
        if (stations == null || stations.size() == 0) {
            return;
        }

        for (StationBean stationBean : stations) {
            displayedStations.add(stationBean);
        }
        stationAdapter.refresh();
        scrollToStation(stationRecyclerView, highLight);
    }

    /**
     * PS：站点布局切换的时候需要重新对所选站点滚动
     */
    private void scrollToStation(RecyclerView stationRecyclerView, final boolean highLight) {
        // The offset is 58.5 dp when any station has a time and 30 dp otherwise. The scroll is
        // posted so it runs after the adapter refresh.
        if (hasStationWithTime()) {
            listOffset = 58.5f;
        } else {
            listOffset = 30;
        }
        stationRecyclerView.postDelayed(new ScrollStationRunnable(this, stationRecyclerView, highLight), 0);
    }

    /***********************动画*********************************/
    /**
     * 将站点列表收缩起来
     */
    final void collapseStationList() {
        // 改变图标
        handleImage.setImageResource(R.drawable.iv_station_pull);
        // The height runs from expandedHeight down to fullHeight, which TitleBarMarginRunnable
        // sets to 0, over 200 ms. The listener is added after start() but still receives the end
        // callback, because the animation ends on a later frame.
        handleImage.setTag(R.drawable.iv_station_pull);
        ObjectAnimator anim = ObjectAnimator.ofInt(new ViewHeightHolder(contentLayout), "height", expandedHeight, fullHeight);
        anim.setDuration(200).start();
        anim.addListener(new CollapseAnimatorListener(this));
    }

    /**
     * 站点列表的进入动画
     */
    final void animateStationList() {
        // Setting a layout animation and then refreshing makes the items replay the fade-and-slide
        // entry.
        LayoutAnimationController controller = createLayoutAnimation();
        stationRecyclerView.setLayoutAnimation(controller);
        stationAdapter.refresh();
    }

    /**
     * Each row fades from 0 to 1 and slides in from one own width to the left, both over 200 ms.
     * The 0.3 delay is a fraction of that duration, so each row starts 60 ms after the one before.
     */
    private LayoutAnimationController createLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
        return controller;
    }

    /**
     * 将站点的列表展开
     */
    final void expandStationList() {
        // Mirror of collapseStationList: the height goes from fullHeight (0) up to expandedHeight,
        // and the tag switches to push.
        handleImage.setImageResource(R.drawable.iv_station_push);
        handleImage.setTag(R.drawable.iv_station_push);
        ObjectAnimator anim = ObjectAnimator.ofInt(new ViewHeightHolder(contentLayout), "height", fullHeight, expandedHeight);
        anim.setDuration(200).start();
        anim.addListener(new ExpandAnimatorListener(this));
    }

    /***********************必须要做的页面处理********************/
    /**
     * 用全部站点重建临时站点列表
     */
    final void refreshTempStationList() {
        // Replaces the temporary list's adapter with one over all stations, and posts a scroll to
        // the top once items exist.
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        tempStationList.setLayoutManager(layoutManager);
        StationAdapter adapter = new StationAdapter(context, stations);
        tempStationList.setAdapter(adapter);
        adapter.refresh();
        tempStationList.post(new TempListLayoutRunnable(this, layoutManager));
    }

    /**
     * Returns the first station whose A2 name equals name exactly, skipping stations with empty
     * names. A null list, an empty name or no match gives null. With duplicate names, only the
     * first is found.
     */
    private StationBean findStationByName(List<StationBean> stations, String name) {
        if (stations == null || StringUtils.isEmpty(name)) {
            return null;
        }
        for (StationBean stationBean : stations) {
            if (StringUtils.isEmpty(stationBean.getA2())) {
                continue;
            }
            if (name.equals(stationBean.getA2())) {
                return stationBean;
            }
        }
        return null;
    }

    /**
     * 更新当前的站点
     */
    private void updateCurrentStation(StationBean stationBean) {
        // A station without both coordinates is ignored, and currentStation stays unchanged.
        // Otherwise the station goes to StationInfoHandler with no delay, so the map move and the
        // info window happen after the current callback returns.
        if (stationBean == null || StringUtils.isEmpty(stationBean.getA3()) || StringUtils.isEmpty(stationBean.getA4()) || callbackHandler == null) {
            return;
        }
        currentStation = stationBean;
        callbackHandler.sendMessageDelayed(callbackHandler.obtainMessage(0, stationBean), 0);
    }

    /**
     * 处理用户的上下车标志
     */
    private void markUserStations(List<StationBean> stations){
        // Marks the first station named as the boarding station with -1, and the first named as
        // the alighting station with 1. If both names are the same, that station ends as 1.
        for (StationBean stationBean : stations){
            if(routeInfo.getBstation().equals(stationBean.getA2())){
                // 上车点标志位-1 （下车是1）
                stationBean.setStationType(-1);
                break;
            }
        }
        for (StationBean stationBean : stations){
            if(routeInfo.getEstation().equals(stationBean.getA2())){
                // 下车点标志设为1 （上车是-1）
                stationBean.setStationType(1);
                break;
            }
        }
    }



    /**
     * 更新购票按钮的文字
     */
    private void updateBuyButtonText() {
        // Sets the fixed buy-ticket string; called on resume and after login.
        buyButton.setText(getResources().getString(R.string.buy_ticket));
    }

    /**
     * 显示站点的信息窗口
     *
     * @param latLng
     * @param busData
     */
    private void showInfoWindow(LatLng latLng, StationBean busData) {
        // The info window uses a bitmap snapshot of markerView taken now, so later text changes
        // appear only on the next call. Tapping it opens the panorama screen through
        // InfoWindowClickListener. A failure to show is logged.
        int yOffset = MapUtils.getStationInfoOffset(this, busData);
        BitmapDescriptor descriptor = BitmapDescriptorFactory .fromView(markerView);
        InfoWindow mInfoWindow = new InfoWindow(descriptor, latLng, yOffset, new InfoWindowClickListener());
        if (baiduMap != null) {
            try {
                baiduMap.showInfoWindow(mInfoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //=======================画线=============================
    /**
     * 收集整条路线的站点坐标
     */
    private void collectStationPoints(List<StationBean> stations) {
        // Points are added in station order, so the first and last become the driving start and
        // end. Only coordinates equal to "" are skipped. Latitude is A4 and longitude is A3.
        for (StationBean stationBean : stations) {
            if (!"".equals(stationBean.getA3()) && !"".equals(stationBean.getA4())) {
                double lat = Double.valueOf(stationBean.getA4());
                double lng = Double.valueOf(stationBean.getA3());
                LatLng point = new LatLng(lat, lng);
                routePoints.add(point);
            }
        }
    }

    /**
     * Needs at least two points, and everything between the first and last becomes a pass-by node:
     * five points give one start, one end and three pass-by nodes. The reply arrives in
     * onGetDrivingRouteResult.
     */
    private void planDrivingRoute() {
        // 绘制驾车线路，起点经纬度，终点经纬度与途经点
        if(routePoints != null && routePoints.size() > 1){
            LatLng firstPoint = routePoints.get(0);
            LatLng endPoint = routePoints.get(routePoints.size() - 1);
            PlanNode startPlanNode = PlanNode.withLocation(firstPoint);
            PlanNode endPlanNode = PlanNode.withLocation(endPoint);
            List<PlanNode> pass = new ArrayList<>();
            for (int i = 1; i < routePoints.size() -1; i++) {
                pass.add(PlanNode.withLocation(routePoints.get(i)));
            }
            try {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startPlanNode).to(endPlanNode).passBy(pass));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //标记所有线路站点
    private void addStationMarkers() {
        // Works on a copy of stations. stationMarkers is rebuilt and keyed by A1, so two stations
        // with the same id keep only the later marker. Only stations with coordinates get a marker
        // and a pass flag: false at the first and last index, true elsewhere.
        List<StationBean> allStations = new ArrayList<>();
        for (StationBean station : stations) {
            allStations.add(station);
        }
        Overlay overlay;
        stationMarkers = new HashMap<>();
        for (int i = 0; i < allStations.size(); i++) {
            StationBean station = allStations.get(i);
            if (!"".equals(station.getA3()) && !"".equals(station.getA4())) {
                MarkerOptions options = createStationMarkerOptions(station);
                if (baiduMap != null) {
                    overlay = baiduMap.addOverlay(options);
                    stationMarkers.put(station.getA1(), (Marker) overlay);
                }
                if (i == 0 || i == stations.size() - 1) {
                    station.setPassPt(false);
                } else {
                    station.setPassPt(true);
                }
            }
        }
    }

    /**
     * Station markers by A1 id, replaced on each addStationMarkers call.
     */
    Map<String, Marker> stationMarkers;

    /**
     * 根据站点信息，创建一个Marker点(PS:站点的类型用字符串存储的)
     *
     * @param station
     * @return
     */
    private MarkerOptions createStationMarkerOptions(StationBean station) {
        // The station named as boarding gets the boarding icon and the one named as alighting gets
        // the drop-off icon; both are flagged as user stations. Other stations pick an icon by A5:
        // "1" and "2" share one, "0" gets another, and any other value leaves the ImageView empty.
        // The StationBean goes into the bundle under "data" for MarkerClickListener, and the icon
        // goes into markerIcons for recycling.
        ImageView stationView = new ImageView(this);
        // 当前选择的上车点
        String bStationName = routeInfo.getBstation();
        String eStationName = routeInfo.getEstation();

        if (!StringUtils.isEmpty(bStationName) && bStationName.equals(station.getA2())) {
            stationView.setImageResource(R.drawable.map_station_on);
            station.setUserStation(true);
        } else if (!StringUtils.isEmpty(eStationName) && eStationName.equals(station.getA2())) {
            stationView.setImageResource(R.drawable.map_station_off);
            station.setUserStation(true);
        } else {
            if ("1".equals(station.getA5())) {
                stationView.setImageResource(R.drawable.iv_map_oval_middle);
            } else if ("2".equals(station.getA5())) {
                stationView.setImageResource(R.drawable.iv_map_oval_middle);
            } else if ("0".equals(station.getA5())) {
                stationView.setImageResource(R.drawable.map_station_midle);
            }
        }
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(stationView);
        markerIcons.add(markerIcon);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", station);
        double lat = Double.parseDouble(station.getA4());
        double lng = Double.parseDouble(station.getA3());
        LatLng point = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions()
                .position(point)
                .icon(markerIcon)
                .extraInfo(bundle);
        options.animateType(MarkerOptions.MarkerAnimateType.grow);
        return options;
    }

    /*********************************生命周期***********************************/

    @Override
    public void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        if (mapView != null) {
            mapView.onResume();
        }
        // Refreshing here brings the button text up to date after returning from other screens.
        updateBuyButtonText();
    }

    /**
     * Releases what this activity holds: the receiver, the map and routeSearch, the station and
     * endpoint icons, the pending bus refresh and the bus icons. RefreshRunnable also checks
     * destroyed before doing any work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消组件反注册
        unregisterReceiver(weixinReceiver);
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            routeSearch.destroy();
            mapView = null;
        }
        if (markerIcons != null && markerIcons.size() > 0) {
            for (BitmapDescriptor icon : markerIcons) {
                icon.recycle();
            }
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        recycleBusIcons();
    }

    /**
     * A login success reloads coupons. The coupon screen returns either a coupon with RESULT_OK or
     * 8 for no coupon, and both paths refresh an open payment dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NONE:
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    // 请求优惠券信息
                    if(routeInfo != null){
                        requestCoupons();
                    }
                    updateBuyButtonText();
                }
                break;
            case REQUEST_COUPON:
                if (resultCode == RESULT_OK) {
                    // The coupon screen returns the picked CouponBean as "my_coupon". The coupon is revalued against the current order price before the open
                    // dialog redraws. A resultCode of 8 clears the selection instead.
                    selectedCoupon = toCouponBean2((CouponBean) data.getSerializableExtra("my_coupon"));
                    String couponValue = calcCouponValue(getOrderPrice(), buildClassList(), selectedCoupon);
                    selectedCoupon.setRealFaceValue(couponValue);
                    if (payDialog != null) {
                        payDialog.refreshPayContent();
                    }
                }else if(resultCode == 8){
                    // 不使用优惠券
                    selectedCoupon = null;
                    if (payDialog != null) {
                        payDialog.refreshPayContent();
                    }
                }
                break;
        }
    }

    /**
     * 订单金额，没有线路信息时为1000
     */
    @NonNull
    private BigDecimal getOrderPrice() {
        return routeInfo == null ? new BigDecimal("1000") : new BigDecimal(routeInfo.getPrice());
    }

    /**
     * Reaches all its state through getActivity() cast to SingleTranShipBookActivity, so it works
     * only when shown by that activity.
     */
    @SuppressLint("ValidFragment")
    public static class PayDetailsDialogFragment extends DialogFragment {
        // 付款金额
        private double payAmount;
        TextView tipView;
        TextView couponTipView;
        // 确认支付布局
        LinearLayout orderOkLayout;
        // 优惠券选择内容的布局
        LinearLayout couponChooseContent;
        // 优惠券选择的布局
        LinearLayout couponChooseLayout;
        // 描述信息
        TextView couponDescribeView;
        // 金额信息
        TextView couponMoneyView;
        // 优惠券的分割线
        View lineView;
        // 订单金额
        TextView orderAmountView;
        // 重新选择优惠券
        TextView reChooseView;
        // 优惠券描述的视图
        LinearLayout couponDescribeLayout;

        /**
         * Views are bound before refreshPayContent fills them, and the listeners are attached
         * after.
         */
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_payment_details_layout, container, false);
            tipView = (TextView) view.findViewById(R.id.tv_tip);
            couponTipView = (TextView) view.findViewById(R.id.tv_coupon_tip);
            orderOkLayout = (LinearLayout) view.findViewById(R.id.ll_order_ok);
            couponChooseContent = (LinearLayout) view.findViewById(R.id.ll_coupon_choose_content);
            couponChooseLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_choose);
            couponDescribeView = (TextView) view.findViewById(R.id.tv_coupon_describe);
            couponMoneyView = (TextView) view.findViewById(R.id.tv_coupon_money);
            lineView = view.findViewById(R.id.vw_line);
            orderAmountView = (TextView) view.findViewById(R.id.tv_order_amount);
            reChooseView = (TextView) view.findViewById(R.id.tv_re_choose_coupon);
            couponDescribeLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_describe);
            refreshPayContent();
            orderOkLayout.setOnClickListener(new OrderOkClickListener(this));
            couponChooseContent.setOnClickListener(new CouponChooseClickListener(this));
            return view;
        }

        /**
         * 刷新支付内容
         */
        protected void refreshPayContent() {
            // Recomputes the whole dialog from host state, so it can be called again after the
            // coupon changes. With a coupon, the shown discount is capped at the order price, and
            // the amount is price minus real face value, floored at 0. For example, price 5 and
            // value 8 show a discount of 5 and an amount of 0.0. Without a coupon, the amount is
            // the route price.
            SingleTranShipBookActivity host = (SingleTranShipBookActivity) getActivity();
            Context context = host;
            RouteSearchBean routeInfo = host.routeInfo;
            CouponBean2 selectedCoupon = host.selectedCoupon, showingCoupon = host.showingCoupon;
            // The heading uses today's date and weekday from DateUtils.
            String currentDay = DateUtils.formatWeekDay(DateUtils.getDayOfWeek(), context);
            String purchaseText = DateUtils.getDateText() + "(" + currentDay + ")";
            String fromStation = routeInfo != null ? routeInfo.getBstation() : "";
            String endStation = routeInfo != null ? routeInfo.getEstation() : "";
            String s = buildPurchaseHtml(purchaseText, fromStation, endStation);
            tipView.setText(Html.fromHtml(s));

            if (selectedCoupon != null) {
                lineView.setVisibility(View.GONE);
                couponChooseContent.setVisibility(View.VISIBLE);
                reChooseView.setVisibility(View.GONE);
                couponChooseLayout.setVisibility(View.VISIBLE);
                BigDecimal orderPrice = host.getOrderPrice();
                // The coupon tip and the coupon card are filled only when a real face value
                // exists.
                if (StringUtils.isNotEmpty(selectedCoupon.getRealFaceValue())) {
                    BigDecimal realPrice = new BigDecimal(selectedCoupon.getRealFaceValue());
                    String realFaceValue= selectedCoupon.getRealFaceValue();
                    if (orderPrice.compareTo(realPrice) <= 0) {
                        // Example: price 5 against real value 8 compares as ≤ 0, so the tip quotes
                        // 5 rather than 8.
                        realFaceValue = orderPrice.toString();
                    }
                    couponTipView.setVisibility(View.VISIBLE);
                    couponTipView.setText("已使用1张优惠券，优惠" + PriceFormatUtil.formatPrice(realFaceValue, 1)+"元");
                    showCouponInfo();
                }
                try {
                    BigDecimal faceValueBD = new BigDecimal(selectedCoupon.getRealFaceValue());
                    BigDecimal priceBD = host.getOrderPrice();
                    // The subtraction is done in BigDecimal and converted to double only for the
                    // stored amount: 10 − 3.5 gives 6.5.
                    payAmount = priceBD.subtract(faceValueBD).doubleValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no coupon selected but one found, the coupon row stays visible with its
                // card hidden, so the user can pick again.
                if (showingCoupon == null) {
                    couponChooseContent.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    couponChooseContent.setVisibility(View.VISIBLE);
                    couponTipView.setVisibility(View.GONE);
                    couponChooseLayout.setVisibility(View.GONE);
                }
                reChooseView.setVisibility(View.VISIBLE);
                try {
                    payAmount = Double.parseDouble(routeInfo.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A coupon worth more than the price gives a negative amount, which is clamped to 0.
            if (payAmount <= 0) {
                payAmount = 0;
            }
            // The pattern prints at least one integer digit and exactly one decimal: 0 shows as
            // "0.0" and 12 as "12.0".
            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            String priceAmountText = decimalFormat.format(payAmount);
            orderAmountView.setText(priceAmountText);
        }

        /**
         * Fills the coupon card by type. Common shows the real face value. Discount shows the
         * coupon value, cutting the fraction when the text ends in "0": "8.0" becomes "8", and
         * "10" stays "10". Deduct shows a fixed one-time text. Any other type leaves the card
         * texts as they were. The height match is posted first so it runs after the new text is
         * laid out.
         */
        private void showCouponInfo() {
            CouponBean2 selectedCoupon = ((SingleTranShipBookActivity) getActivity()).selectedCoupon;
            postCouponLayout();
            if ("common".equals(selectedCoupon.getCouponType())) {
                String couponMoney = selectedCoupon.getRealFaceValue();
                // A value whose fractional part is all zeros loses it, so "5.0" shows as "5". A
                // value with no dot, such as "10", is unchanged.
                if ((StringUtils.isNotEmpty(couponMoney) && couponMoney.matches("-?\\d+\\.0+"))) {
                    String[] moneyStrings = couponMoney.split("\\.");
                    if (moneyStrings != null && moneyStrings.length > 0) {
                        couponMoney = moneyStrings[0];
                    }
                }
                couponMoneyView.setText(couponMoney);
                couponChooseLayout.setBackgroundResource(R.drawable.iv_face_value_coupon);
                couponDescribeView.setText(R.string.yuan_text1);
            } else if ("discount".equals(selectedCoupon.getCouponType())) {
                String couponValue = selectedCoupon.getCouponValue();
                if ((StringUtils.isNotEmpty(couponValue) && couponValue.endsWith("0"))) {
                    String[] moneyStrings = couponValue.split("\\.");
                    if (moneyStrings != null && moneyStrings.length > 0) {
                        couponValue = moneyStrings[0];
                    }
                }
                couponMoneyView.setText(couponValue);
                couponDescribeView.setText(R.string.discount1);
                couponChooseLayout.setBackgroundResource(R.drawable.iv_discount_coupon);
            } else if ("deduct".equals(selectedCoupon.getCouponType())) {
                couponMoneyView.setText(R.string.one_time);
                couponDescribeView.setText(R.string.deduct_describe1);
                couponChooseLayout.setBackgroundResource(R.drawable.iv_boarding_coupon);
            }
        }

        /**
         * Posted so that couponMoneyView has its laid-out height when it is copied.
         */
        private void postCouponLayout() {
            couponChooseLayout.post(new CouponLayoutRunnable(this));
        }

        /**
         * Builds font-tag HTML for Html.fromHtml, in two colours with two line breaks. The date
         * and the station names are inserted as given.
         */
        @NonNull
        private String buildPurchaseHtml(String currentDay, String fromStation, String endStation) {
            StringBuilder sb = new StringBuilder();
            sb.append("<font size=\"3\" color=\"#939393\">");
            sb.append("您即将购买");
            sb.append("</font> <br/>");

            sb.append("<font size=\"3\" color=\"#52ae48\">");
            sb.append(currentDay);
            sb.append("</font>");

            sb.append("<font size=\"3\" color=\"#939393\">");
            sb.append("从");
            sb.append("</font>");

            sb.append("<font size=\"3\" color=\"#52ae48\">");
            sb.append(fromStation);
            sb.append("</font>");

            sb.append("<font size=\"3\" color=\"#939393\">—</font>");

            sb.append("<font size=\"3\" color=\"#52ae48\">");
            sb.append(endStation);
            sb.append("</font>");

            sb.append("<font size=\"3\" color=\"#939393\">");
            sb.append("的接驳线车票。");
            sb.append("</font> <br/>");

            sb.append("<font size=\"3\" color=\"#939393\">");
            sb.append("购买后不可退票，不可改签。");
            sb.append("</font>");
            return sb.toString();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //这行代码除去了对话框默认的title
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_guide);
        }

        /**
         * The window size and position are applied on each resume, once the dialog exists.
         */
        @Override
        public void onResume() {
            super.onResume();
            ((SingleTranShipBookActivity) getActivity()).setDialogWindow(getDialog());
        }
    }

    /**
     * Opens the success screen with the Intent's lineId; this activity stays open.
     */
    final void openPaySuccess() {
        Intent intent = new Intent(context, OrderPaySuccessActivity.class);
        intent.putExtra("lineId", lineId);
        startActivity(intent);
    }

    /**
     * Skipped once the activity is destroyed. The dialog cannot be cancelled by back or an outside
     * touch, and both buttons only dismiss it.
     */
    private void showPayResultDialog(String title, String content, boolean hasCancel) {
        if (destroyed) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, title, content, getResources().getString(R.string.click_ok), hasCancel);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new ConfirmClickListener(this, dialog));
        dialog.setCancelClickListener(new CancelClickListener(this, dialog));
    }

    /**
     * Listens for the pay result broadcast; the matching unregisterReceiver is in onDestroy.
     */
    private void registerWeixinReceiver() {
        IntentFilter filter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
        weixinReceiver = new WeixinCallBackBroadCast();
        // Only senders holding the app's signature permission (this app) can reach the receiver.
        registerReceiver(weixinReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * Created in registerWeixinReceiver and kept so that onDestroy can unregister the same
     * instance.
     */
    private WeixinCallBackBroadCast weixinReceiver;

    /**
     * Maps the int extra "type". 0 opens the success screen, -2 shows the cancel title, and -4 or
     * any other value shows the failure title. A missing extra reads as -1 and falls to the
     * default. Each dialog quotes orderNumber.
     */
    private class WeixinCallBackBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("type", -1);
            switch (errorCode) {
                case 0:
                    openPaySuccess();
                    break;
                case -4:
                    String titleText1 = getResources().getString(R.string.pay_fail_tip);
                    String contentText1 = getResources().getString(R.string.you_order_number) + orderNumber + getResources().getString(R.string.pay_fail_tip);
                    showPayResultDialog(titleText1, contentText1, false);
                    break;
                case -2:
                    String titleText2 = getResources().getString(R.string.pay_cancel);
                    String contentText2 = getResources().getString(R.string.you_order_number) + orderNumber + getResources().getString(R.string.pay_fail_tip);
                    showPayResultDialog(titleText2, contentText2, false);
                    break;
                default:
                    String titleText3 = getResources().getString(R.string.pay_fail_tip);
                    String contentText3 = getResources().getString(R.string.you_order_number) + orderNumber + getResources().getString(R.string.pay_fail_tip);
                    showPayResultDialog(titleText3, contentText3, false);
                    break;
            }
        }
    }

    // ObjectAnimator通过"height"属性调用getHeight/setHeight
    private static class ViewHeightHolder {
        /**
         * setHeight writes the layout-param height and calls requestLayout, so each animation
         * frame resizes the view.
         */
        private View view;

        public ViewHeightHolder(View view) {
            this.view = view;
        }

        public int getHeight() {
            return this.view.getLayoutParams().height;
        }

        public void setHeight(int height) {
            this.view.getLayoutParams().height = height;
            this.view.requestLayout();
        }
    }

    /**
     * True when any station has a non-empty A6 time; scrollToStation uses it to choose the larger
     * offset.
     */
    private boolean hasStationWithTime() {
        if (stations != null) {
            for (StationBean station : stations) {
                if (StringUtils.isNotEmpty(station.getA6())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新站点列表并标记上下车站点
     */
    final void refreshStationsWithOrder(List<StationBean> stations) {
        // Like refreshStationList, but it also marks the user's stations and sets the adapter's
        // selected index. It does not scroll; CircleScrollRunnable scrolls after calling it.
        displayedStations.clear();
        if (stations == null || stations.size() == 0) {
            return;
        }

        for (StationBean stationBean : stations) {
            displayedStations.add(stationBean);
        }
        markUserStations(displayedStations);
        stationAdapter.setSelectedIndex(selectedIndex);
        stationAdapter.refresh();
    }

    /**
     * Layout manager of stationRecyclerView; ScrollStationRunnable reaches it through the view
     * instead.
     */
    private FullyLinearLayoutManager layoutManager;

    /**
     * 向支付服务请求订单的支付信息，再调起微信或支付宝
     */
    final void requestPay(final boolean weixin) {
        // Sends the order number from the last booking to the weixin or ali pay path. A weixin
        // reply counts when its result is non-null and not "-1"; an ali reply needs more than five
        // characters. Anything else, including an empty reply, shows a toast. The weixin outcome
        // returns through WeixinCallBackBroadCast and the ali outcome through uiHandler.
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNumber);
        String path = weixin ? "/weixin_pay/bulidWeiXinPayOrder.action" : "/ali_pay/bulidAliPayOrder.action";
        AsyHttpUtils.getAsyClient().post(LibApplication.PAY_URL + path, params, new MyAsyncHttpResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String result = StringUtils.isEmpty(pCallbackValue) ? null
                        : JSON.parseObject(pCallbackValue).getString("result");
                if (weixin && result != null && !"-1".equals(result)) {
                    PayUtils.doWeixinPayPlugin(SingleTranShipBookActivity.this, result);
                } else if (!weixin && result != null && result.length() > 5) {
                    PayUtils.doZfbPayPlugin(SingleTranShipBookActivity.this, result, uiHandler);
                } else {
                    ToastUtil.doToast(context, getString(weixin ? R.string.wx_pay_fail : R.string.zfb_pay_fail));
                }
            }
        });
    }

    /** 选券页返回的券：在本线路可用的券中找同一张，找不到时按面值券处理 */
    private CouponBean2 toCouponBean2(CouponBean couponBean) {
        // Matches the returned couponId against each loaded coupon's detailId, and returns that
        // loaded object so its type and real face value are reused. Without a match, a new common
        // coupon is built from the amount and use condition; onActivityResult then computes its
        // real face value.
        if (coupons != null) {
            for (CouponBean2 coupon : coupons) {
                if (couponBean.getCouponId() != null && couponBean.getCouponId().equals(coupon.getDetailId())) {
                    return coupon;
                }
            }
        }
        CouponBean2 coupon = new CouponBean2();
        coupon.setDetailId(couponBean.getCouponId());
        coupon.setCouponName(couponBean.getCouponName());
        coupon.setCouponValue(couponBean.getAmount());
        coupon.setCouponCon(couponBean.getUseCondition());
        coupon.setCouponType("common");
        return coupon;
    }

    /** 优惠券列表(a1 "1" 时 list)：去掉不可用的，排序并选出最佳的券 */
    static class CouponLoadCallback extends MyAsyncHttpResponseHandler {
        /**
         * Ignores the reply after destroy, when a1 is not "1", or when there is no route. It
         * parses the list, drops common coupons whose condition exceeds the price, sorts by
         * expiry, then picks the best. Any exception while picking leaves no selection, and
         * showingCoupon then mirrors the pick.
         */
        private final SingleTranShipBookActivity host;

        CouponLoadCallback(SingleTranShipBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            if (!"1".equals(json.getString("a1")) || host.routeInfo == null) return;
            host.coupons = JSON.parseArray(json.getString("list"), CouponBean2.class);
            host.removeUnusableCoupons(host.coupons);
            host.sortCoupons();
            try {
                host.selectedCoupon = host.findBestCoupon();
            } catch (Exception e) {
                host.selectedCoupon = null;
            }
            host.showingCoupon = host.selectedCoupon;
        }
    }

    /** 按优惠后与订单金额的差值从小到大 */
    static class CouponValueComparator implements Comparator<CouponBean2> {
        /**
         * Double.compare gives a consistent order for equal gaps, which Collections.sort relies
         * on.
         */
        private final SingleTranShipBookActivity host;

        CouponValueComparator(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public int compare(CouponBean2 a, CouponBean2 b) {
            return Double.compare(a.getdValue(), b.getdValue());
        }
    }

    /** 差值相同时：抵扣券优先，其次折扣券、面值券；同类先到期的优先 */
    static class CouponPriorityComparator implements Comparator<CouponBean2> {
        /**
         * Ranks deduct as 0, discount as 1, and common or any other type as 2. Expiration times
         * are compared as text through String.valueOf, so a null time becomes "null". The result
         * is chronological only when all times share one fixed-width format.
         */
        private final SingleTranShipBookActivity host;

        CouponPriorityComparator(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public int compare(CouponBean2 a, CouponBean2 b) {
            int ra = rank(a.getCouponType()), rb = rank(b.getCouponType());
            if (ra != rb) return ra - rb;
            return String.valueOf(a.getExpirationTime()).compareTo(String.valueOf(b.getExpirationTime()));
        }

        private static int rank(String type) {
            return "deduct".equals(type) ? 0 : "discount".equals(type) ? 1 : 2;
        }
    }

    /** 优惠券显示顺序：先到期的在前 */
    static class CouponSortComparator implements Comparator<CouponBean2> {
        /**
         * Same text comparison as the priority tie-break; sortCoupons uses it before the best
         * coupon is picked.
         */
        private final SingleTranShipBookActivity host;

        CouponSortComparator(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public int compare(CouponBean2 a, CouponBean2 b) {
            return String.valueOf(a.getExpirationTime()).compareTo(String.valueOf(b.getExpirationTime()));
        }
    }

    /** 接驳线详情：status "1" 时 result 为线路 */
    static class TranshipLineCallback extends MyAsyncHttpResponseHandler {
        /**
         * The status is read with fastjson, while the route is parsed with Gson. On success,
         * routeInfo is replaced and showRoute runs; otherwise the server message is toasted.
         */
        private final SingleTranShipBookActivity host;

        TranshipLineCallback(SingleTranShipBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            if ("1".equals(json.getString("status"))) {
                host.routeInfo = new Gson().fromJson(json.getString("result"), RouteSearchBean.class);
                host.showRoute();
            } else {
                ToastUtil.doToast(host, json.getString("message"));
            }
        }
    }

    /** 环线：列出全部站点并标记上下车站点 */
    static class CircleScrollRunnable implements Runnable {
        /**
         * indexOf gives -1 when currentStation is null or not in the list, and Math.max turns that
         * into 0, so the first station is selected.
         */
        private final SingleTranShipBookActivity host;

        CircleScrollRunnable(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.selectedIndex = Math.max(0, host.stations.indexOf(host.currentStation));
            host.refreshStationsWithOrder(host.stations);
            host.stationRecyclerView.scrollToPosition(host.selectedIndex);
        }
    }

    /** 环线：标题让出起止时间的位置 */
    static class CircleLayoutRunnable implements Runnable {
        /**
         * The title's maximum width is what remains after the two times and the divider: 600 − 120
         * − 120 − 2 = 358 pixels. A non-positive result leaves the title unlimited.
         */
        private final SingleTranShipBookActivity host;

        CircleLayoutRunnable(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            int width = host.titleTimeLayout.getWidth() - host.startTimeView.getWidth()
                    - host.endTimeView.getWidth() - host.dividerView.getWidth();
            if (width > 0) {
                host.titleView.setMaxWidth(width);
            }
        }
    }

    /** 单程：列表滚到当前选择的上车站点 */
    static class SingleScrollRunnable implements Runnable {
        /**
         * Same index rule as CircleScrollRunnable, but it only highlights; it does not rebuild or
         * scroll the list.
         */
        private final SingleTranShipBookActivity host;

        SingleScrollRunnable(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.selectedIndex = Math.max(0, host.stations.indexOf(host.currentStation));
            host.stationAdapter.setSelectedIndex(host.selectedIndex);
            host.stationAdapter.refresh();
        }
    }

    static class TempListScrollRunnable implements Runnable {
        /**
         * Scrolls the temporary list to its top once the layout manager reports items; a null
         * station list skips it.
         */
        private final SingleTranShipBookActivity host;
        private final FullyLinearLayoutManager layoutManager;
        private final List<StationBean> stations;

        TempListScrollRunnable(SingleTranShipBookActivity host, FullyLinearLayoutManager layoutManager, List<StationBean> stations) {
            this.host = host;
            this.layoutManager = layoutManager;
            this.stations = stations;
        }

        @Override
        public void run() {
            if (stations != null && layoutManager.getItemCount() > 0) {
                host.tempStationList.scrollToPosition(0);
            }
        }
    }

    static class TempListLayoutRunnable implements Runnable {
        /**
         * Same as TempListScrollRunnable without the list check; used after
         * refreshTempStationList.
         */
        private final SingleTranShipBookActivity host;
        private final FullyLinearLayoutManager layoutManager;

        TempListLayoutRunnable(SingleTranShipBookActivity host, FullyLinearLayoutManager layoutManager) {
            this.host = host;
            this.layoutManager = layoutManager;
        }

        @Override
        public void run() {
            if (layoutManager.getItemCount() > 0) {
                host.tempStationList.scrollToPosition(0);
            }
        }
    }

    /** 手柄：展开全部站点或收起为上下车站点 */
    static class HandleClickListener implements View.OnClickListener {
        /**
         * Ignored until stations exist. toggleStationList runs first on the old tag, and the same
         * old tag then picks the animation: pull expands and push collapses. Each animation method
         * switches the tag.
         */
        private final SingleTranShipBookActivity host;

        HandleClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.stations == null) return;
            host.toggleStationList();
            if ((int) host.handleImage.getTag() == R.drawable.iv_station_pull) {
                host.expandStationList();
            } else {
                host.collapseStationList();
            }
        }
    }

    static class StationItemClickListener implements StationAdapter.OnItemClickListener {
        /**
         * Stores the tapped position as selectedIndex, highlights it, and centres the map on the
         * StationBean held in the tapped view's tag.
         */
        private final SingleTranShipBookActivity host;

        StationItemClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(int position, View v) {
            host.selectedIndex = position;
            host.stationAdapter.setSelectedIndex(position);
            host.stationAdapter.refresh();
            host.updateCurrentStation((StationBean) v.getTag());
        }
    }

    static class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
        /**
         * Only station markers carry a StationBean under "data". For bus and endpoint markers it
         * returns false without changing the current station.
         */
        private final SingleTranShipBookActivity host;

        MarkerClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            if (bundle == null || !(bundle.getSerializable("data") instanceof StationBean)) return false;
            host.updateCurrentStation((StationBean) bundle.getSerializable("data"));
            return true;
        }
    }

    /** 驾车路线画线后规划步行路线；步行结果画线并标出用户的起点/终点 */
    static class RoutePlanResultListener implements OnGetRoutePlanResultListener {
        private final SingleTranShipBookActivity host;

        RoutePlanResultListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // The driving result only acts as a gate. The drawn line joins the station points in
            // order, not the planned route geometry, and the map is fitted to those points. The
            // walking searches start only after a non-empty driving result.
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
            // The waypoints of every step of the first walking line are joined into one polyline,
            // drawn only when it has at least two points. The first result adds the start marker,
            // sets the flag and asks for the second leg; a later result adds the end marker. A
            // failed result still advances the legs. When planWalkingRoute skipped the first leg,
            // the flag is already set and no start marker is added.
            if (host.baiduMap == null) return;
            if (result != null && result.getRouteLines() != null && !result.getRouteLines().isEmpty()) {
                List<LatLng> points = new ArrayList<>();
                for (WalkingRouteLine.WalkingStep step : result.getRouteLines().get(0).getAllStep()) {
                    points.addAll(step.getWayPoints());
                }
                if (points.size() > 1) {
                    host.baiduMap.addOverlay(new PolylineOptions().points(points).width(6).color(0xff52AE48));
                }
            }
            if (!host.walkingFallbackDone) {
                host.addEndpointMarker(host.startBean, 1);
                host.walkingFallbackDone = true;
                host.planWalkingRoute();
            } else {
                host.addEndpointMarker(host.endBean, 2);
            }
        }

        /**
         * Other route types are never requested here, so these callbacks stay empty.
         */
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

    /** 购票：未登录先登录，否则显示支付详情 */
    static class SubmitClickListener implements View.OnClickListener {
        /**
         * Debounced with isDoubleClick. With no logged-in user it opens login; with a user but no
         * route loaded, the tap does nothing.
         */
        private final SingleTranShipBookActivity host;

        SubmitClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.isDoubleClick()) return;
            if (IApplication.userInfor == null) {
                host.goLogin();
            } else if (host.routeInfo != null) {
                host.showPayDetails();
            }
        }
    }

    static class UserLocationClickListener implements View.OnClickListener {
        /**
         * Takes the application's location when it has one, keeping the old value otherwise, then
         * moves the map there. With no location at all, the tap does nothing.
         */
        private final SingleTranShipBookActivity host;

        UserLocationClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            BDLocation location = ((LibApplication) host.getApplication()).mLocation;
            if (location != null) {
                host.location = location;
            }
            if (host.location != null && host.baiduMap != null) {
                MapUtils.moveTo(host.baiduMap, new LatLng(host.location.getLatitude(), host.location.getLongitude()));
            }
        }
    }

    /** 下单结果：成功时记下订单号并选择支付方式（优惠后无需支付时直接成功） */
    static class BookingResponseHandler extends MyAsyncHttpResponseHandler {
        /**
         * orderNumber is stored before branching, so the pay request and any result dialog can
         * quote it. A status other than "1", or an empty result, shows the server message in a
         * pay-failed dialog.
         */
        private final SingleTranShipBookActivity host;

        BookingResponseHandler(SingleTranShipBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
            TranShipOrderBean orderBean = JSON.parseObject(pCallbackValue, TranShipOrderBean.class);
            if ("1".equals(orderBean.getStatus()) && orderBean.getResult() != null) {
                host.orderNumber = orderBean.getResult().getOrder().getOrderNumber();
                if ("1".equals(orderBean.getResult().getOrder().getStatus())) {
                    host.openPaySuccess();
                } else {
                    host.showPaymentChoices(orderBean);
                }
            } else {
                host.showPayResultDialog(host.getString(R.string.pay_fail), orderBean.getMessage(), false);
            }
        }
    }

    /** 每10秒刷新一次线路上车辆的位置 */
    static class RefreshRunnable implements Runnable {
        /**
         * Uses the route's lineId when a route is loaded and the Intent's otherwise. It stops
         * rescheduling once destroyed is set, and onDestroy also removes any pending run.
         */
        private final SingleTranShipBookActivity host;

        RefreshRunnable(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            if (host.destroyed) return;
            host.loadBusPositions(host.routeInfo != null ? host.routeInfo.getLineId() : host.lineId);
            if (host.refreshHandler != null) {
                host.refreshHandler.postDelayed(this, 10 * 1000);
            }
        }
    }

    /** 选中站点：地图移到站点，填写并显示站点信息窗口 */
    static class StationInfoHandler extends Handler {
        /**
         * msg.obj must be a StationBean with parseable A4 latitude and A3 longitude;
         * updateCurrentStation ensures both are non-empty. The map centres at zoom 17. Type 0
         * hides the label, -1 shows the aboard text, and any other value shows the off text. The
         * texts are set before showInfoWindow so the snapshot includes them.
         */
        private final SingleTranShipBookActivity host;

        StationInfoHandler(SingleTranShipBookActivity host) {
            super(Looper.getMainLooper());
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            StationBean station = (StationBean) msg.obj;
            if (host.destroyed || host.baiduMap == null) return;
            LatLng latLng = new LatLng(Double.parseDouble(station.getA4()), Double.parseDouble(station.getA3()));
            host.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            MapUtils.setZoom(host.baiduMap, 17);
            host.stationNameView.setText(station.getA2());
            if (station.getStationType() == 0) {
                host.getOnView.setVisibility(View.GONE);
            } else {
                host.getOnView.setVisibility(View.VISIBLE);
                host.getOnView.setText(station.getStationType() == -1 ? R.string.aboard_station : R.string.off_station);
            }
            host.updateWalkingDistanceViews();
            host.showInfoWindow(latLng, station);
        }
    }

    /** what 0：隐藏信息窗口；what PayUtils.SDK_PAY_FLAG：支付宝支付结果 */
    static class UiHandler extends Handler {
        /**
         * Only a result key of "9000" opens the success screen; any other key shows the failure
         * dialog with the order number.
         */
        private final SingleTranShipBookActivity host;

        UiHandler(SingleTranShipBookActivity host) {
            super(Looper.getMainLooper());
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            if (host.destroyed) return;
            if (msg.what == PayUtils.SDK_PAY_FLAG) {
                Result result = new Result((String) msg.obj);
                result.parseResult();
                if ("9000".equals(result.getKey())) {
                    host.openPaySuccess();
                } else {
                    host.showPayResultDialog(host.getString(R.string.pay_fail), host.getString(R.string.you_order_number)
                            + host.orderNumber + host.getString(R.string.pay_fail_tip), false);
                }
            } else if (host.baiduMap != null) {
                host.baiduMap.hideInfoWindow();
            }
        }
    }

    /** 车辆位置(list)：清掉旧的车辆标记后重画 */
    static class BusPositionResponseHandler extends MyAsyncHttpResponseHandler {
        /**
         * A reply without "list" keeps the old markers. Otherwise it removes the markers, recycles
         * the icons, empties both lists and draws the new positions, so each reply fully replaces
         * the previous set.
         */
        private final SingleTranShipBookActivity host;

        BusPositionResponseHandler(SingleTranShipBookActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (StringUtils.isEmpty(pCallbackValue) || host.destroyed) return;
            JSONArray list = JSON.parseObject(pCallbackValue).getJSONArray("list");
            if (list == null) return;
            host.clearBusMarkers();
            host.recycleBusIcons();
            if (host.busMarkers != null) host.busMarkers.clear();
            if (host.busIcons != null) host.busIcons.clear();
            host.drawBusMarkers(JSON.parseArray(list.toJSONString(), TranshipBusPositionBean.class));
        }
    }

    /** 支付宝支付 */
    static class PaymentChoiceListener implements PaymentChoicesDialog.ChoiceListener {
        /**
         * Passing false to requestPay selects the ali pay path.
         */
        private final SingleTranShipBookActivity host;
        private final TranShipOrderBean order;

        PaymentChoiceListener(SingleTranShipBookActivity host, TranShipOrderBean order) {
            this.host = host;
            this.order = order;
        }

        @Override
        public void onChoice() {
            host.requestPay(false);
        }
    }

    /** 微信支付，结果由广播返回 */
    static class PaymentPayListener implements PaymentChoicesDialog.PayListener {
        /**
         * Passing true to requestPay selects the weixin pay path.
         */
        private final SingleTranShipBookActivity host;

        PaymentPayListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onPay() {
            host.requestPay(true);
        }
    }

    /** 关闭支付框后重新取优惠券（已用掉的券不再可选） */
    static class PaymentDismissListener implements PaymentChoicesDialog.DismissListener {
        /**
         * Clearing selectedCoupon first means a failed reload leaves no coupon selected for the
         * next booking. On success, CouponLoadCallback picks a new best.
         */
        private final SingleTranShipBookActivity host;
        private final TranShipOrderBean order;

        PaymentDismissListener(SingleTranShipBookActivity host, TranShipOrderBean order) {
            this.host = host;
            this.order = order;
        }

        @Override
        public void onDismissed() {
            if (!host.destroyed) {
                host.selectedCoupon = null;
                host.requestCoupons();
            }
        }
    }

    static class ComeBackClickListener implements TitleBarView.OnComeBackClickListener {
        /**
         * Finishing the activity leads to onDestroy, which releases the map, the receiver and the
         * refresh.
         */
        private final SingleTranShipBookActivity host;

        ComeBackClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            host.finish();
        }
    }

    static class ShareClickListener implements TitleBarView.OnShareClickListener {
        /**
         * Delegates to shareToWeixin, which does nothing until a route is loaded.
         */
        private final SingleTranShipBookActivity host;

        ShareClickListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onShareClick() {
            host.shareToWeixin();
        }
    }

    /** 标题栏布局后：站点列表展开后的高度(收起时为0) */
    static class TitleBarMarginRunnable implements Runnable {
        /**
         * Worked example: a 1920-pixel screen, a title bottom at 200, and 90 dp as 270 pixels give
         * free = 1920 − 200 − 270 = 1450. Integer division gives 1450 × 2 / 3 = 966, which is
         * above the 270 floor, so the expanded height is 966. collapsedHeight and fullHeight are
         * both set to 0.
         */
        private final SingleTranShipBookActivity host;
        private final TitleBarView titleBar;

        TitleBarMarginRunnable(SingleTranShipBookActivity host, TitleBarView titleBar) {
            this.host = host;
            this.titleBar = titleBar;
        }

        @Override
        public void run() {
            host.contentMargin = titleBar.getBottom();
            host.fullHeight = 0;
            host.collapsedHeight = 0;
            int free = ScreenUtils.getScreenHeight(host) - host.contentMargin - DensityUtils.dip2px(host, 90);
            host.expandedHeight = Math.max(DensityUtils.dip2px(host, 90), free * 2 / 3);
        }
    }

    /** 滚动站点列表，让选中的站点留出 listOffset 的位置 */
    static class ScrollStationRunnable implements Runnable {
        /**
         * Skips empty adapters. selectedIndex is clamped into range, so 7 with five items becomes
         * 4 and −1 becomes 0; the view then scrolls there with listOffset converted from dp.
         * highLight attaches the entry animation first.
         */
        private final SingleTranShipBookActivity host;
        private final RecyclerView recyclerView;
        private final boolean highLight;

        ScrollStationRunnable(SingleTranShipBookActivity host, RecyclerView recyclerView, boolean highLight) {
            this.host = host;
            this.recyclerView = recyclerView;
            this.highLight = highLight;
        }

        @Override
        public void run() {
            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) return;
            if (highLight) {
                recyclerView.setLayoutAnimation(host.createLayoutAnimation());
            }
            int position = Math.min(Math.max(0, host.selectedIndex), recyclerView.getAdapter().getItemCount() - 1);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position,
                    DensityUtils.dip2px(host, host.listOffset));
        }
    }

    /** 收起后恢复上下车站点列表 */
    static class CollapseAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Shows the pass-station list again once the height animation ends.
         */
        private final SingleTranShipBookActivity host;

        CollapseAnimatorListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            host.tempStationList.setVisibility(View.VISIBLE);
        }
    }

    /** 展开后全部站点列表代替上下车站点列表 */
    static class ExpandAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Only SINGLE lines hide the temporary list. HandleClickListener reaches this only after
         * stations exist, which needs a loaded route.
         */
        private final SingleTranShipBookActivity host;

        ExpandAnimatorListener(SingleTranShipBookActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if ("SINGLE".equals(host.routeInfo.getLineSubType())) {
                host.tempStationList.setVisibility(View.GONE);
            }
        }
    }

    /** 确认支付：关闭对话框并下单 */
    static class OrderOkClickListener implements View.OnClickListener {
        /**
         * Reads the host before dismissing, and the null check covers a fragment no longer
         * attached. The booking goes out with whatever coupon is selected at that moment.
         */
        private final PayDetailsDialogFragment fragment;

        OrderOkClickListener(PayDetailsDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            SingleTranShipBookActivity host = (SingleTranShipBookActivity) fragment.getActivity();
            fragment.dismiss();
            if (host != null) {
                host.submitBooking();
            }
        }
    }

    /** 选择优惠券 */
    static class CouponChooseClickListener implements View.OnClickListener {
        /**
         * Passes the route price and this screen's name to the coupon screen; the pick comes back
         * in onActivityResult under REQUEST_COUPON.
         */
        private final PayDetailsDialogFragment fragment;

        CouponChooseClickListener(PayDetailsDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            SingleTranShipBookActivity host = (SingleTranShipBookActivity) fragment.getActivity();
            if (host == null || host.routeInfo == null) return;
            Intent intent = new Intent(host, UseCouponActivity.class);
            intent.putExtra("orderPrice", host.routeInfo.getPrice());
            intent.putExtra("comeFrom", "SingleTranShipBookActivity");
            host.startActivityForResult(intent, REQUEST_COUPON);
        }
    }

    /** 券的面值与说明同高 */
    static class CouponLayoutRunnable implements Runnable {
        /**
         * Makes the description block at least as tall as the amount text.
         */
        private final PayDetailsDialogFragment fragment;

        CouponLayoutRunnable(PayDetailsDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.couponDescribeLayout.setMinimumHeight(fragment.couponMoneyView.getHeight());
        }
    }

    static class ConfirmClickListener implements DialogUtil.DialogSubmitInterface {
        /**
         * Confirming only dismisses the dialog.
         */
        private final SingleTranShipBookActivity host;
        private final ConfirmDialog dialog;

        ConfirmClickListener(SingleTranShipBookActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
        }
    }

    static class CancelClickListener implements DialogUtil.DialogCancelInterface {
        /**
         * Cancelling also only dismisses the dialog.
         */
        private final SingleTranShipBookActivity host;
        private final ConfirmDialog dialog;

        CancelClickListener(SingleTranShipBookActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogCancelCallback() {
            dialog.dismiss();
        }
    }
}
