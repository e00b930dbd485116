/*
 * Shows the page linked from a home-page ad in a WebView wrapped by a progress view, titling the
 * top bar with the ad title or, if that is empty, the app name. The ad bean arrives as the
 * serializable extra "HomePageAdcolumnBean". initView must run before initData because the load
 * uses the WebView configured there. The back key walks the page history before closing the
 * screen.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.view.WebViewWithProgress;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// HomePageAd点击的跳转界面
public class HomePagerAdContentActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private WebView mWebView;
	private WebViewWithProgress viewWithProgress;
	private HomePageAdcolumnBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_wap_url);
		// Set before anything loads, so the caller gets RESULT_OK however the screen closes.
		setResult(RESULT_OK);
		bean = (HomePageAdcolumnBean) getIntent().getSerializableExtra(
				"HomePageAdcolumnBean");
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		initTopBar();
		viewWithProgress = (WebViewWithProgress) findViewById(R.id.viewWithProgress);
		// The settings apply to the WebView held inside the progress view, not to a separate one.
		mWebView = viewWithProgress.getWebView();
		WebSettings webSettings = mWebView.getSettings();
		mWebView.getSettings().setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);// 打开插件如插件播放
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(false);// 关闭本地文件访问权限
		webSettings.setLoadWithOverviewMode(true);// 保持图片在适当显示大小
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
	}

	private void initData() {
		// With no bean, no page loads and the title keeps its layout default.
		if (bean != null) {
			String title = bean.getAdTitle();
			if (title != null && !"".equals(title)) {
				tv_middle_title.setText(title);
			} else {
				tv_middle_title.setText(getResources().getString(
						R.string.app_name));
			}
			System.out.println("ad url=" + bean.getChainedAddress());
			mWebView.loadUrl(bean.getChainedAddress());
		}
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history. With no history it clears the cache and
		// closes. Repeated back events are ignored; other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()
				&& event.getRepeatCount() == 0) {
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mWebView.clearCache(true);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the ad page with a blank one once the screen is torn down.
		mWebView.loadUrl("about:blank");
	}
}
