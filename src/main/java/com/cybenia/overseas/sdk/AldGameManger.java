package com.cybenia.overseas.sdk;

import app.util.LogUtils;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybenia.overseas.sdk.model.AldUserData;
import com.cybenia.overseas.sdk.model.AldUserHolder;
import com.cybenia.overseas.sdk.model.OrderInfo;
import com.cybenia.overseas.sdk.model.ProductDetails;
import com.cybenia.overseas.sdk.model.RoleData;

import java.util.List;

public class AldGameManger {
    public GameSdkImpl impl;
    public static final String VERSION_NAME = "1.0.0";
    public static AldGameManger instance;
    public Activity mActivity;

    public static class InstanceHolder {
        public static final AldGameManger instance = new AldGameManger();

        public static AldGameManger getInstance4() {
            return instance;
        }
    }

    public static final AldGameManger getInstance() {
        LogUtils.logObject((Object) "AldGameManger getInstance() ");
        if (InstanceHolder.getInstance4().impl == null) {
            InstanceHolder.getInstance4().impl = GameSdkImpl.getInstance();
        }
        return InstanceHolder.getInstance4();
    }

    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(AldUserData userData, AldUserHolder userHolder);

        void onLogout();

        void onExit(boolean exit);

        void onPayFinished(boolean success);

        void headPortrait(Uri uri);
    }

    public interface ProductDetailsCallback {
        void onSuccess(List<ProductDetails> productDetails);

        void onError(int code, String message);
    }


    public String getUid() {
        if (SdkManager.getInstance().session == null) {
            return "";
        }
        return "" + SdkManager.getInstance().session.sessionId;
    }


    public void init(Activity activity, SDKCallback sdkCallback) {
        LogUtils.logObject((Object) "AldGameManger init() ");
        this.mActivity = activity;
        this.impl.init(activity, activity.getRequestedOrientation() == 0, sdkCallback);
    }

    public void applicationOnCreate(Application application) {
        LogUtils.logObject((Object) "AldGameManger applicationOnCreate() ");
        this.impl.initApplication(application);
    }

    public void login(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger login() ");
        this.impl.showLoginView(activity);
    }

    public void reLogin(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger reLogin() ");
        this.impl.showLoginPage(activity);
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        LogUtils.logObject((Object) ("AldGameManger pay() " + orderInfo.toString()));
        this.impl.showChargeView(activity, orderInfo);
    }

    public void roleLevelUp(Activity activity, RoleData roleData) {
        LogUtils.logObject((Object) "AldGameManger roleLevelUp() ");
        this.impl.reportLevelUp(activity, roleData);
    }

    public void roleCreate(Activity activity, RoleData roleData) {
        LogUtils.logObject((Object) "AldGameManger roleCreate() ");
        this.impl.reportRoleCreate(activity, roleData);
    }

    public void roleLogin(Activity activity, RoleData roleData) {
        LogUtils.logObject((Object) "AldGameManger roleLogin() ");
        this.impl.reportRoleLogin(activity, roleData);
    }

    public void exit(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger exit() ");
        this.impl.showExitDialog(activity);
    }

    public void onDestroy(Context context) {
        LogUtils.logObject((Object) "AldGameManger onDestroy() ");
        this.impl.release(context);
    }

    public void logout(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger logout() ");
        this.impl.logoutOnUiThread(activity);
    }

    public void launchReviewFlow(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger launchReviewFlow() ");
        this.impl.launchReviewFlow(activity);
    }

    public void productDetails(ProductDetailsCallback productDetailsCallback) {
        LogUtils.logObject((Object) "AldGameManger getRegionalProductPriceInfo() ");
        this.impl.queryProducts(productDetailsCallback);
    }

    public void onPause(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger onPause() ");
        this.impl.resetFloatWindow(activity);
    }

    public void onStart(Context context) {
        LogUtils.logObject((Object) "AldGameManger onStart() ");
        this.impl.onStart(context);
    }

    public void onResume(Activity activity) {
        LogUtils.logObject((Object) "AldGameManger onResume() ");
        this.impl.onResume(activity);
    }

    public void onStop(Context context) {
        LogUtils.logObject((Object) "AldGameManger onStop() ");
        this.impl.hideFloatWindow(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logObject((Object) "AldGameManger onActivityResult() ");
        this.impl.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.impl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logObject((Object) "AldGameManger onRequestPermissionsResult() ");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.logObject((Object) ("AldGameManger onWindowFocusChanged() " + hasFocus));
        this.impl.updateFloatWindow(hasFocus);
    }

    public void headPortrait() {
        LogUtils.logObject((Object) "AldGameManger headPortrait() ");
        this.impl.openPhotoPicker();
    }

    public void trackEvent(Context context, String eventName, String eventParams) {
        LogUtils.logObject((Object) "AldGameManger trackEvent() ");
        this.impl.trackEvent(context, eventName, eventParams);
    }

}
