// Stand-in for the Naver Login SDK's NaverIdLoginSDK: no Naver screen or server. The state is
// NEED_INIT before initialize, then NEED_LOGIN until a test's own call signs a user in (signIn);
// authenticate succeeds only for that signed-in user. expireToken makes the state NEED_REFRESH_TOKEN.
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.oauth.NidOAuthLoginState;
import com.navercorp.nid.oauth.OAuthLoginCallback;

public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    /** The failure code when nobody is signed in or the SDK is not initialised. */
    public static final int NOT_SIGNED_IN = 401;

    private String clientId;
    private String accessToken;
    private boolean tokenExpired;

    private NaverIdLoginSDK() {
    }

    /** Test hook: signs a Naver user in with this access token. */
    public synchronized void signIn(String accessToken) {
        this.accessToken = accessToken;
        this.tokenExpired = false;
    }

    /** Test hook: the signed-in user's token needs refreshing. */
    public synchronized void expireToken() {
        tokenExpired = true;
    }

    /** Test hook: back to NEED_INIT with nobody signed in. */
    public synchronized void reset() {
        clientId = null;
        accessToken = null;
        tokenExpired = false;
    }

    public synchronized void initialize(Context context, String clientId, String clientSecret, String clientName) {
        // Only the client id is kept here, and the secret and client name are ignored, unlike the
        // Naver SDK.
        this.clientId = clientId;
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        if (getState() == NidOAuthLoginState.NEED_INIT || getAccessToken() == null) {
            callback.onFailure(NOT_SIGNED_IN, "not signed in");
            return;
        }
        synchronized (this) {
            // Success only clears the expired flag and keeps the same token, while a Naver login
            // issues new tokens.
            tokenExpired = false;
        }
        callback.onSuccess();
    }

    public synchronized NidOAuthLoginState getState() {
        if (clientId == null) {
            return NidOAuthLoginState.NEED_INIT;
        }
        if (accessToken == null) {
            return NidOAuthLoginState.NEED_LOGIN;
        }
        return tokenExpired ? NidOAuthLoginState.NEED_REFRESH_TOKEN : NidOAuthLoginState.OK;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void logout() {
        accessToken = null;
        tokenExpired = false;
    }
}
