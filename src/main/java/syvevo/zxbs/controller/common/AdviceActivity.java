/*
 * Collects feedback text and an optional phone number and posts them to the server. onCreate reads
 * the cached IApplication.userInfor once, looks up the views, fills in the phone field and then
 * attaches listeners. That order matters, because initData and initEvent use fields that initView
 * sets. On submit, MyOnClickListener checks the input and then calls doAdviceBack, whose response
 * handler shows a toast for each result code and closes the screen only on success. A separate row
 * sends the user either to MainFragmentActivity or to login, depending on the cached login state.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.utils.PhoneNumberUtil;
import syvevo.zxbs.utils.ScreenUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity
{
	private EditText tvTelephone;
	private EditText etContent;
	private Button btSubmit;
	private UserInfoModel infoModel;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private LinearLayout ll_go_evaluation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		// Null when no user is cached; initData then leaves the phone field empty.
		infoModel = IApplication.userInfor;
		initView();
		initData();
		initEvent();
	}
	
	private void initData() {
		tv_middle_title.setText(getResources().getString(R.string.bus_setting_advice));
		if( infoModel != null ) {
			tvTelephone.setText(infoModel.getA6());
		}
	}
	
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
	}
	
	private void initEvent() {
		btSubmit.setOnClickListener(new MyOnClickListener());
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		ll_go_evaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main screen opens with "setDefaultFragment" 1 only when a user is cached and
				// its getA1() equals "0". Otherwise, including when no user is cached, it goes to
				// LoginActivity with an extra that names this screen as the caller.
				if( IApplication.userInfor != null 
						&& "0".equals(IApplication.userInfor.getA1()) ) {
					Intent intent = new Intent(AdviceActivity.this, MainFragmentActivity.class);
					intent.putExtra("setDefaultFragment", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AdviceActivity.this, LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity", "AdviceActivity");
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 初始化布局
	 */
	private void initView()
	{
		initTopBar();
		tvTelephone = (EditText) findViewById(R.id.bus_advice_connection);
		etContent = (EditText) findViewById(R.id.bus_advice_content);
		btSubmit = (Button) findViewById(R.id.bus_advice_submit);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etContent.getLayoutParams();
		// Sets the feedback box to 40% of the screen height, for example (int)(1200 * 0.4) = 480
		// px on a 1200 px tall screen.
		params.height = (int) (ScreenUtil.getHight(this) * 0.4);
		ll_go_evaluation = (LinearLayout) findViewById(R.id.ll_go_evaluation);
	}
	
	class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			String content = etContent.getText().toString();
			String phoneNum = tvTelephone.getText().toString();
			// The phone number is optional: an empty or one-character entry skips the check, and
			// anything longer must pass PhoneNumberUtil or the submit stops with a toast.
			if( phoneNum != null && phoneNum.length() > 1 ) {
				boolean numValid = PhoneNumberUtil.isPhoneNumberValid(phoneNum);
				if( !numValid ) {
					ToastUtil.doToast(AdviceActivity.this, getResources().getString(R.string.phone_number_not_right));
					return;
				}
			}
			// Content is required; any non-empty text, even only spaces, is sent.
			if( content != null && content.length() > 0 ) {
				doAdviceBack(phoneNum, content);
			} else {
				ToastUtil.doToast(AdviceActivity.this, getResources().getString(R.string.content_not_null));
			}
		}
	}
	
	/**
	 * 网络请求提交意见反馈数据
	 * @param phoneNum
	 * @param content
	 */
	public void doAdviceBack(String phoneNum, String content) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// The phone number may be sent empty, since the check above allows that.
		params.put("phoneNo", phoneNum);
		params.put("context", content);
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/help.action", params,
				new MyAsyncHttpResponseHandler(this, true) {	
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// pCallbackValue is a field inherited from MyAsyncHttpResponseHandler and
						// is read only after super.onSuccess has run; a null or empty value is
						// reported as a data error.
						if( pCallbackValue != null && !"".equals(pCallbackValue) ) {
							try {
								// optString gives "" when "a1" is missing, so such a reply matches
								// no branch and shows nothing. Result "1" shows a toast and closes
								// the screen, while "0" and "2" only show a toast and keep the
								// text for another try.
								String result = new JSONObject(pCallbackValue).optString("a1");
								if( "0".equals(result) ) {
									ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.not_login));
								} else if( "1".equals(result) ) {
									ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.advice_result1));
									finish();
								} else if( "2".equals(result) ) {
									ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.advice_result2));
								}
							} catch (JSONException e) {
								ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.data_exception));
							}
						} else {
							ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.data_exception));
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});
	}
}
