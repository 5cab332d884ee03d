// Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and token. Nobody is signed
// in until a test sets a current token (setCurrentAccessToken(new AccessToken(...))).
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    /** Test hook: a token for userId, valid until expiresAtMillis (System.currentTimeMillis time). */
    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Signs that token's user in; null signs out. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
