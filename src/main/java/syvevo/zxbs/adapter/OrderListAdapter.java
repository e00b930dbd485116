/*
 * Shows orders as rows of a single layout, each filled from the MyOrderBean at that position.
 * Every value goes into a TextView as a string, some wrapped with localized labels and units from
 * resources. Rows are inflated against the parent without being attached, reused when the list
 * hands one back, and their child views are found through ViewHolder.get.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.MyOrderBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	/**
	 * The caller's list is held by reference. getView reads the element at the position again for
	 * every field it sets.
	 */
	public List<MyOrderBean> models;

	public OrderListAdapter(Context context, List<MyOrderBean> models) {
		super();
		this.context = context;
		this.models=models;
		mInflater=(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false lets the inflated root take its layout parameters from the
			// list, while the list itself attaches the row.
			convertView = mInflater.inflate(R.layout.order_list_item, parent,
					false);
		}
		TextView tv_number = ViewHolder.get(convertView,R.id.tv_number);
		TextView tv_order_time = ViewHolder.get(convertView,R.id.tv_order_time);
		TextView tv_start_time = ViewHolder.get(convertView,R.id.tv_start_time);
		TextView tv_start_station = ViewHolder.get(convertView,R.id.tv_start_station);
		TextView tv_tickets = ViewHolder.get(convertView,R.id.tv_tickets);
		TextView tv_aboard_station = ViewHolder.get(convertView,R.id.tv_aboard_station);
		TextView tv_down_station = ViewHolder.get(convertView,R.id.tv_down_station);
		TextView tv_price = ViewHolder.get(convertView,R.id.tv_price);
		TextView tv_distance = ViewHolder.get(convertView,R.id.tv_distance);
		TextView tv_estimate_time = ViewHolder.get(convertView,R.id.tv_estimate_time);
		TextView tv_real_price = ViewHolder.get(convertView,R.id.tv_real_price);
		
		tv_number.setText(models.get(position).getA1());
		tv_order_time.setText(models.get(position).getA2());
		// A dash is appended after A6 in the start-time view.
		tv_start_time.setText(models.get(position).getA6()+"-");
		tv_start_station.setText(models.get(position).getA9());
		tv_tickets.setText(models.get(position).getA3()+context.getResources().getString(R.string.tickets));
		tv_aboard_station.setText(models.get(position).getA10());
		tv_down_station.setText(models.get(position).getA11());
		tv_price.setText(models.get(position).getA4());
		// Distance and estimated time are plain string concatenations: the route_distance label,
		// A7 and the km unit; then the about label, A8 and the minute unit. A7 and A8 are shown
		// exactly as given, not parsed.
		tv_distance.setText(context.getResources().getString(R.string.route_distance)+models.get(position).getA7()+context.getResources().getString(R.string.km));
		tv_estimate_time.setText(context.getResources().getString(R.string.about)+models.get(position).getA8()+context.getResources().getString(R.string.minute));
		tv_real_price.setText(models.get(position).getA5());
		return convertView;
	}


}
