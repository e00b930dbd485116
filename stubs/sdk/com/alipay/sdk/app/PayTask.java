// Stand-in for the Alipay SDK's PayTask: no payment is made; it answers cancelled (6001) unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

	private static String nextStatus = "6001";

	/** Stand-in only: the status the next pay() answers ("9000" paid); afterwards it is cancelled again. */
	public static synchronized void setNextResultStatus(String status) {
		nextStatus = status;
	}

	private static synchronized String takeStatus() {
		String s = nextStatus;
		nextStatus = "6001";
		return s;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Answers "resultStatus={..};memo={..};result={..}". When paid, it first posts the trade to the
	 * order's notify_url, as the pay service's own notice to the merchant server.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = takeStatus();
		if (!"9000".equals(status)) {
			return "resultStatus={" + status + "};memo={};result={}";
		}
		String notifyUrl = field(orderInfo, "notify_url");
		if (notifyUrl != null) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(("out_trade_no=" + URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), "UTF-8")
						+ "&total_fee=" + URLEncoder.encode(String.valueOf(field(orderInfo, "total_fee")), "UTF-8")
						+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
				out.close();
				c.getResponseCode();
				c.disconnect();
			} catch (Exception e) {
				return "resultStatus={6002};memo={};result={}";
			}
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** A value of the order string: key="value" pairs joined by &. */
	private static String field(String orderInfo, String key) {
		if (orderInfo == null) return null;
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return pair.substring(eq + 1).replace("\"", "");
			}
		}
		return null;
	}
}
