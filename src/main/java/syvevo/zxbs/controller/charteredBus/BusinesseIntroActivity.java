/*
 * Shows a business's introduction by posting the "businessId" extra to the getBusinessRemark
 * action and rendering the reply's HTML in a WebView. The JSON reply holds a state in "a2" and the
 * content in "a1". State "0" opens LoginActivity, state "1" loads the content, and any other state
 * changes nothing.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.LoginActivity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家介绍
 * 
 */
public class BusinesseIntroActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private WebView businesse_detail;
	private LinearLayout no_content;
	/**
	 * Set once in onCreate from the "businessId" extra, which CharteredBusOrderDetailActivity
	 * fills with the offer's merchant id.
	 */
	private String businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesse_introduce);
		initView();
		initEvent();
		// The views are bound before the request starts because the asynchronous callback writes
		// to businesse_detail.
		businessId = getIntent().getStringExtra("businessId");
		getBusinessDetail(businessId);
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	private void initView() {
		initTopBar();
		businesse_detail = (WebView) findViewById(R.id.businesse_detail);
		no_content = (LinearLayout) findViewById(R.id.ll_no_content);
	}

	/**
	 * 初始 化标题栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(
				R.string.business_introduce));
	}

	/**
	 * 获取商家详情
	 * 
	 * @param businessId
	 */
	private void getBusinessDetail(String businessId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("businessId", businessId);
		client.post(LibApplication.SERVER_URL
				+ "/app_chartered/getBusinessRemark.action", params,
				new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// pCallbackValue is read only after the superclass handler has run, and an
						// empty value skips all handling.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								JSONObject obj = new JSONObject(pCallbackValue);
								// getString throws JSONException when "a2" is missing, and the
								// empty catch leaves the page as laid out; e.g.
								// {"a2":"1","a1":"<p>Hi</p>"} shows the paragraph.
								String state = obj.getString("a2");
								if ("0".equals(state)) {
									Intent intent = new Intent(
											BusinesseIntroActivity.this,
											LoginActivity.class);
									BusinesseIntroActivity.this
											.startActivity(intent);
								} else if ("1".equals(state)) {
									String detail_info = obj.getString("a1");
									// An empty base URL and history URL are passed, so the HTML is
									// rendered as inline UTF-8 data.
									businesse_detail.loadDataWithBaseURL("",
											detail_info, "text/html", "UTF-8",
											"");
								}
							} catch (JSONException e) {
							}
						}
					}
				});
	}
}
