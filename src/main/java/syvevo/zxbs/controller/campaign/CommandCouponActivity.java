package syvevo.zxbs.controller.campaign;

import syvevo.lib.LibApplication;
import syvevo.lib.http.HttpClientProvider;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.ReceiveCouponBean;
import syvevo.zxbs.utils.CustomDialog;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Screen for claiming a coupon by typing its command phrase. The optional "ReceiveCouponBean"
 * extra can prefill the phrase.
 */
public class CommandCouponActivity extends BaseActivity {
	private RelativeLayout topBar; // 顶部导航栏
	SyvevoEditTextView commandInput; // 口令输入框
	private TextView applyButton; // 申请按钮
	
	ReceiveCouponBean receiveCoupon; // 领券实体
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command_coupon);
		
		receiveCoupon = (ReceiveCouponBean)getIntent().getSerializableExtra("ReceiveCouponBean");
		
		initViews();
		fillCommand();
		bindListeners();
	}
	
	/**
	 * 从布局中获取视图
	 */
	private void initViews() {
		initTopBar();
		
		commandInput = (SyvevoEditTextView)findViewById(R.id.tv_input); // 口令输入框
		applyButton = (TextView)findViewById(R.id.tv_apply); // 申请按钮
	}

	/**
	 * 初始化顶部导航栏
	 */
	private void initTopBar() {
		TextView middleTitle = (TextView)findViewById(R.id.tv_middle_title); // 中间标题
		middleTitle.setText(getResources().getString(R.string.command_coupons));
		
		topBar = (RelativeLayout)findViewById(R.id.rl_top_bar); // 顶部导航栏
	}
	
	/**
	 * 填充口令
	 */
	private void fillCommand() {
		// Prefills only when the bean is present and its flag is exactly "Y". Otherwise the input
		// stays as laid out.
		if(receiveCoupon != null){
			String isCommand = receiveCoupon.getCommandFlag(); // 是否含有口令
			String command = receiveCoupon.getCommandContent(); // 口令
			if("Y".equals(isCommand)){
				commandInput.setText(command);
			}
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		topBar.setOnTouchListener(new TopBarTouchListener()); // 顶部导航栏
		commandInput.addTextChangedListener(new CommandTextWatcher(this)); // 口令输入监听
		applyButton.setOnClickListener(new ApplyClickListener(this)); // 申请
	}

	/**
	 * 申请领取优惠券
	 */
	private void requestCoupon(String grantTempId, String command) {
		AsyncHttpClient client = HttpClientProvider.getClient();
		RequestParams params = new RequestParams();
		params.put("grantTempId", grantTempId);
		params.put("commandContent", command);
		
		String getCouponUrl = LibApplication.serverUrl+"/app_coupon/getUserGetCoupon.action";
		client.post(getCouponUrl, params, new CommandCouponResponseHandler(this, this, true));
	}
	
	/**
	 * 显示口令正确或错误提示对话框
	 */
	private void showResultDialog(boolean isTrue) {
		// On a wrong command, content stays "", so the dialog shows just the title. isTrue is also
		// passed to both listeners.
		String title = "";
		String content = "";
		if(isTrue){
			title = getResources().getString(R.string.command_is_right);
			content = getResources().getString(R.string.coupon_distributed_to_your_account);
		}else{
			title = getResources().getString(R.string.command_is_wrong);
		}
		
		CustomDialog dialog = new CustomDialog(this, title, content, isTrue);
		dialog.show();
		dialog.setButtonClickListener(new ResultDialogClickListener(this, dialog, isTrue));
		dialog.setOnCancelListener(new ResultDialogCancelListener(this, isTrue));
	}
	
	/**
	 * 设置返回值，并退出当前界面
	 */
	final void finishWithResult() {
		// The result is set before finish() so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
