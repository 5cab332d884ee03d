// Stand-in for the Naver Login SDK's NidOAuthLoginState: the login states the code compares.
package com.navercorp.nid.oauth;

public enum NidOAuthLoginState {
    OK, NEED_LOGIN, NEED_INIT, NEED_REFRESH_TOKEN
}
