package syvevo.zxbs.adapter;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per string of the caller's list (bus ages, cities, stations ...); getItem gives
 * the string. The list stays the caller's, so notifyDataSetChanged shows its changes.
 */
public class BusAgePickAdapter extends BaseAdapter {

	private List<String> dataSet;
	private LayoutInflater inflater;

	public BusAgePickAdapter(Context context, List<String> dataSet) {
		this.dataSet = dataSet;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSet == null ? 0 : dataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text_row, parent, false);
		}
		TextView tv_item_text = ViewHolder.get(convertView, R.id.tv_item_text);
		tv_item_text.setText(dataSet.get(position));
		return convertView;
	}
}
