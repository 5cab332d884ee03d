// Stand-in for the Naver Login SDK's OAuthLoginCallback: how a login call ended.
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
