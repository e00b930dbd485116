// Stand-in for the GuideView library's Guide: a mask over the activity's content with a hole at the
// target and the components placed beside it; a tap dismisses it.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {

	private final GuideBuilder config;
	private boolean checkLocInWindow = true;
	private MaskView mask;

	Guide(GuideBuilder config) {
		this.config = config;
	}

	/** false: the target is placed where it is drawn, even outside the window's bounds. */
	public void setShouldCheckLocInWindow(boolean check) {
		checkLocInWindow = check;
	}

	public void show(Activity activity) {
		if (mask != null) return;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mask = new MaskView(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Component c : config.components) {
			View v = c.getView(inflater);
			v.setTag(c);
			mask.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (config.listener != null) config.listener.onShown();
	}

	public void dismiss() {
		if (mask == null) return;
		if (mask.getParent() instanceof ViewGroup) ((ViewGroup) mask.getParent()).removeView(mask);
		mask = null;
		if (config.listener != null) config.listener.onDismiss();
	}

	private class MaskView extends FrameLayout {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF target = new RectF();

		MaskView(Context context) {
			super(context);
			setWillNotDraw(false);
			paint.setColor(config.alpha << 24);
		}

		private void locateTarget() {
			target.setEmpty();
			View t = config.target;
			if (t == null) return;
			int[] at = new int[2], me = new int[2];
			t.getLocationInWindow(at);
			getLocationInWindow(me);
			target.set(at[0] - me[0] - config.paddingLeft, at[1] - me[1], at[0] - me[0] + t.getWidth() + config.paddingRight,
					at[1] - me[1] + t.getHeight());
			if (checkLocInWindow && !target.intersect(0, 0, getWidth(), getHeight())) target.setEmpty();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			locateTarget();
			float density = getResources().getDisplayMetrics().density;
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				Component c = (Component) v.getTag();
				int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
				float x, y;
				switch (c.getAnchor()) {
				case Component.ANCHOR_LEFT:
					x = target.left - w;
					y = fit(c, target.top, target.bottom, h);
					break;
				case Component.ANCHOR_RIGHT:
					x = target.right;
					y = fit(c, target.top, target.bottom, h);
					break;
				case Component.ANCHOR_TOP:
					x = fit(c, target.left, target.right, w);
					y = target.top - h;
					break;
				case Component.ANCHOR_BOTTOM:
					x = fit(c, target.left, target.right, w);
					y = target.bottom;
					break;
				default:
					x = target.centerX() - w / 2f;
					y = target.centerY() - h / 2f;
				}
				int left = Math.round(x + c.getXOffset() * density), top = Math.round(y + c.getYOffset() * density);
				v.layout(left, top, left + w, top + h);
			}
		}

		private float fit(Component c, float start, float end, int size) {
			if (c.getFitPosition() == Component.FIT_START) return start;
			if (c.getFitPosition() == Component.FIT_END) return end - size;
			return (start + end - size) / 2f;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Path path = new Path();
			if (!config.overlayTarget && !target.isEmpty()) {
				if (config.graphStyle == Component.CIRCLE) {
					path.addCircle(target.centerX(), target.centerY(), Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
				} else {
					path.addRoundRect(target, config.corner, config.corner, Path.Direction.CW);
				}
			}
			path.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP || config.outsideTouchable) dismiss();
			return !config.outsideTouchable;
		}
	}
}
