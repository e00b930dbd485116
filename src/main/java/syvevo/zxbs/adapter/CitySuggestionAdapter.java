/*
 * Suggestion rows for a typed station, drawn from a list the caller keeps. The name goes in one
 * line and the city and area in the line below. Rows are recycled, and both texts are set again on
 * every bind.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.SearchSuggestionBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Place suggestions for a typed station: name, and city and area under it.
 */
public class CitySuggestionAdapter extends BaseAdapter {

	private List<SearchSuggestionBean> suggestions;
	private LayoutInflater inflater;

	public CitySuggestionAdapter(Context context, List<SearchSuggestionBean> suggestions) {
		this.suggestions = suggestions;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return suggestions == null ? 0 : suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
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
		SearchSuggestionBean bean = suggestions.get(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		tv_name.setText(bean.getName());
		// A null city or area becomes an empty string, so the row never shows the word null; the
		// two are joined with no separator, so city X and area Y show as XY.
		String city = bean.getCity() == null ? "" : bean.getCity();
		String area = bean.getArea() == null ? "" : bean.getArea();
		tv_address.setText(city + area);
		return convertView;
	}
}
