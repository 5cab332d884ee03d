/*
 * Application subclass that prepares AppUtils, exposes itself through the static appContext, then
 * forwards process start to the AldGameManger singleton so the SDK sets up before any activity
 * calls init.
 */
package com.cybenia.overseas.sdk;

import app.sdk.core.impl.util.AppUtils;

import android.app.Application;
import android.content.Context;

public class AldApplication extends Application {
    public static Context appContext = null;

    public AldApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        appContext = this;
        AldGameManger.getInstance().applicationOnCreate(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
