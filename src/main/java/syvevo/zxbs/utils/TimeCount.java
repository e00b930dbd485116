/*
 * Countdown for a verification-code Button or TextView. While running, it disables the view and
 * shows the whole seconds left. On finish it restores a retry or verify label, re-enables the view
 * and, if a handler is set, notifies it. initView must be called before start, or the ticks change
 * nothing.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.R;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 *  验证码计时类
 */
public class TimeCount extends CountDownTimer {
	
	private Context context;
    private View view;
    private Handler handler;

	public TimeCount(Context context, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
	}

	public void initView(View view) {
		this.view = view;
	}
	
	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Button is tested first because it is a TextView subclass. Each tick shows
		// millisUntilFinished / 1000 truncated, so 59500 ms shows 59s.
		if(view instanceof Button) {
			Button button = ((Button)view);
			button.setClickable(false);
			button.setEnabled(false);
			button.setText(millisUntilFinished / 1000 + "s");
		} else if(view instanceof TextView){
			TextView textView = ((TextView)view);
			textView.setEnabled(false);
			textView.setClickable(false);
			textView.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public void onFinish() {
		if(view instanceof Button) {
			Button btn = ((Button)view);
			btn.setText(context.getResources().getString(R.string.re_acquisition));
			btn.setClickable(true);
			btn.setEnabled(true);
		} else if(view instanceof TextView){
			TextView textView = ((TextView)view);
			textView.setText(context.getResources().getString(R.string.txt_verify));
			textView.setEnabled(true);
			textView.setClickable(true);
		}
		if(handler != null) {
			// handleMessage is invoked directly with what 0, so it runs synchronously here instead
			// of being queued.
			handler.handleMessage(handler.obtainMessage(0));
		}
	}
}
