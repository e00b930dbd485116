/*
 * Shows a company's introduction page. onCreate reads businessId from the Intent and posts it to
 * the server. The "a1" field of the JSON reply is then loaded as HTML into the WebView.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 企业介绍
 * 
 */
public class BusinessIntroduceActivity extends BaseActivity {

	private WebView wbv_content;
	private TextView tv_no_content;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_business_introduce);

		// Passed on unchanged even when the extra is missing.
		String businessId = getIntent().getStringExtra("businessId");

		initView();

		initEvent();

		getBusinessDetail(businessId);
	}

	private void initView() {

		initTopBar();

		wbv_content = (WebView) findViewById(R.id.wbv_content);
		tv_no_content = (TextView) findViewById(R.id.tv_no_content);
	}

	private void initTopBar() {

		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);

		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);

		tv_middle_title.setText(getResources().getString(
				R.string.business_introduce));
	}

	private void initEvent() {

		rl_top_bar.setOnTouchListener(new ComeBackListener());

	}

	private void getBusinessDetail(String buesinessId) {

		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("businessId", buesinessId);
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/geBusinessRemark.action", params,
				new MyAsyncHttpResponseHandler(this, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						// An empty reply leaves the WebView blank.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							
							try {
								JSONObject jObject = new JSONObject(
										pCallbackValue);
								// optString returns "" when a1 is absent, which loads an empty
								// page rather than failing.
								String detail_info = jObject.optString("a1");

								// Loads the text as an HTML string with UTF-8 encoding and an
								// empty base URL and history URL.
								wbv_content.loadDataWithBaseURL("",
										detail_info, "text/html", "UTF-8", "");

							} catch (JSONException e) {
								// 返回数据格式错误时不显示内容
							}
						}
					}
				});
	}
}
