/*
 * Gives screen size in pixels and the status bar height from display metrics and system resources.
 * It also draws the current window into a bitmap and blurs a bitmap by scaling it down and back
 * up.
 */
package syvevo.zxbs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 屏幕尺寸(像素)、状态栏高度、截屏与模糊
 */
public class ScreenUtil {

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return getWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return getHight(context);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the system dimen resource is missing, the id is 0 and so is the result.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 当前界面的截图 */
	public static Bitmap takeScreenshot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from failing on a view with zero size, which yields
		// a 1x1 blank image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	/** 模糊：缩小到1/8再放大回原尺寸，返回新图 */
	public static Bitmap blur(Bitmap sentBitmap, Context context) {
		int w = sentBitmap.getWidth(), h = sentBitmap.getHeight();
		// For example, 1080x1920 shrinks to 135x240 and is scaled back up, and filtering smears
		// the detail. The context is unused.
		Bitmap small = Bitmap.createScaledBitmap(sentBitmap, Math.max(1, w / 8), Math.max(1, h / 8), true);
		Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true);
		// createScaledBitmap can return its input when the sizes already match, so small is
		// recycled only when it is a separate bitmap. sentBitmap is never recycled.
		if (small != blurred) {
			small.recycle();
		}
		return blurred;
	}
}
