// Stand-in for the pull-to-refresh library's DensityUtils.
package com.handmark.pulltorefresh.library.util;

import android.content.Context;

public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
