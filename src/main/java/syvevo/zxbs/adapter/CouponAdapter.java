/*
 * Renders coupons into coupon_list_item_2_3 rows, caching views in a ViewHolder kept in each row's
 * tag. Each item is first turned into a CouponBean by toCouponBean. getDescription then builds the
 * expiry text from day differences against the bean's system time, getBackgroundResourceId picks a
 * drawable from that text and the amount, and getBackgroundColorId maps the drawable to the title
 * strip's color. Because those helpers call each other, one bind computes the description five
 * times.
 */
package syvevo.zxbs.adapter;

import syvevo.lib.util.TimeTool;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.CouponBean2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Coupon list. The background tint comes from the expiry text and the amount. The optional
 * orderPrice controls the text size of the use condition. The list holds CouponBean, or
 * CouponBean2 (the newer coupon shape), which is shown as a CouponBean dated by setCurDate.
 */
public class CouponAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds CouponBean or CouponBean2 items; any other element type fails the cast in
	 * toCouponBean.
	 */
	private List<?> couponBeans;
	private LayoutInflater inflater;
	private int type;
	private Handler handler;
	/**
	 * Null or empty skips the comparison with the use condition; any other value must parse as a
	 * float.
	 */
	private String orderPrice;
	/**
	 * Used as the system time of every converted CouponBean2, so set it before the list is shown.
	 */
	private String curDate;

	public CouponAdapter(Context context, List<?> couponBeans, int type) {
		this.context = context;
		this.couponBeans = couponBeans;
		this.type = type;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return couponBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return couponBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coupon_list_item_2_3, parent, false);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_momey = (TextView) convertView.findViewById(R.id.tv_momey);
			viewHolder.tv_dead_time = (TextView) convertView.findViewById(R.id.tv_dead_time);
			viewHolder.tv_use_condition = (TextView) convertView.findViewById(R.id.tv_use_condition);
			viewHolder.rl_coupon_item = (RelativeLayout) convertView.findViewById(R.id.rl_coupon_item);
			viewHolder.ll_coupun_title = (LinearLayout) convertView.findViewById(R.id.ll_coupun_title);
			viewHolder.tv_full = (TextView) convertView.findViewById(R.id.tv_full);
			viewHolder.tv_useable = (TextView) convertView.findViewById(R.id.tv_useable);
			viewHolder.ll_condition = (LinearLayout) convertView.findViewById(R.id.ll_condition);
			viewHolder.iv_out_of_date = (ImageView) convertView.findViewById(R.id.iv_out_of_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A CouponBean2 yields a fresh CouponBean on each bind, so nothing written to it reaches
		// the list.
		CouponBean couponBean = toCouponBean(couponBeans.get(position));
		viewHolder.tv_type.setText(R.string.coupon_unify_name);
		viewHolder.tv_momey.setText(couponBean.getAmount());
		viewHolder.tv_dead_time.setText(getDescription(couponBean));

		// The text turns red only when the description is exactly the out_today string.
		if (context.getResources().getString(R.string.out_today).equals(getDescription(couponBean))) {
			viewHolder.tv_dead_time.setTextColor(Color.parseColor("#fd4848"));
		} else {
			viewHolder.tv_dead_time.setTextColor(context.getResources().getColor(R.color.white));
		}

		viewHolder.rl_coupon_item.setBackgroundResource(getBackgroundResourceId(couponBean));
		viewHolder.ll_coupun_title.setBackgroundColor(getBackgroundColorId(couponBean));

		// The out-of-date mark follows the gray background, that is, a description that contains
		// the had_out_of_date string.
		if (getBackgroundResourceId(couponBean) == R.drawable.gray_coupon_bg) {
			viewHolder.iv_out_of_date.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_out_of_date.setVisibility(View.GONE);
		}

		String useCondition = couponBean.getUseCondition();
		if (useCondition != null && !"".equals(useCondition)) {
			// A non-numeric condition throws NumberFormatException here, as this parse is not
			// caught. A value of 0 hides the condition line.
			float b = Float.parseFloat(useCondition);
			if (b == 0) {
				viewHolder.ll_condition.setVisibility(View.GONE);
			} else {
				viewHolder.ll_condition.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.isEmpty(orderPrice)) {
				float a = Float.parseFloat(orderPrice);
				// The condition text grows to 18 only when the order price is below it. For
				// example, order price "15" with condition "20" gives 18, while order price "25"
				// gives 12. Sizes are set in every branch because rows are recycled.
				if (a < b) {
					viewHolder.tv_full.setTextSize(12);
					viewHolder.tv_useable.setTextSize(12);
					viewHolder.tv_use_condition.setTextSize(18);
					viewHolder.tv_use_condition.setText(couponBean.getUseCondition());
				} else {
					viewHolder.tv_use_condition.setText(couponBean.getUseCondition());
					viewHolder.tv_full.setTextSize(12);
					viewHolder.tv_useable.setTextSize(12);
					viewHolder.tv_use_condition.setTextSize(12);
				}
			} else {
				viewHolder.tv_use_condition.setText(couponBean.getUseCondition());
				viewHolder.tv_full.setTextSize(12);
				viewHolder.tv_useable.setTextSize(12);
				viewHolder.tv_use_condition.setTextSize(12);
			}
		} else {
			viewHolder.tv_use_condition.setText(couponBean.getUseCondition());
		}

		return convertView;
	}

	/**
	 * Starts from the green color, so an unmatched drawable id still gets green. The four cases
	 * map each drawable to the color of the same name.
	 */
	private int getBackgroundColorId(CouponBean couponBean) {
		int id = context.getResources().getColor(R.color.green_coupon_bg);
		int key = getBackgroundResourceId(couponBean);
		switch (key) {
			// 灰色
			case R.drawable.gray_coupon_bg :
				id = context.getResources().getColor(R.color.gray_coupon_bg);
				break;
			// 绿色
			case R.drawable.green_coupon_bg :
				id = context.getResources().getColor(R.color.green_coupon_bg);
				break;
			// 红色
			case R.drawable.red_coupon_bg :
				id = context.getResources().getColor(R.color.red_coupon_bg);
				break;
			// 黄色
			case R.drawable.yellow_coupon_bg :
				id = context.getResources().getColor(R.color.yellow_coupon_bg);
				break;
			default :
				break;
		}
		return id;
	}

	/**
	 * Gray wins whenever the description contains had_out_of_date. Otherwise the amount decides:
	 * below 10 is green, 10 to 20 inclusive is yellow, and above 20 is red, so "15" and "20" are
	 * yellow and "20.5" is red. A null or unparseable amount throws inside the try and keeps the
	 * green default.
	 */
	private int getBackgroundResourceId(CouponBean couponBean) {
		int id = R.drawable.green_coupon_bg;
		String dt = getDescription(couponBean);

		if (dt.contains(context.getResources().getString(R.string.had_out_of_date))) {
			id = R.drawable.gray_coupon_bg;
		} else {
			String amount = couponBean.getAmount();
			try {
				Float f_amount = Float.parseFloat(amount);
				if (f_amount < 10) {
					id = R.drawable.green_coupon_bg;
				} else if (f_amount >= 10 && f_amount <= 20) {
					id = R.drawable.yellow_coupon_bg;
				} else if (f_amount > 20) {
					id = R.drawable.red_coupon_bg;
				}
			} catch (Exception e) {
			}
		}

		return id;
	}

	/**
	 * Starts as unknow_date and keeps it if no branch matches. A positive start difference gives
	 * the can-use texts. From 1 to 29 it writes the count before day_can_use, so 5 gives "5" plus
	 * day_can_use; 30 or more gives month_can_use.
	 */
	private String getDescription(CouponBean couponBean) {
		String description = context.getResources().getString(R.string.unknow_date);
		String date = couponBean.getExpiryEndDate(); // 过期截止时间
		String startDate = couponBean.getExpiryStartDate(); // 过期开始时间
		// 处理日期格式
		if (startDate != null && startDate.length() >= 19) {
			startDate = startDate.substring(0, 11);
		}
		long sdaySub = TimeTool.getDaySub(couponBean.getSystemTime(), startDate); // 距离开始时间天数

		if (sdaySub > 0) {
			if (sdaySub > 0 && sdaySub < 30) {
				description = sdaySub + context.getResources().getString(R.string.day_can_use);
			} else if (sdaySub >= 30) {
				description = context.getResources().getString(R.string.month_can_use);
			}
		} else {
			// 处理日期格式
			if (date != null && date.length() >= 19) {
				date = date.substring(0, 11);
			}
			long daySub = TimeTool.getDaySub(couponBean.getSystemTime(), date); // 距离过期天数

			// Otherwise the end difference picks the text. Values 0, 1 and 2 have their own
			// strings, and 3 to 29 give also plus the count plus day_dead, so 7 gives also, "7",
			// day_dead. A value of 30 or more gives out_date_tip, and a negative value gives
			// had_out_of_date followed by the trimmed end date.
			if (daySub == 0) {
				description = context.getResources().getString(R.string.out_today);
			} else if (daySub == 1) {
				description = context.getResources().getString(R.string.out_tomorrow);
			} else if (daySub == 2) {
				description = context.getResources().getString(R.string.out_after_tomorrow);
			} else if (daySub < 30 && daySub > 0) {
				description = context.getResources().getString(R.string.also) + daySub + context.getResources().getString(R.string.day_dead);
			} else if (daySub >= 30) {
				description = context.getResources().getString(R.string.out_date_tip);
			} else if (daySub < 0) {
				// Because the date is appended, getBackgroundResourceId tests for had_out_of_date
				// with contains rather than equals.
				description = context.getResources().getString(R.string.had_out_of_date) + date;
			}
		}

		return description;
	}

	/** The server's date, against which CouponBean2 coupons are dated. */
	public void setCurDate(String curDate) {
		this.curDate = curDate;
	}

	/**
	 * Copies the CouponBean2 fields into a new CouponBean, taking curDate as its system time; a
	 * CouponBean is returned as is.
	 */
	private CouponBean toCouponBean(Object item) {
		if (item instanceof CouponBean2) {
			CouponBean2 coupon = (CouponBean2) item;
			CouponBean couponBean = new CouponBean();
			couponBean.setCouponName(coupon.getCouponName());
			couponBean.setAmount(coupon.getCouponValue());
			couponBean.setUseCondition(coupon.getCouponCon());
			couponBean.setExpiryStartDate(coupon.getEffectiveTime());
			couponBean.setExpiryEndDate(coupon.getExpirationTime());
			couponBean.setSystemTime(curDate);
			return couponBean;
		}
		return (CouponBean) item;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	private class ViewHolder {
		public TextView tv_type;
		public TextView tv_momey;
		public TextView tv_dead_time;
		public TextView tv_use_condition;
		public RelativeLayout rl_coupon_item;
		public LinearLayout ll_coupun_title;
		public TextView tv_full;
		public TextView tv_useable;
		public LinearLayout ll_condition;
		public ImageView iv_out_of_date;
	}
}
