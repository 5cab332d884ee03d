// Stand-in for the Naver Login SDK's NidOAuthLogin: the token calls, answered from the stand-in
// NaverIdLoginSDK's signed-in user. Refreshing gives that user a new token.
package com.navercorp.nid.oauth;

import android.content.Context;

import com.navercorp.nid.NaverIdLoginSDK;

import java.util.UUID;

public class NidOAuthLogin {

    public void callDeleteTokenApi(Context context, OAuthLoginCallback callback) {
        if (NaverIdLoginSDK.INSTANCE.getAccessToken() == null) {
            callback.onFailure(NaverIdLoginSDK.NOT_SIGNED_IN, "not signed in");
            return;
        }
        // Succeeds without clearing the local token, unlike the Naver SDK, whose delete call also
        // removes the tokens kept on the device.
        callback.onSuccess();
    }

    public void callRefreshAccessTokenApi(Context context, OAuthLoginCallback callback) {
        if (NaverIdLoginSDK.INSTANCE.getAccessToken() == null) {
            callback.onFailure(NaverIdLoginSDK.NOT_SIGNED_IN, "not signed in");
            return;
        }
        NaverIdLoginSDK.INSTANCE.signIn(UUID.randomUUID().toString());
        callback.onSuccess();
    }
}
