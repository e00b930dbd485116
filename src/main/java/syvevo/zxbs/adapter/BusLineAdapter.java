/*
 * List rows for recruiting bus lines built from a caller-owned list. Each row is inflated once and
 * then recycled, and ViewHolder.get looks up its text views. Every field is rewritten on each
 * bind, so a recycled row never keeps values from another line.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.BusOnlineModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Official recruiting lines: departure time, first and last station, price, and how many have
 * enrolled before the closing date.
 */
public class BusLineAdapter extends BaseAdapter {

	private Context context;
	private List<BusOnlineModel> lines;
	private LayoutInflater inflater;

	public BusLineAdapter(List<BusOnlineModel> lines, Context context) {
		this.lines = lines;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of throwing.
		return lines == null ? 0 : lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false takes the row's layout params from the list
			// without attaching the row twice.
			convertView = inflater.inflate(R.layout.item_bus_line, parent, false);
		}
		BusOnlineModel line = lines.get(position);
		TextView tv_start_time = ViewHolder.get(convertView, R.id.tv_start_time);
		TextView tv_aboard_station = ViewHolder.get(convertView, R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(convertView, R.id.tv_get_off_station);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_enroll_num = ViewHolder.get(convertView, R.id.tv_enroll_num);
		tv_start_time.setText(line.getStartTime());
		tv_aboard_station.setText(line.getBeinStation());
		tv_get_off_station.setText(line.getEndStation());
		// The price follows the money sign directly, with no formatting of the number.
		tv_price.setText(context.getString(R.string.money_sign) + line.getPrice());
		// enroll_count is a format string filled with two arguments, the applicant count and then
		// the close date, in that order.
		tv_enroll_num.setText(context.getString(R.string.enroll_count, line.getApplicantNum(),
				line.getCloseDate()));
		return convertView;
	}
}
