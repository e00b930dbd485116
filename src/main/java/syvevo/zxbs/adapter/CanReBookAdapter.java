/*
 * Binds a list of CanReBookTicketBean entries to date cells. The type passed at construction picks
 * the row layout and which fields show. Each bind sets the price, date and week text from the
 * bean, then styles the rings and the week text by the bean's getA6 state, and shows the selected
 * mark from isSelected. Type 2 rows use order_date_list_item; when first inflated, they store
 * their layout's own ring background and week text colors as view tags, which the state "0" branch
 * reads back. Views are looked up with ViewHolder.get on every bind.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.CanReBookTicketBean;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CanReBookAdapter extends BaseAdapter {
	private List<CanReBookTicketBean> beans;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's life. Types 0 and 3 show the price with the yuan string in front,
	 * types 1 and 2 hide it, and only type 2 uses the order layout and the saved-tag styling.
	 */
	private int type;

	public CanReBookAdapter(List<CanReBookTicketBean> beans, int type, Context context) {
		this.beans = beans;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Delegates to BaseAdapter, whose default returns 0, so every row shares one view type.
		// That holds because type, and so the layout, is the same for all rows.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (2 == type) {
				convertView = inflater.inflate(R.layout.order_date_list_item, parent, false);
				// Keep the layout's own ring and week styling so a recycled row can get it back.
				View ring2 = convertView.findViewById(R.id.ll_rebook_date_inner_ring2);
				ring2.setTag(R.id.ll_rebook_date_inner_ring2, ring2.getBackground());
				TextView week = (TextView) convertView.findViewById(R.id.tv_week);
				week.setTag(R.id.tv_week, week.getTextColors());
			} else {
				convertView = inflater.inflate(R.layout.date_list_item, parent, false);
			}
		}
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_week = ViewHolder.get(convertView, R.id.tv_week);
		LinearLayout ll_rebook_date_inner_ring = ViewHolder.get(convertView, R.id.ll_rebook_date_outer_ring);
		LinearLayout ll_rebook_date_inner_ring1 = ViewHolder.get(convertView, R.id.ll_rebook_date_inner_ring1);
		LinearLayout ll_rebook_date_inner_ring2 = ViewHolder.get(convertView, R.id.ll_rebook_date_inner_ring2);

		ImageView iv_date_selected = ViewHolder.get(convertView, R.id.iv_date_selected);

		// State "0" gets the active ring and week styling, and any other value gets the grey
		// styling. For type 2, the values "1" to "4" also replace the week text with a rebooking,
		// rebooked, refunding or refunded label; other values keep the getA5 text.
		String state = beans.get(position).getA6();
		if (type == 0) {
			tv_price.setText(context.getResources().getString(R.string.yuan) + beans.get(position).getA3());
		} else if (1 == type) {
			tv_price.setVisibility(View.GONE);
		} else if (2 == type) {
			tv_price.setVisibility(View.GONE);
		} else if (3 == type) {
			tv_price.setText(context.getResources().getString(R.string.yuan) + beans.get(position).getA3());
		}
		tv_date.setText(beans.get(position).getA4());
		// The week text is set from getA5 on every bind, before any status label replaces it, so a
		// recycled type-2 row never keeps an old label.
		tv_week.setText(beans.get(position).getA5());
		if ("0".equals(state)) {
			if (type == 0 || 1 == type || 3 == type) {
				ll_rebook_date_inner_ring.setBackgroundResource(R.drawable.shape_rebook_date_outer_ring);
				ll_rebook_date_inner_ring1.setBackgroundResource(R.drawable.shape_rebook_date_inner_ring1);
				ll_rebook_date_inner_ring2.setBackgroundResource(R.drawable.shape_rebook_date_inner_ring2);
				tv_week.setTextColor(context.getResources().getColor(R.color.text_blue));
			} else if (2 == type) {
				// The tags set at inflation hold the layout's original drawable and colors.
				// Restoring them undoes the grey order ring and color that a previous bind of this
				// recycled row may have applied.
				ll_rebook_date_inner_ring2.setBackgroundDrawable((Drawable) ll_rebook_date_inner_ring2.getTag(R.id.ll_rebook_date_inner_ring2));
				tv_week.setTextColor((ColorStateList) tv_week.getTag(R.id.tv_week));
			}
		} else {
			if (type == 0 || 1 == type || 3 == type) {
				ll_rebook_date_inner_ring.setBackgroundResource(R.drawable.shape_rebook_date_outer_ring_no);
				ll_rebook_date_inner_ring1.setBackgroundResource(R.drawable.shape_rebook_date_inner_ring1_no);
				ll_rebook_date_inner_ring2.setBackgroundResource(R.drawable.shape_rebook_date_inner_ring2_no);
				tv_week.setTextColor(context.getResources().getColor(R.color.TextColorGray1));
			} else if (2 == type) {
				ll_rebook_date_inner_ring2.setBackgroundResource(R.drawable.shape_order_date_inner_ring2);
				tv_week.setTextColor(Color.parseColor("#D2D2D2"));
				if ("1".equals(state)) {
					tv_week.setText(context.getResources().getString(R.string.rebooking));
				} else if ("2".equals(state)) {
					tv_week.setText(context.getResources().getString(R.string.rebooked));
				} else if ("3".equals(state)) {
					tv_week.setText(context.getResources().getString(R.string.refunding));
				} else if ("4".equals(state)) {
					tv_week.setText(context.getResources().getString(R.string.refunded));
				}
			}
		}

		// Visibility is set in both branches because a recycled row may still show the mark from
		// its last position.
		if (beans.get(position).isSelected()) {
			iv_date_selected.setVisibility(View.VISIBLE);
		} else {
			iv_date_selected.setVisibility(View.GONE);
		}
		return convertView;
	}
}
