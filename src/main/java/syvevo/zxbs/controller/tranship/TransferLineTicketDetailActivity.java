/*
 * Shows one transfer-line ticket and keeps its on-screen state in step with the server. onCreate
 * reads the ticket from the intent. LineDataLoader then loads shared data whose server time
 * becomes currentDate, and requestTicketDetail fetches the ticket. The response handler stores
 * detailBean and calls refreshState, which picks a state from the order status, the check status
 * and the ride date, then redraws through updateView. Before departure, a one-second countdown on
 * countdownHandler re-fetches the ticket once a minute. While checking, a 500 ms blink on
 * blinkHandler toggles the bus number. Listeners are static nested classes holding the activity
 * and route to the map, booking, notice, share and ad screens.
 */
package syvevo.zxbs.controller.tranship;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.TransferTicketDetailBean;
import syvevo.zxbs.beans.WeiXinShareBean;
import syvevo.zxbs.controller.bus.BaseTicketDetailActivity;
import syvevo.zxbs.controller.bus.HomePagerAdContentActivity;
import syvevo.zxbs.controller.bus.TicketMapActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.interCity.RidingNoticeActivity;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.ViewUtils;
import syvevo.zxbs.view.ReceiveCouponShareView;
import syvevo.zxbs.view.TitleBarView;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.View;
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

public class TransferLineTicketDetailActivity extends BaseTicketDetailActivity {

    /**
     * State codes kept in state and drawn by updateView's switch; STATE_REFUNDED has the same
     * value as the refunded order status "4".
     */
    public static final int STATE_NOT_DEPARTURE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_REFUNDED = 4;
    public static final int STATE_USED = 10;
    public static final int STATE_REFUNDED_ALT = 11;

    /**
     * Request codes matched in onActivityResult: a login result reloads everything, a booking
     * result re-fetches the ticket.
     */
    private static final int REQUEST_LOGIN = 6;
    private static final int REQUEST_REFRESH = 8;

    /**
     * Ticket passed in the intent under "EticketBean"; its id keys the detail request, so
     * requestTicketDetail needs it non-null.
     */
    EticketBean ticketBean;
    /**
     * Starts as not departed; refreshState leaves it unchanged when no rule applies, so the last
     * value carries over into the next redraw.
     */
    int state = STATE_NOT_DEPARTURE;
    private String lineType;
    /**
     * Time string used as "now" by the date checks: server time from the shared data, else the
     * device clock. checkCountdown reads its first 11 chars and checkCountdownToStart its first
     * 16.
     */
    String currentDate;
    String fontColor = "#000000";
    /**
     * Ticket header colour used by drawTicketBackground; the checking case keeps what refreshState
     * set, every other case resets it to dividerColor.
     */
    private String bgColor = dividerColor;
    /**
     * Stops a second countdown chain from being posted while one runs; cleared when checking
     * begins so a later countdown can start again.
     */
    private boolean countdownStarted = false;
    /**
     * Lead time in minutes; 30 gives checkCountdownToStart a threshold of -(30 * 60 * 1000) =
     * -1,800,000 ms.
     */
    long advanceMinutes = 30;
    /**
     * Gap in milliseconds between now and the start time; startCountdown makes it positive and
     * CountdownTask lowers it by 1000 each tick.
     */
    long countdownMillis;
    /**
     * Created on first use; a null blinkHandler also ends a BlinkTask chain, because the task
     * reposts itself only through a non-null handler.
     */
    Handler blinkHandler;
    Handler countdownHandler;
    private Runnable blinkTask = new BlinkTask(this);
    private Runnable countdownTask = new CountdownTask(this);
    /**
     * 60,000 ms: CountdownTask re-fetches the ticket whenever countdownMillis is a whole multiple
     * of this value.
     */
    long pollIntervalMs = 1000 * 60;
    long delayMs = 200;
    /**
     * Server detail for the ticket; null until the first successful response, which is why the
     * click paths and share check it first.
     */
    TransferTicketDetailBean detailBean;
    boolean autoLoad = true;
    private RelativeLayout ticketLayout3;
    private TextView startButton;

    TextView upStationText;
    TextView downStationText;
    TextView busNumberText;

    private TextView checkTicketText;
    private TextView departureTimeText;
    private TextView stateText;
    private TextView transferText;

    /**
     * Its text doubles as its mode: HandleClickListener decides what to do by comparing it with
     * the bus-position and booking strings.
     */
    TextView handleButton;

    private ReceiveCouponShareView shareView;

    private LinearLayout ticketContainer;
    private RelativeLayout upLayout;
    private RelativeLayout downLayout;
    private ImageView lineImage;
    private TitleBarView titleBar;
    private LinearLayout transferDistanceLayout;
    private TextView transferMinuteText;
    private TextView transferDistanceText;
    private TextView transferLineView;
    private ImageView upPointIcon;
    private ImageView downPointIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before any loading, because the load chain ends in
        // updateView, which writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_line_ticket_detail);
        ticketBean = (EticketBean) getIntent().getSerializableExtra("EticketBean");
        initViews4();
        bindListeners();
        // Without a ticket in the intent nothing is requested, and the layout stays as inflated.
        if (ticketBean != null) {
            lineType = ticketBean.getLineType();
            // Keeps lineType non-null, using an empty string when the ticket has none.
            if (StringUtils.isEmpty(lineType)) {
                lineType = "";
            }
            loadLineData();
        }
    }

    private void initViews4() {
        initTitleBar();
        initShareView();
        ticketLayout3 = (RelativeLayout) findViewById(R.id.rl_ticket);
        upStationText = (TextView) findViewById(R.id.tv_up);
        downStationText = (TextView) findViewById(R.id.tv_down);
        busNumberText = (TextView) findViewById(R.id.tv_bus_number);
        checkTicketText = (TextView) findViewById(R.id.tv_check_ticket);
        departureTimeText = (TextView) findViewById(R.id.tv_departure_time);
        lineImage = (ImageView) findViewById(R.id.iv_line);
        stateText = (TextView) findViewById(R.id.tv_state);
        transferText = (TextView) findViewById(R.id.tv_transfer);
        ticketContainer = (LinearLayout) findViewById(R.id.ll_ticket);
        upLayout = (RelativeLayout) findViewById(R.id.rl_up);
        downLayout = (RelativeLayout) findViewById(R.id.rl_down);
        transferDistanceLayout = (LinearLayout) findViewById(R.id.ll_transfer_distance);
        transferMinuteText = (TextView) findViewById(R.id.tv_transfer_minute);
        transferDistanceText = (TextView) findViewById(R.id.tv_transfer_distance);
        transferLineView = (TextView) findViewById(R.id.tv_transfer_line);
        handleButton = (TextView) findViewById(R.id.tv_handle);
        upPointIcon = (ImageView) findViewById(R.id.iv_up);
        downPointIcon = (ImageView) findViewById(R.id.iv_down);
        startButton = (TextView) findViewById(R.id.tv_start);
        super.initViews();
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTransparent(true);
        setupStatusBar();
        // Only on API 19 and above is the title bar pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            adjustTitleBarMargin();
        }
    }

    private void adjustTitleBarMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The top margin equals the status bar height, so the title bar starts just below it.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(context);
        titleBar.setLayoutParams(layoutParams);
    }

    private void initShareView() {
        // Built once; it is set to share only, with the coupon part hidden.
        if (shareView == null) {
            shareView = new ReceiveCouponShareView(this);
            shareView.setCouponVisible(false);
            shareView.setShareOnly(true);
        }
    }

    /**
     * 分享接驳线
     */
    final void share() {
        // Nothing is shared until the detail has loaded, since the target link is the share URL
        // from detailBean.
        if (detailBean != null) {
            WeiXinShareBean weiXinShareBean = new WeiXinShareBean();
            String link = detailBean.getShareUrl();
            weiXinShareBean.setTitle("快来乘坐星辰出行接驳线");
            weiXinShareBean.setText("我乘坐星辰出行接驳线上下班，快来和我一起吧。");
            weiXinShareBean.setTargetUrl(link);
            if (shareView != null) {
                shareView.setShareBean(weiXinShareBean);
                shareView.show();
            }
        }
    }

    private void bindListeners() {
        // Tapping the boarding or alighting row opens the map with that station selected.
        upLayout.setOnClickListener(new UpLayoutClickListener(this));
        downLayout.setOnClickListener(new DownLayoutClickListener(this));
        handleButton.setOnClickListener(new HandleClickListener(this));
        adImage.setOnClickListener(new HelpClickListener(this));
        titleBar.setOnShareClickListener(new ShareClickListener(this));
        titleBar.setOnCenterButtonClickListener(new CenterClickListener(this));
        titleBar.setOnComeBackClickListener(new ComeBackClickListener(this));
    }

    private void loadLineData() {
        LineDataLoader loader = new LineDataLoader();
        // Shared data is loaded first so completeLoadData can set currentDate before the ticket
        // request, letting refreshState compare against server time.
        loader.load(context, true, new LineLoadCallback(this, loader));
    }

    final void updateCurrentDate() {
        // Date and time, 19 chars ("2024-01-31 08:00:00" shape), as the server time is given.
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    final void requestTicketDetail() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // ticketBean must be non-null here; the id is its only parameter.
        params.put("ticketId", ticketBean.getTicketId());
        // isShow is passed as true to the response handler's base class.
        client.get(IApplication.SERVER_URL + "/app_ticket/showTranshipTicket.action", params,
                new TicketDetailResponseHandler(this, this, true));
    }

    final void goLogin() {
        Intent login = new Intent(context, LoginActivity.class);
        // Extra read by the login screen; a RESULT_OK under REQUEST_LOGIN reloads the data.
        login.putExtra("EnrollOnlineActivity", "TicketDetailsActivity");
        startActivityForResult(login, REQUEST_LOGIN);
    }

    final void refreshState() {
        String waitDate = detailBean.getTicketDate();
        String orderStatus = detailBean.getStatus();
        String checkStatus = detailBean.getCheckStatus();
        // Order status wins over check status: an order "4" counts as refunded whatever the check
        // status is. Check status "0" goes through the date and time checks, "1" is checking and
        // "2" is used. Any other value keeps the previous state, and every path ends in
        // updateView.
        if ("4".equals(orderStatus)) {
            state = STATE_REFUNDED;
        } else if ("0".equals(checkStatus)) {
            checkCountdown(waitDate);
        } else if ("1".equals(checkStatus)) {
            state = STATE_CHECKING;
            // A server colour is stored as "#" plus the value, ready for Color.parseColor.
            if (StringUtils.isNotEmpty(detailBean.getBgColor())) {
                bgColor = "#" + detailBean.getBgColor();
            }
            // Checking has begun, so the pre-departure countdown is removed and the flag cleared
            // to allow a new one later.
            if (countdownStarted && countdownHandler != null) {
                countdownHandler.removeCallbacks(countdownTask);
                countdownStarted = false;
            }
        } else if ("2".equals(checkStatus)) {
            state = STATE_USED;
        }
        updateView();
    }

    private void checkCountdown(String waitDate) {
        // Both strings are parsed with this date-only pattern; parse reads from the start, so the
        // trailing space left by the 11-char cut is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only a value of 11 chars or more is used, cut to its first 11. A shorter value falls
        // back to the device clock.
        String current = StringUtils.isNotEmpty(currentDate)
                && currentDate.length() >= 11 ? currentDate.substring(0, 11) : format.format(new Date(System
                .currentTimeMillis()));

        try {
            Date currentDate = format.parse(current);
            Date calendarDate = format.parse(waitDate);
            // A day gap of 0 goes on to the time check, and 1 or more marks the ride as not
            // departed. A negative gap or a parse failure leaves state as it was.
            long sub = TimeTool.getDaySub(currentDate.getTime(), calendarDate.getTime());
            if (sub == 0) {
                // 当前日期和乘车日期是同一天
                checkCountdownToStart();
            } else if (sub >= 1) {
                // 乘车日期比当前日期晚
                state = STATE_NOT_DEPARTURE;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void checkCountdownToStart() {
        // Ride start built as the ticket date, a space, then the start time, for
        // TimeTool.StrToDate.
        String startDate = detailBean.getTicketDate() + " " + detailBean.getStartTime();
        long threshouldMillis = -(advanceMinutes * 60 * 1000);
        // This needs at least "yyyy-MM-dd HH:mm" (16 chars); a shorter value leaves state and the
        // countdown unchanged.
        if (!StringUtils.isEmpty(currentDate) && currentDate.length() >= 16) {
            String currDateStr = currentDate.substring(0, 16);
            Date currTime = TimeTool.StrToDate(currDateStr);
            Date startTime = TimeTool.StrToDate(startDate);
            if (currTime != null && startTime != null) {
                // Negative while the ride is ahead. Now 07:00 and start 08:00 give -3,600,000,
                // below -1,800,000, so the ticket shows not departed and a countdown starts. At
                // 07:45 the gap is -900,000, and exactly 30 minutes before it equals the
                // threshold; neither is below it, so state is left as it was.
                countdownMillis = currTime.getTime() - startTime.getTime();
                if (countdownMillis < threshouldMillis) {
                    state = STATE_NOT_DEPARTURE;
                    // The flag keeps repeated refreshes from posting a second countdown chain.
                    if (!countdownStarted) {
                        startCountdown();
                        countdownStarted = true;
                    }
                }
            }
        }
    }

    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new Handler();
        }
        // Turns the negative gap into time remaining, e.g. -3,600,000 becomes 3,600,000; the first
        // tick comes one second later.
        countdownMillis = Math.abs(countdownMillis);
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    protected void updateView() {
        // The ticket block is shown, and the handle button starts visible; the state cases below
        // may hide it or change its text.
        ticketContainer.setVisibility(View.VISIBLE);
        handleButton.setVisibility(View.VISIBLE); // 默认显示定位
        fillTicketInfo();
        boolean hasTransfer = false;
        String costMinute = detailBean.getCostTime();
        // A non-empty cost time means the ticket has a transfer leg. It is drawn gray here and
        // turned green only in the checking case.
        if (StringUtils.isNotEmpty(costMinute)) {
            costMinute = costMinute + context.getString(R.string.minute);
            hasTransfer = true;
            transferDistanceLayout.setVisibility(View.VISIBLE);
            transferMinuteText.setText(costMinute);
            setTransferHighlight(false);
        }

        titleBar.setButtonsVisible(false, false, true);
        switch (state) {
            case STATE_NOT_DEPARTURE:
                // 车票的title栏颜色
                bgColor = dividerColor;
                // Before departure there is no action, so the handle button is hidden and any
                // blink is stopped.
                handleButton.setVisibility(View.GONE);
                checkTicketText.setVisibility(View.INVISIBLE);
                lineImage.setImageResource(R.drawable.ticket_gray_line);
                stateText.setText(context.getString(R.string.not_departure));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                startButton.setBackgroundResource(R.drawable.shape_corner_fill_green_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                stopBlink();
                break;
            case STATE_CHECKING:
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setText(context.getString(R.string.get_bus_position));
                checkTicketText.setVisibility(View.INVISIBLE);
                if (hasTransfer) {
                    setTransferHighlight(true);
                }
                // The blink runs only when there is a bus number to flash.
                if (detailBean != null && StringUtils.isNotEmpty(detailBean.getAlias())) {
                    startBlink();
                }
                lineImage.setImageResource(R.drawable.ticket_green_line);
                stateText.setText(context.getString(R.string.checking_ticket));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
                startButton.setBackgroundResource(R.drawable.shape_corner_fill_green_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case STATE_REFUNDED:
                bgColor = dividerColor;
                // The booking text also switches HandleClickListener to opening the booking
                // screen.
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_orange_line);
                stateText.setText(context.getString(R.string.ticket_state_refunded));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                checkTicketText.setVisibility(View.INVISIBLE);
                upPointIcon.setImageResource(R.drawable.ic_gray_point);
                downPointIcon.setImageResource(R.drawable.ic_gray_point);
                startButton.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                stopBlink();
                break;
            case STATE_REFUNDED_ALT:
                bgColor = dividerColor;
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_orange_line);
                stateText.setText(context.getString(R.string.ticket_state_refunded));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
                checkTicketText.setVisibility(View.INVISIBLE);
                upPointIcon.setImageResource(R.drawable.ic_gray_point);
                downPointIcon.setImageResource(R.drawable.ic_gray_point);
                startButton.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                stopBlink();
                break;
            case STATE_USED:
                bgColor = dividerColor;
                handleButton.setText(getResources().getString(R.string.booking_ticket));
                lineImage.setImageResource(R.drawable.ticket_gray_line);
                stateText.setText(context.getString(R.string.ticket_state_used));
                stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
                checkTicketText.setText(context.getString(R.string.ticket_check_used));
                upPointIcon.setImageResource(R.drawable.ic_gray_point);
                downPointIcon.setImageResource(R.drawable.ic_gray_point);
                startButton.setBackgroundResource(R.drawable.shape_corner_stoke_gray_start);
                startButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                stopBlink();
                break;
            default:
                bgColor = dividerColor;
                break;
        }
        // Drawn after the switch so the background uses the bgColor the chosen case left; the ad
        // is then loaded through the base class.
        drawTicketBackground();
        loadAdvertisement();
    }

    private void setTransferHighlight(boolean on) {
        // The on look uses green for the transfer box, its texts and its line; the off look uses
        // the default ticket colour.
        if (on) {
            ViewUtils.setBackground(transferDistanceLayout,
                    ContextCompat.getDrawable(context, R.drawable.shape_corner_light_green_background));
            transferDistanceText.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
            transferLineView.setBackgroundColor(ContextCompat.getColor(context, R.color.mine_green_bg));
            transferMinuteText.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
        } else {
            ViewUtils.setBackground(transferDistanceLayout,
                    ContextCompat.getDrawable(context, R.drawable.shape_corner_light_gray_background));
            transferDistanceText.setTextColor(ContextCompat.getColor(context, R.color.ticket_default_color));
            transferLineView.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_default_color));
            transferMinuteText.setTextColor(ContextCompat.getColor(context, R.color.ticket_default_color));
        }
    }

    private void fillTicketInfo() {
        if (detailBean != null) {
            busNumberText.setText(detailBean.getAlias());
            // Posted so it runs after layout, when getHeight reports the laid-out height of the
            // bus number.
            busNumberText.post(new BusNumberPostTask(this));
            upStationText.setText(detailBean.getBstation());
            downStationText.setText(detailBean.getEstation());
            if ("2".equals(detailBean.getBstationStatus())) {// 站点状态为2时置灰
                ViewUtils.setStrikeThrough(upStationText);
                upStationText.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
            }
            if ("2".equals(detailBean.getEstationStatus())) {
                ViewUtils.setStrikeThrough(downStationText);
                downStationText.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
            }
            transferText.setText(detailBean.getLineName());
            // Stored as "#" plus the server value whenever the server sends a font colour.
            if (StringUtils.isNotEmpty(detailBean.getFontColor())) {
                fontColor = "#" + detailBean.getFontColor();
            }
            String lineType = detailBean.getLineSubType();
            // Only "SINGLE" and "CIRCLE" set the time text; any other sub type leaves it as it
            // was.
            if ("SINGLE".equals(lineType)) {
                departureTimeText.setText(detailBean.getStartTime());
            } else if ("CIRCLE".equals(lineType)) {
                String departure = detailBean.getStartTime() + "-"
                        + detailBean.getEndTime() + context.getString(R.string.cycle_start);
                departureTimeText.setText(departure);
            }
            showNewYearImage();
        }
    }

    private void stopBlink() {
        // Nulling the handler after removing callbacks also stops a BlinkTask that is already
        // running from reposting itself.
        if (blinkHandler != null && blinkTask != null) {
            blinkHandler.removeCallbacks(blinkTask);
            blinkHandler = null;
        }
    }

    private void drawTicketBackground() {
        ShapeDrawable drawable = new ShapeDrawable();
        int radius = DensityUtils.dip2px(this, 6);
        // RoundRectShape reads the pairs as top-left, top-right, bottom-right, bottom-left, so
        // only the bottom corners are rounded, by 6 dp.
        float[] outerRadis = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
        drawable.setShape(new RoundRectShape(outerRadis, null, null));
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a
        // server colour must be valid hex after the "#".
        drawable.getPaint().setColor(Color.parseColor(bgColor));
        ViewUtils.setBackground(ticketLayout3, drawable);
    }

    private void startBlink() {
        if (blinkHandler == null) {
            blinkHandler = new Handler();
        }
        // The first toggle of the bus number comes after 500 ms; BlinkTask keeps the chain going
        // after that.
        blinkHandler.postDelayed(blinkTask, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // 登录成功,重新请求数据
                if (resultCode == RESULT_OK) {
                    // Reloading restarts the whole chain, so currentDate is set again before the
                    // ticket is fetched.
                    loadLineData();
                }
                break;
            case REQUEST_REFRESH:
                if (resultCode == RESULT_OK) {
                    // 重新获取接驳票详情
                    requestTicketDetail();
                    // Reports RESULT_OK to the screen that started this one, after a booking made
                    // from here.
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    /** 在地图上查看车票的线路和站点（stationName 为要选中的站点，检票中时显示车辆） */
    final void showOnMap(String stationName) {
        if (detailBean == null) return;
        Intent intent = new Intent(context, TicketMapActivity.class);
        // The cast needs detailBean to be Parcelable; otherwise it throws ClassCastException.
        intent.putExtra("TransferTicketDetailBean", (Parcelable) detailBean);
        intent.putExtra("stationName", stationName);
        // The map gets the active state only while the ticket is being checked; every other state
        // is passed as the default.
        intent.putExtra("ticketState", state == STATE_CHECKING ? TicketMapActivity.STATE_ACTIVE
                : TicketMapActivity.STATE_DEFAULT);
        startActivity(intent);
    }

    /** 打开广告（互动公告）页面 */
    final void openAdLink(String link) {
        // An empty link opens nothing; otherwise the link is wrapped in an ad bean for the content
        // screen.
        if (StringUtils.isEmpty(link)) return;
        HomePageAdcolumnBean bean = new HomePageAdcolumnBean();
        bean.setLink(link);
        Intent intent = new Intent(context, HomePagerAdContentActivity.class);
        intent.putExtra("HomePageAdcolumnBean", bean);
        startActivity(intent);
    }

    /** 车牌号闪烁：每500毫秒显示/隐藏一次 */
    static class BlinkTask implements Runnable {
        private final TransferLineTicketDetailActivity host;

        BlinkTask(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            // Flips between visible and invisible on each run, so a full on-off cycle takes 1,000
            // ms.
            host.busNumberText.setVisibility(host.busNumberText.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
            if (host.blinkHandler != null) {
                host.blinkHandler.postDelayed(this, 500);
            }
        }
    }

    /** 发车前倒计时：每秒减一秒，每过pollIntervalMs重新获取车票详情 */
    static class CountdownTask implements Runnable {
        private final TransferLineTicketDetailActivity host;

        CountdownTask(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            // Returning without reposting ends the chain once the state is no longer not departed.
            if (host.state != STATE_NOT_DEPARTURE) return;
            host.countdownMillis -= 1000;
            // Starting from 3,600,000, 60 ticks give 3,540,000, a multiple of 60,000, so a poll
            // happens once a minute. A gap that is not a whole number of seconds never leaves a
            // zero remainder and never polls.
            if (host.countdownMillis % host.pollIntervalMs == 0) {
                // The poll resets now to the device clock before asking the server again.
                host.updateCurrentDate();
                host.requestTicketDetail();
            }
            if (host.countdownHandler != null) {
                host.countdownHandler.postDelayed(this, 1000);
            }
        }
    }

    /** 车牌号布局完成后，宽度不小于高度 */
    static class BusNumberPostTask implements Runnable {
        private final TransferLineTicketDetailActivity host;

        BusNumberPostTask(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.busNumberText.setMinWidth(host.busNumberText.getHeight());
        }
    }

    static class UpLayoutClickListener implements View.OnClickListener {
        private final TransferLineTicketDetailActivity host;

        UpLayoutClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.detailBean != null) host.showOnMap(host.detailBean.getBstation());
        }
    }

    static class DownLayoutClickListener implements View.OnClickListener {
        private final TransferLineTicketDetailActivity host;

        DownLayoutClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.detailBean != null) host.showOnMap(host.detailBean.getEstation());
        }
    }

    /** 底部按钮：检票中查看车辆位置，已使用/已退票再次购票 */
    static class HandleClickListener implements View.OnClickListener {
        private final TransferLineTicketDetailActivity host;

        HandleClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The button's current text, set by updateView for the state, decides the action.
            String text = host.handleButton.getText().toString();
            if (text.equals(host.getString(R.string.get_bus_position))) {
                // A null station means the map is opened with no station selected.
                host.showOnMap(null);
            } else if (text.equals(host.getString(R.string.booking_ticket)) && host.detailBean != null) {
                Intent intent = new Intent(host, SingleTranShipBookActivity.class);
                intent.putExtra("lineId", host.detailBean.getLineBaseId());
                intent.putExtra("bstationId", host.detailBean.getBstationId());
                intent.putExtra("estationId", host.detailBean.getEstationId());
                // Opened for a result so that a new booking comes back under REQUEST_REFRESH and
                // the ticket is re-fetched.
                host.startActivityForResult(intent, REQUEST_REFRESH);
            }
        }
    }

    /** 广告图片：登录用户和未登录用户打开各自的链接 */
    static class HelpClickListener implements View.OnClickListener {
        private final TransferLineTicketDetailActivity host;

        HelpClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Logged-in users get adLink and others get noLoginAdLink; openAdLink ignores an empty
            // link.
            host.openAdLink(IApplication.hasLoginUserData() ? host.adLink : host.noLoginAdLink);
        }
    }

    static class ShareClickListener implements TitleBarView.OnShareClickListener {
        private final TransferLineTicketDetailActivity host;

        ShareClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onShareClick() {
            host.share();
        }
    }

    /** 标题栏中间按钮：乘车须知 */
    static class CenterClickListener implements TitleBarView.OnCenterButtonClickListener {
        private final TransferLineTicketDetailActivity host;

        CenterClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onCenterButtonClick(String name) {
            // Acts only when the pressed button carries the notice title.
            if (host.getString(R.string.title_notice).equals(name)) {
                host.startActivity(new Intent(host, RidingNoticeActivity.class));
            }
        }
    }

    static class ComeBackClickListener implements TitleBarView.OnComeBackClickListener {
        private final TransferLineTicketDetailActivity host;

        ComeBackClickListener(TransferLineTicketDetailActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            // Finishing triggers onDestroy, which stops both handler chains.
            host.finish();
        }
    }

    /** 公共数据加载完：以服务器时间为当前时间（没有时用本机时间），再请求车票详情 */
    static class LineLoadCallback implements LineDataLoader.DataListener {
        private final TransferLineTicketDetailActivity host;
        private final LineDataLoader loader;

        LineLoadCallback(TransferLineTicketDetailActivity host, LineDataLoader loader) {
            this.host = host;
            this.loader = loader;
        }

        @Override
        public void completeLoadData() {
            // Server time is used as now when present; otherwise the device clock is used, and the
            // ticket is requested either way.
            MetaDataBean metaData = loader.getMetaData(host);
            if (metaData != null && StringUtils.isNotEmpty(metaData.getNow())) {
                host.currentDate = metaData.getNow();
            } else {
                host.updateCurrentDate();
            }
            host.requestTicketDetail();
        }
    }

    /** 接驳车票详情：status "1" 时 result 为车票详情 */
    static class TicketDetailResponseHandler extends MyAsyncHttpResponseHandler {
        private final TransferLineTicketDetailActivity host;

        TicketDetailResponseHandler(TransferLineTicketDetailActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Responses that arrive after the activity is finishing, or with an empty body, are
            // ignored.
            if (host.isFinish || StringUtils.isEmpty(pCallbackValue)) return;
            JSONObject json = JSON.parseObject(pCallbackValue);
            // Only status "1" carries a ticket; any other status shows the server's message as a
            // toast and leaves the screen as it was.
            if ("1".equals(json.getString("status"))) {
                host.detailBean = json.getObject("result", TransferTicketDetailBean.class);
                host.refreshState();
            } else {
                ToastUtil.doToast(host, json.getString("message"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both chains here keeps posted tasks from touching views after the activity is
        // gone.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
            countdownHandler = null;
        }
        stopBlink();
    }
}
