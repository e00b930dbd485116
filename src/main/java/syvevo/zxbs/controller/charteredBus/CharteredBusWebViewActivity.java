/*
 * Shows the chartered-bus H5 page in a WebView and lets that page start payments and login checks
 * through a JavaScript bridge named "Android". A payment starts in doPayOrder, which stores
 * payExtra and opens PaymentChoicesDialog. PayChoiceSuccessListener then posts to payInfo, then to
 * the Alipay or WeChat order builder, and hands the order string to PayUtils. Alipay answers
 * through uiHandler and WeChat through a broadcast receiver that onCreate registers and onDestroy
 * unregisters. Both paths end in notifyPayResult, which calls the page's onPayResult on the UI
 * thread. The static nested classes hold the activity and use its package-private webView,
 * finishButton, payExtra and uiHandler.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.Manifest;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.PayUtils;
import syvevo.zxbs.utils.PriceFormatUtil;
import syvevo.zxbs.utils.Result;
import syvevo.zxbs.view.PaymentChoicesDialog;
import syvevo.zxbs.view.WebViewWithProgress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是包租车的Activity。
 * 包租车的界面使用WebView。
 * JavaScript通过JsBridge向Activity通信。
 */
public class CharteredBusWebViewActivity extends BaseActivity {

    /**
     * Package-private so the static nested listeners and runnables can reach it; it is null until
     * initWebView runs.
     */
    WebView webView;
    // 包租车中可以完成支付。
    private PaymentChoicesDialog paymentDialog;
    /**
     * Request code used when CouponsResponseHandler starts LoginActivity; onActivityResult reloads
     * the page only for this code with RESULT_OK.
     */
    private static final int PAY_REQUEST_CODE = 1;
    private WebViewWithProgress webViewWithProgress;
    private TextView titleView;
    /**
     * Package-private for LoadFinishListener, which shows it only while the page has back history.
     */
    ImageView finishButton;
    private ImageView backButton;
    /** doPayOrder传入的附加参数，决定支付结果回传给H5页面的方式 */
    String payExtra;
    /**
     * Set in registerPayReceiver and set back to null once onDestroy unregisters it, so the
     * unregister call runs at most once.
     */
    private WeixinCallBackBroadCast payResultReceiver;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper; it is handed to PayUtils.doZfbPayPlugin to carry the Alipay
     * result back.
     */
    Handler uiHandler = new CharteredBusUiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_wap_url);
        // initWebView sets titleView, both buttons and webView; loadPage and bindListeners use
        // those fields, so this order must be kept.
        initWebView();
        loadPage();
        bindListeners();
        registerPayReceiver();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void initWebView(){
        initTitleViews();
        webViewWithProgress = (WebViewWithProgress)findViewById(R.id.viewWithProgress);

        webView = webViewWithProgress.getWebView();
        // JavaScript must stay on for the "Android" bridge and for the javascript: URLs that
        // deliver pay results; DOM storage gives the page its local and session storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        // With both settings the page is laid out at the width its viewport asks for and then
        // zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // 滚动条显示在视图边缘并覆盖内容，不占用空间
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initTitleViews(){
        titleView = (TextView)findViewById(R.id.tv_middle_title);
        finishButton = (ImageView)findViewById(R.id.iv_back_finish);
        backButton = (ImageView)findViewById(R.id.iv_back);
        finishButton.setImageResource(R.drawable.iv_charter_bus_finish);
    }

    private void loadPage(){

        titleView.setText(getString(R.string.left_nav_charter));
        // The page receives the app's current session id as the sid query parameter.
        webView.loadUrl(IApplication.charterBusUrl + "?sid=" + AsyHttpUtils.getSessionId());
        // 页面通过名为Android的对象调用本地方法
        webView.addJavascriptInterface(new CharteredBusJsBridge(CharteredBusWebViewActivity.this),"Android");
    }

    private class CharteredBusJsBridge {
        private Context context;

        public CharteredBusJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void doPayOrder(String payType,String price,String _payExtra) {
            payExtra = _payExtra;
            showPaymentDialog(payType,price);
        }

        @JavascriptInterface
        public void goToLogin() {
            // Does not open login directly: the coupons request's reply decides between starting
            // LoginActivity and reloading the page.
            requestCoupons();
        }
    }

    /** 设置标题栏的关闭、返回按钮和页面加载完成的监听 */
    private void bindListeners() {
        finishButton.setOnClickListener(new FinishClickListener(CharteredBusWebViewActivity.this));
        backButton.setOnClickListener(new BackClickListener(CharteredBusWebViewActivity.this));
        webViewWithProgress.setOnLoadFinishListener(new LoadFinishListener(CharteredBusWebViewActivity.this));
    }

    final void hideSoftInput() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window holds focus, including inputs inside the page; a null service just skips it.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    // 系统返回按钮,如果能返回就退回一页
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means holding the key steps back only once. The back key returns
        // true; every other key goes to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() && event.getRepeatCount() == 0) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // clearCache(true) also deletes the WebView's cached files on disk before the activity
            // finishes.
            webView.clearCache(true);
            finish();
        }
        // A held back key that matched neither branch is still consumed here and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page so the H5 page is unloaded once the activity is destroyed.
        webView.loadUrl("about:blank");
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    final void reloadPage() {
        // Going through webView.post makes the reload run on the UI thread, whichever thread calls
        // reloadPage.
        webView.post(new ReloadRunnable(this));
    }

    /**
     * With payExtra "123" and result "success" the page runs onPayResult('success','123'); with
     * null or empty payExtra it runs onPayResult('success').
     */
    private void notifyPayResult(String result) {
        // StringUtils.isNotEmpty(payExtra) chooses the runnable that passes the result back to the page. Both are
        // posted to the WebView's UI queue.
        if(StringUtils.isNotEmpty(payExtra)){
            webView.post(new ConditionalCallbackRunnable(this,result));
        }else {
            webView.post(new CallbackRunnable(this,result));
        }
    }

    /** 请求优惠券列表接口 */
    private void requestCoupons() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // Asks for page 0 with one unused coupon; the reply's a1 field is all
        // CouponsResponseHandler reads, as a login check.
        params.put("currentPage", 0);
        params.put("pageSize", 1);
        params.put("useState", "unused");

        client.post(IApplication.SERVER_URL + "/api/v1/coupon/coupons", params, new CouponsResponseHandler(
                CharteredBusWebViewActivity.this, context, false));
    }

    private void showPaymentDialog(String payType,String payPrice) {
        // Each call makes a new dialog and replaces paymentDialog, so dismissPaymentDialog only
        // closes the most recent one.
        paymentDialog =new PaymentChoicesDialog();
        Bundle bundle= new Bundle();
        // The dialog gets only the formatted price; payType goes to the two listeners set below.
        bundle.putString("price", PriceFormatUtil.format(payPrice,1));
        paymentDialog.setArguments(bundle);
        paymentDialog.show(getFragmentManager(), "");
        paymentDialog.setPayChoiceSuccessListener(new PayChoiceSuccessListener(CharteredBusWebViewActivity.this, payType));
        paymentDialog.setPayChoiceFailListener(new PayChoiceFailListener(CharteredBusWebViewActivity.this, payType));
    }

    final void dismissPaymentDialog() {
        // Null before the first doPayOrder. dismissAllowingStateLoss does not throw when the
        // activity has already saved its state, which can happen while the pay app is in front.
        if (paymentDialog != null) {
            paymentDialog.dismissAllowingStateLoss();
        }
    }

    private void registerPayReceiver(){
        // 接收的消息是微信支付的消息
        IntentFilter filter=new IntentFilter(
                "syvevo.zxbs.wxcallback.listener");
        payResultReceiver = new WeixinCallBackBroadCast();
        // From Android 13 on, the receiver is registered as not exported, so it only receives
        // broadcasts from this app; before that, only senders holding the app's signature
        // permission reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    /**
     * 微信支付结束回到这里
     */
    private class WeixinCallBackBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "type" extra reads as -1 and falls to default, so it reports fail.
            int respErrCode=intent.getIntExtra("type", -1);
            switch (respErrCode){
                // Only code 0 reports success and closes the payment dialog; every failing code
                // leaves the dialog as it is.
                case 0:
                    notifyPayResult("success");
                    dismissPaymentDialog();

                    break;
                // The -2 and -4 cases do exactly what default does.
                case -2:
                    notifyPayResult("fail");
                    break;
                case -4:
                    notifyPayResult("fail");
                    break;
                default:
                    notifyPayResult("fail");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case PAY_REQUEST_CODE:
                if(resultCode == RESULT_OK){
                    // Only a RESULT_OK return from LoginActivity reloads the page; a cancelled
                    // login leaves it unchanged.
                    reloadPage();
                }
                break;
            default:
                break;
        }
    }

    /** 支付宝支付的结果（PayUtils.SDK_PAY_FLAG）：resultStatus 9000 为成功，其余为失败 */
    static class CharteredBusUiHandler extends Handler {
        private final CharteredBusWebViewActivity act;

        CharteredBusUiHandler(CharteredBusWebViewActivity act) {
            this.act = act;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what != PayUtils.SDK_PAY_FLAG) return;
            Result result = new Result((String) msg.obj);
            result.parseResult();
            // Success also closes the payment dialog, while any other key only notifies the page
            // and leaves the dialog open.
            if ("9000".equals(result.getKey())) {
                act.notifyPayResult("success");
                act.dismissPaymentDialog();
            } else {
                act.notifyPayResult("fail");
            }
        }
    }

    /** 关闭按钮：离开H5页 */
    static class FinishClickListener implements View.OnClickListener {
        private final CharteredBusWebViewActivity act;

        FinishClickListener(CharteredBusWebViewActivity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            act.hideSoftInput();
            act.finish();
        }
    }

    /** 返回按钮：H5页能后退就后退一页，否则离开 */
    static class BackClickListener implements View.OnClickListener {
        private final CharteredBusWebViewActivity act;

        BackClickListener(CharteredBusWebViewActivity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            act.hideSoftInput();
            if (act.webView.canGoBack()) {
                act.webView.goBack();
            } else {
                // Unlike the system back key, this path finishes without clearing the WebView
                // cache.
                act.finish();
            }
        }
    }

    /** 页面加载完：能后退时才显示关闭按钮 */
    static class LoadFinishListener implements WebViewWithProgress.OnLoadFinishListener {
        private final CharteredBusWebViewActivity act;

        LoadFinishListener(CharteredBusWebViewActivity act) {
            this.act = act;
        }

        @Override
        public void onLoadFinish() {
            act.finishButton.setVisibility(act.webView.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    static class ReloadRunnable implements Runnable {
        private final CharteredBusWebViewActivity act;

        ReloadRunnable(CharteredBusWebViewActivity act) {
            this.act = act;
        }

        @Override
        public void run() {
            act.webView.reload();
        }
    }

    /** 把支付结果交给页面的 onPayResult(result) */
    static class CallbackRunnable implements Runnable {
        private final CharteredBusWebViewActivity act;
        private final String result;

        CallbackRunnable(CharteredBusWebViewActivity act, String result) {
            this.act = act;
            this.result = result;
        }

        @Override
        public void run() {
            // Loading a javascript: URL runs the call inside the current page; every caller of
            // notifyPayResult passes "success" or "fail", so the single quotes always enclose a
            // plain word.
            act.webView.loadUrl("javascript:onPayResult('" + result + "')");
        }
    }

    /** 带着 doPayOrder 的附加参数交回支付结果：onPayResult(result, payExtra) */
    static class ConditionalCallbackRunnable implements Runnable {
        private final CharteredBusWebViewActivity act;
        private final String result;

        ConditionalCallbackRunnable(CharteredBusWebViewActivity act, String result) {
            this.act = act;
            this.result = result;
        }

        @Override
        public void run() {
            // payExtra is read when the runnable runs, not when it is built, so a doPayOrder that
            // lands in between changes the value sent.
            act.webView.loadUrl("javascript:onPayResult('" + result + "','" + act.payExtra + "')");
        }
    }

    /** 用优惠券接口探登录状态：a1 为 "0"（未登录）时去登录，回来后刷新页面；已登录则直接刷新 */
    static class CouponsResponseHandler extends MyAsyncHttpResponseHandler {
        private final CharteredBusWebViewActivity act;

        CouponsResponseHandler(CharteredBusWebViewActivity act, Context context, boolean isShow) {
            super(context, isShow);
            this.act = act;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // An empty reply ends here with neither login nor reload.
            if (StringUtils.isEmpty(pCallbackValue)) return;
            try {
                // For example {"a1":"0"} opens LoginActivity, while {"a1":"1"} or a reply without
                // a1 (optString gives "") reloads the page.
                if ("0".equals(new JSONObject(pCallbackValue).optString("a1"))) {
                    Intent intent = new Intent(act, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "CharteredBusWebViewActivity");
                    // Started with PAY_REQUEST_CODE so that onActivityResult reloads the page when
                    // login returns RESULT_OK.
                    act.startActivityForResult(intent, PAY_REQUEST_CODE);
                } else {
                    act.reloadPage();
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object is only logged; the page is neither reloaded
                // nor sent to login.
                e.printStackTrace();
            }
        }
    }

    /**
     * 选定支付方式后支付页面给出的订单（payExtra 为订单号，payType 为支付信息接口的订单类别）：
     * 先取支付信息，再按所选方式生成支付单并调起支付宝或微信
     */
    static class PayChoiceSuccessListener implements PaymentChoicesDialog.OnPayListener {
        private final CharteredBusWebViewActivity act;
        private final String payType;

        PayChoiceSuccessListener(CharteredBusWebViewActivity act, String payType) {
            this.act = act;
            this.payType = payType;
        }

        @Override
        public void onPay(int type, final int channel) {
            // A null payExtra is sent as an empty order number.
            final String orderNo = act.payExtra == null ? "" : act.payExtra;
            RequestParams params = new RequestParams();
            params.put("orderNo", orderNo);
            params.put("payType", payType);
            // Only the success of this payInfo request matters: its reply is not read before the
            // order-building request starts.
            AsyHttpUtils.getAsyClient().post(LibApplication.SERVER_URL + "/app_book/payInfo.action", params,
                    new MyAsyncHttpResponseHandler(act, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // Any channel other than PAY_TYPE_ALIPAY is treated as WeChat.
                            final boolean ali = channel == PaymentChoicesDialog.PAY_TYPE_ALIPAY;
                            RequestParams p = new RequestParams();
                            p.put("orderNo", orderNo);
                            AsyHttpUtils.getAsyClient().post(LibApplication.PAY_URL
                                    + (ali ? "/ali_pay/bulidAliPayOrder.action" : "/weixin_pay/bulidWeiXinPayOrder.action"), p,
                                    new MyAsyncHttpResponseHandler(act, true) {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            super.onSuccess(statusCode, headers, responseBody);
                                            String result = "";
                                            try {
                                                // If the body is not JSON or lacks result, result
                                                // stays "" and the payment ends in fail.
                                                result = new JSONObject(pCallbackValue).optString("result");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Alipay needs more than five characters, so "-1" or
                                            // "" fails; WeChat takes any string except "" and
                                            // "-1". Alipay's result returns through uiHandler,
                                            // WeChat's through the broadcast receiver.
                                            if (ali && result.length() > 5) {
                                                PayUtils.doZfbPayPlugin(act, result, act.uiHandler);
                                            } else if (!ali && !"".equals(result) && !"-1".equals(result)) {
                                                PayUtils.doWeixinPayPlugin(act, result);
                                            } else {
                                                act.notifyPayResult("fail");
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /** 没选支付方式就关了对话框：告诉页面支付未完成 */
    static class PayChoiceFailListener implements PaymentChoicesDialog.OnCancelPayListener {
        private final CharteredBusWebViewActivity act;

        PayChoiceFailListener(CharteredBusWebViewActivity act, String payType) {
            this.act = act;
        }

        @Override
        public void onCancelPay(int type) {
            // Any cancel type reports fail, and no request is sent.
            act.notifyPayResult("fail");
        }
    }
}
