/*
 * Hosts a bus owner web page in a WebView, passes the current session id in its URL and lets the
 * page call into the app through a JavaScript object named "Android". When the page asks for
 * login, a one-item coupon request is posted. CouponRequestHandler reads a1 from the reply and
 * either opens the login screen or reloads the page, and a successful return from login reloads it
 * as well. Back, from the key or the back button, walks the page history before closing the
 * screen, and the close button appears only once history exists.
 */
package syvevo.zxbs.controller.busOwner;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.WebViewWithProgress;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BusOnwerActivity extends BaseActivity {
    /**
     * Request code for the login screen; onActivityResult reloads the page when the login screen
     * returns RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 1;

    ImageView finishButton;
    WebView webView;
    private ImageView backButton;
    private TextView titleText;
    private WebViewWithProgress webViewWithProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_wap_url);
        // initWebView also finds the title and buttons, so it must run before initData and
        // bindListeners, which use them and the WebView.
        initWebView();
        initData();
        bindListeners();
    }

    private void initWebView() {
        initViews();
        webViewWithProgress = (WebViewWithProgress) findViewById(R.id.viewWithProgress);
        webView = webViewWithProgress.getWebView();
        // JavaScript must be on, both for the page and for the Android bridge added in initData.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用或禁用WebView访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);// 调整到适合webview的大小
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_middle_title);
        finishButton = (ImageView) findViewById(R.id.iv_back_finish);
        backButton = (ImageView) findViewById(R.id.iv_back);
        finishButton.setImageResource(R.drawable.iv_charter_bus_finish);
    }

    private void initData() {
        titleText.setText(R.string.bus_owner);
        // The session id goes in the sid query parameter, so the page loads with the app's current
        // session.
        webView.loadUrl(IApplication.busOwnerUrl + "?sid=" + AsyHttpUtils.getSessionId());
        // Exposes the bridge's @JavascriptInterface methods to page scripts as window.Android.
        webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
    }

    private void bindListeners() {
        finishButton.setOnClickListener(new FinishClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));

        webViewWithProgress.setOnLoadFinishListener(new PageLoadFinishListener(this));
    }

    /**
     * 隐藏虚拟键盘
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, with repeat count 0, acts, so holding the key does not step back
        // through several pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() && event.getRepeatCount() == 0) {
            webView.goBack();
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            webView.clearCache(true);
            finish();
        }
        // Back is always reported as handled, repeats included, so the default back handling never
        // runs; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the page content with a blank page once the screen is destroyed.
        webView.loadUrl("about:blank");
    }

    /**
     * 刷新页面
     */
    final void refreshPage() {
        // Posting to the WebView makes reload run on the UI thread, whichever thread calls this.
        webView.post(new RefreshPageRunnable(this));
    }

    private void fetchCoupons() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // One unused coupon is enough, because only the a1 field of the reply is read.
        params.put("currentPage", 0);
        params.put("pageSize", 1);
        params.put("useState", "unused");
        // The false argument means no loading dialog is shown while the check runs.
        client.post(IApplication.SERVER_URL + "/api/v1/coupon/coupons", params, new CouponRequestHandler(this, context, false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:// 登录后需要刷新页面
                if (resultCode == RESULT_OK) {
                    refreshPage();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A non-static inner class, so its methods can call the activity's fetchCoupons and
     * startActivity.
     */
    private class JavascriptBridge {
        private Context context;

        public JavascriptBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void goToLogin() {
            // This only checks login through fetchCoupons. The login screen opens only when the
            // reply has a1 "0"; otherwise the page is reloaded.
            fetchCoupons();
        }

        @JavascriptInterface
        public void lineInfo(String lineBaseId, String slineId) {
            Intent intent = new Intent(context, ChooseToBookActivity2.class);
            // Both ids are passed on exactly as the page gave them.
            intent.putExtra("lineBaseId", lineBaseId);
            intent.putExtra("slineId", slineId);
            startActivity(intent);
        }
    }

    static class FinishClickListener implements View.OnClickListener {
        private final BusOnwerActivity host;

        FinishClickListener(BusOnwerActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.finish();
        }
    }

    // 返回：网页能后退先后退，否则关闭
    static class BackClickListener implements View.OnClickListener {
        private final BusOnwerActivity host;

        BackClickListener(BusOnwerActivity host) {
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

    // 网页加载完：有历史时显示关闭按钮，收起键盘
    static class PageLoadFinishListener implements WebViewWithProgress.OnLoadFinishListener {
        private final BusOnwerActivity host;

        PageLoadFinishListener(BusOnwerActivity host) {
            this.host = host;
        }

        @Override
        public void onLoadFinish() {
            host.finishButton.setVisibility(host.webView.canGoBack() ? View.VISIBLE : View.GONE);
            host.hideKeyboard();
        }
    }

    static class RefreshPageRunnable implements Runnable {
        private final BusOnwerActivity host;

        RefreshPageRunnable(BusOnwerActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.webView.reload();
        }
    }

    // 用优惠券接口探测登录：a1 "0" 未登录则去登录（回来后刷新），已登录则刷新页面
    static class CouponRequestHandler extends MyAsyncHttpResponseHandler {
        private final BusOnwerActivity host;

        CouponRequestHandler(BusOnwerActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // a1 starts empty, so a missing or unparsable reply falls through to the reload branch
            // rather than the login screen.
            String a1 = "";
            try {
                a1 = new JSONObject(pCallbackValue).optString("a1");
            } catch (Exception e) {
            }
            if ("0".equals(a1)) {
                Intent intent = new Intent(host, LoginActivity.class);
                intent.putExtra("EnrollOnlineActivity", "BusOnwerActivity");
                host.startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                host.refreshPage();
            }
        }
    }
}
