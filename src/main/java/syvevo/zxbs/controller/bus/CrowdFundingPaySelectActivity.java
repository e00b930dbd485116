/*
 * Payment screen for a crowdfunding order. It reads the price, order number, line id, enrollment
 * bean and type from the launching intent, shows the formatted price, and lets the user pick
 * WeChat (selected by default) or Alipay. The choice is tracked only in weChatChecked's tag. The
 * pay button posts to a channel-specific server path with the stored cookies, and the response
 * starts the matching SDK through PayUtils. WeChat outcomes return through a broadcast registered
 * in onCreate; Alipay outcomes return through the PayHandler message. Either way the screen moves
 * to CrowdFundingResultActivity or shows a failure dialog, and onDestroy unregisters the receiver
 * and sets destroyed so late results show no dialog.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EnrollLineInfoBean;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.Result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明: 众筹下单支付页面
 */
public class CrowdFundingPaySelectActivity extends BaseActivity {

    /**
     * Holds the raw intent extra until showPrice replaces it with the formatted text.
     */
    private String price;

    private TextView priceText;

    private RelativeLayout weChatPayLayout;
    private RelativeLayout aliPayLayout;

    /**
     * Besides its image, this view's tag holds the selection state: R.drawable.choose_ok means
     * WeChat is chosen, any other tag means Alipay.
     */
    ImageView weChatChecked;
    ImageView aliPayChecked;

    private TextView payButton;

    // 微信支付回调广播
    private WeixinCallBackBroadCast payResultReceiver;

    /**
     * Order number used in the payment URL and in every failure message.
     */
    String orderNo;
    String orderId;

    // 系统全局变量
    private IApplication app;

    private String lineId;

    /**
     * Passed on unchanged to the result page.
     */
    private EnrollLineInfoBean enrollInfo;

    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_funding_pay_select);
        // 获取系统全局变量
        app = (IApplication) getApplication();
        // A missing price extra stays null and makes showPrice throw when it parses it.
        price = getIntent().getStringExtra("price");
        orderNo = getIntent().getStringExtra("orderNo");
        lineId = getIntent().getStringExtra("lineId");
        enrollInfo = (EnrollLineInfoBean) getIntent().getSerializableExtra("EnrollLineInfoBean");
        payType = getIntent().getIntExtra("type", 1);
        // Registered before any payment can start, so a WeChat callback cannot arrive unheard;
        // onDestroy undoes it.
        registerPayReceiver();
        // findViews must run before showPrice and bindListeners, which both use the view fields it
        // fills.
        findViews();
        showPrice();
        bindListeners();
    }

    private void showPrice() {
        // "##0.0#" keeps one to two decimals: "12" shows as "12.0" and "3.456" as "3.46"; a
        // non-numeric price throws NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0#");
        price = decimalFormat.format(Double.parseDouble(price));

        priceText.setText(price
                + getString(R.string.yuan_text));
        weChatChecked.setImageResource(R.drawable.choose_ok);
        // Setting the tag makes WeChat the default choice the pay button reads; without it an
        // untouched screen would pay by Alipay.
        weChatChecked.setTag(R.drawable.choose_ok);
        aliPayChecked.setImageResource(R.drawable.choose_no);
    }

    private void bindListeners() {
        weChatPayLayout.setOnClickListener(new WeChatSelectListener(this));
        aliPayLayout.setOnClickListener(new AliPaySelectListener(this));
        payButton.setOnClickListener(new PayButtonListener(this));
    }

    private void findViews() {
        initTopBar();

        weChatPayLayout = (RelativeLayout) findViewById(R.id.rl_pay_weChat);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_pay_aliPay);

        weChatChecked = (ImageView) findViewById(R.id.iv_choose_weChat);
        aliPayChecked = (ImageView) findViewById(R.id.iv_choose_aliPay);
        priceText = (TextView) findViewById(R.id.tv_price);

        payButton = (TextView) findViewById(R.id.tv_do_pay);
    }

    private void initTopBar() {
        findViewById(R.id.rl_top_bar).setOnTouchListener(
                new ComeBackListener());
        TextView tvTitle = (TextView) findViewById(R.id.tv_middle_title);
        tvTitle.setText(R.string.crowd_funding);
    }

    /**
     * <strong>请求支付接口,根据接口的返回做调整</strong> <br>
     */
    private void requestPayment(String type) {
        // The cookies are copied by hand into a header because this client is new for each request
        // and shares no cookie store.
        String cookieDate = buildCookieHeader();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", cookieDate);
        // Connect, socket and response timeouts are all 30 seconds.
        client.setConnectTimeout(30 * 1000);
        // 设置超时时间
        client.setTimeout(30 * 1000);
        client.setResponseTimeout(30 * 1000);

        String url = IApplication.SERVER_URL;
        // Only "2" and "3" extend the URL; any other type would post to the bare server URL, and
        // PayButtonListener passes only these two.
        if ("2".equals(type)) {
            // 支付宝支付
            url += "/ali_pay/orders/" + orderNo;
        } else if ("3".equals(type)) {
            // 微信支付
            url += "/weixin_pay/orders/" + orderNo;
        }
        // The final true is passed to the base handler as isShow; the outcome is handled in
        // PayUrlResponseHandler.onSuccess.
        client.post(url, new PayUrlResponseHandler(this, this, true, type));
    }

    // 构建需要发送的cookie数据
    private String buildCookieHeader() {
        // Reads the cookies the loopj library persisted for this app.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        List<Cookie> listCookies = myCookieStore.getCookies();

        StringBuffer cookieSB = new StringBuffer();
        for (int i = 0; i < listCookies.size(); i++) {
            Cookie cookie = listCookies.get(i);
            String name = cookie.getName();
            String value = cookie.getValue();
            // Cookies with an empty name or value are dropped, so a=1 and b="" yield "a=1;"; an
            // empty store yields an empty header.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }
            cookieSB.append(name + "=");
            cookieSB.append(value + ";");
        }
        return cookieSB.toString();
    }

    // 展示结果提示框
    private void showResultDialog(String title, String message,
            boolean isCloseField) {
        // 页面销毁后不再弹出dialog
        if (destroyed) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this,
                title, message,
                getResources().getString(R.string.click_ok),
                isCloseField);
        dialog.show();
        // Not cancelable, so back or an outside tap cannot close it; only the two listeners
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setConfirmListener(new DialogConfirmListener(this, dialog));
        dialog.setCancelListener(new DialogCancelListener(this, dialog));
    }

    // 注册微信支付回调广播
    private void registerPayReceiver() {
        // Must match the action the WeChat callback side broadcasts, or results never arrive.
        IntentFilter filter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
        payResultReceiver = new WeixinCallBackBroadCast();
        // Only senders holding the app's signature permission (this app) can reach the receiver.
        registerReceiver(payResultReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    // 微信支付回调广播
    private class WeixinCallBackBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent it) {
            // A missing extra defaults to -1 and falls through to the generic failure branch.
            int code = it.getIntExtra("type", -1);
            switch (code) {
                // Only 0 counts as success. -2 uses the pay_cancel title; every other code uses
                // pay_fail_tip, and all failures share the same order-number message.
                case 0:
                    // 支付成功, 跳到结果页
                    goToResultPage();
                    break;
                case -2:
                    String titleNouPayTip = getResources().getString(
                            R.string.pay_cancel);
                    showResultDialog(titleNouPayTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
                case -4:
                    String titleNotPayTip = getResources().getString(
                            R.string.pay_fail_tip);
                    showResultDialog(titleNotPayTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
                // 未知错误
                default:
                    String titleUnknownTip = getResources().getString(
                            R.string.pay_fail_tip);
                    showResultDialog(titleUnknownTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
            }
        }
    }

    /**
     * Built during activity construction on the main thread, so Alipay results posted to it are
     * handled there.
     */
    Handler handler = new PayHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering without a matching registration throws IllegalArgumentException, so this
        // relies on registerPayReceiver having run in onCreate.
        unregisterReceiver(payResultReceiver);
        destroyed = true;
    }

    /**
     * Shared success path for both channels; context is inherited from BaseActivity.
     */
    final void goToResultPage() {
        Intent intent = new Intent(context, CrowdFundingResultActivity.class);
        intent.putExtra("EnrollLineInfoBean", enrollInfo);
        // type 3 tells the result page which flow it came from.
        intent.putExtra("type", 3);
        intent.putExtra("lineId", lineId);
        startActivity(intent);
        // RESULT_OK is set before finish so the caller sees success.
        setResult(RESULT_OK);
        finish();
    }

    // 选微信支付
    static class WeChatSelectListener implements View.OnClickListener {
        private final CrowdFundingPaySelectActivity host;

        WeChatSelectListener(CrowdFundingPaySelectActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Each selector sets both images and both tags together, so only one row is ever
            // marked chosen.
            host.weChatChecked.setImageResource(R.drawable.choose_ok);
            host.weChatChecked.setTag(R.drawable.choose_ok);
            host.aliPayChecked.setImageResource(R.drawable.choose_no);
            host.aliPayChecked.setTag(null);
        }
    }

    // 选支付宝支付
    static class AliPaySelectListener implements View.OnClickListener {
        private final CrowdFundingPaySelectActivity host;

        AliPaySelectListener(CrowdFundingPaySelectActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.aliPayChecked.setImageResource(R.drawable.choose_ok);
            host.aliPayChecked.setTag(R.drawable.choose_ok);
            host.weChatChecked.setImageResource(R.drawable.choose_no);
            host.weChatChecked.setTag(null);
        }
    }

    // 去支付：微信 "3"，支付宝 "2"
    static class PayButtonListener implements View.OnClickListener {
        private final CrowdFundingPaySelectActivity host;

        PayButtonListener(CrowdFundingPaySelectActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The drawable id is boxed to compare with the tag; a null or other tag means Alipay.
            if (Integer.valueOf(R.drawable.choose_ok).equals(host.weChatChecked.getTag())) {
                host.requestPayment("3");
            } else {
                host.requestPayment("2");
            }
        }
    }

    // 支付参数：a1 为 "1" 时，微信为预支付信息本身，支付宝为 result 中的订单串
    static class PayUrlResponseHandler extends MyAsyncHttpResponseHandler {
        private final CrowdFundingPaySelectActivity host;
        private final String type;

        PayUrlResponseHandler(CrowdFundingPaySelectActivity host, Context context, boolean isShow, String type) {
            super(context, isShow);
            this.host = host;
            this.type = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The base handler is expected to fill pCallbackValue from the response before it is
            // parsed here.
            super.onSuccess(statusCode, headers, responseBody);
            try {
                // A null body makes the JSONObject constructor throw NullPointerException, which
                // is caught below like a JSON error.
                JSONObject obj = new JSONObject(pCallbackValue);
                if ("1".equals(obj.optString("a1"))) {
                    if ("3".equals(type)) {
                        // WeChat receives the whole response text; Alipay receives only its result
                        // field plus handler, which later gets the SDK outcome.
                        PayUtils.doWeixinPayPlugin(host, pCallbackValue);
                    } else {
                        PayUtils.doZfbPayPlugin(host, obj.optString("result"), host.handler);
                    }
                    // Returning here skips the failure dialog; every other path (a1 not "1", bad
                    // JSON, null body) reaches it.
                    return;
                }
            } catch (JSONException e) {
            } catch (NullPointerException e) {
            }
            host.showResultDialog(host.getString(R.string.pay_fail_tip),
                    host.getString(R.string.you_order_number) + host.orderNo + host.getString(R.string.pay_fail_tip), false);
        }
    }

    // 支付宝支付结果：9000 成功
    static class PayHandler extends Handler {
        private final CrowdFundingPaySelectActivity host;

        PayHandler(CrowdFundingPaySelectActivity host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what != PayUtils.SDK_PAY_FLAG) return;
            Result result = new Result((String) msg.obj);
            result.parseResult();
            // "9000" is the only success; "6001" gets the cancel title, and all other keys get the
            // failure title.
            if ("9000".equals(result.getKey())) {
                host.goToResultPage();
                return;
            }
            String title = host.getString("6001".equals(result.getKey()) ? R.string.pay_cancel : R.string.pay_fail_tip);
            host.showResultDialog(title,
                    host.getString(R.string.you_order_number) + host.orderNo + host.getString(R.string.pay_fail_tip), false);
        }
    }

    /**
     * Confirming only closes the dialog and leaves the user on this page, where they can pay
     * again.
     */
    static class DialogConfirmListener implements DialogUtil.DialogSubmitInterface {
        private final CrowdFundingPaySelectActivity host;
        private final ConfirmDialog dialog;

        DialogConfirmListener(CrowdFundingPaySelectActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
        }
    }

    static class DialogCancelListener implements DialogUtil.DialogCancelInterface {
        private final CrowdFundingPaySelectActivity host;
        private final ConfirmDialog dialog;

        DialogCancelListener(CrowdFundingPaySelectActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogCancelCallback() {
            dialog.dismiss();
        }
    }
}
