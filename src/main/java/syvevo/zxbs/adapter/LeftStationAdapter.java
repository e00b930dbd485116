/*
 * Shows a trip's stations as a vertical route, where each row has a dot, a connector line and a
 * clickable station name. Row position sets the dot: yellow for the first row, red for the last
 * with no line below, white for all others. A stationType of -1 or 1 then replaces the dot with a
 * larger white circle labelled 上 or 下 in blue. Taps on a name are passed, with that row's
 * StationBean, to the listener registered through setOnItemTextStationClickLister.
 */
package syvevo.zxbs.adapter;

import syvevo.lib.util.DensityUtils;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * @description 车次详情左边站点的信息的显示
 */
public class LeftStationAdapter extends BaseAdapter {

	private List<StationBean> stationBeans;
	private Context context;
	private LayoutInflater inflater;
	private OnItemTextStationClickLister onItemTextStationClickLister;

	public LeftStationAdapter(List<StationBean> stationBeans, Context context) {
		this.stationBeans = stationBeans;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return stationBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return stationBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_left_station, parent,
					false);
		}
		TextView tv_station = ViewHolder.get(convertView, R.id.tv_station);
		TextView tv_white = ViewHolder.get(convertView, R.id.tv_white);
		View vw_line = ViewHolder.get(convertView, R.id.vw_line);
		// With a single station, position 0 wins, so that row keeps its line and yellow dot.
		if (position == 0) {
			tv_white.setBackgroundResource(R.drawable.shape_oval_yellow);
			vw_line.setVisibility(View.VISIBLE);
		} else if (position == stationBeans.size() - 1) {
			vw_line.setVisibility(View.GONE);
			tv_white.setBackgroundResource(R.drawable.shape_oval_red);
		} else {
			vw_line.setVisibility(View.VISIBLE);
			tv_white.setBackgroundResource(R.drawable.shape_oval_white);
		}
		int stationType = stationBeans.get(position).getStationType();
		// setStationView also sets the white oval background, which replaces the first or last
		// row's coloured dot.
		switch (stationType){
		case -1:
			 setStationView(tv_white, "上", context, context.getResources().getColor(R.color.text_blue));
			break;
		case 1:
			 int color = context.getResources().getColor(R.color.text_blue);
			 setStationView(tv_white, "下", context, color);
			 break;
			  default:
		          setDefault(tv_white);
				  break;
		}
		tv_station.setText(stationBeans.get(position).getA2());

		// A new listener is attached on each bind so that it captures this row's position. Taps
		// are ignored while no listener is set.
		tv_station.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemTextStationClickLister != null) {
					onItemTextStationClickLister
							.textStationClick(stationBeans.get(position));
				}

			}
		});
		return convertView;
	}

	/**
	 * Returns the marker to a plain 15 dp dot with no margin and no text, because a recycled row
	 * may still carry the 20 dp labelled layout.
	 */
	private void setDefault(TextView tv_white) {
		 tv_white.setText("");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv_white.getLayoutParams();
		params.width =DensityUtils.dip2px(context, 15); 
		params.height=DensityUtils.dip2px(context, 15);
		params.leftMargin= 0;
	}

	/**
	 * @description 设置上下车站点的样式
	 * @param tv_white
	 * @param str
	 * @param context
	 * @return void 返回类型
	 */
	private void setStationView(TextView tv_white, String str, Context context,int color) {
		// Enlarges the marker to 20 dp and moves it 2 dp left with a negative margin. The layout
		// params are edited in place.
		tv_white.setText(str);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv_white.getLayoutParams();
		params.width =DensityUtils.dip2px(context, 20); 
		params.height=DensityUtils.dip2px(context, 20);
		params.leftMargin=-DensityUtils.dip2px(context, 2);
		tv_white.setTextColor(color);
		tv_white.setBackgroundResource(R.drawable.shape_oval_white);
	}

	/**
	 * 
	 * @description 设置文字站点监听
	 * @param onItemTextStationClickLister
	 * @return void 返回类型
	 */
	public void setOnItemTextStationClickLister(
			OnItemTextStationClickLister onItemTextStationClickLister) {
		this.onItemTextStationClickLister = onItemTextStationClickLister;
	}

	public interface OnItemTextStationClickLister {
		void textStationClick(StationBean station);
	}
}
