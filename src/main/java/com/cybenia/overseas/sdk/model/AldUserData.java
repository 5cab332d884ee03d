/*
 * A mutable data holder. Every field is public and also has a setter, and all start as null or 0
 * until they are set.
 */
package com.cybenia.overseas.sdk.model;

/**
 * The login result handed to the game: who logged in, the server's sign and timestamp for that
 * login, and how (0 account, 3 Google, 4 Facebook, 7 Naver).
 */
public class AldUserData {

    public String userId;
    public String userName;
    /**
     * Passed on as given; nothing in this class checks it.
     */
    public String sign;
    /**
     * Kept as text, not parsed into a number.
     */
    public String timestamp;
    public int openType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
