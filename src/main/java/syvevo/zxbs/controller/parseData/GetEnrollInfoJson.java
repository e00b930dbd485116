/*
 * Parses enrollment replies. parseEnrollInfoJson reads the stored string into a BusOnlineModel and
 * a list of DetailStationModel stations, both kept in public fields. The other two methods take
 * their JSON as a parameter and return the enrollment flag directly, so they can run on an
 * instance made with the no-argument constructor.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.lib.util.TimeTool;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.beans.DetailStationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析报名信息
 * 
 */
public class GetEnrollInfoJson {

	private  String jsonString;
	public BusOnlineModel onlineModel;
	public List<DetailStationModel> stationList;

	/**
	 * 解析数据
	 * @param jsonString json字符串
	 */
	public GetEnrollInfoJson(String jsonString){
		this.jsonString = jsonString;
	}

    /**
     * 用于获取状态
     */
    public GetEnrollInfoJson (){}

	/**
	 * 解析用户报名信息数据
	 */
	public void parseEnrollInfoJson(){
		// On a JSONException the trace is printed, and onlineModel and stationList keep whatever
		// was filled before the failure.
		if(jsonString != null){
			onlineModel = new BusOnlineModel();
			stationList = new ArrayList<DetailStationModel>();
			try {
				JSONObject obj = new JSONObject(jsonString);
				onlineModel.setBusLineId(obj.getString("a1"));
				String type = obj.getString("a2");
				// Type "0" becomes a commute label and "1" a tourism label. Any other code leaves
				// type unset.
				if("0".equals(type)){
					onlineModel.setType("上下班");
				}else if("1".equals(type)){
					onlineModel.setType("旅游");
				}
				onlineModel.setStartTime(obj.getString("a3"));
				onlineModel.setSchedule(obj.getString("a4"));
				onlineModel.setPrice(obj.getString("a5"));
				onlineModel.setDistance(obj.getString("a6"));
				String timeString = obj.getString("a7");
				// A blank a7 skips the runtime entirely. Otherwise it is scaled by 60 and
				// truncated as elsewhere, so "2.5" gives 150.
				if(timeString != null && !"".equals(timeString)){
					int temTi = (int)(Float.parseFloat(timeString)*60) ;
					onlineModel.setRunTime(TimeTool.timeFormatNoSecond(temTi));
				}
				onlineModel.setCloseDate(obj.getString("a8"));
				onlineModel.setApplicantNum(obj.getString("a9"));
				onlineModel.setIsApplicant(obj.getString("a10"));
				onlineModel.setBeinStation(obj.getString("a11"));
				onlineModel.setEndStation(obj.getString("a12"));

				JSONArray list = obj.getJSONArray("list");
				for(int i = 0; i < list.length(); i++){
					DetailStationModel dsModel = new DetailStationModel();
					JSONObject jsonObject = list.getJSONObject(i);
					dsModel.setStationId(jsonObject.getString("a1"));
					dsModel.setStationName(jsonObject.getString("a2"));
					dsModel.setLatitude(jsonObject.getString("a3"));
					dsModel.setLongitude(jsonObject.getString("a4"));
					dsModel.setUrls(jsonObject.getString("a5"));
					dsModel.setStop(jsonObject.getString("a6"));
					// The first and last entries count as the endpoints, so only list.length()
					// minus 2 are intermediate stops. For example, 5 entries give "途经3站" and 2
					// entries give "暂无途经点". Every station in the list gets the same label.
					if(list.length() == 2){
						dsModel.setTime("暂无途经点");
					}else{
						dsModel.setTime("途经" + (list.length()-2)+"站");
					}
					
					stationList.add(dsModel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * 解析用户报名状态
	 */
	public  String parseUserEnrollJson(String jsonString){
		// The jsonString parameter hides the field, so this reads only the argument and returns
		// the raw a1 value, or null on null input or a parse failure.
		if(jsonString != null){
			try {
				JSONObject obj = new JSONObject(jsonString);
				String isEnroll = obj.getString("a1");
				return isEnroll;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}

	/**
	 * 解析个性线路用户报名信息
	 */
	public String[] parsePersonalEnrollJson(String jsonString) {
		if(jsonString != null){
			try {
				JSONObject obj = new JSONObject(jsonString);
				String isEnroll = obj.getString("a1");
				String checkNum = obj.getString("a2");	
				// Element 0 is the enrollment flag from a1 and element 1 is the check value from
				// a2.
				String[] state = {isEnroll,checkNum};
				return state;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}

}
