// Stand-in for the SwipeBackLayout library's layout: holds the activity's content; a drag from a
// tracked edge moves the content with the finger and, past the threshold, finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;
	public static final int EDGE_RIGHT = 2;
	public static final int EDGE_BOTTOM = 8;
	public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	public interface SwipeListener {
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch(int edgeFlag);

		void onScrollOverThreshold();
	}

	private static final float THRESHOLD = 0.3f;

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private Activity activity;
	private View content;
	private int edgeFlags = EDGE_LEFT;
	private boolean enabled = true;
	private int trackedEdge;
	private boolean dragging, overThreshold;
	private float downX, downY;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		enabled = enable;
	}

	/** Moves the decor view's content into this layout. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		decor.removeView(child);
		addView(child);
		content = child;
		decor.addView(this);
	}

	/** Slides the content out and finishes the activity. */
	public void scrollToFinishActivity() {
		// The library animates the slide and finishes the activity once the view settles. This
		// stub instead jumps the content one width to the right, even after a bottom-edge drag,
		// and finishes at once.
		notifyState(STATE_SETTLING, 1f);
		if (content != null) content.setTranslationX(getWidth());
		notifyState(STATE_IDLE, 1f);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private void notifyState(int state, float percent) {
		for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) l.onScrollStateChange(state, percent);
	}

	private int edgeAt(float x, float y) {
		float size = 20 * getResources().getDisplayMetrics().density;
		if ((edgeFlags & EDGE_LEFT) != 0 && x <= size) return EDGE_LEFT;
		if ((edgeFlags & EDGE_RIGHT) != 0 && x >= getWidth() - size) return EDGE_RIGHT;
		if ((edgeFlags & EDGE_BOTTOM) != 0 && y >= getHeight() - size) return EDGE_BOTTOM;
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return enabled && track(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!enabled) return super.onTouchEvent(e);
		track(e);
		return trackedEdge != 0;
	}

	/** Follows a drag from an edge; true once it is dragging. */
	private boolean track(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			dragging = overThreshold = false;
			trackedEdge = edgeAt(downX, downY);
			if (trackedEdge != 0) {
				for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) l.onEdgeTouch(trackedEdge);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (trackedEdge == 0 || content == null) return false;
			float dx = e.getX() - downX, dy = e.getY() - downY;
			float offset = trackedEdge == EDGE_LEFT ? Math.max(0, dx) : trackedEdge == EDGE_RIGHT ? Math.min(0, dx) : Math.min(0, dy);
			if (!dragging && Math.abs(offset) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
			if (!dragging) return false;
			if (trackedEdge == EDGE_BOTTOM) content.setTranslationY(offset);
			else content.setTranslationX(offset);
			float percent = Math.abs(offset) / (trackedEdge == EDGE_BOTTOM ? Math.max(1, getHeight()) : Math.max(1, getWidth()));
			notifyState(STATE_DRAGGING, percent);
			if (percent >= THRESHOLD && !overThreshold) {
				overThreshold = true;
				for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) l.onScrollOverThreshold();
			}
			if (percent < THRESHOLD) overThreshold = false;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean was = dragging;
			// Only a drag past THRESHOLD at release finishes here. The library also finishes on a
			// release fling toward closing, and it animates the return that this branch applies at
			// once.
			if (dragging && overThreshold && e.getActionMasked() == MotionEvent.ACTION_UP) {
				scrollToFinishActivity();
			} else if (dragging) {
				notifyState(STATE_SETTLING, 0f);
				content.setTranslationX(0);
				content.setTranslationY(0);
				notifyState(STATE_IDLE, 0f);
			}
			dragging = false;
			trackedEdge = 0;
			return was;
		default:
			return dragging;
		}
	}
}
