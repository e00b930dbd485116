/*
 * Rows for coupon groups the user can claim, drawn from a caller-owned list. Each bind writes the
 * amount, name, condition, end date and a claim label, and enables the claim view only for coupons
 * not yet claimed. Every text and the enabled state are set on every bind, so a recycled row does
 * not keep the state of the coupon it showed before.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.ReceiveCouponBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Coupon groups to claim: amount, name, condition, end date, whether it needs a command phrase,
 * and whether it is claimed already (receiveState "1").
 */
public class ReceiveCouponAdapter extends BaseAdapter {

	private Context context;
	private List<ReceiveCouponBean> coupons;
	private LayoutInflater inflater;

	public ReceiveCouponAdapter(Context context, List<ReceiveCouponBean> coupons) {
		this.context = context;
		this.coupons = coupons;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_receive_coupon, parent, false);
		}
		ReceiveCouponBean coupon = coupons.get(position);
		TextView tv_amount = ViewHolder.get(convertView, R.id.tv_amount);
		TextView tv_coupon_name = ViewHolder.get(convertView, R.id.tv_coupon_name);
		TextView tv_condition = ViewHolder.get(convertView, R.id.tv_condition);
		TextView tv_end_date = ViewHolder.get(convertView, R.id.tv_end_date);
		TextView tv_receive = ViewHolder.get(convertView, R.id.tv_receive);
		tv_amount.setText(context.getString(R.string.money_sign) + coupon.getAmount());
		tv_coupon_name.setText(coupon.getCouponName());
		String condition = coupon.getUseCondition();
		// A missing condition or "0" shows the no-condition text; any other value is put into the
		// coupon_condition format as it is.
		if (condition == null || "0".equals(condition)) {
			tv_condition.setText(context.getString(R.string.coupon_no_condition));
		} else {
			tv_condition.setText(context.getString(R.string.coupon_condition, condition));
		}
		tv_end_date.setText(context.getString(R.string.coupon_end_date, coupon.getExpiryEndDate()));
		// A claimed coupon shows the claimed label even when its command flag is "Y"; only the
		// exact "Y" selects the command label, so "y" or null gives the plain claim label.
		boolean received = "1".equals(coupon.getReceiveState());
		if (received) {
			tv_receive.setText(context.getString(R.string.coupon_received));
		} else if ("Y".equals(coupon.getCommandFlag())) {
			tv_receive.setText(context.getString(R.string.coupon_receive_by_command));
		} else {
			tv_receive.setText(context.getString(R.string.coupon_receive));
		}
		// Disabled only when claimed; with receiveState "1" and commandFlag "Y" the row shows the
		// claimed label and cannot be tapped.
		tv_receive.setEnabled(!received);
		return convertView;
	}
}
