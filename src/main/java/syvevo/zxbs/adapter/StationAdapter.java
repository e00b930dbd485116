/*
 * Draws a line's stations from a list that may hold StationBean or inter-city StationsBean items,
 * reading name, time, user-station mark and passed flag from whichever kind each item is.
 * Highlighting comes from currentIndex and selectedIndex, and the last row's count text from
 * stationCount. Their setters don't redraw, so callers set them and then call refresh. Each row's
 * tag is set to its station, and a tap reports the adapter position together with the row view.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.IntercityLineDetailBean;
import syvevo.zxbs.beans.StationBean;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The stations of a line, one row each (StationBean or an inter-city StationsBean): name, time,
 * and a boarding or alighting mark on the user's stations. The station the bus is at (current
 * index) and the picked one (selected index) are highlighted; stations already passed are greyed.
 * When the full line has more stations than are shown, the last row tells how many. A row's tag
 * is its station; a tap reports position and row.
 */
public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	/**
	 * A wildcard so either station bean kind can be passed; an item of any other type draws with
	 * empty name and time and no mark.
	 */
	private List<?> stations;
	/**
	 * -1 matches no row, so nothing is highlighted until this is set.
	 */
	private int currentIndex = -1;
	private int selectedIndex = -1;
	/**
	 * Only compared with the number of rows, so 0 never shows the count.
	 */
	private int stationCount;
	private OnItemClickListener itemClickListener;

	public StationAdapter(Context context, List<?> stations) {
		this.context = context;
		this.stations = stations;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}

	/**
	 * Needed after the index and count setters, which only store their values.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return stations == null ? 0 : stations.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_line_station, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		Object station = stations.get(position);
		View itemView = holder.itemView;
		// findViewById is used because the tag is later set to the station, which ViewHolder.get
		// would take for its cache.
		TextView tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
		TextView tv_station_time = (TextView) itemView.findViewById(R.id.tv_station_time);
		TextView tv_station_type = (TextView) itemView.findViewById(R.id.tv_station_type);
		TextView tv_station_count = (TextView) itemView.findViewById(R.id.tv_station_count);
		String name = null;
		String time = null;
		String mark = "";
		boolean passed = false;
		if (station instanceof StationBean) {
			StationBean bean = (StationBean) station;
			name = bean.getA2();
			time = bean.getA6();
			if (bean.isUserStation()) {
				// For StationBean, type 1 means alighting and any other value means boarding.
				mark = context.getString(bean.getStationType() == 1 ? R.string.off_station : R.string.aboard_station);
			}
			passed = bean.isPassPt();
		} else if (station instanceof IntercityLineDetailBean.IntercityLineBean.StationsBean) {
			IntercityLineDetailBean.IntercityLineBean.StationsBean bean =
					(IntercityLineDetailBean.IntercityLineBean.StationsBean) station;
			name = bean.getName();
			time = bean.getTip();
			if (bean.isUserStation()) {
				// For the inter-city bean, type 2 means alighting and any other value means
				// boarding.
				mark = context.getString(bean.getType() == 2 ? R.string.off_station : R.string.aboard_station);
			}
			passed = bean.isPassPt();
		}
		tv_station_name.setText(name);
		tv_station_time.setText(time);
		tv_station_type.setText(mark);
		// An unmarked station hides the label so it takes no space.
		tv_station_type.setVisibility(mark.length() > 0 ? View.VISIBLE : View.GONE);
		int color = R.color.TextColorBlack;
		// Highlight wins over grey, so a passed station that is current or selected is still
		// highlighted.
		if (position == currentIndex || position == selectedIndex) {
			color = R.color.ticket_background;
		} else if (passed) {
			color = R.color.text_tip;
		}
		tv_station_name.setTextColor(ContextCompat.getColor(context, color));
		// With 5 rows shown and stationCount 12, only row 4 shows the count text; with
		// stationCount 5 or less, no row does.
		boolean showCount = position == getItemCount() - 1 && stationCount > getItemCount();
		tv_station_count.setText(showCount ? context.getString(R.string.station_count, stationCount) : "");
		tv_station_count.setVisibility(showCount ? View.VISIBLE : View.GONE);
		itemView.setTag(station);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(holder.getAdapterPosition(), v);
				}
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View v);
	}
}
