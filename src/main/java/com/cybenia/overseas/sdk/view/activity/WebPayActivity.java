package com.cybenia.overseas.sdk.view.activity;

import app.sdk.api.ApiClient;
import app.sdk.core.SdkManager;
import app.util.LogUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.model.RoleData;
import com.cybenia.overseas.sdk.view.ui.WebViewPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web pay page. It opens the URL in extra "url" (a MyCard or UnionPay page), else the SDK's
 * charge page, ApiClient.buildWebPayUrl, for the user signed in and the role last reported.
 */
public class WebPayActivity extends Activity {

    public WebViewPage webViewPage;
    public TextView titleView;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = ApiClient.getInstance(this).buildWebPayUrl(buildChargeParams());
        }
        LogUtils.logObject("WebPayActivity url=" + url);

        webViewPage = new WebViewPage(this);
        webViewPage.setOrientation(LinearLayout.VERTICAL);
        webViewPage.setActivity(this);

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        webViewPage.addView(titleView, 0);
        webViewPage.setTitleTextView(titleView);
        webViewPage.webView.setTitle(titleView);

        setContentView(webViewPage);
        webViewPage.webView.loadUrl(url);
    }

    /**
     * user_id and the role fields, as a charge order carries them, plus the common fields.
     */
    public JSONObject buildChargeParams() {
        JSONObject params = new JSONObject();
        try {
            if (SdkManager.getInstance().session != null) {
                params.put("user_id", SdkManager.getInstance().session.sessionId + "");
            }
            RoleData roleData = SdkManager.getInstance().roleData;
            if (roleData != null) {
                params.put("server_id", roleData.getServerId());
                params.put("server_name", roleData.getServerName());
                params.put("role_id", roleData.getRoleId());
                params.put("role_name", roleData.getRoleName());
                params.put("role_level", roleData.getRoleLevel());
            }
            ApiClient.getInstance(this).putCommonParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
