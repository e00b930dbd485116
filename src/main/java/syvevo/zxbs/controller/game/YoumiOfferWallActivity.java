/*
 * Shows an offer-wall screen where a logged-in user earns points in the Youmi offers SDK and
 * exchanges them for coupons through two server actions. onCreate reads the isYoumiFinish extra,
 * binds views and wires clicks, but sets up the SDK only when IApplication.userInfor is present.
 * onResume refetches the user's counts, so they refresh on every return to this screen. A missing
 * user, or a server state of "0", sends the user to LoginActivity for a result; a RESULT_OK there
 * repeats the SDK setup, the phone text and the data fetch. The coupon face value from the latest
 * fetch is kept for the exchange dialog.
 */
package syvevo.zxbs.controller.game;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.YoumiUserBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ScreenUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import net.youmi.android.AdManager;
import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有米积分墙
 *
 */
public class YoumiOfferWallActivity extends BaseActivity{

	/**
	 * Matched in onActivityResult to know that a login screen has returned.
	 */
	private static final int REQUEST_LOGIN_CODE = 1;
	private TextView tv_tele,tv_mark,tv_convertible_coupon,tv_convert_coupon,tv_get_integral,tv_surplus_coupon,tv_convert_rule4;
	private ImageView img_logo;
	/**
	 * Read from the intent extra; when true, the exchange button shows a toast instead of calling
	 * the server.
	 */
	private boolean isYoumiFinish;				//有米标记（该标记为true，那么兑换时提示体验完成）
	/**
	 * Overwritten by setUserYoumiInfo on each successful fetch; the exchange dialog shows
	 * whichever value is current.
	 */
	private String defCouponValue = "3";		//默认代金券面值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youmi_offer_wall);
		isYoumiFinish = getIntent().getBooleanExtra("isYoumiFinish", false);
		initView();
		initEvent();
		// The SDK needs the user's id, so a logged-out user gets this setup later from
		// onActivityResult after logging in.
		if(IApplication.userInfor!=null){
			initYoumiOfferWall();
		}
	}
	
	/**
	 * 重新加载界面，需要重新请求数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(IApplication.userInfor!=null){
			// Also runs right after onCreate, so the first load of the counts happens here.
			doGetUserYoumiInfo();
		}
	}

	private void initView() {
		tv_tele = (TextView) this.findViewById(R.id.tv_tele);
		tv_mark = (TextView) this.findViewById(R.id.tv_mark);
		tv_convertible_coupon = (TextView) this.findViewById(R.id.tv_convertible_coupon);
		tv_convert_coupon = (TextView) this.findViewById(R.id.tv_convert_coupon);
		tv_get_integral = (TextView) this.findViewById(R.id.tv_get_integral);
		tv_surplus_coupon = (TextView) this.findViewById(R.id.tv_surplus_coupon);
		img_logo = (ImageView) this.findViewById(R.id.img_logo);
		tv_convert_rule4 = (TextView) this.findViewById(R.id.tv_convert_rule4);
		initTopView();
		setUserTeleText();
	}

	private void setUserTeleText() {
		// Needs at least 11 characters; otherwise tv_tele keeps its layout text. The code keeps
		// the first 3 characters and characters 7 to 10 and drops anything after index 10, e.g.
		// "12345678901" becomes "123****8901".
		if(IApplication.userInfor!=null && !StringUtils.isEmpty(IApplication.userInfor.getA6()) && IApplication.userInfor.getA6().length()>=11){
			String tele = IApplication.userInfor.getA6();
			String newTele = tele.substring(0, 3)+"****"+tele.substring(7, 11);
			tv_tele.setText(this.getResources().getString(R.string.youmi_offer_wall_welcome)+", "+newTele);
		}
	}

	/**
	 * 沉浸式状态栏下，顶部图片下移状态栏高度
	 */
	private void initTopView() {
		// The translucent status bar flag needs API 19, so older devices keep the layout's own
		// margin.
		if(Build.VERSION.SDK_INT>=19){
			//判断是否是Android4.4系统
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int barHeight = ScreenUtil.getStatusBarHeight(this);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_logo.getLayoutParams();
			// The logo's top margin is the status bar height plus 10dp, so the logo sits below the
			// translucent bar instead of under it.
			int marginTop = DensityUtils.dip2px(this, 10)+barHeight;
			lp.setMargins(0, marginTop, 0, 0);
		}
	}

	private void initEvent() {
		//兑换代金券
		tv_convert_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A logged-out user is sent to login for a result rather than to the exchange.
					if(IApplication.userInfor==null){
						//登录
						Intent intent = new Intent(YoumiOfferWallActivity.this,LoginActivity.class);
						intent.putExtra("EnrollOnlineActivity", "YoumiOfferWallActivity");
						startActivityForResult(intent, REQUEST_LOGIN_CODE);
					}else{//兑换
						if(isYoumiFinish){
							//提示体验已经结束
							ToastUtil.doToast(YoumiOfferWallActivity.this, getResources().getString(R.string.youmi_activity_end));
						}else{
							doConvertCoupon();
						}
						// The event is logged whether the exchange was blocked by isYoumiFinish or
						// sent to the server.
						MobclickAgent.onEvent(YoumiOfferWallActivity.this, "youmi_convert_coupon_event", "convert_coupon");
					}
			}
		});
		//获取积分
		tv_get_integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(IApplication.userInfor==null){
						//登录
						Intent intent = new Intent(YoumiOfferWallActivity.this,LoginActivity.class);
						intent.putExtra("EnrollOnlineActivity", "YoumiOfferWallActivity");
						startActivityForResult(intent, REQUEST_LOGIN_CODE);
					}else{//获取积分墙
						// Points earned on the wall are picked up by the onResume refetch once the
						// user comes back.
						showOfferWall();
						MobclickAgent.onEvent(YoumiOfferWallActivity.this, "youmi_get_integral_event", "get_integral");
					}
			}
		});
	}

	/**
	 * 初始化墙界面
	 */
	private void initYoumiOfferWall() {
		String appId = "YOUR_YOUMI_APP_ID";
		String appSecret = "YOUR_YOUMI_APP_SECRET";
		boolean isTestModel = false;
		// The AdManager is initialised before the OffersManager calls that follow.
		AdManager.getInstance(this).init(appId, appSecret, isTestModel);
		//设置一个用户标识（被设置的customId,会标记在订单里，传递给开发者的服务器，以方便下载后通过回调验证该用户，如不需要可忽略），访问用户排行榜需要先设置customId
		String userId = "";
		if(IApplication.userInfor!=null){
			// The custom id is the same getA6 value that setUserTeleText masks as a phone number.
			userId = IApplication.userInfor.getA6();
		}
		OffersManager.getInstance(this).setCustomUserId(userId);
		OffersManager.setUsingServerCallBack(true);
		// Paired with onAppExit in onDestroy.
		OffersManager.getInstance(this).onAppLaunch();
		//设置积分墙
		setOfferBrowserConfig();
	}

	/**
	 * 设置积分墙属性
	 */
	private void setOfferBrowserConfig() {
		//设置标题栏标题
		OffersBrowserConfig.setBrowserTitleText(getResources().getString(R.string.youmi_offer_wall_title));
		//设置是否显示积分显示界面，如开发者需自行对接积分，或不需要积分排行榜数据则可不设置。
		OffersBrowserConfig.setPointsLayoutVisibility(false);
	}
	
	/**
	 * 显示积分墙
	 */
	private void showOfferWall() {
		// The listener's callback is empty, so nothing is refreshed from it; the refresh in
		// onResume covers that.
		OffersManager.getInstance(this).showOffersWall(new Interface_ActivityListener() {
			
			/**
			 * 当所有积分墙退出时，会回调此方法
			 */
			@Override
			public void onActivityDestroy(Context context) {
			}
		});
	}
	
	/**
	 * 展示兑换结果
	 * @param num	本次获取代金券数量
	 */
	private void doShowConvertCouponDialog(String num){
		final Dialog mDialog = new Dialog(this, R.style.Dialog_guide);
		View view = LayoutInflater.from(this).inflate(R.layout.youmi_convert_coupon_layout, null);
		ImageView img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
		TextView tv_book_ticket = (TextView) view.findViewById(R.id.tv_book_ticket);
		TextView tv_get_integral = (TextView) view.findViewById(R.id.tv_get_integral);
		TextView tv_coupon_num = (TextView) view.findViewById(R.id.tv_coupon_num);
		TextView tv_coupon_value = (TextView) view.findViewById(R.id.tv_coupon_value);
		// Built from two string resources around defCouponValue, so it reflects the last value
		// fetched from the server.
		tv_coupon_value.setText(this.getResources().getString(R.string.youmi_dialog_info3_1)+defCouponValue+this.getResources().getString(R.string.youmi_dialog_info3_2));
		// An empty or null count leaves the layout's default text in place.
		if(!StringUtils.isEmpty(num)){
			tv_coupon_num.setText(num);
		}
		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		tv_book_ticket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				//去订票
				YoumiOfferWallActivity.this.finish();
			}
		});
		tv_get_integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				//去获取积分
				showOfferWall();
			}
		});
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.show();
	}
	
	/**
	 * 实现积分兑换代金券
	 */
	private void doConvertCoupon() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL+"/app_youmi/exchangeIntegral.action";
		client.post(url, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// isFinish guards against touching views of a finished activity. pCallbackValue is
				// read only after the super call.
				if (!YoumiOfferWallActivity.this.isFinish && !StringUtils.isEmpty(pCallbackValue)) {
					try {
						JSONObject object = new JSONObject(pCallbackValue);
						// A response without a1 falls to "5", so it shows the failure toast.
						String state = object.optString("a1", "5");
						String couponNum = object.optString("a2");
						// State "1" does nothing, and values outside "0" to "5" fall through
						// without any reaction.
						switch (state) {
						case "0":
							//跳转到登录界面
							Intent intent = new Intent(YoumiOfferWallActivity.this,LoginActivity.class);
							intent.putExtra("EnrollOnlineActivity", "YoumiOfferWallActivity");
							startActivityForResult(intent, REQUEST_LOGIN_CODE);
							break;
						case "1":
							//成功
							break;
						case "2":
							//Toast提示积分不足，请先去赚积分
							ToastUtil.doToast(YoumiOfferWallActivity.this,getResources().getString(R.string.youmi_offer_wall_convert_result2));
							break;
						case "3":
							//兑换超过限额
							ToastUtil.doToast(YoumiOfferWallActivity.this,getResources().getString(R.string.youmi_offer_wall_convert_result3));
							break;
						case "4":
							//兑换成功
							doShowConvertCouponDialog(couponNum);
							// After a successful exchange the counts are fetched again, so the
							// points shown drop by the amount spent.
							doGetUserYoumiInfo();
							break;
						case "5":
							//兑换失败
							ToastUtil.doToast(YoumiOfferWallActivity.this,getResources().getString(R.string.youmi_offer_wall_convert_result5));
							break;
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the user sees no message.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 获取有米墙中用户数据
	 */
	private void doGetUserYoumiInfo() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL+"/app_youmi/getYouMi.action";
		client.post(url, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (!YoumiOfferWallActivity.this.isFinish && !StringUtils.isEmpty(pCallbackValue)) {
					YoumiUserBean youmiBean = JsonUtils.jsonToEntity(pCallbackValue, YoumiUserBean.class);
					// A null result from the parse is ignored, and states other than "0" and "1"
					// change nothing.
					if(youmiBean!=null){
						String state = youmiBean.getA1();
						if("0".equals(state)){
							//跳转到登录界面
							Intent intent = new Intent(YoumiOfferWallActivity.this, LoginActivity.class);
							intent.putExtra("EnrollOnlineActivity", "YoumiOfferWallActivity");
							startActivityForResult(intent, REQUEST_LOGIN_CODE);
						}else if("1".equals(state)){
							setUserYoumiInfo(youmiBean);
						}
					}
				}
			}
		});
	}

	/**
	 * 设置用户有米数据
	 */
	private void setUserYoumiInfo(YoumiUserBean bean) {
		String mark = bean.getA2();						//积分(代金券)
		String convertibleCoupon = bean.getA3();				//可兑换代金券
		String convertIntegral = bean.getA4();	//本次可兑换
		String couponValue = bean.getA5();			//代金券面值
		String surplusCoupon = bean.getA6();					//今日剩余代金券
		String convertLimit = bean.getA7();		//兑换上限
		setTextViewText(tv_mark,mark);
		setTextViewText(tv_convertible_coupon,convertibleCoupon);
		
		if(!StringUtils.isEmpty(surplusCoupon)){
			// Non-numeric text here throws NumberFormatException. Zero or negative values are
			// shown as "0", e.g. "-2" becomes "0".
			int num = Integer.parseInt(surplusCoupon);
			if(num<=0){
				surplusCoupon = "0";
			}
		}
		setTextViewText(tv_surplus_coupon,surplusCoupon);
		// Missing values fall back to 500, 3 and 1000, so an empty response yields the rule text
		// with 500, 3 and 1000 in those places.
		if(StringUtils.isEmpty(convertIntegral)){
			convertIntegral = "500";
		}
		if(StringUtils.isEmpty(couponValue)){
			couponValue = "3";
		}
		if(StringUtils.isEmpty(convertLimit)){
			convertLimit = "1000";
		}
		tv_convert_rule4.setText(this.getResources().getString(R.string.youmi_offer_wall_convert_rule4_1)+convertIntegral+
				this.getResources().getString(R.string.youmi_offer_wall_convert_rule4_2)+couponValue+
				this.getResources().getString(R.string.youmi_offer_wall_convert_rule4_3)+convertLimit+
				this.getResources().getString(R.string.youmi_offer_wall_convert_rule4_4));
		// Saved so that the next exchange dialog shows this face value.
		defCouponValue = couponValue;
	}
	
	/**
	 * 设置文本内容（控件，内容）
	 */
	private void setTextViewText(TextView view,String txt) {
		// A null or empty value shows "0" rather than the layout text.
		if (!StringUtils.isEmpty(txt)) {
			view.setText(txt);
		} else {
			view.setText("0");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the SDK session started by onAppLaunch.
		OffersManager.getInstance(this).onAppExit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN_CODE:
			// A cancelled login leaves the screen as it was, with no SDK setup and no data fetch.
			if(resultCode==RESULT_OK){//登录成功
				initYoumiOfferWall();
				setUserTeleText();
				doGetUserYoumiInfo();
			}
			break;
		}
	}
}
