/*
 * Hosts one ProgressWebView in a LinearLayout, configured with JavaScript on, zoom off, saved form
 * data and UTF-8 as the default text encoding. setActivity and setTitleTextView do nothing.
 */
package com.cybenia.overseas.sdk.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewPage extends LinearLayout {

	public ProgressWebView webView;

	public WebViewPage(Context context) {
		super(context);
		initWebView(context);
	}

	public void setActivity(Activity activity) {

	}

	public void setTitleTextView(TextView tv) {

	}

	public void initWebView(Context context) {
		webView = new ProgressWebView(context);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// A weight of 1 lets the web view take the layout's remaining space rather than only its
		// wrapped height.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1.0f;
		addView(webView, lp);
	}

}
