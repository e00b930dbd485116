/*
 * Copies each element's "a1", "a2" and "a3" into setA2, setA4 and setA5 of a new
 * CanReBookTicketBean.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CanReBookTicketBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReBookUtil {

	public static List<CanReBookTicketBean> getReBookDateList(JSONArray jsonArray) {
		if (jsonArray != null) {
			// An empty array gives an empty list.
			List<CanReBookTicketBean> models = new ArrayList<CanReBookTicketBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CanReBookTicketBean bean = new CanReBookTicketBean();
					bean.setA2(jsonObject.getString("a1"));
					bean.setA4(jsonObject.getString("a2"));
					bean.setA5(jsonObject.getString("a3"));
					models.add(bean);
				} catch (JSONException e) {
					// A null array, or a single element that fails, gives null for the whole call
					// instead of a partial list.
					return null;
				}
			}
			return models;
		}
		return null;

	}
}
