/*
 * Shows a riding notice page from the app's assets in a WebView that has JavaScript turned off,
 * under a top bar titled from a string resource. onCreate sets up the views before loading the
 * page, then attaches the top bar touch listener. The back key steps back through the page history
 * before closing the screen.
 */
package syvevo.zxbs.controller.interCity;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.view.WebViewWithProgress;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RidingNoticeActivity extends BaseActivity {

    private RelativeLayout topBar;
    private WebViewWithProgress progressWebView;
    private WebView webView;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_notice);
        initWebView();
        loadNoticePage();
        setTopBarTouchListener();
    }

    private void initWebView() {
        initTopBar();
        progressWebView = (WebViewWithProgress) findViewById(R.id.viewWithProgress);
        webView = progressWebView.getWebView();
        // The page is a local asset, and with JavaScript off, any script in it does not run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initTopBar() {
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        titleText = (TextView) findViewById(R.id.tv_middle_title);
        titleText.setText(R.string.riding_needing);
    }

    private void loadNoticePage() {
        webView.loadUrl("file:///android_asset/ccxz.html");
    }

    private void setTopBarTouchListener() {
        topBar.setOnTouchListener(new ComeBackListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the page history. With no history left, it clears the
        // cache and closes the screen. Repeated key events are ignored; other keys keep their
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()
                && event.getRepeatCount() == 0) {
            webView.goBack();
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            webView.clearCache(true);
            finish();
        }
        // Returns true for every back key event, including repeats that did nothing, so the system
        // never handles back on this screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
