/*
 * Shows route rows followed by one extra row that calls the OnRefreshListener when tapped, and
 * that extra row exists only while there is at least one route. getItemCount and getItemViewType
 * both derive from routes.size(), so the refresh row always sits at index size. Route rows show
 * title and price, and a LinesNearbyBean row also shows a description and, for type "routeAd", an
 * ad bitmap. Insertions go through insertItem or addItem, which tell the RecyclerView how many
 * rows appeared.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.MainPageRoutesBean.LinesNearbyBean;
import syvevo.zxbs.beans.MainPageRoutesBean.RouteBaseBean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Recommended routes on the home page, with an ad row (type "routeAd") among them and a last
 * row that asks for other routes (OnRefreshListener). Tapping a route row reports its position.
 */
public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ROUTE = 0;
	private static final int TYPE_REFRESH = 1;

	private Context context;
	private List<RouteBaseBean> routes;
	private AreaItemClickListener itemClickListener;
	private OnRefreshListener refreshListener;

	public RouteAdapter(Context context, List<RouteBaseBean> routes) {
		this.context = context;
		this.routes = routes;
	}

	public void setOnItemClickListener(AreaItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	// The first route also brings the refresh row, so two rows are inserted then.
	public void insertItem(int position, RouteBaseBean bean) {
		routes.add(position, bean);
		// When the list goes from 0 to 1 route, getItemCount jumps from 0 to 2 (the route plus the
		// refresh row), so two rows are announced. Otherwise one is announced: inserting into [A]
		// at 0 gives size 2 and notifies one row at 0.
		notifyItemRangeInserted(position, routes.size() == 1 ? 2 : 1);
	}

	public void addItem(RouteBaseBean bean) {
		routes.add(bean);
		// Same rule as insertItem: the new route is at size-1, and the first route also brings the
		// refresh row right after it.
		notifyItemRangeInserted(routes.size() - 1, routes.size() == 1 ? 2 : 1);
	}

	@Override
	public int getItemCount() {
		// An empty list shows nothing, not even the refresh row; otherwise there is one extra row
		// at the end.
		return routes.isEmpty() ? 0 : routes.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 routes, positions 0 to 2 are routes and position 3 is the refresh row.
		return position == routes.size() ? TYPE_REFRESH : TYPE_ROUTE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = viewType == TYPE_REFRESH ? R.layout.item_route_refresh : R.layout.item_route_recommend;
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		// A bare holder; child views are looked up through ViewHolder.get, which caches them in
		// the item view's tag.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		View itemView = holder.itemView;
		if (getItemViewType(position) == TYPE_REFRESH) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
			});
			// The refresh row has no bean, and returning here keeps routes.get from being called
			// with index size.
			return;
		}
		RouteBaseBean bean = routes.get(position);
		TextView tv_title = ViewHolder.get(itemView, R.id.tv_title);
		TextView tv_desc = ViewHolder.get(itemView, R.id.tv_desc);
		TextView tv_price = ViewHolder.get(itemView, R.id.tv_price);
		ImageView iv_ad = ViewHolder.get(itemView, R.id.iv_ad);
		tv_title.setText(bean.getTitle());
		tv_price.setText(bean.getPrice());
		// The ad image itself is only set when the bean is a LinesNearbyBean that has a bitmap.
		boolean isAd = "routeAd".equals(bean.getType());
		if (bean instanceof LinesNearbyBean) {
			LinesNearbyBean nearby = (LinesNearbyBean) bean;
			tv_desc.setText(nearby.getDdesc());
			if (isAd && nearby.getBitmap() != null) {
				iv_ad.setImageBitmap(nearby.getBitmap());
			}
		}
		// Visibility is set on every bind so a recycled ad row doesn't keep its image showing for
		// a plain route.
		iv_ad.setVisibility(isAd ? View.VISIBLE : View.GONE);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The position is read at tap time rather than captured at bind, so it stays
					// right after inserts shift the rows.
					itemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	public interface AreaItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
