/*
 * Loads the official website, or the official Weibo page when the "TYPE" extra is "1", into a
 * WebView wrapped in a progress view. onCreate calls initView first because initData needs both
 * the WebView and the title view it binds. The back key walks back through the page history and
 * only clears the cache and closes the screen when there is no earlier page.
 */
package syvevo.zxbs.controller.common;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.view.WebViewWithProgress;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 官网
 */
public class OfficialWebsiteActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private WebView mWebView;
	// 1: 官方微博 其他: 官方网站
	private String type;
	/**
	 * Container view that supplies the WebView used for every load.
	 */
	private WebViewWithProgress viewWithProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_website);
		type = getIntent().getStringExtra("TYPE");
		initView();
		initData();
		initEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// 标题栏
		initTopBar();
		viewWithProgress = (WebViewWithProgress) findViewById(R.id.viewWithProgress);
		// The WebView is taken from the wrapper instead of being inflated directly, so all
		// settings below apply to the wrapped instance.
		mWebView = viewWithProgress.getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 支持插件
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 允许JS自动打开窗口
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置是否允许访问文件数据
		mWebView.getSettings().setAllowFileAccess(true);
		// 设置此属性，可任意比例缩放
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 把图片调到适合webview大小
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		// 标题栏图标
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		// 中间显示标题栏
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String url = null;
		// Comparing the literal with equals means a missing "TYPE" extra (null) falls through to
		// the website branch.
		if ("1".equals(type)) {
			url = getResources().getString(R.string.weibo_address);
			tv_middle_title.setText(getResources().getString(
					R.string.official_weibo));
		} else {
			url = getResources().getString(R.string.website_address);
			tv_middle_title.setText(getResources().getString(
					R.string.official_website));
		}
		mWebView.loadUrl(url);

	}

	/**
	 * 标题栏返回监听
	 */
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held key, so holding back goes
		// back a single page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null
				&& mWebView.canGoBack() && event.getRepeatCount() == 0) {
			mWebView.goBack();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Passing true also deletes disk-cached files before the screen is closed.
			mWebView.clearCache(true);
			finish();
		}
		// Back key events are reported as handled here; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
