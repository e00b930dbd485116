/*
 * Parses a top-level JSON array into CouponBean objects, mapping keys "a1" to "a8" onto amount,
 * use condition, type, validity start and end, id, name and system time.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CouponBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyGifInfoJson {
	private String jsonString;

	public GetMyGifInfoJson(String jsonString) {
		this.jsonString = jsonString;
	}

	public List<CouponBean> parseMyGifInfoJson() {
		// A JSONException ends the loop and the beans parsed so far are returned. Text that is not
		// a JSON array gives an empty list rather than null.
		List<CouponBean> models = new ArrayList<CouponBean>();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				CouponBean bean = new CouponBean();
				JSONObject json = jsonArray.getJSONObject(i);
				bean.setAmount(json.getString("a1"));
				bean.setUseCondition(json.getString("a2"));
				bean.setType(json.getString("a3"));
				bean.setExpiryStartDate(json.getString("a4"));
				bean.setExpiryEndDate(json.getString("a5"));
				bean.setCouponId(json.getString("a6"));
				bean.setCouponName(json.getString("a7"));
				bean.setSystemTime(json.getString("a8"));
				models.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return models;

	}
}
