/*
 * Share-platform cells for a grid, built from two parallel lists: icon resource ids and titles.
 * The icon list sets the count, so the title list must be at least as long. state decides whether
 * titles show, and it starts at 0, so titles show until setState is called with another value.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Share platforms in the share board grid: icon and name per cell. State 0 shows icon and name,
 * any other state the icons alone.
 */
public class PopuwinShareAdapter extends BaseAdapter {

	private List<Integer> imgs;
	private List<String> titles;
	private LayoutInflater inflater;
	private int state;

	public PopuwinShareAdapter(Activity activity, List<Integer> imgs, List<String> titles) {
		this.imgs = imgs;
		this.titles = titles;
		this.inflater = LayoutInflater.from(activity);
	}

	public void setState(int state) {
		// Visible cells change only when the grid redraws them, for example after
		// notifyDataSetChanged.
		this.state = state;
	}

	@Override
	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		// The item for a position is its title, not its icon.
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_platform, parent, false);
		}
		ImageView iv_share_icon = ViewHolder.get(convertView, R.id.iv_share_icon);
		TextView tv_share_title = ViewHolder.get(convertView, R.id.tv_share_title);
		iv_share_icon.setImageResource(imgs.get(position));
		tv_share_title.setText(titles.get(position));
		// GONE rather than INVISIBLE, so an icon-only cell also drops the space the title took.
		tv_share_title.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
