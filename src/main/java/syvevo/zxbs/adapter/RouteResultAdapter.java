/*
 * Binds search results to rows of start time, boarding station, alighting station and price. The
 * list from the constructor, or a new one if that is null, is kept and changed in place: setData
 * clears and refills it, addData appends to it, and both redraw every row. A row tap goes to
 * whichever of the two listener kinds are set, and both get the same position.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.RouteSearchBean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes found by a search: start time, boarding and alighting stations and price per row.
 * setData replaces the rows (page 1), addData appends a further page. A tap reports the
 * row's position, to either kind of listener.
 */
public class RouteResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<RouteSearchBean> routes;
	private ItemClickListener itemClickListener;
	private RouteAdapter.AreaItemClickListener areaItemClickListener;

	public RouteResultAdapter(Context context, List<RouteSearchBean> routes) {
		this.context = context;
		// A null list becomes an empty one, so getItemCount, setData and addData never work on
		// null.
		this.routes = routes == null ? new ArrayList<RouteSearchBean>() : routes;
	}

	public void setData(List<RouteSearchBean> data) {
		// When a list was passed in, this clears the caller's own list, because it is held by
		// reference.
		routes.clear();
		if (data != null) {
			routes.addAll(data);
		}
		// Runs even when data is null, so a null page leaves the results empty.
		notifyDataSetChanged();
	}

	public void addData(List<RouteSearchBean> data) {
		if (data != null) {
			routes.addAll(data);
		}
		// Redraws all rows rather than announcing only the appended range.
		notifyDataSetChanged();
	}

	public RouteSearchBean getItem(int position) {
		return routes.get(position);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemClickListener(RouteAdapter.AreaItemClickListener listener) {
		this.areaItemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return routes.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_route_result, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		RouteSearchBean route = routes.get(position);
		View itemView = holder.itemView;
		TextView tv_start_time = ViewHolder.get(itemView, R.id.tv_start_time);
		TextView tv_aboard_station = ViewHolder.get(itemView, R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(itemView, R.id.tv_get_off_station);
		TextView tv_price = ViewHolder.get(itemView, R.id.tv_price);
		tv_start_time.setText(route.getStartTime());
		tv_aboard_station.setText(route.getBstation());
		tv_get_off_station.setText(route.getEstation());
		tv_price.setText(route.getPrice());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read once at tap time so both listeners get the same value.
				int pos = holder.getAdapterPosition();
				if (itemClickListener != null) {
					itemClickListener.onClick(v, pos);
				}
				if (areaItemClickListener != null) {
					areaItemClickListener.onItemClick(v, pos);
				}
			}
		});
	}

	public interface ItemClickListener {
		void onClick(View v, int pos);
	}
}
