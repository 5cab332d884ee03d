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

    public void callFunctionWithParamsCallBack(Activity activity, int funcType, ExtendCallBack callBack, Object... params) {
        if (funcType == FuncType.SHARE_URL) {
            GameSdkImpl.getInstance().openPlatformCenter(activity,callBack);
        }
        if (funcType == FuncType.SHARE_IMG){
            GameSdkImpl.getInstance().uploadHeadPortrait(activity,callBack);
        }
        if (funcType == FuncType.FANSHOME){
            GameSdkImpl.getInstance().openUserCenter(activity,callBack);
        }
        if (funcType == FuncType.APPSTORE){
            GameSdkImpl.getInstance().openServiceCenter(activity,callBack);
        }
    }

    public boolean isFunctionSupported(int funcType) {
        return true;
    }
}
