/*
 * Runs the referral-reward screen: it checks that the feature is on, loads the reward rules and
 * coupon amount, and lets the user share an invite link to WeChat friends or Moments, or open a
 * QR-code scan screen. Without a logged-in user, or when the server answers "-2", it starts
 * LoginActivity; the request code records which request to repeat after login. getRecommendSwitch
 * comes first, and only a "1" answer leads to getRecommendRole, which fills the HTML rules, the
 * coupon amount and the share content. A "0" switch or a "-1" rule or coupon answer shows a dialog
 * that closes the screen on confirm.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.SharesContentModel;
import syvevo.zxbs.utils.ConfigSharesPlatforms;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐有奖
 */
public class RecommendActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private TextView tv_value;
	private FrameLayout layout_middle;
	private LinearLayout layout_wechat;
	private LinearLayout layout_wxcircle;
	private LinearLayout layout_code;
	private UMSocialService mController;
	private LinearLayout layout_scroll,layout_webv;
	/**
	 * Login started before or during the switch check; a successful login repeats
	 * getRecommendSwitch.
	 */
	private final static int LOGIN_REQUEST_CODE1 = 1;
	/**
	 * Login started from the rule request; a successful login repeats only getRecommendRole.
	 */
	private final static int LOGIN_REQUEST_CODE2 = 2;
	private WebView wbv_role;
	/**
	 * Stays null until the rule response carries a coupon amount other than "-1", so the scan
	 * screen gets null if it is opened earlier.
	 */
	protected String couponValue=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
		initData();
		initEvent();
		if (IApplication.userInfor != null) {
			getRecommendSwitch();
		} else {
			Intent intent = new Intent(RecommendActivity.this,
					LoginActivity.class);
			intent.putExtra("EnrollOnlineActivity", "RecommendActivity");
			startActivityForResult(intent, LOGIN_REQUEST_CODE1);
		}

	}

	private void initData() {
		// mController must exist before any share click, because performShare posts through it.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * 获得控件实例
	 */
	private void initView() {
		initTopBar();
		tv_value = (TextView) findViewById(R.id.tv_value);
		layout_scroll = (LinearLayout) findViewById(R.id.layout_scroll);
		layout_webv = (LinearLayout) findViewById(R.id.layout_webv);
		layout_code = (LinearLayout) findViewById(R.id.layout_code);
		// 初始化webview
		wbv_role = new WebView(this) {
			@Override
			protected void onSizeChanged(int w, int h, int ow, int oh) {
				super.onSizeChanged(w, h, ow, oh);
			}
		};
		// Colour 0 is fully transparent, so the layout behind shows through the rule HTML.
		wbv_role.setBackgroundColor(0); // 设置背景色
		// Layer type 1 is View.LAYER_TYPE_SOFTWARE, which renders this WebView without hardware
		// acceleration.
		wbv_role.setLayerType(1, null);
		layout_webv.addView(wbv_role);
		layout_middle = (FrameLayout) findViewById(R.id.layout_middle);
		layout_wechat = (LinearLayout) findViewById(R.id.layout_wechat);
		layout_wxcircle = (LinearLayout) findViewById(R.id.layout_wxcircle);
		LinearLayout.LayoutParams fram_params = (LinearLayout.LayoutParams) layout_middle
				.getLayoutParams();
		// The middle frame is set to 75% of the screen height; on a 1920px-tall screen that is
		// 1440px. The params object is changed in place during onCreate, before the first layout
		// pass.
		fram_params.height = (int) (ScreenUtil.getHight(RecommendActivity.this) * 0.75);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		// 标题栏图标
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		// 中间显示标题栏
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.rmd_text));
	}

	/**
	 * 标题栏返回监听
	 */
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		// 分享微信好友监听
		layout_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performShare(SHARE_MEDIA.WEIXIN);
				MobclickAgent.onEvent(RecommendActivity.this, "share_weixin",
						"share_weixin");
			}
		});
		// 分享微信朋友圈监听
		layout_wxcircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				MobclickAgent.onEvent(RecommendActivity.this,
						"share_weixin_circle", "share_weixin_circle");
			}
		});
		// 扫码监听
		layout_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendActivity.this,
						ScanQRCodeActivity.class);
				intent.putExtra("couponValue",couponValue);
				startActivity(intent);
				MobclickAgent.onEvent(RecommendActivity.this, "invite_scan_QR_code",
						"invite_scan_QR_code");
			}
		});

	}
	/**
	 * 配置微信分享
	 */
	private void configShares(String money){
		// The title is built as share_title1 + amount + share_title2, for example "…" + "20" +
		// "…".
		String title = getResources().getString(R.string.share_title1 )+ money+getResources().getString(R.string.share_title2 );
		String content = getResources().getString(R.string.share_content );
		// With no logged-in user the URL ends in "telephone=" with no value.
		String tele ="";
		if (IApplication.userInfor != null) {
			tele = IApplication.userInfor.getA6();
		}
		String wx_url =LibApplication.SERVER_URL
			+ "/app_recommendAward/recommendAwardShare.action?telephone="+tele;
			
		// 微信分享
		SharesContentModel wx_model = new SharesContentModel();
		wx_model.setTitle(title);
		wx_model.setContent(content);
		wx_model.setTargetUrl(wx_url);
		// 朋友圈分享
		SharesContentModel wxCircle_model = new SharesContentModel();
		wxCircle_model.setTitle(title);
		wxCircle_model.setContent(content);
		wxCircle_model.setTargetUrl(wx_url);
		ConfigSharesPlatforms sharesPlatforms = new ConfigSharesPlatforms(
				RecommendActivity.this);
		sharesPlatforms.setWx_model(wx_model);
		sharesPlatforms.setWxCircle_model(wxCircle_model);
		// Applies both models to mController, so later postShare calls use this content.
		sharesPlatforms.initPlatForms(mController);
	}
	/**
	 * 执行微信分享
	 */
	private void performShare(SHARE_MEDIA platform) {
		// Both listener callbacks are empty, so the outcome of a share is not acted on.
		mController.postShare(RecommendActivity.this, platform,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}
	
	/**
	 * 获取推荐有奖规则
	 */
	private void getRecommendRole() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL+"/app_recommendAward/getRecommendAwardRole.action";
		client.post(url, new MyAsyncHttpResponseHandler(RecommendActivity.this,
				true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (pCallbackValue != null) {
					try {
						JSONObject object = new JSONObject(pCallbackValue);
						// "a1" carries either a status code ("-2" or "-1") or the rule HTML
						// itself; getString throws when it is missing.
						String roleHtml = object.getString("a1");
						if ("-2".equals(roleHtml)) {
							Intent intent = new Intent(RecommendActivity.this,
									LoginActivity.class);
							intent.putExtra("EnrollOnlineActivity",
									"RecommendActivity");
							// Uses the second request code so that after login only the rules are
							// fetched again, not the switch.
							startActivityForResult(intent, LOGIN_REQUEST_CODE2);
						} else if("-1".equals(roleHtml)){
							showDialog();
						}else{
							layout_scroll.setVisibility(View.VISIBLE);
							// The HTML string is loaded with an empty base URL and history URL.
							wbv_role.loadDataWithBaseURL("", roleHtml,
									"text/html", "utf-8", "");
							// If "a2" is missing, the JSONException is caught after the rules are
							// already shown, so the coupon and share content stay unset.
							String couponMoney=object.getString("a2");
							// A "-1" coupon hides the content and shows the closing dialog;
							// configShares still runs after this branch.
							if ("-1".equals(couponMoney)) {
								layout_scroll.setVisibility(View.GONE);
								showDialog();
							}else{
								// Saved for the scan button, which passes it to
								// ScanQRCodeActivity.
								couponValue=couponMoney;
								layout_scroll.setVisibility(View.VISIBLE);
								tv_value.setText(couponMoney
										+ getResources().getString(
												R.string.yuan_text));
							}
							//配置微信分享
							configShares(couponMoney);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.doToast(RecommendActivity.this, getResources()
							.getString(R.string.data_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	
	/**
	 * 获取推荐有奖开关
	 */
	private void getRecommendSwitch() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL+"/app_recommendAward/getRecommendAwardSwitch.action";
		client.post(url, new MyAsyncHttpResponseHandler(RecommendActivity.this,
				true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (pCallbackValue != null) {
					try {
						JSONObject object = new JSONObject(pCallbackValue);
						// optString returns "" for a missing key, which matches none of the
						// branches, so nothing further happens.
						String switchState = object.optString("a1");
						if ("-2".equals(switchState)) {
							Intent intent = new Intent(RecommendActivity.this,
									LoginActivity.class);
							intent.putExtra("EnrollOnlineActivity",
									"RecommendActivity");
							startActivityForResult(intent, LOGIN_REQUEST_CODE1);
						} else if ("0".equals(switchState)) {
							showDialog();
						} else if ("1".equals(switchState)) {
							// Only an enabled switch ("1") leads on to loading the rules.
							getRecommendRole();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.doToast(RecommendActivity.this, getResources()
							.getString(R.string.data_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * 显示弹出框
	 */
	private void showDialog() {
		// Confirming this dialog finishes the activity, so every path that calls it ends the
		// screen.
		final DialogUtil dialogUtil = new DialogUtil(RecommendActivity.this,
				null, getResources()
						.getString(R.string.activity_off_line_hint), 
				getResources().getString(R.string.bus_confirm),true);
		dialogUtil.show();
		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback() {
				RecommendActivity.this.finish();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Each request code repeats its own request after a successful login; cancelling login
			// closes the screen instead.
			switch (requestCode) {
			case LOGIN_REQUEST_CODE1:
				if (resultCode == RESULT_OK) {
					getRecommendSwitch();
				} else {
					finish();
				}
				break;
			case LOGIN_REQUEST_CODE2:
				if (resultCode == RESULT_OK) {
					getRecommendRole();
				} else {
					finish();
				}
				break;
			}
		
	}
}
