/*
 * Converts dp to pixels: it multiplies by the display density and adds 0.5 before truncating, so 3
 * dp at density 1.5 gives 5 px.
 */
package syvevo.lib.util;

import android.content.Context;

/**
 * 屏幕密度与 dp/px 换算
 */
public class DensityUtils {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * getDensity(context) + 0.5f);
	}

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}
}
