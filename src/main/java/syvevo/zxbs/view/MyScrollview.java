/*
 * A pull-to-refresh scroll view that watches its inner ScrollView. It forwards every scroll
 * change, reports once when the content's end comes into view and once when the top is reached
 * again, and can lock dragging. dispatchTouchEvent separately fires FadeEdgeListener when a long
 * pull down is released while the page is at its top.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MyScrollview extends PullToRefreshScrollView {

    private FadeEdgeListener fadeEdgeListener;
    /**
     * Y of the last ACTION_DOWN, in this view's coordinates.
     */
    float touchDownY = 0;
    OnScollChangedListener scollChangedListener;
    OnFadeEdgeListener edgeListener;
    boolean canScroll = true;
    /**
     * True from an end report until the next top report, so each is sent once per trip.
     */
    private boolean lastShown = false;

    public MyScrollview(Context context) {
        super(context);
        watchScroll();
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchScroll();
    }

    /**
     * Overloaded with the setter below. The argument's type picks which field is set, so a plain
     * null argument needs a cast.
     */
    public void setOnFadeEdgeListener(FadeEdgeListener listener) {
        this.fadeEdgeListener = listener;
    }

    /** Told when the page's end comes into view and when its top is back. */
    public void setOnFadeEdgeListener(OnFadeEdgeListener listener) {
        this.edgeListener = listener;
    }

    public void setOnScollChangedListener(OnScollChangedListener listener) {
        this.scollChangedListener = listener;
    }

    /** false locks the page: drags no longer scroll it. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Scrolls the page smoothly to x, y. */
    public void gotoScrollView(int x, int y) {
        ((ScrollView) getRefreshableView()).smoothScrollTo(x, y);
    }

    private void watchScroll() {
        ScrollView scrollView = (ScrollView) getRefreshableView();
        // setOnScrollChangeListener on a View is an API 23 method.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scollChangedListener != null) {
                    scollChangedListener.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
                reportEdges((ScrollView) v, scrollY);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While locked, only ACTION_MOVE is consumed, so DOWN and UP still reach the
                // ScrollView and taps work. Returning false otherwise lets it scroll normally.
                return !canScroll && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * The end is reached when the visible bottom meets the child's height. With a height of 800
     * and a child of 2000, that happens from scrollY 1200. The top report needs scrollY exactly 0
     * after an end report.
     */
    final void reportEdges(ScrollView scrollView, int scrollY) {
        // Without a child there is no content height to compare against.
        if (edgeListener == null || scrollView.getChildCount() == 0) {
            return;
        }
        boolean atEnd = scrollY + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight();
        if (atEnd && !lastShown) {
            lastShown = true;
            edgeListener.onLastDisplayed(scrollY);
        } else if (scrollY == 0 && lastShown) {
            lastShown = false;
            edgeListener.onFirstDisplayed(scrollY);
        }
    }

    /**
     * Sees every touch on the whole view, including the pull-to-refresh header, and always passes
     * it on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 350 px below the press, with the inner page at scroll 0,
                // fires onFadeEdge. For example, down at y 100 and up at y 500 gives 400.
                float touchUpY = ev.getY();
                float offsetY = touchUpY - touchDownY;
                // 在顶部时向下拉动超过阈值
                if (offsetY > 350 && ((ScrollView) getRefreshableView()).getScrollY() == 0) {
                    if (fadeEdgeListener != null) {
                        fadeEdgeListener.onFadeEdge();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface FadeEdgeListener {
        void onFadeEdge();
    }

    public interface OnFadeEdgeListener {
        void onLastDisplayed(int currentScrollY);

        void onFirstDisplayed(int currentScrollY);
    }

    public interface OnScollChangedListener {
        void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);
    }
}
