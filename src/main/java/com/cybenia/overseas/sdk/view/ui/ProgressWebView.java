/*
 * Extends WebView with a thin horizontal progress bar pinned to the top of the visible area and an
 * optional title TextView. The two shorter constructors add the bar and install WebClient,
 * ChromeClient and a download handler; ChromeClient drives setProgressBarProgress and setTitle as
 * a page loads, and onScrollChanged keeps moving the bar with the scroll offset. URL loading
 * decisions go through handleUrlLoading.
 */
package com.cybenia.overseas.sdk.view.ui;

import app.util.DensityUtils;
import app.util.LogUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带进度条的WebView
 */
public class ProgressWebView extends WebView {

	public ProgressBar progressBar;
	public TextView titleView;

	public ProgressWebView(Context context) {
		super(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is 6 dp tall here, converted to pixels, while the attribute constructor below
		// uses a raw 6 pixels.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 6), 0, 0));
		addView(progressBar);

		setWebViewClient(new WebClient());
		setWebChromeClient(new ChromeClient());
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the view: the URL is handed to whatever activity
				// answers ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.requestFocus();
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));

		addView(progressBar);

		setWebViewClient(new WebClient());
		setWebChromeClient(new ChromeClient());
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public class WebClient extends WebViewClient {

		public WebClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrlLoading(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			LogUtils.logWithTag("doUpdateVisitedHistory url=" + url, "ProgressWebView");
			super.doUpdateVisitedHistory(view, url, isReload);
		}

	}

	/**
	 * Returns false, letting the WebView load the URL itself, when there is no back history yet or
	 * no hit-test result; otherwise it loads the URL into the same view and returns true. Any
	 * exception also yields false.
	 */
	public boolean handleUrlLoading(final WebView view, final String url) {
		try {
			HitTestResult hr = view.getHitTestResult();
			if (!view.canGoBack() || hr == null) {
				LogUtils.logObject("!view.canGoBack()");
				return false;
			}
			LogUtils.logWithTag("shouldOverrideUrlLoading url=" + url, "ProgressWebView");
			view.loadUrl(url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// the three-argument constructor creates no progress bar
		if (progressBar != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
			// Moving the bar to the scroll offset keeps it at the top of what is visible, e.g.
			// after scrolling down 400 pixels it is placed at y 400.
			lp.x = l;
			lp.y = t;
			progressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class ChromeClient extends WebChromeClient {

		public ChromeClient() {
			super();
		}

		/**
		 * 设置进度条
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			setProgressBarProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * 设置标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(view.getTitle());
		}

	}

	/**
	 * At 100 the bar is removed from layout; any lower value makes it visible again if it was
	 * hidden and shows that value, so a new page load brings it back.
	 */
	public void setProgressBarProgress(int newProgress) {
		LogUtils.logObject(" onProgressChanged  + newProgress" + newProgress);
		if (newProgress == 100) {
			progressBar.setVisibility(GONE);
		} else {
			if (progressBar.getVisibility() == GONE) {
				progressBar.setVisibility(VISIBLE);
			}
			progressBar.setProgress(newProgress);
		}
	}

	public void setProgressBarVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/**
	 * Only stores the target view; titles received later are written into it.
	 */
	public void setTitle(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * Empty titles or an unset titleView leave the text unchanged; titles over ten characters keep
	 * their first ten plus "...", so a 14-character title shows as 13 characters.
	 */
	public void setTitle(String string) {
		LogUtils.logObject("webview title:" + string);
		if (titleView != null && !TextUtils.isEmpty(string)) {
			if (string.length() > 10) {
				string = string.substring(0, 10) + "...";
			}
			titleView.setText(string);
		}
	}

}
