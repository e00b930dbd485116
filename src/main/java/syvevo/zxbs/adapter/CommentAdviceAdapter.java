/*
 * Lists CommentAdviceBean entries as a check icon next to their content text, looking up views
 * with ViewHolder.get on each bind. The icon is ok_on when the bean reports itself selected and
 * ok_off otherwise. The adapter only reads that flag and never changes it.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.CommentAdviceBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CommentAdviceAdapter extends BaseAdapter {
	private List<CommentAdviceBean> beans;
	private Context context;
	private LayoutInflater inflater;

	public CommentAdviceAdapter(List<CommentAdviceBean> beans, Context context) {
		this.beans = beans;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return beans.size();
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
			convertView = inflater.inflate(R.layout.item_comment_advice, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.iv_check);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		// Both icons are set explicitly because a recycled row may still show the previous
		// position's icon.
		if (beans.get(position).getIsSelected()) {
			imageView.setImageResource(R.drawable.ok_on);
		} else {
			imageView.setImageResource(R.drawable.ok_off);
		}
		tv_content.setText(beans.get(position).getContent());

		return convertView;
	}
}
