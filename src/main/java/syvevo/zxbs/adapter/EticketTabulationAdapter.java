/*
 * Binds electronic tickets to list rows showing stations, departure time, price, a date block and
 * a status badge. For type 1 tickets the status comes from comparing serviceTime with a check-in
 * window. The window runs from the departure time (date plus a12) minus minutesBeforeStart to the
 * arrival time (date plus a17) plus minutesAfterEnd. For type 2 tickets the status comes from the
 * refund code a5 or, failing that, from a13. The window minutes and serviceTime are provided
 * through setA3, setA4 and setServiceTime, and must be set before rows bind.
 */
package syvevo.zxbs.adapter;

import syvevo.lib.util.TimeTool;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 电子票表格
 */
public class EticketTabulationAdapter extends BaseAdapter {

	/**
	 * Minutes as text, parsed on every bind; a non-numeric value clears the badge of every type 1
	 * row.
	 */
	private String minutesBeforeStart; //前多长时间可检票
	private String minutesAfterEnd;//后多长时间 可检票
	/**
	 * Compared with Date.getTime() values, so it is in milliseconds since the epoch.
	 */
	private long serviceTime;
	

	private List<EticketBean> eticketBeans;
	private Context context;
	private LayoutInflater layoutInflater;

	public EticketTabulationAdapter() {
	}

	public EticketTabulationAdapter(List<EticketBean> eticketBeans,
			Context context) {
		this.context = context;
		this.eticketBeans = eticketBeans;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return eticketBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return eticketBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.eticket_tabulation_item, parent, false);
		}
		TextView tv_aboard_station = ViewHolder.get(convertView,
				R.id.tv_aboard_station);// 上车站
		TextView tv_get_off_station = ViewHolder.get(convertView,
				R.id.tv_get_off_station);// 下车站
		TextView tv_start_time = ViewHolder.get(convertView,
				R.id.tv_start_time);// 发车时间
		TextView tv_start_station = ViewHolder.get(convertView,
				R.id.tv_start_station);// 始发站
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);// 票价
		LinearLayout ll_title = ViewHolder.get(convertView, R.id.ll_title);// 过去票日期这一整个布局
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);// 过去票月份日期
		TextView tv_week = ViewHolder.get(convertView, R.id.tv_week);// 过去票星期
		TextView tv_year = ViewHolder.get(convertView, R.id.tv_year);// 年
		TextView tv_ticket_state = ViewHolder.get(convertView,
				R.id.tv_ticket_state);// 票的状态
		RelativeLayout rl_ticket_day = ViewHolder.get(convertView,
				R.id.rl_ticket_day);// 日期左边色块
		String date = eticketBeans.get(position).getA11();// 日期
		String a12 = eticketBeans.get(position).getA12();// 发车时间
		String a17 = eticketBeans.get(position).getA17();//到达时间
		String a13 = eticketBeans.get(position).getA13();
		String a5 = eticketBeans.get(position).getA5();// 电子票的状态
		// Types other than 1 and 2 set no badge here.
		if (eticketBeans.get(position).getType() == 1) {
			/************************未过期票状态************************/
		    try {
		    	//未检票状态要显示时间上限和下限
		    	long leatSearhTime = TimeTool.StrToDate(date+" "+a12).getTime() - (Integer.parseInt(minutesBeforeStart)*60*1000);//最早检票时间
		    	long highSearhTime = TimeTool.StrToDate(date+" "+a17).getTime() + (Integer.parseInt(minutesAfterEnd)*60*1000);//最晚检票时间
				// Both bounds are inclusive, so a service time exactly at either edge counts as
				// checking in.
				if (serviceTime>=leatSearhTime&&serviceTime<=highSearhTime) {//检票状态
					rl_ticket_day
							.setBackgroundResource(R.drawable.green_ticket_day_bg);
					tv_ticket_state.setText(context.getResources().getString(
							R.string.checking_ticket));
					// 字体的颜色
					tv_ticket_state.setTextColor(Color.parseColor("#88D892"));
				}else if(serviceTime<leatSearhTime){//未发车
					rl_ticket_day
					.setBackgroundResource(R.drawable.yellow_ticket_day_bg);
			tv_ticket_state.setText(context.getResources().getString(
					R.string.not_departure));
			// 字体的颜色
			tv_ticket_state.setTextColor(Color.parseColor("#F6DA42"));
				}else if(serviceTime>highSearhTime){//旅程结束
					rl_ticket_day
							.setBackgroundResource(R.drawable.red_ticket_day_bg);
					tv_ticket_state.setText(context.getResources().getString(
							R.string.no_commnet));
					// 字体的颜色
					tv_ticket_state.setTextColor(Color.parseColor("#FA7373"));
				}
			} catch (Exception e) {
				// When the date, time or minutes cannot be parsed, the badge background and text
				// are cleared; the text colour is left as it was.
				rl_ticket_day.setBackgroundResource(0);
				tv_ticket_state.setText("");
			}
		} else if (eticketBeans.get(position).getType() == 2) {
			/************************已过期票状态************************/
			// 去用来判断下 是否是退款
			if ("4".equals(a5)) {
				// 已退款
				rl_ticket_day
						.setBackgroundResource(R.drawable.gray_ticket_day_bg);
				tv_ticket_state.setText(context.getResources().getString(
						R.string.refunded));
				// 字体的颜色
				tv_ticket_state.setTextColor(Color.parseColor("#D3D3D3"));
			} else if ("3".equals(a5)) {
				// 退款中
				rl_ticket_day
						.setBackgroundResource(R.drawable.gray_ticket_day_bg);
				tv_ticket_state.setText(context.getResources().getString(
						R.string.refunding));
				// 字体的颜色
				tv_ticket_state.setTextColor(Color.parseColor("#D3D3D3"));

			}
			// 不是退款中和已退款的状态
			if ((!"4".equals(a5)) && (!"3".equals(a5))) {
				// 是否已评论
				try {
					// A non-numeric a13 throws here and the state views are cleared. A value
					// of 0 or below shows the not-commented state.
					int seatNum = Integer.parseInt(a13);
					if (seatNum <= 0) {
						rl_ticket_day
								.setBackgroundResource(R.drawable.red_ticket_day_bg);
						tv_ticket_state.setText(context.getResources()
								.getString(R.string.no_commnet));
						// 字体的颜色
						tv_ticket_state.setTextColor(Color.parseColor("#FA7373"));
					} else {
						// 评论
						rl_ticket_day
								.setBackgroundResource(R.drawable.gray_ticket_day_bg);
						tv_ticket_state.setText(context.getResources()
								.getString(R.string.had_commnet));
						// 字体的颜色
						tv_ticket_state.setTextColor(Color.parseColor("#D3D3D3"));
					}
				} catch (Exception e) {
					rl_ticket_day.setBackgroundResource(0);
					tv_ticket_state.setText("");
				}

			}
		}
		// The week label is set for every row, before the date-length check.
		tv_week.setText(TimeTool.getWeek(date, context));
		// StringUtils.length gives 0 for null, so a missing or short date leaves the year and
		// month-day views unchanged.
		if (StringUtils.length(date) >= 10) {
			// For a yyyy-MM-dd value, characters 5 to 9 are the month and day, and characters 0 to
			// 3 are the year.
			String date_no_year = date.substring(5, 10);
			String year = date.substring(0, 4);
			tv_year.setText(year
					+ context.getResources().getString(R.string.year));
			String[] split = date_no_year.split("-");
			if (split != null && split.length >= 2) {
				// Only the month loses its leading zero, so "03-07" shows as month 3, day 07.
				if(split[0].startsWith("0")){
					split[0]=split[0].substring(1,2);
				}
				tv_date.setText(split[0]
						+ context.getResources().getString(R.string.month)
						+ split[1]
						+ context.getResources().getString(R.string.day));
			}

		}
		// 显示已过期票文字
		if (eticketBeans.get(position).isFirstPastTicket()) {
			ll_title.setVisibility(View.VISIBLE);
		} else {
			ll_title.setVisibility(View.GONE);

		}
		// The price is a4 shown as received, prefixed by the money sign.
		tv_price.setText(context.getResources().getString(R.string.money_sign)
				+ eticketBeans.get(position).getA4());
		tv_start_station.setText(eticketBeans.get(position).getA14());
		tv_start_time.setText(a12);
		tv_aboard_station.setText(eticketBeans.get(position).getA15());
		tv_get_off_station.setText(eticketBeans.get(position).getA16());
		return convertView;
	}

	/**
	 * The A3 accessors read and write minutesBeforeStart.
	 */
	public String getA3() {
		return minutesBeforeStart;
	}

	public void setA3(String a3) {
		this.minutesBeforeStart = a3;
	}

	/**
	 * The A4 accessors read and write minutesAfterEnd.
	 */
	public String getA4() {
		return minutesAfterEnd;
	}

	public void setA4(String a4) {
		this.minutesAfterEnd = a4;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}
}
