// Stand-in for the pull-to-refresh library's plain loading layout: its image turns with the pull
// and spins while refreshing.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RotateLoadingLayout extends LoadingLayout {

	private final RotateAnimation spin;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		spin = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setInterpolator(ANIMATION_INTERPOLATOR);
		spin.setDuration(1200);
		spin.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.startAnimation(spin);
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		mHeaderImage.clearAnimation();
		mHeaderImage.setRotation(0);
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		mHeaderImage.setRotation(scaleOfLayout * 90);
	}

	/**
	 * The body is empty in this stub, which turns the image view itself about its centre; the
	 * library's version takes the rotation pivot from the new drawable's size.
	 */
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.refresh_icon;
	}

	@Override
	protected int getDefaultBackgroundDrawableResId() {
		return 0;
	}
}
