/*
 * Shows the detail screen for one ticket on one of three kinds of line and keeps it in step with
 * the server. The ticket summary arrives in the launching intent. A shared data loader runs first,
 * and its callback takes the current time from server metadata. One HTTP request per line type
 * then fetches the detail bean, and each successful reply runs updateTicketState, which derives
 * the ticket state and calls refreshView to redraw. lineType picks the branch everywhere:
 * "work_line" uses the commuter bean, "city_line" the intercity bean, and any other value, the
 * empty string included, the transfer bean. While a ticket is more than 30 minutes before
 * departure, a one-second countdown re-requests it, and a checked-in ticket blinks its bus number;
 * both run on Handlers that onDestroy removes.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CommuterLineTicketDetailBean;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.IntercityLineTicketDetailBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.TransferTicketDetailBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.interCity.OverlanderChooseToBookActivity;
import syvevo.zxbs.controller.tranship.SingleTranShipBookActivity;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.TicketDataLoader;
import syvevo.zxbs.utils.ViewUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.view.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车票详情页面
 */
public class TicketDetailsActivity extends BaseActivity {
	/** 车票的不同状态 */
	/** 待出行 */
	public static final int STATE_NOT_DEPARTURE = 0;
	/** 待检票 */
	public static final int STATE_CHECKING = 1;
	/** 已退票 */
	public static final int STATE_REFUNDED = 4;
	/** 已使用 */
	public static final int STATE_USED = 10;
	/** 换乘失败退款轨迹 */
	public static final int STATE_RESET = 11;

	/** 启动登录 */
	private static final int REQUEST_LOGIN = 0x06;
	/** 启动更改班次 */
	private static final int REQUEST_CHANGE_CLASS = 0x07;
	/** 启动退票 */
	private static final int REQUEST_REFUND = 0x08;
	/** 启动改签 */
	private static final int REQUEST_REBOOK = 0x09;
	
	/**
	 * Receives BaseActivity.ComeBackListener in setListeners.
	 */
	private RelativeLayout titleBar;
	/** 右侧标题 */
	TextView rightTitle;
	/** 票信息 */
	EticketBean eticket;
	/** 当前时间，待开行状态会用到 */
	String currentDate;
	/** 城际接口返回的车票详情 */
	IntercityLineTicketDetailBean intercityTicket;
	/** 公交（通勤）接口返回的车票详情 */
	CommuterLineTicketDetailBean commuterTicket;
	/** 换乘接口返回的车票详情 */
	TransferTicketDetailBean transferTicket;
	/** 退票改签对话框 */
	Dialog refundDialog;
	/** 退票 */
	private TextView refundButton;
	/** 改签 */
	private TextView rebookButton;
	/** 关闭按钮 */
	private ImageView closeButton;
	/** 上车点图标 */
	private ImageView upIcon;
	/** 下车点图标 */
	private ImageView downIcon;
	/** 换乘图标 */
	private ImageView transhipIcon;
	/** 车票无效图标 */
	private ImageView invalidIcon;
	
	/** 备注说明 */
	private LinearLayout noticeLayout;
	/** 备注说明文字 */
	private TextView noticeText;
	/** 上车站点文本 */
	TextView upStation;
	/** 下车站点文本 */
	TextView downStation;
	/** 上车城市，在城际票显示 */
	private TextView upCity;
	/** 下车城市，在城际票显示 */
	private TextView downCity;
	/** 车牌号文本 */
	TextView busNumber;
	/** 检票信息 */
	private TextView checkTicketTip;
	/** 右侧的彩色指示区域 */
	private LinearLayout ticketColorLayout;
	/** 右侧的彩色指示区域显示 */
	private TextView ticketColorView;
	/** 出行时间/改签时间 */
	private TextView departureTime;
	/** 状态栏文字，待检票或者待出行 */
	private TextView stateText;
	/** 状态栏左侧的状态图标 */
	private ImageView lineIcon;
	/** 换乘文本 */
	private TextView transferText;
	/** 时间图标 */
	private ImageView timeIcon;
	/** 底部的上车地点取票布局 */
	private LinearLayout bottomLayout;
	/** 票布局 */
	private LinearLayout ticketContainer;
	/** 上车地点布局 */
	private RelativeLayout upLayout;
	/** 下车地点点布局 */
	private RelativeLayout downLayout;
	/** 换乘布局 */
	private LinearLayout transferDistanceLayout;
	/** 换乘用时文本 */
	private TextView transferMinute;
	/** 上车地点时间文本 */
	private TextView upTime;
	/** 下车地点时间文本 */
	private TextView downTime;
	/** 包含上车地点和下车地点时间的布局 */
	private LinearLayout stationTimeLayout;
	/** 换乘站间距离 */
	private TextView transferDistance;
	/** 换乘线路别名 */
	private TextView transferLine;
	/** 底部操作按钮 */
	TextView handleButton;
	/** 当前车票状态：待出行，待检票，已经退票 */
	int state = STATE_NOT_DEPARTURE;
	/** 待出行默认背景色 */
	private String defaultColor = "#b9b9b9";
	/** 车票状态颜色 */
	private String ticketColor = defaultColor;
	/** 一次绑定的时候判断时间差 */
	long timeDiff;
	/** 距离开始计时的时间，单位分钟 */
	long countdownStartMinutes = 30;
	/** 线程 */
	Handler countdownHandler;
	/** 线程 */
	Handler locationHandler;
	/** 时长轮询 */
	private long pollDelayMinutes = 120L;
	/** 是否已经启动计时功能 */
	private boolean countdownRunning = false;
	/** 每次轮询的间隔，1分钟 */
	long pollIntervalMs = 60000L;
	/** 动画的延时加载 */
	long animDelayMs = 200L;
	/** 标识是否需要显示 */
	boolean showDetail = true;
	/** 线路类型 */
	String lineType;
	/** 每个记名附加项布局 */
	private LinearLayout namingLayout;
	/** 每个记名附加项附加图标 */
	ImageView namingIcon;
	/** 每个记名附加项文字描述 */
	private TextView namingText;
	/** 文字颜色 */
	String fontColor = "#000000";
	/** 是否已评价 */
	private boolean canEvaluate = true;
	/** 车票背景 */
	private ImageView ticketBg;
	/** 波浪线 */
	private ImageView waveLine;
	/** 车票线路布局 */
	private FrameLayout ticketLayout;

	/**
	 * The same instance is posted by startCountdown and removed by updateTicketState and
	 * onDestroy, so a pending run can be cancelled.
	 */
	private Runnable countdownTask = new CountdownTask(this);
	/**
	 * The same instance is posted and removed, which is what lets stopLocationPolling cancel the
	 * blinking.
	 */
	private Runnable locationTask = new LocationPollTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_details);
		// If the extra is missing, the views are still built but no request is made, so the screen
		// keeps its layout defaults.
		eticket = (EticketBean) getIntent().getSerializableExtra("EticketBean");
		// Views and the refund dialog must exist before setListeners attaches listeners to them.
		initViews();
		setListeners();
		if (eticket != null) {
			lineType = eticket.getLineType();
			// 线路类型为空时置为空字符串
			if (StringUtils.isEmpty(lineType)) {
				// A switch on a null String throws NullPointerException, so null becomes ""; that
				// value then falls into every default (transfer) branch.
				lineType = "";
			}
			// Nothing is drawn yet; the ticket area is filled in only after the loader callback
			// and the detail reply.
			loadTicketData();
		}
	}

	/**
	 * 初始化控件以及布局
	 */
	private void initViews() {
		initTopBar();
		ticketLayout = (FrameLayout) findViewById(R.id.fl_ticket);
		ticketColorView = (TextView) findViewById(R.id.tv_ticket_color);
		upStation = (TextView) findViewById(R.id.tv_up);
		downStation = (TextView) findViewById(R.id.tv_down);
		busNumber = (TextView) findViewById(R.id.tv_bus_number);
		checkTicketTip = (TextView) findViewById(R.id.tv_check_ticket);
		ticketColorLayout = (LinearLayout) findViewById(R.id.ll_ticket_color);
		departureTime = (TextView) findViewById(R.id.tv_departure_time);
		lineIcon = (ImageView) findViewById(R.id.iv_line);
		stateText = (TextView) findViewById(R.id.tv_state);
		transferText = (TextView) findViewById(R.id.tv_transfer);
		timeIcon = (ImageView) findViewById(R.id.iv_time);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		ticketContainer = (LinearLayout) findViewById(R.id.ll_ticket);
		upLayout = (RelativeLayout) findViewById(R.id.rl_up);
		downLayout = (RelativeLayout) findViewById(R.id.rl_down);
		transferDistanceLayout = (LinearLayout) findViewById(R.id.ll_transfer_distance);
		transferMinute = (TextView) findViewById(R.id.tv_transfer_minute);
		upTime = (TextView) findViewById(R.id.tv_up_time);
		downTime = (TextView) findViewById(R.id.tv_down_time);
		stationTimeLayout = (LinearLayout) findViewById(R.id.ll_station_time);
		transferDistance = (TextView) findViewById(R.id.tv_transfer_distance);
		transferLine = (TextView) findViewById(R.id.tv_transfer_line);
		handleButton = (TextView) findViewById(R.id.tv_handle);
		transhipIcon = (ImageView) findViewById(R.id.iv_tranship);
		invalidIcon = (ImageView) findViewById(R.id.iv_invalid);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		upIcon = (ImageView) findViewById(R.id.iv_up);
		downIcon = (ImageView) findViewById(R.id.iv_down);
		ticketBg = (ImageView) findViewById(R.id.iv_ticket_bg);
		waveLine = (ImageView) findViewById(R.id.iv_wave_line);
		namingLayout = (LinearLayout) findViewById(R.id.ll_naming);
		namingIcon = (ImageView) findViewById(R.id.iv_naming);
		namingText = (TextView) findViewById(R.id.tv_naming);
		upCity = (TextView) findViewById(R.id.tv_up_city);
		downCity = (TextView) findViewById(R.id.tv_down_city);
		// The dialog is built once; refundButton, rebookButton and closeButton come from it, and
		// setListeners would fail without them.
		if (refundDialog == null)
			initRefundDialog();
	}

	/**
	 * 初始化顶部标题
	 */
	private void initTopBar() {
		TextView title = (TextView) findViewById(R.id.tv_middle_title);
		titleBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		title.setText(getResources().getString(R.string.ticket));
		rightTitle = (TextView) findViewById(R.id.tv_right_title);
		// Stays hidden until refreshView gives it a refund/rebook or evaluation label;
		// RightTitleClickListener acts on that label text.
		rightTitle.setVisibility(View.GONE);
	}

	/**
	 * 初始化退票退款对话框
	 */
	private void initRefundDialog() {
		refundDialog = new Dialog(context, R.style.SyvevoDialog);
		// Colour 0 is fully transparent, so only the inflated layout's own background shows.
		refundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.refund_rebook_dialog_view, null);
		refundDialog.setContentView(view);
		Window dialogWindow = refundDialog.getWindow();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		int width = dm.widthPixels;
		// The dialog is 85% of the screen width, truncated: a 1080 px wide display gives 918 px.
		p.width = (int) (width * 0.85);
		dialogWindow.setAttributes(p);
		refundButton = (TextView) refundDialog.findViewById(R.id.tv_refund);
		rebookButton = (TextView) refundDialog.findViewById(R.id.tv_rebook);
		closeButton = (ImageView) refundDialog.findViewById(R.id.iv_close);
	}

	/**
	 * 设置点击事件
	 */
	private void setListeners() {
		titleBar.setOnTouchListener(new BaseActivity.ComeBackListener());
		upLayout.setOnClickListener(new UpLayoutClickListener(this));
		downLayout.setOnClickListener(new DownLayoutClickListener(this));
		handleButton.setOnClickListener(new HandleClickListener(this));
		rightTitle.setOnClickListener(new RightTitleClickListener(this));
		refundButton.setOnClickListener(new RefundClickListener(this));
		rebookButton.setOnClickListener(new RebookClickListener(this));
		closeButton.setOnClickListener(new DialogCloseClickListener(this));
		namingLayout.setOnClickListener(new NamingClickListener(this));
	}

	/**
	 * 关闭退款退票对话框
	 */
	final void dismissRefundDialog() {
		if (refundDialog != null && refundDialog.isShowing()) {
			refundDialog.dismiss();
		}
	}

	/**
	 * 加载车票数据
	 */
	private void loadTicketData() {
		TicketDataLoader loader = new TicketDataLoader();
		loader.init(context, true);
		// The callback runs once the loader finishes; only then is currentDate set, which
		// checkDeparture and checkDepartureTime read.
		loader.load(new TicketDataCallback(this, loader));
	}

	/**
	 * 保存当前日期，用于开行未检票
	 */
	final void updateCurrentDate() {
		// Only the 10-character date is kept. checkDeparture then uses this date, and
		// checkDepartureTime, which needs at least 16 characters, skips its time comparison.
		currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 请求城际票数据
	 */
	final void requestIntercityTicket() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// Intercity and transfer details are fetched by ticket id with GET, while the commuter
		// detail uses order number and class id with POST.
		params.put("ticketId", eticket.getTicketId());
		client.get(IApplication.SERVER_URL + "/app_ticket/showIntercityTicket", params,
				new IntercityTicketResponseHandler(this, this, true));
	}

	/**
	 * 请求换乘票数据
	 */
	final void requestTranshipTicket() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("ticketId", eticket.getTicketId());
		client.get(IApplication.SERVER_URL + "/app_ticket/showTranshipTicket.action", params,
				new TranshipTicketResponseHandler(this, this, true));
	}

	/**
	 * 请求公交（通勤）票数据
	 */
	final void requestTicket() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("leaseOrderNo", eticket.getOrderNo());
		// The class id is replaced in onActivityResult after a change or rebook, so this request
		// then fetches the new class.
		params.put("cid", eticket.getClassId());
		client.post(IApplication.SERVER_URL + "/app_ticket/showTicket", params, new TicketResponseHandler(this, this, true));
	}

	/**
	 * 跳转登录界面，登录成功后跳转
	 */
	final void gotoLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		// A RESULT_OK reply under REQUEST_LOGIN reruns the whole load sequence.
		intent.putExtra("EnrollOnlineActivity", "TicketDetailsActivity");
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	/**
	 * 更新车票状态，待出行，待检票
	 */
	final void updateTicketState() {
		String time;
		switch (lineType) {
		case "work_line":// 上下班班线
			// This runs only after a reply stored the bean for this lineType; the beans of the
			// other branches may still be null.
			time = commuterTicket.getOrderDate();
			break;
		case "city_line":// 城际班线
			time = intercityTicket.getTicketDate();
			break;
		default:// 其他班线
			time = transferTicket.getTicketDate();
			break;
		}
		switch (lineType) {
		case "work_line":// 上下班班线
			String resetTicket = commuterTicket.getResetTicket();
			// A reset ticket overrides every other status. The break leaves the whole switch, so
			// the refund and check fields are not read.
			if("1".equals(resetTicket)){
				state = STATE_RESET;
				break;
			}
			// If no branch below matches, state keeps its previous value, which is
			// STATE_NOT_DEPARTURE on the first load.
			String status = commuterTicket.getStatus();
			String ticketStatus = commuterTicket.getTicketStatus();
			// The commuter branch treats status "4" as refunded, while the intercity branch uses
			// "3".
			if ("4".equals(status)) {// 已经退票
				state = STATE_REFUNDED;
			} else if ("0".equals(ticketStatus)) {// 未检票
				// An unchecked ticket needs the date and time to decide; checkDeparture may leave
				// state unchanged.
				checkDeparture(time);
			} else if ("1".equals(ticketStatus)) {// 已检票，待使用
				state = STATE_CHECKING;
				if (StringUtils.isNotEmpty(commuterTicket.getBgColor())) {// 颜色
					// bgColor is stored without '#'. The result must be a colour Color.parseColor
					// accepts, because updateTicketBackground parses it.
					ticketColor = "#" + commuterTicket.getBgColor();
				}
				// Once the ticket is checked in, the countdown stops re-requesting. Resetting the
				// flag lets a later not-departed result start it again.
				if (countdownRunning && countdownHandler != null) {
					countdownHandler.removeCallbacks(countdownTask);
					countdownRunning = false;
				}
			} else if ("2".equals(ticketStatus)) {// 车票已使用
				state = STATE_USED;
				String count = commuterTicket.getCount();
				if (!StringUtils.isEmpty(count)) {
					// True only when count is a number above zero; refreshView then hides the
					// evaluation entry. Count "2" hides it, while "0" or an empty count shows it.
					canEvaluate = Integer.parseInt(count) > 0;
				} else {
					canEvaluate = false;
				}
			}
			break;
		case "city_line":// 城际班线
			// The intercity reply reads no background colour and no evaluation count, so both keep
			// whatever values they had before.
			String status1 = intercityTicket.getStatus();
			String checkStatus = intercityTicket.getCheckStatus();// 检票状态
			if ("3".equals(status1)) {// 已经退票
				state = STATE_REFUNDED;
			} else if ("0".equals(checkStatus)) {// 未检票
				checkDeparture(time);
			} else if ("1".equals(checkStatus)) {// 已检票，待使用
				state = STATE_CHECKING;
				if (countdownRunning && countdownHandler != null) {
					countdownHandler.removeCallbacks(countdownTask);
					countdownRunning = false;
				}
			} else if ("2".equals(checkStatus)) {// 车票已使用
				state = STATE_USED;
			}
			break;
		default:// 其他班线
			String status2 = transferTicket.getStatus();
			String checkStatus2 = transferTicket.getCheckStatus();
			if ("4".equals(status2)) {// 已经退票
				state = STATE_REFUNDED;
			} else if ("0".equals(checkStatus2)) {// 未检票
				checkDeparture(time);
			} else if ("1".equals(checkStatus2)) {// 已检票，待使用
				state = STATE_CHECKING;
				if (StringUtils.isNotEmpty(transferTicket.getBgColor())) {// 颜色
					ticketColor = "#" + transferTicket.getBgColor();
				}
				if (countdownRunning && countdownHandler != null) {
					countdownHandler.removeCallbacks(countdownTask);
					countdownRunning = false;
				}
			} else if ("2".equals(checkStatus2)) {// 车票已使用
				state = STATE_USED;
				String commentNum = transferTicket.getCommentNum();
				if (!StringUtils.isEmpty(commentNum)) {
					// Same rule as the commuter count, using commentNum.
					canEvaluate = Integer.parseInt(commentNum) > 0;
				} else {
					canEvaluate = false;
				}
			}
			break;
		}
		// The view is redrawn after every reply, even when state is unchanged, since station and
		// time data may differ.
		refreshView();
	}

	/**
	 * 根据当前日期和车票日期判断车票是否待出行
	 * 
	 * @param time
	 *            车票日期
	 */
	private void checkDeparture(String time) {
		String format = "yyyy-MM-dd";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		String today;
		// Only a currentDate of at least 11 characters is used, taking its first 11, the date plus
		// the next character. SimpleDateFormat.parse stops after the pattern, so that extra
		// character is ignored. Otherwise the local date is used.
		if (!StringUtils.isNotEmpty(currentDate) || currentDate.length() < 11) {
			today = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		} else {
			today = currentDate.substring(0, 11);
		}
		try {
			Date cDate = simpleDateFormat.parse(today);
			Date dDate = simpleDateFormat.parse(time);
			// A result of 0 leads to the hour and minute check, and 1 or more sets not departed;
			// any other result leaves state unchanged.
			long diff = TimeTool.getDaySub(cDate.getTime(), dDate.getTime());
			if (diff == 0) {
				checkDepartureTime();
			} else if (diff >= 1) {
				state = STATE_NOT_DEPARTURE;
			}
		} catch (ParseException e) {
			// A date that does not match yyyy-MM-dd is printed and state is left as it was.
			e.printStackTrace();
		}
	}

	/**
	 * 未检票时根据发车时间判断是否为待出行状态
	 */
	private void checkDepartureTime() {
		String rightTicketTime = "";
		switch (lineType) {
		case "work_line":// 上下班班线
			String startTime = commuterTicket.getStartTime();
			String endTime = commuterTicket.getEndTime();
			// With both station times present, the station start time is used; otherwise the order
			// start time. Either way the string is the date, a space, then the time.
			if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
				rightTicketTime = commuterTicket.getOrderDate() + " " + startTime;
			} else {
				rightTicketTime = commuterTicket.getOrderDate() + " " + commuterTicket.getOrderStartTime();
			}
			break;
		case "city_line":// 城际班线
			// rightTicketTime stays empty for city_line; the null check below skips the comparison
			// if StrToDate yields null for it.
			break;
		default:// 其他班线
			rightTicketTime = transferTicket.getTicketDate() + " " + transferTicket.getStartTime();
			break;
		}
		// With the default of 30 this is -1,800,000 ms; a timeDiff below it means more than 30
		// minutes before departure.
		long minutes = -(countdownStartMinutes * 60 * 1000);// 转换成毫秒
		// Requires at least "yyyy-MM-dd HH:mm". A date-only value from updateCurrentDate skips
		// this block and leaves state as it was.
		if (!StringUtils.isEmpty(currentDate) && currentDate.length() >= 16) {
			String substring = currentDate.substring(0, 16);
			// This local Date shadows the currentDate field inside the block.
			Date currentDate = TimeTool.StrToDate(substring);
			Date parseDate = TimeTool.StrToDate(rightTicketTime);
			if (currentDate != null && parseDate != null) {
				timeDiff = currentDate.getTime() - parseDate.getTime();
				// Now 08:00 with departure 09:00 gives -3,600,000, below -1,800,000, so the ticket
				// is not departed. At 08:45 the difference is -900,000 and state is not set here.
				if (timeDiff < minutes) {
					state = STATE_NOT_DEPARTURE;
					// The flag keeps a single countdown chain; it is cleared only when a reply
					// shows the ticket checked in.
					if (!countdownRunning) {
						startCountdown();
						countdownRunning = true;
					}
				}
			}
		}
	}

	/**
	 * 开行计时器
	 */
	private void startCountdown() {
		if (countdownHandler == null) {
			countdownHandler = new Handler();
		}
		// Makes the remaining time positive, 3,600,000 in the example above, so CountdownTask can
		// count it down in 1,000 ms steps.
		timeDiff = Math.abs(timeDiff);
		// The first tick comes after one second; each run of CountdownTask reposts itself.
		countdownHandler.postDelayed(countdownTask, 1000);
	}

	/**
	 * 更新界面显示
	 */
	protected void refreshView() {
		// The containers show only now that a bean is bound; the state branches below may hide the
		// bottom part again.
		ticketContainer.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		// Binding runs first so the state branches can override its colours and visibility.
		bindTicketInfo();
		boolean transferUsed = false;
		switch (lineType) {
		case "work_line":// 上下班班线
		case "city_line":// 城际班线
			break;
		default:// 其他班线
			String costTime = transferTicket.getCostTime();
			if (StringUtils.isNotEmpty(costTime)) {
				// A costTime of "5" becomes "5" followed by the minute string. The box starts gray
				// here and turns green below for a checked-in ticket.
				costTime += context.getString(R.string.minute);
				transferDistanceLayout.setVisibility(View.VISIBLE);
				transferMinute.setText(costTime);
				transferUsed = true;
				setTransferStyle(false);
			}
			break;
		}
		switch (state) {
		case STATE_NOT_DEPARTURE:// 待出行状态
			// Every state except checking resets the colour, so a bgColor from an earlier
			// checked-in reply does not carry over.
			ticketColor = defaultColor;// 使用默认颜色
			ticketColorLayout.setVisibility(View.GONE);
			switch (lineType) {
			case "work_line":// 上下班班线
				transferDistanceLayout.setVisibility(View.GONE);
				if (StringUtils.isNotEmpty(commuterTicket.getStartTime())) {
					// The tip shows a time 10 minutes before the start: "08:05" gives "07:55".
					String text = formatTimeBefore(commuterTicket.getStartTime(), 10);
					checkTicketTip.setText(context.getString(R.string.check_ticket_tip1) + text
							+ context.getString(R.string.check_ticket_tip2) + commuterTicket.getBstation()
							+ context.getString(R.string.check_ticket_tip3));
				} else {
					checkTicketTip.setVisibility(View.INVISIBLE);
				}
				handleButton.setText(context.getString(R.string.go_route_detail));
				rightTitle.setVisibility(View.VISIBLE);
				// Only the commuter line offers refund or rebook, and only in this state.
				rightTitle.setText(getResources().getString(R.string.ticket_refund_rebook));
				updateButtons();
				break;
			case "city_line":// 城际班线
				ticketBg.setImageResource(R.drawable.ticket_intercity_gray_bg);
				waveLine.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			default:// 其他班线
				bottomLayout.setVisibility(View.GONE);
				checkTicketTip.setVisibility(View.INVISIBLE);
				break;
			}
			lineIcon.setVisibility(View.VISIBLE);
			lineIcon.setImageResource(R.drawable.ticket_gray_line);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.not_departure));
			stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
			// Stops the bus-number blinking in case an earlier reply had the ticket checked in.
			stopLocationPolling();// 停止获取车辆位置
			break;
		case STATE_CHECKING:// 待检票状态
			switch (lineType) {
			case "work_line":// 上下班班线
				ticketColorLayout.setVisibility(View.VISIBLE);
				handleButton.setText(getResources().getString(R.string.get_bus_position));
				if (StringUtils.isNotEmpty(commuterTicket.getStartTime())) {
					String text = formatTimeBefore(commuterTicket.getStartTime(), 10);
					checkTicketTip.setText(context.getString(R.string.check_ticket_tip1) + text
							+ context.getString(R.string.check_ticket_tip2) + commuterTicket.getBstation()
							+ context.getString(R.string.check_ticket_tip3));
				} else {
					checkTicketTip.setVisibility(View.INVISIBLE);
				}
				if (commuterTicket != null){
					String vn = commuterTicket.getVehicleNumber();
					// The blinking starts only when the ticket has a vehicle number to show.
					if(StringUtils.isNotEmpty(vn)){
						startLocationPolling();// 获取车辆位置
					}
				}
				break;
			case "city_line":// 城际班线
				ticketBg.setImageResource(R.drawable.ticket_intercity_light_bg);
				waveLine.setVisibility(View.GONE);
				ticketColorLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			default:// 其他班线
				ticketColorLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				checkTicketTip.setVisibility(View.INVISIBLE);
				// transferUsed is true only when the transfer box was filled in above.
				if (transferUsed) {
					setTransferStyle(true);
				}
				if (transferTicket != null) {
					String alias = transferTicket.getAlias();
					// For these lines the alias is what busNumber shows, so it decides whether the
					// blinking starts.
					if (StringUtils.isNotEmpty(alias))
						startLocationPolling();// 获取车辆位置
				}
				break;
			}
			lineIcon.setVisibility(View.VISIBLE);
			lineIcon.setImageResource(R.drawable.ticket_green_line);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.checking_ticket));
			stateText.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
			break;
		case STATE_REFUNDED:// 已退票状态
			ticketColor = defaultColor;// 使用默认颜色
			ticketColorLayout.setVisibility(View.GONE);
			handleButton.setText(getResources().getString(R.string.booking_ticket));
			lineIcon.setVisibility(View.VISIBLE);
			lineIcon.setImageResource(R.drawable.ticket_orange_line);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.ticket_state_refunded));
			stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
			checkTicketTip.setVisibility(View.INVISIBLE);
			upIcon.setImageResource(R.drawable.ic_gray_point);
			downIcon.setImageResource(R.drawable.ic_gray_point);
			stopLocationPolling();// 停止获取车辆位置
			break;
		case STATE_USED:// 已使用状态
			ticketColor = defaultColor;// 使用默认颜色
			handleButton.setText(getResources().getString(R.string.booking_ticket));
			ticketColorLayout.setVisibility(View.GONE);
			lineIcon.setVisibility(View.VISIBLE);
			lineIcon.setImageResource(R.drawable.ticket_gray_line);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.ticket_state_used));
			stateText.setTextColor(ContextCompat.getColor(context, R.color.route_list_item_gray));
			checkTicketTip.setText(context.getString(R.string.ticket_check_used));
			// canEvaluate true hides the entry; false shows the evaluation label, which opens
			// EvaluationActivity on click.
			if (canEvaluate) {
				rightTitle.setVisibility(View.GONE);
			} else {
				rightTitle.setVisibility(View.VISIBLE);
				rightTitle.setText(getResources().getString(R.string.evaluation));
			}
			switch (lineType) {
			case "work_line":// 上下班班线
				break;
			case "city_line":// 城际班线
				ticketBg.setImageResource(R.drawable.ticket_intercity_gray_bg);
				waveLine.setVisibility(View.GONE);
				break;
			default:// 其他班线
				break;
			}
			upIcon.setImageResource(R.drawable.ic_gray_point);
			downIcon.setImageResource(R.drawable.ic_gray_point);
			stopLocationPolling();// 停止获取车辆位置
			break;
		case STATE_RESET:
			// STATE_RESET shares the refunded text and colour, but adds the invalid stamp and,
			// when present, the reset reason.
			ticketColor = defaultColor;// 使用默认颜色
			ticketColorLayout.setVisibility(View.GONE);
			handleButton.setText(getResources().getString(R.string.booking_ticket));
			lineIcon.setVisibility(View.VISIBLE);
			lineIcon.setImageResource(R.drawable.ticket_orange_line);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.ticket_state_refunded));
			stateText.setTextColor(ContextCompat.getColor(context, R.color.ticket_refund_color));
			checkTicketTip.setVisibility(View.INVISIBLE);
			invalidIcon.setVisibility(View.VISIBLE);
			// Only the commuter bean carries a reset reason, in line with updateTicketState, which
			// sets STATE_RESET only for work_line.
			if(commuterTicket != null){
				String resetCause = commuterTicket.getResetCause();
				if(StringUtils.isNotEmpty(resetCause)){
					noticeLayout.setVisibility(View.VISIBLE);
					noticeText.setText(resetCause);
				}
			}
			switch (lineType) {
			case "work_line":// 上下班班线
				break;
			case "city_line":// 城际班线
				ticketBg.setImageResource(R.drawable.ticket_intercity_gray_bg);
				waveLine.setVisibility(View.GONE);
				break;
			default:// 其他班线
				break;
			}
			upIcon.setImageResource(R.drawable.ic_gray_point);
			downIcon.setImageResource(R.drawable.ic_gray_point);
			stopLocationPolling();// 停止获取车辆位置
			break;
		default:
			// Any other state value only resets the colour; the views keep their previous content.
			ticketColor = defaultColor;// 使用默认颜色
			break;
		}
		int style = 0;
		switch (lineType) {
		case "work_line":// 上下班班线
			style = 0;
			break;
		case "city_line":// 城际班线
			style = 1;
			break;
		default:// 其他班线
			style = -1;
			break;
		}

		// Style 1 (intercity) relies on the ticketBg image set above; the other styles draw a
		// background from ticketColor.
		switch (style) {
		case 0:
			updateTicketBackground();
			break;
		case 1:
			// Resource 0 clears the frame background, and zero margins let the image fill the
			// frame.
			ticketLayout.setBackgroundResource(0);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ticketBg.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			break;
		default:
			updateTicketBackground();
			break;
		}
	}

	/**
	 * A button gets the disabled-looking background when its status is not "0": returnStatus for
	 * refund, changeStatus for rebook. When both are "0" nothing changes; only backgrounds change
	 * and the click listeners stay attached.
	 */
	private void updateButtons() {
		String changeStatus = commuterTicket.getChangeStatus();
		String returnStatus = commuterTicket.getReturnStatus();
		if("0".equals(changeStatus) && !"0".equals(returnStatus)){
			refundButton.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
		}else if(!"0".equals(changeStatus) && !"0".equals(returnStatus)){
			refundButton.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
			rebookButton.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
		}else if(!"0".equals(changeStatus) && "0".equals(returnStatus)){
			rebookButton.setBackgroundResource(R.drawable.shape_corner_button_defeat_normal);
		}
		
	}

	/**
	 * 设置换乘站之间的显示背景样式
	 * 
	 * @param isCheckedIn
	 *            true表示检票，false表示未检票
	 */
	private void setTransferStyle(boolean isCheckedIn) {
		// Green marks a checked-in ticket and the default gray marks any other state, applied to
		// the box, distance, line badge and minutes alike.
		if (isCheckedIn) {
			ViewUtils.setBackground(transferDistanceLayout,
					ContextCompat.getDrawable(context, R.drawable.shape_corner_light_green_background));
			transferDistance.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
			transferLine.setBackgroundColor(ContextCompat.getColor(context, R.color.mine_green_bg));
			transferMinute.setTextColor(ContextCompat.getColor(context, R.color.mine_green_bg));
		} else {
			ViewUtils.setBackground(transferDistanceLayout,
					ContextCompat.getDrawable(context, R.drawable.shape_corner_light_gray_background));
			transferDistance.setTextColor(ContextCompat.getColor(context, R.color.ticket_default_color));
			transferLine.setBackgroundColor(ContextCompat.getColor(context, R.color.ticket_default_color));
			transferMinute.setTextColor(ContextCompat.getColor(context, R.color.ticket_default_color));
		}
	}

	/**
	 * 绑定票数据
	 */
	private void bindTicketInfo() {
		String date = "";
		switch (lineType) {
		case "work_line":// 上下班班线
			if (commuterTicket != null) {
				String orderDate = commuterTicket.getOrderDate();
				if (!StringUtils.isEmpty(orderDate) && orderDate.length() >= 10) {
					// The second and third dash-separated fields become month and day, with the
					// month and day strings appended, leading zeros kept and the year dropped.
					// Shorter or malformed dates leave date empty.
					String[] localDate = orderDate.split("-");
					if (localDate.length >= 3) {
						date = localDate[1] + getResources().getString(R.string.month) + localDate[2]
								+ getResources().getString(R.string.day);
					}
				}
				busNumber.setText(commuterTicket.getVehicleNumber());
				upStation.setText(commuterTicket.getBstation());
				downStation.setText(commuterTicket.getEstation());
				// Station status "2" marks the station invalid: ViewUtils.markInvalid plus the tip
				// colour.
				if ("2".equals(commuterTicket.getBstationStatus())) {
					ViewUtils.markInvalid(upStation);
					upStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
				}
				if ("2".equals(commuterTicket.getEstationStatus())) {
					ViewUtils.markInvalid(downStation);
					downStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
				}
				String startTime = commuterTicket.getStartTime();
				String endTime = commuterTicket.getEndTime();
				// With a station start time, the time row shows and the heading uses the departure
				// date. Without one, the row hides and the heading joins the date and the order
				// start time.
				if (StringUtils.isNotEmpty(startTime)) {
					stationTimeLayout.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmpty(startTime)) {
						upTime.setText(startTime);
						departureTime.setText(context.getString(R.string.ticket_departure_date) + date);
					} else {
						upTime.setVisibility(View.INVISIBLE);
						departureTime.setText(context.getString(R.string.ticket_start_time) + date
								+ commuterTicket.getOrderStartTime());
					}
					if (StringUtils.isNotEmpty(endTime)) {
						downTime.setText(endTime);
					} else {
						downTime.setVisibility(View.INVISIBLE);
					}
				} else {
					stationTimeLayout.setVisibility(View.GONE);
					departureTime.setText(context.getString(R.string.ticket_start_time) + date
							+ commuterTicket.getOrderStartTime());
				}
				timeIcon.setVisibility(View.VISIBLE);
				transhipIcon.setVisibility(View.GONE);
				transferText.setVisibility(View.GONE);
				String colorText = commuterTicket.getFontColor();
				if (StringUtils.isNotEmpty(colorText)) {
					fontColor = "#" + colorText;
				}

				String namingIconUrl = commuterTicket.getAndroidPicUrl();
				String content = commuterTicket.getContent();
				// The row shows when either an icon URL or text is present. The icon loads
				// asynchronously and NamingImageLoadListener sets it.
				if (StringUtils.isNotEmpty(namingIconUrl) || StringUtils.isNotEmpty(content)) {
					namingLayout.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmpty(namingIconUrl)) {
						ImageLoader loader = ImageLoader.getInstance();
						loader.loadImage(namingIconUrl, new NamingImageLoadListener(
								this));
					}
					namingText.setText(content);
				}
			}
			break;
		case "city_line":// 城际班线
			timeIcon.setVisibility(View.GONE);
			transferText.setVisibility(View.GONE);
			transhipIcon.setVisibility(View.VISIBLE);
			transhipIcon.setImageResource(R.drawable.iv_intercity_title);
			// For intercity tickets the bus-number view shows the verify code.
			busNumber.setText(intercityTicket.getVerifyCode());
			upCity.setVisibility(View.VISIBLE);
			downCity.setVisibility(View.VISIBLE);
			upCity.setText(intercityTicket.getBcity());
			downCity.setText(intercityTicket.getEcity());
			RelativeLayout.LayoutParams uparams = (RelativeLayout.LayoutParams) upCity
					.getLayoutParams();
			// A 5 dp right margin, converted to pixels for this screen.
			uparams.setMargins(0, 0, DensityUtils.dip2px(context, 5), 0);
			RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams) downCity
					.getLayoutParams();
			dparams.setMargins(0, 0, DensityUtils.dip2px(context, 5), 0);
			upStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
			downStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
			// Station names shrink to 12 sp because the city names are shown beside them.
			upStation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			downStation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			upStation.setText(intercityTicket.getBstation());
			downStation.setText(intercityTicket.getEstation());
			stationTimeLayout.setVisibility(View.GONE);
			String ticketDate = intercityTicket.getTicketDate();
			if (!StringUtils.isEmpty(ticketDate) && ticketDate.length() >= 10) {
				String[] localStartDate = ticketDate.split("-");
				if (localStartDate.length >= 3) {
					date = localStartDate[1] + getResources().getString(R.string.month)
							+ localStartDate[2] + getResources().getString(R.string.day);
				}
			}
			// The heading is the departure-time label, then month and day, then the start time.
			departureTime.setText(context.getString(R.string.ticket_departure_time) + date
					+ intercityTicket.getStartTime());
			break;
		default:// 其他班线
			if (transferTicket != null) {
				timeIcon.setVisibility(View.GONE);
				transhipIcon.setVisibility(View.VISIBLE);
				transferText.setVisibility(View.VISIBLE);
				busNumber.setText(transferTicket.getAlias());
				// Posted so it runs after layout, when getHeight returns the measured height.
				busNumber.post(new TransferIconPostTask(this));
				upStation.setText(transferTicket.getBstation());
				downStation.setText(transferTicket.getEstation());
				if ("2".equals(transferTicket.getBstationStatus())) {
					ViewUtils.markInvalid(upStation);
					upStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
				}
				if ("2".equals(transferTicket.getEstationStatus())) {
					ViewUtils.markInvalid(downStation);
					downStation.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
				}
				transferText.setText(transferTicket.getLineName());
				// The heading is the start and end time joined by "-".
				departureTime.setText(transferTicket.getStartTime() + "-" + transferTicket.getEndTime());
				String colorText = transferTicket.getFontColor();
				if (StringUtils.isNotEmpty(colorText)) {
					fontColor = "#" + colorText;
				}
			}
			break;
		}
	}

	/**
	 * 结束获取位置
	 */
	private void stopLocationPolling() {
		// Nulling the handler also stops a run already in progress from reposting, since
		// LocationPollTask checks for null; startLocationPolling creates a fresh handler.
		if (locationHandler != null && locationTask != null) {
			locationHandler.removeCallbacks(locationTask);
			locationHandler = null;
		}
	}

	/**
	 * 更新票的背景
	 */
	private void updateTicketBackground() {
		ShapeDrawable bgDrawable = new ShapeDrawable();
		int gap = DensityUtils.dip2px(this, 6);
		// RoundRectShape takes x/y radius pairs clockwise from top-left, so the top corners are
		// square and the bottom corners rounded by 6 dp.
		float[] outerRadii = new float[] { 0, 0, 0, 0, gap, gap, gap, gap };
		bgDrawable.setShape(new RoundRectShape(outerRadii, null, null));
		// ticketColor must be "#RRGGBB" or "#AARRGGBB" for Color.parseColor; defaultColor meets
		// this.
		bgDrawable.getPaint().setColor(Color.parseColor(ticketColor));
		ViewUtils.setBackground(ticketLayout, bgDrawable);
		ShapeDrawable colorDrawable = new ShapeDrawable();
		int gap2 = DensityUtils.dip2px(this, 3);
		// The colour strip is rounded by 3 dp on all four corners.
		float[] colorOuterRadii = new float[] { gap2, gap2, gap2, gap2, gap2, gap2, gap2, gap2 };
		colorDrawable.setShape(new RoundRectShape(colorOuterRadii, null, null));
		colorDrawable.getPaint().setColor(Color.parseColor(ticketColor));
		ViewUtils.setBackground(ticketColorView, colorDrawable);
	}

	/**
	 * 开始轮询车辆位置
	 */
	private void startLocationPolling() {
		if (locationHandler == null) {
			locationHandler = new Handler();
		}
		// Each call removes a callback that is already pending, then posts one run 500 ms later.
		locationHandler.removeCallbacks(locationTask);
		locationHandler.postDelayed(locationTask, 500);
	}

	/**
	 * 时间往前调整
	 * 
	 * @param time
	 *            时间，格式HH:mm
	 * @param gap
	 *            提前的分钟数
	 */
	private String formatTimeBefore(String time, long gap) {
		if (StringUtils.isEmpty(time)) {
			return "";
		}
		String result = "";
		SimpleDateFormat fromat = new SimpleDateFormat("HH:mm");
		try {
			// Only the hour and minute are parsed and formatted, so going back past midnight
			// wraps: "00:05" with gap 10 gives "23:55".
			Date date = fromat.parse(time);
			// Converts minutes to milliseconds: a gap of 10 gives 600,000.
			long timeMill = 60 * gap * 1000;
			date.setTime(date.getTime() - timeMill);
			result = fromat.format(date);
		} catch (ParseException e) {
			// An unparseable time returns "".
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:// 登陆界面返回
			if (resultCode == RESULT_OK) {
				// Reruns the metadata loader before the request, so currentDate is refreshed as
				// well.
				loadTicketData();
			}
			break;
		case REQUEST_CHANGE_CLASS:// 改签页面返回
			if (resultCode == RESULT_OK) {
				switch (lineType) {
				case "work_line":// 上下班班线
					if (data != null) {
						// The new class id must be set before requestTicket, which sends it as
						// "cid".
						eticket.setClassId(data.getStringExtra("cid"));
					}
					requestTicket();
					// Reports RESULT_OK to the screen that started this one.
					setResult(RESULT_OK);
					break;
				}
			}
			break;
		case REQUEST_REFUND:// 退票页面返回
			if (resultCode == RESULT_OK) {
				switch (lineType) {
				case "work_line":// 上下班班线
					requestTicket();
					break;
				case "city_line":// 城际班线
					// A refunded intercity ticket triggers no reload here, though RESULT_OK is
					// still reported.
					break;
				default:// 其他班线
					requestTranshipTicket();
					break;
				}
				setResult(RESULT_OK);
			}
			break;
		case REQUEST_REBOOK:// 改签返回
			if (resultCode == RESULT_OK) {
				switch (lineType) {
				case "work_line":// 上下班班线
					if (data != null) {
						// The rebook screen returns the new class id under "a2". Without data no
						// reload happens, but RESULT_OK is still set.
						eticket.setClassId(data.getStringExtra("a2"));
						requestTicket();
					}
					break;
				}
				setResult(RESULT_OK);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks repost themselves and hold the activity through host; removing them and
		// nulling the handlers ends both chains.
		if (countdownHandler != null) {
			countdownHandler.removeCallbacks(countdownTask);
			countdownHandler = null;
		}
		stopLocationPolling();
		// The dialog is bound to this activity's window, so it is dismissed here if still open.
		dismissRefundDialog();
	}

	/**
	 * 按线路类型请求车票数据
	 */
	final void requestTicketData() {
		// The single dispatch used by both the loader callback and CountdownTask.
		switch (lineType) {
		case "work_line":// 上下班班线
			requestTicket();
			break;
		case "city_line":// 城际班线
			requestIntercityTicket();
			break;
		default:// 其他班线
			requestTranshipTicket();
			break;
		}
	}

	/**
	 * 在地图上查看车票的线路和站点（stationName 为要选中的站点，检票中时显示车辆）
	 */
	final void showOnMap(String stationName) {
		Intent intent = new Intent(context, TicketMapActivity.class);
		switch (lineType) {
		case "work_line":// 上下班班线
			// Until the detail reply arrives the bean is null and the tap does nothing.
			if (commuterTicket == null) return;
			intent.putExtra("CommuterLineTicketDetailBean", commuterTicket);
			break;
		case "city_line":// 城际班线
			if (intercityTicket == null) return;
			intent.putExtra("IntercityLineTicketDetailBean", intercityTicket);
			break;
		default:// 其他班线
			if (transferTicket == null) return;
			// The cast makes Java pick the Parcelable overload of putExtra.
			intent.putExtra("TransferTicketDetailBean", (Parcelable) transferTicket);
			break;
		}
		intent.putExtra("stationName", stationName);
		// Only a checked-in ticket opens the map in its active state.
		intent.putExtra("ticketState", state == STATE_CHECKING ? TicketMapActivity.STATE_ACTIVE
				: TicketMapActivity.STATE_DEFAULT);
		startActivity(intent);
	}

	/**
	 * 再次购票：打开本线路的购票页
	 */
	final void bookAgain() {
		Intent intent;
		switch (lineType) {
		case "work_line":// 上下班班线
			// With no detail bean yet there is nothing to book from, so the click is ignored.
			if (commuterTicket == null) return;
			intent = new Intent(context, ChooseToBookActivity2.class);
			intent.putExtra("lineBaseId", commuterTicket.getLineBaseId());
			intent.putExtra("slineId", commuterTicket.getSlineId());
			break;
		case "city_line":// 城际班线
			if (intercityTicket == null) return;
			intent = new Intent(context, OverlanderChooseToBookActivity.class);
			intent.putExtra("lineId", intercityTicket.getLineId());
			intent.putExtra("bstationId", intercityTicket.getBstationId());
			intent.putExtra("estationId", intercityTicket.getEstationId());
			break;
		default:// 其他班线
			if (transferTicket == null) return;
			intent = new Intent(context, SingleTranShipBookActivity.class);
			intent.putExtra("lineId", transferTicket.getLineBaseId());
			intent.putExtra("bstationId", transferTicket.getBstationId());
			intent.putExtra("estationId", transferTicket.getEstationId());
			break;
		}
		startActivity(intent);
	}

	/** 发车前倒计时：每秒减一秒，每过pollIntervalMs重新获取车票 */
	static class CountdownTask implements Runnable {
		private final TicketDetailsActivity host;

		CountdownTask(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			// Returning without reposting ends the chain once a reply moves the ticket out of not
			// departed. countdownRunning is not cleared here.
			if (host.state != STATE_NOT_DEPARTURE) return;
			host.timeDiff -= 1000;
			// When timeDiff is a whole number of minutes, as with 3,600,000, this is true every 60
			// ticks: 3,540,000 comes after 60 seconds.
			if (host.timeDiff % host.pollIntervalMs == 0) {
				// The reply reruns updateTicketState, which may change state and so stop this
				// chain.
				host.requestTicketData();
			}
			// The handler is null after onDestroy, which ends the chain.
			if (host.countdownHandler != null) {
				host.countdownHandler.postDelayed(this, 1000);
			}
		}
	}

	/** 检票中：车牌号每500毫秒显示/隐藏一次，方便找车 */
	static class LocationPollTask implements Runnable {
		private final TicketDetailsActivity host;

		LocationPollTask(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			// Flipping every 500 ms gives one blink per second, shown and hidden half a second
			// each.
			host.showDetail = !host.showDetail;
			host.busNumber.setVisibility(host.showDetail ? View.VISIBLE : View.INVISIBLE);
			// After stopLocationPolling the handler is null and the blinking stops; the last
			// visibility set stays.
			if (host.locationHandler != null) {
				host.locationHandler.postDelayed(this, 500);
			}
		}
	}

	/** 换乘车牌号布局完成后，宽度不小于高度 */
	static class TransferIconPostTask implements Runnable {
		private final TicketDetailsActivity host;

		TransferIconPostTask(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void run() {
			// Setting the minimum width to the measured height keeps the label at least square.
			host.busNumber.setMinWidth(host.busNumber.getHeight());
		}
	}

	static class UpLayoutClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		UpLayoutClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The station name is passed so the map selects that station.
			host.showOnMap(host.upStation.getText().toString());
		}
	}

	static class DownLayoutClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		DownLayoutClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.showOnMap(host.downStation.getText().toString());
		}
	}

	/** 底部按钮：查看线路详情/车辆位置打开地图，再次购票打开购票页 */
	static class HandleClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		HandleClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the label set by refreshView. booking_ticket, shown in the refunded,
			// used and reset states, books again; any other label opens the map with no station
			// selected.
			String text = host.handleButton.getText().toString();
			if (text.equals(host.getString(R.string.booking_ticket))) {
				host.bookAgain();
			} else {
				host.showOnMap(null);
			}
		}
	}

	/** 右侧标题：退票/改签打开对话框，评价打开评价页 */
	static class RightTitleClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		RightTitleClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The label comes from refreshView, so changing those strings changes which action
			// runs here.
			String text = host.rightTitle.getText().toString();
			if (text.equals(host.getString(R.string.ticket_refund_rebook))) {
				// The dialog was built in initViews, so it is never null here.
				host.refundDialog.show();
			} else if (text.equals(host.getString(R.string.evaluation))) {
				Intent intent = new Intent(host, EvaluationActivity.class);
				intent.putExtra("orderNo", host.eticket.getOrderNo());
				intent.putExtra("lineClassId", host.eticket.getClassId());
				host.startActivity(intent);
			}
		}
	}

	/** 退票：退票页读订单号(a3)和票价(a4) */
	static class RefundClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		RefundClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes first, even when the detail bean is still missing.
			host.dismissRefundDialog();
			if (host.commuterTicket == null) return;
			host.eticket.setA3(host.eticket.getOrderNo());
			// Order number and price are written onto the same EticketBean that is then put into
			// the intent for the refund screen.
			host.eticket.setA4(host.commuterTicket.getPrice());
			Intent intent = new Intent(host, BusTicketRefundActivity.class);
			intent.putExtra("localId", host.commuterTicket.getLocalId());
			intent.putExtra("EticketBean", host.eticket);
			// The reply arrives in onActivityResult as REQUEST_REFUND.
			host.startActivityForResult(intent, REQUEST_REFUND);
		}
	}

	static class RebookClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		RebookClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.dismissRefundDialog();
			if (host.commuterTicket == null) return;
			Intent intent = new Intent(host, BusRebookActivity.class);
			intent.putExtra("orderNo", host.eticket.getOrderNo());
			intent.putExtra("localId", host.commuterTicket.getLocalId());
			// The reply arrives in onActivityResult as REQUEST_REBOOK, carrying the new class id.
			host.startActivityForResult(intent, REQUEST_REBOOK);
		}
	}

	static class DialogCloseClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		DialogCloseClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.dismissRefundDialog();
		}
	}

	/** 记名附加项：打开它的链接 */
	static class NamingClickListener implements View.OnClickListener {
		private final TicketDetailsActivity host;

		NamingClickListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Without a bean or a link the tap does nothing.
			if (host.commuterTicket == null || StringUtils.isEmpty(host.commuterTicket.getUrlLink())) return;
			HomePageAdcolumnBean bean = new HomePageAdcolumnBean();
			// The link is wrapped in a HomePageAdcolumnBean, the extra HomePagerAdContentActivity
			// reads.
			bean.setLink(host.commuterTicket.getUrlLink());
			Intent intent = new Intent(host, HomePagerAdContentActivity.class);
			intent.putExtra("HomePageAdcolumnBean", bean);
			host.startActivity(intent);
		}
	}

	/** 记名附加项图标加载完成后显示 */
	static class NamingImageLoadListener extends SimpleImageLoadingListener {
		private final TicketDetailsActivity host;

		NamingImageLoadListener(TicketDetailsActivity host) {
			this.host = host;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the icon as it was.
			if (loadedImage != null) {
				host.namingIcon.setImageBitmap(loadedImage);
			}
		}
	}

	/** 公共数据加载完：以服务器时间为当前时间（没有时用本机日期），再请求车票 */
	static class TicketDataCallback implements LineDataLoader.DataListener {
		private final TicketDetailsActivity host;

		TicketDataCallback(TicketDetailsActivity host, TicketDataLoader loader) {
			this.host = host;
		}

		@Override
		public void completeLoadData() {
			MetaDataBean metaData = new LineDataLoader().getMetaData(host);
			// The server time is used when present. Otherwise only the local date is set, which
			// disables the same-day time check in checkDepartureTime.
			if (metaData != null && StringUtils.isNotEmpty(metaData.getNow())) {
				host.currentDate = metaData.getNow();
			} else {
				host.updateCurrentDate();
			}
			// Only after currentDate is set does the detail request go out, since the state checks
			// in its reply depend on that value.
			host.requestTicketData();
		}
	}

	/** 车票详情的回复：status "1" 时 result 为车票详情，"5" 未登录，其他显示 message */
	abstract static class DetailResponseHandler extends MyAsyncHttpResponseHandler {
		final TicketDetailsActivity host;

		DetailResponseHandler(TicketDetailsActivity host, Context context, boolean isShow) {
			super(context, isShow);
			this.host = host;
		}

		abstract void onTicket(JSONObject json);

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The base handler is called first; pCallbackValue, read below, is inherited from
			// MyAsyncHttpResponseHandler.
			super.onSuccess(statusCode, headers, responseBody);
			// A reply that arrives after the screen finishes, or with an empty body, is ignored.
			if (host.isFinish || StringUtils.isEmpty(pCallbackValue)) return;
			JSONObject json = JSON.parseObject(pCallbackValue);
			if ("1".equals(json.getString("status"))) {
				// onTicket must store the bean before updateTicketState, which reads it for the
				// current lineType.
				onTicket(json);
				host.updateTicketState();
			} else if ("5".equals(json.getString("status"))) {
				// Status "5" opens login; a successful login returns under REQUEST_LOGIN and
				// reloads.
				host.gotoLogin();
			} else {
				// Any other status shows the server's message and leaves the screen as it was.
				ToastUtil.doToast(host, json.getString("message"));
			}
		}
	}

	static class TicketResponseHandler extends DetailResponseHandler {
		TicketResponseHandler(TicketDetailsActivity host, Context context, boolean isShow) {
			super(host, context, isShow);
		}

		@Override
		void onTicket(JSONObject json) {
			// The "result" object replaces any earlier commuter bean, such as one from before a
			// refund or rebook.
			host.commuterTicket = json.getObject("result", CommuterLineTicketDetailBean.class);
		}
	}

	static class IntercityTicketResponseHandler extends DetailResponseHandler {
		IntercityTicketResponseHandler(TicketDetailsActivity host, Context context, boolean isShow) {
			super(host, context, isShow);
		}

		@Override
		void onTicket(JSONObject json) {
			// The "result" object replaces any earlier intercity bean.
			host.intercityTicket = json.getObject("result", IntercityLineTicketDetailBean.class);
		}
	}

	static class TranshipTicketResponseHandler extends DetailResponseHandler {
		TranshipTicketResponseHandler(TicketDetailsActivity host, Context context, boolean isShow) {
			super(host, context, isShow);
		}

		@Override
		void onTicket(JSONObject json) {
			// The "result" object replaces any earlier transfer bean, which every lineType other
			// than work_line and city_line reads.
			host.transferTicket = json.getObject("result", TransferTicketDetailBean.class);
		}
	}
}
