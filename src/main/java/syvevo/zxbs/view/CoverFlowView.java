/*
 * Draws up to three covers from the adapter. The top cover is centred at 90% of the view height.
 * When there are at least two covers, the previous and next ones are drawn first at 75% of that
 * height, a third of the width to each side and dimmer, so the middle cover lies over them.
 * topPosition is the shared state: setAdapter resets it to 0, a swipe moves it by one with
 * wrap-around, and a tap near the centre passes it to the listener. With exactly two covers, the
 * other cover shows on both sides.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.adapter.BitmapCoverAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pictures in a row of covers: the top one full size in the middle, its neighbours smaller and
 * dimmed on each side. A swipe turns to the next or previous cover (the row loops); a tap on the
 * top cover is reported to the listener.
 */
public class CoverFlowView extends View {

    /**
     * Height of the side covers relative to the middle one.
     */
    private static final float SIDE_SCALE = 0.75f;

    private BitmapCoverAdapter adapter;
    private CoverFlowListener listener;
    /**
     * Index of the middle cover. The modulo in onTouchEvent keeps it within 0..count-1.
     */
    private int topPosition = 0;
    private float downX;
    /**
     * Minimum horizontal travel in pixels for a release to count as a swipe; shorter moves are
     * treated as taps.
     */
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BitmapCoverAdapter adapter) {
        this.adapter = adapter;
        // Starts the new adapter at its first cover, since the old index may not exist in it.
        topPosition = 0;
        invalidate();
    }

    public void setCoverFlowListener(CoverFlowListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float coverHeight = getHeight() * 0.9f;
        if (count > 1) {
            // Adding count keeps the index non-negative, e.g. top 0 with 5 covers gives (0 - 1 +
            // 5) % 5 = 4.
            drawCover(canvas, (topPosition - 1 + count) % count, -1, coverHeight * SIDE_SCALE, 120);
            drawCover(canvas, (topPosition + 1) % count, 1, coverHeight * SIDE_SCALE, 120);
        }
        // Drawn last so it covers the overlapping side covers.
        drawCover(canvas, topPosition, 0, coverHeight, 255);
    }

    /** side -1 left, 0 middle, 1 right. */
    private void drawCover(Canvas canvas, int position, int side, float height, int alpha) {
        Bitmap bitmap = adapter.getBitmap(position);
        // Also guards the division by the bitmap height below.
        if (bitmap == null || bitmap.getHeight() == 0) {
            return;
        }
        // Keeps the bitmap's aspect ratio, e.g. a 200x100 bitmap at height 300 is drawn 600 wide.
        float width = height * bitmap.getWidth() / bitmap.getHeight();
        // With a width of 900, the left, middle and right centres are 150, 450 and 750.
        float centerX = getWidth() / 2f + side * getWidth() / 3f;
        float top = (getHeight() - height) / 2f;
        rect.set(centerX - width / 2, top, centerX + width / 2, top + height);
        // The paint is shared across covers, so alpha must be set on every call.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = count();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Consuming the down event is what makes the matching up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (count > 0 && Math.abs(dx) > touchSlop) {
                    // A leftward swipe (dx < 0) advances to the next cover, and a rightward one
                    // goes back with wrap-around, e.g. from 0 with 5 covers to (0 - 1 + 5) % 5 =
                    // 4.
                    topPosition = (topPosition + (dx < 0 ? 1 : -1) + count) % count;
                    invalidate();
                } else if (count > 0 && listener != null
                        && Math.abs(event.getX() - getWidth() / 2f) < getWidth() / 4f) {
                    // A short move only counts as a tap when released within a quarter width of
                    // the centre, e.g. x between 200 and 600 for a width of 800.
                    listener.topImageClicked(this, topPosition);
                }
                return true;
            default:
                return true;
        }
    }

    public interface CoverFlowListener {
        void topImageClicked(CoverFlowView view, int position);
    }
}
