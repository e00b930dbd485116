/*
 * Lists merchant offers, each row showing a merchant name and offer total. A tap on a row's detail
 * view sends the handler a message with what = 1 and the offer id as obj. Two background views
 * alternate so that the last row, or the only one, shows background2 and every other row shows
 * background1. The handler must be set through setHandler before any tap, since the click code
 * calls it directly.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.MerchantsOfferModel;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MerchantsOfferListAdapter extends BaseAdapter {


	private LayoutInflater mInflater = null;
	private Context context;
	private List<MerchantsOfferModel> dataSet;
	private Handler handler;

	public MerchantsOfferListAdapter(Context context,
			List<MerchantsOfferModel> dataSet) {
		super();
		this.context = context;
		this.dataSet = dataSet;
		this.mInflater = LayoutInflater.from(context);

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
		ViewHolder holder = null;
		if (convertView == null) {
			// The item is inflated without a parent view.
			convertView = mInflater
					.inflate(R.layout.merchants_offer_list_item, null);
			holder = new ViewHolder();
			holder.merchants_name = (TextView) convertView
					.findViewById(R.id.merchants_name);
			holder.offer_price = (TextView) convertView
					.findViewById(R.id.merchants_offer_price);
			holder.check_detail = (TextView) convertView
					.findViewById(R.id.check_offer_detail);
			holder.background1 = (TextView) convertView
					.findViewById(R.id.offer_list_item_background1);
			holder.background2 = (TextView) convertView
					.findViewById(R.id.offer_list_item_background2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// One item shows background2. With more items, every row except the last shows
		// background1.
		if (dataSet.size() == 1) {
			holder.background1.setVisibility(View.GONE);
			holder.background2.setVisibility(View.VISIBLE);
		} else if (dataSet.size() > 1) {
			if (position != dataSet.size() - 1) {
				holder.background1.setVisibility(View.VISIBLE);
				holder.background2.setVisibility(View.GONE);
			} else {
				holder.background1.setVisibility(View.GONE);
				holder.background2.setVisibility(View.VISIBLE);
			}
		}
		final MerchantsOfferModel model = dataSet.get(position);
		holder.merchants_name.setText(model.getMerchant_name());
		holder.offer_price.setText(model.getOffer_total());
		// The listener is replaced on each bind so the captured model matches the row's current
		// position.
		holder.check_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(1, model.getOffer_id()));
			}
		});
		return convertView;
	}
	/**
	 * Receives the message sent when an offer's detail view is tapped.
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	private class ViewHolder {
		TextView merchants_name;
		TextView offer_price;
		TextView check_detail;
		TextView background1;
		TextView background2;
	}

}
