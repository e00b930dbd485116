/*
 * onCreate takes the cached IApplication.userInfor and the private "check" preferences, then finds
 * views, fills them from the model and attaches listeners. This order matters because each step
 * uses fields set by the one before. Gender is shown as a localized male or female label but
 * stored as "0" or "1", and setSex and getSex convert between the two. The confirm button rejects
 * an empty or unchanged form before it calls submitUserInfo. The gender dialog is created on first
 * use and reused after that.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.utils.GenderSelectDialog;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the cached user's nickname and gender. The change is sent to the server, and
 * IApplication.userInfor and the saved "check" preferences are updated only after the server
 * confirms it.
 */
public class IndividualCenterActivity extends BaseActivity {
	private SyvevoEditTextView tvName;
	private TextView tvGender;//性别
	private UserInfoModel model;//用户详细信息
	private Button btn_confirm;//确认修改
	private GenderSelectDialog dialog;//性别选择框
	public SharedPreferences preferences;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individualcenter);
		model = IApplication.userInfor;
		// The success handler writes the new nickname and gender to this file.
		preferences = getSharedPreferences("check", MODE_PRIVATE);
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView()
	{
		initTopBar();
		tvName = (SyvevoEditTextView) findViewById(R.id.tv_name);
		tvGender = (TextView) findViewById(R.id.bus_individual_gender);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}
	
	/**
	 * 初始化顶部栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_personinfo));
	}
	
	private void initData() {
		if( model != null ) {
			tvName.setText(model.getA4());
			setSex(model.getA5());
		}
	}
	
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		// 性别选择
		tvGender.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectGender();
			}
		});
		//提交修改信息
		btn_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(model == null) {
					ToastUtil.doToast(IndividualCenterActivity.this, getResources().getString(R.string.out_of_memory));
				} else {
					/**先和原来的对比下，看看是否修改**/
					String name = tvName.getText().toString();
					String gender = tvGender.getText().toString();
					
					String gender_model = model.getA5();
					String name_model = model.getA4();
					String sex = getSex(gender);
					
					// For example, with the male label shown, model gender "0" and the same name,
					// this is true, so an unchanged form only shows a toast.
					Boolean boolean1 = (sex.equals(gender_model) && name.equals(name_model));
					
					// An empty name is rejected before the unchanged check is applied.
					if(name == null || "".equals(name)) {
						ToastUtil.doToast(IndividualCenterActivity.this, getResources().getString(R.string.input_not_null_name));
					}
					else if(boolean1) {
						ToastUtil.doToast(IndividualCenterActivity.this, getResources().getString(R.string.modify_nothing));
					} else {
						// Passes null as url, so no headerPicUrl parameter is sent and only
						// nickname and gender change.
						submitUserInfo(null);
					}
				}
			}
		});
	}
	
	/**
	 * 性别选择
	 */
	private void selectGender() {
		String sex = tvGender.getText().toString();
		// The dialog is built once, with the gender label shown at that time; later calls reuse it
		// and set its listeners again.
		if(dialog == null)
			dialog = new GenderSelectDialog(this, sex);
		dialog.show();
		dialog.setSubmitListener(new GenderSelectDialog.DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback(String sex) {
				tvGender.setText(sex);
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new GenderSelectDialog.DialogCancelInterface() {
			@Override
			public void dialogCancelCallback() {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Sizes the dialog to 85% of screen width and 50% of height, for example 918 by 960 px on
		// a 1080 by 1920 screen.
		params.width = (int) (ScreenUtil.getWidth(this) * 0.85);
		params.height = (int) (ScreenUtil.getHight(this) * 0.5);
		dialogWindow.setAttributes(params);
	}

	/**
	 * 网络请求提交头像、昵称、性别
	 */
	private void submitUserInfo(String url) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("passengerId", model.getA2());
		params.put("nickName", tvName.getText().toString());
		params.put("sex", getSex(tvGender.getText().toString()));
		// headerPicUrl is sent only for a non-empty url.
		if( url != null && !"".equals(url) ) {
			params.put("headerPicUrl", url);
		}
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/updateUserInfo.action", params,
				new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if( pCallbackValue != null && !"".equals(pCallbackValue) ) {
							try {
								String a1 = new JSONObject(pCallbackValue).optString("a1");
								// Only a1 equal to "1" counts as success. Any other value, a
								// missing key or bad JSON shows a failure toast and leaves the
								// cached user unchanged.
								if( "1".equals(a1) ) {
									IApplication.userInfor.setA4(tvName.getText().toString());
									IApplication.userInfor.setA5(getSex(tvGender.getText().toString()));
									// 同步保存到本地，MenuLeftFragment 重启后从这里恢复用户信息
									SharPreferenceTool.putValue(preferences, "nickName", IApplication.userInfor.getA4());
									SharPreferenceTool.putValue(preferences, "gender", IApplication.userInfor.getA5());
									finish();
								} else {
									ToastUtil.doToast(IndividualCenterActivity.this,getResources().getString(R.string.fail_to_modify_user_info));
								}
							} catch (JSONException e) {
								ToastUtil.doToast(IndividualCenterActivity.this,getResources().getString(R.string.fail_to_modify_user_info));
							}
						} else {
							ToastUtil.doToast(IndividualCenterActivity.this,getResources().getString(R.string.data_exception));
						}
					}
				});
	}
	
	private void setSex(String flag) {
		// Only "0" shows the male label; any other value, including null, shows female.
		if( "0".equals(flag) ) {
			tvGender.setText(getResources().getString(R.string.bus_gender_male));
		} else {
			tvGender.setText(getResources().getString(R.string.bus_gender_female));
		}
	}
	
	private String getSex(String sex) {
		String male = getResources().getString(R.string.bus_gender_male);
		// This reverses setSex: the male label maps to "0" and any other text to "1". If the male
		// string resource is empty, it returns "0".
		if( male != null && !"".equals(male) ) {
			if( male.equals(sex) ) {
				return "0";
			} else {
				return "1";
			}
		} else {
			return "0";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with request code 2 or 3 are used. Code 2 sets the name from the
		// "name" extra, and code 3 sets the gender label only when the "gender" extra is
		// non-empty.
		if( resultCode == RESULT_OK ) {
			if( requestCode == 2 ) {
				String name = data.getStringExtra("name");
				tvName.setText(name);
			} else if( requestCode == 3 ) {
				String gender = data.getStringExtra("gender");
				if( gender != null && !"".equals(gender) ) {
					tvGender.setText(gender);
				}
			}
		}
	}
}
