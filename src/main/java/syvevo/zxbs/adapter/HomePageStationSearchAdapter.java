/*
 * Rows for stations or places matching a typed name, using the same row layout as
 * CitySuggestionAdapter. Each bean's a1 goes in the upper line and a4 in the lower one, set on
 * every bind so recycled rows show their new bean.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationSearchBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Stations and places found for a typed name: the name (a1) and its address (a4).
 */
public class HomePageStationSearchAdapter extends BaseAdapter {

	private List<StationSearchBean> dataSet;
	private LayoutInflater inflater;

	public HomePageStationSearchAdapter(Context context, List<StationSearchBean> dataSet) {
		this.dataSet = dataSet;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
			convertView = inflater.inflate(R.layout.item_station_search, parent, false);
		}
		StationSearchBean bean = dataSet.get(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		tv_name.setText(bean.getA1());
		// A null a4 shows as empty text, since TextView treats a null text as empty.
		tv_address.setText(bean.getA4());
		return convertView;
	}
}
