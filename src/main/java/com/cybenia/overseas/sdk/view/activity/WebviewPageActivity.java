/*
 * onCreate drives the whole page. It gets the address from pageUrl, which subclasses can override.
 * It then builds a WebViewPage column with a title TextView wired in, sets it as the content, and
 * loads the URL.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.LogUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.ui.WebViewPage;

/**
 * Shows one web page (help, agreement, privacy): the URL in extra "webview_url", under a title
 * line that the page's own title fills. Extra "flag" is kept as given.
 */
public class WebviewPageActivity extends Activity {

    public WebViewPage webViewPage;
    public TextView titleView;
    public String url;
    public int flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageUrl runs before any view exists, so an override must not touch the views.
        url = pageUrl();
        flag = getIntent().getIntExtra("flag", 0);
        LogUtils.logObject("WebviewPageActivity url=" + url + " flag=" + flag);

        webViewPage = new WebViewPage(this);
        webViewPage.setOrientation(LinearLayout.VERTICAL);
        webViewPage.setActivity(this);

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        // Index 0 puts the title above anything the WebViewPage already holds.
        webViewPage.addView(titleView, 0);
        webViewPage.setTitleTextView(titleView);
        webViewPage.webView.setTitle(titleView);

        setContentView(webViewPage);
        // Loads last, after the title is wired, so title updates from the page have a view to land
        // in.
        webViewPage.webView.loadUrl(url);
    }

    public String pageUrl() {
        return getIntent().getStringExtra("webview_url");
    }
}
