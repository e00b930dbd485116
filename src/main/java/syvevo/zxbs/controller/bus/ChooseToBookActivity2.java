/*
 * Drives a bus-line booking screen. It fetches the user's usable coupons, then the line's stations
 * and bookable days, marks the stations and a driving route on a Baidu map, and lays the days out
 * as a one- or two-month calendar in a ViewPager. Each tap on a bookable day changes shared
 * selection state (buyTimes, money, singlePrice, the coupon fields and relMoney), and the coupon
 * methods turn that state into the displayed total. The confirm button joins the selected class
 * ids and posts them with an optional coupon id; the reply opens payment, a success screen or
 * login. onCreate must run initView, initData and initEvent in that order, and the line details
 * are requested only after the coupon reply arrives.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseFragmentActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.DayTicketAdapter;
import syvevo.zxbs.adapter.LeftStationAdapter;
import syvevo.zxbs.adapter.LeftStationAdapter.OnItemTextStationClickLister;
import syvevo.zxbs.adapter.WeekDayAdapter;
import syvevo.zxbs.beans.BusDetailsBean;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.CouponBean1;
import syvevo.zxbs.beans.DayTicketBean;
import syvevo.zxbs.beans.SharesContentModel;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.game.YoumiOfferWallActivity;
import syvevo.zxbs.utils.ConfigSharesPlatforms;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.CustomShareBoard;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.MyListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MarkerOptions.MarkerAnimateType;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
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
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定
 */
public class ChooseToBookActivity2 extends BaseFragmentActivity {

    private static final int BUT_TICKET = 2;
    private LinearLayout ll_station, ll_choose_date,  ll_list_station,
            ll_click_image;
    private ImageView iv_open;//收起、展开站点列表
    private MapView bai_du_map;
    private TextView tv_middle_title;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private View marker_view;
    private RelativeLayout rl_top_bar;
    private TextView tv_station_name,
            tv_up_station, tv_down_station, tv_year_month, tv_need, tv_coupon_money, tv_deduction_money;
    /**
     * Message code whose msg.obj must be the StationBean to show; the handler stores it in
     * selectBean, writes its name into the marker view, opens the info window at its coordinates,
     * zooms to 15 and centres the map on it.
     */
    private static final int SHOW_STATION_INFOR_WINDOW = 0;
    private ImageView iv_left, iv_right;
    /**
     * Every station from the line details in server order, including entries whose A5 is "0";
     * those are left out of the markers and the side list but still add coordinates to the route
     * search.
     */
    private List<StationBean> stationBeans;
    /**
     * Filled by getLatLngs with A4 as latitude and A3 as longitude for each station that has both,
     * in list order; showRouteOnMap takes the first and last as route endpoints and the rest as
     * pass-by points.
     */
    private List<LatLng> stationLatLngs;
    /**
     * Posted 200 ms after a route polyline has been drawn, so the handler then zooms the map to
     * level 14.
     */
    private static final int SET_MAP_ZOOM = 2;
    /**
     * Duration in milliseconds shared by doStationIn and doStationOut, so the panel and every view
     * it pushes aside move in step.
     */
    public static final int STATION_DURATION = 350;
    private ViewPager vp_content;
    /**
     * Calendar pages in the order initGridViewData builds them: index 0 is the first month and
     * index 1 the second. MyPagerAdapter reads pages straight from this list, so list order and
     * page positions must stay aligned.
     */
    private List<LinearLayout> mListViews;
    /**
     * Labels for the seven-column week header; initMonthData pads the first row with blanks
     * counted from TimeTool.dayForWeek with 7 mapped to 0, so label 0 must belong to the weekday
     * that gives index 0.
     */
    private List<String> weeks;
    private TextView tv_order_amount, tv_order_ok, tv_ticket_num;
    private MyListView lv_station;
    private ImageView iv_coupon_arrow,iv_coupon_free;
    private TextView tv_start_time;
    private View header_view;
    private LinearLayout ll_data_content;
    private TextView tv_total_time;
    private ImageView iv_right_title, iv_right_title_1;
    private LinearLayout ll_view_bg;
    private LinearLayout ll_coupon_choose, ll_coupon_choose_content;
    private CustomShareBoard shareBoard;
    private boolean isInitSharePlate = true;
    private LinearLayout ll_deduction_money;

    /**
     * 第一个月、第二个月的车票日历数据
     */
    private List<DayTicketBean> ticketModels, ticketModels1;
    /**
     * Adapter over mListViews; initGridViewData calls notifyDataSetChanged after each page is
     * appended, which is how the pager learns about a new month.
     */
    private MyPagerAdapter myAdapter;
    private TextView tv_re_choose_coupon;
    /**
     * Station whose info window was opened last; the marker view's touch handler passes it to the
     * panorama screen, and nothing opens while it is still null.
     */
    private StationBean selectBean;

    /**
     * Main-thread handler that runs the delayed map steps posted by marker clicks, station
     * selection and the route result callback.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_STATION_INFOR_WINDOW:
                    selectBean = (StationBean) msg.obj;
                    if (selectBean != null) {
                        tv_station_name.setText(selectBean.getA2());

                        // The station name is written even when coordinates are missing; both A4
                        // (latitude) and A3 (longitude) must be non-empty before the window opens
                        // and the map moves, and both must parse as numbers.
                        if (!StringUtils.isEmpty(selectBean.getA4()) && !StringUtils.isEmpty(selectBean.getA3())) {
                            double lat = Double.parseDouble(selectBean.getA4());
                            double lng = Double.parseDouble(selectBean.getA3());

                            LatLng latLng = new LatLng(lat, lng);
                            setInfoWindow(latLng);

                            setBaiduMapZoomLevel(15);
                            setMapCenterPoint(latLng);
                        }
                    }
                    break;
                case SET_MAP_ZOOM:
                    setBaiduMapZoomLevel(14);
                    break;
            }
        }

    };
    /**
     * Both come from the launching intent's extras and are sent unchanged to the line-details
     * request and the booking request; either stays null if its extra is absent.
     */
    private String lineBaseId, slineId;
    /**
     * Line details parsed in doGetFreeSeat: A3 and A4 are matched against station names as the up
     * and down stations, A1 fills the start time, A6 the total time, list1 holds the bookable
     * days, A10 is the price below which prices turn red, and A13 goes to the day adapters.
     */
    private BusDetailsBean busDetailsBean;
    private RoutePlanSearch mSearch;
    /**
     * Order dates of the first entry of each month page; leftSlide and rightSlide split them on
     * "-" to fill the year-month header, and each stays null while its page has no days.
     */
    private String firstDate, secondDate;
    /**
     * Display density from DensityUtils; setInfoWindow chooses the info-window offset from it.
     */
    private float dpi;//相对密度
    /**
     * Layout params of the sliding station panel, sized in initData; its negative rightMargin
     * doubles as the translation distance for both slide animations.
     */
    private LayoutParams layoutParams;
    @SuppressLint("UseSparseArrays")
    private List<BitmapDescriptor> mBtmDesList;
    /**
     * True while the station panel is slid in; onKeyDown, dispatchTouchEvent and the station-list
     * click read it to decide whether a back press or tap closes the panel.
     */
    private boolean isStationShow;
    /**
     * True while the calendar panel is up; doChooseDateIn sets it and doChooseDateOut clears it at
     * the start of its animation.
     */
    private boolean isChooseDateShow;
    private IApplication application;
    /**
     * Scratch list of selected class ids, filled on each confirm press and cleared right after
     * joining, so the next press starts empty.
     */
    private List<String> classIds;
    /**
     * Comma-joined class ids built on confirm and sent as lineClassIds.
     */
    private StringBuffer banCiId;
    /**
     * Count of selected tickets across both months; increaseTicket adds one before pricing, while
     * reduceTickets prices with the old count and subtracts afterwards.
     */
    private int buyTimes;
    /**
     * Whether any day on page 0 (isOk1) or page 1 (isOk2) is selected, recomputed after each grid
     * tap and set by the confirmation dialog.
     */
    private boolean isOk1, isOk2;
    /**
     * Coupon id sent with the booking; set by the automatic pick or by the coupon screen result,
     * and null when no coupon applies.
     */
    private String couponId;
    /**
     * Coupons from the usable-coupon reply, sorted by ascending A2, the threshold that money must
     * reach before A1 is deducted; entry 0 has the lowest threshold.
     */
    private List<CouponBean1> list;
    /**
     * A2 of the first coupon after sorting, i.e. the smallest threshold; -1 until a non-empty list
     * arrives.
     */
    private double useCondition;
    /**
     * Scratch list shared by serachCoupon and serachUnUsableCoupon; each clears and refills it and
     * overwrites dValue on the coupon objects it holds, which are the same objects as in list.
     */
    private List<CouponBean1> canUseList;
    /**
     * Amount text of the coupon picked on the coupon screen, shown unchanged in tv_coupon_money by
     * the manual-coupon branches.
     */
    private String couponSum_string;
    /**
     * Last coupon found by an automatic search; reduceAutoProcessCoupon compares each new result
     * with it to detect when the pick changes.
     */
    private CouponBean1 tempCoupon;
    /**
     * Sum of the prices of all selected tickets, before any coupon.
     */
    private double money = 0;
    /**
     * Price most recently added or removed; when a day has no price text, the previous value is
     * reused.
     */
    private double singlePrice;
    /**
     * Optional per-count price tiers: the n-th selected ticket costs prices[n-1] while n fits the
     * array, and beyond it each day's own price applies.
     */
    private String[] prices;
    /**
     * Amount shown as the order total: money minus the coupon amount when one applies, floored at
     * 0 before display.
     */
    private double relMoney = 0;
    //用于抢票的字符串
    private String strainValue;
    private UMSocialService mController;
    /**
     * Starts true; doGetYoumiActivityState sets it false for a1 "0" and true for "1", and only
     * false makes the date button run the daily guide check.
     */
    private boolean isYoumiFinish = true;
    //youmi 获取抵扣券操作以及引导页回调
    private static final int YOUMI_OFFER_WALL_CODE = 3;
    /**
     * Time in milliseconds of the last accepted tap on the marker view, read by isFastDoubleClick.
     */
    private long lastClickTime = 0;

    /**
     * Views first, then state that uses them, then listeners that use both; the three requests
     * that follow run independently, and the coupon request chains into the line-details request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_to_book2_layout);
        setSwipeBackEnable(false);
        initView();
        initData();
        initEvent();
        doGetCommonData();
        doGetCouponList(0);
        doGetYoumiActivityState();
    }

    /**
     * Resets selection and coupon state and sizes the station panel. conditionSum of -1 marks that
     * nothing was picked on the coupon screen, which sends handleCoupon and handleReduceCoupon to
     * the automatic search.
     */
    private void initData() {
        isStationShow = false;
        isChooseDateShow = false;
        lineBaseId = getIntent().getStringExtra("lineBaseId");
        slineId = getIntent().getStringExtra("slineId");
        application = (IApplication) getApplication();
        isOk2 = false;
        isOk1 = false;
        classIds = new ArrayList<String>();
        buyTimes = 0;
        couponId = null;
        useCondition = -1;
        conditionSum = -1;
        canUseList = new ArrayList<CouponBean1>();
        // Example: on a 1080 px screen at density 3 the width is 864 px, 21 dp is 63 px, and
        // rightMargin becomes -864 + 63 = -801, which is also how far the slide animations move
        // the views.
        layoutParams = (LayoutParams) ll_list_station.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getWidth(this) * 0.8);
        layoutParams.rightMargin = -layoutParams.width + DensityUtils.dip2px(this, 21);

        tv_middle_title.setText(getResources().getString(R.string.bus_detail));

        mListViews = new ArrayList<LinearLayout>();
        ticketModels = new ArrayList<DayTicketBean>();
        ticketModels1 = new ArrayList<DayTicketBean>();

        dpi = DensityUtils.getDensity(this);
        stationLatLngs = new ArrayList<LatLng>();
        mBtmDesList = new ArrayList<BitmapDescriptor>();

        initViewPageData();

        // Share service for the share board; the board is created once here and linked to the
        // dimming overlay in initEvent.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        if (shareBoard == null) {
            shareBoard = new CustomShareBoard(mController, this, null);
            shareBoard.setAnimationStyle(R.style.AnimBottom);
        }

        weeks = Arrays.asList(new String[]{getResources().getString(R.string.week_1),
                getResources().getString(R.string.week_2),
                getResources().getString(R.string.week_3),
                getResources().getString(R.string.week_4),
                getResources().getString(R.string.week_5),
                getResources().getString(R.string.week_6),
                getResources().getString(R.string.week_7),});

    }

    private void initViewPageData() {
        myAdapter = new MyPagerAdapter();
        vp_content.setAdapter(myAdapter);
    }

    /**
     * Wires every listener; it needs mSearch from initView and shareBoard from initData, so it
     * must run after both.
     */
    private void initEvent() {
        rl_top_bar.setOnTouchListener(new BaseFragmentActivity.ComeBackListener());

        vp_content.setOnPageChangeListener(new myOnPageChangeListener());

        iv_right_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the share board at the bottom of the window and dims the screen; the
                // dismiss listener below removes the overlay however the board is closed.
                shareBoard.showAtLocation(ChooseToBookActivity2.this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                handleScreenBrightness(0);
            }
        });

        shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                handleScreenBrightness(1);
            }
        });

        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Raises the tapped marker; the station stored in its bundle under "data" is shown
                // 200 ms later through the handler, and markers without a bundle or bean do
                // nothing more.
                marker.setToTop();
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    StationBean bean = (StationBean) bundle.getSerializable("data");
                    if (bean != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(SHOW_STATION_INFOR_WINDOW, bean), 200);
                    }
                }
                return false;
            }
        });

        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {

                // A tap on empty map closes any open info window; POI taps return false and do
                // nothing here.
                if (mBaiduMap != null) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        });

        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult arg0) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // Only the first route line of a successful result is used; the way points of all
                // its steps are concatenated in order into one point list.
                if (result.error == ERRORNO.NO_ERROR) {
                    List<DrivingStep> stps = result.getRouteLines().get(0).getAllStep();
                    List<LatLng> allPoints = new ArrayList<LatLng>();
                    if (stps != null) {
                        for (DrivingStep st : stps) {
                            List<LatLng> ls = st.getWayPoints();
                            allPoints.addAll(ls);
                        }
                    }

                    // The polyline is drawn only with 2 to 10000 points, and only then is the zoom
                    // message posted.
                    if (allPoints != null && allPoints.size() >= 2 && allPoints.size() <= 10000) {
                        drawLine(allPoints);
                        if (handler != null) {
                            handler.sendMessageDelayed(handler.obtainMessage(SET_MAP_ZOOM), 200);
                        }
                    }

                }
            }
        });

        // ACTION_DOWN on the info-window view is always consumed; it opens the panorama screen
        // with selectBean unless isFastDoubleClick rejects it or no station has been shown yet.
        // Other actions return false.
        marker_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean b = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isFastDoubleClick()) {
                            Intent intent = new Intent(ChooseToBookActivity2.this,
                                    BaiduPanoramaActivity.class);

                            if (selectBean != null) {
                                intent.putExtra("selectBean", selectBean);
                                startActivity(intent);
                            }
                        }
                        b = true;
                        break;
                }
                return b;
            }
        });

        // Arrow taps switch pages directly; the page-change listener also calls leftSlide or
        // rightSlide, so the header is updated from both paths.
        iv_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vp_content.setCurrentItem(0);
                leftSlide();
            }
        });

        iv_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vp_content.setCurrentItem(1);
                rightSlide();
            }
        });


        // Opens the calendar panel; the guide check runs only after the server reported a1 "0".
        ll_choose_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doChooseDateIn();
                if (!isYoumiFinish) {
                    //显示引导视图
                    initGuide();
                }
            }
        });

        // The coupon screen receives the pre-coupon total as text, e.g. 25.0 becomes "25.0", and
        // answers with request code 1; nothing opens while no ticket is selected.
        ll_coupon_choose_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isChooseTicket()) {
                    Intent intent = new Intent(ChooseToBookActivity2.this, UseCouponActivity.class);
                    intent.putExtra("orderPrice", money + "");
                    intent.putExtra("comeFrom", "ChooseToBookActivity2");
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Confirm: logged-out users go to login with request code 2, an empty selection shows a
        // toast, otherwise the selected class ids of both months are collected, first month first,
        // and posted.
        tv_order_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IApplication.userInfor == null) {
                    Intent intent = new Intent(ChooseToBookActivity2.this, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "ChooseToBookActivity2");
                    startActivityForResult(intent, 2);
                } else if (!isChooseTicket()) {
                    ToastUtil.doToast(ChooseToBookActivity2.this,
                            "请选择车票");
                } else {
                    for (DayTicketBean model : ticketModels) {
                        if (model.isSelect()) {
                            classIds.add(model.getLineClassid());
                        }
                    }

                    for (DayTicketBean model : ticketModels1) {
                        if (model.isSelect()) {
                            classIds.add(model.getLineClassid());
                        }
                    }

                    // Joins the ids with commas, e.g. ids "11" and "12" give "11,12".
                    if (classIds.size() > 0) {
                        banCiId = new StringBuffer();
                        for (int i = 0; i < classIds.size(); i++) {
                            if (banCiId.length() > 0) {
                                banCiId.append("," + classIds.get(i));
                            } else {
                                banCiId.append(classIds.get(i));
                            }
                        }
                        // Clearing here keeps the ids of this press out of the next one.
                        if (classIds != null) {
                            classIds.clear();
                        }
                        getInfoByDays();
                    } else {
                        //不能为空
                        ToastUtil.doToast(ChooseToBookActivity2.this, getResources().getString(R.string.choose_bus_ticket));
                    }
                }
            }
        });


        // Logged in, this opens the offer wall and records an analytics event; logged out, login
        // opens without a request code, so nothing continues after it.
        iv_coupon_free.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (IApplication.userInfor == null) {
                    Intent intent = new Intent(ChooseToBookActivity2.this, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "ChooseToBookActivity2");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ChooseToBookActivity2.this, YoumiOfferWallActivity.class);
                    intent.putExtra("isYoumiFinish", isYoumiFinish);
                    startActivity(intent);
                    MobclickAgent.onEvent(ChooseToBookActivity2.this, "youmi_button_entry_event", "click_button");
                }
            }
        });
    }

    /**
     * Returns true for a tap within 500 ms of the last accepted one and leaves lastClickTime
     * unchanged then. Example: accepted at 1000, a tap at 1400 is rejected and one at 1600
     * accepted. A negative gap, as after a clock change, counts as accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD <= 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Reads the a1 state from the server; any value other than "0" or "1", an empty reply or a
     * parse error leaves the flag as it was.
     */
    private void doGetYoumiActivityState() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        client.post(LibApplication.SERVER_URL + "/app_youmi/couponValStatistics.action", new MyAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (!StringUtils.isEmpty(pCallbackValue)) {
                    try {
                        JSONObject object = new JSONObject(pCallbackValue);
                        String a1 = object.optString("a1");//活动状态值
                        if ("0".equals(a1)) {
                            isYoumiFinish = false;
                        } else if ("1".equals(a1)) {
                            isYoumiFinish = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示引导页的逻辑
     */
    private void initGuide() {
        // Guide timing is kept in "book_preference", separate from the "check" file that holds the
        // stored system time.
        SharedPreferences sharedPreferences = this.getSharedPreferences("book_preference", Context.MODE_PRIVATE);
        String sysTime = SharPreferenceTool.getValue(getSharedPreferences("check", Context.MODE_PRIVATE), "systemTime");
        String nowDateT;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The server time that IndexActivity stores in "check" is used when present. The first 11 characters of the stored system time hold the "yyyy-MM-dd" date plus one
        // more character; parse reads the leading date and ignores the rest. Without a stored
        // value the device clock is used.
        if (sysTime != null && !"".equals(sysTime) && sysTime.length() >= 11) {
            nowDateT = sysTime.substring(0, 11);
        } else {
            Date date = new Date(System.currentTimeMillis());
            nowDateT = df.format(date);
        }

        try {
            Date date = df.parse(nowDateT);

            // The guide shows when TimeTool.getDaySub reports a nonzero difference between the
            // stored time and today's date parsed at the start of the day; that start-of-day value
            // is then saved, so the next check compares against it.
            long last_time = SharPreferenceTool.getLongValue(sharedPreferences, "youmi_guide_last_time");
            boolean b = TimeTool.getDaySub(last_time, date.getTime()) != 0 ? true : false;
            if (b) {
                //显示引导页
                showGuide();
                //保存时间
                SharPreferenceTool.putValue(sharedPreferences, "youmi_guide_last_time", date.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示引导视图
     */
    private void showGuide() {
        // Builds the guide dialog; any exception while inflating or showing it is swallowed, so
        // the guide can fail to appear without a trace.
        try {
            final Dialog guideDialog = new Dialog(this, R.style.Dialog_guide);
            View view = LayoutInflater.from(this).inflate(R.layout.book_youmi_guide_view, null);
            ImageView img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
            ImageView img_get_ticket = (ImageView) view.findViewById(R.id.img_get_ticket);

            img_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideDialog.dismiss();
                }
            });
            // The get-ticket button and a tap anywhere else on the view share one listener; only
            // the cancel icon just closes the dialog.
            img_get_ticket.setOnClickListener(new MyGuideViewClickListener(guideDialog));
            view.setOnClickListener(new MyGuideViewClickListener(guideDialog));
            guideDialog.setContentView(view);
            guideDialog.setCancelable(true);
            guideDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Guide tap handler: logged-out users go to login with request code 3 and the dialog stays
     * open, and onActivityResult opens the offer wall after a successful login. Logged-in users go
     * there at once and the dialog closes.
     */
    class MyGuideViewClickListener implements OnClickListener {

        private Dialog guideDialog;

        private MyGuideViewClickListener(Dialog guideDialog) {
            this.guideDialog = guideDialog;
        }

        @Override
        public void onClick(View view) {
            if (IApplication.userInfor == null) {
                Intent intent = new Intent(ChooseToBookActivity2.this, LoginActivity.class);
                intent.putExtra("EnrollOnlineActivity", "ChooseToBookActivity2");
                startActivityForResult(intent,YOUMI_OFFER_WALL_CODE);
            } else {
                //获取抵扣券
                Intent intent = new Intent(ChooseToBookActivity2.this, YoumiOfferWallActivity.class);
                intent.putExtra("isYoumiFinish", isYoumiFinish);
                startActivity(intent);
                if (guideDialog != null) {
                    guideDialog.dismiss();
                }
//                统计次数
                MobclickAgent.onEvent(ChooseToBookActivity2.this,"youmi_dialog_entry_event","click_dialog");
            }
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param i 0,显示半透明遮罩；1,隐藏遮罩
     */
    private void handleScreenBrightness(int i) {
        // Values other than 0 and 1 change nothing.
        switch (i) {
            case 0:
                ll_view_bg.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_view_bg.setVisibility(View.GONE);
                break;
        }
    }

    //提交选定的班次进行购买
    private void getInfoByDays() {
        // Posts the booking with the line id, the joined class ids and the split id.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineBaseid", lineBaseId);
        params.put("lineClassIds", banCiId.toString());
        params.put("lineSplitId", slineId);

        // A coupon id is sent only when money reaches conditionSum and couponId is non-empty;
        // while conditionSum is still -1 any money passes, so an automatically picked coupon is
        // sent too.
        if (money >= conditionSum && !"".equals(couponId) && couponId != null) {
            params.put("gifId", couponId);
        }

        client.post(LibApplication.SERVER_URL + "/app_book/bookLineByDays_new.action", params, new MyAsyncHttpResponseHandler(this,
                false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                if (pCallbackValue != null && !"".equals(pCallbackValue)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(pCallbackValue);

                        // a1 "1" with a3 "1" carries a2: the codes "1" to "6" each show a message
                        // and stay here, and any other a2 is an order number for the payment
                        // screen. a1 "1" with a3 "0" opens the success screen and finishes this
                        // one; a1 "0" sends the user to login with request code 2.
                        String a1 = json.optString("a1");

                        if ("1".equals(a1)) {
                            String a3 = json.optString("a3");
                            if ("1".equals(a3)) {
                                String a2 = json.optString("a2");

                                if ("1".equals(a2)) {
                                    ToastUtil.doToast(ChooseToBookActivity2.this, getResources().getString(R.string.purchase_ticket_tip));
                                } else if ("2".equals(a2)) {
                                    ToastUtil.doToast(ChooseToBookActivity2.this,
                                            getResources().getString(R.string.classes_invalid));
                                } else if ("3".equals(a2)) {
                                    ToastUtil.doToast(ChooseToBookActivity2.this, getResources().getString(R.string.purchase_ticket_tip_1));
                                } else if ("4".equals(a2)) {//路线已经下线
                                    ToastUtil.doToast(ChooseToBookActivity2.this,
                                            getResources().getString(R.string.route_error));
                                } else if ("5".equals(a2)) {//系统异常
                                    ToastUtil.doToast(ChooseToBookActivity2.this, getResources().getString(R.string.system_error));
                                } else if ("6".equals(a2)) {//无效优惠券
                                    ToastUtil.doToast(ChooseToBookActivity2.this, getResources().getString(R.string.invalid_coupon));
                                } else {//数据正常
                                    // The same coupon rule as the request decides whether the
                                    // payment screen receives the coupon id.
                                    Intent intent = new Intent(ChooseToBookActivity2.this, OrderPaySelectActivity.class);

                                    if (money >= conditionSum && !"".equals(couponId) && couponId != null) {
                                        intent.putExtra("counponTeleId", couponId);
                                    }

                                    intent.putExtra("orderNo", a2);
                                    startActivity(intent);
                                }
                            } else if ("0".equals(a3)) {
                                Intent intent = new Intent(ChooseToBookActivity2.this, OrderPaySuccessActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if ("0".equals(a1)) {
                            Intent intent = new Intent(ChooseToBookActivity2.this, LoginActivity.class);
                            intent.putExtra("EnrollOnlineActivity", "ChooseToBookActivity2");
                            startActivityForResult(intent, 2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Slides the calendar panel up from one panel height below into place; getHeight gives the
     * start offset, and doChooseDateOut leaves the panel INVISIBLE, which keeps that laid-out
     * height.
     */
    private void doChooseDateIn() {
        ll_data_content.setVisibility(View.VISIBLE);
        ll_choose_date.setVisibility(View.INVISIBLE);
        isChooseDateShow = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_data_content, "translationY",
                ll_data_content.getHeight(), 0);
        animator.setDuration(300);
        animator.start();
    }


    /**
     * Header for page 1: secondDate is split on "-" into year and month, and the header changes
     * only when at least three parts are found.
     */
    private void rightSlide() {
        iv_left.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);
        if (secondDate != null) {
            String[] split = secondDate.split("-");
            if (split != null && split.length >= 3) {
                tv_year_month.setText(split[0] + getResources().getString(R.string.year)
                        + split[1] + getResources().getString(R.string.month));
            }
        }
    }

    /**
     * Header for page 0; the right arrow returns only when a second month has days.
     */
    private void leftSlide() {
        iv_left.setVisibility(View.GONE);
        if (ticketModels1.size() > 0) {
            iv_right.setVisibility(View.VISIBLE);
        }

        if (firstDate != null) {
            String[] split = firstDate.split("-");
            if (split != null && split.length >= 3) {
                tv_year_month.setText(split[0] + getResources().getString(R.string.year)
                        + split[1] + getResources().getString(R.string.month));
            }
        }
    }

    /**
     * Slides the panel and every view it pushed aside back to translation 0 together over
     * STATION_DURATION, then swaps the handle icon. isStationShow drops at the start, so touches
     * during the animation are already routed as if the panel were closed.
     */
    private void doStationOut() {
        isStationShow = false;
        AnimatorSet outAnimatorSet = new AnimatorSet();
        ObjectAnimator stationAnimatorOut = ObjectAnimator.ofFloat(ll_list_station,
                "translationX", layoutParams.rightMargin, 0);

        ObjectAnimator topBarAnimatorIn = ObjectAnimator.ofFloat(rl_top_bar,
                "translationX", layoutParams.rightMargin, 0);

        ObjectAnimator llStationAnimatorIn = ObjectAnimator.ofFloat(ll_station,
                "translationX", layoutParams.rightMargin, 0);

        ObjectAnimator chooseDateAnimatorIn = ObjectAnimator.ofFloat(
                ll_choose_date, "translationX",layoutParams.rightMargin, 0);

        ObjectAnimator baiDuMapAnimatorIn = ObjectAnimator.ofFloat(bai_du_map,
                "translationX", layoutParams.rightMargin, 0);

        ObjectAnimator llDataContentAnimatorIn = ObjectAnimator.ofFloat(
                ll_data_content, "translationX",
                layoutParams.rightMargin, 0);

        ObjectAnimator iv_coupon_freeAnimatorIn = ObjectAnimator.ofFloat(
                iv_coupon_free, "translationX",
                layoutParams.rightMargin, 0);

        outAnimatorSet.playTogether(stationAnimatorOut, topBarAnimatorIn,
                llStationAnimatorIn, chooseDateAnimatorIn, baiDuMapAnimatorIn,
                llDataContentAnimatorIn,iv_coupon_freeAnimatorIn);

        outAnimatorSet.setDuration(STATION_DURATION);
        outAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_open.setImageResource(R.drawable.click_open);
            }

        });
        outAnimatorSet.start();
    }

    /**
     * Moves the station panel, top bar, station header, date trigger, map, calendar panel and
     * coupon-free icon together by rightMargin, so the whole screen shifts left as one; the handle
     * icon changes when the move ends.
     */
    private void doStationIn() {
        isStationShow = true;
        AnimatorSet inAnimatorSet = new AnimatorSet();
        ObjectAnimator stationAnimatorIn = ObjectAnimator.ofFloat(ll_list_station,
                "translationX", 0, layoutParams.rightMargin);

        ObjectAnimator topBarAnimatorOut = ObjectAnimator.ofFloat(rl_top_bar,
                "translationX", 0, layoutParams.rightMargin);
        ObjectAnimator llStationAnimatorOut = ObjectAnimator.ofFloat(
                ll_station, "translationX", 0, layoutParams.rightMargin);

        ObjectAnimator chooseDateAnimatorOut = ObjectAnimator.ofFloat(
                ll_choose_date, "translationX", 0, layoutParams.rightMargin);

        ObjectAnimator baiDuMapAnimatorOut = ObjectAnimator.ofFloat(bai_du_map,
                "translationX", 0, layoutParams.rightMargin);

        ObjectAnimator llDataContentAnimatorOut = ObjectAnimator.ofFloat(
                ll_data_content, "translationX",
                0, layoutParams.rightMargin);
        ObjectAnimator iv_coupon_freeOut = ObjectAnimator.ofFloat(
                iv_coupon_free, "translationX",
                0, layoutParams.rightMargin);

        inAnimatorSet.playTogether(stationAnimatorIn, topBarAnimatorOut,
                llStationAnimatorOut, chooseDateAnimatorOut,
                baiDuMapAnimatorOut, llDataContentAnimatorOut,iv_coupon_freeOut);

        inAnimatorSet.setDuration(STATION_DURATION);
        inAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_open.setImageResource(R.drawable.click_close);
            }

        });

        inAnimatorSet.start();
    }

    /**
     * Finds the views; initBaiduMap runs here so mBaiduMap and mSearch exist before initEvent
     * attaches its listeners.
     */
    private void initView() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        ll_station = (LinearLayout) findViewById(R.id.ll_station);
        ll_choose_date = (LinearLayout) findViewById(R.id.ll_choose_date);
        ll_list_station = (LinearLayout) findViewById(R.id.ll_list_station);
        ll_click_image = (LinearLayout) findViewById(R.id.ll_click_image);
        iv_open = (ImageView) findViewById(R.id.iv_open);// 收起或展开站点列表
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        ll_data_content = (LinearLayout) findViewById(R.id.ll_data_content);
        initBaiduMap();

        // Inflated once and reused as the content of every info window; tv_station_name inside it
        // is rewritten for each station.
        marker_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.route_map_station_marker2, null);
        tv_station_name = (TextView) marker_view.findViewById(R.id.tv_station_name);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_up_station = (TextView) findViewById(R.id.tv_up_station);
        tv_down_station = (TextView) findViewById(R.id.tv_down_station);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
        tv_need = (TextView) findViewById(R.id.tv_need);
        tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
        ll_coupon_choose = (LinearLayout) findViewById(R.id.ll_coupon_choose);

        //展示使用优惠券抵扣的金额
        ll_deduction_money = (LinearLayout) findViewById(R.id.ll_deduction_money);
        tv_deduction_money = (TextView) findViewById(R.id.tv_deduction_money);

        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
        tv_order_ok = (TextView) findViewById(R.id.tv_order_ok);
        tv_ticket_num = (TextView) findViewById(R.id.tv_ticket_num);

        iv_coupon_arrow = (ImageView) findViewById(R.id.iv_coupon_arrow);
        ll_coupon_choose_content = (LinearLayout) findViewById(R.id.ll_coupon_choose_content);

        lv_station = (MyListView) findViewById(R.id.lv_station);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        iv_right_title = (ImageView) findViewById(R.id.iv_right_title);
        iv_right_title.setVisibility(View.GONE);
        iv_right_title.setImageResource(R.drawable.share);
        iv_right_title_1 = (ImageView) findViewById(R.id.iv_right_title_1);//留给红包的图标
        iv_right_title_1.setVisibility(View.VISIBLE);
        iv_right_title_1.setImageResource(R.drawable.present);

        ll_view_bg = (LinearLayout) findViewById(R.id.ll_view_bg);

        //获取抵扣券
        iv_coupon_free = (ImageView) findViewById(R.id.iv_coupon_free);
        // Header for the side station list, added in initRightStationList; setCalendarData writes
        // the line's total time A6 into it.
        header_view = getLayoutInflater().inflate(R.layout.header_lv_station_view, null);
        tv_total_time = (TextView) header_view.findViewById(R.id.tv_total_time);
        tv_re_choose_coupon = (TextView) findViewById(R.id.tv_re_choose_coupon);
    }

    /**
     * Map setup: rotation, tilt and compass are turned off, and the start zoom is 15.
     */
    private void initBaiduMap() {
        bai_du_map = (MapView) findViewById(R.id.bai_du_map);
        mBaiduMap = bai_du_map.getMap();

        UiSettings settings = mBaiduMap.getUiSettings();

        settings.setRotateGesturesEnabled(false);// 是否允许地图旋转
        settings.setOverlookingGesturesEnabled(false);// 是否允许地图俯仰
        settings.setCompassEnabled(false);// 指南针
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setTrafficEnabled(false);
        // Makes each ImageView and ZoomControls child of the map view invisible.
        int count = bai_du_map.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = bai_du_map.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }

        // Route search shared with initEvent's result listener and released in onDestroy.
        mSearch = RoutePlanSearch.newInstance();
        setBaiduMapZoomLevel(15);
    }

    /**
     * Back closes the station panel first, then the calendar panel, and reaches the default
     * handling only when neither is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStationShow) {
                doStationOut();
                b = true;
            } else if (isChooseDateShow) {
                doChooseDateOut();
                b = true;
            }
        }

        return b ? b : super.onKeyDown(keyCode, event);
    }

    /**
     * The panel turns INVISIBLE and the trigger reappears only when the slide down ends; the
     * listener is added right after start, before any frame of the animation has run.
     */
    private void doChooseDateOut() {
        isChooseDateShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_data_content, "translationY", 0, ll_data_content.getHeight());
        animator.setDuration(300);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ll_data_content.setVisibility(View.INVISIBLE);
                ll_choose_date.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Loads the line details and bookable days; the reply is skipped once the inherited isFinish
     * flag is set.
     */
    private void doGetFreeSeat(String lineId, String slineId) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();

        RequestParams params = new RequestParams();
        params.put("lineBaseId", lineId);
        params.put("slineId", slineId);
        client.post(LibApplication.SERVER_URL + "/app_book/getLineAndClassInfo.action", params, new MyAsyncHttpResponseHandler(
                this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                if (pCallbackValue != null && !"".equals(pCallbackValue) && !isFinish) {

                    // A reply that does not parse to a bean shows a data-error toast and builds
                    // nothing.
                    busDetailsBean = JsonUtils.jsonToEntity(pCallbackValue, BusDetailsBean.class);

                    if (busDetailsBean == null) {
                        ToastUtil.doToast(ChooseToBookActivity2.this, getResources()
                                .getString(R.string.data_exception));
                    } else {
                        tv_up_station.setText(busDetailsBean.getA3());
                        tv_down_station.setText(busDetailsBean.getA4());
                        tv_start_time.setText(busDetailsBean.getA1());

                        stationBeans = busDetailsBean.getList();

                        // The calendar must be split before setGridViewData builds the pages.
                        // Station work runs only when stations exist: coordinates feed the route
                        // search, markers are added, the side list is built and the map centres on
                        // the station named by A3.
                        setCalendarData();
                        setGridViewData();

                        if (stationBeans != null) {
                            getLatLngs(stationBeans);
                            showRouteOnMap();
                            drawStationPosition();
                            initRightStationList(stationBeans);
                            StationBean bean1 = getStationByName(stationBeans, busDetailsBean.getA3());
                            setMapCenterByStation(bean1);
                        }
                    }
                }
            }
        });
    }

    /**
     * The side list shows only stations whose A5 is not "0"; up and down stations are tagged
     * first, so the adapter receives them with their types. Each call adds header_view to the
     * list.
     */
    private void initRightStationList(List<StationBean> stationBeans) {
        List<StationBean> sbs = new ArrayList<>();

        for (StationBean bean : stationBeans) {
            if (!"0".equals(bean.getA5())) {
                sbs.add(bean);
            }
        }

        setUpDownStation(sbs);
        LeftStationAdapter stationAdapter = new LeftStationAdapter(sbs, ChooseToBookActivity2.this);

        lv_station.addHeaderView(header_view);
        lv_station.setAdapter(stationAdapter);

        // Picking a station closes any open panel and centres the map on it, which also opens its
        // info window through the handler.
        stationAdapter.setOnItemTextStationClickLister(new OnItemTextStationClickLister() {

            @Override
            public void textStationClick(StationBean stationBean) {
                if (isStationShow) {
                    doStationOut();
                }
                if (isChooseDateShow) {
                    doChooseDateOut();
                }

                setMapCenterByStation(stationBean);
            }
        });
    }

    /**
     * Returns the first station whose A2 equals the name exactly; a null list, an empty name or no
     * match gives null.
     */
    private StationBean getStationByName(List<StationBean> stationBeans, String stationName) {
        if (stationBeans != null && !StringUtils.isEmpty(stationName)) {
            for (StationBean bean : stationBeans) {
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
     * Centres at once, then posts the info-window message 200 ms later, where the handler zooms to
     * 15 and centres again; a station missing either coordinate is ignored.
     */
    private void setMapCenterByStation(StationBean stationBean) {
        if (stationBean != null && !StringUtils.isEmpty(stationBean.getA3())
                && !StringUtils.isEmpty(stationBean.getA4())) {
            double centerLat = Double.valueOf(stationBean
                    .getA4());
            double centerLng = Double.valueOf(stationBean
                    .getA3());
            setMapCenterPoint(new LatLng(centerLat,
                    centerLng));

            if (handler != null) {
                handler.sendMessageDelayed(handler
                        .obtainMessage(SHOW_STATION_INFOR_WINDOW,
                                stationBean), 200);
            }
        }
    }

    /**
     * Marks the first station named like A3 with type -1 and the first named like A4 with type 1;
     * each loop stops at its first match, so later stations with the same name stay unmarked.
     */
    private void setUpDownStation(List<StationBean> stationBeans) {
        for (StationBean bean : stationBeans) {

            if (busDetailsBean.getA3().equals(bean.getA2())) {
                bean.setStationType(-1);
                break;
            }
        }

        for (StationBean bean : stationBeans) {

            if (busDetailsBean.getA4().equals(bean.getA2())) {
                bean.setStationType(1);
                break;
            }
        }
    }

    /**
     * Flags the first day of the first month as the current day, may ask the server to add the
     * route, then builds a page for each month that has days, first month first.
     */
    private void setGridViewData() {
        if (ticketModels.size() > 0) {
            ticketModels.get(0).setCurrentDay(true);
            //申请
            if ("0".equals(busDetailsBean.getA13()) && "0".equals(ticketModels.get(0).getIsbook())) {
                // Runs when A13 and the first day's isbook are both "0".
                doApplyAddRoute();
            }
            initGridViewData(0);
        }

        if (ticketModels1.size() > 0) {
            initGridViewData(1);
        }
    }

    /**
     * Needs a logged-in user and loaded details; sends the class id of the first day in list1.
     */
    protected void doApplyAddRoute() {
        if (IApplication.userInfor != null && busDetailsBean != null) {
            List<DayTicketBean> list = busDetailsBean.getList1();

            if (list != null && list.size() > 0) {
                DayTicketBean dayTicketBean = list.get(0);
                String lineClassId = dayTicketBean.getLineClassid();

                applyAddRoute(lineClassId);
            }

        }
    }

    /**
     * Posts the class id; the reply is received, but this screen does not change in response.
     */
    private void applyAddRoute(String lineClassId) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lineClassId", lineClassId);

        client.post(LibApplication.SERVER_URL + "/app_lineInfo/addApplyClass.action", params,
                new MyAsyncHttpResponseHandler(this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        if (pCallbackValue != null && !"".equals(pCallbackValue)) {

                        }
                    }
                });
    }

    /* 设置日历控件的数据 */
    private void setCalendarData() {
        // Splits list1 at the first change of month, compared on characters 5-6 of the
        // "yyyy-MM-dd" order date. Example: ten days in one month followed by five in the next
        // give k = 10, so page 0 gets the ten and page 1 the five. Every entry after the first
        // change goes to page 1, even across further months.
        List<DayTicketBean> dayTicketBeans = busDetailsBean.getList1();
        if (dayTicketBeans != null && dayTicketBeans.size() > 0) {
            int k = 0;
            String temp = dayTicketBeans.get(0).getOrderDate().substring(5, 7);

            for (int i = 0; i < dayTicketBeans.size(); i++) {
                String day = dayTicketBeans.get(i).getOrderDate().substring(5, 7);

                if (temp.equals(day)) {
                    temp = day;
                    continue;
                } else {
                    k = i;
                    break;
                }
            }

            // All server days get data type 0, unlike the placeholders initMonthData adds with
            // types 1 and 2.
            for (DayTicketBean bean : dayTicketBeans) {
                bean.setDataType(0);
            }

            ticketModels.clear();
            for (int i = 0; i < k; i++) {
                ticketModels.add(dayTicketBeans.get(i));
            }

            ticketModels1.clear();
            for (int i = k; i < dayTicketBeans.size(); i++) {
                ticketModels1.add(dayTicketBeans.get(i));
            }

            // When all days share one month, the loop never breaks, k stays 0 and everything lands
            // in ticketModels1; this moves them back so page 0 holds that month and page 1 is
            // empty.
            if (ticketModels.size() == 0) {
                ticketModels.addAll(ticketModels1);
                ticketModels1.clear();
            }

            if (ticketModels.size() > 0) {
                firstDate = ticketModels.get(0).getOrderDate();
            }

            if (ticketModels1.size() > 0) {
                secondDate = ticketModels1.get(0).getOrderDate();
            } else {
                iv_right.setVisibility(View.GONE);
            }
        }
        // Runs even with no days, refreshing the header and the total time from whatever state is
        // current.
        leftSlide();
        tv_total_time.setText(busDetailsBean.getA6());
    }

    /**
     * Builds one calendar page: a seven-column week header grid above a seven-column day grid,
     * appended to mListViews and shown by the pager. flag 0 uses ticketModels, 1 uses
     * ticketModels1.
     */
    private void initGridViewData(int flag) {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        WeekDayAdapter weekAdapter = new WeekDayAdapter(weeks, ChooseToBookActivity2.this);
        final MyGridView gridView = new MyGridView(this);
        gridView.setVerticalScrollBarEnabled(false);//去掉滚动条
        gridView.setHaveScrollbar(false);
        gridView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
        gridView.setNumColumns(7);
        MyGridView gv_content_date = new MyGridView(this);

        gv_content_date.setHaveScrollbar(false);
        gv_content_date.setNumColumns(7);
        gv_content_date.setAdapter(weekAdapter);
        linearLayout.addView(gv_content_date, 0);
        linearLayout.addView(gridView, 1);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) gv_content_date.getLayoutParams();
        layoutParams1.width = LayoutParams.MATCH_PARENT;

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams2.width = LayoutParams.MATCH_PARENT;

        DayTicketAdapter adapter = null;
        switch (flag) {
            case 0:
                String date = ticketModels.get(0).getOrderDate();
                String lastDate = ticketModels.get(ticketModels.size() - 1).getOrderDate();
                List<DayTicketBean> ticketBeans = new ArrayList<DayTicketBean>();

                try {
                    // The padded month list of blanks, placeholders and server days becomes the
                    // adapter data, so each grid position maps to one calendar cell.
                    initMonthData(date, lastDate, ticketBeans, 0);
                    adapter = new DayTicketAdapter(ticketBeans, ChooseToBookActivity2.this);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                initGridViewOnItemClick(gridView, 0, adapter);

                adapter.setStrainValue(strainValue);
                break;
            case 1:
                String date1 = ticketModels1.get(0).getOrderDate();
                String lastDate1 = ticketModels1.get(ticketModels1.size() - 1).getOrderDate();
                List<DayTicketBean> ticketBeans1 = new ArrayList<DayTicketBean>();

                try {
                    initMonthData(date1, lastDate1, ticketBeans1, 1);
                    adapter = new DayTicketAdapter(ticketBeans1, ChooseToBookActivity2.this);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                initGridViewOnItemClick(gridView, 1, adapter);

                adapter.setStrainValue(strainValue);
                break;
        }

        // The adapter receives strainValue and A13 as they are when the page is built.
        adapter.setCurrentDayTickets(busDetailsBean.getA13());
        gridView.setAdapter(adapter);

        mListViews.add(linearLayout);
        myAdapter.notifyDataSetChanged();

        //在viewpage中动态设置每个高度
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the grid has a height; maxHeight only grows, so the
                // pager fits the tallest page. Example: pages of 600 and 700 px give a pager of
                // 700 px plus 25 dp.
                if (maxHeight <= gridView.getHeight()) {
                    maxHeight = gridView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vp_content.getLayoutParams();
                    params.height = maxHeight + DensityUtils.dip2px(ChooseToBookActivity2.this, 25);
                    vp_content.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Tallest day grid measured so far, shared by all pages.
     */
    int maxHeight = 0;

    /**
     * @param gridView
     * @param type     点击第一个.第二个网格视图 0,1
     * @param adapter
     */
    private void initGridViewOnItemClick(final MyGridView gridView, final int type, final DayTicketAdapter adapter) {
        // type selects which month's tap handler runs.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The cell view is fetched by position; a null child means the tap is ignored.
                View v = gridView.getChildAt(arg2);

                switch (type) {
                    case 0:
                        if (v != null) {
                            selectGridView(v, arg2, adapter);
                        }
                        break;
                    case 1:
                        if (v != null) {
                            selectGridView1(v, arg2, adapter);
                        }
                        break;
                }
            }

        });
    }

    /**
     * Second-month tap: a day is buyable when its free-seat text is neither "-1" nor "0", which
     * also excludes placeholder cells. A selected day is released, an unselected one with isbook
     * "1" asks for confirmation, any other is selected and priced; isOk2 is then recomputed.
     */
    private void selectGridView1(View view, int position, DayTicketAdapter adapter) {
        DayTicketBean model = (DayTicketBean) adapter.getItem(position);
        // The bean is stored on the cell so increaseTicket and reduceTickets can read its price
        // and free seats.
        view.setTag(model);

        if (!"-1".equals(model.getFreeSeat()) && !"0".equals(model.getFreeSeat())) {// 这样就可以购票

            if (model.isSelect() == true) {// 已经选择过
                model.setSelect(false);
                reduceTickets(view, adapter);
            } else {
                if ("1".equals(model.getIsbook())) {
                    showTipDialog(model, view, 2);
                } else {
                    model.setSelect(true);
                    increaseTicket(view);
                }

            }
        }

        isOk2 = false;

        for (DayTicketBean t : ticketModels1) {
            if (t.isSelect()) {
                isOk2 = true;
                break;
            }
        }

        changeButtonState();
    }

    private void changeButtonState() {
    }

    /**
     * First-month tap, as in selectGridView1 with one more case: a current day that is not buyable
     * shows the stop-sale dialog when A13 is not "-1" and its free-seat text is not "0".
     */
    private void selectGridView(View view, int position, DayTicketAdapter adapter) {
        DayTicketBean model = (DayTicketBean) adapter.getItem(position);
        view.setTag(model);

        if (!"-1".equals(model.getFreeSeat()) && !"0".equals(model.getFreeSeat())) {// 这样就可以购票

            if (model.isSelect() == true) {// 已经选择过
                model.setSelect(false);
                reduceTickets(view, adapter);
            } else {

                if ("1".equals(model.getIsbook())) {
                    showTipDialog(model, view, 1);
                } else {
                    model.setSelect(true);
                    increaseTicket(view);
                }
            }
        } else {// 当前日期
            if (model.isCurrentDay()) {
                String a13 = busDetailsBean.getA13();
                if (!"-1".equals(a13) && !"0".equals(model.getFreeSeat())) {
                    //显示停售dialog
                    showMyDialog();
                }
            }
        }

        isOk1 = false;

        for (DayTicketBean t : ticketModels) {
            if (t.isSelect()) {
                isOk1 = true;
                break;
            }
        }

        changeButtonState();
    }

    /**
     * 当天车票已停售的dialog/
     */
    private void showMyDialog() {
        // One-button dialog with no title whose button only closes it.
        final String title = null;
        final String content = "发车后30分钟，停止售票";
        final DialogUtil dialogUtil = new DialogUtil(this, title, content, "确定", false);

        dialogUtil.show();

        dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {

            @Override
            public void dialogCancelCallback() {
                dialogUtil.dismiss();
            }
        });
    }

    /**
     * Undoes increaseTicket. The tier price is read with buyTimes before it drops, so the most
     * recently added tier comes off. Example: prices ["5","4"] with buyTimes 2 subtracts 4 and
     * leaves buyTimes 1.
     */
    private void reduceTickets(View v, DayTicketAdapter adapter) {
        DayTicketBean dayTicketBean = (DayTicketBean) v.getTag();

        if (prices == null) {
            if (dayTicketBean.getPrice() != null && !"".equals(dayTicketBean.getPrice())) {
                singlePrice = Double.parseDouble(dayTicketBean.getPrice());
            }
            money -= singlePrice;
        } else if (buyTimes > prices.length) {
            if (dayTicketBean.getPrice() != null && !"".equals(dayTicketBean.getPrice())) {
                singlePrice = Double.parseDouble(dayTicketBean.getPrice());
            }
            money -= singlePrice;
        } else {
            singlePrice = Double.parseDouble(prices[buyTimes - 1]);
            money -= singlePrice;
        }

        buyTimes--;
        money = Math.abs(money);

        ViewUtil.setBackground(v.findViewById(R.id.ll_shape_area), new ColorDrawable(getResources().getColor(R.color.white)));

        // 计算优惠券
        if (ll_coupon_choose.getVisibility() != View.GONE) {
            // With the coupon row showing, handleReduceCoupon recomputes relMoney; otherwise
            // relMoney is plain money and the coupon area hides once nothing is selected.
            handleReduceCoupon();
        } else {
            relMoney = money;

            if (!isChooseTicket()) {
                ll_coupon_choose_content.setVisibility(View.GONE);
            }
        }

        // The total is floored at zero and then formatted with two decimals, e.g. 12.5 shows
        // "12.50".
        if (relMoney <= 0) {
            relMoney = 0.00;
        }

        String result = new DecimalFormat("##0.00").format(relMoney);
        tv_order_amount.setText(result);
        tv_ticket_num.setText((buyTimes) + "");

        TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
        TextView tv_m = (TextView) v.findViewById(R.id.tv_m);
        TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
        TextView tv_ticket_leave = (TextView) v.findViewById(R.id.tv_ticket_leave);
        tv_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
        tv_day.setVisibility(View.VISIBLE);
        tv_m.setTextColor(getResources().getColor(R.color.text_yellow));

        // A10 must parse as a number; a price below it is drawn red, otherwise yellow.
        if (singlePrice < Double.parseDouble(busDetailsBean.getA10())) {
            tv_price.setTextColor(getResources().getColor(R.color.red));
            tv_m.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_price.setTextColor(getResources().getColor(R.color.text_yellow));
            tv_m.setTextColor(getResources().getColor(R.color.text_yellow));
        }

        ((LinearLayout) v.findViewById(R.id.ll_data)).setVisibility(View.GONE);
        // The scarce-seat hint returns when free seats lie between 1 and strainValue. Example:
        // with strainValue "5", 3 seats show the hint, while 8 seats, "0" or "-1" hide it. Both
        // texts must parse as integers.
        String reSeat = dayTicketBean.getFreeSeat();
        String strainValue = adapter.getStrainValue();
        if (reSeat != null && !"".equals(reSeat) && strainValue != null && !"".equals(strainValue)) {
            int a = Integer.parseInt(reSeat);
            int b = Integer.parseInt(strainValue);
            if (a == -1 || a == 0 || a > b) {
                tv_ticket_leave.setVisibility(View.GONE);
            } else {
                tv_ticket_leave.setText(getResources().getString(R.string.sell_strain));
                tv_ticket_leave.setVisibility(View.VISIBLE);

                tv_day.setTextColor(getResources().getColor(R.color.shape_yellow_bg));//深橙色

                tv_ticket_leave.setTextSize(10);
                tv_day.setVisibility(View.VISIBLE);

                ViewUtil.setBackground(v.findViewById(R.id.ll_shape_area),
                        getResources().getDrawable(R.drawable.shape_yellow_hollow_oval));

                tv_ticket_leave.setTextColor(getResources().getColor(R.color.text_yellow));
            }
        }
    }

    /**
     * Coupon update after a removal when a coupon was picked on the coupon screen. Below its
     * threshold the shortfall shows, e.g. threshold 20 and money 15 show "5.00"; at or above it
     * the total is money minus the amount and the shown deduction is the smaller of the two. The
     * coupon area hides once nothing is selected; with conditionSum -1 the automatic search runs.
     */
    private void handleReduceCoupon() {
        if (conditionSum != -1 && money < conditionSum) {
            relMoney = money;
            tv_coupon_money.setText("" + new DecimalFormat("##0.00").format(conditionSum - money));
            ll_deduction_money.setVisibility(View.GONE);
            ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
            iv_coupon_arrow.setImageResource(R.drawable.coupon_gray_arrow);
            tv_need.setVisibility(View.VISIBLE);

            if (!isChooseTicket()) {
                hideCouponChoose();
            }
        } else if (conditionSum != -1 && money >= conditionSum) {
            relMoney = money - couponSum;
            if (money < couponSum) {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(money));
            } else {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(couponSum));
            }

            tv_coupon_money.setText(couponSum_string);
            ll_deduction_money.setVisibility(View.VISIBLE);
            ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
            iv_coupon_arrow.setImageResource(R.drawable.green_arrow_coupon);
            tv_need.setVisibility(View.GONE);

            if (!isChooseTicket()) {
                hideCouponChoose();
            }
        } else {
            reduceAutoProcessCoupon();
        }
    }

    /**
     * Automatic search after a removal. With nothing selected the coupon area hides and only the
     * unusable search runs. A usable pick sets couponSum, couponId, relMoney and the deduction
     * text; when the pick changes, the area is hidden and shown again if tickets remain.
     */
    private void reduceAutoProcessCoupon() {
        CouponBean1 couponBean = null;

        if (isChooseTicket()) {
            couponBean = serachCoupon();
        } else {
            hideCouponChoose();
        }

        if (couponBean != null) {

            if (!couponBean.equals(tempCoupon)) {
                hideCouponChoose();
                tempCoupon = couponBean;
            }

            couponSum = Double.parseDouble(couponBean.getA1());
            relMoney = money - couponSum;

            tv_coupon_money.setText(couponBean.getA1());
            if (money < couponSum) {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(money));
            } else {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(couponSum));
            }

            ll_deduction_money.setVisibility(View.VISIBLE);
            ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
            iv_coupon_arrow.setImageResource(R.drawable.green_arrow_coupon);
            tv_need.setVisibility(View.GONE);
            couponId = couponBean.getA6();

            if (isChooseTicket()) {
                showCouponChoose();
            }
        } else {//一张可用的优惠券也找不到
            ll_deduction_money.setVisibility(View.GONE);
            // No usable coupon: the closest unusable one, if any, shows how much more is needed,
            // the coupon id is cleared and the total is plain money.
            CouponBean1 couponBean1 = serachUnUsableCoupon();

            if (couponBean1 != null) {

                if (!couponBean1.equals(tempCoupon)) {
                    tempCoupon = couponBean1;
                }

                // Example: threshold 30 with money 22 shows "8.00".
                tv_coupon_money.setText("" + new DecimalFormat("##0.00").format(Double.parseDouble(couponBean1.getA2()) - money));
                ll_deduction_money.setVisibility(View.GONE);
                ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
                iv_coupon_arrow.setImageResource(R.drawable.coupon_gray_arrow);
                tv_need.setVisibility(View.VISIBLE);

                if (isChooseTicket()) {
                    showCouponChoose();
                }
            }

            couponId = null;
            relMoney = money;
        }

    }

    private void hideCouponChoose() {
        ll_coupon_choose_content.setVisibility(View.INVISIBLE);
    }


    /**
     * 是否选择了车票
     *
     * @return
     */
    private Boolean isChooseTicket() {
        // Checks both months afresh; its locals shadow the isOk1 and isOk2 fields, which stay
        // unchanged.
        Boolean isChoose = false;
        Boolean isOk1 = false;
        Boolean isOk2 = false;

        for (DayTicketBean t : ticketModels) {

            if (t.isSelect()) {
                isOk1 = true;
                break;
            }
        }

        for (DayTicketBean t : ticketModels1) {

            if (t.isSelect()) {
                isOk2 = true;
                break;
            }
        }

        if (isOk1 || isOk2) {
            isChoose = true;
        }

        return isChoose;
    }

    /**
     * Counts the ticket first, so tier prices[buyTimes - 1] applies while buyTimes fits the array;
     * otherwise the day's own price, or the last price when the day has none. Example: prices
     * ["5","4"] price the first two tickets 5 and 4 and the third at its day's price.
     */
    private void increaseTicket(View v) {
        buyTimes++;

        DayTicketBean dayTicketBean = (DayTicketBean) v.getTag();

        if (prices == null) {
            if (dayTicketBean.getPrice() != null && !"".equals(dayTicketBean.getPrice())) {
                singlePrice = Double.parseDouble(dayTicketBean.getPrice());
            }
            money += singlePrice;
        } else if (buyTimes > prices.length) {
            if (dayTicketBean.getPrice() != null && !"".equals(dayTicketBean.getPrice())) {
                singlePrice = Double.parseDouble(dayTicketBean.getPrice());
            }
            money += singlePrice;
        } else {
            singlePrice = Double.parseDouble(prices[buyTimes - 1]);
            money += singlePrice;
        }

        // 计算优惠券
        if (ll_coupon_choose.getVisibility() != View.GONE) {
            handleCoupon();
        } else {
            // Coupon row hidden after the coupon was dropped: no deduction, the total is money,
            // and the coupon area returns if it was GONE.
            relMoney = money;

            if (ll_coupon_choose_content.getVisibility() == View.GONE) {
                ll_coupon_choose_content.setVisibility(View.VISIBLE);
            }
        }

        String result = new DecimalFormat("##0.00").format(relMoney);

        tv_order_amount.setText(result);
        tv_ticket_num.setText((buyTimes) + "");
        // Paints the cell as selected: green oval, white text, day number hidden, price row shown
        // and hint hidden.
        ViewUtil.setBackground(v.findViewById(R.id.ll_shape_area),
                getResources().getDrawable(R.drawable.shape_green_solid_oval));

        TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
        ((LinearLayout) v.findViewById(R.id.ll_data)).setVisibility(View.VISIBLE);
        TextView tv_m = (TextView) v.findViewById(R.id.tv_m);
        TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
        TextView tv_ticket_leave = (TextView) v.findViewById(R.id.tv_ticket_leave);
        tv_day.setTextColor(getResources().getColor(R.color.white));

        tv_day.setVisibility(View.GONE);
        tv_m.setTextColor(getResources().getColor(R.color.white));
        tv_price.setTextColor(getResources().getColor(R.color.white));

        tv_ticket_leave.setVisibility(View.GONE);
    }

    /**
     * Amount of the chosen or automatically picked coupon; set to 0 when the coupon is dropped.
     */
    private double couponSum;
    /**
     * Threshold of a coupon picked on the coupon screen; -1 means none was picked, which sends
     * handleCoupon and handleReduceCoupon to the automatic search.
     */
    private double conditionSum;

    /**
     * Coupon update after an addition: same branches as handleReduceCoupon, but it shows the
     * coupon area instead of hiding it and floors relMoney at zero at the end.
     */
    private void handleCoupon() {

        if (conditionSum != -1 && money < conditionSum) {
            showCouponChoose();
            relMoney = money;
            tv_coupon_money.setText(""
                    + new DecimalFormat("##0.00").format(conditionSum - money));
        } else if (conditionSum != -1 && money >= conditionSum) {
            relMoney = money - couponSum;

            if (money < couponSum) {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(money));
            } else {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(couponSum));
            }

            tv_coupon_money.setText(couponSum_string);
            ll_deduction_money.setVisibility(View.VISIBLE);

            showCouponChoose();
            ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
            iv_coupon_arrow
                    .setImageResource(R.drawable.green_arrow_coupon);
            tv_need.setVisibility(View.GONE);
        } else {//没有去选择优惠券型

            autoProcessCoupon();
        }

        if (relMoney <= 0) {
            relMoney = 0.00;
        }
    }

    private void showCouponChoose() {
        ll_coupon_choose_content.setVisibility(View.VISIBLE);
    }

    /**
     * Confirmation for a day whose isbook is "1"; only the confirm button selects and prices the
     * day and sets isOk1 or isOk2 according to which (1 or 2).
     */
    private void showTipDialog(final DayTicketBean model, final View view, final int which) {
        String title = null;
        String content = "您已购买当日车票，是否继续购买多张车票？";
        String cancel = "取消";
        String submit = "确定";
        final DialogUtil dialogUtil = new DialogUtil(ChooseToBookActivity2.this, title,
                content, cancel, submit);

        dialogUtil.show();

        dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {

            @Override
            public void dialogCancelCallback() {
                dialogUtil.dismiss();
            }
        });

        dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {

            @Override
            public void dialogSubmitCallback() {
                dialogUtil.dismiss();
                model.setSelect(true);
                increaseTicket(view);

                if (which == 1) {
                    isOk1 = true;
                } else if (which == 2) {
                    isOk2 = true;
                }

                changeButtonState();
            }
        });
    }

    /**
     * Builds the grid data for one month from its first and last server dates, both "yyyy-MM-dd";
     * type picks which month's server list is merged in.
     */
    private void initMonthData(String date, String lastDate, List<DayTicketBean> ticketBeans, int type) throws Exception {

        String[] split = date.split("-");
        String year = split[0];
        String month = split[1];
        String nowDate = year + "-" + month;
        String firstDate = nowDate + "-" + "01";

        // days is the upper bound of the walk through the month.
        int days = TimeTool.getDaysFromDate(nowDate);

        // 0=星期日，1=星期一，2=星期二
        int dayIndex = TimeTool.dayForWeek(firstDate);
        // Leading blanks of data type 2 push day 1 into its weekday column; e.g. an index of 3
        // puts three blanks before day 1.
        if (dayIndex == 7) {
            dayIndex = 0;
        } // 获取指定日期的星期的index

        for (int i = 0; i < dayIndex; i++) {
            DayTicketBean bean = new DayTicketBean();
            bean.setFreeSeat("-1");
            bean.setDataType(2);
            ticketBeans.add(bean);
        }

        // Start and end days come from the date strings with one leading zero removed, e.g. "07"
        // becomes 7.
        String s_day = date.split("-")[2];
        if (s_day.startsWith("0")) {
            s_day = s_day.substring(1);
        }
        int startDay = Integer.parseInt(s_day);
        String e_day = lastDate.split("-")[2];
        if (e_day.startsWith("0")) {
            e_day = e_day.substring(1);
        }
        int endDay = Integer.parseInt(e_day);
        int j = 0;

        // Walks every day of the month. Days from startDay to endDay take the server beans in
        // order through j when the next bean's date falls on that day. Other days, including gaps
        // in the list, get a placeholder with free seat "-1", data type 1 and a zero-padded
        // date, e.g. day 7 ends in "-07".
        for (int i = 1; i <= days; i++) {

            if (i >= startDay && i <= endDay && isBeanForDay(type == 0 ? ticketModels : ticketModels1, j, i)) {

                switch (type) {
                    case 0:
                        ticketBeans.add(ticketModels.get(j++));
                        break;
                    case 1:
                        ticketBeans.add(ticketModels1.get(j++));
                        break;
                }

            } else {//table表设置
                DayTicketBean bean = new DayTicketBean();
                bean.setFreeSeat("-1");
                bean.setDataType(1);
                if (i < 10) {
                    bean.setOrderDate(nowDate + "-0" + i);
                } else {
                    bean.setOrderDate(nowDate + "-" + i);
                }
                ticketBeans.add(bean);
            }
        }
    }

    /**
     * True when the j-th server bean exists, has a date and falls on day; its day part must parse
     * as an integer.
     */
    private boolean isBeanForDay(List<DayTicketBean> models, int j, int day) {
        if (j >= models.size() || models.get(j).getOrderDate() == null) {
            return false;
        }
        return Integer.parseInt(models.get(j).getOrderDate().split("-")[2]) == day;
    }

    /**
     * Both types write the same header text.
     */
    private void initYearMonth(String year, String month, int type) {
        switch (type) {
            case 0:
                tv_year_month.setText(year + getResources().getString(R.string.year)
                        + month + getResources().getString(R.string.month));
                break;
            case 1:
                tv_year_month.setText(year + getResources().getString(R.string.year)
                        + month + getResources().getString(R.string.month));
                break;
        }
    }

    /**
     * Builds identical share content for two share targets: a title, a line description with the
     * up and down station names followed by the share address, and that address as target. It
     * needs busDetailsBean to be loaded.
     */
    private void configShares() {

        String title = getResources().getString(
                R.string.bus_opend);

        String content = getResources().getString(R.string.bus_opend_1)
                + busDetailsBean.getA3() + " - "
                + busDetailsBean.getA4() + getResources().getString(R.string.come_to_grab_ticket);

        //将内容置于以下链接上
        String wx_url = LibApplication.SERVER_URL + "/app_book/" +
                "shareByWx.action?" + "lineBaseId=" + lineBaseId;

        SharesContentModel wx_model = new SharesContentModel();
        wx_model.setTitle(title);
        wx_model.setContent(content + wx_url);
        wx_model.setTargetUrl(wx_url);

        SharesContentModel wxCircle_model = new SharesContentModel();
        wxCircle_model.setTitle(title);
        wxCircle_model.setContent(content + wx_url);
        wxCircle_model.setTargetUrl(wx_url);

        ConfigSharesPlatforms sharesPlatforms = new ConfigSharesPlatforms(this);
        sharesPlatforms.setWx_model(wx_model);
        sharesPlatforms.setWxCircle_model(wxCircle_model);

        sharesPlatforms.initPlatForms(mController);
    }

    //根据屏幕密度确定信息窗口的偏移
    private void setInfoWindow(LatLng latLng) {
        // Offset by density: 3.5 gives -95, 3 gives -85, 2.75 gives -60, 1.75 gives -50, 1.5 gives
        // -25 and 1 gives -20. The starting -60 remains only when no branch matches.
        int offset = -60;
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

        // The shared marker view is the window content; a failing show is printed and ignored.
        mInfoWindow = new InfoWindow(marker_view, latLng, offset);
        if (mBaiduMap != null) {
            try {
                mBaiduMap.showInfoWindow(mInfoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 修改百度地图的zoom level
    private void setBaiduMapZoomLevel(float level) {
        // Failures while changing the zoom are swallowed.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(level);
        if (mBaiduMap != null) {
            try {
                mBaiduMap.setMapStatus(msu);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips stations with an empty coordinate; A4 becomes latitude and A3 longitude, and both must
     * parse as numbers.
     */
    private void getLatLngs(List<StationBean> stationBeans) {
        for (StationBean bean : stationBeans) {
            if (!"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
                double lat = Double.valueOf(bean
                        .getA4());
                double lng = Double.valueOf(bean
                        .getA3());
                LatLng latLng = new LatLng(lat, lng);
                stationLatLngs.add(latLng);
            }
        }
    }

    /**
     * Needs at least two points. Example: five stations give start 0, end 4 and three pass-by
     * nodes. The result arrives in the listener set in initEvent.
     */
    private void showRouteOnMap() {
        if (stationLatLngs != null && stationLatLngs.size() > 1) {
            PlanNode stNode = PlanNode.withLocation(stationLatLngs.get(0));
            PlanNode enNode = PlanNode.withLocation(stationLatLngs.get(stationLatLngs.size() - 1));

            List<PlanNode> list = new ArrayList<PlanNode>();

            for (int i = 1; i < stationLatLngs.size() - 1; i++) {
                LatLng latLng = stationLatLngs.get(i);
                PlanNode node = PlanNode.withLocation(latLng);
                list.add(node);
            }

            try {
                mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
                        .to(enNode)
                        // 起终点检索，设置路线详细信息的规则
                        .passBy(list));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws the route as a polyline of width 9 in route_color.
     */
    private void drawLine(List<LatLng> pots) {
        OverlayOptions ooPolyline = new PolylineOptions().width(9)
                .color(getResources().getColor(R.color.route_color)).points(pots);
        if (mBaiduMap != null) {
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    /**
     * Adds a marker for each station whose A5 is not "0" and has both coordinates; passPt is false
     * at the first and last positions of the full list and true elsewhere.
     */
    private void drawStationPosition() {

        for (int i = 0; i < stationBeans.size(); i++) {
            StationBean bean = stationBeans.get(i);

            if (!"0".equals(bean.getA5()) && !"".equals(bean.getA3()) && !"".equals(bean.getA4())) {
                MarkerOptions options = setStationDrawable(bean);
                if (mBaiduMap != null) {
                    mBaiduMap.addOverlay(options);
                }

                if (i == 0 || i == stationBeans.size() - 1) {
                    bean.setPassPt(false);
                } else {
                    bean.setPassPt(true);
                }
            }
        }
    }

    public void setMapCenterPoint(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(latLng);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Icon by A5: "1" and "2" each get their own marker image, anything else the default; the bean
     * travels in the marker bundle under "data" for the click listener.
     */
    private MarkerOptions setStationDrawable(StationBean bean) {
        ImageView imgView = new ImageView(this);
        imgView.setImageResource(R.drawable.map_on2);

        if ("1".equals(bean.getA5())) {
            imgView.setImageResource(R.drawable.map_marker_on);
        } else if ("2".equals(bean.getA5())) {
            imgView.setImageResource(R.drawable.map_marker_off);
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(imgView);
        // Kept so onDestroy can recycle it.
        mBtmDesList.add(bitmapDescriptor);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        double lat = Double.parseDouble(bean.getA4());
        double lng = Double.parseDouble(bean.getA3());
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                .extraInfo(bundle);

        markerOptions.animateType(MarkerAnimateType.grow);
        return markerOptions;
    }

    /**
     * The map view follows the activity lifecycle here, in onResume and in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bai_du_map != null) {
            bai_du_map.onPause();
        }
    }

    @Override
    public void onResume() {
        // The button label and coupon area follow the login state each time the screen returns.
        super.onResume();
        if (bai_du_map != null) {
            bai_du_map.onResume();
        }

        if (IApplication.userInfor != null) {
            tv_order_ok
                    .setText(getResources().getString(R.string.bus_pay_requestion));
        } else {
            tv_order_ok
                    .setText(getResources().getString(R.string.login));
            ll_coupon_choose_content.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases the map, the route search and every icon descriptor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            bai_du_map.onDestroy();
            mSearch.destroy();
            bai_du_map = null;
        }

        if (mBtmDesList != null && mBtmDesList.size() > 0) {
            for (BitmapDescriptor descriptor : mBtmDesList) {
                descriptor.recycle();
            }
        }
    }

    /**
     * Serves pages from mListViews by position; the count grows as initGridViewData appends
     * months.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the layouts themselves, so an identity check matches view and object.
            return arg0 == arg1;
        }
    }

    /**
     * 获取通用数据（抢票提示的余票阈值）
     */
    private void doGetCommonData() {
        // Fetches strainValue from a2; reduceTickets shows the scarce-seat hint when free seats
        // are at or below it.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        client.post(LibApplication.SERVER_URL + "/sysCommon/getCommonData.action",
                new MyAsyncHttpResponseHandler(this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (pCallbackValue != null && !"".equals(pCallbackValue)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(pCallbackValue);
                                strainValue = object.optString("a2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * 进入预定页面时，需要自动使用系统默认的优惠券
     */
    private void doGetCouponList(int which) {
        // which 0 chains into doGetFreeSeat on first load; which 1 applies the best coupon after
        // login. The chained step runs even when the reply is empty.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("type", "1");

        client.post(LibApplication.SERVER_URL + "/app_book/getUsableGif.action", params,
                new MyAsyncHttpResponseHandler(this, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (pCallbackValue != null && !"".equals(pCallbackValue)) {
                            Type type = new TypeToken<ArrayList<CouponBean1>>() {
                            }.getType();

                            list = JsonUtils.jsonToArray(pCallbackValue, type);

                            if (list != null && list.size() > 0) {
                                // Sorting first makes entry 0 the lowest threshold.
                                sortListAsc();
                                useCondition = Double.parseDouble(list.get(0).getA2());
                            }
                        }

                        if (which == 0) {
                            doGetFreeSeat(lineBaseId, slineId);
                        } else if (which == 1) {
                            autoProcessCoupon();//直接使用默认的优惠券
                        }
                    }

                    // Sorts the coupon list in place by A2 parsed as a number, ascending.
                    private void sortListAsc() {
                        Collections.sort(list, new Comparator<CouponBean1>() {

                            @Override
                            public int compare(CouponBean1 lhs, CouponBean1 rhs) {
                                String x = lhs.getA2();
                                String y = rhs.getA2();

                                return Double.parseDouble(x) > Double.parseDouble(y) ? 1
                                        : (Double.parseDouble(x) < Double.parseDouble(y) ? -1
                                        : 0);
                            }
                        });

                    }
                });
    }

    /**
     * 自动使用优惠券
     */
    private void autoProcessCoupon() {
        // Picks the best usable coupon for money and shows it, or else the closest unusable one
        // with its shortfall; the floored total is written either way.
        CouponBean1 couponBean = serachCoupon();

        if (couponBean != null) {
            showCouponChoose();

            if (!couponBean.equals(tempCoupon)) {
                tempCoupon = couponBean;
            }

            couponSum = Double.parseDouble(couponBean.getA1());
            relMoney = money - couponSum;
            couponId = couponBean.getA6();
            tv_coupon_money.setText(couponBean.getA1());

            if (money < couponSum) {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(money));
            } else {
                tv_deduction_money.setText(new DecimalFormat("##0.00").format(couponSum));
            }

            ll_deduction_money.setVisibility(View.VISIBLE);
            ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
            iv_coupon_arrow.setImageResource(R.drawable.green_arrow_coupon);
            tv_need.setVisibility(View.GONE);
        } else {//一张可用的优惠券也找不到

            CouponBean1 couponBean1 = serachUnUsableCoupon();

            if (couponBean1 != null) {
                showCouponChoose();

                if (!couponBean1.equals(tempCoupon)) {
                    tempCoupon = couponBean1;
                }

                tv_coupon_money.setText("" + new DecimalFormat("##0.00").format(Double.parseDouble(couponBean1.getA2()) - money));
                ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
                iv_coupon_arrow.setImageResource(R.drawable.coupon_gray_arrow);
                tv_need.setVisibility(View.VISIBLE);
            }

            ll_deduction_money.setVisibility(View.GONE);
            couponId = null;
            relMoney = money;
        }

        if (relMoney <= 0) {
            relMoney = 0.00;
        }
        String result = new DecimalFormat("##0.00").format(relMoney);
        tv_order_amount.setText(result);
    }

    /**
     * Candidates are coupons whose threshold A2 is at most money; a single candidate is returned
     * as is. With more, each gets dValue = |money - A1| and the smallest wins. Example: money 30
     * with (A1 5, A2 20) and (A1 10, A2 25) gives 25 and 20, so the second is returned. No list or
     * no candidate gives null.
     */
    private CouponBean1 serachCoupon() {
        if (list == null) {
            return null;
        }

        canUseList.clear();

        for (int i = 0; i < list.size(); i++) {
            if (money >= Double.parseDouble(list.get(i).getA2())) {
                canUseList.add(list.get(i));
            }
        }

        if (canUseList.size() == 1) {
            return canUseList.get(0);
        } else if (canUseList.size() > 0) {
            for (CouponBean1 bean : canUseList) {
                double min = Math.abs(money - Double.parseDouble(bean.getA1()));
                bean.setdValue(min);
            }

            Collections.sort(canUseList, new Comparator<CouponBean1>() {

                @Override
                public int compare(CouponBean1 lhs, CouponBean1 rhs) {
                    double x = lhs.getdValue();
                    double y = rhs.getdValue();
                    return x > y ? 1
                            : (x < y ? -1
                            : 0);
                }
            });

            List<CouponBean1> bean1s = new ArrayList<CouponBean1>();
            double value = canUseList.get(0).getdValue();
            int temp = canUseList.size() - 1;

            // Finds the run of candidates tying with the closest distance; temp ends as the index
            // of the last tie. If the second already differs, the first is returned at once. If
            // every candidate ties, the loop ends without a break, temp stays at the last index and
            // all are kept.
            for (int i = 1; i < canUseList.size(); i++) {
                if (value == canUseList.get(i).getdValue()) {
                    continue;
                } else {
                    if (i == 1) {
                        return canUseList.get(0);
                    } else {
                        temp = i - 1;
                        break;
                    }
                }
            }

            for (int i = 0; i <= temp; i++) {
                bean1s.add(canUseList.get(i));
            }

            // Ties on distance are ordered by A5, parsed with TimeTool.StrToDate, with
            // TimeTool.compareDate's result reversed; the first after sorting is returned.
            Collections.sort(bean1s, new Comparator<CouponBean1>() {

                @Override
                public int compare(CouponBean1 lhs, CouponBean1 rhs) {
                    Date x = TimeTool.StrToDate(lhs.getA5());
                    Date y = TimeTool.StrToDate(rhs.getA5());

                    return TimeTool.compareDate(x, y) == 1 ? -1
                            : (TimeTool.compareDate(x, y) == -1 ? 1
                            : 0);
                }
            });

            return bean1s.get(0);
        }

        return null;
    }

    /**
     * Considers every coupon, measured by |money - A2|, and returns the closest, with ties ordered
     * by A5 as in serachCoupon.
     */
    private CouponBean1 serachUnUsableCoupon() {
        if (list == null) {
            return null;
        }

        canUseList.clear();
        canUseList.addAll(list);

        if (canUseList.size() > 0) {
            for (CouponBean1 bean : canUseList) {
                double min = Math.abs(money - Double.parseDouble(bean.getA2()));
                bean.setdValue(min);
            }

            Collections.sort(canUseList, new Comparator<CouponBean1>() {

                @Override
                public int compare(CouponBean1 lhs, CouponBean1 rhs) {
                    double x = lhs.getdValue();
                    double y = rhs.getdValue();
                    return x > y ? 1
                            : (x < y ? -1
                            : 0);
                }
            });

            List<CouponBean1> bean1s = new ArrayList<CouponBean1>();
            double value = canUseList.get(0).getdValue();
            // temp starts at 0 here, so when every coupon ties only the first after sorting is
            // kept.
            int temp = 0;

            for (int i = 1; i < canUseList.size(); i++) {
                if (value == canUseList.get(i).getdValue()) {
                    continue;
                } else {
                    if (i == 1) {
                        return canUseList.get(0);
                    } else {
                        temp = i - 1;
                        break;
                    }
                }
            }

            for (int i = 0; i <= temp; i++) {
                bean1s.add(canUseList.get(i));
            }

            Collections.sort(bean1s, new Comparator<CouponBean1>() {

                @Override
                public int compare(CouponBean1 lhs, CouponBean1 rhs) {
                    Date x = TimeTool.StrToDate(lhs.getA5());
                    Date y = TimeTool.StrToDate(rhs.getA5());

                    return TimeTool.compareDate(x, y) == 1 ? -1
                            : (TimeTool.compareDate(x, y) == -1 ? 1
                            : 0);
                }
            });

            return bean1s.get(0);
        }
        return null;
    }

    /**
     * Request codes: 1 is the coupon screen, 2 is login from this screen, 3 is login from the
     * guide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ll_coupon_choose.setVisibility(View.VISIBLE);
                    tv_re_choose_coupon.setVisibility(View.GONE);
                    CouponBean couponBean = (CouponBean) data
                            .getSerializableExtra("my_coupon");
                    // From here conditionSum is no longer -1, so later selection changes use this
                    // coupon instead of the automatic search.
                    couponId = couponBean.getCouponId();
                    couponSum = Double.parseDouble(couponBean.getAmount());
                    couponSum_string = couponBean.getAmount();
                    conditionSum = Double.parseDouble(couponBean.getUseCondition());

                    // Below the threshold the shortfall shows, e.g. threshold 20 with money 12
                    // shows "8.00"; otherwise the deduction is the smaller of money and the
                    // amount.
                    if (money < conditionSum) {
                        ll_deduction_money.setVisibility(View.GONE);
                        ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
                        iv_coupon_arrow.setImageResource(R.drawable.coupon_gray_arrow);
                        tv_need.setVisibility(View.VISIBLE);
                        relMoney = money;
                        tv_coupon_money.setText(new DecimalFormat("##0.00").format(conditionSum - money));
                    } else {
                        ll_deduction_money.setVisibility(View.VISIBLE);
                        ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
                        iv_coupon_arrow.setImageResource(R.drawable.green_arrow_coupon);
                        tv_need.setVisibility(View.GONE);
                        relMoney = money - couponSum;
                        tv_coupon_money.setText(couponBean.getAmount());

                        if (money < couponSum) {
                            tv_deduction_money.setText(new DecimalFormat("##0.00").format(money));
                        } else {
                            tv_deduction_money.setText(new DecimalFormat("##0.00")
                                    .format(couponSum));
                        }
                    }

                    if (relMoney <= 0) {
                        relMoney = 0.00;
                    }
                    String result = new DecimalFormat("##0.00").format(relMoney);
                    tv_order_amount.setText(result);
                } else if (resultCode == 8) {//放弃抵用券
                    couponId = null;
                    couponSum = 0.00;
                    relMoney = money;
                    ll_deduction_money.setVisibility(View.GONE);
                    String result = new DecimalFormat("##0.00").format(relMoney);
                    tv_order_amount.setText(result);

                    ll_coupon_choose.setVisibility(View.GONE);
                    tv_re_choose_coupon.setVisibility(View.VISIBLE);
                }
                break;
            // After a successful login the coupons are reloaded with which 1, so the best one is
            // applied to the current selection.
            case 2:
                if (resultCode == RESULT_OK) {
                    if (IApplication.userInfor != null) {
                        tv_order_ok
                                .setText(getResources().getString(R.string.bus_pay_requestion));
                        doGetCouponList(1);
                    } else {
                        tv_order_ok
                                .setText(getResources().getString(R.string.login));
                        ll_coupon_choose_content.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Continues the guide flow: a successful login opens the offer wall.
            case YOUMI_OFFER_WALL_CODE:
                if (resultCode == RESULT_OK) {
                    //获取抵扣券,跳到有米offerWall界面
                    Intent intent = new Intent(ChooseToBookActivity2.this,
                            YoumiOfferWallActivity.class);
                    intent.putExtra("isYoumiFinish", isYoumiFinish);
                    startActivity(intent);
                }
        }
    }

    /**
     * Keeps the arrows and header in step with swipes between the two pages.
     */
    private class myOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    leftSlide();
                    break;
                case 1:
                    rightSlide();
                    break;
            }
        }

    }

    /**
     * 重写dispatchTouchEvent处理侧滑出现的冲突
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Routes touches around the sliding panels; the coordinates are those of each event, not
        // only of the down event.
        boolean isTrue = true;

        final float downX = event.getX();
        final float downY = event.getY();

        if (isStationShow) {//行车路线列表出现了

            // While the panel is open, touches in the strip left of it are consumed and the lift
            // closes it. Example: 1080 px wide at density 3 gives 216 + 63 = 279 px.
            if (downX < ScreenUtil.getWidth(this) * 0.2 + DensityUtils.dip2px(this, 21)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doStationOut();
                        break;
                }
            } else {
                isTrue = super.dispatchTouchEvent(event);
            }

        } else if (!whatToDo(downX, downY)) {
            // Outside the region whatToDo tests, a lift at or right of the panel's edge opens the
            // panel; the event still reaches the views.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (downX >= ll_list_station.getLeft() - DensityUtils.dip2px(this, 2)) {
                        doStationIn();
                    }
                    break;
            }

            isTrue = super.dispatchTouchEvent(event);
        } else if (isChooseDateShow) {// 日期选择显示了，且点击的点不在日期内进行坐标点的分析

            // Reached only when the point lies in the region whatToDo tests, so with the calendar
            // open, touches there are consumed and a lift closes it.
            if (whatToDo(downX, downY)) {//点击的点在日历列表之外
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doChooseDateOut();
                        break;
                }
            } else {
                isTrue = super.dispatchTouchEvent(event);
            }

        } else {
            isTrue = super.dispatchTouchEvent(event);
        }

        return isTrue;
    }

    /**
     * True when the point is left of the panel's left edge minus 2 dp and above the calendar
     * panel's top. Example: a panel left of 1017 px at density 3 allows x up to 1011.
     */
    private boolean whatToDo(final float downX, final float downY) {
        boolean b1;
        if (downX >= 0 && downX <= ll_list_station.getLeft() - DensityUtils.dip2px(this, 2)) {
            b1 = true;
        } else {
            b1 = false;
        }

        boolean b2;
        if (downY >= 0 && downY <= ll_data_content.getTop()) {
            b2 = true;
        } else {
            b2 = false;
        }

        if (b1 && b2) {
            return true;
        }

        return false;
    }
}
