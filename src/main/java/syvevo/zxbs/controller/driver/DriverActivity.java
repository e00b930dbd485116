/*
 * Shows the driver H5 page in a WebView, passing the session id as sid, and exposes a bridge named
 * "Android" whose goToLogin runs a coupons request as a login check. A reply with a1 "0" opens
 * LoginActivity for result, and a RESULT_OK return reloads the page; any other reply reloads the
 * page at once. The title-bar back button walks the page history and then closes the screen. The
 * close button closes at once and appears only when the page has history. Static nested classes
 * hold the activity and use its package-private webView and finishButton.
 */
package syvevo.zxbs.controller.driver;

import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.WebViewWithProgress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverActivity extends BaseActivity {

    /**
     * Package-private so the static nested listeners and runnable can reach it.
     */
    WebView webView;
    private WebViewWithProgress webViewWithProgress;
    /**
     * Request code for the LoginActivity started by DriverCouponsResponseHandler; only this code
     * with RESULT_OK triggers a reload.
     */
    private static final int REFRESH_REQUEST_CODE = 1;
    ImageView finishButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        // initWebView sets the buttons and webView that loadPage and bindListeners use, so this
        // order must be kept.
        initWebView();
        loadPage();
        bindListeners();
    }

    private void initWebView(){
        initTitleViews();
        webViewWithProgress = (WebViewWithProgress)findViewById(R.id.viewWithProgress);

        webView = webViewWithProgress.getWebView();
        // JavaScript must stay on for the "Android" bridge added in loadPage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // 滚动条显示在视图边缘并覆盖内容，不占用空间
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initTitleViews(){
        TextView titleView = (TextView)findViewById(R.id.tv_middle_title);
        titleView.setText(context.getString(R.string.left_nav_driver));
        finishButton = (ImageView)findViewById(R.id.iv_back_finish);
        backButton = (ImageView)findViewById(R.id.iv_back);
        finishButton.setImageResource(R.drawable.iv_charter_bus_finish);
    }

    private void loadPage(){
        // The page receives the app's current session id as the sid query parameter.
        webView.loadUrl(IApplication.driverUrl + "?sid=" + AsyHttpUtils.getSessionId());
        webView.addJavascriptInterface(new DriverJsBridge(DriverActivity.this),"Android");
    }

    private class DriverJsBridge {
        private Context context;

        public DriverJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void goToLogin() {
            requestCoupons();
        }
    }

    private void bindListeners() {
        finishButton.setOnClickListener(new DriverFinishClickListener(DriverActivity.this));
        backButton.setOnClickListener(new DriverBackClickListener(DriverActivity.this));
        webViewWithProgress.setOnLoadFinishListener(new DriverLoadFinishListener(DriverActivity.this));
    }

    private void requestCoupons() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // Asks for page 0 with one unused coupon; only the reply's a1 field is read.
        params.put("currentPage", 0);
        params.put("pageSize", 1);
        params.put("useState", "unused");

        client.post(IApplication.SERVER_URL + "/api/v1/coupon/coupons", params, new DriverCouponsResponseHandler(
                DriverActivity.this, context, false));
    }

    final void reloadPage() {
        // Posting through webView.post runs the reload on the UI thread, whichever thread calls
        // this.
        webView.post(new DriverReloadRunnable(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means holding the key steps back only once. The back key returns
        // true; other keys go to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() && event.getRepeatCount() == 0) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webView.clearCache(true);
            finish();
        }
        // For the back key the || short-circuits, so super.onKeyDown is never called and the key
        // is always consumed.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page so the H5 page is unloaded once the activity is destroyed.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REFRESH_REQUEST_CODE:
                if(resultCode == RESULT_OK){
                    // Only a RESULT_OK return from LoginActivity reloads; a cancelled login leaves
                    // the page as it is.
                    reloadPage();
                }
                break;
            default:
                break;
        }
    }

    static class DriverFinishClickListener implements View.OnClickListener {
        private final DriverActivity host;

        DriverFinishClickListener(DriverActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Finishes at once, without the cache clearing that the back key does.
            host.finish();
        }
    }

    // 返回：网页能后退先后退，否则关闭
    static class DriverBackClickListener implements View.OnClickListener {
        private final DriverActivity host;

        DriverBackClickListener(DriverActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.webView.canGoBack()) {
                host.webView.goBack();
            } else {
                host.finish();
            }
        }
    }

    // 网页加载完：有历史时显示关闭按钮
    static class DriverLoadFinishListener implements WebViewWithProgress.OnLoadFinishListener {
        private final DriverActivity host;

        DriverLoadFinishListener(DriverActivity host) {
            this.host = host;
        }

        @Override
        public void onLoadFinish() {
            host.finishButton.setVisibility(host.webView.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    static class DriverReloadRunnable implements Runnable {
        private final DriverActivity host;

        DriverReloadRunnable(DriverActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.webView.reload();
        }
    }

    // 用优惠券接口探测登录：a1 "0" 未登录则去登录（回来后刷新），已登录则刷新页面
    static class DriverCouponsResponseHandler extends MyAsyncHttpResponseHandler {
        private final DriverActivity host;

        DriverCouponsResponseHandler(DriverActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            String a1 = "";
            try {
                // A reply that is not JSON or has no a1 leaves a1 empty and so reloads; for
                // example {"a1":"0"} opens login and {"a1":"1"} reloads.
                a1 = new JSONObject(pCallbackValue).optString("a1");
            } catch (Exception e) {
            }
            if ("0".equals(a1)) {
                Intent intent = new Intent(host, LoginActivity.class);
                intent.putExtra("EnrollOnlineActivity", "DriverActivity");
                // REFRESH_REQUEST_CODE ties this login to the reload in onActivityResult.
                host.startActivityForResult(intent, REFRESH_REQUEST_CODE);
            } else {
                host.reloadPage();
            }
        }
    }
}
