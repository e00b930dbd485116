/*
 * Binds ticket beans to home-page rows. A row whose line type is "ticket_ad" and that has ad data
 * shows the ad's image and title with the route fields blanked; other rows show the ticket's date,
 * time and stations. Each bind sets a click listener and a touch listener that feeds a
 * GestureDetector, so a tap goes to ItemClickListener and a fling to ItemOnFlingListener, each
 * with the adapter position at that moment. Both addItem overloads insert an item and announce a
 * single row.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.EticketBean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The user's tickets on the home page, with an ad row (line type "ticket_ad") among them. A tap
 * on a row, or a fling across it, reports the row's position.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<EticketBean> tickets;
	private ItemClickListener itemClickListener;
	private ItemOnFlingListener flingListener;

	public TicketAdapter(Context context, List<EticketBean> tickets) {
		this.context = context;
		this.tickets = tickets;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemFlingListener(ItemOnFlingListener listener) {
		this.flingListener = listener;
	}

	public void addItem(int position, EticketBean bean) {
		tickets.add(position, bean);
		// One row is announced at the inserted index, and the rows after it shift down.
		notifyItemInserted(position);
	}

	public void addItem(EticketBean bean) {
		tickets.add(bean);
		// The new item is last, at size-1.
		notifyItemInserted(tickets.size() - 1);
	}

	@Override
	public int getItemCount() {
		return tickets.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_home_ticket, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		EticketBean ticket = tickets.get(position);
		final View itemView = holder.itemView;
		TextView tv_date = ViewHolder.get(itemView, R.id.tv_date);
		TextView tv_start_time = ViewHolder.get(itemView, R.id.tv_start_time);
		TextView tv_aboard_station = ViewHolder.get(itemView, R.id.tv_aboard_station);
		TextView tv_get_off_station = ViewHolder.get(itemView, R.id.tv_get_off_station);
		ImageView iv_ad = ViewHolder.get(itemView, R.id.iv_ad);
		// Both the type and the ad bean are required; a "ticket_ad" row without ad data falls
		// through to the ticket fields.
		if ("ticket_ad".equals(ticket.getLineType()) && ticket.getTicketAdBean() != null) {
			iv_ad.setVisibility(View.VISIBLE);
			iv_ad.setImageBitmap(ticket.getTicketAdBean().getBitmap());
			tv_date.setText(ticket.getTicketAdBean().getTitle());
			// Cleared so a recycled ticket row doesn't show its old time and stations beside the
			// ad.
			tv_start_time.setText("");
			tv_aboard_station.setText("");
			tv_get_off_station.setText("");
		} else {
			iv_ad.setVisibility(View.GONE);
			tv_date.setText(ticket.getA11());
			tv_start_time.setText(ticket.getA12());
			tv_aboard_station.setText(ticket.getA15());
			tv_get_off_station.setText(ticket.getA16());
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(v, holder.getAdapterPosition());
				}
			}
		});
		// A new detector is made on each bind and tied to this holder, so a fling reports this
		// row's current position.
		final GestureDetector detector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (flingListener != null) {
							flingListener.onFling(itemView, holder.getAdapterPosition());
						}
						// The return value has no effect here, because the touch listener ignores
						// the detector's result.
						return false;
					}
				});
		itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false leaves the event to the view's own handling, so the click
				// listener still fires on taps while the detector watches for flings.
				return false;
			}
		});
	}

	public interface ItemClickListener {
		void onClick(View v, int pos);
	}

	public interface ItemOnFlingListener {
		void onFling(View v, int pos);
	}
}
