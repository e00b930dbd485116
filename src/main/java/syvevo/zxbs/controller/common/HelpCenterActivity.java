/*
 * Shows four help pages from bundled HTML assets, one WebView each, paged by a ViewPager with a
 * FragmentIndicator tab strip above it. The adapter and both listeners share mWebViews, and list
 * index, tab index and page index all mean the same page. The label order in init, the URL order
 * in initContent and the switch cases must therefore stay aligned. Tapping a tab reloads that page
 * and moves the pager, and swiping the pager calls setFragmentIndicator to highlight a tab.
 * onCreate fills the list before initViewPage and setListener, which both need it.
 */
package syvevo.zxbs.controller.common;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.view.FragmentIndicator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity {
	private List<WebView> mWebViews;
	private ViewPager vPager;
	private FragmentIndicator mIndicator = null;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		initView();
		initContent();
		initViewPage();
		setListener();
		setFragmentIndicator(0);
	}
	
	private void initContent() {
		mIndicator.init(R.string.bus_book, R.string.bus_pay_requestion,
				R.string.bus_takebus, R.string.bus_refund);
		// 把4个网页放到集合数组中
		mWebViews = new ArrayList<WebView>();
	    // Each WebView is created once here and kept for the life of the screen; the pager only
	    // attaches and detaches them.
	    WebView mWebView1 = new WebView(this);  
	    WebView mWebView2 = new WebView(this);  
	    WebView mWebView3 = new WebView(this);  
	    WebView mWebView4 = new WebView(this);  
	    
		mWebView1.loadUrl("file:///android_asset/book_requestions.html");
		mWebView2.loadUrl("file:///android_asset/pay_requestons.html");
		mWebView3.loadUrl("file:///android_asset/takebus_requestions.html");
		mWebView4.loadUrl("file:///android_asset/refund_requestions.html");
		
		mWebViews.add(mWebView1);
		mWebViews.add(mWebView2);
		mWebViews.add(mWebView3);
		mWebViews.add(mWebView4);
	}

	@SuppressLint("NewApi")
	private void initView() {
		initTopBar();
		mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		vPager = (ViewPager) findViewById(R.id.vPager);
	}
	
	private void initViewPage() {
		vPager.setAdapter(new WebViewPageAdapter(mWebViews));
		vPager.setCurrentItem(0);
	}
	
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_setting_help));
	}

	private void setFragmentIndicator(int whichIsDefault) {

		// Called with 0 at startup and from onPageSelected after a swipe.
		mIndicator.setIndicator(whichIsDefault);
		mWebViews.get(0).loadUrl("file:///android_asset/book_requestions.html");
	}
	
	private void setListener() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		mIndicator
				.setOnIndicatorListener(new FragmentIndicator.OnIndicatorListener() {
					@Override
					public void onIndicator(View v, int index) {
						// Each tap loads that page's asset file again before showing it; an index
						// outside 0 to 3 does nothing.
						switch (index) {
						case 0:
							mWebViews.get(0).loadUrl("file:///android_asset/book_requestions.html");
							vPager.setCurrentItem(0);
							break;
						case 1:
							mWebViews.get(1).loadUrl("file:///android_asset/pay_requestons.html");
							vPager.setCurrentItem(1);
							break;
						case 2:
							mWebViews.get(2).loadUrl("file:///android_asset/takebus_requestions.html");
							vPager.setCurrentItem(2);
							break;
						case 3:
							mWebViews.get(3).loadUrl("file:///android_asset/refund_requestions.html");
							vPager.setCurrentItem(3);
							break;
						}
					}

				});
		vPager.setOnPageChangeListener(new WebViewPageChangeListener());
	}
	
	class WebViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Maps the page index to the same tab index; indexes outside 0 to 3 leave the
			// indicator as it is.
			switch (index) {
			case 0:
				setFragmentIndicator(0);
				break;
			case 1:
				setFragmentIndicator(1);
				break;
			case 2:
				setFragmentIndicator(2);
				break;
			case 3:
				setFragmentIndicator(3);
				break;
			}
		}
	}
	
	public class WebViewPageAdapter extends PagerAdapter {
		
		private List<WebView> mWebViews;
		
		public WebViewPageAdapter(List<WebView> mWebViews) {
			this.mWebViews = mWebViews;
		}

		@Override
		public int getCount() {
			// The page count follows the list size, 4 here.
			return mWebViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the WebView itself, as returned from instantiateItem, so
			// comparing references is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(mWebViews.get(arg1), 0);
			
			// The same WebView from the list is added and returned, so a page that comes back into
			// view keeps its loaded content.
			return mWebViews.get(arg1);
		}
		
		/**
		 * Only detaches the view; the WebView stays in the list to be used again.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mWebViews.get(arg1));
		}
		
	}

}
