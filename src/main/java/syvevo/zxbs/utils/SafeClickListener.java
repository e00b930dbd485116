/*
 * Ignores clicks that arrive less than 500 ms after the last accepted one. Time comes from
 * elapsedRealtime, so changes to the wall clock have no effect.
 */
package syvevo.zxbs.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连击：距上次点击不足500ms的点击不处理
 */
public abstract class SafeClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL = 500;
	/**
	 * Kept per instance, so listeners on different views do not block each other. Starting at 0
	 * lets the first click through.
	 */
	private long lastClickTime = 0;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime >= MIN_INTERVAL) {
			lastClickTime = now;
			onSafeClick(v);
		}
	}

	public abstract void onSafeClick(View v);
}
