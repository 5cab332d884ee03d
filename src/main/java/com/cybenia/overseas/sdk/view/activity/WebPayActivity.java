/*
 * Only the choice of URL differs from the parent class. WebviewPageActivity.onCreate calls
 * pageUrl, and this override checks extra "url" first. Otherwise it builds the charge URL from
 * SdkManager's current session and role. These are read when the page opens, so a role reported
 * later shows up only after the page is reopened.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.sdk.api.ApiClient;
import app.sdk.core.SdkManager;

import android.text.TextUtils;

import com.cybenia.overseas.sdk.model.RoleData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web pay page. It opens the URL in extra "url" (a MyCard or UnionPay page), else the SDK's
 * charge page, ApiClient.buildWebPayUrl, for the user signed in and the role last reported.
 */
public class WebPayActivity extends WebviewPageActivity {

    @Override
    public String pageUrl() {
        String url = getIntent().getStringExtra("url");
        // isEmpty treats a missing extra (null) and an empty one alike.
        if (TextUtils.isEmpty(url)) {
            url = ApiClient.getInstance(this).buildWebPayUrl(buildChargeParams());
        }
        return url;
    }

    /**
     * user_id and the role fields, as a charge order carries them, plus the common fields.
     */
    public JSONObject buildChargeParams() {
        JSONObject params = new JSONObject();
        try {
            if (SdkManager.getInstance().session != null) {
                // Adding "" turns sessionId into text whatever its type. With no session, no
                // user_id key is sent.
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
            // On a JSONException the params built so far are still returned.
            e.printStackTrace();
        }
        return params;
    }
}
