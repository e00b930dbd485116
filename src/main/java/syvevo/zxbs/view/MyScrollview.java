package syvevo.zxbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MyScrollview extends PullToRefreshScrollView {

    private FadeEdgeListener fadeEdgeListener;
    float touchDownY = 0;

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFadeEdgeListener(FadeEdgeListener listener) {
        this.fadeEdgeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN and UP are inspected. The event is always passed on to super, so
        // pull-to-refresh handling is unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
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
}
