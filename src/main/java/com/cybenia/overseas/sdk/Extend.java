/*
 * Singleton dispatcher for extra SDK features: callFunctionWithParamsCallBack compares a FuncType
 * code with each constant and calls the matching GameSdkImpl share or open-page method, passing
 * the ExtendCallBack through for the result.
 */
package com.cybenia.overseas.sdk;

import app.sdk.core.GameSdkImpl;

import android.app.Activity;

public class Extend {

    public static Extend extend;

    public static Extend getInstance() {
        if (extend == null) {
            extend = new Extend();
        }
        return extend;
    }

    /**
     * The checks are independent ifs; a code with no branch, e.g. 102, does nothing and the
     * callback is never called. The params varargs are not read.
     */
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, ExtendCallBack callBack, Object... params) {
        if (funcType == FuncType.SHARE_URL) {
            GameSdkImpl.getInstance().shareUrl(activity,callBack);
        }
        if (funcType == FuncType.SHARE_IMG){
            GameSdkImpl.getInstance().shareImage(activity,callBack);
        }
        if (funcType == FuncType.FANSHOME){
            GameSdkImpl.getInstance().openFansPage(activity,callBack);
        }
        if (funcType == FuncType.APPSTORE){
            GameSdkImpl.getInstance().openAppStore(activity,callBack);
        }
    }

    /**
     * Returns true for every code, including ones the dispatcher above has no branch for.
     */
    public boolean isFunctionSupported(int funcType) {
        return true;
    }
}
