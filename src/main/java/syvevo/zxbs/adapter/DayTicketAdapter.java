/*
 * Binds a list of DayTicketBean items to calendar cells, one per day, each showing a day number, a
 * price and a sell state drawn as a coloured hollow oval. On first inflation getView records the
 * layout's own drawable, colours, text, size and visibility in a ViewHolder, then restores them at
 * the start of every bind, so a recycled cell does not keep the previous item's look.
 * originalPrice, strainValue and currentDayTickets come in through setters and are read during
 * binding, so they should be set before the list is drawn. Each cell is sized from a seventh of
 * the screen width.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.DayTicketBean;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 此类描述的是: 日期票状态的adapter */


public class DayTicketAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private Context context;

	private List<DayTicketBean> ticketModels;


	/**
	 * Prices strictly below this are drawn red. It stays 0 until set, and then no parsed price is
	 * below it.
	 */
	private double originalPrice; // 基本票原价
	/**
	 * Kept as a string and parsed with Integer.parseInt on each bind, so it must hold a whole
	 * number.
	 */
	private String strainValue; // 余票紧张的阈值
	private int cellWidth;

	/**
	 * Only compared with "-1"; that value suppresses the sell-stop marker on the current day.
	 */
	private String currentDayTickets;

	public DayTicketAdapter(List<DayTicketBean> ticketModels, Context context) {
		this.ticketModels = ticketModels;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Seven cells per row, so a 1080 px wide screen gives 154 px per cell.
		cellWidth = (int) (ScreenUtil.getWidth(context) / 7f);
	}

	@Override
	public int getCount() {
		return ticketModels.size();
	}

	@Override
	public Object getItem(int position) {
		return ticketModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.free_seat_list_item,
					parent, false);
			viewHolder.tv_day = (TextView) convertView
					.findViewById(R.id.tv_day);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.ll_data = (LinearLayout) convertView
					.findViewById(R.id.ll_data);
			viewHolder.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			viewHolder.tv_ticket_leave = (TextView) convertView
					.findViewById(R.id.tv_ticket_leave);
			viewHolder.tv_m = (TextView) convertView.findViewById(R.id.tv_m);
			viewHolder.ll_shape_area = (LinearLayout) convertView
					.findViewById(R.id.ll_shape_area);
			// These values are snapshots of the freshly inflated layout, taken once per cell, and
			// serve as the reset state for every later bind.
			viewHolder.shapeBg = viewHolder.ll_shape_area.getBackground();
			viewHolder.dayColors = viewHolder.tv_day.getTextColors();
			viewHolder.dayVisibility = viewHolder.tv_day.getVisibility();
			viewHolder.leaveText = viewHolder.tv_ticket_leave.getText();
			viewHolder.leaveColors = viewHolder.tv_ticket_leave.getTextColors();
			viewHolder.leaveSize = viewHolder.tv_ticket_leave.getTextSize();
			viewHolder.leaveVisibility = viewHolder.tv_ticket_leave.getVisibility();
			// The holder is stored under the layout id as key, and getTag below reads it back with
			// the same key.
			convertView.setTag(R.layout.free_seat_list_item, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(R.layout.free_seat_list_item);
		}
		// An exception here is caught and dropped, for example a date shorter than 10 characters
		// or a non-numeric price or seat count. The cell then keeps the defaults restored below
		// plus whatever was set before the throw.
		try {
			// This reset has to run before the branches below, because each branch only changes
			// the parts its state needs.
			viewHolder.ll_data.setVisibility(View.GONE);
			ViewUtil.setBackground(viewHolder.ll_shape_area, viewHolder.shapeBg);
			viewHolder.tv_day.setTextColor(viewHolder.dayColors);
			viewHolder.tv_day.setVisibility(viewHolder.dayVisibility);
			viewHolder.tv_ticket_leave.setText(viewHolder.leaveText);
			viewHolder.tv_ticket_leave.setTextColor(viewHolder.leaveColors);
			// The captured size is in pixels, so it is restored in px units; this also undoes the
			// 10 sp size set for the scarce state.
			viewHolder.tv_ticket_leave.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.leaveSize);
			viewHolder.tv_ticket_leave.setVisibility(viewHolder.leaveVisibility);
			// Type 0 is a full cell with price and state. Type 1 shows only a grey day number. Any
			// other type keeps the restored defaults.
			if(ticketModels.get(position).getDataType()==0){
				viewHolder.tv_m.setText(context.getResources().getString(
						R.string.money_sign));
				// Characters 8 and 9 of a yyyy-MM-dd string are the day, and a leading zero is
				// dropped, so "05" shows as "5".
				String day = ticketModels.get(position).getOrderDate().substring(8, 10);
				if(day!=null&&day.startsWith("0")){
					day = day.substring(1);
				}
				viewHolder.tv_day.setText(day);

				String price = ticketModels.get(position).getPrice();
				String priceShow = "0.00";
				double price_ = 0;
				if (!StringUtils.isEmpty(price)) {
					price_ = Double.parseDouble(price);
					// A price ending in "0" gets one decimal and any other gets two: "12.50" shows
					// as "12.5", while "12.55" stays "12.55". An empty price shows "0.00" and
					// compares as 0.
					if (price.endsWith("0")) {
						priceShow = new DecimalFormat("##0.0").format(price_);
					} else {
						priceShow = new DecimalFormat("##0.00").format(price_);
					}
				}
				viewHolder.tv_price.setText(priceShow);
				if (price_ < originalPrice) {
					viewHolder.tv_price.setTextColor(context.getResources().getColor(
							R.color.red));
					viewHolder.tv_m.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					viewHolder.tv_price.setTextColor(context.getResources().getColor(
							R.color.text_yellow));
					viewHolder.tv_m.setTextColor(context.getResources().getColor(R.color.text_yellow));
				}

				String state = ticketModels.get(position).getFreeSeat();
				// A freeSeat value of "-1" greys the day number. A sell-stop marker is added only
				// when the day is flagged as the current day.
				if ("-1".equals(state)) {
					viewHolder.tv_day.setTextColor(context.getResources().getColor(
							R.color.ticket_border));
					// 当天
					if (ticketModels.get(position).isCurrentDay()) {
						// Inside this branch state is always "-1", so only currentDayTickets
						// decides here. Any value other than "-1", including null, shows the
						// sell-stop marker.
						if(!"-1".equals(currentDayTickets)&&!"0".equals(state)) {
							ViewUtil.setBackground(viewHolder.ll_shape_area,
									context.getResources().getDrawable(
											R.drawable.shape_gray_hollow_oval));
							viewHolder.tv_ticket_leave.setText(context
									.getResources().getString(R.string.sell_stop));
							viewHolder.tv_ticket_leave.setTextColor(context
									.getResources().getColor(R.color.ticket_border));
							viewHolder.tv_day.setVisibility(View.GONE);
							viewHolder.tv_ticket_leave.setVisibility(View.VISIBLE);
						}
					}
				} else if ("0".equals(state)) {
					// For "0" (sold out) the day number is hidden and the marker text takes its
					// place inside a red oval.
					viewHolder.tv_day.setVisibility(View.GONE);
					viewHolder.tv_ticket_leave.setText(context
							.getResources().getString(R.string.sell_out));
					ViewUtil.setBackground(viewHolder.ll_shape_area,
							context.getResources().getDrawable(
									R.drawable.shape_red_hollow_oval));
					viewHolder.tv_ticket_leave.setTextColor(context.getResources()
							.getColor(R.color.shape_red_bg));
					viewHolder.tv_ticket_leave.setVisibility(View.VISIBLE);
				} else {
					// Any other freeSeat value counts as seats remaining.
					viewHolder.tv_day.setTextColor(context.getResources().getColor(
							R.color.TextColorBlack));
					// An isbook value of "1" marks the day as already bought with a green oval.
					// The scarcity check below can still overwrite it.
					if ("1".equals(ticketModels.get(position).getIsbook())) {
						viewHolder.tv_ticket_leave.setText(context
								.getResources().getString(R.string.have_purchased));
						ViewUtil.setBackground(viewHolder.ll_shape_area,
								context.getResources().getDrawable(
										R.drawable.shape_green_hollow_oval));
						viewHolder.tv_day.setVisibility(View.GONE);
						viewHolder.tv_ticket_leave.setVisibility(View.VISIBLE);
						viewHolder.tv_ticket_leave.setTextColor(
								context.getResources().getColor(R.color.shape_green_bg));

					}
					// Example: strainValue "10" and freeSeat "3" give 3 <= 10, so the scarce label
					// shows with the day number visible. With freeSeat "15" nothing changes.
					String reSeat = ticketModels.get(position).getFreeSeat();
					if(!StringUtils.isEmpty(reSeat)&&!StringUtils.isEmpty(strainValue)){
						int seatCount = Integer.parseInt(reSeat);
						int strainCount = Integer.parseInt(strainValue);
						if (seatCount!=-1&&seatCount!=0&&seatCount<=strainCount) {
							viewHolder.tv_ticket_leave.setText(context
									.getResources().getString(R.string.sell_strain));
							viewHolder.tv_day.setVisibility(View.VISIBLE);
							viewHolder.tv_day.setTextColor(
									context.getResources().getColor(R.color.shape_yellow_bg));
							// This sets the size in sp; the next bind restores it in px from the
							// holder.
							viewHolder.tv_ticket_leave.setTextSize(10);
							viewHolder.tv_ticket_leave.setTextColor(
									context.getResources().getColor(R.color.shape_yellow_bg));
							ViewUtil.setBackground(viewHolder.ll_shape_area,
									context.getResources().getDrawable(
											R.drawable.shape_yellow_hollow_oval));
							viewHolder.tv_ticket_leave.setVisibility(View.VISIBLE);
							// This last call decides the label colour, so text_yellow is shown
							// rather than shape_yellow_bg.
							viewHolder.tv_ticket_leave.setTextColor(context
									.getResources().getColor(R.color.text_yellow));
						}

					}
				}
			}else if(ticketModels.get(position).getDataType()==1){
				String day = ticketModels.get(position).getOrderDate().substring(8, 10);
				if(day!=null&&day.startsWith("0")){
					day = day.substring(1);
				}
				viewHolder.tv_day.setText(day);
				viewHolder.tv_day.setTextColor(context.getResources().getColor(
						R.color.ticket_border));
			}

		} catch (Exception e) {
		}
		// These sizes are applied outside the try, so every cell gets them. For a 154 px cell the
		// oval is 107 px square and the row is 123 px tall, after truncation.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.ll_shape_area
				.getLayoutParams();
		params.width = (int) (cellWidth * 0.7);
		params.height = (int) (cellWidth * 0.7);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (cellWidth * 0.8));
		convertView.setLayoutParams(layoutParams);
		return convertView;
	}

	/**
	 * Holds the looked-up views together with the default appearance captured when the cell was
	 * first inflated.
	 */
	private class ViewHolder {
		public TextView tv_day;
		public TextView tv_price;
		public LinearLayout ll_data;
		public LinearLayout ll_content;
		public TextView tv_ticket_leave;
		public TextView tv_m;
		public LinearLayout ll_shape_area;
		public Drawable shapeBg;
		public ColorStateList dayColors;
		public int dayVisibility;
		public CharSequence leaveText;
		public ColorStateList leaveColors;
		public float leaveSize;
		public int leaveVisibility;

	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setCurrentDayTickets(String currentDayTickets) {
		this.currentDayTickets = currentDayTickets;
	}

	public String getStrainValue() {
		return strainValue;
	}

	public void setStrainValue(String strainValue) {
		this.strainValue = strainValue;
	}
}
