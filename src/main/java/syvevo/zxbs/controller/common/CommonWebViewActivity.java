/*
 * Shows a page named by the intent's "url" extra in a WebView with JavaScript off, under the title
 * from the "title" extra. onCreate reads both extras first, because initTopBar sets the title and
 * loadPage loads the URL from those fields. Touches on the top bar go to a ComeBackListener, and
 * the back key walks the page's history before closing the screen.
 */
package syvevo.zxbs.controller.common;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.view.WebViewWithProgress;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

/**
 * 公共的WebViewActivity。
 * 有些简单的活动或者说明可以使用这里。
 */
public class CommonWebViewActivity extends BaseActivity {

    private WebView webView;
    private WebViewWithProgress webViewWithProgress;
    private String title;
    private RelativeLayout topBar;
    private TextView titleView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useterms);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initWebView();
        loadPage();
        bindTouchListener();
    }

    private void bindTouchListener() {
        topBar.setOnTouchListener(new ComeBackListener());
    }

    private void loadPage(){
        // Nothing is loaded unless StringUtils.isNotEmpty(url) holds, and the WebView then stays empty.
        if (StringUtils.isNotEmpty(url)) {
            if (!url.contains("https://")&&!url.contains("http://")){
                url = "https://"+url;
            }
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        initTopBar();
        webViewWithProgress = (WebViewWithProgress)findViewById(R.id.viewWithProgress);
        webView = webViewWithProgress.getWebView();

        // JavaScript is turned off, so pages shown here run no scripts.
        webView.getSettings().setJavaScriptEnabled(false);
        // 滚动条显示在视图边缘并覆盖内容，不占用空间
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initTopBar() {
        topBar = (RelativeLayout)findViewById(R.id.rl_top_bar);
        titleView = (TextView)findViewById(R.id.tv_middle_title);
        titleView.setText(title);
    }

    @Override
    // 系统返回按钮,如果能返回就退回一页
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check gives one step per press. Every back key returns true.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() && event.getRepeatCount() == 0) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // clearCache(true) also removes cached files on disk before the activity finishes.
            webView.clearCache(true);
            finish();
        }
        return true;
    }
}
