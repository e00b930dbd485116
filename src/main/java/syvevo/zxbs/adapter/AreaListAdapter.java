package syvevo.zxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters whose rows all come from one layout: a subclass fills a row from its
 * item in bindView (ViewHolder.get finds the row's views).
 */
public abstract class AreaListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> dataSet;
	private int layoutRes;
	private LayoutInflater inflater;

	public AreaListAdapter(Context context, int layoutRes, List<T> dataSet) {
		this.context = context;
		this.layoutRes = layoutRes;
		this.dataSet = dataSet;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSet == null ? 0 : dataSet.size();
	}

	@Override
	public T getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
		}
		bindView(convertView, getItem(position), position);
		return convertView;
	}

	/** Shows item in the row view convertView. */
	protected abstract void bindView(View convertView, T item, int position);
}
