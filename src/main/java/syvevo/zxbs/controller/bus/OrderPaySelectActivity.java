/*
 * Lets the user pay for an order by WeChat or Alipay and reacts to the outcome. onCreate reads the
 * order number, coupon id and source page from the intent, loads the amounts from payInfo.action,
 * wires the payment rows and registers a broadcast receiver. A tap posts the order number to an
 * order-building endpoint and hands the returned payload to PayUtils. Results come back through
 * the Handler, onActivityResult or the broadcast receiver, and each ends in showMyDialog or a jump
 * to OrderPaySuccessActivity. The comeFrom value "QuotationDetailActivity" changes the request
 * parameters, the dialog wording and where the user lands after the dialog.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.charteredBus.MyCharteredBusActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.Result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式界面
 */
public class OrderPaySelectActivity extends BaseActivity {

	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private TextView ticketPrice;
	private TextView ticketRePrice;
	private TextView tv_account_remoney;
	private RelativeLayout rl_pay_wx;
	private RelativeLayout rl_pay_zfb;
	private RelativeLayout rl_pay_yl;
	private TextView tv_coupon;
	private TextView tv_coupon_title;

	private IApplication application;

	/**
	 * Order number taken from the launching intent; it is sent with both requests and appears in
	 * every result dialog.
	 */
	private String orderNo = null;
	private String counponTeleId;// 优惠券号码
	/**
	 * Only the value "QuotationDetailActivity" (chartered bus) is checked; any other value, null
	 * included, follows the ordinary order path.
	 */
	private String comeFrom;// 页面来源

	/**
	 * Payload from the non-WeChat order-building call; it counts as usable only when it is longer
	 * than five characters.
	 */
	private String seriallNo = null;
	/**
	 * Payload from the WeChat order-building call, passed unchanged to PayUtils.doWeixinPayPlugin.
	 */
	private String wresult;
	/**
	 * Set in onDestroy so that showMyDialog opens nothing for callbacks that arrive after the
	 * activity is gone.
	 */
	private boolean isFinish;

	private int type = -1;

	/**
	 * Held so onDestroy can unregister the same receiver instance that registerReceiver()
	 * installed.
	 */
	private WeixinCallBackBroadCast wxBroadCast=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_order_select_pay);
		application = (IApplication) getApplication();
		orderNo = getIntent().getStringExtra("orderNo");
		counponTeleId = getIntent().getStringExtra("counponTeleId");
		comeFrom = getIntent().getStringExtra("comeFrom"); // 页面来源
		isFinish = false;

		// Views are bound first because initEvent sets listeners on them and the payInfo response
		// writes into them.
		findViewById();
		initData();
		initEvent();
		// The receiver stays registered until onDestroy unregisters it, so WeChat results can
		// arrive at any point while the activity exists.
		registerReceiver();
		
	}

	/**
	 * initTopBar also binds rl_top_bar, which initEvent needs for the back listener.
	 */
	private void findViewById() {
		initTopBar();
		ticketPrice = (TextView) findViewById(R.id.ticket_price);
		tv_account_remoney = (TextView) findViewById(R.id.tv_account_remoney);
		ticketRePrice = (TextView) findViewById(R.id.ticket_reprice);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);

		rl_pay_wx = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		rl_pay_zfb = (RelativeLayout) findViewById(R.id.rl_pay_zfb);
		rl_pay_yl = (RelativeLayout) findViewById(R.id.rl_pay_yl);
		tv_coupon_title=(TextView)findViewById(R.id.tv_coupon_title);
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new BaseActivity.ComeBackListener());

		rl_pay_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Payment type codes are strings: "3" is WeChat and "2" is Alipay, and
				// getPayOrderInfor chooses both the URL and the response handling from the same
				// code.
				getPayOrderInfor("3");
			}
		});
		rl_pay_zfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPayOrderInfor("2");
			}
		});
		rl_pay_yl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initData() {
		remainingAccount();
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_pay));
	}

	/**
	 * 获取账户余额以及订单金额
	 */
	private void remainingAccount() {
		// Loads the amounts and balance for orderNo and fills the price, balance and coupon views;
		// a not-logged-in reply sends the user to LoginActivity instead.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);

		// Chartered-bus orders also send payType "1" and, when it is non-empty, the coupon id;
		// other sources send only the order number.
		if ("QuotationDetailActivity".equals(comeFrom)) { // 包车
			params.put("payType", "1");
			if (!"".equals(counponTeleId) && counponTeleId != null) {
				params.put("counponTeleId", counponTeleId);
			}
		}
		client.post(LibApplication.SERVER_URL + "/app_book/payInfo.action",
				params, new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {
							try {
								JSONObject obj = new JSONObject(pCallbackValue);

								String result = obj.optString("a1");
								// An a1 of "0" means the user is not logged in: the login screen
								// opens with an extra naming this activity, and no amounts are
								// filled in.
								if ("0".equals(result)) { // 未登录
									Intent intent = new Intent(
											OrderPaySelectActivity.this,
											LoginActivity.class);
									intent.putExtra("EnrollOnlineActivity",
											"OrderPaySelectActivity");
									startActivity(intent);
								} else {
									// Mapping: a2 goes to the reprice line, a3 to the account
									// balance, a5 to the coupon deduction and a6 to the ticket
									// price. optString returns "" for a missing key, so a missing
									// field shows only the currency suffix.
									String price = obj.optString("a2");
									ticketRePrice.setText(price
											+ getResources().getString(
													R.string.yuan_text));

									String remainMoney = obj.optString("a3");
									tv_account_remoney.setText(remainMoney
											+ getResources().getString(
													R.string.yuan_text));

									String a5 = obj.optString("a5");
									// With no coupon id, both the coupon title and the amount are
									// hidden and a5 is ignored.
									if (!"".equals(counponTeleId)
											&& counponTeleId != null) { // 如果使用了优惠券
										tv_coupon.setText(getResources()
												.getString(R.string.deduction) + a5 + getResources().getString(R.string.yuan_text));
									
									} else { // 没使用优惠券
										tv_coupon_title.setVisibility(View.GONE);
										tv_coupon.setVisibility(View.GONE);
									}

									String a6 = obj.optString("a6");
									ticketPrice.setText(a6
											+ getResources().getString(
													R.string.yuan_text));
								}
							} catch (JSONException e) {
								
							}
						}
					}
				});
	}

	/**
	 * 获取cookie值
	 * 
	 * @return
	 */
	private String getCookieText() {
		// Builds a Cookie header value from the persistent store as name=value; pairs and skips
		// entries whose name or value is empty. For example, x=1 and y=2 give "x=1;y=2;", and an
		// empty store gives "".
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		List<Cookie> cookies = myCookieStore.getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		return sb.toString();
	}

	/**
	 * 根据不同支付方式获取不同的订单信息
	 * 
	 * @param type 支付方式
	 */
	private void getPayOrderInfor(final String type) {
		// This is a newly created client with no cookie store, so the stored cookies are attached
		// by hand to keep the server session.
		String cookie = getCookieText();
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Cookie", cookie);
		// The connect, socket and response timeouts are each 10 * 1000 ms, that is 10 seconds.
		client.setConnectTimeout(10 * 1000);
		client.setTimeout(10 * 1000);
		client.setResponseTimeout(10 * 1000);

		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);

		// Only "2" and "3" extend the URL; any other code posts to PAY_URL itself.
		String url = LibApplication.PAY_URL;
		if ("2".equals(type)) {
			url += "/ali_pay/bulidAliPayOrder.action";
		} else if ("3".equals(type)) {
			url += "/weixin_pay/bulidWeiXinPayOrder.action";
		}

		client.post(url, params, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (pCallbackValue != null && !"".equals(pCallbackValue)) {
					try {
						JSONObject obj = new JSONObject(pCallbackValue);
						// For WeChat the "result" payload goes to the plugin unless it equals
						// "-1", which shows the WeChat failure toast instead.
						if ("3".equals(type)) {
							wresult = obj.optString("result");
							if (wresult != null && !"-1".equals(wresult)) {
								PayUtils.doWeixinPayPlugin(
										OrderPaySelectActivity.this, wresult);
							} else {
								ToastUtil.doToast(
										OrderPaySelectActivity.this,
										getResources().getString(
												R.string.wx_pay_fail));
							}

						} else {
							// Other codes need a payload longer than five characters. For example,
							// "-1" (length 2) is rejected and the failure toast for that type is
							// shown.
							seriallNo = obj.optString("result");
							if (seriallNo != null && seriallNo.length() > 5) {
								// Alipay is given the activity's handler, whose case 1 parses the
								// returned status string.
								if ("2".equals(type)) {
									PayUtils.doZfbPayPlugin(
											OrderPaySelectActivity.this,
											seriallNo, handler);
								} else if ("1".equals(type)) {
									PayUtils.doStartUnionPayPlugin(
											OrderPaySelectActivity.this,
											seriallNo, "00");
								}
							} else {
								if ("2".equals(type)) {
									ToastUtil.doToast(
											OrderPaySelectActivity.this,
											getResources().getString(
													R.string.zfb_pay_fail));
								} else if ("1".equals(type)) {
									ToastUtil.doToast(
											OrderPaySelectActivity.this,
											getResources().getString(
													R.string.yl_pay_fail));
								}
							}
						}
					} catch (JSONException e) {
						// An unparseable response shows the failure toast for the type: WeChat for
						// "3", Alipay for "2", and the UnionPay text for any other code.
						e.printStackTrace();
						ToastUtil.doToast(
								OrderPaySelectActivity.this,
								getResources().getString(
										"3".equals(type) ? R.string.wx_pay_fail
												: "2".equals(type) ? R.string.zfb_pay_fail
														: R.string.yl_pay_fail));
					}
				}
			}
		});

	}

	// 银联支付结果回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result intent is handled. pay_result is compared case-insensitively with
		// success, fail and cancel, and any other value shows nothing.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) { // 成功
				// A chartered-bus success shows a dialog whose confirm button leads to
				// MyCharteredBusActivity. Other sources go straight to OrderPaySuccessActivity
				// with no dialog.
				if ("QuotationDetailActivity".equals(comeFrom)) { // 包车
					String msg = getResources().getString(R.string.pay_success);
					showMyDialog(
							msg,
							getResources().getString(
									R.string.you_paied_order_number)
									+ orderNo
									+ getResources().getString(
											R.string.pay_detail_tip), true);
				} else {
					Intent intent = new Intent(this,
							OrderPaySuccessActivity.class);
					startActivity(intent);
				}

			} else if (str.equalsIgnoreCase("fail")) { // 失败
				String msg = getResources().getString(R.string.pay_fail);
				showMyDialog(msg,
						getResources().getString(R.string.you_order_number)
								+ orderNo
								+ getResources().getString(
										R.string.pay_fail_tip), false);
			} else if (str.equalsIgnoreCase("cancel")) { // 取消
				String msg = getResources().getString(R.string.pay_fail);
				showMyDialog(msg,
						getResources()
								.getString(R.string.you_cancel_order_number)
								+ orderNo
								+ getResources().getString(R.string.pay_tip),
						false);
			}
		}
	}

	/**
	 * 支付结果回调
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				String str = (String) msg.obj;
				// Result turns the returned string into a status key, and a null key is handled as
				// a failure with the generic failure tip.
				Result resultObj = new Result(str);
				resultObj.parseResult();
				String key = resultObj.getKey();
				if (key == null) { // 异常
					String msg_ = getResources().getString(R.string.pay_fail);
					showMyDialog(
							msg_,
							getResources().getString(R.string.you_order_number)
									+ orderNo
									+ getResources().getString(
											R.string.pay_fail_tip), false);
				} else {
					if (key.equals("9000")) { // 成功
						if ("QuotationDetailActivity".equals(comeFrom)) { // 包车
							String msg_ = getResources().getString(
									R.string.pay_success);
							showMyDialog(
									msg_,
									getResources().getString(
											R.string.you_paied_order_number)
											+ orderNo
											+ getResources().getString(
													R.string.pay_detail_tip),
									true);
						} else {
							Intent intent = new Intent(
									OrderPaySelectActivity.this,
									OrderPaySuccessActivity.class);
							startActivity(intent);
						}

					} else {
						// resultStatus 不为“9000”时按支付失败处理
						String msg_ = getResources().getString(
								R.string.pay_fail);
						// The failure text starts with the description that Result.sResultStatus
						// maps to the key, followed by the order number and the failure tip.
						showMyDialog(
								msg_,
								(String) Result.sResultStatus.get(resultObj.getKey())
										+ ","
										+ getResources().getString(
												R.string.you_order_number)
										+ orderNo
										+ getResources().getString(
												R.string.pay_fail_tip), false);
					}

				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 展示自定义 dialog
	 * 
	 * @param title
	 * @param content
	 */
	private void showMyDialog(String title, String content,
			final boolean isSuccess) {
		// Nothing is shown once isFinish is set, so late payment callbacks open no dialog on a
		// destroyed activity.
		if (!isFinish) {
			final DialogUtil dialogUtil = new DialogUtil(
					OrderPaySelectActivity.this, title, content,
					getResources().getString(R.string.click_ok), isSuccess);
			dialogUtil.show();
			// With cancelable off, back or outside taps do not close it, leaving the submit and
			// cancel buttons as the only ways out.
			dialogUtil.setCancelable(false);
			dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
				@Override
				public void dialogSubmitCallback() {
					// Confirming closes the previous activity (finishLast) and this one. A
					// chartered-bus success then opens MyCharteredBusActivity tagged pay_success.
					// Every other case, failures and cancellations included, clears the other
					// activities and opens OrderPaySuccessActivity.
					dialogUtil.dismiss();

					application.finishLast();
					OrderPaySelectActivity.this.finish(); // 关闭自己

					if ("QuotationDetailActivity".equals(comeFrom)
							&& isSuccess) { // 包车
						Intent intent = new Intent(
								OrderPaySelectActivity.this,
								MyCharteredBusActivity.class);
						intent.putExtra("tag", "pay_success");
						intent.putExtra("comeFrom", "QuotationDetailActivity");
						startActivity(intent);
					} else {
						application.finishOtherAct();
						Intent intent = new Intent(
								OrderPaySelectActivity.this,
								OrderPaySuccessActivity.class);
						startActivity(intent);
					}

				}
			});
			dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
				@Override
				public void dialogCancelCallback() {
					// Cancel only dismisses the dialog, so the user stays on this screen and can
					// pick a payment method again.
					dialogUtil.dismiss();
				}
			});
		}
	}
	
	
	
	private void registerReceiver(){
		// This action string must match the one used by whatever sends the WeChat result; if
		// either side changes, results stop arriving without any error.
		IntentFilter mIntentFilter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
		wxBroadCast =new WeixinCallBackBroadCast();
		// Only senders holding the app's signature permission (this app) can reach the receiver.
		registerReceiver(wxBroadCast, mIntentFilter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate and must be unregistered here. isFinish is then
		// set so that any pending callback shows no dialog.
		unregisterReceiver(wxBroadCast);
		isFinish = true;
	}
	
	private class WeixinCallBackBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra reads as -1 and falls to the default branch, which shows the
			// same failure dialog as -4. The -2 case differs from a failure only in its title.
			int type = intent.getIntExtra("type", -1);
			String reuslt=null;
			switch (type) {
			case 0: // 支付成功
				// Success handling matches the other routes: a dialog for chartered bus, otherwise
				// a direct jump to the success screen.
				if ("QuotationDetailActivity".equals(comeFrom)) { // 包车
					reuslt = getResources().getString(R.string.pay_success);
					showMyDialog(
							reuslt,
							getResources().getString(
									R.string.you_paied_order_number)
									+ orderNo
									+ getResources().getString(
											R.string.pay_detail_tip), true);
				} else {
					Intent intent1 = new Intent(
							OrderPaySelectActivity.this,
							OrderPaySuccessActivity.class);
					startActivity(intent1);
				}
				break;
			case -2: // 支付取消
				reuslt = getResources().getString(R.string.pay_cancel);
				showMyDialog(
						reuslt,
						getResources().getString(
								R.string.you_order_number)
								+ orderNo
								+ getResources().getString(
										R.string.pay_fail_tip), false);
				break;
			case -4: // 支付失败
				reuslt = getResources().getString(R.string.pay_fail);
				showMyDialog(
						reuslt,
						getResources().getString(
								R.string.you_order_number)
								+ orderNo
								+ getResources().getString(
										R.string.pay_fail_tip), false);
				break;
			default: // 支付失败
				 reuslt = getResources().getString(R.string.pay_fail);
				showMyDialog(
						reuslt,
						getResources().getString(
								R.string.you_order_number)
								+ orderNo
								+ getResources().getString(
										R.string.pay_fail_tip), false);
				break;
			}
		}
	}
}
