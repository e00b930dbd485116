// Stand-in for the pull-to-refresh library's base view: a vertical layout holding a refreshable view
// between a header and a footer loading layout. A pull from the end its Mode allows, far enough,
// starts a refresh and calls the listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.PigFloatLoadingLayout;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** Old name of PULL_FROM_END. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean refreshing, pulling, overThreshold;
	private float lastY, downY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END);
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		showPull(Mode.PULL_FROM_START, 0);
		showPull(Mode.PULL_FROM_END, 0);
	}

	private LoadingLayout createLoadingLayout(Context context, Mode mode) {
		if (mode == Mode.PULL_FROM_START && context instanceof Activity) {
			return new PigFloatLoadingLayout(context, mode, getPullToRefreshScrollDirection(), null);
		}
		return new RotateLoadingLayout(context, mode, getPullToRefreshScrollDirection(), null);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public abstract Orientation getPullToRefreshScrollDirection();

	/** Children declared inside this view in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode != null) mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Starts a refresh from the start (or the end, if only that is allowed), as a pull would. */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here, and the listener always runs on a later post. In the library,
		// true first smooth-scrolls the loading layout into view and then calls the listener, and
		// false calls it at once.
		if (refreshing || mMode == Mode.DISABLED) return;
		startRefresh(mMode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
	}

	public final void onRefreshComplete() {
		if (!refreshing) return;
		refreshing = false;
		pulling = false;
		// Both loading layouts vanish at once here. The library instead scrolls them smoothly out
		// of view.
		showPull(Mode.PULL_FROM_START, 0);
		showPull(Mode.PULL_FROM_END, 0);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private void startRefresh(Mode from) {
		refreshing = true;
		mCurrentMode = from;
		LoadingLayout layout = from == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		showPull(from, layout.getContentSize());
		layout.refreshing();
		post(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) return;
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(PullToRefreshBase.this);
				} else if (mOnRefreshListener2 != null) {
					if (mCurrentMode == Mode.PULL_FROM_START) mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
					else mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	/** Shows the header (start) or footer (end) at the given height. */
	private void showPull(Mode end, int height) {
		LoadingLayout layout = end == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.setVisibility(height > 0 ? VISIBLE : GONE);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While refreshing, this stub lets every touch go through to the refreshable view. By
		// default the library eats move events during a refresh, so the list can't scroll then.
		if (mMode == Mode.DISABLED || refreshing) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = e.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
					beginPull(Mode.PULL_FROM_START, e);
				} else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
					beginPull(Mode.PULL_FROM_END, e);
				}
			}
			return pulling;
		default:
			return pulling;
		}
	}

	private void beginPull(Mode from, MotionEvent e) {
		pulling = true;
		overThreshold = false;
		mCurrentMode = from;
		downY = lastY = e.getY();
		(from == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).pullToRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mMode == Mode.DISABLED || refreshing) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = e.getY();
			return mMode != Mode.DISABLED && (isReadyForPullStart() || isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				onInterceptTouchEvent(e);
				return true;
			}
			lastY = e.getY();
			LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
			float dy = mCurrentMode == Mode.PULL_FROM_START ? lastY - downY : downY - lastY;
			int height = Math.max(0, Math.round(dy / FRICTION));
			showPull(mCurrentMode, height);
			layout.onPull(height / (float) layout.getContentSize());
			boolean over = height >= layout.getContentSize();
			if (over != overThreshold) {
				overThreshold = over;
				if (over) layout.releaseToRefresh();
				else layout.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) return false;
			pulling = false;
			if (overThreshold && e.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh(mCurrentMode);
			} else {
				showPull(mCurrentMode, 0);
				(mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).reset();
			}
			return true;
		default:
			return pulling;
		}
	}
}
