/*
 * A dialog showing a success message in an inflated layout sized to 80% of the screen width. It
 * can also close itself three seconds after being shown.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SubmitSuccessDialog extends Dialog {

	private View contentView;

	public SubmitSuccessDialog(Context context) {
		super(context, R.style.mystyle);
		initView();
	}

	public SubmitSuccessDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	protected SubmitSuccessDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	private void initView() {
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_submit_success_view, null);
		this.setContentView(contentView);
		Window dialogWindow = this.getWindow();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// On a display 1080 px wide this gives 864 px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的80%
		dialogWindow.setAttributes(p);
	}

	public void showAndAutoDismiss() {
		this.show();
		scheduleDismiss();
	}

	/**
	 * The dismiss is posted on the content view. If the dialog was already closed by then,
	 * DismissRunnable finds it not showing and does nothing.
	 */
	private void scheduleDismiss() {
		if (contentView != null)
			contentView.postDelayed(new DismissRunnable(this), 3000);
	}

	public void setMessage(String message) {
		// Works before or after show, since every constructor inflates the content view.
		TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
		textView.setText(message);
	}


	static class DismissRunnable implements Runnable {
		private final SubmitSuccessDialog dialog;

		DismissRunnable(SubmitSuccessDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
