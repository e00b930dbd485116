/*
 * Fetches the charter user agreement once on create and shows it as HTML in a WebView. The reply
 * JSON holds a state under "a1" and the content under "a2". State "0" shows a not-logged-in toast,
 * and any other state loads the content. An empty reply or a malformed one, including a missing
 * key, shows a data-exception toast instead.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LookCharterProtocolActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	private WebView wv_charter_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_charter_protocol_layout);

		// initView runs first because initEvent touches rl_top_bar directly and the reply callback
		// writes into wv_charter_rule.
		initView();//初始化组件
		initData();//初始化数据
		initEvent();//初始化监听事件
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	private void initData() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_chartered/getUserAgreement.action", new MyAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (pCallbackValue == null || "".equals(pCallbackValue))
                    ToastUtil.doToast(LookCharterProtocolActivity.this, getResources().getString(R.string.data_exception));
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(pCallbackValue);
                        // getString throws JSONException when a key is absent, which the catch
                        // below turns into the data-exception toast.
                        String state = jsonObject.getString("a1");
                        String content = jsonObject.getString("a2");
                        if ("0".equals(state)) {//未登陆
                            ToastUtil.doToast(LookCharterProtocolActivity.this, getResources().getString(R.string.not_login));
                        } else {//正常
                            // The content is loaded as inline HTML with an empty base URL, so it
                            // is rendered from the string itself rather than fetched.
                            wv_charter_rule.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                        }
                    } catch (JSONException e) {
                        ToastUtil.doToast(LookCharterProtocolActivity.this, getResources().getString(R.string.data_exception));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are left entirely to the shared handler; this screen adds no toast of
                // its own.
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
	}

	private void initView() {
		//初始化标题栏
		initTopBar();

		wv_charter_rule = (android.webkit.WebView) findViewById(R.id.wv_charter_rule);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		// The title comes from the charter_rule string resource.
		tv_middle_title.setText(getResources().getString(R.string.charter_rule));
	}
}
