// Stand-in for the pull-to-refresh library's LoadingLayout: the header or footer shown while
// pulling, with an image, two meteor views and a label; subclasses animate them.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected final ImageView mHeaderImage;
	protected final ImageView meteor_1;
	protected final ImageView meteor_2;
	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;
	private final TextView mHeaderText;
	private final int contentSize;

	/**
	 * attrs is ignored here. The library reads the header background, text look and drawable from
	 * it.
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		contentSize = (int) (80 * context.getResources().getDisplayMetrics().density);
		if (getDefaultBackgroundDrawableResId() != 0) setBackgroundResource(getDefaultBackgroundDrawableResId());
		FrameLayout inner = new FrameLayout(context);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize,
				mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));
		mHeaderImage = new ImageView(context);
		inner.addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
		meteor_1 = new ImageView(context);
		inner.addView(meteor_1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		meteor_2 = new ImageView(context);
		inner.addView(meteor_2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		inner.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Drawable image = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
		mHeaderImage.setImageDrawable(image);
		onLoadingDrawableSet(image);
		mHeaderText.setText(mode == PullToRefreshBase.Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新");
	}

	/** Height of the fully shown layout, in pixels. */
	public final int getContentSize() {
		// This is a fixed 80 dp here. The library reports the inner layout's measured height
		// instead.
		return contentSize;
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新");
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? "松开加载" : "松开刷新");
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText("正在加载...");
		refreshingImpl();
	}

	public final void reset() {
		mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? "上拉加载更多" : "下拉刷新");
		resetImpl();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract int getDefaultDrawableResId();

	protected abstract int getDefaultBackgroundDrawableResId();
}
