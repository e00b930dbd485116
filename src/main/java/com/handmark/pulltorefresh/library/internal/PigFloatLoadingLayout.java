/*
 * Shows a pull-to-refresh header in which the header image plays a top-down animation while two
 * meteor views slide diagonally down-left in endless loops. The constructor builds the animations
 * and places the meteors. refreshingImpl starts them, with the second meteor 600 ms behind the
 * first, and resetImpl stops them. The pull and release callbacks are left empty, so nothing moves
 * until the refreshing state is entered.
 */
package com.handmark.pulltorefresh.library.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.util.DensityUtils;
import com.handmark.pulltorefresh.library.util.ScreenUtil;

/**
 * 放一个猪下来的下拉刷新效果
 */
public class PigFloatLoadingLayout extends LoadingLayout {
	
	private RotateAnimation mRotateAnimation;
	
	/**
	 * Loaded once from the pig_float_top_down resource and replayed on the header image each time
	 * refreshing starts.
	 */
	private Animation animation;
	
	/**
	 * An identity matrix, so under the MATRIX scale type the drawable is drawn at its own size
	 * from the top-left corner of the header image.
	 */
	private Matrix mHeaderImageMatrix;
	
	/**
	 * Loop for the second meteor; it lasts 2200 ms against 2000 ms for the first, so the two
	 * meteors drift out of step over time.
	 */
	private TranslateAnimation translateAnimation2;
	
	/**
	 * Loop for the first meteor, started at once when refreshing begins.
	 */
	private TranslateAnimation translateAnimation1;

	public PigFloatLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		
            //获取屏幕分辨率
            Resources resources=context.getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            Activity activity = (Activity)context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The MATRIX scale type is needed for the image matrix set below to have any effect.
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		// Create Matrix
		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		animation = AnimationUtils.loadAnimation(context, R.anim.pig_float_top_down);

		mRotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(1200);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		// The negative 60 dp top margins place both meteors above the top edge, so they slide in
		// from outside. The 155 dp and 280 dp left margins spread them apart horizontally.
		FrameLayout.LayoutParams meteorParams1 = (FrameLayout.LayoutParams) meteor_1.getLayoutParams();
		meteorParams1.leftMargin = DensityUtils.dip2px(context, 155f);
		meteorParams1.topMargin = -DensityUtils.dip2px(context, 60f);
		FrameLayout.LayoutParams meteorParams2 = (FrameLayout.LayoutParams) meteor_2.getLayoutParams();
		meteorParams2.leftMargin = DensityUtils.dip2px(context, 280f);
		meteorParams2.topMargin = -DensityUtils.dip2px(context, 60f);

		// 流星向左下方移动的循环动画
		translateAnimation1 = new TranslateAnimation(0.0f, -ScreenUtil.getHight(context)*0.25f, 0.0f,(ScreenUtil.getHight(context)*0.25f));
                // Both deltas are a quarter of the value from ScreenUtil.getHight, negative in x
                // and positive in y, so the path is a 45-degree diagonal; for 1920 that is 480 px
                // left and 480 px down. INFINITE with RESTART snaps the meteor back to its start
                // after each pass.
                translateAnimation1.setRepeatCount(Animation.INFINITE);
                translateAnimation1.setRepeatMode(Animation.RESTART);
                translateAnimation1.setDuration(2000);
                
                
                translateAnimation2 = new TranslateAnimation(0.0f, -ScreenUtil.getHight(context)*0.25f, 0.0f,(ScreenUtil.getHight(context)*0.25f));
                translateAnimation2.setRepeatCount(Animation.INFINITE);
                translateAnimation2.setRepeatMode(Animation.RESTART);
                translateAnimation2.setDuration(2200);

	}

	/**
	 * Like releaseToRefreshImpl and onPullImpl, this is left empty, so nothing animates while the
	 * user pulls or is ready to release.
	 */
	@Override
	protected void pullToRefreshImpl() {
	}

	/**
	 * Clearing both meteors first drops any loop still running from an earlier refresh, so each
	 * refresh restarts them from their start point. The Handler binds to the calling thread's
	 * Looper, so this must run on a thread that has one, normally the UI thread. The second meteor
	 * starts 600 ms later to stagger the two.
	 */
	@Override
	protected void refreshingImpl() {
		mHeaderImage.startAnimation(animation);
		if (translateAnimation1!=null) meteor_1.clearAnimation();
	
		if (translateAnimation2!=null)  meteor_2.clearAnimation();
		if (translateAnimation1!=null) meteor_1.startAnimation(translateAnimation1);
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            if (translateAnimation2!=null) meteor_2.startAnimation(translateAnimation2);
                    }
            }, 600);
		
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	/**
	 * Stops the first meteor and the header image at once, but clears the second meteor only 600
	 * ms later through a Handler on the calling thread's Looper. This mirrors the delay it was
	 * started with.
	 */
	@Override
	protected void resetImpl() {
		meteor_1.clearAnimation();

            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            if (translateAnimation2!=null)  meteor_2.clearAnimation();
                    }
            }, 600);
		mHeaderImage.clearAnimation();

	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	/**
	 * These are fixed resource ids, so every instance of this layout gets the same default icon
	 * and background.
	 */
	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.refresh_icon;
	}
	@Override
	protected int getDefaultBackgroundDrawableResId() {
		return R.drawable.refresh_bg;
	}

}
