/*
 * Lists routes as rows of one layout, each filled from an InitiateRouteBean. A1 to A5 go to the
 * start time, the boarding and alighting stations, the price and the distance; A6 becomes an
 * estimated-minutes text and A7 an enrolment count. The type given at construction picks the label
 * on every row: 0 shows the initiated label and 1 shows the enrolled label.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.InitiateRouteBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyInitiateRouteAdapter extends BaseAdapter {

	private Context context;
	private List<InitiateRouteBean> dataSet;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's life. Values other than 0 or 1 leave the label text as the layout
	 * was inflated.
	 */
	private int type;

	public MyInitiateRouteAdapter(Context context,
			List<InitiateRouteBean> dataSet2,int type) {
		super();
		this.context = context;
		this.dataSet = dataSet2;
		inflater = LayoutInflater.from(context);
		this.type=type;
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; their child views are looked up through
		// ViewHolder.get on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_initiate_route_list_item,
					null);
		}
		TextView tv_start_time = ViewHolder.get(convertView, R.id.tv_start_time);
		TextView tv_aboard_station = ViewHolder.get(convertView, R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(convertView, R.id.tv_get_off_station);
		TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);
		TextView tv_estimate_time = ViewHolder.get(convertView, R.id.tv_estimate_time);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_enroll = ViewHolder.get(convertView, R.id.tv_enroll);
		TextView tv_route_open = ViewHolder.get(convertView, R.id.tv_route_open);
		
		InitiateRouteBean bean = dataSet.get(position);
		tv_start_time.setText(bean.getA1());
		tv_aboard_station.setText(bean.getA3());
		tv_get_off_station.setText(bean.getA4());
		tv_price.setText(bean.getA2());
		tv_distance.setText(context.getResources().getString(R.string.route_distance)+bean.getA5()+context.getResources().getString(R.string.km));
		switch (type) {
		case 0:
			//我发起的
			tv_route_open.setText(context.getResources().getString(R.string.initiated));
			break;
		case 1:
			//我报名的
			tv_route_open.setText(context.getResources().getString(R.string.enrolled));
			break;
		}
		if(!StringUtils.isEmpty(bean.getA6())){
			// A6 must be an integer string. For example, "25" is shown as the about text, then 25,
			// then the minute text. A non-numeric value makes parseInt throw
			// NumberFormatException, which is not caught here.
			int time =Integer.parseInt(bean.getA6());
			String t=time+"";
			if (t == null) {
				t = "0"+context.getResources().getString(R.string.minute);
			}
			tv_estimate_time.setText(context.getResources().getString(R.string.about)+t+context.getResources().getString(R.string.minute));
		} else {
			tv_estimate_time.setText("");
		}
		String p = bean.getA7();
		// An empty or null A7 is shown as zero enrolled people.
		if(StringUtils.isEmpty(p)){
			p = "0";
		}
		tv_enroll.setText(p+context.getResources().getString(R.string.people)+context.getResources().getString(R.string.bus_entroll));
		return convertView;
	}

}
