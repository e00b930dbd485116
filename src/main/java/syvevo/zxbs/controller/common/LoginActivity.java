/*
 * Runs phone-number sign-in with an SMS code. Typing at least 6 characters slides in the get-code
 * button. Tapping it asks the server to text a code, starts a 90-second countdown, saves the
 * number and time in the "check" preferences, locks the phone field and slides up the code grid.
 * Reopening the screen within those 90 seconds resumes the countdown. Filling the grid posts the
 * number and code to login, and the returned state picks an error toast or, on success, stores the
 * user, restarts the net service and leaves for a screen chosen by the starting extra and the
 * login.properties asset.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.controller.charteredBus.MyCharteredBusActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.utils.RegisterJpushAlias;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.TimeCount;
import syvevo.zxbs.utils.Utils;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.GridPasswordView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

/**
 * 登陆注册页面：手机号 + 短信验证码登录
 */
public class LoginActivity extends BaseActivity {
	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;
	private SyvevoEditTextView edtTele;
	private TextView btnCode;

	private int edW;
	private int btnW;
	private LinearLayout ll_bottom;

	/**
	 * True while the get-code button sits off to the right and the phone field is at full width.
	 * The show and hide animations flip it, so each one runs once per change and not on every
	 * keystroke.
	 */
	private boolean isLeft;
	private TimeCount timeCount;
	/**
	 * Name of the screen that opened login, taken from the "EnrollOnlineActivity" extra. It may be
	 * null, and handleLogined matches it to pick where to go after success.
	 */
	private String flag;
	private GridPasswordView grid_code;
	private LinearLayout ll_privacy;

	/**
	 * The "check" preferences store. Both the countdown restore and the saved user fields read and
	 * write it, so initData must run before any click or response handler uses it.
	 */
	private SharedPreferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		isLeft = true;
		flag = getIntent().getStringExtra("EnrollOnlineActivity");
		initView();
		initData();
		initEvent();
		// Empties the persistent cookie store every time the screen is created.
		clear();
	}

	private void initData() {
		preferences = getSharedPreferences("check", MODE_PRIVATE);
		// Marks the user as logged out. Only initUserData sets it back to false after a successful
		// login.
		SharPreferenceTool.putValue(preferences, "notLogin", true);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edtTele.getLayoutParams();
		// The field starts at screen width minus 20dp. edW keeps that full width for the hide
		// animation, and btnW is how far the show animation narrows the field.
		params.width = (int) (ScreenUtil.getWidth(this) - DensityUtils.dip2px(this, 20));
		btnW = DensityUtils.dip2px(this, 70);
		edW = (int) (ScreenUtil.getWidth(this) - DensityUtils.dip2px(this, 20));

		String lastLoginTele = SharPreferenceTool.getValue(preferences, "lastLoginTele");
		if (lastLoginTele != null && !"".equals(lastLoginTele)) {
			// Worked example: a code requested at T ms stores T, so lastLoginTime is T/1000 + 90
			// seconds. Reopening 30 s later leaves 60, which passes 0 < 60 < 90, and the countdown
			// resumes for 60000 ms. Reopening 100 s later leaves -10, so the saved number is
			// cleared instead.
			long currMill = System.currentTimeMillis() / 1000;
			long lastLoginTime = (SharPreferenceTool.getLongValue(preferences, "lastLoginTime") / 1000) + 90;
			if (lastLoginTime - currMill > 0 && (lastLoginTime - currMill) < 90 ) {
				timeCount = new TimeCount(this, (lastLoginTime - currMill) * 1000, 1000);
				timeCount.setHandle(handler);
				edtTele.setText(lastLoginTele);
				timeCount.initView(btnCode);
				timeCount.start();
				btnCode.setVisibility(View.VISIBLE);
				if (isLeft)
					showGetCodeButtonAnimation();
				// Sends message 1 after 500 ms to lock the phone field and raise the code panel,
				// the same state a fresh code request leaves.
				handler.sendMessageDelayed(handler.obtainMessage(1), 500);
			} else {
				SharPreferenceTool.putValue(preferences, "lastLoginTele", null);
			}
		}
		// 关闭正在运行的网络服务
		boolean isWork = Utils.isServiceWork(this, "syvevo.zxbs.service.NetService");
		if(isWork){
			Intent serviceInte = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
			stopService(serviceInte);
		}
	}

	private void initView() {
		initTopBar();
		edtTele = (SyvevoEditTextView) findViewById(R.id.et_tele);
		btnCode = (TextView) findViewById(R.id.btn_code);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_privacy = (LinearLayout) findViewById(R.id.ll_privacy);
		grid_code = (GridPasswordView) findViewById(R.id.grid_code);
		grid_code.togglePasswordVisibility();// 显示密码
	}

	private void initTopBar() {
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title.setText(getResources().getString(R.string.verify_moble));
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		edtTele.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Six or more characters bring in the get-code button; fewer, or an empty field,
				// send it back. The isLeft checks keep a running animation from restarting on each
				// keystroke.
				String text = edtTele.getText().toString();
				if (text != null && !"".equals(text)) {
					if (text.length() >= 6) {
						btnCode.setVisibility(View.VISIBLE);
						if (isLeft)
							showGetCodeButtonAnimation();
					}else{
						if(!isLeft)
							hideCodeButtonAnimation();
					}
				} else {
					if(!isLeft)
						hideCodeButtonAnimation();
				}
			}
		});

		grid_code.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onMaxLength(String code) {
				// Fires once the grid holds a full-length code, so the login request needs no
				// separate submit button.
				loginWithSMSCode(code);
			}

			@Override
			public void onChanged(String psw) {
				
			}
		});

		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If isNetWorkConnected returns false, the tap does nothing.
				boolean netConnect = isNetWorkConnected(false);
				if (netConnect) {
					String tel = edtTele.getText().toString();
					getLoginSMSCode(tel);
					// The number and the time in milliseconds are saved before any reply arrives,
					// so initData can resume the countdown even if the app is closed meanwhile.
					SharPreferenceTool.putValue(preferences, "lastLoginTele", tel);
					long currMill = System.currentTimeMillis();
					SharPreferenceTool.putValue(preferences, "lastLoginTime", currMill);
					// 90000 ms in 1000 ms ticks. This must match the 90-second window that
					// initData checks.
					timeCount = new TimeCount(LoginActivity.this, 90000, 1000);
					timeCount.setHandle(handler);
					timeCount.initView(btnCode);
					timeCount.start();
					// Locking the number keeps the code that is typed tied to the number it was
					// sent to.
					edtTele.setEnabled(false);
					edtTele.setFocusable(false);
					// Raises the panel only when it is not already showing. Handler case 1 applies
					// the same check, so the panel never slides up twice.
					if(!(ll_bottom.isShown() && ll_bottom.getVisibility() != View.INVISIBLE)){
						ll_bottom.setVisibility(View.VISIBLE);
						showInputSMSCodeViewAnimation();
					}
				}
			}
		});
		
		
		ll_privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, UseTermsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 * Message 0 unlocks the phone field, 1 locks it and shows the code panel, and 3 toggles the
	 * keyboard.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				edtTele.setEnabled(true);
				edtTele.setFocusableInTouchMode(true);
				edtTele.setFocusable(true);
				break;
			case 1:
				edtTele.setEnabled(false);
				edtTele.setFocusable(false);

				if(!(ll_bottom.isShown() && ll_bottom.getVisibility() != View.INVISIBLE)){
					ll_bottom.setVisibility(View.VISIBLE);
					showInputSMSCodeViewAnimation();
				}
				break;
			case 3:
				// Message 3 is posted 800 ms into the 1-second panel slide, so the keyboard
				// appears as the panel arrives.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 显示或者隐藏输入法
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		}

	};

	
	private void showInputSMSCodeViewAnimation(){
		// Slides the panel up from the bottom edge of the screen to its laid-out Y position over
		// one second.
		ObjectAnimator transition = ObjectAnimator.ofFloat(ll_bottom, "Y", ScreenUtil.getHight(this),ll_bottom.getY());
		transition.setDuration(1000).start();
		handler.sendMessageDelayed(handler.obtainMessage(3), 800);
	}
	/**
	 * 显示获取验证码按钮，缩短输入框
	 */
	private void showGetCodeButtonAnimation(){
		// The button starts btnW plus 10dp to the right and moves to 0 while the field narrows to
		// edW - btnW. With 3 px per dp that is 240 px of travel, and the field narrows by 210 px.
		int tv_x = btnW + DensityUtils.dip2px(this, 10);
		ObjectAnimator transitionLeft = ObjectAnimator.ofInt(btnCode, "translationX", tv_x,0);

		transitionLeft.setDuration(500);
		transitionLeft.start();

		//edit 宽度
		ViewWrapper wrapper = new ViewWrapper(edtTele);
		ObjectAnimator.ofInt(wrapper, "width", edW - btnW).setDuration(500).start();
		isLeft = false;
	}
	
	/**
	 * 隐藏获取验证码按钮，恢复输入框宽度
	 */
	private void hideCodeButtonAnimation() {
		int tv_x = btnW + DensityUtils.dip2px(this, 10);

		ObjectAnimator transitionRight = ObjectAnimator.ofInt(btnCode, "translationX", 0, tv_x);
		transitionRight.setDuration(500);
		transitionRight.start();
		//edit 宽度
		ViewWrapper wrapper = new ViewWrapper(edtTele);
		ObjectAnimator.ofInt(wrapper, "width", edW).setDuration(500).start();
		isLeft = true;
	}

	/**
	 * edittext 拓展动画效果
	 */
	private static class ViewWrapper {
		private View mTarget;

		public ViewWrapper(View target) {
			mTarget = target;
		}

		public int getWidth() {
			return mTarget.getLayoutParams().width;
		}

		public void setWidth(int width) {
			mTarget.getLayoutParams().width = width;
			mTarget.requestLayout();
		}
	}
	/**
	 * 获取验证码
	 * @param tel
	 */
	private void getLoginSMSCode(String tel) {
		// The reply goes only to the base handler's onSuccess. Nothing here reads it, and the
		// countdown has already started either way.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/sendCommenMsg.action", params,
				new MyAsyncHttpResponseHandler(LoginActivity.this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
					}
				});
	}

	/***
	 * 根据用户输入的手机号和验证码，进行验证登录
	 */
	public void loginWithSMSCode(String code) {
		String userName = edtTele.getText().toString();
		// An empty phone field only shows a toast, and the code stays in the grid.
		if (userName != null && !"".equals(userName)) {
			loginWithCode(userName,code);
		} else {
			ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.account_not_null));
		}
	}

	/**
	 * 根据手机号，验证码登录
	 * @param userName
	 * @param code
	 */
	private void loginWithCode(String userName, String code) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("mobile", userName);
		params.put("terminal", "1");
		params.put("code", code);
		// The server reply is handled only through pCallbackValue, which is read after
		// super.onSuccess. A parse failure is printed and shows no toast.
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/login.action", params,
				new MyAsyncHttpResponseHandler(LoginActivity.this, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								UserInfoModel infoModel = JsonUtils.jsonToEntity((pCallbackValue), UserInfoModel.class);
								handleGoto(infoModel);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	
	private String getCookieText() {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(LoginActivity.this);
		List<Cookie> cookies = myCookieStore.getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		return sb.toString();
	}
	
	private void clear(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(LoginActivity.this);
		myCookieStore.clear();
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			// Cancels the countdown and drops the pending delayed messages 1 and 3 so none of them
			// touches views after the activity is gone.
			timeCount.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 *  全局控制用户信息
	 * @param infoModel
	 */
	private void initUserData(UserInfoModel infoModel){
		Intent netService = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
		// Restarts the net service that initData stopped.
		startService(netService);
		
        // The model goes into the global IApplication.userInfor and its fields go into "check",
        // following the A-field key in the comment on handleGoto.
        IApplication.userInfor = infoModel;
        SharPreferenceTool.putValue(preferences, "userName", infoModel.getA6());
		// The password is not kept on the device; one an earlier login saved is cleared.
		SharPreferenceTool.putValue(preferences, "password", null);
        SharPreferenceTool.putValue(preferences, "userId", infoModel.getA2());
        SharPreferenceTool.putValue(preferences, "nickName", infoModel.getA4());
        SharPreferenceTool.putValue(preferences, "gender", infoModel.getA5());
        SharPreferenceTool.putValue(preferences, "echoId", infoModel.getA3());
        SharPreferenceTool.putValue(preferences, "rmdSwitch",infoModel.getA13());
        SharPreferenceTool.putValue(preferences, "imId",infoModel.getA12());
        SharPreferenceTool.putValue(preferences, "state",infoModel.getA1());
        // Marks the user as logged in, reversing the flag set in initData.
        SharPreferenceTool.putValue(preferences, "notLogin", false);
        RegisterJpushAlias alias = new RegisterJpushAlias(this);
        // Registers the account field A6 as the push alias, read back from the global that was
        // just set.
        alias.sendMessage(IApplication.userInfor.getA6());  // 注册JPush别名
	}
	/**
	 * 处理登录结果 0 登录成功 1用户不存在 2密码错误 3帐号禁用 4黑名单 6验证码失效 7验证码错误
	 * A1:状态码 A2:用户id  A3:回声ID  A4:昵称   A6:  帐号  A5:性别   A8:密码  A12:IMID  A13:推荐开关
	 * @param infoModel
	 */
	private void handleGoto(UserInfoModel infoModel){
		if (infoModel != null){
			String state = infoModel.getA1();
			try {
				// A null or non-numeric state makes parseInt throw, which ends in the
				// data-exception toast. Codes 5 and above 7 fall to default and show nothing.
				int key = Integer.parseInt(state);
			 	switch (key) {
				case 0:
					// Clears the saved number so the next visit to this screen does not resume an
					// old countdown.
					SharPreferenceTool.putValue(preferences, "lastLoginTele", null);
					initUserData(infoModel);
					handleLogined();
					break;
				case 1:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.user_not_exist));
					break;
				case 2:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.wrong_pwd));
					break;
				case 3:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.account_forbidden_to_use));
					break;
				case 4:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.user_be_added_to_blacklist));
					break;
				case 6:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.invalid_code));
					break;
				case 7:
					ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.error_code));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ToastUtil.doToast(LoginActivity.this, getResources().getString(R.string.data_exception));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 登录成功后跳转
	 */
	private void handleLogined() {
		try {
			// Uses substring matching: a flag found inside the "finish" property just closes the
			// screen, one found inside "finishSetResult" also returns RESULT_OK, and
			// "CharteredBusStep1Activity" opens the chartered bus list. A null or unmatched flag
			// opens the main screen. If the properties cannot be read, the user stays on login.
			Properties properties = getProperties();
			String finish = properties.getProperty("finish");
			String finishSetResult = properties.getProperty("finishSetResult");
			if (finish != null && flag != null && finish.contains(flag)) {
				doFinish();
			} else if (finishSetResult != null && flag != null && finishSetResult.contains(flag)) {
				doSetResultFinish();
			} else if("CharteredBusStep1Activity".equals(flag)){
				
				Intent intent = new Intent(LoginActivity.this, MyCharteredBusActivity.class);
				startActivity(intent);
				doFinish();
			} else {
				Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
				startActivity(intent);
				doFinish();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Properties getProperties() throws IOException {
		Properties properties = new Properties();
		// Loads the asset through the class loader, and the finally block closes the stream
		// whether or not loading succeeds.
		InputStream in = getClass().getResourceAsStream("/assets/login.properties");
		try {
			properties.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return properties;
	}

	private void doFinish() {
		LoginActivity.this.finish();
	}

	private void doSetResultFinish() {
		// RESULT_OK is set before finishing so that it reaches the calling screen's result
		// callback.
		setResult(RESULT_OK);
		doFinish();
	}
}
