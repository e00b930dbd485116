/*
 * Shows one commuter-line bus ticket. It reads the ticket from the intent and waits for
 * LineDataLoader to finish, so the server's current time can be used. It then posts to
 * /app_ticket/showTicket and turns the returned detail into one of five states, which drive the
 * whole layout through refreshViews. Sliding the unlock view posts /app_ticket/openTicket; on
 * success the ticket's localId is stored through LitePal, and later loads treat an opened ticket
 * as checking only if its localId is in that table. Two Handlers share the activity's fields: a
 * one-second countdown before departure, and a 500 ms task that blinks the bus number while
 * checking.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CommuterLineTicketDetailBean;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.TicketInforBean;
import syvevo.zxbs.beans.WeiXinShareBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.interCity.RidingNoticeActivity;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.StatisticsUtils;
import syvevo.zxbs.utils.ViewUtils;
import syvevo.zxbs.view.ReceiveCouponShareView;
import syvevo.zxbs.view.TitleBarView;
import syvevo.zxbs.view.UnlockView;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.litepal.crud.DataSupport;

/**
 * Every listener and callback is a static nested class that holds this activity as host and
 * reaches into its package-private fields, such as state, ticketDetail, remainMillis, allowSlide
 * and the two handlers. Renaming or narrowing those fields affects those classes too.
 */
public class WorkLineTicketDetailActivity extends BaseTicketDetailActivity {
    /**
     * Request code for LoginActivity; a RESULT_OK return reruns loadTicketInfo from the start.
     */
    private static final int REQUEST_LOGIN = 6;
    /**
     * Request code shared by the rebook and refund screens opened from the title bar; a RESULT_OK
     * return refetches the ticket and passes RESULT_OK on to this activity's caller.
     */
    private static final int REQUEST_SHOW_TICKET = 8;

    /** state: 未到发车时间 */
    public static final int STATE_ROUTE = 0;

    /**
     * state: the ticket can be opened, or has been opened on this device (its localId is in the
     * local TicketInforBean table) and is being checked.
     */
    public static final int STATE_CHECKING = 1;

    /** state: 已退款 */
    public static final int STATE_REFUNDED = 4;

    /** state: 已使用 */
    public static final int STATE_USED = 10;

    /**
     * state: chosen whenever the detail's resetTicket is "1", before status or ticketStatus are
     * looked at; it uses the same layout as STATE_REFUNDED.
     */
    public static final int STATE_CANCELLED = 11;

    private TitleBarView titleBar;
    private ReceiveCouponShareView shareView;
    private RelativeLayout rlTicket;
    private TextView tvDepartureTime;
    private TextView tvCheckTicket;
    TextView tvUp, tvDown;
    TextView tvBusNumber;
    private TextView tvState;
    private ImageView ivLine;
    private TextView tvRefund;
    private TextView tvRebook;
    private RelativeLayout rlUp, rlDown;
    private TextView tvUpTime, tvDownTime;
    private LinearLayout llStationTime;
    TextView tvHandle;
    private LinearLayout llTicket;
    private LinearLayout llNaming;
    private ImageView ivUp, ivDown;
    private TextView tvStart;
    private LinearLayout llTopDate;
    private TextView tvTopDate;
    private TextView tvBottomDate;
    private RelativeLayout rlSlide;
    private ImageView ivSlideShadow;
    private TextView tvSlide;
    private TextView tvTopLine;
    private ImageView ivBusOwner;

    /** 解锁 */
    private UnlockView unlockView;
    ImageView ivNaming;
    private TextView tvNaming;
    private TextView tvTopBusNumber;
    private ScrollView svTicket;
    private SharedPreferences prefs;
    private ImageView ivClose;
    private Dialog refundDialog;

    EticketBean ticket;
    CommuterLineTicketDetailBean ticketDetail;
    /**
     * Starts as STATE_ROUTE, and updateTicketState only overwrites it in some branches, so a
     * detail matching none of them keeps the previous value. CountdownTask and showOnMap read it
     * as well.
     */
    int state = STATE_ROUTE;
    /**
     * Either the server's "now" string from MetaDataBean or a yyyy-MM-dd device date. checkDate
     * needs at least 11 characters and checkStartTime at least 16 to use it, so the 10-character
     * device fallback never reaches the countdown logic.
     */
    String currentDate;
    /**
     * Upper bound on stored TicketInforBean rows; deleteOldestTicket removes one row when the
     * count has reached it.
     */
    private static final int MAX_TICKET_NUM = 20;

    private String lineType;
    /**
     * Colour string later passed to Color.parseColor in drawTicketBackground, so any value
     * assigned here must be a parseable colour. Server values get a "#" prefix.
     */
    private String bgColor = dividerColor;
    /**
     * advanceMinutes is how long before departure the countdown stops, for example 30 gives a
     * limit of -1,800,000 ms. remainMillis is signed in checkStartTime and made positive in
     * startCountdown.
     */
    long advanceMinutes = 30, remainMillis;
    Handler handler;
    /**
     * Keeps checkStartTime from posting a second countdown on each refresh; cleared only when the
     * ticket status becomes "1".
     */
    private boolean countdownRunning = false;
    /**
     * Interval, in milliseconds, at which CountdownTask refetches the ticket; it is compared by
     * modulo against remainMillis.
     */
    long REFRESH_TIME = 60 * 1000L;
    long DELAY_SLIDE = 200L;
    /**
     * Guards the slide-to-open gesture so only one openTicket request is in flight. It is reset by
     * BlinkListener, by onFailure, and by the non-success replies in OpenTicketHandler.
     */
    boolean allowSlide = true;
    String fontColor = "#000000";
    /**
     * True once the server reports an open time; it picks between the opened and unopened layouts
     * in showTicketView and the label in the STATE_USED case.
     */
    private boolean opened = false;
    String maxTickets = "20";

    /**
     * Order matters here. initViews2 must create the refund dialog before bindListeners attaches a
     * listener to its close image. Without a ticket extra, nothing is requested and the ticket
     * area keeps its layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_line_ticket_detail);
        ticket = (EticketBean) getIntent().getSerializableExtra("EticketBean");
        prefs = getSharedPreferences("check", Context.MODE_PRIVATE);

        initViews2();
        bindListeners();
        if (ticket != null) {
            lineType = ticket.getLineType();
            // A null or empty line type from the bean is stored as an empty string.
            if (StringUtils.isEmpty(lineType)) {
                lineType = "";
            }
            loadTicketInfo();
        }
    }

    /**
     * Looks up every view of the ticket layout and builds the refund dialog once. It finishes with
     * the base class's initViews.
     */
    private void initViews2() {
        initTitleBar();
        initShareView();
        rlTicket = (RelativeLayout) findViewById(R.id.rl_ticket);
        tvUp = (TextView) findViewById(R.id.tv_up);
        tvDown = (TextView) findViewById(R.id.tv_down);
        tvBusNumber = (TextView) findViewById(R.id.tv_bus_number);
        tvCheckTicket = (TextView) findViewById(R.id.tv_check_ticket);
        tvDepartureTime = (TextView) findViewById(R.id.tv_departure_time);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        tvState = (TextView) findViewById(R.id.tv_state);
        llTicket = (LinearLayout) findViewById(R.id.ll_ticket);
        rlUp = (RelativeLayout) findViewById(R.id.rl_up);
        rlDown = (RelativeLayout) findViewById(R.id.rl_down);
        tvUpTime = (TextView) findViewById(R.id.tv_up_time);
        tvDownTime = (TextView) findViewById(R.id.tv_down_time);
        llStationTime = (LinearLayout) findViewById(R.id.ll_station_time);
        tvHandle = (TextView) findViewById(R.id.tv_handle);
        ivUp = (ImageView) findViewById(R.id.iv_up);
        ivDown = (ImageView) findViewById(R.id.iv_down);
        llNaming = (LinearLayout) findViewById(R.id.ll_naming);
        ivNaming = (ImageView) findViewById(R.id.iv_naming);
        tvNaming = (TextView) findViewById(R.id.tv_naming);
        ivBusOwner = (ImageView) findViewById(R.id.iv_bus_owner);
        svTicket = (ScrollView) findViewById(R.id.sv_ticket);
        tvTopBusNumber = (TextView) findViewById(R.id.tv_top_bus_number);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvSlide = (TextView) findViewById(R.id.tv_slide);
        tvTopDate = (TextView) findViewById(R.id.tv_top_date);
        llTopDate = (LinearLayout) findViewById(R.id.ll_top_date);
        tvBottomDate = (TextView) findViewById(R.id.tv_bottom_date);
        ivSlideShadow = (ImageView) findViewById(R.id.iv_slide_shadow);
        rlSlide = (RelativeLayout) findViewById(R.id.rl_slide);
        tvTopLine = (TextView) findViewById(R.id.tv_top_line);
        unlockView = (UnlockView) findViewById(R.id.unlock_view);

        // The null check keeps a second call from replacing a dialog whose views are already
        // bound.
        if (refundDialog == null) {
            initRefundDialog();
        }
        super.initViews();
    }

    /**
     * Builds the share panel once, with its title hidden and the QQ option shown; shareTicket
     * reuses it.
     */
    private void initShareView() {
        if (shareView == null) {
            shareView = new ReceiveCouponShareView(this);
            shareView.setTitleVisible(false);
            shareView.setQqVisible(true);
        }
    }

    /**
     * 分享车票
     */
    final void shareTicket() {
        // Does nothing until a ticket detail has loaded; the share link comes from the server's
        // shareUrl, while the title and text come from string resources.
        if (ticketDetail != null) {
            WeiXinShareBean weiXinShareBean = new WeiXinShareBean();
            String shareTitle = context.getString(R.string.ticket_share_title);
            String shareContent = context.getString(R.string.ticket_share_content);
            String shareUrl = ticketDetail.getShareUrl();

            weiXinShareBean.setTitle(shareTitle);
            weiXinShareBean.setText(shareContent);
            weiXinShareBean.setTargetUrl(shareUrl);

            if (shareView != null) {
                shareView.setShareBean(weiXinShareBean);
                shareView.show();
            }
        }
    }
    /**
     * On KitKat and later, the title bar is pushed down by the status bar height, so it is not
     * drawn under a translucent status bar set up by initStatusBar.
     */
    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCenterVisible(true);
        initStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustTitleBarMargin();
        }
    }

    /**
     * Only valid while the title bar sits in a RelativeLayout; a different parent layout would
     * make the cast throw ClassCastException.
     */
    private void adjustTitleBarMargin() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(context);
        titleBar.setLayoutParams(params);
    }

    /**
     * Dialog width is 85% of the screen width, truncated to int; for a 1080-pixel-wide display
     * that gives 918 pixels. The ColorDrawable(0) makes the window background fully transparent.
     */
    private void initRefundDialog() {
        refundDialog = new Dialog(context, R.style.SyvevoDialog);
        refundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.refund_rebook_dialog_view, null);
        refundDialog.setContentView(view);
        Window dialogWindow = refundDialog.getWindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int)(dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);

        // These three views live in the dialog, not the activity layout, which is why they are
        // looked up through refundDialog.
        tvRefund = (TextView) refundDialog.findViewById(R.id.tv_refund);
        tvRebook = (TextView) refundDialog.findViewById(R.id.tv_rebook);
        ivClose = (ImageView) refundDialog.findViewById(R.id.iv_close);
    }

    /**
     * Each listener gets this activity as host. adImage belongs to the base class and must already
     * exist when this runs.
     */
    private void bindListeners() {
        rlUp.setOnClickListener(new UpClickListener(this));
        rlDown.setOnClickListener(new DownClickListener(this));
        tvHandle.setOnClickListener(new HandleClickListener2(this));
        ivClose.setOnClickListener(new CloseClickListener(this));
        llNaming.setOnClickListener(new NamingClickListener(this));
        unlockView.setOnUnlockListener(new UnlockListener(this));
        adImage.setOnClickListener(new ExtraClickListener(this));
        titleBar.setOnShareClickListener(new ShareClickListener2(this));
        titleBar.setOnCenterButtonClickListener(new CenterClickListener(this));
        titleBar.setOnComeBackClickListener(new ComeBackClickListener(this));
    }

    /** 倒计时任务 */
    private Runnable countdownTask = new CountdownTask(this);

    final void dismissRefundDialog() {
        if (refundDialog != null && refundDialog.isShowing()) {
            refundDialog.dismiss();
        }
    }

    /**
     * Starts the load chain: LineDataLoader, then LoadCallback sets currentDate, then
     * requestShowTicket, then ShowTicketHandler, then updateTicketState.
     */
    private void loadTicketInfo() {
        LineDataLoader loader = new LineDataLoader();
        loader.load(context, true, new LoadCallback(this, loader));
    }

    /**
     * 更新当前日期
     */
    final void updateCurrentDate() {
        // Produces only a 10-character date, so checkDate falls back to the device date and
        // checkStartTime returns early; with this fallback a ticket for today never moves on to
        // the countdown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Identifies the ticket by the order number and class id of the intent's EticketBean. It is
     * called on first load, after opening, after rebook or refund, and every REFRESH_TIME during
     * the countdown.
     */
    final void requestShowTicket() {

        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("leaseOrderNo", ticket.getOrderNo());
        params.put("cid", ticket.getClassId());
        client.post(IApplication.SERVER_URL + "/app_ticket/showTicket", params, new ShowTicketHandler(this, this,
                true));
    }

    /**
     * If no detail has loaded, the request is posted with no localId parameter. The reply is
     * handled by OpenTicketHandler, which also restores allowSlide on failure.
     */
    final void requestOpenTicket() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        if(ticketDetail != null){
            params.put("localId", ticketDetail.getLocalId());
        }
        client.post(IApplication.SERVER_URL + "/app_ticket/openTicket", params, new
                OpenTicketHandler(this, this, true));
    }

    /**
     * Shows a one-button confirm dialog whose only action, through TipConfirmListener, is to
     * dismiss it.
     */
    private void showTipDialog(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.the_tip_by_pig), msg, context.getString(R.string.bus_confirm), true);
        dialog.show();
        dialog.setOnConfirmListener(new TipConfirmListener(this, dialog));
    }

    /**
     * Each child animation takes 600 ms, so the blink lasts about 1.2 s: alpha fades from 1.0 to
     * 0.3, jumps to 0.2, then rises back to 1.0. The listener sits on the first animator, so
     * sliding is allowed again when the fade-out ends.
     */
    final void playBlinkAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rlTicket, "alpha", 1.0f, 0.3f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rlTicket, "alpha", 0.2f, 1.0f);
        animator1.addListener(new BlinkListener(this));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.playSequentially(animator1, animator2);
        animatorSet.start();
    }

    /**
     * 保存车票信息到数据库
     */
    final void saveTicketInfo() {
        // Stores only the detail's localId. updateTicketState later uses it to tell a ticket
        // opened on this device from one opened elsewhere.
        if (ticketDetail != null) {
            TicketInforBean infor = new TicketInforBean();
            infor.setTicketId(ticketDetail.getLocalId());
            infor.save();
        }
    }

    /**
     * 已存满20张票时删除最早的一张
     */
    final void deleteOldestTicket() {
        // Deletes at most one row per call, the first element findAll returns. With 20 rows
        // stored, one is removed before saveTicketInfo adds the new one, so the count stays at 20.
        List<TicketInforBean> list = DataSupport.findAll(TicketInforBean.class);
        if (list != null && list.size() >= MAX_TICKET_NUM) {
            list.get(0).delete();
        }
    }

    /**
     * 查询所有车票信息
     */
    private List<TicketInforBean> queryTicketInfos() {
        // Newest rows first, by id descending; updateTicketState scans this list for the current
        // localId.
        return DataSupport.order("id desc").find(TicketInforBean.class);
    }

    /**
     * The extra tells LoginActivity which screen started it; the result comes back through
     * REQUEST_LOGIN.
     */
    final void gotoLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EnrollOnlineActivity", "TicketDetailsActivity");
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Checks in priority order: resetTicket "1" gives STATE_CANCELLED, then status "4" gives
     * STATE_REFUNDED, then ticketStatus decides. ticketStatus "0" defers to the date and time
     * checks, "1" means open or being checked, and "2" means used. Any other ticketStatus leaves
     * state unchanged. refreshViews runs afterwards in every case.
     */
    final void updateTicketState() {
        String orderDate = ticketDetail.getOrderDate();
        if("1".equals(ticketDetail.getResetTicket())){
            state = STATE_CANCELLED;
        }else {
            String returnStatus = ticketDetail.getStatus();
            String status = ticketDetail.getTicketStatus();
            if ("4".equals(returnStatus)) {
                state = STATE_REFUNDED;
            } else {
                if ("0".equals(status)) {
                    checkDate(orderDate);
                } else if ("1".equals(status)) {
                    // An open ticket takes its background colour from the server when one is
                    // given; otherwise bgColor keeps its previous value.
                    if (StringUtils.isNotEmpty(ticketDetail.getBgColor())) {
                        bgColor = "#" + ticketDetail.getBgColor();
                    }
                    // Once the ticket can be opened, the pre-departure countdown has no purpose,
                    // so it is removed and may be started again later.
                    if (countdownRunning && handler != null) {
                        handler.removeCallbacks(countdownTask);
                        countdownRunning = false;
                    }

                    // When StringUtils.isEmpty holds for the open time the ticket is still unopened and shows the
                    // slide-to-open view. Any other value marks it opened.
                    if (StringUtils.isEmpty(ticketDetail.getOpenTime())) {
                        state = STATE_CHECKING;
                        opened = false;
                    } else {
                        // An opened ticket counts as checking only on the device that opened it.
                        // If the localId is empty, or matches no stored row, the loop ends on
                        // STATE_USED; a match sets STATE_CHECKING and breaks.
                        opened = true;
                        String ticketId = ticketDetail.getLocalId();
                        List<TicketInforBean> list = queryTicketInfos();
                        if (list != null && list.size() > 0) {
                            for (TicketInforBean infor : list) {
                                String id = infor.getTicketId();
                                if (StringUtils.isNotEmpty(ticketId) && ticketId.equals(id)) {
                                    state = STATE_CHECKING;
                                    break;
                                }else {
                                    state = STATE_USED;
                                }
                            }
                        } else {
                            state = STATE_USED;
                        }
                    }
                } else if ("2".equals(status)) {
                    state = STATE_USED;
                }
            }
        }
        refreshViews();
    }

    /**
     * 比较当前日期与乘车日期
     */
    private void checkDate(String orderDate) {
        // Compares day-only values, both parsed with yyyy-MM-dd. Because parse reads from the
        // start of the string and ignores the rest, an 11-character slice such as "yyyy-MM-dd "
        // parses like the bare date.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String orderDay;
        if (StringUtils.isNotEmpty(currentDate) && currentDate.length() >= 11) {
            orderDay = currentDate.substring(0, 11);
        } else {
            orderDay = format.format(new Date(System.currentTimeMillis()));
        }
        try {
            Date d1 = format.parse(orderDay);
            Date d2 = format.parse(orderDate);
            // A difference of 0 leads to the time-of-day check, and 1 or more gives STATE_ROUTE. A
            // negative difference leaves state as it was. A ParseException is printed and also
            // leaves state unchanged.
            long sub = TimeTool.getDaySub(d1.getTime(), d2.getTime());
            if (sub == 0) {
                checkStartTime();
            } else if (sub >= 1) {
                state = STATE_ROUTE;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Departure time comes from the order date plus startTime when both startTime and endTime are
     * present, otherwise plus orderStartTime. The current time is the first 16 characters of
     * currentDate.
     */
    private void checkStartTime() {
        String checkTimeStart = ticketDetail.getStartTime();
        String checkTimeEnd = ticketDetail.getEndTime();
        String orderStartTime;
        if (StringUtils.isNotEmpty(checkTimeStart) && StringUtils.isNotEmpty(checkTimeEnd)) {
            orderStartTime = ticketDetail.getOrderDate() + " " + checkTimeStart;
        } else {
            orderStartTime = ticketDetail.getOrderDate() + " " +
                    ticketDetail.getOrderStartTime();
        }
        // With the default of 30 minutes this is -1,800,000 ms, the most negative gap at which the
        // ticket is still treated as close to departure.
        long advanceMills = -1 * advanceMinutes * 60 * 1000;
        // Needs at least 16 characters because the first 16 are parsed as a date and time. Shorter
        // or StringUtils.isEmpty values return without touching state or the countdown.
        if (StringUtils.isEmpty(currentDate) || currentDate.length() < 16) {
            return;
        }
        Date d1 = TimeTool.StrToDate(currentDate.substring(0, 16));
        Date d2 = TimeTool.StrToDate(orderStartTime);
        if (d1 == null || d2 == null) {
            return;
        }
        // Negative while departure is ahead. For example, at 07:00 with departure at 08:00
        // remainMillis is -3,600,000, below -1,800,000, so the state is STATE_ROUTE and a
        // countdown starts. At 07:45 it is -900,000, and state is left unchanged.
        remainMillis = d1.getTime() - d2.getTime();
        if (remainMillis < advanceMills) {
            state = STATE_ROUTE;
            if (!countdownRunning) {
                startCountdown();
                countdownRunning = true;
            }
        }
    }

    /**
     * Reuses one Handler across calls. The sign is dropped, so CountdownTask counts a positive
     * amount down, for example 3,600,000 from the 07:00 case.
     */
    private void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }
        remainMillis = Math.abs(remainMillis);
        handler.postDelayed(countdownTask, 1000L);
    }

    /**
     * Fills the shared fields before the state view, and draws the background after
     * updateStateView, because several cases there assign bgColor. loadAdvertisement belongs to
     * the base class.
     */
    protected void refreshViews() {
        llTicket.setVisibility(View.VISIBLE);
        tvHandle.setVisibility(View.VISIBLE);
        fillTicketViews();
        updateStateView();
        drawTicketBackground();
        loadAdvertisement();
    }

    /**
     * 更新刷新车票UI状态
     */
    private void updateStateView() {
        // The five cases also switch the two Handler tasks. Only STATE_CHECKING leaves the blink
        // task able to run, and only STATE_CHECKING lets the user slide the unlock view. The
        // default case just resets the background colour.
        switch (state) {
            case STATE_ROUTE:
                tvHandle.setText(context.getString(R.string.go_route_detail));
                // Only the not-departed state passes true for the first two title-bar center
                // buttons; every other state passes false, false, true.
                titleBar.showCenterButtons(true, true, true);
                updateRefundButtons();
                cancelCheckTask();
                showNotDeparture();
                showStationTime(true);
                if (ivBusOwner.getVisibility() == View.VISIBLE) {
                    ivBusOwner.setImageResource(R.drawable.ic_bus_owner);
                }
                unlockView.setAllowUserSlide(false);
                break;
            case STATE_CHECKING:
                titleBar.showCenterButtons(false, false, true);
                showTicketView(opened);
                tvHandle.setText(getResources().getString(R.string.get_bus_position));
                showStationTime(true);
                if (ivBusOwner.getVisibility() == View.VISIBLE) {
                    ivBusOwner.setImageResource(R.drawable.ic_bus_owner);
                }
                unlockView.setAllowUserSlide(true);
                break;
            case STATE_REFUNDED:
                // Refunded, used and cancelled tickets all use the divider colour, grey station
                // points and dark bus-owner icon, and they hide the date row and the slide area.
                bgColor = dividerColor;
                titleBar.showCenterButtons(false, false, true);
                tvHandle.setText(getResources().getString(R.string.booking_ticket));
                ivLine.setImageResource(R.drawable.ticket_orange_line);
                tvState.setText(context.getString(R.string.ticket_state_refunded));
                tvState.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                tvCheckTicket.setVisibility(View.INVISIBLE);
                ivUp.setImageResource(R.drawable.ic_gray_point);
                ivDown.setImageResource(R.drawable.ic_gray_point);
                tvBusNumber.setVisibility(View.VISIBLE);
                hideDateAndSlide();
                cancelCheckTask();
                showStationTime(false);
                if (ivBusOwner.getVisibility() == View.VISIBLE) {
                    ivBusOwner.setImageResource(R.drawable.ic_bus_owner_dark);
                }
                unlockView.setAllowUserSlide(false);
                break;
            case STATE_USED:
                bgColor = dividerColor;
                titleBar.showCenterButtons(false, false, true);
                tvHandle.setText(getResources().getString(R.string.booking_ticket));
                ivLine.setVisibility(View.VISIBLE);
                tvState.setVisibility(View.VISIBLE);
                ivLine.setImageResource(R.drawable.ticket_gray_line);
                llTopDate.setVisibility(View.GONE);
                // A ticket reported opened but not found locally is labelled as opened; one used
                // without an open time is labelled as used.
                if(!opened) {
                    tvState.setText(context.getString(R.string.ticket_state_used));
                } else {
                    tvState.setText(context.getString(R.string.ticket_state_opened));
                }
                tvState.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                tvCheckTicket.setText(context.getString(R.string.ticket_check_used));
                ivUp.setImageResource(R.drawable.ic_gray_point);
                ivDown.setImageResource(R.drawable.ic_gray_point);
                tvBusNumber.setVisibility(View.VISIBLE);
                hideDateAndSlide();
                cancelCheckTask();
                showStationTime(false);
                if (ivBusOwner.getVisibility() == View.VISIBLE) {
                    ivBusOwner.setImageResource(R.drawable.ic_bus_owner_dark);
                }
                unlockView.setAllowUserSlide(false);
                break;
            case STATE_CANCELLED:
                bgColor = dividerColor;
                titleBar.showCenterButtons(false, false, true);
                tvHandle.setText(getResources().getString(R.string.booking_ticket));
                ivLine.setImageResource(R.drawable.ticket_orange_line);
                tvState.setText(context.getString(R.string.ticket_state_refunded));
                tvState.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                tvCheckTicket.setVisibility(View.INVISIBLE);
                ivUp.setImageResource(R.drawable.ic_gray_point);
                ivDown.setImageResource(R.drawable.ic_gray_point);
                tvBusNumber.setVisibility(View.VISIBLE);
                hideDateAndSlide();
                cancelCheckTask();
                showStationTime(false);
                if (ivBusOwner.getVisibility() == View.VISIBLE) {
                    ivBusOwner.setImageResource(R.drawable.ic_bus_owner_dark);
                }
                unlockView.setAllowUserSlide(false);
                break;
            default:
                bgColor = dividerColor;
                break;
        }
    }

    private void hideDateAndSlide() {
        llTopDate.setVisibility(View.GONE);
        rlSlide.setVisibility(View.GONE);
    }

    /**
     * The not-departed layout hides the bus number row and shows the top date, the vehicle number
     * and a hint in the slide area. The hint is built from checkTimeStart and the two hint
     * strings.
     */
    private void showNotDeparture() {
        tvBusNumber.setVisibility(View.GONE);
        llNaming.setVisibility(View.GONE);
        ivLine.setVisibility(View.VISIBLE);
        tvState.setVisibility(View.VISIBLE);
        ivLine.setImageResource(R.drawable.ticket_gray_line);
        tvState.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
        tvState.setText(context.getString(R.string.not_departure));

        llTopDate.setVisibility(View.VISIBLE);

        tvTopBusNumber.setText(ticketDetail.getVehicleNumber());
        bgColor = dividerColor;

        // For a value of 19 or more characters shaped like yyyy-MM-dd HH:mm:ss, characters 11 to
        // 15 give HH:mm. A shorter non-empty value is used whole, and null is concatenated as the
        // text "null".
        String string = ticketDetail.getCheckTimeStart();
        if (StringUtils.isNotEmpty(string) && string.length() >= 19) {
            string = string.substring(11, 16);
        }
        tvTopDate.setText(formatOrderDate());
        rlSlide.setVisibility(View.VISIBLE);
        tvSlide.setText(context.getString(R.string.no_departure_hint_1) + string + context.getString(R.string.no_departure_hint_2));
        tvSlide.setTextColor(ContextCompat.getColor(context, R.color.slide_text_color));
        tvBottomDate.setVisibility(View.GONE);
    }

    /**
     * Turns an order date like yyyy-MM-dd into month and day numbers with the month and day suffix
     * strings. Integer.parseInt drops leading zeros, so "03" becomes 3. A value under 10
     * characters, or with fewer than three dash-separated parts, gives an empty string. A
     * non-numeric part makes parseInt throw NumberFormatException, which is not caught here.
     */
    private String formatOrderDate() {
        String arriveDate;
        if (ticketDetail == null) {
            arriveDate = "";
        } else {
            String temp = ticketDetail.getOrderDate();
            if (StringUtils.isEmpty(temp) || temp.length() < 10) {
                arriveDate = "";
            } else {
                String[] pars = temp.split("-");
                if (pars.length >= 3) {
                    arriveDate = Integer.parseInt(pars[1]) + getResources().getString(R.string.month) +
                            Integer.parseInt(pars[2]) + getResources().getString(R.string.day);
                } else {
                    arriveDate = "";
                }
            }
        }
        return arriveDate;
    }

    /**
     * Picks the header text and tag from startTime, endTime and lineName. Both times present: show
     * both, and use the line name if there is one, else the first station. Both missing: hide the
     * time row and show the first station. Exactly one missing: show the time row with the blank
     * side. isNormal false switches the tag to the grey style.
     */
    private void showStationTime(boolean isNormal) {
        if (ticketDetail != null) {
            String checkTimeStart = ticketDetail.getStartTime();
            String checkTimeEnd = ticketDetail.getEndTime();
            String lineName = ticketDetail.getLineName(); //线路名称
            tvDepartureTime.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(checkTimeStart) && StringUtils.isNotEmpty(checkTimeEnd)) {
                llStationTime.setVisibility(View.VISIBLE);
                tvUpTime.setVisibility(View.VISIBLE);
                tvDownTime.setVisibility(View.VISIBLE);

                tvUpTime.setText(checkTimeStart);
                tvDownTime.setText(checkTimeEnd);

                if (StringUtils.isNotEmpty(lineName)) {
                    tvDepartureTime.setText(lineName);
                    setStationTag(tvStart, 1, isNormal);
                } else {
                    tvDepartureTime.setText(ticketDetail.getFirstStation());
                    setStationTag(tvStart, 2, isNormal);
                }
            } else if (StringUtils.isEmpty(checkTimeStart) && StringUtils.isEmpty(checkTimeEnd)) {
                llStationTime.setVisibility(View.GONE);
                tvUpTime.setVisibility(View.GONE);
                tvDownTime.setVisibility(View.GONE);

                tvDepartureTime.setText(ticketDetail.getFirstStation());
                setStationTag(tvStart, 2, isNormal);
            } else if (StringUtils.isEmpty(checkTimeStart) || StringUtils.isEmpty(checkTimeEnd)) {
                llStationTime.setVisibility(View.VISIBLE);
                tvUpTime.setVisibility(View.VISIBLE);
                tvDownTime.setVisibility(View.VISIBLE);
                tvUpTime.setText(checkTimeStart);
                tvDownTime.setText(checkTimeEnd);

                if (StringUtils.isNotEmpty(lineName)) {
                    tvDepartureTime.setText(lineName);
                    setStationTag(tvStart, 1, isNormal);
                } else {
                    // The second setText overwrites the first, so the text shown is the start
                    // time, a space, and the first station name.
                    tvDepartureTime.setText(checkTimeStart);
                    tvDepartureTime.setText(checkTimeStart + " " + ticketDetail
                            .getFirstStation());
                    setStationTag(tvStart, 2, isNormal);
                }
            }
        }
    }

    /**
     * 设置线路标签
     * @param flag 1：显示线路名称时的标签，2：显示起点站时的标签
     * @param isNormal false时显示灰色样式
     */
    private void setStationTag(TextView textView, int flag, boolean isNormal) {
        // Flag 1 is used when the header shows the line name and flag 2 when it shows the first
        // station; any other flag leaves the view untouched.
        if (flag == 1) {
            textView.setText(context.getString(R.string.ticket_item_work));
            if (isNormal) {
                textView.setBackgroundResource(R.drawable.shape_corner_fill_green_start);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else if (flag == 2) {
            textView.setText(context.getString(R.string.route_list_item_start));
            if (isNormal) {
                textView.setBackgroundResource(R.drawable.shape_corner_stoke_green_start);
                textView.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
            } else {
                textView.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    /**
     * Called only from the STATE_CHECKING case. Opened tickets show the bus number with blinking,
     * the server colour and the bottom date. Unopened ones show the top date, a fixed colour and
     * the white slide-to-open prompt.
     */
    private void showTicketView(boolean opened) {
        if (opened) {
            tvBusNumber.setVisibility(View.VISIBLE);
            llTopDate.setVisibility(View.GONE);
            ivLine.setVisibility(View.VISIBLE);
            tvState.setVisibility(View.VISIBLE);

            // Blinking starts only when there is a vehicle number to blink; startCheckTask is safe
            // to call on every refresh because it clears any pending post first.
            if (ticketDetail != null && StringUtils.isNotEmpty(ticketDetail.getVehicleNumber())) {
                startCheckTask();
            }
            if (StringUtils.isNotEmpty(ticketDetail.getBgColor())) {
                bgColor = "#" + ticketDetail.getBgColor();
            }
            tvCheckTicket.setVisibility(View.GONE);
            rlSlide.setVisibility(View.GONE);
            if (state == STATE_CHECKING) {
                ivLine.setImageResource(R.drawable.ticket_green_line);
                tvState.setText(context.getString(R.string.checking_ticket));
                tvState.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                tvHandle.setText(getResources().getString(R.string.get_bus_position));
            }
            tvBottomDate.setVisibility(View.VISIBLE);
            tvBottomDate.setText(context.getString(R.string.ticket_date) + formatOrderDate());
            tvBottomDate.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            tvBusNumber.setVisibility(View.GONE);
            llNaming.setVisibility(View.GONE);
            ivLine.setVisibility(View.GONE);
            tvState.setVisibility(View.GONE);

            llTopDate.setVisibility(View.VISIBLE);
            tvTopBusNumber.setText(ticketDetail.getVehicleNumber());
            tvTopDate.setText(formatOrderDate());
            bgColor = "#b8e986";
            tvCheckTicket.setVisibility(View.GONE);
            rlSlide.setVisibility(View.VISIBLE);
            ivSlideShadow.setImageResource(R.drawable.slide_button_background);
            tvSlide.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvSlide.setText("向右滑动开票");
            tvTopDate.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvTopBusNumber.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvTopLine.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            tvBottomDate.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only backgrounds of the refund dialog's buttons. A returnStatus other than "0" (null
     * included) restyles the refund button, and a changeStatus other than "0" restyles the rebook
     * button. When both are "0", nothing changes.
     */
    private void updateRefundButtons() {
        String returnType = ticketDetail.getChangeStatus();
        String returnStatus = ticketDetail.getReturnStatus();

        if ("0".equals(returnType) && !"0".equals(returnStatus)) {
            tvRefund.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
        } else if (!"0".equals(returnType) && !"0".equals(returnStatus)) {
            tvRefund.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
            tvRebook.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
        } else if (!"0".equals(returnType) && "0".equals(returnStatus)) {
            tvRebook.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
        } else if ("0".equals(returnType) && "0".equals(returnStatus)) {
        }
    }

    /**
     * Fills the fields shared by every state. A station whose status is "2" is marked unavailable
     * and greyed. The naming row is filled when both its image url and text are present. The
     * bus-owner badge is shown when appConfig's A14 is "2" and its list holds this line's base id.
     * No shown branch hides the badge again once it is visible.
     */
    private void fillTicketViews() {
        if (ticketDetail != null) {
            tvBusNumber.setText(ticketDetail.getVehicleNumber());
            tvUp.setText(ticketDetail.getBstation());
            tvDown.setText(ticketDetail.getEstation());

            if ("2".equals(ticketDetail.getBstationStatus())) {
                ViewUtils.markUnavailable(tvUp);
                tvUp.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
            }
            if ("2".equals(ticketDetail.getEstationStatus())) {
                ViewUtils.markUnavailable(tvDown);
                tvDown.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
            }
            if (StringUtils.isNotEmpty(ticketDetail.getFontColor())) {
                fontColor = "#" + ticketDetail.getFontColor();
            }

            CommuterLineTicketDetailBean.TicketNaming naming = ticketDetail.getNaming();
            if (naming != null) {
                String androidPicUrl = naming.getAndroidPicUrl();
                String content = naming.getContent();
                // The naming row appears, and its show event is logged, only when both the picture
                // url and the content pass StringUtils.isNotEmpty.
                if (StringUtils.isNotEmpty(androidPicUrl) && StringUtils.isNotEmpty(content)) {
                    llNaming.setVisibility(View.VISIBLE);
                    StatisticsUtils.onEvent(context, "ticket_naming_show",
                            naming.getContent());
                    if (StringUtils.isNotEmpty(androidPicUrl)) {
                        // The image loads asynchronously; NamingImageCallback puts it into
                        // ivNaming only when a bitmap arrives, so the row can show text before its
                        // icon.
                        ImageLoader.getInstance().loadImage(androidPicUrl, new
                                NamingImageCallback(this));
                    }
                    tvNaming.setText(content);
                }
            }
            if (IApplication.appConfig != null) {
                String a14 = IApplication.appConfig.getA14();
                List<String> list = IApplication.appConfig.getList();
                String lineBaseId = ticketDetail.getLineBaseId();
                if ("2".equals(a14) && list != null && StringUtils.isNotEmpty(lineBaseId)) {
                    for (String id : list) {
                        if (lineBaseId.equals(id)) {
                            ivBusOwner.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
            showNewYearImage();
        }
    }

    //------------------------------check---------------------------------//
    Handler checkHandler;

    /**
     * Posted by startCheckTask and reposted by itself every 500 ms while checkHandler is non-null.
     */
    private Runnable checkTask = new CheckTask(this);

    /**
     * Setting checkHandler to null is what stops the chain: CheckTask only reposts while
     * checkHandler is non-null, and startCheckTask creates a new Handler for the next start.
     */
    private void cancelCheckTask() {
        if (checkHandler != null && checkTask != null) {
            checkHandler.removeCallbacks(checkTask);
            checkHandler = null;
        }
    }

    /**
     * 绘制车票背景
     */
    final void drawTicketBackground() {
        // RoundRectShape reads the radii as pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. With {0,0,0,0,r,r,r,r} the top corners are square and the bottom
        // two are rounded by 6 dp. Color.parseColor throws IllegalArgumentException when bgColor
        // is not a valid colour string.
        ShapeDrawable background = new ShapeDrawable();
        int r = DensityUtils.dip2px(this, 6.0F);
        float[] outR = {0, 0, 0, 0, r, r, r, r};
        background.setShape(new RoundRectShape(outR, null, null));
        background.getPaint().setColor(Color.parseColor(bgColor));
        ViewUtils.setBackground(rlTicket, background);
    }

    /**
     * Removing pending callbacks first keeps repeated refreshes from stacking several blink
     * chains, which would toggle the view at uneven times.
     */
    private void startCheckTask() {
        if (checkHandler == null) {
            checkHandler = new Handler();
        }
        checkHandler.removeCallbacks(checkTask);
        checkHandler.postDelayed(checkTask, 500L);
    }

    /**
     * Only RESULT_OK triggers work; a cancelled login or a rebook or refund closed without a
     * result leaves the current ticket as shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                //登陆返回
                if (resultCode == RESULT_OK) {
                    loadTicketInfo();
                }
                break;
            case REQUEST_SHOW_TICKET:
                if(resultCode == RESULT_OK) {
                    requestShowTicket();
                    setResult(RESULT_OK);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both task chains must be stopped here; otherwise their Handlers would keep reposting and
     * touching the views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
        cancelCheckTask();
    }

    /** 在地图上查看车票的线路和站点（stationName 为要选中的站点，检票中时显示车辆） */
    final void showOnMap(String stationName) {
        // A null stationName selects no station; the map gets the active ticket state only while
        // this ticket is in STATE_CHECKING.
        if (ticketDetail == null) return;
        Intent intent = new Intent(context, TicketMapActivity.class);
        intent.putExtra("CommuterLineTicketDetailBean", ticketDetail);
        intent.putExtra("stationName", stationName);
        intent.putExtra("ticketState", state == STATE_CHECKING ? TicketMapActivity.STATE_ACTIVE
                : TicketMapActivity.STATE_DEFAULT);
        startActivity(intent);
    }

    /** 打开链接（广告、记名附加项） */
    final void openLink(String link) {
        // Reuses the home-page ad content screen to open any link; empty or null links are
        // ignored.
        if (StringUtils.isEmpty(link)) return;
        HomePageAdcolumnBean bean = new HomePageAdcolumnBean();
        bean.setLink(link);
        Intent intent = new Intent(context, HomePagerAdContentActivity.class);
        intent.putExtra("HomePageAdcolumnBean", bean);
        startActivity(intent);
    }

    /** 发车前倒计时：每秒减一秒，每过REFRESH_TIME重新获取车票 */
    static class CountdownTask implements Runnable {
        /**
         * Each tick subtracts 1000 and refetches when the remaining value is an exact multiple of
         * REFRESH_TIME. From 3,600,000 the first tick gives 3,599,000, and the 60th gives
         * 3,540,000, which triggers a refetch. The chain ends as soon as state leaves STATE_ROUTE,
         * or when handler is set to null in onDestroy.
         */
        private final WorkLineTicketDetailActivity host;

        CountdownTask(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            if (host.state != STATE_ROUTE) return;
            host.remainMillis -= 1000;
            if (host.remainMillis % host.REFRESH_TIME == 0) {
                host.requestShowTicket();
            }
            if (host.handler != null) {
                host.handler.postDelayed(this, 1000);
            }
        }
    }

    /** 已开票检票中：车牌号每500毫秒显示/隐藏一次，供检票时辨认 */
    static class CheckTask implements Runnable {
        /**
         * Toggles the bus number between visible and invisible. INVISIBLE keeps its space, so the
         * layout does not jump on each blink.
         */
        private final WorkLineTicketDetailActivity host;

        CheckTask(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.tvBusNumber.setVisibility(host.tvBusNumber.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
            if (host.checkHandler != null) {
                host.checkHandler.postDelayed(this, 500);
            }
        }
    }

    /**
     * Opens the map with the boarding station selected; a tap before the detail loads does
     * nothing.
     */
    static class UpClickListener implements View.OnClickListener {
        private final WorkLineTicketDetailActivity host;

        UpClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.ticketDetail != null) host.showOnMap(host.ticketDetail.getBstation());
        }
    }

    /**
     * Opens the map with the alighting station selected; a tap before the detail loads does
     * nothing.
     */
    static class DownClickListener implements View.OnClickListener {
        private final WorkLineTicketDetailActivity host;

        DownClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.ticketDetail != null) host.showOnMap(host.ticketDetail.getEstation());
        }
    }

    /** 底部按钮：再次购票打开本线路的购票页，其他（线路详情、车辆位置）打开地图 */
    static class HandleClickListener2 implements View.OnClickListener {
        /**
         * The choice is made by comparing the button's current text to the booking_ticket string.
         * That text is set only in the refunded, used and cancelled cases, so only those states
         * open the booking page.
         */
        private final WorkLineTicketDetailActivity host;

        HandleClickListener2(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.tvHandle.getText().toString().equals(host.getString(R.string.booking_ticket))) {
                if (host.ticketDetail == null) return;
                Intent intent = new Intent(host, ChooseToBookActivity2.class);
                intent.putExtra("lineBaseId", host.ticketDetail.getLineBaseId());
                intent.putExtra("slineId", host.ticketDetail.getSlineId());
                host.startActivity(intent);
            } else {
                host.showOnMap(null);
            }
        }
    }

    /**
     * Closes the refund dialog only if it is showing.
     */
    static class CloseClickListener implements View.OnClickListener {
        private final WorkLineTicketDetailActivity host;

        CloseClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.dismissRefundDialog();
        }
    }

    /** 记名附加项：打开它的链接 */
    static class NamingClickListener implements View.OnClickListener {
        /**
         * Opens the naming item's urlLink when the detail and its naming are present; an empty
         * link is ignored by openLink.
         */
        private final WorkLineTicketDetailActivity host;

        NamingClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.ticketDetail != null && host.ticketDetail.getNaming() != null) {
                host.openLink(host.ticketDetail.getNaming().getUrlLink());
            }
        }
    }

    /** 滑动开票 */
    static class UnlockListener implements UnlockView.OnUnlockListener {
        /**
         * The first unlock clears allowSlide so repeated slides send no duplicate openTicket
         * requests until a reply or the blink animation sets it back.
         */
        private final WorkLineTicketDetailActivity host;

        UnlockListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onUnlock() {
            if (!host.allowSlide) return;
            host.allowSlide = false;
            host.requestOpenTicket();
        }
    }

    /** 广告图片：登录用户和未登录用户打开各自的链接 */
    static class ExtraClickListener implements View.OnClickListener {
        /**
         * The link is chosen at tap time, so logging in after the screen opened changes which link
         * the image leads to.
         */
        private final WorkLineTicketDetailActivity host;

        ExtraClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.openLink(IApplication.hasLoginUserData() ? host.adLink : host.noLoginAdLink);
        }
    }

    /**
     * Sharing needs the loaded detail; before that shareTicket does nothing.
     */
    static class ShareClickListener2 implements TitleBarView.OnShareClickListener {
        private final WorkLineTicketDetailActivity host;

        ShareClickListener2(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onShareClick() {
            host.shareTicket();
        }
    }

    /** 标题栏中间按钮：改签、退票、乘车须知 */
    static class CenterClickListener implements TitleBarView.OnCenterButtonClickListener {
        /**
         * The notice button works even before the detail loads; the rebook and refund buttons need
         * it, and any other name is ignored. Both rebook and refund pass the detail's localId and
         * are started for REQUEST_SHOW_TICKET, so a change made there refetches this ticket.
         */
        private final WorkLineTicketDetailActivity host;

        CenterClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onCenterButtonClick(String name) {
            if (host.getString(R.string.title_notice).equals(name)) {
                host.startActivity(new Intent(host, RidingNoticeActivity.class));
                return;
            }
            if (host.ticketDetail == null) return;
            Intent intent;
            if (host.getString(R.string.title_rebook).equals(name)) {
                intent = new Intent(host, BusRebookActivity.class);
                intent.putExtra("orderNo", host.ticket.getOrderNo());
            } else if (host.getString(R.string.title_refund).equals(name)) {
                // 退票页读订单号(a3)和票价(a4)
                host.ticket.setA3(host.ticket.getOrderNo());
                // This writes into the EticketBean that is then passed to the refund screen.
                host.ticket.setA4(host.ticketDetail.getPrice());
                intent = new Intent(host, BusTicketRefundActivity.class);
                intent.putExtra("EticketBean", host.ticket);
            } else {
                return;
            }
            intent.putExtra("localId", host.ticketDetail.getLocalId());
            host.startActivityForResult(intent, REQUEST_SHOW_TICKET);
        }
    }

    /**
     * Finishes the activity; the Handler chains are stopped in onDestroy.
     */
    static class ComeBackClickListener implements TitleBarView.OnComeBackClickListener {
        private final WorkLineTicketDetailActivity host;

        ComeBackClickListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            host.finish();
        }
    }

    /** 公共数据加载完：以服务器时间为当前时间（没有时用本机日期），再请求车票 */
    static class LoadCallback implements LineDataLoader.DataListener {
        /**
         * Keeps the loader so its metadata can be read once loading completes.
         */
        private final WorkLineTicketDetailActivity host;
        private final LineDataLoader loader;

        LoadCallback(WorkLineTicketDetailActivity host, LineDataLoader loader) {
            this.host = host;
            this.loader = loader;
        }

        @Override
        public void completeLoadData() {
            MetaDataBean metaData = loader.getMetaData(host);
            // The server time is preferred because checkDate and checkStartTime need its longer
            // form; the device date only sets the day.
            if (metaData != null && StringUtils.isNotEmpty(metaData.getNow())) {
                host.currentDate = metaData.getNow();
            } else {
                host.updateCurrentDate();
            }
            host.requestShowTicket();
        }
    }

    /** 车票详情：status "1" 时 result 为车票详情，"5" 未登录，其他显示 message */
    static class ShowTicketHandler extends MyAsyncHttpResponseHandler {
        /**
         * Replies that arrive after the activity has finished, or with an empty body, are dropped
         * before parsing.
         */
        private final WorkLineTicketDetailActivity host;

        ShowTicketHandler(WorkLineTicketDetailActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (host.isFinish || StringUtils.isEmpty(pCallbackValue)) return;
            // JSON.parseObject throws on a body that is not JSON; a missing status counts as none
            // of the known values and shows the message toast.
            JSONObject json = JSON.parseObject(pCallbackValue);
            if ("1".equals(json.getString("status"))) {
                // Replaces the whole detail object on every successful fetch, so every state check
                // and view refresh works from the newest server data.
                host.ticketDetail = json.getObject("result", CommuterLineTicketDetailBean.class);
                host.updateTicketState();
            } else if ("5".equals(json.getString("status"))) {
                host.gotoLogin();
            } else {
                ToastUtil.doToast(host, json.getString("message"));
            }
        }
    }

    /** 开票：成功后记下本机开的票，车票闪一下并重新获取；不能开票时提示原因 */
    static class OpenTicketHandler extends MyAsyncHttpResponseHandler {
        /**
         * An empty body, or a reply after the activity has finished, returns without restoring
         * allowSlide, which leaves sliding blocked.
         */
        private final WorkLineTicketDetailActivity host;

        OpenTicketHandler(WorkLineTicketDetailActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (host.isFinish || StringUtils.isEmpty(pCallbackValue)) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            if ("1".equals(json.getString("status"))) {
                // Deleting before saving keeps the table at or below MAX_TICKET_NUM rows. The
                // refetch then finds the new localId and shows the ticket as checking.
                host.deleteOldestTicket();
                host.saveTicketInfo();
                host.playBlinkAnimation();
                host.requestShowTicket();
            } else if ("5".equals(json.getString("status"))) {
                // Failure replies re-enable sliding at once, because no blink animation runs to do
                // it.
                host.allowSlide = true;
                host.gotoLogin();
            } else {
                host.allowSlide = true;
                host.showTipDialog(json.getString("message"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Network or HTTP failures re-enable sliding so the user can try again.
            super.onFailure(statusCode, headers, responseBody, error);
            host.allowSlide = true;
        }
    }

    /**
     * Holds the dialog it was made for, so the confirm button dismisses that exact instance.
     */
    static class TipConfirmListener implements ConfirmDialog.DialogSubmitInterface {
        private final WorkLineTicketDetailActivity host;
        private final ConfirmDialog dialog;

        TipConfirmListener(WorkLineTicketDetailActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
        }
    }

    /** 车票淡出结束后才允许再次滑动 */
    static class BlinkListener extends AnimatorListenerAdapter {
        /**
         * Attached only to the fade-out half of playBlinkAnimation.
         */
        private final WorkLineTicketDetailActivity host;

        BlinkListener(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            host.allowSlide = true;
        }
    }

    /** 记名附加项图标加载完成后显示 */
    static class NamingImageCallback extends SimpleImageLoadingListener {
        /**
         * A null bitmap leaves ivNaming with whatever image it already had.
         */
        private final WorkLineTicketDetailActivity host;

        NamingImageCallback(WorkLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                host.ivNaming.setImageBitmap(loadedImage);
            }
        }
    }
}
