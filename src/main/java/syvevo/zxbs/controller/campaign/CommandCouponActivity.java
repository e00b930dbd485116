/*
 * Lets the user submit a password for the coupon passed as the "ReceiveCouponBean" extra, together
 * with its grant template id. The input is prefilled when the coupon's command flag is "Y", and
 * the apply button is enabled only while the trimmed input is non-empty. A response a1 of "1"
 * shows a success dialog, and closing it by confirm or cancel sets RESULT_OK and finishes. Any
 * other answer shows a wrong-password dialog that only closes, so the user can retry.
 */
package syvevo.zxbs.controller.campaign;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.ReceiveCouponBean;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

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
		// fillCommand runs before the text watcher is attached, so prefilled text does not pass
		// through CommandTextWatcher.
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
		if(receiveCoupon != null){
			String isCommand = receiveCoupon.getCommandFlag(); // 是否含有口令
			String command = receiveCoupon.getCommandContent(); // 口令
			// Only an exact "Y" prefills the input; a null bean or any other flag leaves it empty.
			if("Y".equals(isCommand)){
				commandInput.setText(command);
			}
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		topBar.setOnTouchListener(new ComeBackListener()); // 顶部导航栏
		commandInput.addTextChangedListener(new CommandTextWatcher(this)); // 口令输入监听
		applyButton.setOnClickListener(new ApplyClickListener(this)); // 申请
	}

	/**
	 * 申请领取优惠券
	 */
	private void requestCoupon(String grantTempId, String command) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("grantTempId", grantTempId);
		params.put("commandContent", command);
		
		// This is the same endpoint that ReceiveCouponsActivity uses for coupons without a
		// password, with commandContent added here.
		String getCouponUrl = LibApplication.SERVER_URL+"/app_coupon/getUserGetCoupon.action";
		client.post(getCouponUrl, params, new CommandCouponResponseHandler(this, this, true));
	}
	
	/**
	 * 显示口令正确或错误提示对话框
	 */
	private void showResultDialog(boolean isTrue) {
		// The wrong-password dialog has a title only; its content stays empty.
		String title = "";
		String content = "";
		if(isTrue){
			title = getResources().getString(R.string.command_is_right);
			content = getResources().getString(R.string.coupon_distributed_to_your_account);
		}else{
			title = getResources().getString(R.string.command_is_wrong);
		}
		
		DialogUtil dialog = new DialogUtil(this, title, content, getResources().getString(R.string.bus_confirm), true);
		dialog.show();
		dialog.setSubmitListener(new ResultDialogClickListener(this, dialog, isTrue));
		dialog.setOnCancelListener(new ResultDialogCancelListener(this, isTrue));
	}
	
	/**
	 * 设置返回值，并退出当前界面
	 */
	final void finishWithResult() {
		// ReceiveCouponsActivity, which starts this screen for a result, finishes with RESULT_OK
		// as well when it gets this result.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 口令输入监听：输入为空时申请按钮不可用
	 */
	static class CommandTextWatcher implements TextWatcher {
		private final CommandCouponActivity host;

		CommandTextWatcher(CommandCouponActivity host) {
			this.host = host;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming keeps whitespace-only input disabled: "  " disables the button, while " ab
			// " enables it.
			host.applyButton.setEnabled(s.toString().trim().length() > 0);
		}
	}

	/**
	 * 申请按钮：用输入的口令领取优惠券
	 */
	static class ApplyClickListener implements View.OnClickListener {
		private final CommandCouponActivity host;

		ApplyClickListener(CommandCouponActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// A missing coupon bean sends an empty grantTempId. The typed password is sent
			// trimmed.
			String grantTempId = host.receiveCoupon == null ? "" : host.receiveCoupon.getGrantTempId();
			host.requestCoupon(grantTempId, host.commandInput.getText().toString().trim());
		}
	}

	/**
	 * 口令领券结果：a1 为 "1" 时口令正确
	 */
	static class CommandCouponResponseHandler extends MyAsyncHttpResponseHandler {
		private final CommandCouponActivity host;

		CommandCouponResponseHandler(CommandCouponActivity host, Context context, boolean showProgress) {
			super(context, showProgress);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// A null value shows no dialog.
			if (pCallbackValue == null) {
				return;
			}
			try {
				// optString returns "" for a missing key, so only an explicit "1" counts as
				// correct. Malformed JSON shows no dialog and only prints the stack trace.
				host.showResultDialog("1".equals(new JSONObject(pCallbackValue).optString("a1")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结果对话框的确定按钮：关闭对话框，口令正确时返回结果
	 */
	static class ResultDialogClickListener implements DialogUtil.DialogSubmitInterface {
		private final CommandCouponActivity host;
		private final DialogUtil dialog;
		private final boolean isTrue;

		ResultDialogClickListener(CommandCouponActivity host, DialogUtil dialog, boolean isTrue) {
			this.host = host;
			this.dialog = dialog;
			this.isTrue = isTrue;
		}

		@Override
		public void dialogSubmitCallback() {
			dialog.dismiss();
			// With a wrong password the dialog just closes, and the user stays on this screen.
			if (isTrue) {
				host.finishWithResult();
			}
		}
	}

	/**
	 * 结果对话框被取消：口令正确时同样返回结果
	 */
	static class ResultDialogCancelListener implements DialogInterface.OnCancelListener {
		private final CommandCouponActivity host;
		private final boolean isTrue;

		ResultDialogCancelListener(CommandCouponActivity host, boolean isTrue) {
			this.host = host;
			this.isTrue = isTrue;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling with a correct password also finishes with a result, so the successful
			// claim still reaches the caller.
			if (isTrue) {
				host.finishWithResult();
			}
		}
	}
}
