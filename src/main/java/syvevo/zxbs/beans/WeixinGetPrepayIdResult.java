/*
 * Parses a JSON string into public string fields and records the outcome in localRetCode, which
 * starts as ERR_OTHER until parseFrom runs.
 */
package syvevo.zxbs.beans;

import org.json.JSONObject;

public class WeixinGetPrepayIdResult {

	private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetPrepayIdResult";
	public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
	public String appId;
	public String partner_id;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String errMsg;
	public int errCode;
	public String temPackage;

	public void parseFrom(String content) {
		
		// Null or empty input sets ERR_JSON and leaves every other field as it was.
		if (content == null || content.length() <= 0) {
			this.localRetCode = LocalRetCode.ERR_JSON;
			return;
		}

		try {
		// Malformed text fails here, before any assignment, so earlier field values remain;
		// missing keys instead give empty strings from optString, and the code is still set to
		// ERR_OK.
		JSONObject json = new JSONObject(content);
			nonceStr = json.optString("a3");
			packageValue = json.optString("a4");
			temPackage = json.optString("a5");
			prepayId = json.optString("a6");
			timeStamp = json.optString("a7");

			sign = json.optString("a12");
			appId = json.optString("a10");
			partner_id = json.optString("a11");
			this.localRetCode = LocalRetCode.ERR_OK;

		} catch (Exception e) {
			this.localRetCode = LocalRetCode.ERR_JSON;
		}
	}

	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}
}
