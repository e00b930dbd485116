/*
 * Pages a fixed list of views in a ViewPager. It can optionally loop them by reporting a huge page
 * count and mapping each position back into the list.
 */
package syvevo.zxbs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private boolean isImageViewCycle=false;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;

	}
	/**
	 * This should be set before the adapter is attached, since getCount and instantiateItem both
	 * read it.
	 */
	public void setImageViewCycle(boolean isImageViewCycle) {
		this.isImageViewCycle = isImageViewCycle;
	}
	@Override
	public int getCount() {

		if(views != null){
			if(isImageViewCycle && views.size()>1){
				// With more than one view, cycle mode reports Integer.MAX_VALUE pages so swiping never reaches an end.
				// instantiateItem maps each position back by modulo.
				return Integer.MAX_VALUE;
			}else if(views!=null){
				return views.size();
			}
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图保留，在instantiateItem中从原父容器移除后复用
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 views, position 7 maps to 7 % 3 = 1. A single view never loops.
		if(isImageViewCycle && views.size()>1){
			position =position%views.size();
		}
		View view = null;

		view = views.get(position);
		// A view may have only one parent, and addView throws IllegalStateException otherwise. The
		// view is therefore detached from any container that still holds it.
		ViewParent vp = view.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(view);
		}
		container.addView(view);

		return view;
	}

}
