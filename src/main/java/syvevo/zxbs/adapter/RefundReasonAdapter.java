/*
 * Shows refund reasons as text rows in a ListView-style adapter and marks at most one row as
 * selected. The host calls setSelectedPosition with the tapped position, which redraws every row
 * so only that row's text view is in the selected state.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.RefundReasonBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Refund reasons, one cell each; the picked one is marked.
 */
public class RefundReasonAdapter extends BaseAdapter {

	private List<RefundReasonBean> reasons;
	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is selected until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public RefundReasonAdapter(List<RefundReasonBean> reasons, Context context) {
		this.reasons = reasons;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reasons == null ? 0 : reasons.size();
	}

	@Override
	public Object getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_refund_reason, parent, false);
		}
		// The cache lives in the row's tag, so a recycled row skips repeated findViewById calls.
		TextView tv_reason = ViewHolder.get(convertView, R.id.tv_reason);
		tv_reason.setText(reasons.get(position).getContent());
		// Set on every bind, true or false, because a recycled row may still carry the selected
		// state of the reason it showed before.
		tv_reason.setSelected(position == selectedPosition);
		return convertView;
	}
}
