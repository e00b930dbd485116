/*
 * Base activity that registers each instance with the application, checks connectivity on creation
 * and listens for two broadcasts. An "IM_SERVICE_ACK_BUS" broadcast carrying a PtgMessageBean with
 * cmd 112, when the "isAlarm" preference is set, triggers a bus-position request. The reply either
 * fills and shows a stop dialog, when the app is in the foreground and this activity is shown, or
 * posts a local JPush notification from the activity held in sTopActivity. Push messages are
 * received only between onResume and onPause and become local notifications. It also hides the
 * soft keyboard when a touch lands outside the focused EditText, and offers window and status-bar
 * helpers.
 */
package syvevo.zxbs;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.beans.BaseBean;
import syvevo.zxbs.beans.OrderModel;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.controller.bus.RouteMapActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.PackageUtil;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity 所有的Activity都应该集成此类 该类用于 1.统计
 */
public class BaseActivity extends SwipeBackActivity {
	
	/** 网络请求标识 */
	public final static int NET_REQUEST_CODE = 11;
	// 退出应用用到的
	public LibApplication application = null;
	
	//*****************极光推送相关*************************//
	public static final String MESSAGE_RECEIVED_ACTION = " syvevo.zxbs.MESSAGE_RECEIVED_ACTION";
	/**
	 * Intent extra key for the push message text that MessageReceiver hands to makeJpushNotice.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Static, so it is shared by every instance: true from any activity's onResume until the next
	 * onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	/**
	 * Preferences named "check", mode 0 (private); the stop broadcast reads the "isAlarm" flag
	 * from them.
	 */
	private SharedPreferences preferences;
	
	// 停车报站数据监听
	private BaseBroadCast mBroadcastReceiver = null;
	/**
	 * Built once in onCreate by initCallStopDialog; the views below are looked up inside it.
	 */
	private Dialog dialog;
	private TextView tv_car_number;
	private TextView tv_station_1;
	private TextView tv_station_2;
	private TextView tv_station_3;
	private ImageView iv_cancel;
	/**
	 * Set from field "a4" of the latest bus-position reply, shown in the dialog and passed on to
	 * RouteMapActivity.
	 */
	private String carNumber;
	private TextView tv_get_location;
	private Activity act;
	/**
	 * Last stop content split on commas; split[0] is the line id, reused when opening the route
	 * map.
	 */
	private String[] split;
	
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * True while resumed; set true again one second after a pause if the screen is locked, so the
	 * stop dialog can still be shown.
	 */
	private boolean isShow=false;
	/** 最近一个进入前台的Activity，后台时只由它生成报站通知 */
	private static BaseActivity sTopActivity;
	public boolean isFinish;
	protected Context context;
	protected boolean destroyed;
	/** 新年主题（新年车标）与新年挂件，节日期间由子类打开 */
	protected boolean newYearTheme;
	protected boolean isNewYear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be a LibApplication.
		application = (LibApplication) getApplication();
		preferences = this.getSharedPreferences("check", 0);
		mSwipeBackLayout = getSwipeBackLayout();
		
		act = this;
		context = this;
		// 将每个Activity加入到队列中
		application.addAct(act);
		// 检测是否有网络，为ture则开启提示。
		isNetWorkConnected(true);
		// The stop receiver stays registered from here until onDestroy, unlike the push receiver,
		// which follows onResume and onPause.
		registerBroacast();
		// Must run before initEvents, which sets listeners on iv_cancel and tv_get_location; those
		// views stay null until the dialog is built.
		initCallStopDialog();
		initEvents();
		isFinish = false;
	}
	
	private void initEvents() {
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		
		tv_get_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(BaseActivity.this, RouteMapActivity.class);
				OrderModel orderModel = new OrderModel();
				// A stop message must have been parsed first; otherwise an empty OrderModel is
				// passed.
				if (split!=null&&split.length>0) {
					orderModel.setA8(split[0]);
					orderModel.setA11(carNumber);
				}
				intent.putExtra("orderModel", orderModel);
				startActivity(intent);
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		
		mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}
			
			@Override
			public void onEdgeTouch(int edgeFlag) {

			}
			
			@Override
			public void onScrollOverThreshold() {
			}
		});
		
	}

	private final static int VIBRATE_DURATION = 20;
    private void vibrate(long duration) {
        Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern {0, duration}: start at once and vibrate for duration ms; the -1 repeat index
        // plays it only once.
        long[] pattern = new long[] { 0, duration };
        mVibrator.vibrate(pattern, -1);
    }
	
	private void initCallStopDialog() {
		dialog = new Dialog(this,R.style.SyvevoDialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.call_stop_dialog_view);
		Window dialogWindow = dialog.getWindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is 85% of the screen width, e.g. 1080 px gives 918 px.
        lp.width = (int) (dm.widthPixels * 0.85);
        
        dialogWindow.setAttributes(lp);
        tv_car_number = (TextView) dialog.findViewById(R.id.tv_car_number);
        tv_station_1 = (TextView) dialog.findViewById(R.id.tv_station_1);
        tv_station_2 = (TextView) dialog.findViewById(R.id.tv_station_2);
        tv_station_3 = (TextView) dialog.findViewById(R.id.tv_station_3);
        iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        tv_get_location = (TextView) dialog.findViewById(R.id.tv_get_location);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		isShow = true;
		// The most recently resumed activity becomes the only one that posts stop notifications
		// while the app is in the background.
		sTopActivity = this;
		// A new receiver is created on every resume and unregistered in onPause, so push messages
		// are handled only while an activity is visible.
		registerMessageReceiver();
		if (!IApplication.isDbug) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		isShow = false;
		if (!IApplication.isDbug) {
			MobclickAgent.onPause(this);
		}
		unregisterReceiver(mMessageReceiver);
		Handler handler = new Handler();
		// After 1000 ms, a locked screen restores isShow, so a pause caused by locking does not
		// suppress the stop dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isLockScreen()) {
					isShow = true;
				}
			}
		},1000);
	}

	/**
	 * 检测是否有网络，如果有网络，有些网络请求就可以正常进行，
	 * 否则提示打开网络，无网络网络请求不继续进行。
	 */
	public boolean isNetWorkConnected(boolean ifToast) {
		// Returns false only when there is no active network; with ifToast set it also offers the
		// Wi-Fi settings, which are opened for result with NET_REQUEST_CODE.
		boolean b = true;
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null) {
			if(ifToast){
				// Failures while building the dialog are swallowed, and the return value is still
				// false.
				try{
					final DialogUtil dialogUtil = new DialogUtil(this,getResources().getString(R.string.net_connect_error), 
							getResources().getString(R.string.open_net_setting), 
							getResources().getString(R.string.cancel), 
							getResources().getString(R.string.bus_confirm));
					dialogUtil.show();
					dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {					
						@Override
						public void dialogSubmitCallback() {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							startActivityForResult(intent, NET_REQUEST_CODE);
						}
					});
					dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface(){
						@Override
						public void dialogCancelCallback() {
							dialogUtil.dismiss();
						}
					});
				} catch (Exception e) {
				}
			}
			
			b = false;
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFinish = true;
		destroyed = true;
		// Clear the static reference only if it still points here, so a newer activity's
		// registration survives.
		if (sTopActivity == this) {
			sTopActivity = null;
		}
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event always continues to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();      
		    if (isShouldHideInput(v, ev)) {
		    	InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        hideSoftInput(v.getWindowToken(),im);
		    }
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * True only when v is an EditText and the touch lies strictly outside its window bounds. A
	 * touch exactly on an edge counts as outside, and a null or non-EditText view gives false.
	 */
	private static boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {  
	        int[] l = { 0, 0 };
	        v.getLocationInWindow(l);
	        int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}
	
    private void hideSoftInput(IBinder token,InputMethodManager im) {
        // A null token means the view has no window, so there is nothing to hide.
        if (token != null) {
            im.hideSoftInputFromWindow(token,
            		InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
	//for receive customer msg from jpush server
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				// A single String argument selects the JSON overload, not the varargs one.
				makeJpushNotice(messge);
			}
		}
	}
	  
	  
	private void registerMessageReceiver() {
		// Replaces the previous instance, which onPause has already unregistered.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Only senders holding the JPUSH_MESSAGE permission (this app) can reach either receiver.
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	  
  private void registerBroacast() {
		IntentFilter myIntentFilter = new IntentFilter("IM_SERVICE_ACK_BUS");
		mBroadcastReceiver = new BaseBroadCast();
		myIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(mBroadcastReceiver, myIntentFilter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	private class BaseBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IM_SERVICE_ACK_BUS")) {
				BaseBean obj = (BaseBean) intent.getSerializableExtra("data");
				// 停车报站
				if (obj instanceof PtgMessageBean) {
					PtgMessageBean bean = (PtgMessageBean) obj;
					// Cmd 112 is a stop announcement. In the background only sTopActivity posts a
					// notification (flag 0), so every live activity's receiver does not post a
					// duplicate. In the foreground only shown activities open the dialog (flag 1).
					if (bean.getCmd() == 112) {
						boolean bValue = SharPreferenceTool.getBValue(preferences, "isAlarm");
						if (bValue) {
							boolean appForeground = PackageUtil.isAppForeground(BaseActivity.this);
							if (!appForeground) {
								if (sTopActivity == BaseActivity.this) {
									PtgMessageBean ptgMessageBean = (PtgMessageBean) obj;
									showCallStopView(ptgMessageBean,0);
								}
							}else {
								if (isShow) {
									PtgMessageBean ptgMessageBean = (PtgMessageBean) obj;
									showCallStopView(ptgMessageBean,1);
								}
							}
						}
					}
				}
			}
		}
	}
	
	//子类重写此方法，(刷新界面)
	public void receiveData(Object obj) {
		
	}
	
	//收到推送的通知消息
	private void makeJpushNotice(String infor) {
		JPushLocalNotification notice = new JPushLocalNotification();
		String msg = "";
		String title = "蓝天出行";
		if (infor!=null&&infor.length()>0) {
			try {
				JSONObject object = new JSONObject(infor);
				// optString returns "" for a missing key, so valid JSON without "a1" replaces the
				// default title with an empty one. If parsing fails, the default title and an
				// empty message are kept.
				title = object.optString("a1");
				msg = object.optString("a2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		notice.setContent(msg);
		notice.setTitle(title);
		notice.setExtras(infor);
		
		// The id comes from uptime truncated to int and is appended to the comma-separated
		// "msg_ids" list. For example, "123," becomes "123,456,", and an empty list becomes
		// "456,".
		int id = (int) SystemClock.uptimeMillis();
		SharedPreferences preferences = BaseActivity.this.getSharedPreferences("check",0);
		StringBuffer buffer = new StringBuffer();
		String ids = SharPreferenceTool.getValue(preferences, "msg_ids");
		if (ids!=null&&ids.length()!=0) {
			buffer.append(ids);
			SharPreferenceTool.putValue(preferences, "msg_ids",buffer.append(id+",").toString());
		}else {
			SharPreferenceTool.putValue(preferences, "msg_ids",buffer.append(id+",").toString());
		}
		
		notice.setNotificationId(id);
		JPushInterface.addLocalNotification(this, notice);
	}
	
	//本地生成停车报站通知
	private void makeJpushNotice(String...infor) {
		JPushLocalNotification notice = new JPushLocalNotification();
		String title = "蓝天出行报站";
		// Needs at least four arguments: index 0 is the stop reached, 1 the next stop, 3 the car
		// number; index 2 is not used. For example, ("A","B","C","X1") gives "X1，已到达：A，下一站:B".
		String msg = infor[3]+"，已到达："+infor[0]+"，下一站:"+infor[1];
		notice.setContent(msg);
		notice.setTitle(title);
		String js = "{'a6':'4'}";
		notice.setExtras(js);
		
		int id = (int) SystemClock.uptimeMillis();
		
		notice.setNotificationId(id);
		JPushInterface.addLocalNotification(this, notice);
	}
	
	/**获取车牌号 **/
	private void showCallStopView(PtgMessageBean ptgMessageBean, int flag) {
		if (ptgMessageBean!=null) {
			String contnet = ptgMessageBean.getContent();
			int type = ptgMessageBean.getMsgType();
			if (type==0) {
				if (!StringUtils.isEmpty(contnet)) {
					split = contnet.split(",");
					if (split!=null&&split.length==2) {
						this.doGetBusPosition(split[0],split[1],flag);
					}
				}
			}
		}
	}
	
	// 获取小巴位置信息
	private void doGetBusPosition(String lineId, String stationId, final int flag) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineId", lineId);
		params.put("stationId", stationId);
		client.post(LibApplication.SERVER_URL + "/app_lineInfo/getBusPosition.action", params,
				new MyAsyncHttpResponseHandler(BaseActivity.this, false) {					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// super.onSuccess is called first so that pCallbackValue holds the reply
						// text read below.
						super.onSuccess(statusCode, headers, responseBody);
						boolean empty = StringUtils.isEmpty(pCallbackValue);
						try {
							if (!empty) {
								JSONObject jsonObject = new JSONObject(pCallbackValue);
								String a1 = jsonObject.optString("a1");
								String a2 = jsonObject.optString("a2");
								String a3 = jsonObject.optString("a3");
								 // Assigned for both flags, so the route-map button later uses the
								 // latest car number.
								 carNumber = jsonObject.optString("a4");
								if (flag==1) {
									tv_station_1.setText(a1);
									tv_station_2.setText(a2);
									tv_station_3.setText(a3);
									tv_car_number.setText(carNumber);
									// Skips showing when the dialog is already up or the activity
									// is finishing or destroyed, since a dialog cannot be shown on
									// a dead activity's window.
									if (dialog!=null&&!dialog.isShowing()&&!BaseActivity.this.isFinishing()&&!BaseActivity.this.destroyed) {
										dialog.show();
									}
									PackageUtil.Vibrate(BaseActivity.this, 1000 );
								}else if (flag==0) {
									// Four strings select the varargs overload: stop reached, next
									// stop, a3, car number.
									makeJpushNotice(a1,a2,a3,carNumber);
								}
								
							}
						} catch (JSONException e) {
						}
					}
		});
	}
	
	private Boolean isLockScreen() {
		String Context = KEYGUARD_SERVICE;
		KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context);
		// True while the keyguard restricts input, i.e. the screen is locked.
		boolean inKeyguardRestrictedInputMode = mKeyguardManager.inKeyguardRestrictedInputMode();
		return inKeyguardRestrictedInputMode;
		
	}
	
	/** 窗口设置：fullScreen 为 true 时全屏（不显示状态栏） */
	public void setupWindow(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** 同 initStatusBar */
	public void setupStatusBar() {
		initStatusBar();
	}

	/** 4.4 及以上状态栏透明，页面画到状态栏下 */
	protected void initStatusBar() {
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** 透明状态栏；translucentNavigation 为 true 时导航栏也透明 */
	protected void initWindowStyle(boolean translucentNavigation) {
		initStatusBar();
		if (translucentNavigation && android.os.Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/** 城市为 "all" 或当前选择的城市 */
	protected boolean isCurrentCity(String cityName) {
		// && binds tighter than ||: true for "all", or when current_city is non-empty and equals
		// cityName.
		return "all".equals(cityName) || StringUtils.isNotEmpty(application.current_city)
				&& application.current_city.equals(cityName);
	}

	public class ComeBackListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// The swipe-back zone is the left fifth of the screen, e.g. 1080 px gives 216 px.
			width = width / 5;
			float touch_x = event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// On release with 0 < x <= width, the activity is removed from the application
				// list and finished. The listener returns false, so the touch is never consumed.
				if ((touch_x <= width) && (touch_x > 0)) {
					application.removeAct(act);
					finish();
				}
				break;
			}
			return false;
		}
	}
}
