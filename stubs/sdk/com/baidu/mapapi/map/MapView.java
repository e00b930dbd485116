// Stand-in for Baidu's MapView: a plain layout that holds a BaiduMap, shows its info window as a
// child view, turns drags into status changes and taps into marker or map clicks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private float lastX, lastY, downX, downY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		if (options != null) {
			map.getUiSettings().setRotateGesturesEnabled(options.rotateGestures);
			map.getUiSettings().setOverlookingGesturesEnabled(options.overlookingGestures);
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; Baidu's MapView resumes drawing the map here.
	 */
	public void onResume() {
	}

	/**
	 * Empty in this stub; Baidu's MapView pauses drawing the map here.
	 */
	public void onPause() {
	}

	/**
	 * This stub only hides the info window here; Baidu's MapView also frees the map and its
	 * resources.
	 */
	public void onDestroy() {
		map.hideInfoWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow w = map.infoWindow;
		if (w != null && w.shown != null && w.shown.getParent() == this) {
			float[] p = map.toScreen(w.position);
			int l = Math.round(p[0]) - w.shown.getMeasuredWidth() / 2;
			int t = Math.round(p[1]) - w.shown.getMeasuredHeight() - w.yOffset;
			w.shown.layout(l, t, l + w.shown.getMeasuredWidth(), t + w.shown.getMeasuredHeight());
		}
		if (getWidth() > 0 && getHeight() > 0) map.laidOut();
	}

	void showWindow(View view) {
		if (view.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) view.getParent()).removeView(view);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (map.touchListener != null) map.touchListener.onTouch(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				map.dragStart();
			}
			if (dragging) {
				map.dragBy(lastX - e.getX(), lastY - e.getY());
				lastX = e.getX();
				lastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) map.dragEnd();
			else map.tap(e.getX(), e.getY());
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
