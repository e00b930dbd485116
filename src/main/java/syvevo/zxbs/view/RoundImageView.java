/*
 * Draws the view's bitmap as a filled circle whose diameter is the smaller of the view's width and
 * height, centred in the view. onDraw scales the bitmap so its shorter side spans that diameter,
 * centres it with a matrix, and paints it through a BitmapShader onto the circle. A drawable that
 * is not a bitmap is drawn by ImageView as usual, without the circle.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cropped to a circle (a user's head picture).
 */
public class RoundImageView extends ImageView {

	/**
	 * Both objects are reused on every draw; onDraw resets the matrix and puts a new shader on the
	 * paint each time.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// A null drawable fails instanceof, so it also goes to ImageView's own drawing.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int size = Math.min(getWidth(), getHeight());
		// Before layout the size is 0, and an empty bitmap would make the scale infinite, so
		// nothing is drawn.
		if (size <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		// Centre-crop the picture onto the circle.
		float scale = Math.max(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Example: a 200x100 view gives size 100; a 50x80 bitmap gets scale max(2, 1.25) = 2, so
		// it becomes 100x160 and is shifted by (50, -30), which covers the circle at (100, 50)
		// with radius 50.
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
	}
}
