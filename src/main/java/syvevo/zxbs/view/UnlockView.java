/*
 * Draws a rounded track, green while sliding is allowed and grey otherwise, with centred hint text
 * and a white circle placed at radius + thumbOffset. The thumb radius is half the height, so the
 * thumb can travel from 0 to width minus height. onTouchEvent turns a drag that starts on the
 * thumb into a clamped thumbOffset. On release or cancel the thumb goes back to the start, and
 * onUnlock is called only if the thumb was at the far end.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a round thumb at the left of a track that the user drags to the right end.
 * Reaching the end reports onUnlock and puts the thumb back; letting go earlier just puts it
 * back. While sliding is not allowed the control is greyed and ignores touches.
 */
public class UnlockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private String hint;
    /**
     * Pixels that the thumb has moved right of its rest place, kept between 0 and maxOffset().
     */
    private float thumbOffset = 0;
    /**
     * The finger's x minus the thumb offset at touch down, so the thumb keeps the same position
     * under the finger while it is dragged.
     */
    private float downX;
    private boolean dragging = false;
    private boolean allowUserSlide = true;
    private OnUnlockListener unlockListener;

    public UnlockView(Context context) {
        this(context, null);
    }

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = context.getString(R.string.unlock_hint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    /**
     * Also puts the thumb back and ends any drag.
     */
    public void setAllowUserSlide(boolean allow) {
        this.allowUserSlide = allow;
        thumbOffset = 0;
        dragging = false;
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    private float maxOffset() {
        // Example: in a 300x60 view the radius is 30, so the thumb can move 240 px. It is 0 when
        // the view is narrower than it is tall.
        return Math.max(0, getWidth() - 2 * thumbRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        track.set(0, 0, getWidth(), getHeight());
        trackPaint.setColor(allowUserSlide ? Color.parseColor("#2FB990") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(track, r, r, trackPaint);
        textPaint.setColor(Color.WHITE);
        // ascent is negative, so taking off half of (descent + ascent) puts the middle of the text
        // on the middle of the view.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(hint, getWidth() / 2f, baseline, textPaint);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(r + thumbOffset, r, r * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowUserSlide) {
            // Returning false on down means the rest of the gesture is not sent here.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() <= 2 * thumbRadius() + thumbOffset;
                downX = event.getX() - thumbOffset;
                // A down off the thumb returns false, so no move or up events follow for that
                // gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: radius 30, width 300, downX 10. A move to x 200 gives 190; a move
                    // to x 400 gives 390, clamped to 240.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - downX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The clamp stops at exactly maxOffset, so any drag past the end counts. A cancel
                // at the end also unlocks.
                boolean unlocked = dragging && thumbOffset >= maxOffset();
                dragging = false;
                // The thumb is reset before the listener runs, so the listener already sees it
                // back at the start.
                thumbOffset = 0;
                invalidate();
                if (unlocked && unlockListener != null) {
                    unlockListener.onUnlock();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
