/*
 * Encodes text as a QR code into an ARGB bitmap of exactly the requested size, with an optional
 * logo painted over its centre. QRCodeWriter returns a bit matrix already scaled to width by
 * height. Each set module becomes an opaque black pixel and each clear one white, collected in one
 * int array that fills the bitmap in a single setPixels call. Empty text, a non-positive size or a
 * WriterException yields null instead of a bitmap.
 */
package syvevo.zxbs.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片，中间可放一个logo
 */
public class CreateQRImage {

	/**
	 * @param text 二维码内容
	 * @param width 宽（像素）
	 * @param height 高（像素）
	 * @param logo 中间的logo，可为null
	 * @return 二维码图片，失败时为null
	 */
	public Bitmap createQRImage(String text, int width, int height, Bitmap logo) {
		if (text == null || "".equals(text) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 高容错率，logo 遮住中间部分后仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A quiet zone of one module around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major layout: pixel (x, y) is at y * width + x, which matches the stride
					// of width passed to setPixels.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				// logo 占二维码宽度的五分之一，居中
				int size = Math.min(width, height) / 5;
				// For example, 300 by 300 gives size 60 and a square from (120, 120) to (180,
				// 180); the logo is stretched to that square whatever its own size.
				int left = (width - size) / 2;
				int top = (height - size) / 2;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
