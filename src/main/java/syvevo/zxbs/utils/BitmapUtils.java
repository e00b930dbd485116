/*
 * Decodes images from resources, files and content URIs, and finds the file path behind a URI. It
 * also reads a photo's EXIF orientation as an angle and rotates a bitmap by that angle. The degree
 * that readPictureDegree returns is the value rotateBitmap takes. The camera capture file has a
 * fixed name in the root of external storage.
 */
package syvevo.zxbs.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取、旋转与拍照文件
 */
public class BitmapUtils {

	/**
	 * One fixed name, so every capture uses the same path.
	 */
	private static final String CAPTURE_NAME = "station_capture.jpg";

	/** 读取图片资源(RGB_565，省内存) */
	public static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha, so any transparency in
		// the resource is lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	public static Bitmap loadBitmap(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 拍照保存的文件 */
	public static File getCaptureFile() {
		return new File(Environment.getExternalStorageDirectory(), CAPTURE_NAME);
	}

	public static String getCapturePath() {
		return getCaptureFile().getAbsolutePath();
	}

	public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
		// If the URI cannot be opened, FileNotFoundException reaches the caller before any
		// decoding starts.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// A failure while closing is swallowed, so the decoded bitmap, or the decode
			// exception, still reaches the caller.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** 照片的旋转角度(0/90/180/270) */
	public static int readPictureDegree(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			// If the orientation tag is missing, the default ORIENTATION_NORMAL applies, which
			// maps to 0.
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also fall through to 0, so only pure rotations
			// are reported.
			default:
				return 0;
			}
		} finally {
			in.close();
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// For a null bitmap or 0 degrees the input comes back as it is, and no copy is made.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The matrix turns the whole bitmap, so 90 or 270 degrees swaps width and height. The
		// filter flag smooths the result, and the source bitmap is not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** content://的图片对应的文件路径；取不到时返回uri本身 */
	public static String getPathFromUri(Context context, Uri uri) {
		// A file: URI already holds the path, so the provider is not queried.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				// A null cursor, an empty cursor or a null DATA value all fall through to the
				// fallback.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		// The fallback is the URI string, which is not a filesystem path, so callers get one of
		// two forms.
		return uri.toString();
	}
}
