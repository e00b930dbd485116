/*
 * Feeds a ListView of messages using two row layouts. getItemViewType picks a carpool row for
 * messages of type "3" that have a start station, and a title/content/date row for every other
 * message. getView inflates or reuses a row, keeps its child views in a holder stored on the row
 * under a per-layout tag key, and then fills them from the MessageModel at that position. The read
 * state drives both layouts: "0" shows the unread icon and "1" shows the read icon, each with a
 * matching amount background or title colour.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.MessageModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is held by reference. getCount, getItem, getItemViewType and getView all
	 * read it directly, so changes to the list show up the next time the list view asks for rows.
	 */
	public List<MessageModel> dataSet;
	/**
	 * getItemViewType only ever returns one of these two values, so the default branches in
	 * getView are never reached.
	 */
	private final int TYPE_1 =1;
	private final int TYPE_2 =2;
	private LayoutInflater inflater;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param dataSet
	 */
	public MessageListAdapter(Context context, List<MessageModel> dataSet) {
		super();
		this.context = context;
		this.dataSet = dataSet;
		inflater=LayoutInflater.from(context);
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
	public View getView(final int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		if(v==null){
			switch (type) {
			case TYPE_1:
				holder1=new ViewHolder1();
				v = inflater.inflate(R.layout.carpool_message_list_item, null);
				holder1.imgType=(ImageView) v.findViewById(R.id.riv_bus_user_logo);
				holder1.start_station=(TextView) v.findViewById(R.id.tv_start_station_name);
				holder1.end_station=(TextView) v.findViewById(R.id.tv_end_station_name);
				holder1.tv_amount=(TextView) v.findViewById(R.id.tv_amount);
				holder1.imgChoose=(ImageView) v.findViewById(R.id.bus_msg_choose);
				// Each layout stores its holder under its own tag key, so a recycled row can be
				// checked for which layout it was built with.
				v.setTag(R.id.tag_first, holder1);
				break;
			case TYPE_2:
				holder2=new ViewHolder2();
				v = inflater.inflate(R.layout.message_list_item, null);
				holder2.imgType=(ImageView) v.findViewById(R.id.bus_message_listitem_icon);
				holder2.tvTitle=(TextView) v.findViewById(R.id.bus_message_listitem_title);
				holder2.tvContent=(TextView) v.findViewById(R.id.bus_message_listitem_content);
				holder2.tvDate=(TextView) v.findViewById(R.id.bus_message_listitem_date);
				v.setTag(R.id.tag_second, holder2);
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_1:
				// A recycled row may have been built for the other layout. In that case this key
				// has no holder, so a new row of the right layout is inflated and returned in
				// place of the recycled one.
				holder1=(ViewHolder1) v.getTag(R.id.tag_first);
				if(holder1==null){
					holder1=new ViewHolder1();
					v = inflater.inflate(R.layout.carpool_message_list_item, null);
					holder1.imgType=(ImageView) v.findViewById(R.id.riv_bus_user_logo);
					holder1.start_station=(TextView) v.findViewById(R.id.tv_start_station_name);
					holder1.end_station=(TextView) v.findViewById(R.id.tv_end_station_name);
					holder1.tv_amount=(TextView) v.findViewById(R.id.tv_amount);
					holder1.imgChoose=(ImageView) v.findViewById(R.id.bus_msg_choose);
					v.setTag(R.id.tag_first, holder1);
				}
				break;
			case TYPE_2:
				holder2=(ViewHolder2) v.getTag(R.id.tag_second);
				if(holder2==null){
					holder2=new ViewHolder2();
					v= inflater.inflate(R.layout.message_list_item, null);
					holder2.imgType=(ImageView) v.findViewById(R.id.bus_message_listitem_icon);
					holder2.tvTitle=(TextView) v.findViewById(R.id.bus_message_listitem_title);
					holder2.tvContent=(TextView) v.findViewById(R.id.bus_message_listitem_content);
					holder2.tvDate=(TextView) v.findViewById(R.id.bus_message_listitem_date);
					v.setTag(R.id.tag_second, holder2);
				}
				break;
			default:
				break;
			}
		}
		// From here holder1 is non-null for TYPE_1 and holder2 for TYPE_2, because both branches
		// above either fetched or built the matching holder.
		MessageModel messageModel = dataSet.get(position);
		String state=messageModel.getState();
		if(type==TYPE_1){
			holder1.start_station.setText(messageModel.getStartStation().getName());
			holder1.end_station.setText(messageModel.getEndStation().getName());
			holder1.tv_amount.setText(messageModel.getLine_num());
			if("0".equals(state)){
				holder1.imgType.setImageResource(R.drawable.message_not_read);
				holder1.tv_amount.setBackgroundResource(R.drawable.textview_shape_style1);
			}else if("1".equals(state)){
				holder1.imgType.setImageResource(R.drawable.message_have_read);
				holder1.tv_amount.setBackgroundResource(R.drawable.textview_shape_style2);
			}
		}else{
			holder2.tvTitle.setText(messageModel.getTitle());
			holder2.tvContent.setText(messageModel.getContent());
			holder2.tvDate.setText(messageModel.getDate());
			if("0".equals(state)){
				holder2.imgType.setImageResource(R.drawable.message_not_read);
				holder2.tvTitle.setTextColor(context.getResources().getColor(R.color.depart_time_text));
			}else if("1".equals(state)){
				holder2.tvTitle.setTextColor(context.getResources().getColor(R.color.light_black));
				holder2.imgType.setImageResource(R.drawable.message_have_read);
			}
		}
		return v;
	}

	@Override
	public int getItemViewType(int position) {
		String type = dataSet.get(position).getMsgType();
		// Example: msgType "3" with a start station gives TYPE_1, while "3" without one, or any
		// other msgType, gives TYPE_2. So getView only calls getStartStation().getName() on rows
		// whose start station is non-null.
		return "3".equals(type)&&dataSet.get(position).getStartStation()!=null?TYPE_1:TYPE_2;
	}

	/**
	 * Holds the carpool layout's child views; imgType shows the read state and tv_amount shows the
	 * line number.
	 */
	class ViewHolder1{
		ImageView imgType;
		TextView start_station;
		TextView end_station;
		TextView tv_amount;
		ImageView imgChoose;
	}
	
	/**
	 * Holds the general message layout's child views, looked up once and reused while the row is
	 * recycled.
	 */
	class ViewHolder2{
		private ImageView imgType;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvDate;
	}
	
}
