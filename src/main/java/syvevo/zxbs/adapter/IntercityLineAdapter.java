/*
 * RecyclerView adapter with two row kinds: one row per inter-city line, and one trailing row that
 * asks for other routes. The trailing row sits at index lines.size(), so line rows keep their list
 * positions. Taps go to two optional listeners, one that gets the tapped line's current position
 * and one for the trailing row. The list is the caller's, must not be null, and is read directly
 * on every bind.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.InterCityRoute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Inter-city lines: first departure time, boarding and alighting areas and price per row, and a
 * last row that asks for other lines (OnRefreshListener). A tap reports the row's position.
 */
public class IntercityLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_LINE = 0;
	private static final int TYPE_REFRESH = 1;

	private Context context;
	private List<InterCityRoute.IntercityLineBean> lines;
	private ItemClickListener itemClickListener;
	private OnRefreshListener refreshListener;

	public IntercityLineAdapter(List<InterCityRoute.IntercityLineBean> lines, Context context) {
		this.lines = lines;
		this.context = context;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public int getItemCount() {
		// An empty list shows nothing, not even the trailing row; three lines give four items,
		// with the trailing row at position 3.
		return lines.isEmpty() ? 0 : lines.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the position just past the last line is the trailing row.
		return position == lines.size() ? TYPE_REFRESH : TYPE_LINE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = viewType == TYPE_REFRESH ? R.layout.item_route_refresh : R.layout.item_route_result;
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
		// view; views are then found through ViewHolder.get.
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
			// Returning here matters: lines.get(position) at this position would be one past the
			// end.
			return;
		}
		InterCityRoute.IntercityLineBean line = lines.get(position);
		TextView tv_start_time = ViewHolder.get(itemView, R.id.tv_start_time);
		TextView tv_aboard_station = ViewHolder.get(itemView, R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(itemView, R.id.tv_get_off_station);
		TextView tv_price = ViewHolder.get(itemView, R.id.tv_price);
		// A line without a first station shows an empty time.
		tv_start_time.setText(line.getFirstStation() == null ? "" : line.getFirstStation().getTime());
		if (line.getUpStations() != null) {
			// City and station names are joined with one space; a missing station group clears the
			// text so a recycled row does not keep its old value.
			tv_aboard_station.setText(line.getUpStations().getCity() + " " + line.getUpStations().getStationNames());
		} else {
			tv_aboard_station.setText("");
		}
		if (line.getDownStations() != null) {
			tv_get_off_station.setText(line.getDownStations().getCity() + " " + line.getDownStations().getStationNames());
		} else {
			tv_get_off_station.setText("");
		}
		tv_price.setText(line.getPrice());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The position is read when the tap happens, not captured at bind time, so it
					// stays right after items move; it can be RecyclerView.NO_POSITION while a
					// change is being laid out.
					itemClickListener.onClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	public interface ItemClickListener {
		void onClick(View v, int pos);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
