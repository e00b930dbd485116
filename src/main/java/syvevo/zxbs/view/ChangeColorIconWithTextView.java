/*
 * Draws a square icon above a one-line label, whose colour is blended between a fixed gray and the
 * tab colour by a lit level. The constructor reads the icon, colour, text and text size from the
 * layout. setIcon replaces the bitmap and the lit level, then asks for a redraw. onMeasure works
 * out the icon square and the text bounds, and onDraw uses them, so drawing relies on a measure
 * pass having run first.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A bottom tab: an icon with its label under it. setIcon swaps the icon and sets how far the tab
 * is lit (1.0 selected, 0.0 dimmed); the label's colour goes from gray to the tab colour with it.
 * Icon, colour, label and text size come from the layout (styleable ChangeColorIconView).
 */
public class ChangeColorIconWithTextView extends View {

    private Bitmap mIconBitmap;
    private int mColor = 0xFF45C01A;
    private int mNormalColor = 0xFF999999;
    /**
     * Lit level, kept in 0..1 by setIcon. It only weights the label colour; the icon bitmap is
     * drawn without any alpha applied.
     */
    private float mAlpha = 0f;
    private String mText = "";
    private int mTextSize;
    /**
     * Set in onMeasure and read by onDraw for both the icon and the label position.
     */
    private Rect mIconRect = new Rect();
    private Rect mTextBound = new Rect();
    private Paint mTextPaint;
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ChangeColorIconWithTextView(Context context) {
        this(context, null);
    }

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default of 12sp in pixels, kept when there are no attributes or no text size attribute.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconView);
            // 0 means the attribute is absent: the bitmap stays null and onDraw skips the icon.
            int iconRes = a.getResourceId(R.styleable.ChangeColorIconView_ccv_icon, 0);
            if (iconRes != 0) {
                mIconBitmap = BitmapFactory.decodeResource(getResources(), iconRes);
            }
            mColor = a.getColor(R.styleable.ChangeColorIconView_ccv_color, mColor);
            String text = a.getString(R.styleable.ChangeColorIconView_ccv_text);
            if (text != null) {
                mText = text;
            }
            mTextSize = a.getDimensionPixelSize(R.styleable.ChangeColorIconView_ccv_text_size, mTextSize);
            a.recycle();
        }
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
    }

    /**
     * Shows the given drawable as the icon, lit by alpha (0.0 to 1.0).
     */
    public void setIcon(int resId, float alpha) {
        mIconBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Out-of-range values are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        // Only a redraw is requested. The icon square depends on the view size and the text, not
        // on the bitmap, so it needs no new measure.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        // The square's side is the smaller of the inner width and the inner height left after the
        // text line. E.g. 100x120 with no padding and text 20 high gives min(100, 100) = 100.
        int available = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
        // Padding plus text taller than the view would make the side negative, so it is clamped to
        // 0 and the icon rect is empty.
        int side = Math.max(0, available);
        int left = (getMeasuredWidth() - side) / 2;
        // Centres the icon and the text together vertically. In the 100x120 example, top is (120 -
        // 20 - 100) / 2 = 0.
        int top = (getMeasuredHeight() - mTextBound.height() - side) / 2;
        mIconRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIconBitmap != null) {
            canvas.drawBitmap(mIconBitmap, null, mIconRect, mBitmapPaint);
        }
        mTextPaint.setColor(blend(mNormalColor, mColor, mAlpha));
        float x = (getMeasuredWidth() - mTextPaint.measureText(mText)) / 2;
        // drawText takes a baseline, so putting it one text height below the icon's bottom places
        // the label right under the square.
        float y = mIconRect.bottom + mTextBound.height();
        canvas.drawText(mText, x, y, mTextPaint);
    }

    /**
     * Linear blend per colour channel, with the ratio 0 giving from and 1 giving to. Alpha is
     * dropped, so the result is opaque. E.g. red 153 to red 69 at 0.5 gives 153 + (69 - 153) * 0.5
     * = 111, and the cast truncates.
     */
    private static int blend(int from, int to, float ratio) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }
}
