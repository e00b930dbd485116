/*
 * Lists past routes using the recommended-route row layout, showing only title and price with the
 * ad image hidden. Taps are forwarded to the ItemClickListener with the row's adapter position at
 * the time of the tap.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.MainPageRoutesBean.RouteBaseBean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Routes the user rode before, one row each; a tap reports the row's position.
 */
public class RouteHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<RouteBaseBean> routes;
	private ItemClickListener itemClickListener;

	public RouteHistoryAdapter(Context context, List<RouteBaseBean> routes) {
		this.context = context;
		this.routes = routes;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		// There is no null check, so the list given to the constructor must not be null.
		return routes.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_route_recommend, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		RouteBaseBean bean = routes.get(position);
		View itemView = holder.itemView;
		TextView tv_title = ViewHolder.get(itemView, R.id.tv_title);
		TextView tv_price = ViewHolder.get(itemView, R.id.tv_price);
		// The shared layout has an ad image, and history rows never show it.
		ViewHolder.get(itemView, R.id.iv_ad).setVisibility(View.GONE);
		tv_title.setText(bean.getTitle());
		tv_price.setText(bean.getPrice());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// Taken at tap time so it reflects changes since binding; RecyclerView gives
					// NO_POSITION (-1) if the row is being removed.
					itemClickListener.onClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	public interface ItemClickListener {
		void onClick(View v, int pos);
	}
}
