// Stand-in for the pull-to-refresh library's list: its ListView holds one header (position 0, not
// selectable) from the start and one footer from the first setAdapter, as the screens count on.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new InternalListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	private static class InternalListView extends ListView {

		private final FrameLayout footer;
		private boolean footerAdded;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			addHeaderView(new FrameLayout(context), null, false);
			footer = new FrameLayout(context);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (!footerAdded) {
				addFooterView(footer, null, false);
				footerAdded = true;
			}
			super.setAdapter(adapter);
		}
	}
}
