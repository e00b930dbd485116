// Stand-in for the pull-to-refresh library's base for list-like views.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) mRefreshableView).setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	/** True when the list is empty or shows its first row at the top. */
	@Override
	protected boolean isReadyForPullStart() {
		T list = mRefreshableView;
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) return true;
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** True when the list is empty or shows its last row whole. */
	@Override
	protected boolean isReadyForPullEnd() {
		T list = mRefreshableView;
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) return true;
		int last = list.getCount() - 1;
		return list.getLastVisiblePosition() >= last
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
