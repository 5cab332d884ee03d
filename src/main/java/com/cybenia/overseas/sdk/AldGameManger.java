package com.cybenia.overseas.sdk;

import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;
import app.sdk.core.impl.util.log.Logger;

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
        Logger.log((Object) "AldGameManger getInstance() ");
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
        Logger.log((Object) "AldGameManger init() ");
        this.mActivity = activity;
        this.impl.init(activity, activity.getRequestedOrientation() == 0, sdkCallback);
    }

    public void applicationOnCreate(Application application) {
        Logger.log((Object) "AldGameManger applicationOnCreate() ");
        this.impl.initApplication(application);
    }

    public void login(Activity activity) {
        Logger.log((Object) "AldGameManger login() ");
        this.impl.showLoginView(activity);
    }

    public void reLogin(Activity activity) {
        Logger.log((Object) "AldGameManger reLogin() ");
        this.impl.showLoginPage(activity);
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        Logger.log((Object) ("AldGameManger pay() " + orderInfo.toString()));
        this.impl.showChargeView2(activity, orderInfo);
    }

    public void roleLevelUp(Activity activity, RoleData roleData) {
        Logger.log((Object) "AldGameManger roleLevelUp() ");
        this.impl.reportLevelUp(activity, roleData);
    }

    public void roleCreate(Activity activity, RoleData roleData) {
        Logger.log((Object) "AldGameManger roleCreate() ");
        this.impl.reportRoleCreate(activity, roleData);
    }

    public void roleLogin(Activity activity, RoleData roleData) {
        Logger.log((Object) "AldGameManger roleLogin() ");
        this.impl.reportRoleLogin(activity, roleData);
    }

    public void exit(Activity activity) {
        Logger.log((Object) "AldGameManger exit() ");
        this.impl.showExitDialog(activity);
    }

    public void onDestroy(Context context) {
        Logger.log((Object) "AldGameManger onDestroy() ");
        this.impl.release(context);
    }

    public void logout(Activity activity) {
        Logger.log((Object) "AldGameManger logout() ");
        this.impl.logoutOnUiThread(activity);
    }

    public void launchReviewFlow(Activity activity) {
        Logger.log((Object) "AldGameManger launchReviewFlow() ");
        this.impl.openUserAgreement(activity);
    }

    public void productDetails(ProductDetailsCallback productDetailsCallback) {
        Logger.log((Object) "AldGameManger getRegionalProductPriceInfo() ");
        this.impl.queryProducts(productDetailsCallback);
    }

    public void onPause(Activity activity) {
        Logger.log((Object) "AldGameManger onPause() ");
        this.impl.resetFloatWindow(activity);
    }

    public void onStart(Context context) {
        Logger.log((Object) "AldGameManger onStart() ");
        this.impl.onBackground(context);
    }

    public void onResume(Activity activity) {
        Logger.log((Object) "AldGameManger onResume() ");
        this.impl.onResume2(activity);
    }

    public void onStop(Context context) {
        Logger.log((Object) "AldGameManger onStop() ");
        this.impl.hideFloatWindow(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log((Object) "AldGameManger onActivityResult() ");
        this.impl.onActivityResult2(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.impl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log((Object) "AldGameManger onRequestPermissionsResult() ");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log((Object) ("AldGameManger onWindowFocusChanged() " + hasFocus));
        this.impl.updateFloatWindow(hasFocus);
    }

    public void headPortrait() {
        Logger.log((Object) "AldGameManger headPortrait() ");
        this.impl.openPhotoPicker();
    }

    public void trackEvent(Context context, String eventName, String eventParams) {
        Logger.log((Object) "AldGameManger trackEvent() ");
        this.impl.trackEvent(context, eventName, eventParams);
    }

}
