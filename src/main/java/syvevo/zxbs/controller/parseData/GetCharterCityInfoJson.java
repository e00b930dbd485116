/*
 * Reads a JSON array of city entries into CharterCityBean objects holding a province code, area
 * code and departure city. A JSONException returns null.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CharterCityBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析包车城市信息
 *
 */
public class GetCharterCityInfoJson {

	private String jsonString;
	/**包车城市信息列表*/
	private List<CharterCityBean> charterCityBeans;

	/**
	 * 解析包车城市信息数据
	 * @param jsonString json字符串
	 */
	public GetCharterCityInfoJson(String jsonString){
		this.jsonString = jsonString;
	}


	/**
	 * 解析包车城市信息
	 */
	public List<CharterCityBean> parseCharterCityInfoJson(){
		try {
			// The list is rebuilt on every call, and a failure part way through returns null
			// rather than the entries already read.
			charterCityBeans = new ArrayList<>();
			JSONArray array = new JSONArray(jsonString);
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.getJSONObject(i);
				CharterCityBean cityBean = new CharterCityBean();
				cityBean.setProvinceCode(obj.getString("a1"));
				cityBean.setAreaCode(obj.getString("a2"));
				cityBean.setDepartureCity(obj.getString("a3"));
				charterCityBeans.add(cityBean);
			}
			return charterCityBeans;
		} catch (JSONException e) {
			return null;
		}
	}
}
