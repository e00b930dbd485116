// Stand-in for the UnionPay plugin's pay screen: it answers "cancel" at once, or the answer a test has set for the next payment.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String nextResult = "cancel";

	/** Stand-in only: "success", "fail" or "cancel" for the next payment; afterwards it is "cancel" again. */
	public static synchronized void setNextPayResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = nextResult;
			nextResult = "cancel";
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
