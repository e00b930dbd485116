/*
 * Draws the selected text in the middle and up to three neighbours on each side, picked with
 * wrap-around. Each text's size and alpha come from a parabola of its distance to the centre.
 * mCurrentSelected and mMoveLen hold the wheel's state. A drag adds finger travel to mMoveLen, and
 * each time it passes half a step, the selection moves by one and a step is taken off. On release,
 * settle animates mMoveLen to 0 and then reports the selection. Text sizes follow the view height,
 * set in onSizeChanged.
 */
package syvevo.zxbs.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts that turns in a loop: the selected text sits in the middle, largest and
 * darkest, the others shrink and fade away from it. Dragging turns the wheel; on release it
 * settles on the nearest text and reports it through onSelectListener.
 */
public class PickerView extends View {

    /** Distance between two texts, as a multiple of the smallest text size. */
    private static final float MARGIN_ALPHA = 2.8f;

    /**
     * A private copy made by setData, so later changes to the caller's list do not affect the
     * wheel.
     */
    private List<String> mDataList = new ArrayList<String>();
    /**
     * Index of the middle text, always within the list while it is not empty.
     */
    private int mCurrentSelected;
    private Paint mPaint;
    /**
     * Defaults until onSizeChanged replaces them with a quarter of the height and half of that.
     */
    private float mMaxTextSize = 80;
    private float mMinTextSize = 40;
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;
    /**
     * The alpha byte here does not matter, because drawText sets the alpha on every call.
     */
    private int mColorText = 0x333333;
    private int mViewHeight;
    private int mViewWidth;
    private float mLastDownY;
    /** How far the texts are dragged from their resting place. */
    private float mMoveLen = 0;
    /**
     * Kept so a new touch can cancel a settle that is still running.
     */
    private ValueAnimator settleAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setColor(mColorText);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas == null ? new ArrayList<String>() : new ArrayList<String>(datas);
        // Selection starts at the middle of the list, e.g. index 3 of 7. Callers pick another with
        // setSelected afterwards.
        mCurrentSelected = mDataList.size() / 2;
        invalidate();
    }

    public void setSelected(int selected) {
        // Out-of-range indexes are ignored. This never notifies the listener.
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            // Puts the new choice exactly in the centre.
            mMoveLen = 0;
            invalidate();
        }
    }

    private void performSelect() {
        // Empty lists are skipped, since there is no text to report.
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
        mViewWidth = w;
        // E.g. height 400 gives a maximum of 100 and a minimum of 50, so one step between texts is
        // 2.8 * 50 = 140.
        mMaxTextSize = mViewHeight / 4.0f;
        mMinTextSize = mMaxTextSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mDataList.size();
        if (size == 0) {
            return;
        }
        drawText(canvas, mCurrentSelected, 0);
        // Limits each side so no text is drawn twice, e.g. 5 texts give 2 per side and 12 texts
        // give 3.
        int side = Math.min(3, (size - 1) / 2);
        for (int i = 1; i <= side; i++) {
            drawText(canvas, (mCurrentSelected - i + size) % size, -i);
            drawText(canvas, (mCurrentSelected + i) % size, i);
        }
        // An even count of 6 or fewer leaves one text unplaced, e.g. with 4 texts, slots -1, 0 and
        // 1 are filled and the opposite text goes in slot 2.
        if (size % 2 == 0 && size / 2 <= 3) {
            // With an even count the text opposite the selected one goes below it.
            drawText(canvas, (mCurrentSelected + size / 2) % size, size / 2);
        }
    }

    /** Draws the text at index in slot position (0 middle, negative above, positive below). */
    private void drawText(Canvas canvas, int index, int position) {
        // Pixel offset from the centre, e.g. slot 1 with step 140 while dragged 20 up gives 120.
        float d = MARGIN_ALPHA * mMinTextSize * position + mMoveLen;
        // The scale reaches 0 at a quarter of the height. With height 400, d = 50 gives 0.75, so
        // size 50 * 0.75 + 50 = 87.5, while d = 120 gives 0 and the minimum size and alpha.
        float scale = parabola(mViewHeight / 4.0f, d);
        float textSize = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(textSize);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = mViewWidth / 2.0f;
        float y = mViewHeight / 2.0f + d;
        FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // top is negative and bottom positive, so taking their midpoint off y centres the glyphs
        // vertically on y.
        float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
        canvas.drawText(mDataList.get(index), x, baseline, mPaint);
    }

    /** 1 at the middle, falling to 0 at distance zero. */
    private float parabola(float zero, float x) {
        // E.g. zero 100 and x 50 give 1 - 0.25 = 0.75. Anything beyond zero is clamped to 0.
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when there is nothing to turn.
        if (mDataList.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A cancelled settle does not report, because its listener flags the cancel before
                // onAnimationEnd runs.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds only the travel since the last event, because mLastDownY is moved along
                // with each move event.
                mMoveLen += (event.getY() - mLastDownY);
                float step = MARGIN_ALPHA * mMinTextSize;
                int size = mDataList.size();
                // A loop rather than an if handles fast moves across several steps and keeps
                // mMoveLen within half a step. E.g. step 140 and 300 pixels down move the
                // selection up two and leave 20.
                while (mMoveLen > step / 2) {
                    // Dragged down: the text above comes to the middle.
                    mCurrentSelected = (mCurrentSelected - 1 + size) % size;
                    mMoveLen -= step;
                }
                // Dragged up: the text below comes to the middle.
                while (mMoveLen < -step / 2) {
                    mCurrentSelected = (mCurrentSelected + 1) % size;
                    mMoveLen += step;
                }
                mLastDownY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture settles just like a release.
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Slides the texts back to rest, then reports the selected one. */
    private void settle() {
        // Already at rest, so it reports at once without animating.
        if (Math.abs(mMoveLen) < 0.0001f) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        // Slides from the current offset back to 0 over 150 ms, redrawing on each frame.
        settleAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Animator calls onAnimationEnd after onAnimationCancel, so this flag keeps a
                // cancelled settle from reporting or resetting the offset.
                if (!cancelled) {
                    mMoveLen = 0;
                    performSelect();
                }
            }
        });
        settleAnimator.start();
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
