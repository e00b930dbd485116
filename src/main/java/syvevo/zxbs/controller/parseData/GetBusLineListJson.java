/*
 * Turns a JSON string given at construction into lists of BusOnlineModel beans by copying
 * positional keys ("a1", "a2", …) into model setters. Each of the three parse methods reads the
 * stored string, builds a new list in the public dataSet field and returns it, so a later call
 * replaces what an earlier one left there. They differ in the outer shape, which is a bare array
 * or an object holding a "list" array, and in which key feeds which field. A null string or any
 * JSONException returns null, never a partial list.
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
 * 解析数据工具类
 * 
 */
public class GetBusLineListJson {

	private String jsonString;
	public List<String> data;
	public List<BusOnlineModel> dataSet;
	public BusOnlineModel onlineModel;
	public List<DetailStationModel> list;
	private String state;

	/**
	 * 解析数据
	 * @param jsonString json字符串
	 */
	public GetBusLineListJson(String jsonString){
		this.jsonString = jsonString;
	}

	/**
	 * 解析线路列表
	 */
	public List<BusOnlineModel> parseBusLineJson(){
		if(jsonString != null){
			// dataSet is assigned before parsing starts, so if an element fails, the field keeps
			// the rows added so far even though the method returns null.
			dataSet = new ArrayList<BusOnlineModel>();
			try {
				JSONArray array = new JSONArray(jsonString);
				for(int i=0;i<array.length();i++){
					BusOnlineModel busOnlineModel = new BusOnlineModel();
					JSONObject obj = array.getJSONObject(i);
					// Every key is read with getString, so one element missing any key throws
					// JSONException and discards the whole list.
					busOnlineModel.setBusLineId(obj.getString("a1"));
					busOnlineModel.setBeinStation(obj.getString("a2"));
					busOnlineModel.setEndStation(obj.getString("a3"));
					busOnlineModel.setPrice(obj.getString("a4"));
					String timeString = obj.getString("a5");
					// a5 is parsed as a decimal, multiplied by 60 and truncated to an int before
					// formatting; for example "1.5" gives 90 and "0.25" gives 15. A non-numeric a5
					// throws NumberFormatException, which the JSONException handler does not
					// catch.
					int temTi = (int)(Float.parseFloat(timeString)*60) ;
					busOnlineModel.setRunTime(TimeTool.timeFormatNoSecond(temTi));
					busOnlineModel.setDetailStation(obj.getString("a6"));
					busOnlineModel.setApplicantNum(obj.getString("a9"));
					busOnlineModel.setCloseDate(obj.getString("a8"));
					busOnlineModel.setIsApplicant(obj.getString("a10"));
					busOnlineModel.setApplicantState(obj.getString("a13"));
					busOnlineModel.setLineNums(obj.getString("a14"));
					
					dataSet.add(busOnlineModel);
				}
				return dataSet;
			} catch (JSONException e) {
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 解析个性公交线路列表
	 */
	public List<BusOnlineModel> parsePersonalBusLineJson(){
		if(jsonString != null){
			// Reads the same top-level array shape as parseBusLineJson, but a4 to a9 map to
			// different fields: start time, applicant data, stations and line numbers.
			dataSet = new ArrayList<BusOnlineModel>();
			try {
				JSONArray array = new JSONArray(jsonString);
				for(int i=0;i<array.length();i++){
					BusOnlineModel busOnlineModel = new BusOnlineModel();
					JSONObject obj = array.getJSONObject(i);
					busOnlineModel.setBusLineId(obj.getString("a1"));
					busOnlineModel.setBeinStation(obj.getString("a2"));
					busOnlineModel.setEndStation(obj.getString("a3"));
					busOnlineModel.setStartTime(obj.getString("a4"));
					busOnlineModel.setApplicantNum(obj.getString("a5"));
					busOnlineModel.setIsApplicant(obj.getString("a6"));
					busOnlineModel.setApplicantState(obj.getString("a7"));
					busOnlineModel.setDetailStation(obj.getString("a8"));
					busOnlineModel.setLineNums(obj.getString("a9"));
					dataSet.add(busOnlineModel);
				}
				return dataSet;
			} catch (JSONException e) {
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * 解析我的个性公交线路列表
	 */
	public List<BusOnlineModel> parseMyPersonalBusLineJson(){
		if(jsonString != null){
			dataSet = new ArrayList<BusOnlineModel>();
			try {
				// Unlike the other two methods, the top level here is an object and the rows sit
				// under "list"; a9 goes to the check state rather than the line number.
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONArray array = jsonObj.getJSONArray("list");
				for(int i=0;i<array.length();i++){
					BusOnlineModel busOnlineModel = new BusOnlineModel();
					JSONObject obj = array.getJSONObject(i);
					busOnlineModel.setBusLineId(obj.getString("a1"));
					busOnlineModel.setBeinStation(obj.getString("a2"));
					busOnlineModel.setEndStation(obj.getString("a3"));
					busOnlineModel.setStartTime(obj.getString("a4"));
					busOnlineModel.setApplicantNum(obj.getString("a5"));
					busOnlineModel.setIsApplicant(obj.getString("a6"));
					busOnlineModel.setApplicantState(obj.getString("a7"));
					busOnlineModel.setDetailStation(obj.getString("a8"));
					busOnlineModel.setCheckState(obj.getString("a9"));
					dataSet.add(busOnlineModel);
				}
				return dataSet;
			} catch (JSONException e) {
				return null;
			}
		}else{
			return null;
		}
	}
	
}
