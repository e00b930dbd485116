/*
 * Lets callers attach dialog callbacks through left/right click interfaces or through several
 * setter names. Each method forwards a single call to DialogUtil and keeps no state of its own.
 */
package syvevo.zxbs.utils;

import android.content.Context;

/**
 * 确认对话框(另一版本代码使用的名字)，即DialogUtil：
 * 五个字符串时为“取消/确定”两个按钮；(文字, flag)时只有一个按钮，flag为true时回调确定，否则回调取消。
 * 确定类监听都落到setSubmitListener，取消类监听都落到setCancelListener。
 */
public class ConfirmDialog extends DialogUtil {

	public ConfirmDialog(Context context, String title, String content, String text1, String text2) {
		super(context, title, content, text1, text2);
	}

	public ConfirmDialog(Context context, String title, String content, String text2, boolean flag) {
		super(context, title, content, text2, flag);
	}

	public interface OnLeftClickListener {
		void onLeftClick();
	}

	public interface OnRightClickListener {
		void onRightClick();
	}

	/**
	 * The left button is bound to the cancel callback. The listener is not checked here; it is
	 * dereferenced only when the callback fires.
	 */
	public void setOnLeftClickListener(final OnLeftClickListener listener) {
		setCancelListener(new DialogCancelInterface() {
			@Override
			public void dialogCancelCallback() {
				listener.onLeftClick();
			}
		});
	}

	/**
	 * The right button is bound to the submit callback and is wrapped the same way.
	 */
	public void setOnRightClickListener(final OnRightClickListener listener) {
		setSubmitListener(new DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback() {
				listener.onRightClick();
			}
		});
	}

	/**
	 * This setter and the four after it are interchangeable: each passes the listener unchanged to
	 * setSubmitListener.
	 */
	public void setConfirmListener(DialogSubmitInterface listener) {
		setSubmitListener(listener);
	}

	public void setOnConfirmListener(DialogSubmitInterface listener) {
		setSubmitListener(listener);
	}

	public void setConfirmClickListener(DialogSubmitInterface listener) {
		setSubmitListener(listener);
	}

	public void setOkListener(DialogSubmitInterface listener) {
		setSubmitListener(listener);
	}

	public void setDialogListener(DialogSubmitInterface listener) {
		setSubmitListener(listener);
	}

	/**
	 * Both cancel-style setters pass the listener unchanged to setCancelListener.
	 */
	public void setCancelClickListener(DialogCancelInterface listener) {
		setCancelListener(listener);
	}

	public void setOnCancelListener(DialogCancelInterface listener) {
		setCancelListener(listener);
	}
}
