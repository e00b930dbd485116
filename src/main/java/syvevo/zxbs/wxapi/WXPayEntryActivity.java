/*
 * Receives the WeChat SDK's callback intent and rebroadcasts a payment response with its errCode
 * unchanged. onCreate passes the intent to the SDK handler, which calls back onReq or onResp here.
 * The screen then finishes right away, so it shows nothing of its own.
 */
package syvevo.zxbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：把支付结果以广播 syvevo.zxbs.wxcallback.listener（int 型 type：0 成功，-2 取消）发给支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other kind send no broadcast.
		if (resp instanceof PayResp) {
			Intent intent = new Intent("syvevo.zxbs.wxcallback.listener");
			intent.putExtra("type", resp.errCode);
			sendBroadcast(intent);
		}
	}
}
