/*
 * Grid cells for a rating, one star image per bean in the caller's list. Each cell is lit or plain
 * according to its bean's selected flag, and the image is set on every bind so recycled cells
 * follow their new bean.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.CommentStarBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The rating stars: one star a cell, lit when its bean is selected.
 */
public class CommentStarAdapter extends BaseAdapter {

	private List<CommentStarBean> beans;
	private LayoutInflater inflater;

	public CommentStarAdapter(List<CommentStarBean> beans, Context context) {
		this.beans = beans;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment_star, parent, false);
		}
		ImageView iv_star = ViewHolder.get(convertView, R.id.iv_star);
		// getIsSelected returns a Boolean that may be null; null is treated as not selected, since
		// unboxing it would throw.
		Boolean selected = beans.get(position).getIsSelected();
		iv_star.setImageResource(selected != null && selected ? R.drawable.ic_star_selected
				: R.drawable.ic_star_normal);
		return convertView;
	}
}
