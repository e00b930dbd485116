/*
 * Fills a month grid from day beans, one cell per bean, beginning with blank type-2 padding cells.
 * getView resets each recycled cell, stops early for blanks and for non-bus days, and fully draws
 * only type-0 days. Those get a price, one status mark, and a green fill if the day's date string
 * equals the one set by setSelectedDate. getEmptyCount gives the number of leading blank cells.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.IntercityLineScheduleBean;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One month of an inter-city line's calendar, a cell a day. Data type 2 cells are the blanks
 * before the 1st, type 1 days have no bus (grey day number), type 0 days show the price and,
 * instead of the number, "sold out", "bought" or today / tomorrow / the day after. The selected
 * date is filled green. Each cell's tag is its day's bean.
 */
public class ScheduleAdapter extends BaseAdapter {

	private List<IntercityLineScheduleBean> days;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared with each day's date string by equals, so null selects no day.
	 */
	private String selectedDate;

	public ScheduleAdapter(List<IntercityLineScheduleBean> days, Context context) {
		this.days = days;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days == null ? 0 : days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.free_seat_list_item, parent, false);
		}
		IntercityLineScheduleBean day = days.get(position);
		// The tag holds the bean, so child views are found with findViewById; ViewHolder.get keeps
		// its cache in the same tag and would clash with it.
		convertView.setTag(day);
		LinearLayout ll_shape_area = (LinearLayout) convertView.findViewById(R.id.ll_shape_area);
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		TextView tv_m = (TextView) convertView.findViewById(R.id.tv_m);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		LinearLayout ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
		TextView tv_ticket_leave = (TextView) convertView.findViewById(R.id.tv_ticket_leave);
		// Clears what a recycled cell may carry over from another day: its background, its mark
		// and its price block.
		ll_shape_area.setBackgroundResource(0);
		tv_ticket_leave.setVisibility(View.INVISIBLE);
		ll_data.setVisibility(View.GONE);
		String date = day.getDate();
		// A date shorter than 10 characters can't be cut below, so it is drawn blank like a
		// padding cell.
		if (day.getDataType() == 2 || date == null || date.length() < 10) {
			tv_day.setText("");
			return convertView;
		}
		// Characters 8 and 9 hold the day of month, and a leading zero is dropped, so "05" shows
		// as "5" while "15" stays "15".
		String dayText = date.substring(8, 10);
		tv_day.setText(dayText.startsWith("0") ? dayText.substring(1) : dayText);
		tv_day.setVisibility(View.VISIBLE);
		// Any type other than 0 gets a grey number and no price.
		if (day.getDataType() != 0) {
			tv_day.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
			return convertView;
		}
		boolean selected = date.equals(selectedDate);
		tv_day.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.TextColorBlack));
		ll_data.setVisibility(View.VISIBLE);
		tv_m.setText(context.getString(R.string.money_sign));
		tv_price.setText(String.valueOf(day.getPrice()));
		String mark = null;
		// Only the first match is shown: sold out beats bought, which beats today, then tomorrow,
		// then the day after.
		if (day.getFreeSeats() == 0) {
			mark = context.getString(R.string.sell_out);
		} else if ("1".equals(String.valueOf(day.getIsbook()))) {
			mark = context.getString(R.string.have_purchased);
		} else if (day.isCurrentDay()) {
			mark = context.getString(R.string.today);
		} else if (day.isTomorrow()) {
			mark = context.getString(R.string.tomorrow);
		} else if (day.isAfterTomorrow()) {
			mark = context.getString(R.string.after_tomorrow);
		}
		if (mark != null) {
			tv_ticket_leave.setText(mark);
			tv_ticket_leave.setVisibility(View.VISIBLE);
		}
		if (selected) {
			ll_shape_area.setBackgroundResource(R.drawable.shape_green_solid_oval);
		}
		return convertView;
	}

	/** How many blank cells come before the 1st of the month. */
	public int getEmptyCount() {
		int count = 0;
		// Counts only the leading run of type-2 cells and stops at the first other cell; an empty
		// or null list gives 0.
		for (int i = 0; i < getCount() && days.get(i).getDataType() == 2; i++) {
			count++;
		}
		return count;
	}
}
