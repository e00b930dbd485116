// Stand-in for the WeChat SDK: no WeChat app; a payment answers cancelled (-2) unless a test has set the next answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {

	private static int nextPayResult = -2;

	/** Stand-in only: the errCode the next payment answers (0 paid); afterwards it is cancelled again. */
	public static synchronized void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	private static synchronized int takePayResult() {
		int r = nextPayResult;
		nextPayResult = -2;
		return r;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * A pay request comes back as WeChat does it: the app's .wxapi.WXPayEntryActivity is started
		 * with the response. When paid, the payment is first posted to the notify address that the
		 * order carries in extData (the pay service's own notice to the merchant server).
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) return false;
			final PayReq pay = (PayReq) req;
			int code = takePayResult();
			if (code == 0 && pay.extData != null && pay.extData.startsWith("http")) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							HttpURLConnection c = (HttpURLConnection) new URL(pay.extData).openConnection();
							c.setRequestMethod("POST");
							c.setDoOutput(true);
							c.getOutputStream().write(("prepay_id=" + pay.prepayId + "&result_code=SUCCESS").getBytes("UTF-8"));
							c.getResponseCode();
							c.disconnect();
						} catch (Exception e) {
						}
					}
				};
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
				}
			}
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("_wxapi_command_type", 5);
			intent.putExtra("_wxapi_baseresp_errcode", code);
			intent.putExtra("_wxapi_payresp_prepayid", pay.prepayId);
			intent.putExtra("_wxapi_payresp_extdata", pay.extData);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 5) return false;
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
			resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
			resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
			handler.onResp(resp);
			return true;
		}
	}
}
