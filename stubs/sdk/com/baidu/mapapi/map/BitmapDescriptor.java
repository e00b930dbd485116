// Stand-in for Baidu's BitmapDescriptor: an image, from a bitmap or a drawable resource.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resId;
	private int width, height;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
		}
		return bitmap;
	}

	/** Width and height in pixels. */
	int[] size(Context context) {
		if (width == 0 && resId != 0 && bitmap == null) getBitmap(context);
		return new int[] {width, height};
	}

	public void recycle() {
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
