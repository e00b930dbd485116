// Stand-in for the UnionPay plugin launcher: it opens the stand-in pay screen, which answers cancelled unless a test has set the next answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;

	/** Opens the pay screen for the order tn; its answer comes to the caller's onActivityResult as "pay_result". */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, 10);
		return PLUGIN_VALID;
	}
}
