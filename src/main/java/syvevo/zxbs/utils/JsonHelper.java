/*
 * Reads a total from a JSON reply and turns it into a page count.
 */
package syvevo.zxbs.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页回复的读取
 */
public class JsonHelper {

	/**
	 * @return 回复中total条记录按pageSize分成的页数
	 */
	public int getPageCount(String json, int pageSize) {
		try {
			int total = new JSONObject(json).optInt("total");
			// This is ceiling division: total 21 with pageSize 10 gives (21+9)/10 = 3. A missing
			// total gives 0, and a pageSize of 0 or less gives 1 page when any records exist.
			return pageSize <= 0 ? (total > 0 ? 1 : 0) : (total + pageSize - 1) / pageSize;
		} catch (JSONException e) {
			return 0;
		}
	}
}
