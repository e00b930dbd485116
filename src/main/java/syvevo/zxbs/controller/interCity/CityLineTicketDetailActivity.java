/*
 * Shows one intercity e-ticket passed in the launching intent, fetches its details from the server
 * and draws the ticket card from a state worked out from those details. Loading runs
 * LineDataLoader first, then stamps currentDate and sends the detail request. The static response
 * handler stores detailBean and calls applyTicketStatus, which sets state from the order status,
 * check status, departure day and departure time; updateViewsByState then redraws the card. While
 * departure is more than advanceMinutes away, a one-second countdown on handler asks for the
 * details again at each whole minute of remaining time, so every response runs the status check
 * again. Login and refund screens are started for a result, and an OK result reloads the whole
 * ticket.
 */
package syvevo.zxbs.controller.interCity;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.IntercityLineTicketDetailBean;
import syvevo.zxbs.controller.bus.BaseTicketDetailActivity;
import syvevo.zxbs.controller.bus.BusTicketRefundActivity;
import syvevo.zxbs.controller.bus.HomePagerAdContentActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.TitleBarView;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Intercity line e-ticket detail screen.
 */
public class CityLineTicketDetailActivity extends BaseTicketDetailActivity {

    /**
     * Null until the first response with status "1"; applyTicketStatus, fillTicketInfo and the
     * views they fill read it without a null check, so they may only run after that response
     * arrives.
     */
    IntercityLineTicketDetailBean detailBean;

    /**
     * Screen states chosen by applyTicketStatus and its date checks, not raw server codes;
     * STATE_UNUSED is declared further down with the value 7.
     */
    public static final int STATE_NOT_DEPARTED = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_REFUNDED = 4;
    public static final int STATE_USED = 10;
    public static final int STATE_REFUNDED_CHECKED = 11;

    TextView upStation, downStation, verifyCode, handleButton;
    private TextView departureTime;
    private TextView checkTicketText;
    private TextView stateText;
    private ImageView upImage, downImage, lineImage;
    private ImageView ticketBackground;
    private LinearLayout stationTimeLayout;
    private LinearLayout ticketLayout2;
    private RelativeLayout upLayout, downLayout;

    private TitleBarView titleBar;

    private TextView startButton;

    EticketBean ticket;
    private static final int REQUEST_LOGIN = 6;

    /**
     * applyTicketStatus never resets this, so an unrecognised status or a date parse failure keeps
     * the previous state.
     */
    private int state = STATE_NOT_DEPARTED;
    String textColor = "#000000";
    /**
     * Written by updateCurrentDate as yyyy-MM-dd HH:mm:ss and null until its first call.
     */
    String currentDate;
    /**
     * Set by checkDepartureTime to now minus departure in milliseconds, so it is negative before
     * departure; the countdown turns it into a positive remaining time that drops by 1000 each
     * tick.
     */
    long timeDiff;
    /**
     * handler runs countdownTask on the thread that creates it and is created lazily by
     * startCountdown.
     */
    Handler handler, checkHandler;
    /**
     * Size of the window before departure: only while now is earlier than this many minutes before
     * the start time does the countdown run.
     */
    long advanceMinutes = 30;
    private boolean countdownRunning = false;
    /**
     * Works out to 60,000; countdownTask refreshes when the remaining time is an exact multiple of
     * this.
     */
    long oneMinuteMillis = 1 * 60 * 1000;
    long pollIntervalMillis = 200;
    boolean enabled = true;
    private TextView upCityText;
    private TextView downCityText;
    private TextView busNumberText;
    private String lineType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_line_ticket_detail);

        // Without this extra, onCreate skips loadTicketDetail and the card is never filled.
        ticket = (EticketBean) getIntent().getSerializableExtra("EticketBean");

        initViews3();
        bindListeners();

        if (ticket != null) {
            String type = ticket.getLineType();
            // Turns a null line type into an empty string, so later reads of lineType need no null
            // check.
            lineType = type == null || type.isEmpty() ? "" : type;
            loadTicketDetail();
        }
    }

    private void initViews3() {
        initTitleBar();

        upStation = (TextView) findViewById(R.id.tv_up);
        downStation = (TextView) findViewById(R.id.tv_down);
        verifyCode = (TextView) findViewById(R.id.tv_code);
        checkTicketText = (TextView) findViewById(R.id.tv_check_ticket);
        departureTime = (TextView) findViewById(R.id.tv_departure_time);
        lineImage = (ImageView) findViewById(R.id.iv_line);
        stateText = (TextView) findViewById(R.id.tv_state);
        ticketLayout2 = (LinearLayout) findViewById(R.id.ll_ticket);

        upLayout = (RelativeLayout) findViewById(R.id.rl_up);
        downLayout = (RelativeLayout) findViewById(R.id.rl_down);
        stationTimeLayout = (LinearLayout) findViewById(R.id.ll_station_time);

        handleButton = (TextView) findViewById(R.id.tv_handle);

        upImage = (ImageView) findViewById(R.id.iv_up);
        downImage = (ImageView) findViewById(R.id.iv_down);
        ticketBackground = (ImageView) findViewById(R.id.iv_ticket_bg);
        upCityText = (TextView) findViewById(R.id.tv_up_city);
        downCityText = (TextView) findViewById(R.id.tv_down_city);
        busNumberText = (TextView) findViewById(R.id.tv_bus_number);

        startButton = (TextView) findViewById(R.id.tv_start);

        // Runs after this class has looked up its own views; bindListeners, which also sets a
        // listener on the base-class adImage, is called only after this method returns.
        super.initViews();
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCenterVisible(true);
        titleBar.hideRightImage();
        applyTitleBarDefaults();
        // The top margin set here equals the status bar height, which moves the title bar out from
        // under the status bar on versions where the layout extends beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustTitleBarMargin();
        }
    }

    private void adjustTitleBarMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(context);
        titleBar.setLayoutParams(params);
    }

    private void bindListeners() {
        upLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Tapping the boarding-station row opens the login screen for a result, and an OK
                // result reloads the ticket.
                goToLogin();
            }
        });

        downLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
            }
        });

        handleButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String text = handleButton.getText().toString();
                // The button's current text picks the action: that exact text opens login, and any
                // other text, including the booking_ticket text set by updateViewsByState, starts
                // rebooking.
                if (text.equals("退票")) {
                    goToLogin();
                } else {
                    rebook();
                }
            }
        });

        adImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Logged-in users get adLink and others get noLoginAdLink; an empty link makes
                // goToHuDongGongGao return without opening anything.
                String link = IApplication.hasLoginUserData() ? adLink : noLoginAdLink;
                goToHuDongGongGao(link);
            }
        });

        titleBar.setOnComeBackClickListener(new TitleBarView.OnComeBackClickListener() {
            @Override
            public void comeBackClick() {
                finish();
            }
        });

        titleBar.setOnCenterButtonClickListener(new TitleBarView.OnCenterButtonClickListener() {
            @Override
            public void onCenterButtonClick(String name) {
                referListener(name);
            }
        });
    }

    private String getRefundReason(String code) {
        if ("1".equals(code)) return "发车前1小时内不能退票";
        else if ("2".equals(code)) return "发车后不能退票";
        else if ("3".equals(code)) return "已退票，不能重复退票";
        else return "未知";
    }

    private void loadTicketDetail() {
        LineDataLoader dataLoader = new LineDataLoader();
        // The detail request is sent only from the loader's completion callback, so the line data
        // is ready before any response is handled.
        dataLoader.loadData(context, true, new LineDataLoader.DataListener() {
            @Override
            public void completeLoadData() {
                // Refreshing the timestamp right before the request means the date and time checks
                // compare departure against the moment of this request, not against screen start.
                updateCurrentDate();
                requestTicketDetail();
            }
        });
    }

    /**
     * The pattern has seconds, so the first 16 characters give the minute-precision time that
     * checkDepartureTime uses, and the first 10 give the day.
     */
    final void updateCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentDate = sdf.format(new Date(System.currentTimeMillis()));
    }

    final void requestTicketDetail() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("ticketId", ticket.getTicketId());
        // GET request with the ticket id as its only parameter; the response is handled by
        // TicketDetailResponseHandler, whose true flag is passed on to MyAsyncHttpResponseHandler.
        client.get(IApplication.SERVER_URL + "/app_ticket/showIntercityTicket", params,
                new TicketDetailResponseHandler(this, this, true));
    }

    void goToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EnrollOnlineActivity", "TicketDetailsActivity");
        // REQUEST_LOGIN is also the request code of the refund screen in referListener, so both
        // results go to the same branch of onActivityResult.
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    final void applyTicketStatus() {
        String date = detailBean.getTicketDate();
        // This shows the center buttons only when the refund status is "0"; every state handled by
        // updateViewsByState except STATE_UNUSED then sets the center buttons again.
        if ("0".equals(detailBean.getRefundStatus())) {
            titleBar.showCenterButtons(false, true, true);
        }
        String orderStatus = detailBean.getStatus();
        String checkStatus = detailBean.getCheckStatus();
        // Order status "4" wins over any check status, so a refunded ticket shows as refunded even
        // if it was checked.
        if ("4".equals(orderStatus)) {
            state = STATE_REFUNDED;
        } else if ("0".equals(checkStatus)) {
            // Check status "0" leaves the state to the departure day and time; codes other than
            // "0", "1" and "2" leave state unchanged.
            checkDepartureDate(date);
        } else if ("1".equals(checkStatus)) {
            state = STATE_CHECKING;
            // Check-in has begun, so the countdown that keeps refreshing a ticket that has not
            // departed is no longer needed.
            if (countdownRunning && handler != null) {
                handler.removeCallbacks(countdownTask);
                countdownRunning = false;
            }
        } else if ("2".equals(checkStatus)) {
            state = STATE_USED;
        }
        updateViewsByState();
    }

    private void checkDepartureDate(String depDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The first 11 characters of currentDate are the day plus a trailing space; parse reads
        // only the leading yyyy-MM-dd and ignores the rest. If currentDate is unset or shorter,
        // today's date is formatted fresh.
        String today = StringUtils.isNotEmpty(currentDate) && currentDate.length() >= 11
                ? currentDate.substring(0, 11)
                : sdf.format(new Date(System.currentTimeMillis()));
        try {
            Date currentDetailDate = sdf.parse(today);
            Date depDetailDate = sdf.parse(depDate);
            // Days from today to departure. 0 goes on to the time check, 1 or more means not
            // departed, and a negative value marks the ticket as unused.
            long diff = TimeTool.getDaySub(currentDetailDate.getTime(), depDetailDate.getTime());
            if (diff == 0) {
                // Departure is today, so the hour and minute decide; if departure is within
                // advanceMinutes or already past, checkDepartureTime leaves state unchanged.
                checkDepartureTime();
            } else if (diff >= 1) {
                state = STATE_NOT_DEPARTED;
            } else {
                state = STATE_UNUSED;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            updateCurrentDate();
            requestTicketDetail();
        }
    };

    private void checkDepartureTime() {
        // With advanceMinutes at 30 this is -1,800,000 ms, the negative offset that timeDiff must
        // stay below.
        long advanceTime = -advanceMinutes * 60 * 1000;
        if (!StringUtils.isEmpty(currentDate) && currentDate.length() >= 16) {
            String startSegment = currentDate.substring(0, 16);
            // Builds the departure moment from the ticket date and start time, at minute precision
            // to match startSegment.
            String endSegment = detailBean.getTicketDate() + " " + detailBean.getStartTime();
            Date startTime = TimeTool.StrToDate(startSegment);
            Date endTime = TimeTool.StrToDate(endSegment);
            if (startTime != null && endTime != null) {
                timeDiff = startTime.getTime() - endTime.getTime();
                long threshold = advanceTime;
                // Example: now 08:00 and departure 09:00 give timeDiff -3,600,000, which is below
                // -1,800,000, so the ticket is not departed and the countdown starts. At 08:45,
                // -900,000 is not below the threshold and state keeps its previous value.
                if (timeDiff < threshold) {
                    state = STATE_NOT_DEPARTED;
                    // The flag keeps later responses from starting a second countdown; those
                    // responses still reset timeDiff to a negative value, and the next tick makes
                    // it positive again.
                    if (!countdownRunning) {
                        startCountdown();
                        countdownRunning = true;
                    }
                }
            }
        }
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Once any response moves state away from not departed, the task returns without
            // posting itself again, which ends the countdown.
            if (state != STATE_NOT_DEPARTED) return;
            timeDiff = Math.abs(timeDiff) - 1000;

            // Starting from 3,600,000, the tick that reaches 3,540,000 is the 60th and triggers a
            // refresh. This happens each minute only while timeDiff began as a whole number of
            // seconds.
            if ((timeDiff % oneMinuteMillis) == 0) {
                updateCurrentDate();
                requestTicketDetail();
            }
            if (handler != null) handler.postDelayed(this, 1000);
        }
    };

    private void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }
        // The first tick comes one second after this call.
        timeDiff = Math.abs(timeDiff);
        handler.postDelayed(countdownTask, 1000);
    }

    /** The grey card of a ticket that is no longer usable: grey points and start button, no countdown. */
    private void showGrayTicket() {
        ticketBackground.setImageResource(R.drawable.ticket_intercity_gray_bg);
        upImage.setImageResource(R.drawable.ic_gray_point);
        downImage.setImageResource(R.drawable.ic_gray_point);
        startButton.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
        startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        stopCountdown();
    }

    /**
     * The ticket text is filled before the switch, so every state shows the same details and only
     * the colors, labels, button visibility and countdown handling differ.
     */
    protected void updateViewsByState() {
        ticketLayout2.setVisibility(android.view.View.VISIBLE);
        handleButton.setVisibility(android.view.View.VISIBLE);
        fillTicketInfo();
        switch (state) {
            case STATE_REFUNDED_CHECKED:
                // STATE_REFUNDED_CHECKED and STATE_REFUNDED share the orange line and refunded
                // label; this one also uses showGrayTicket for the gray background.
                titleBar.showCenterButtons(false, false, true);
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_orange_line);
                stateText.setText(context.getString(R.string.ticket_state_refunded));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                checkTicketText.setVisibility(android.view.View.GONE);
                showGrayTicket();
                break;
            case STATE_USED:
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_gray_line);
                stateText.setText(context.getString(R.string.ticket_state_used));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                checkTicketText.setVisibility(android.view.View.VISIBLE);
                checkTicketText.setText(context.getString(R.string.ticket_check_used));
                titleBar.showCenterButtons(false, false, true);
                showGrayTicket();
                break;
            // Reached when the departure day is before today. This case leaves the center buttons
            // as applyTicketStatus left them.
            case STATE_UNUSED:
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_gray_line);
                stateText.setText(context.getString(R.string.had_out_of_date));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                checkTicketText.setVisibility(android.view.View.GONE);
                showGrayTicket();
                break;
            case STATE_CHECKING:
                titleBar.showCenterButtons(false, false, true);
                ticketBackground.setImageResource(R.drawable.ticket_intercity_light_bg);
                // During check-in the handle button is hidden; the card gets the light background
                // and the green line.
                handleButton.setVisibility(android.view.View.GONE);
                lineImage.setImageResource(R.drawable.ticket_green_line);
                stateText.setText(context.getString(R.string.checking_ticket));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                startButton.setBackgroundResource(R.drawable.shape_corner_fill_red_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                checkTicketText.setVisibility(android.view.View.GONE);
                break;
            case STATE_NOT_DEPARTED:
                titleBar.showCenterButtons(false, true, true);
                ticketBackground.setImageResource(R.drawable.ticket_intercity_gray_bg);
                handleButton.setVisibility(android.view.View.GONE);
                lineImage.setImageResource(R.drawable.ticket_gray_line);
                stateText.setText(context.getString(R.string.not_departure));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                startButton.setBackgroundResource(R.drawable.shape_corner_fill_red_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                checkTicketText.setVisibility(android.view.View.GONE);
                stopCountdown();
                break;
            case STATE_REFUNDED:
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_orange_line);
                stateText.setText(context.getString(R.string.ticket_state_refunded));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                checkTicketText.setVisibility(android.view.View.GONE);
                upImage.setImageResource(R.drawable.ic_gray_point);
                downImage.setImageResource(R.drawable.ic_gray_point);
                titleBar.showCenterButtons(false, false, true);
                startButton.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                stopCountdown();
                break;
        }
        showNewYearImage();
    }

    private void fillTicketInfo() {
        verifyCode.setText(detailBean.getVerifyCode());

        // Show bus number if available
        String carNumber = detailBean.getCarNumber();
        if (StringUtils.isNotEmpty(carNumber)) {
            busNumberText.setVisibility(android.view.View.VISIBLE);
            busNumberText.setText(context.getString(R.string.city_line_bus_number) + " " + carNumber);
        }

        upCityText.setVisibility(android.view.View.VISIBLE);
        downCityText.setVisibility(android.view.View.VISIBLE);
        upCityText.setText(detailBean.getBcity());
        downCityText.setText(detailBean.getEcity());

        RelativeLayout.LayoutParams upParams = (RelativeLayout.LayoutParams) upCityText.getLayoutParams();
        upParams.setMargins(0, 0, DensityUtils.dp2px(context, 5.0f), 0);
        RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams) downCityText.getLayoutParams();
        downParams.setMargins(0, 0, DensityUtils.dp2px(context, 5.0f), 0);

        upStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
        downStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
        upStation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        downStation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        upStation.setText(detailBean.getBstation());
        downStation.setText(detailBean.getEstation());
        stationTimeLayout.setVisibility(android.view.View.GONE);

        String departureTimeStr = detailBean.getTicketDate();
        String departureDate = "";
        if (!StringUtils.isEmpty(departureTimeStr) && departureTimeStr.length() >= 10) {
            // Example: a date ending in -03-05 splits into three parts, and Integer.parseInt drops
            // the leading zeros, giving 3, then the month text, then 5, then the day text. Dates
            // shorter than 10 characters leave departureDate empty, so only the label and the
            // start time are shown.
            String[] dates = departureTimeStr.split("-");
            if (dates.length >= 3) {
                departureDate = "" + Integer.parseInt(dates[1])
                        + getResources().getString(R.string.month)
                        + Integer.parseInt(dates[2])
                        + getResources().getString(R.string.day);
            }
        }
        departureTime.setText(context.getString(R.string.ticket_departure_time) + departureDate + detailBean.getStartTime());

        loadAdvertisement();
    }

    private void stopCountdown() {
        if (checkHandler != null && checkTask != null) {
            checkHandler.removeCallbacks(checkTask);
            checkHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Only an OK result reloads; the whole chain runs again, including LineDataLoader
                // and a fresh currentDate.
                if (resultCode == RESULT_OK) {
                    loadTicketDetail();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending countdown tick stops it from running or sending requests after the
        // screen is gone.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
        stopCountdown();
    }

    private static final int STATE_UNUSED = 7;

    /** 透明标题栏，内容延伸到状态栏下 */
    private void applyTitleBarDefaults() {
        titleBar.applyStyle();
        setupStatusBar();
    }

    /** 打开广告（互动公告）页面 */
    void goToHuDongGongGao(String link) {
        if (StringUtils.isEmpty(link)) return;
        HomePageAdcolumnBean bean = new HomePageAdcolumnBean();
        bean.setLink(link);
        Intent intent = new Intent(context, HomePagerAdContentActivity.class);
        intent.putExtra("HomePageAdcolumnBean", bean);
        startActivity(intent);
    }

    /** 标题栏中间按钮：退票、乘车须知 */
    void referListener(String name) {
        // Compares the button name against string resources, so the name must match the localized
        // title text exactly.
        if (getString(R.string.title_refund).equals(name)) {
            Intent intent = new Intent(context, BusTicketRefundActivity.class);
            // The refund screen is started with the same request code as login, so a successful
            // refund reloads this ticket.
            intent.putExtra("localId", ticket.getTicketId());
            intent.putExtra("EticketBean", ticket);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else if (getString(R.string.title_notice).equals(name)) {
            startActivity(new Intent(context, RidingNoticeActivity.class));
        }
    }

    /** 再次购票：打开本线路的城际购票页 */
    void rebook() {
        // Does nothing until the first detail response has set detailBean.
        if (detailBean == null) return;
        Intent intent = new Intent(context, OverlanderChooseToBookActivity.class);
        intent.putExtra("lineId", detailBean.getLineId());
        intent.putExtra("bstationId", detailBean.getBstationId());
        intent.putExtra("estationId", detailBean.getEstationId());
        startActivity(intent);
    }

    /** 城际车票详情：status "1" 时 result 为车票详情 */
    static class TicketDetailResponseHandler extends MyAsyncHttpResponseHandler {
        /**
         * Holds the activity directly and writes its detailBean package-private field before
         * applyTicketStatus reads it.
         */
        private final CityLineTicketDetailActivity activity;

        TicketDetailResponseHandler(CityLineTicketDetailActivity activity, Context context, boolean isShow) {
            super(context, isShow);
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Responses that arrive after the screen has finished, or with an empty body in
            // pCallbackValue, are dropped before JSON parsing.
            if (activity.isFinish || StringUtils.isEmpty(pCallbackValue)) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            if ("1".equals(json.getString("status"))) {
                activity.detailBean = json.getObject("result", IntercityLineTicketDetailBean.class);
                activity.applyTicketStatus();
            } else {
                // Any status other than "1" leaves detailBean and the card unchanged and only
                // shows the server's message.
                ToastUtil.doToast(activity, json.getString("message"));
            }
        }
    }
}
