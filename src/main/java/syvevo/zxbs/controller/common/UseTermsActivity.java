/*
 * Shows the bundled useritem.html asset in the WebView inside WebViewWithProgress, with JavaScript
 * off. The back key first steps back through the page history. When there is no history left, it
 * clears the WebView cache and closes the screen.
 */
package syvevo.zxbs.controller.common;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.view.WebViewWithProgress;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 功能描述：使用条款
 * 
 */
public class UseTermsActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private WebViewWithProgress viewWithProgress;
	private WebView mWebView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useterms);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 功能描述：初始化组件
	 */
	private void initView() {
		initTopBar();
		viewWithProgress=(WebViewWithProgress) findViewById(R.id.viewWithProgress);
		// mWebView is taken from the wrapper here, so initData, which loads into it, must run
		// after initView.
		mWebView=viewWithProgress.getWebView();
		//禁用JavaScript
		mWebView.getSettings().setJavaScriptEnabled(false);
		//设置滚动条的风格
	    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

	}

	/**
	 * 功能描述：初始化头部
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_setting_useterms));
	}

	/**
	 * 功能描述：初始化数据
	 */
	private void initData() {
		mWebView.loadUrl("file:///android_asset/useritem.html");
	}

	/**
	 * 功能描述：初始化事件
	 */
	private void initEvent() {
		// 头部事件
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with page history goes back one page; checking for a repeat count of 0
		// ignores the repeats sent while the key is held.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null
                && mWebView.canGoBack()&& event.getRepeatCount() == 0) {
			//返回键退回
			mWebView.goBack();
		}else if((keyCode == KeyEvent.KEYCODE_BACK)  && event.getRepeatCount() == 0){
			// clearCache(true) also removes the cached files on disk before the screen closes.
			mWebView.clearCache(true);
			finish();
		}
		// Every back key event, repeats included, is reported as handled, so the default back
		// behavior never runs; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
