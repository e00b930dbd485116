/*
 * Shows a fixed list of weekday names as grid cells in the order given, reusing cells and caching
 * the text view through ViewHolder. Every cell is disabled, so the heads take no taps and show no
 * selection.
 */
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
 * The weekday heads over a month calendar: one cell per name, in the given order.
 */
public class WeekDayAdapter extends BaseAdapter {

	private List<String> weeks;
	private LayoutInflater inflater;

	public WeekDayAdapter(List<String> weeks, Context context) {
		this.weeks = weeks;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no cells.
		return weeks == null ? 0 : weeks.size();
	}

	@Override
	public Object getItem(int position) {
		return weeks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// In an AdapterView, disabled items get no item clicks and no selector highlight, so the
		// heading row stays inert.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_week_day, parent, false);
		}
		TextView tv_week = ViewHolder.get(convertView, R.id.tv_week);
		tv_week.setText(weeks.get(position));
		return convertView;
	}
}
