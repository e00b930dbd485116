/*
 * Hosts an H5 game page in a WebView. onCreate inflates the layout and then runs initView,
 * initData and initEvent in that order, so the WebView is configured before initData loads the
 * game URL with the current user's identifiers. The Back key first walks back through the WebView
 * history. Only when no history is left does it clear the cache and close the activity.
 */
package syvevo.zxbs.controller.game;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.view.WebViewWithProgress;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * H5游戏页
 *
 */
public class GameH5Activity extends BaseActivity {
	
	private RelativeLayout rl_top_bar;
    private TextView tv_middle_title;
	
	private WebView mWebView;			//网页
	private WebViewWithProgress viewWithProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_h5);
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		initTopBar();
		viewWithProgress = (WebViewWithProgress) this.findViewById(R.id.viewWithProgress);
		// The WebView belongs to the WebViewWithProgress container, so every setting below changes
		// that container's instance.
		mWebView = viewWithProgress.getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(false);
		// Overview mode together with the wide viewport lets the page lay out at its own declared
		// width and then zoom out to fit the screen.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) this.findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) this.findViewById(R.id.tv_middle_title);
	}
	
	private void initData() {
		tv_middle_title.setText(this.getResources().getString(R.string.game));
		// Both identifiers go through String.valueOf (a null object becomes the text "null") and
		// then Uri.encode, so spaces or & in a value cannot split the query string.
		// IApplication.userInfor must already be set when this runs.
		mWebView.loadUrl("http://h5.iwangame.net/channel/YOUR_CHANNEL_ID/index.html?userid=" + Uri.encode(String.valueOf(IApplication.userInfor.getA2()))
				+ "&username=" + Uri.encode(String.valueOf(IApplication.userInfor.getA4())));
	}
	
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}
	
	// webview 点击回退按钮，退回网页浏览历史中的上一个网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack() && event.getRepeatCount() == 0) {
			// Returning true consumes the key, so the activity stays open while the page has
			// history. Requiring a repeat count of 0 means holding Back steps back only once.
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// No history is left here, so the cache is cleared with its disk files included (true)
			// before the activity finishes.
			mWebView.clearCache(true);
			finish();
			return true;
		}
		// Keys other than a first Back press go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
