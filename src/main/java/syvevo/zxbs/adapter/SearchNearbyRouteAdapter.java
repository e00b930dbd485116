/*
 * Binds each search result to one row of a nearby-route list, and reports purchase or enroll taps
 * back through a callback. The field state A12 picks the row's mode. "1" is the ticket layout,
 * with the start station, price and buy button. "2" is the enroll layout, with the enroll count
 * and an enroll button. getView re-fetches the child views of a recycled row and sets every
 * visibility the chosen mode needs. Click listeners look up the bean by the captured position when
 * the click happens, not when the row is bound.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.RouteSearchBean;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchNearbyRouteAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list is kept by reference, so getCount and the click handlers always see its current
	 * size and contents.
	 */
	private List<RouteSearchBean> dataSet;
	/**
	 * Stays null until setPurchaseButtonClick is called; while it is null, taps on either button
	 * do nothing.
	 */
	private OnPurchaseButtonClick purchaseButtonClick;

	public SearchNearbyRouteAdapter(Context context,
			List<RouteSearchBean> dataSet) {
		super();
		this.context = context;
		this.dataSet = dataSet;
		inflater = LayoutInflater.from(context);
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
		// The row id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated only when there is no view to recycle; otherwise the old row is
			// reused and every field below overwrites what it showed.
			convertView = inflater.inflate(R.layout.nearby_route_list_item,
					null);
		}
		// Every child is fetched by id on each bind, because the row may be a recycled one.
		TextView tv_start_time = ViewHolder.get(convertView,
				R.id.tv_start_time);
		TextView tv_start_station = ViewHolder.get(convertView,
				R.id.tv_start_station);
		TextView tv_aboard_station = ViewHolder.get(convertView,
				R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(convertView,
				R.id.tv_get_off_station);
		TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);
		TextView tv_estimate_time = ViewHolder.get(convertView,
				R.id.tv_estimate_time);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		ImageView img_preferential = ViewHolder.get(convertView,
				R.id.img_preferential);
		TextView tv_enroll = ViewHolder.get(convertView,
				R.id.tv_enroll);
		TextView tv_purchase = ViewHolder.get(convertView,
				R.id.tv_purchase);
		TextView tv_route_open = ViewHolder.get(convertView,
				R.id.tv_route_open);
		TextView tv_line = ViewHolder.get(convertView,
				R.id.tv_line);
		TextView tv_origin = ViewHolder.get(convertView,
				R.id.tv_origin);
		TextView tv_yuan = ViewHolder.get(convertView, R.id.tv_yuan);
		TextView tv_original_price = ViewHolder.get(convertView,
				R.id.tv_original_price);
		// A new listener replaces the old one on every bind. The position check stops a stale row
		// from reading past the end of a list that has since shrunk.
		tv_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (purchaseButtonClick != null && position<=dataSet.size()-1) {
					purchaseButtonClick.onClick(dataSet.get(position));
				}
			}
		});
		// This button fires the same callback with the same bean as the purchase button, so the
		// receiver is not told which of the two was tapped.
		tv_route_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (purchaseButtonClick != null && position<=dataSet.size()-1) {
					purchaseButtonClick.onClick(dataSet.get(position));
				}
			}
		});
		// The text fields are copied as given. For example, with A7 = "3.2" the distance reads
		// route_distance + "3.2" + km.
		RouteSearchBean bean = dataSet.get(position);
		tv_start_time.setText(bean.getA3());
		tv_aboard_station.setText(bean.getA5());
		tv_get_off_station.setText(bean.getA6());
		tv_price.setText(bean.getA4());
		tv_distance.setText(context.getResources().getString(
				R.string.route_distance)
				+ bean.getA7()
				+ context.getResources().getString(R.string.km));
		// equals(null) returns false, so testing empty before null does not throw. Non-integer
		// text such as "12.5" makes parseInt throw NumberFormatException. With no value the row
		// shows an empty estimate.
		if (!"".equals(bean.getA8()) && bean.getA8() != null) {// 预计时间
			// For example, A8 = "25" parses to 25 and shows as about + "25" + minute.
			int time = Integer.parseInt(bean.getA8());
			String timeText = time + "";
			if (timeText == null) {
				timeText = "0"
						+ context.getResources().getString(R.string.minute);
			}
			tv_estimate_time.setText(context.getResources().getString(
					R.string.about)
					+ timeText
					+ context.getResources().getString(R.string.minute));
		} else {
			tv_estimate_time.setText("");
		}
		// Only "1" and "2" set visibilities. Any other value leaves the row as a recycled view
		// last showed it.
		String state = bean.getA12();
		if ("1".equals(state)) {// 原价
			if ("".equals(bean.getA14()) || bean.getA14() == null) {
				tv_original_price.setVisibility(View.GONE);
			} else {
				// The strike-through is applied to the view's own paint and stays on it when the
				// row is reused.
				tv_original_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 给原价加删除线
				tv_original_price.setText(context.getResources().getString(
						R.string.money_sign)
						+ bean.getA14());
				tv_original_price.setVisibility(View.VISIBLE);
			}
			// 特惠图片
			if ("1".equals(bean.getA10())) {
				img_preferential.setVisibility(View.VISIBLE);
				tv_price.setTextColor(context.getResources().getColor(
						R.color.text_red));
				tv_yuan.setTextColor(context.getResources().getColor(
						R.color.text_red));
			} else if ("0".equals(bean.getA10())) {
				img_preferential.setVisibility(View.GONE);
				tv_price.setTextColor(context.getResources().getColor(
						R.color.ticket_text));
				tv_yuan.setTextColor(context.getResources().getColor(
						R.color.ticket_text));
			}
			// 正常状态
			tv_start_station.setVisibility(View.VISIBLE);
			// In this mode A2 is shown as the start station, while mode "2" reads the same field
			// as the enroll count.
			tv_start_station.setText(bean.getA2());
			tv_enroll.setVisibility(View.GONE);
			tv_route_open.setVisibility(View.GONE);
			tv_purchase.setVisibility(View.VISIBLE); // 购票
			tv_line.setVisibility(View.VISIBLE);
			tv_origin.setVisibility(View.VISIBLE);

		} else if ("2".equals(state)) {
			tv_original_price.setVisibility(View.GONE);
			img_preferential.setVisibility(View.GONE);
			tv_enroll.setVisibility(View.VISIBLE);
			tv_route_open.setVisibility(View.VISIBLE);
			tv_purchase.setVisibility(View.GONE);
			tv_start_station.setVisibility(View.GONE);
			tv_line.setVisibility(View.GONE);
			tv_origin.setVisibility(View.GONE);
			// A null or empty count shows as "0". For example, "12" gives "12" + people +
			// bus_entroll.
			String enrollNum = bean.getA2();
			if (StringUtils.isEmpty(enrollNum)) {
				enrollNum = "0";
			}
			tv_enroll.setText(enrollNum
					+ context.getResources().getString(R.string.people)
					+ context.getResources().getString(R.string.bus_entroll));
			String a10 = bean.getA10();
			// A disabled button cannot fire the shared callback, so a row already marked "1"
			// cannot be enrolled again from here.
			if ("1".equals(a10)) {// 已报名
				tv_route_open.setText(context.getResources().getString(
						R.string.had_enroll));
				tv_route_open.setTextColor(context.getResources().getColor(
						R.color.light_black));
				tv_route_open.setEnabled(false);
			} else if ("0".equals(a10)) {
				tv_route_open.setText(context.getResources().getString(
						R.string.enroll));
				tv_route_open.setTextColor(context.getResources().getColor(
						R.color.text_top_bar_right));
				tv_route_open.setEnabled(true);
			}
		}

		return convertView;
	}

	/**
	 * It can be set or replaced at any time, because the listeners read this field only when a tap
	 * happens.
	 */
	public void setPurchaseButtonClick(OnPurchaseButtonClick purchaseButtonClick) {
		this.purchaseButtonClick = purchaseButtonClick;
	}

	/**
	 * 购票按钮的点击事件
	 */
	public interface OnPurchaseButtonClick {
		/**
		 * It receives the bean at the tapped row's position, for either button.
		 */
		void onClick(RouteSearchBean bean);

	}
}
