/*
 * Parses the Alipay result string: it splits on ';' and keeps the text inside the braces of the
 * resultStatus part as the key. sResultStatus maps known status codes to messages for display.
 */
package syvevo.zxbs.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果解析：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	public static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("8000", "正在处理中");
		sResultStatus.put("4000", "订单支付失败");
		sResultStatus.put("5000", "重复请求");
		sResultStatus.put("6001", "用户中途取消");
		sResultStatus.put("6002", "网络连接出错");
	}

	private String rawResult;
	private String key;

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * 解析结果，取出 resultStatus
	 */
	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// Parts without "={" or a closing "}" are skipped. "resultStatus={9000}" gives the key
			// "9000". A later resultStatus part overwrites an earlier one, and key stays null when
			// none is found.
			int start = part.indexOf("={");
			if (start < 0 || !part.endsWith("}")) {
				continue;
			}
			if ("resultStatus".equals(part.substring(0, start).trim())) {
				key = part.substring(start + 2, part.length() - 1);
			}
		}
	}

	public String getKey() {
		return key;
	}
}
