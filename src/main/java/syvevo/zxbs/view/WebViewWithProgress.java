/*
 * Holds a WebView that fills the layout and a horizontal ProgressBar, 3 dp tall, laid over its top
 * edge. The chrome client passes load progress to the bar and hides it at 100. The view client
 * loads each requested URL in the same WebView; when a page finishes it hides the bar and tells
 * the listener.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top edge, shown while a page loads. Links open in
 * the same WebView, and a listener can be told when a page has finished loading.
 */
public class WebViewWithProgress extends FrameLayout {

	private WebView webView;
	private ProgressBar progressBar;
	private OnLoadFinishListener loadFinishListener;

	public WebViewWithProgress(Context context) {
		this(context, null);
	}

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the WebView, so it is drawn on top of it.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// Truncated, not rounded: at density 1.5 this gives 4 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress below 100 makes the bar visible again, so it comes back when a new load
				// starts.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps link navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The bar is hidden here as well, so it goes away when the page finishes even if
				// progress never reported 100.
				progressBar.setVisibility(View.GONE);
				if (loadFinishListener != null) {
					loadFinishListener.onLoadFinish();
				}
			}
		});
	}

	/**
	 * A caller who sets a new WebViewClient or WebChromeClient here replaces the progress and
	 * finish handling.
	 */
	public WebView getWebView() {
		return webView;
	}

	public void setOnLoadFinishListener(OnLoadFinishListener listener) {
		this.loadFinishListener = listener;
	}

	public interface OnLoadFinishListener {
		void onLoadFinish();
	}
}
