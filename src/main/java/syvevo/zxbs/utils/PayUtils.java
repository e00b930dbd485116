/*
 * Starts payments through three SDKs: WeChat from a server-built JSON prepay record, Alipay on a
 * background thread, and UnionPay from a transaction number. None of the methods waits for the
 * payment outcome or returns it; each outcome arrives through the channel its method names.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.beans.WeixinGetPrepayIdResult;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起微信、支付宝、银联支付
 */
public class PayUtils {

	/** 支付宝结果消息 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 微信支付：json 为服务器生成的预支付信息（键见 WeixinGetPrepayIdResult，extData 原样带回），
	 * 结果由 wxapi.WXPayEntryActivity 广播回来
	 */
	public static void doWeixinPayPlugin(Activity activity, String json) {
		WeixinGetPrepayIdResult result = new WeixinGetPrepayIdResult();
		// parseFrom fills the request fields, and extData is then read again from the raw json.
		result.parseFrom(json);
		PayReq req = new PayReq();
		req.appId = result.appId;
		req.partnerId = result.partner_id;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		req.timeStamp = result.timeStamp;
		req.packageValue = result.packageValue;
		req.sign = result.sign;
		try {
			// Invalid JSON ends the call before anything is sent to WeChat. A missing extData
			// becomes an empty string.
			req.extData = new JSONObject(json).optString("extData");
		} catch (JSONException e) {
			return;
		}
		// The API object is created and registered with the appId from the payload on every call,
		// before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	/**
	 * 支付宝支付：在子线程中调起，结果以 what=1 的消息交给 handler
	 */
	public static void doZfbPayPlugin(final Activity activity, final String orderInfo, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
				// result string goes to the handler as msg.obj, and Result can parse it.
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 银联支付：结果在 onActivityResult 的 pay_result 中
	 */
	public static void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// tn and mode are passed unchanged; both null arguments go straight to the SDK.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
}
