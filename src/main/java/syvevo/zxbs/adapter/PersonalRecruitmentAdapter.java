/*
 * Lists recruitment routes from BusOnlineModel items in one layout, with behaviour chosen by the
 * type given at construction. Each row shows its "-" separated stop string after a prefix, with "
 * > " between stops. When a query string is set, every stop containing it is coloured through
 * ViewUtil.setTextColor. Type 0 shows an applicant count or a closed label. Type 1 shows either an
 * enrolled icon or an enrol button whose click posts the row's model to the handler given to
 * setHandler.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.beans.TextIndexBean;
import syvevo.zxbs.utils.ViewUtil;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PersonalRecruitmentAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<BusOnlineModel> modes;
	private int type;// 0:悬赏拉人、1:拉人众包
	
	private Handler handler;
	/**
	 * Scratch state shared by every getView call: indexBeans collects one row's highlight ranges
	 * and map pairs each range with a colour, and both are cleared before a row is highlighted.
	 * The map compares keys by identity, so as long as each autoboxed colour is a distinct Integer
	 * object, every match keeps its own entry; an equals-based map would keep only the last.
	 */
	private IdentityHashMap<Integer, TextIndexBean> map;
	private List<TextIndexBean> indexBeans;
	private String queryStr;
	/**
	 * 构造
	 * 
	 * @param modes
	 * @param context
	 */
	public PersonalRecruitmentAdapter(List<BusOnlineModel> modes,
			final Context context,int type) {
		super();
		this.type=type;
		this.modes=modes;
		this.context = context;
		mInflater=(LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		map = new IdentityHashMap<Integer, TextIndexBean>();
		indexBeans = new ArrayList<TextIndexBean>();
	}
	
	/**
	 * Must be set before a type 1 enrol button is clicked, because the click code uses the handler
	 * without a null check.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public Object getItem(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder= null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.personal_recruitment_list_item,
					null);
			viewHolder.tv_start_station=(TextView) convertView.findViewById(R.id.tv_start_station);
			viewHolder.tv_end_station=(TextView) convertView.findViewById(R.id.tv_end_station);
			viewHolder.tv_access_point=(TextView) convertView.findViewById(R.id.tv_access_point);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_nums=(TextView) convertView.findViewById(R.id.tv_nums);
			viewHolder.tv_start_time=(TextView) convertView.findViewById(R.id.tv_start_time);
			viewHolder.tv_bus_have_enroll=(TextView) convertView.findViewById(R.id.tv_bus_have_enroll);
			viewHolder.iv_bus_have_enroll=(ImageView) convertView.findViewById(R.id.iv_bus_have_enroll);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.tv_start_station.setText(modes.get(index).getBeinStation());
		viewHolder.tv_end_station.setText(modes.get(index).getEndStation());
		viewHolder.tv_start_time.setText(modes.get(index).getStartTime());
		// getDetailStation must be non-null. For "A-B-C", split gives the stops A, B and C, and
		// replace gives "A > B > C", which follows the prefix in temp.
		String[] stations = modes.get(index).getDetailStation().split("-");
		String str=modes.get(index).getDetailStation().replace("-", " > ");
		String temp=context.getResources().getString(R.string.tu_jin)+str;
		if(!StringUtils.isEmpty(queryStr)){
			indexBeans.clear();
			for (int i = 0; i < stations.length; i++) {
				if(stations[i].contains(queryStr)){
					// Positions are measured in temp, which includes the prefix. For "A-B-C" with
					// query "B", start is the prefix length plus 4 and end is one more. indexOf
					// finds the first occurrence, so a stop name that also appears earlier in temp
					// gets that earlier range.
					int start = temp.indexOf(stations[i]);
					int end = start+stations[i].length();
					TextIndexBean indexBean=new TextIndexBean(start, end);
					indexBeans.add(indexBean);
				}
			}
			map.clear();
			for (TextIndexBean indexBean : indexBeans) {
				map.put(context.getResources().getColor(R.color.text_yellow), indexBean);
			}
			SpannableStringBuilder style = ViewUtil.setTextColor(temp, map);
			// With fewer than two stations the access-point text is cleared for this row.
			if(stations.length>=2){
				viewHolder.tv_access_point.setText(style);
			}else{
				viewHolder.tv_access_point.setText("");
			}
		}else{
			if(stations.length>=2){
				viewHolder.tv_access_point.setText(temp);
			}else{
				viewHolder.tv_access_point.setText("");
			}
		}
		
		if (type == 0) {
			// 我已发起的悬赏拉人
			viewHolder.tv_nums.setVisibility(View.VISIBLE);
			viewHolder.tv_bus_have_enroll.setVisibility(View.GONE);
			viewHolder.iv_bus_have_enroll.setVisibility(View.GONE);
			// A CheckState of "2" shows the closed label in place of the applicant count.
			if("2".equals(modes.get(index).getCheckState())){
				viewHolder.tv_nums.setText(context.getResources().getString(R.string.had_closed));
			}else{
				viewHolder.tv_nums.setText(context.getResources().getString(R.string.had_enroll)+modes.get(index).getApplicantNum()+context.getResources().getString(R.string.people));
			}
		}else if(type == 1){
			// 拉人众包
			viewHolder.tv_nums.setVisibility(View.GONE);
			String state = modes.get(index).getIsApplicant();
			// Any state other than "0", including null, counts as already enrolled, so only the
			// icon is shown.
			if (!"0".equals(state)) {
				viewHolder.iv_bus_have_enroll.setVisibility(View.VISIBLE);
				viewHolder.tv_bus_have_enroll.setVisibility(View.GONE);
			}else{
				viewHolder.iv_bus_have_enroll.setVisibility(View.GONE);
				viewHolder.tv_bus_have_enroll.setVisibility(View.VISIBLE);
				// The listener is reassigned on every bind and captures the final index, so a
				// recycled button always reports the row it currently shows. The message has what
				// set to 1 and the model as obj.
				viewHolder.tv_bus_have_enroll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendMessage(handler.obtainMessage(1, modes.get(index)));
					}
				});
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_start_station;
		TextView tv_end_station;
		TextView tv_access_point;
		TextView tv_price;
		TextView tv_nums;
		TextView tv_start_time;
		TextView tv_bus_have_enroll;
		ImageView iv_bus_have_enroll;
	}

	/**
	 * Takes effect on the next getView call; a null or empty string turns highlighting off.
	 */
	public void setQueryStr(String queryStr) {
		this.queryStr=queryStr;
	}
}
