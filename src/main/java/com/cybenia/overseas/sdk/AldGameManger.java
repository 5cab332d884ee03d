/*
 * Thin facade over GameSdkImpl: each public method writes a log line and forwards its arguments to
 * the impl field, adding no logic of its own. The host is expected to call applicationOnCreate
 * from the Application, which AldApplication does, then init with an activity and an SDKCallback,
 * then login, pay and the role reports, and to forward its activity lifecycle and result callbacks
 * to the matching methods here. State shared across calls is the impl reference and the activity
 * kept by init; login results, payment results and product queries come back asynchronously
 * through the callback interfaces.
 */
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

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single AldGameManger,
     * only on first access, once.
     */
    public static class InstanceHolder {
        public static final AldGameManger instance = new AldGameManger();

        public static AldGameManger getInstance() {
            return instance;
        }
    }

    /**
     * Fills impl from GameSdkImpl.getInstance() the first time it is seen null; every method below
     * dereferences impl without a check, so it relies on the instance having been obtained through
     * here rather than straight from InstanceHolder.
     */
    public static final AldGameManger getInstance() {
        LogUtils.logObject("AldGameManger getInstance() ");
        if (InstanceHolder.getInstance().impl == null) {
            InstanceHolder.getInstance().impl = GameSdkImpl.getInstance();
        }
        return InstanceHolder.getInstance();
    }

    /**
     * Given to init and passed on to impl, which reports init, login, logout, exit, payment and
     * picked-photo results through it.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(AldUserData userData, AldUserHolder userHolder);

        void onLogout();

        void onExit(boolean exit);

        void onPayFinished(boolean success);

        void headPortrait(Uri uri);
    }

    /**
     * Receives the outcome of productDetails: a list of ProductDetails on success, or a code and
     * message on error.
     */
    public interface ProductDetailsCallback {
        void onSuccess(List<ProductDetails> productDetails);

        void onError(int code, String message);
    }


    /**
     * Returns "" when SdkManager has no session, else sessionId as decimal text, e.g. 1234 becomes
     * "1234"; a session whose id was never set gives "0".
     */
    public String getUid() {
        if (SdkManager.getInstance().session == null) {
            return "";
        }
        return "" + SdkManager.getInstance().session.sessionId;
    }


    /**
     * Keeps the activity in mActivity and tells impl whether it is landscape: requested
     * orientation 0 is SCREEN_ORIENTATION_LANDSCAPE, so only that exact value gives true, while
     * sensor or reverse landscape give false.
     */
    public void init(Activity activity, SDKCallback sdkCallback) {
        LogUtils.logObject("AldGameManger init() ");
        this.mActivity = activity;
        this.impl.init(activity, activity.getRequestedOrientation() == 0, sdkCallback);
    }

    /**
     * Called from AldApplication.onCreate, before any activity exists.
     */
    public void applicationOnCreate(Application application) {
        LogUtils.logObject("AldGameManger applicationOnCreate() ");
        this.impl.initApplication(application);
    }

    public void login(Activity activity) {
        LogUtils.logObject("AldGameManger login() ");
        this.impl.showLoginView(activity);
    }

    public void reLogin(Activity activity) {
        LogUtils.logObject("AldGameManger reLogin() ");
        this.impl.showLoginPage(activity);
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        // orderInfo.toString() runs first, so a null order throws here before impl is reached.
        LogUtils.logObject("AldGameManger pay() " + orderInfo.toString());
        this.impl.showChargeView(activity, orderInfo);
    }

    public void roleLevelUp(Activity activity, RoleData roleData) {
        LogUtils.logObject("AldGameManger roleLevelUp() ");
        this.impl.reportLevelUp(activity, roleData);
    }

    public void roleCreate(Activity activity, RoleData roleData) {
        LogUtils.logObject("AldGameManger roleCreate() ");
        this.impl.reportRoleCreate(activity, roleData);
    }

    public void roleLogin(Activity activity, RoleData roleData) {
        LogUtils.logObject("AldGameManger roleLogin() ");
        this.impl.reportRoleLogin(activity, roleData);
    }

    public void exit(Activity activity) {
        LogUtils.logObject("AldGameManger exit() ");
        this.impl.showExitDialog(activity);
    }

    public void onDestroy(Context context) {
        LogUtils.logObject("AldGameManger onDestroy() ");
        this.impl.release(context);
    }

    public void logout(Activity activity) {
        LogUtils.logObject("AldGameManger logout() ");
        this.impl.logoutOnUiThread(activity);
    }

    public void launchReviewFlow(Activity activity) {
        LogUtils.logObject("AldGameManger launchReviewFlow() ");
        this.impl.launchReviewFlow(activity);
    }

    /**
     * The log text names getRegionalProductPriceInfo, so search logs by that name for this call.
     */
    public void productDetails(ProductDetailsCallback productDetailsCallback) {
        LogUtils.logObject("AldGameManger getRegionalProductPriceInfo() ");
        this.impl.queryProducts(productDetailsCallback);
    }

    /**
     * Pause, stop and focus changes all drive the SDK's floating window: reset here, hidden in
     * onStop, updated in onWindowFocusChanged.
     */
    public void onPause(Activity activity) {
        LogUtils.logObject("AldGameManger onPause() ");
        this.impl.resetFloatWindow(activity);
    }

    public void onStart(Context context) {
        LogUtils.logObject("AldGameManger onStart() ");
        this.impl.onStart(context);
    }

    public void onResume(Activity activity) {
        LogUtils.logObject("AldGameManger onResume() ");
        this.impl.onResume(activity);
    }

    public void onStop(Context context) {
        LogUtils.logObject("AldGameManger onStop() ");
        this.impl.hideFloatWindow(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logObject("AldGameManger onActivityResult() ");
        this.impl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unlike the other methods it logs after delegating, so the line appears only if impl returns
     * normally.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.impl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logObject("AldGameManger onRequestPermissionsResult() ");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.logObject("AldGameManger onWindowFocusChanged() " + hasFocus);
        this.impl.updateFloatWindow(hasFocus);
    }

    public void headPortrait() {
        LogUtils.logObject("AldGameManger headPortrait() ");
        this.impl.openPhotoPicker();
    }

    public void trackEvent(Context context, String eventName, String eventParams) {
        LogUtils.logObject("AldGameManger trackEvent() ");
        this.impl.trackEvent(context, eventName, eventParams);
    }

}
