/*
 * Decodes a drawable resource by delegating to BitmapUtils.loadBitmap, so it uses the same RGB_565
 * setting.
 */
package syvevo.zxbs.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 读取图片资源(与BitmapUtils.loadBitmap相同)
 */
public class BitmapTool {

	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapUtils.loadBitmap(context, resId);
	}
}
