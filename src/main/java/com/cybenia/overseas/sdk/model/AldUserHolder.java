/*
 * Login outcome paired with AldUserData in SDKCallback.onLoginFinished: stateCode holds a state
 * code, with constants for success, cancel and failure (none for 1), and msg carries text.
 */
package com.cybenia.overseas.sdk.model;

public class AldUserHolder {

    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_CANCEL = 2;
    public static final int LOGIN_FAILED = 3;

    public int stateCode;
    public String msg;


    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
