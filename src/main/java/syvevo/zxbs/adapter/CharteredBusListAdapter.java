/*
 * Shows CharteredBusModel rows in one of three layouts picked by type: 0 for releases with
 * approval icons, 1 for payments with a contact-merchant button, and 2 for history with a status
 * label. A ViewHolder is kept in each row's tag and is filled only with the views of the layout in
 * use. For types 0 and 2, while isVisible is set, each row shows a choose icon; a tap on it flips
 * a per-position flag in isSelectedList, which getSelectedList hands out. Type 1 taps post a
 * message to the Handler given by setHandler.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.CharteredBusModel;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CharteredBusListAdapter extends BaseAdapter {
	/**
	 * Call setType before rows are created. A row's holder is filled only for the type in effect
	 * when the row was inflated, so the view fields of other types stay null on recycled rows.
	 */
	private int type = 0;

	private Context context;
	private LayoutInflater mInflater = null;
	public List<CharteredBusModel> dataSet;
	/**
	 * Keyed by list position, not by model, so flags follow the index. setDataSet refills it with
	 * false for every position, while setDataList leaves it as is.
	 */
	private HashMap<Integer, Boolean> isSelectedList;
	private boolean isVisible;
	/**
	 * Null until setHandler is called; a type-1 contact tap uses it.
	 */
	private Handler handler;

	public CharteredBusListAdapter(Context context, List<CharteredBusModel> dataSet) {
		super();
		this.context = context;
		this.dataSet = dataSet;
		this.isVisible = false;
		mInflater = LayoutInflater.from(context);
		this.isSelectedList = new HashMap<Integer, Boolean>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = mInflater.inflate(R.layout.release_list_item, null);
				holder.beginStation = (TextView) convertView.findViewById(R.id.start_station_name);
				holder.endStation = (TextView) convertView.findViewById(R.id.end_station_name);
				holder.effective_time = (TextView) convertView.findViewById(R.id.charteredbus_effective_time);
				holder.scheduled_time = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
				holder.imgApproval = (ImageView) convertView.findViewById(R.id.bus_have_approval);
				holder.under_approval = (ImageView) convertView.findViewById(R.id.under_approval);
				holder.enroll_num = (TextView) convertView.findViewById(R.id.tv_nums);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.entroll_line);
				holder.imgChoose = (ImageView) convertView.findViewById(R.id.release_listitem_choose);
			} else if (type == 1) {
				convertView = mInflater.inflate(R.layout.pay_list_item, null);
				holder.beginStation = (TextView) convertView.findViewById(R.id.start_station_name);
				holder.endStation = (TextView) convertView.findViewById(R.id.end_station_name);
				holder.scheduled_time = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
				holder.contact_merchant = (ImageView) convertView.findViewById(R.id.contact_merchant);
				holder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
			} else if (type == 2) {
				convertView = mInflater.inflate(R.layout.historical_records_list_item, null);
				holder.beginStation = (TextView) convertView.findViewById(R.id.start_station_name);
				holder.endStation = (TextView) convertView.findViewById(R.id.end_station_name);
				holder.scheduled_time = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
				holder.enroll_num = (TextView) convertView.findViewById(R.id.tv_nums);
				holder.imgChoose = (ImageView) convertView.findViewById(R.id.release_listitem_choose);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.entroll_line);
			}
			// The tag carries the holder so a recycled row skips the findViewById lookups above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CharteredBusModel model = dataSet.get(position);
		if (type == 0) {
			holder.effective_time.setText(context.getResources().getString(R.string.active_time) + model.getEffective_time());
			holder.beginStation.setText(model.getBeinStation());
			holder.endStation.setText(model.getEndStation());
			holder.scheduled_time.setText(context.getResources().getString(R.string.charter_departure_time) + model.getDepartureTime());

			// State "0" shows only the under-approval icon, "1" only the approved icon, "2" the
			// enroll line with a count of 0, and "3" the enroll line with getEnroll_num. Any other
			// state changes no visibility.
			if ("0".equals(model.getState())) {
				holder.layout.setVisibility(View.GONE);
				holder.under_approval.setVisibility(View.VISIBLE);
				holder.imgApproval.setVisibility(View.GONE);
			} else if ("1".equals(model.getState())) {
				holder.layout.setVisibility(View.GONE);
				holder.under_approval.setVisibility(View.GONE);
				holder.imgApproval.setVisibility(View.VISIBLE);
			} else if ("2".equals(model.getState())) {
				holder.under_approval.setVisibility(View.GONE);
				holder.imgApproval.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.enroll_num.setText("0");
			} else if ("3".equals(model.getState())) {
				holder.under_approval.setVisibility(View.GONE);
				holder.imgApproval.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.enroll_num.setText(model.getEnroll_num());
			}
		} else if (type == 1) {
			holder.beginStation.setText(model.getBeinStation());
			holder.endStation.setText(model.getEndStation());
			holder.scheduled_time.setText(context.getResources().getString(R.string.charter_departure_time) + model.getDepartureTime());
			holder.merchant_name.setText(model.getMerchant_name());
			// A new listener is set on each bind so it captures this row's model. The message uses
			// what 4 and carries the phone number as its obj.
			holder.contact_merchant.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage(4, model.getPhone_number()));
				}
			});
		} else if (type == 2) {
			// Order state "3" shows the already-ridden label. Otherwise getContent decides: empty
			// shows the enroll line, "-1" shows the out-of-date label, and anything else shows the
			// not-passed label. That includes null, since StringUtils.equals treats null as
			// unequal to "".
			if ("3".equals(model.getOrderState())) {
				holder.tvState.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.GONE);
				holder.tvState.setText(context.getResources().getString(R.string.already_ride));
			} else {
				if (StringUtils.equals("",model.getContent())) {
					holder.tvState.setVisibility(View.GONE);
					holder.layout.setVisibility(View.VISIBLE);
					// An empty enroll number shows "0"; a null one is not equal to "" and is
					// passed to setText as is.
					if (!StringUtils.equals("", model.getEnroll_num())) {
						holder.enroll_num.setText(model.getEnroll_num());
					}else{
						holder.enroll_num.setText("0");
					}
					
				} else if (StringUtils.equals("-1", model.getContent())) {
					holder.tvState.setVisibility(View.VISIBLE);
					holder.layout.setVisibility(View.GONE);
					holder.tvState.setText(context.getResources().getString(R.string.bus_out_of_date_line));
				} else {
					holder.tvState.setVisibility(View.VISIBLE);
					holder.layout.setVisibility(View.GONE);
					holder.tvState.setText(context.getResources().getString(R.string.examine_not_pass));
				}
			}
			holder.beginStation.setText(model.getBeinStation());
			holder.endStation.setText(model.getEndStation());
			holder.scheduled_time.setText(context.getResources().getString(R.string.charter_departure_time) + model.getDepartureTime());
		}

		// Recycled rows may show another position's icon, so both the visibility and the done or
		// not_done image are reset here.
		if (type == 0 || type == 2) {
			if (getIsVisible() == true) {
				holder.imgChoose.setVisibility(View.VISIBLE);
				HashMap<Integer, Boolean> selectedList = getSelectedList();
				// A position with no stored flag (setDataList keeps the old map) counts as not
				// selected.
				if (Boolean.TRUE.equals(selectedList.get(position))) {
					holder.imgChoose.setImageResource(R.drawable.done);
				} else {
					holder.imgChoose.setImageResource(R.drawable.not_done);
				}
			} else {
				holder.imgChoose.setVisibility(View.GONE);
			}
			// toggle the selection state of this row
			holder.imgChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing or false flag counts as unselected, so the first tap stores true.
					// The image is changed in place without notifyDataSetChanged, and the listener
					// uses the position captured at this bind.
					if (!Boolean.TRUE.equals(getSelectedList().get(position))) {
						holder.imgChoose.setImageResource(R.drawable.done);
						isSelectedList.put(position, true);
					} else {
						holder.imgChoose.setImageResource(R.drawable.not_done);
						isSelectedList.put(position, false);
					}
				}
			});
		}
		return convertView;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Holds the views of the row's layout. Fields the layout does not use stay null, for example
	 * merchant_name in type 0 rows.
	 */
	private class ViewHolder {
		private TextView beginStation;
		private TextView endStation;
		private TextView effective_time;
		private TextView scheduled_time;
		private ImageView imgApproval;
		private ImageView under_approval;
		private TextView enroll_num;
		private LinearLayout layout;
		private ImageView imgChoose;
		private ImageView contact_merchant;
		private TextView merchant_name;
		private TextView tvState;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public HashMap<Integer, Boolean> getSelectedList() {
		return isSelectedList;
	}

	/**
	 * Replaces the rows and resets every flag; with three rows the map becomes {0=false, 1=false,
	 * 2=false}.
	 */
	public void setDataSet(List<CharteredBusModel> dataSet) {
		this.dataSet = dataSet;
		initData();
	}

	/**
	 * Keeps the old flags, so a flag set for index 2 now applies to whatever row sits at index 2
	 * in the new list.
	 */
	public void setDataList(List<CharteredBusModel> dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * Clears first so flags beyond the new size do not linger; needs dataSet to be non-null.
	 */
	public void initData() {
		isSelectedList.clear();
		for (int i = 0; i < dataSet.size(); i++) {
			isSelectedList.put(i, false);
		}
	}
}
