// Stand-in for the pull-to-refresh library's ScreenUtil.
package com.handmark.pulltorefresh.library.util;

import android.content.Context;

public class ScreenUtil {

	/** The screen's height in pixels. */
	public static int getHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
