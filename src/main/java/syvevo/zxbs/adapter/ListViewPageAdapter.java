/*
 * ViewPager adapter whose pages are pull-to-refresh list views made by the caller. Each page
 * object is the view itself, so isViewFromObject compares identities. Pages are added to the pager
 * when created and removed when destroyed, and the list keeps them so they can be added again.
 */
package syvevo.zxbs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one pull-to-refresh list each.
 */
public class ListViewPageAdapter extends PagerAdapter {

	private ArrayList<PullToRefreshListView> listViews;

	public ListViewPageAdapter(ArrayList<PullToRefreshListView> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews == null ? 0 : listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = listViews.get(position);
		// A page view can have only one parent, so it has to have been removed by destroyItem
		// before it is added again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
