/*
 * Shows a list of user comments, each with a name, date and text under a fixed head image. Names
 * that match an 11-digit mobile number pattern are masked before display.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserCommentBean1;
import syvevo.zxbs.view.RoundImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class UsersCommentsAdapter1 extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<UserCommentBean1> modes = null;

	public UsersCommentsAdapter1(Context context, List<UserCommentBean1> modes) {
		this.modes = modes;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return modes != null ? modes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * @param modes
	 */
	public void setModes(List<UserCommentBean1> modes) {
		// Only the reference is swapped here. The list redraws only when notifyDataSetChanged is
		// called on this adapter.
		this.modes = modes;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment_list, parent, false);
		}
		RoundImageView ri_user_head = ViewHolder.get(convertView, R.id.ri_user_head);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView xtv_content = ViewHolder.get(convertView, R.id.xtv_content);
		// The same default image is set on every bind, so a recycled row never keeps a previous
		// image.
		ri_user_head.setImageResource(R.drawable.is_login_male);

		// The pattern matches 11 digits starting with 13, 15 (but not 154), 18, 14 or 17. For
		// example, "13800001234" becomes "138****1234", keeping characters 0–2 and 7–10.
		String math = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|(14[0,0-9])|(17[0,0-9]))\\d{8}$";
		String name = modes.get(index).getA2();
		if (name != null && name.matches(math)) {
			name = name.substring(0, 3) + "****"
					+ name.substring(7, 11);
		}
		tv_name.setText(name);
		tv_date.setText(modes.get(index).getA3());
		xtv_content.setText(modes.get(index).getA4());

		return convertView;
	}
}
