/*
 * Settings screen with about, terms, update check and a button that either logs out or opens
 * login. The update check compares the installed versionCode with the server's version and shows a
 * dialog built once in initUpdteDialogView; its OK button hands the apk address to UpdateService.
 * Logout asks for confirmation and stops the message service. When online it posts loginOut and
 * clears stored data only on success; when offline it clears at once. The static
 * IApplication.userInfor picks the button label and branch. versionModel carries the server answer
 * from the response handler to the dialog's OK button. initView must precede initEvent and
 * getLocalVersion, which use the dialog views and textVersion.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.NetWorkUtil;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.UpdateInfoAdapter;
import syvevo.zxbs.beans.VersionModel;
import syvevo.zxbs.service.UpdateService;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.PackageUtil;
import syvevo.zxbs.view.MyListView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：系统设置
 * 
 */
public class SettingActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	private LinearLayout llAbout, llPolicy, llUpdate;
	private Button btQuit;
	/**
	 * Request code for the login screen opened while logged out; onActivityResult closes this
	 * screen when that login returns RESULT_OK.
	 */
	protected static final int LOGIN_REQUEST_CODE = 1;
	private String versionName;
	/**
	 * Refreshed from getLocalVersion on each update click and compared in versionUpgrade with the
	 * server's version number.
	 */
	private int currentVersion;
	private TextView textVersion;
	private Dialog dialog;  
    private Window dialogWindow;
    private WindowManager.LayoutParams params;
    private MyListView lv_content;
	private TextView tv_cancel, tv_ok;

	/**
	 * Null until the first successful getVersion response has been parsed.
	 */
	private VersionModel versionModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
		initEvent();
		// The returned code is discarded here; the call only fills textVersion with the version
		// name.
		getLocalVersion();
	}

	/**
	 * 功能描述：初始化数据
	 */
	private void initData() {
		// The label reflects the login state at creation time only.
		if (IApplication.userInfor != null) {
			btQuit.setText(this.getResources().getString(R.string.bus_quit));
		} else {
			btQuit.setText(this.getResources().getString(R.string.login));
		}

	}

	/**
	 * 功能描述：初始化组件
	 */
	private void initView() {
		initTopBar();
		// The dialog and its tv_cancel and tv_ok views must exist before initEvent attaches
		// listeners to them.
		this.initUpdteDialogView();
		llAbout = (LinearLayout) findViewById(R.id.bus_setting_ll_aboutus);
		llPolicy = (LinearLayout) findViewById(R.id.bus_setting_ll_);
		llUpdate = (LinearLayout) findViewById(R.id.bus_setting_ll_update);
		btQuit = (Button) findViewById(R.id.bus_setting_quit);
		textVersion = (TextView) findViewById(R.id.bus_setting_currentversion);
	}

	private void initUpdteDialogView(){
		dialog = new Dialog(this, R.style.SyvevoDialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		View view = this.getLayoutInflater().inflate(R.layout.update_dialog_view, null);
		
		dialog.setContentView(view);
		 // Back key and outside touches do not close the dialog; only tv_cancel or tv_ok dismiss
		 // it.
		 dialog.setCancelable(false);
	        dialogWindow = dialog.getWindow();
	        Resources resources = this.getResources();		
	        DisplayMetrics dm = resources.getDisplayMetrics();       
	        getWindowManager().getDefaultDisplay().getMetrics(dm);   
	       
	        params = dialogWindow.getAttributes(); 
	        // The dialog takes 85% of the screen width: 1080 pixels give 918.
	        params.width = (int) (dm.widthPixels * 0.85); 
	        dialogWindow.setAttributes(params);
	            
	         
	        // These views are looked up in the dialog's content, not in the activity layout.
	        lv_content=(MyListView) dialog.findViewById(R.id.lv_content);
	        lv_content.setHaveScrollbar(true);
			tv_cancel=(TextView) dialog.findViewById(R.id.tv_cancel);
			tv_ok=(TextView) dialog.findViewById(R.id.tv_ok);
			
	}
	/**
	 * 功能描述：初始化头部
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(
				R.string.system_settings));
	}

	/**
	 * 功能描述：初始化事件
	 */
	private void initEvent() {
		// 头部事件
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		llAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutusActivity.class);
				startActivity(intent);
			}
		});
		llPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						UseTermsActivity.class);
				startActivity(intent);
			}
			
		});
		llUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the installed code on every click so versionUpgrade compares against the
				// current value.
				currentVersion=getLocalVersion();
				
				// While PackageUtil.isServiceRunning reports UpdateService running, the click does
				// nothing and no server query is sent.
				if(!PackageUtil.isServiceRunning(SettingActivity.this, "syvevo.zxbs.service.UpdateService")){
					getVersionFromSeverl();
				}
			}
		});
		// 注销登录
		btQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decides at click time: logged in opens the logout confirmation, logged out opens
				// the login screen.
				if (IApplication.userInfor != null) {
					//如果用户已登录
					final DialogUtil dialogUtil = new DialogUtil(SettingActivity.this, null,
							getResources().getString(R.string.exit_text),
							getResources().getString(R.string.cancel), getResources()
									.getString(R.string.bus_confirm));
					dialogUtil.show();
					dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
						
						@Override
						public void dialogSubmitCallback() {
							//关闭消息服务
							Intent serviceInte = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
							// The message service is stopped by action, limited to this package,
							// before either logout path runs.
							stopService(serviceInte);
							//判断网络状态是否可用
							if(NetWorkUtil.isNetWorkConnected(SettingActivity.this)){
								// Online path: local data is cleared only after the server reports
								// success.
								exitLogin();
								}else{
									// Offline path: the server is not told, and local data is
									// cleared before moving to the login screen.
									clearUserInfor();
									Intent inte=new Intent(SettingActivity.this,LoginActivity.class);
									inte.putExtra("EnrollOnlineActivity", "SettingActivity");
									startActivity(inte);
								finish();
								}
							dialogUtil.dismiss();
						}
					});
					dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
						
						@Override
						public void dialogCancelCallback() {
						dialogUtil.dismiss();	
						}
					});
				} else {
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity", "SettingActivity");
					// Started for a result so a successful login closes this settings screen.
					startActivityForResult(intent, SettingActivity.LOGIN_REQUEST_CODE);
				}
				
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
          @Override
			public void onClick(View v) {
        	  if(dialog!=null){
				dialog.dismiss();
        	  }
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// The dialog is only shown by initUpDateDialog, which runs after versionModel is
				// assigned, so the model is set whenever this button can be pressed.
				String apkUrl = versionModel.getApkUrl();
				// An empty address only closes the dialog and starts no download.
				if (apkUrl.length()!=0) {
					Intent updateIntent = new Intent(SettingActivity.this,
							UpdateService.class);
					updateIntent.putExtra("apkUrl", apkUrl);
					startService(updateIntent);
				}
			}
		});
	}
	

	/**
	 * 功能描述：退出登录
	 */
	private void exitLogin() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/loginOut.action",
				new MyAsyncHttpResponseHandler(SettingActivity.this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The response body is not inspected; any success callback clears the
						// login and moves to the login screen.
						super.onSuccess(statusCode, headers, responseBody);
						
							clearUserInfor();
							Intent inte=new Intent(SettingActivity.this,LoginActivity.class);
							inte.putExtra("EnrollOnlineActivity", "SettingActivity");
							startActivity(inte);
							finish();
						
					};
				});
	}

	/**
	 * 功能描述：清楚登录信息
	 */
	private void clearUserInfor() {
		// 清除用户信息
		IApplication.userInfor = null;
		// 清楚用户保存的信息
		SharedPreferences preferences = getSharedPreferences("check",
				Context.MODE_PRIVATE);
		// Each listed key in the "check" preferences is written as null, and notLogin is set to
		// true below.
		SharPreferenceTool.putValue(preferences, "password", null);
		SharPreferenceTool.putValue(preferences, "userId", null);
		SharPreferenceTool.putValue(preferences, "nickName", null);
		SharPreferenceTool.putValue(preferences, "gender", null);
		SharPreferenceTool.putValue(preferences, "echoId", null);
		SharPreferenceTool.putValue(preferences, "rmdSwitch", null);
		SharPreferenceTool.putValue(preferences, "imId", null);
		SharPreferenceTool.putValue(preferences, "state", null);
		SharPreferenceTool.putValue(preferences, "notLogin", true);
	}

	private void versionUpgrade() {
		
			String version=versionModel.getVersion();
			// An empty server version counts as "0", so the installed version is never older and
			// the up-to-date toast shows.
			if(version.length()==0){
				version="0";
			}
			
			int m_v=Integer.parseInt(version	);
		// With installed code 5, a server version of "7" opens the update dialog, while "5" shows
		// the up-to-date toast.
		if (currentVersion<m_v
				 ) {
				initUpDateDialog();
			}else {
		
			ToastUtil.doToast(this, getResources().getString(R.string.current_latest_version));
		}
	}

	private void initUpDateDialog() {
		String upDateContent = versionModel.getUpDateContent();
		// The text is split on "#", so "a#b" gives two rows; with empty text the list adapter is
		// left as it was.
		if (!"".equals(upDateContent) && upDateContent != null && upDateContent.length()>0) {

			lv_content.setAdapter(new UpdateInfoAdapter(upDateContent
					.split("#"), this));
			
		}
		// The dialog is shown whether or not the change list was filled.
		dialog.show();
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails; it also stores
	 * versionName and writes it into textVersion.
	 */
	public int getLocalVersion() {
		int versionCode = 0;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		
			textVersion.setText(getResources().getString(R.string.current_version) +versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}
	
	private void getVersionFromSeverl() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/getVersion.action",
				new MyAsyncHttpResponseHandler(SettingActivity.this, true) {

					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// pCallbackValue comes from MyAsyncHttpResponseHandler and is read after
						// super.onSuccess; when it is empty, nothing happens.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								// JSON keys a1 to a5 fill versionName, apkUrl, version,
								// forceUpDate and upDateContent; a missing key throws
								// JSONException and shows the data error toast.
								JSONObject obj = new JSONObject(pCallbackValue);
								versionModel=new VersionModel();
								versionModel.setVersionName(obj.getString("a1"));
								versionModel.setApkUrl(obj.getString("a2"));
								versionModel.setVersion(obj.getString("a3"));
								versionModel.setForceUpDate(obj.getString("a4"));
								versionModel.setUpDateContent(obj.getString("a5"));
								versionUpgrade();
							} catch (JSONException e) {
								ToastUtil.doToast(SettingActivity.this, getResources().getString(R.string.data_exception));
							}
						}
					};
				});}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Only the login request is handled; a RESULT_OK from login closes this screen.
		case LOGIN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
			finish();
			}
			break;
		}
	}
}
