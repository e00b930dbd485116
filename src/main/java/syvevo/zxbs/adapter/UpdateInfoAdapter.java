/*
 * Turns an array of strings into one text row each for a list view, caching the text view through
 * ViewHolder. A null array gives an empty list.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the update dialog: one text row per line of the new version's notes.
 */
public class UpdateInfoAdapter extends BaseAdapter {

	private String[] lines;
	private LayoutInflater inflater;

	public UpdateInfoAdapter(String[] lines, Context context) {
		this.lines = lines;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lines == null ? 0 : lines.length;
	}

	@Override
	public Object getItem(int position) {
		return lines[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows have no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text_row, parent, false);
		}
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_item_text);
		// Set on every bind, because a recycled row still holds the text of the line it showed
		// before.
		tv_content.setText(lines[position]);
		return convertView;
	}
}
