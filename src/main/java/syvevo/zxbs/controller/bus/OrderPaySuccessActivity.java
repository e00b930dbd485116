/*
 * Shows the payment-success screen, records the first-purchase flag and asks the server whether a
 * referral reward should be offered. onCreate binds the views, updates the flag in the "check"
 * preferences, attaches listeners and posts getRecommendAwardRole.action. In the shown code, the
 * reward row is made visible only when that reply's a1 is neither -2 nor -1. The back image, the
 * view-tickets link and the hardware back key each call finishOtherAct on the application and then
 * finish, and view-tickets first starts MainFragmentActivity with setDefaultFragment set to 1.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.RecommendActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功界面
 */
public class OrderPaySuccessActivity extends BaseActivity {

	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ImageView iv_back;
	private TextView tv_coupon_money;
	private TextView tv_look_tickets;
	private LinearLayout ll_content;

	private IApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies finishOtherAct, which the exit handlers below call
		// before finishing.
		application = (IApplication) getApplication();
		setContentView(R.layout.activity_order_pay_success);

		initView();
		initData();
		initEvent();

		doGetRecommendAwardRole(); // 获取推荐奖励信息
	}

	private void initData() {
		SharedPreferences check = getSharedPreferences("check", MODE_PRIVATE);
		String isFirst = SharPreferenceTool.getValue(check, "isFirstBuyTicket");
		// The flag is set to "first buy" unless it already reads "not first buy", so a missing,
		// empty or any other value is overwritten.
		if (isFirst == null || "".equals(isFirst)
				|| !"not first buy".equals(isFirst)) {
			SharPreferenceTool.putValue(check, "isFirstBuyTicket", "first buy");
		}
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new BaseActivity.ComeBackListener());
		ll_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPaySuccessActivity.this,
						RecommendActivity.class);
				startActivity(intent);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.finishOtherAct();
				OrderPaySuccessActivity.this.finish();
			}
		});

		tv_look_tickets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPaySuccessActivity.this,
						MainFragmentActivity.class);
				intent.putExtra("setDefaultFragment", 1);
				startActivity(intent);
				application.finishOtherAct();
				OrderPaySuccessActivity.this.finish();
			}
		});
	}

	private void doGetRecommendAwardRole() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL
				+ "/app_recommendAward/getRecommendAwardRole.action",
				new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// StringUtils.isEmpty treats both null and "" as empty, so no parse is
						// attempted for either.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								JSONObject jsonObject = new JSONObject(
										pCallbackValue);
								String result = jsonObject
										.optString("a1");
								String recommendAward = jsonObject
										.optString("a2");
								// -2 shows the not-logged-in toast and -1 does nothing. Any other
								// a1 value, including a missing one read as "", shows the row with
								// the a2 amount plus the currency suffix.
								if ("-2".equals(result)) { // 未登录
									ToastUtil.doToast(
											OrderPaySuccessActivity.this,
											getResources().getString(
													R.string.not_login));
								} else if ("-1".equals(result)) { // 推荐活动已结束
								} else {
									ll_content.setVisibility(View.VISIBLE);
									tv_coupon_money.setText(recommendAward
											+ getResources().getString(
													R.string.yuan_text));
								}
							} catch (JSONException e) {

							}
						}
					}
				});
	}

	private void initView() {
		initTopBar();
		tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_pay));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_look_tickets = (TextView) findViewById(R.id.tv_look_tickets);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the back image: it clears the other activities, finishes, and
		// returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			application.finishOtherAct();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
