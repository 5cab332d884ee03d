/*
 * A single shared instance that the game calls for its SDK work. It sets up application-level
 * analytics, then the activity-level services: review, API client, billing, social login, init
 * data and activation. After that it routes login, logout, payments, product queries, role
 * reports, sharing and the float ball to helper managers. Most session state (ready, session,
 * config, roleData, initialized) lives on SdkManager's singleton, which these methods read and
 * clear. init must run before the rest, because it stores gameActivity and sdkCallback, which many
 * methods dereference. Server replies arrive through JsonCallback: each reply's "code" is checked
 * first, then the body is decrypted by ApiClient and read.
 */
package app.sdk.core;

import app.util.ResourceUtils;
import app.crypto.AesCipher;
import app.device.AppMetaData;
import app.dialog.TipsDialog;
import app.executor.TaskRunner;
import app.floatview.FloatBallManager;
import app.model.Switcher;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.callback.ObjectCallback;
import app.sdk.config.SdkConstants;
import app.activation.ActivationManager;
import app.advert.AdvertManager;
import app.pay.billing.BillingManager;
import app.pay.billing.OneStoreHelper;
import app.review.GoogleReviewManager;
import app.login.SocialLoginManager;
import app.util.DialogUtils;
import app.util.LogUtils;
import app.activation.ActivationStore;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cybenia.overseas.sdk.AldApplication;
import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.ExtendCallBack;
import com.cybenia.overseas.sdk.model.AldUserData;
import com.cybenia.overseas.sdk.model.AldUserHolder;
import com.cybenia.overseas.sdk.model.OrderInfo;
import com.cybenia.overseas.sdk.model.ProductDetails;
import com.cybenia.overseas.sdk.model.RoleData;
import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;
import com.cybenia.overseas.sdk.view.activity.CameraAndPhotoSelector;
import com.cybenia.overseas.sdk.view.activity.LoginActivity;
import com.cybenia.overseas.sdk.view.activity.WebPayActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach it through getInstance, which returns the one instance held by InstanceHolder. Its
 * fields are public and are written from UI code and from network callbacks.
 */
public class GameSdkImpl {
    /**
     * Assigned in this class only by init, which decrypts SdkConstants.keyOne into it. It stays
     * null until init has run.
     */
    public static String baseUrl;
    /**
     * Created in initApplication and enabled according to AppMetaData.isDebugEnabled. It is null
     * before that call.
     */
    public Switcher statsReporter;
    /**
     * 是否刷新登陆页面
     */
    public boolean loginPending = false;
    /**
     * Stored by init; receives the head-portrait URI, pay results and the exit choice. The logout
     * path instead calls SdkManager's sdkCallback.
     */
    public AldGameManger.SDKCallback sdkCallback;
    /**
     * Set by init. It is used for string lookups, for the photo picker, for the float ball and as
     * the activity passed to createOrder from showChargeView.
     */
    public Activity gameActivity;
    /**
     * Holds the latest decrypted product array from queryProducts. The billing listener reads this
     * field again once the SKU query returns.
     */
    public JSONArray productList;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads InstanceHolder.
     * Every message, whatever its content, runs the UI logout and then notifies onLogout.
     */
    public Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logoutOnUiThread(gameActivity);
            SdkManager.getInstance().sdkCallback.onLogout();
        }
    };

    public static GameSdkImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    public void scheduleLogout() {
        // Each call queues another message, so two calls within 500 ms run the logout twice.
        logoutHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever the request code, so
        // social login results are handled before the photo case below is checked.
        SocialLoginManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 拍照/选图返回
            case CameraAndPhotoSelector.CAMERA_AND_PHOTO_SELECTOR_CODE:
                // Returns without calling back when the picker gave no "ALD_Uri" parcelable, so
                // headPortrait only ever receives a non-null URI.
                if (data == null || data.getExtras() == null || data.getExtras().getParcelable("ALD_Uri") == null) {
                    return;
                }
                Uri uri = data.getExtras().getParcelable("ALD_Uri");
                sdkCallback.headPortrait(uri);
                break;
        }

    }

    /**
     * Permission results are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void openFansPage(Activity activity, ExtendCallBack extendCallBack) {
        // An empty or null fansUrl shows a string that ResourceUtils resolves by name at runtime,
        // and stops. config must already be loaded.
        if (TextUtils.isEmpty(SdkManager.getInstance().config.fansUrl)) {
            ToastUtils.showToast(activity,
                    gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_content_null_again_login", "string")));
            return;
        }
        SocialLoginManager.getInstance().openFacebookPage(activity, SdkManager.getInstance().config.fansUrl, extendCallBack);
    }

    public void shareUrl(Activity activity, ExtendCallBack extendCallBack) {
        // Same guard as openFansPage, applied to shareUrl.
        if (TextUtils.isEmpty(SdkManager.getInstance().config.shareUrl)) {
            ToastUtils.showToast(activity,
                    gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_content_null_again_login", "string")));
            return;
        }
        SocialLoginManager.getInstance().shareContent(activity, SdkManager.getInstance().config.shareUrl, extendCallBack);
    }

    /**
     * 创建订单去支付
     */
    public final void createOrder(Activity activity, final OrderInfo orderInfo) {
        String tips = gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_request", "string"));
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, tips, false);
        // Appending "" turns the numeric session id into the string the request expects.
        ApiClient.getInstance(activity).requestOrderCreate(SdkManager.getInstance().session.sessionId + "", orderInfo, "goole", new JsonCallback() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                // An empty reply is treated as a network failure and gets the generic retry toast.
                if (json.equals("")) {
                    ToastUtils.showToast(activity,
                            activity.getResources().getString(ResourceUtils.getResourceId(activity, "ald_network_error_try", "string")));
                    return;
                }
                LogUtils.logObject("下单返回：" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    // Any nonzero code shows the server's msg text, and no purchase starts.
                    if (code != 0) {
                        ToastUtils.showToast(activity, jsonObject.optString("msg"));
                        return;
                    }
                    // The report gets the outer, still-encrypted reply object, before
                    // decryptResponse runs.
                    AdvertManager.getInstance().report(activity, AdvertStatusEnum.SDK_CREATE_ORDER, jsonObject);
                    // The envelope is replaced by its decrypted payload, a JSON object carrying
                    // order_id, amount_pay and channel_product_id.
                    json = ApiClient.getInstance(activity).decryptResponse(json);
                    JSONObject object = new JSONObject(json);
                    final String orderId = object.optString("order_id");
                    final String amountPay = object.optString("amount_pay");
                    final String productId = object.optString("channel_product_id");
                    //保存到本地
                    ActivationStore.putString(AldApplication.getAppContext(), productId, amountPay);
                    // The purchase is started on the activity's UI thread, because the reply
                    // callback's thread is not assumed to be that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BillingManager.getInstance3().launchPurchase(orderId, amountPay, productId);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(activity,
                            activity.getResources().getString(ResourceUtils.getResourceId(activity, "ald_network_error_try", "string")));
                }
            }
        });
    }

    /**
     * 角色升级上报
     */
    public void reportLevelUp(Activity activity, RoleData roleData) {
        LogUtils.logObject("****角色升級统计**");
        LogUtils.logObject(roleData.toString());
        if (SdkManager.getInstance().session == null) return;
        if (roleData != null)
            SdkManager.getInstance().roleData = roleData;
        ApiClient.getInstance(activity).reportRoleLevel(SdkManager.getInstance().session.sessionId + "", roleData);
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, null);
    }

    /**
     * 显示悬浮窗口
     */
    public void showFloatWindow(Activity activity, boolean isLogin) {
        LogUtils.logObject("isShowFloatWindow()" + " isShow-" + isLogin + " AldGameService.getInstance().mSession == null-" + (SdkManager.getInstance().session == null));
        // When ready is true, config must be non-null; it is dereferenced without a check. isLogin
        // true shows the full ball with errors only logged, and false calls hideBall.
        if (!SdkManager.getInstance().ready || SdkManager.getInstance().session == null) {
            LogUtils.logObject("isShowFloatWindow() return;");
            return;
        }

        // With the float view turned off in config, the call also skips hiding.
        if (!SdkManager.getInstance().config.showFloatView) {
            return;
        }

        if (isLogin) {
            try {
                FloatBallManager.getInstance().showFullBall(activity);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logObject("isShowFloatWindow Exception" + e.getMessage());
            }

        } else {
            FloatBallManager.getInstance().hideBall();
        }
    }

    /**
     * SDK初始化
     */
    public void init(Activity activity, boolean landscape, final AldGameManger.SDKCallback sdkCallback) {

        //初始化rate
        GoogleReviewManager.getInstance().initialize(activity);

        // createOrder, showExitDialog, openPhotoPicker and the float ball read these two fields,
        // so init must come before them.
        gameActivity = activity;
        this.sdkCallback = sdkCallback;

        //初始化接口
        ApiClient.getInstance(activity);

        // This cipher is used only to unpack the base URL constant below.
        AesCipher cipher = new AesCipher();

        //连接谷歌支付
        BillingManager.getInstance3().startBilling();

        // The static baseUrl is set before getInitData and initLogin are called, so reads
        // during those calls see it.
        baseUrl = cipher.decryptPacked(SdkConstants.keyOne);

        SocialLoginManager.getInstance().initLogin(activity);

        //请求接口
        SdkManager.getInstance().getInitData(false, activity, sdkCallback);
        //激活游戏
        ActivationManager.getInstance(activity).checkActivation();
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.SDK_INIT, null);
    }

    /*=========================================================================================*/

    /**
     * 在Application中初始化方法
     */
    public void initApplication(Application app) {
        // Runs from the Application, independently of init: it sets up the debug switch and the
        // Facebook SDK with app-event activation, then reports APPLICATION_INIT with the
        // application context.
        this.statsReporter = new Switcher();

        this.statsReporter.setEnabled(AppMetaData.isDebugEnabled(app));
        FacebookSdk.sdkInitialize(app);
        AppEventsLogger.activateApp(app);

        AdvertManager.getInstance().report(app, AdvertStatusEnum.APPLICATION_INIT, null);
    }

    /**
     * 释放资源
     */
    public void release(Context context) {
        // Clearing ready and session makes showFloatWindow, showChargeView and the role reports
        // return early afterwards.
        SdkManager.getInstance().ready = false;
        SdkManager.getInstance().session = null;

        //谷歌支付销毁
        BillingManager.getInstance3().release();
        //onestore支付销毁
        OneStoreHelper.onDestroy();
        FloatBallManager.getInstance().removeFlyingBall();
        // The null token removes every pending message, so a delayed logout queued by
        // scheduleLogout cannot fire after release. The handler is then dropped, so scheduleLogout
        // must not be called after release.
        logoutHandler.removeCallbacksAndMessages(null);
        logoutHandler = null;
    }

    /**
     * 事件上报
     */
    public void trackEvent(Context context, String name, String value) {
        // The name and value are passed unchanged to the advert manager.
        AdvertManager.getInstance().reportExtra(context, name, value);
    }

    /**
     * 查询产品列表
     */
    public void queryProducts(final AldGameManger.ProductDetailsCallback callback) {
        // Works in two stages. First the server's product list is fetched and decrypted. Then
        // Google Play Billing is asked for SKU details of those ids. The two results are joined
        // into ProductDetails, keyed by the game's cp_product_id.
        ApiClient.getInstance(AldApplication.getAppContext()).requestProductList(new JsonCallback() {
            @Override
            public void onFinish(String json) throws JSONException {
                // There is no empty-reply check here. An empty or malformed reply throws
                // JSONException out of onFinish, and callback is not invoked.
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code");

                // Any nonzero code is an error here, as in createOrder.
                if (code != 0) {
                    String msg = jsonObject.optString("msg");
                    callback.onError(code, msg);
                    return;
                }

                json = ApiClient.getInstance(AldApplication.getAppContext()).decryptResponse(json);

                // The decrypted body is a JSON array. Each entry carries product_id, the billing
                // id, and cp_product_id, the game's id.
                productList = new JSONArray(json);

                // The set drops duplicate ids, so each id is queried once. For example, entries a,
                // b, a become a query for a and b, in no fixed order.
                HashSet<String> skuList = new HashSet<>();
                for (int i = 0; i < productList.length(); i++) {
                    skuList.add(((JSONObject) productList.get(i)).optString("product_id"));
                }

                BillingManager.getInstance3().querySkuDetails(new ArrayList<>(skuList), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int billingResponseCode = billingResult.getResponseCode();
                        // On a non-OK billing code the callback gets onError with that code.
                        if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
                            callback.onError(billingResponseCode, billingResult.getDebugMessage());
                            return;
                        }

                        // Walks the server list in its own order. Each SKU whose id matches yields
                        // one ProductDetails. Server entries with no matching SKU are left out,
                        // and duplicate server entries yield duplicate details.
                        List<ProductDetails> products = new ArrayList<>();
                        for (int i = 0; i < productList.length(); i++) {
                            try {
                                JSONObject obj = (JSONObject) productList.get(i);
                                String productId = obj.optString("product_id");
                                String cpProductId = obj.optString("cp_product_id");
                                for (SkuDetails sku : skuDetailsList) {
                                    if (productId.equals(sku.getSku())) {
                                        ProductDetails pd = new ProductDetails();
                                        pd.setCurrencyCode(sku.getPriceCurrencyCode());
                                        pd.setProductId(cpProductId);

                                        // Keeps only digits, '.' and ',' from the formatted price.
                                        // For example, "US$1,299.00" becomes "1,299.00". The
                                        // currency itself comes from the currency code set above.
                                        StringBuffer sb = new StringBuffer();
                                        char c;
                                        for (char item : sku.getPrice().toCharArray()) {
                                            c = item;
                                            String s = String.valueOf(c);
                                            if ((".".equals(s) || ",".equals(s) || Character.isDigit(c))) {
                                                sb.append(c);
                                            }
                                        }
                                        pd.setCurrency(sb.toString());

                                        products.add(pd);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called even when no SKU matched, in which case the list is empty.
                        callback.onSuccess(products);
                    }
                });
            }
        });
    }

    public void notifyPayResult(boolean isSuccess) {
        // Forwards to the callback stored by init.
        sdkCallback.onPayFinished(isSuccess);
    }

    /**
     * Returns false only when updateLevel is 0; in that case no dialog is shown. Otherwise it
     * shows the update prompt and returns true, and showLoginView then stops, leaving the next
     * step to the dialog. updateWay chooses what the action button does, and updateLevel chooses
     * what cancel does.
     */
    public final boolean checkVersionUpdate(Activity context) {
        LogUtils.logObject("AldGameSdkImpl isUpdateVersion() updateLevel=" + SdkManager.getInstance().config.updateLevel);
        //控制更新级别
        final int updateLevel = SdkManager.getInstance().config.updateLevel;
        final int updateType = SdkManager.getInstance().config.updateWay;
        String msg = SdkManager.getInstance().config.updateMessage;
        final String url = SdkManager.getInstance().config.updateUrl;

        if (updateLevel == 0) {
            return false;
        }

        final TipsDialog tipsDialog = DialogUtils.showMessageDialog(context, "", msg, context.getResources().getString(ResourceUtils.getResourceId(context, "ald_update", "string")), context.getResources().getString(ResourceUtils.getResourceId(context, "ald_cancel", "string")));
        tipsDialog.setActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 goes to openAppStore, and type 1 opens updateUrl in a viewer only
                // when it is non-empty. Other types do nothing on the action button.
                if (updateType == 0) {
                    GameSdkImpl.getInstance().openAppStore(context, new ExtendCallBack() {
                        @Override
                        public void onSuccess(Object... objects) {

                        }

                        @Override
                        public void onFailed(Object... objects) {

                        }
                    });
                } else if (updateType == 1) {
                    if (!url.equals("") && !TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Level 2 is forced. Cancel reports LOGIN_FAILED with an empty AldUserData through
        // SdkManager's callback, then ends the process with System.exit(0).
        if (updateLevel == 2) {
            tipsDialog.setCancelListener(new TipsDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    AldUserHolder userHolder = new AldUserHolder();
                    userHolder.setStateCode(AldUserHolder.LOGIN_FAILED);
                    userHolder.setMsg("SDK需要更新");
                    SdkManager.getInstance().sdkCallback.onLoginFinished(new AldUserData(), userHolder);
                    System.exit(0);
                }
            });
        } else {
            // Any other nonzero level is optional. Cancel dismisses the dialog and continues to
            // the login activity.
            tipsDialog.setCancelListener(new TipsDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    tipsDialog.dismiss();
                    startLoginActivity(context);
                }
            });
        }

        return true;
    }

    /**
     * 打开应用商店页面
     */
    public void openAppStore(Activity activity, ExtendCallBack extendCallBack) {
        // Opening the store page is delegated to rateApp.
        SocialLoginManager.getInstance().rateApp(activity, extendCallBack);
    }

    public void showChargeView(final Activity activity, OrderInfo order_info) {
        // The config check comes first, because the webPayEnabled read below dereferences config.
        if (SdkManager.getInstance().config == null) {
            LogUtils.logObject("AldGameSdkImpl showChargeView() 初始化失败、未登录");
            return;
        }

        // A session id of 0 counts as not logged in, the same as a null session or ready being
        // false.
        if (SdkManager.getInstance().session == null || SdkManager.getInstance().session.sessionId == 0 || !SdkManager.getInstance().ready) {
            LogUtils.logObject("AldGameSdkImpl showChargeView() 初始化失败、未登录");
            return;
        }
        // The web pay activity is started without the order info. The native path uses
        // gameActivity rather than the activity that was passed in.
        if (SdkManager.getInstance().config.webPayEnabled) {
            activity.startActivity(new Intent(activity, WebPayActivity.class));
        } else {
            createOrder(gameActivity, order_info);
        }
    }

    /**
     * 角色创建统计
     */
    public void reportRoleCreate(Activity activity, RoleData roleData) {
        LogUtils.logObject("****角色创建统计**");
        LogUtils.logObject(roleData.toString());
        if (SdkManager.getInstance().session == null) return;
        if (roleData != null)
            SdkManager.getInstance().roleData = roleData;

        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_CREATE_ROLE, null);
        ApiClient.getInstance(activity).reportRoleCreate(SdkManager.getInstance().session.sessionId + "", roleData);
    }

    public void onStart(Context context) {
    }

    public void updateFloatWindow(boolean hasFocus) {
        if (hasFocus) {
            // A null config counts as float window enabled. hasFocus false does nothing.
            if (SdkManager.getInstance().config != null) {
                if (!SdkManager.getInstance().config.showFloatView) {
                    return;
                }
            }
            // The ball is created on gameActivity from init, not on an activity passed by the
            // caller.
            FloatBallManager.getInstance().createFlyingBall(gameActivity, true);
        }
    }

    // 打开拍照/选图页面，结果在onActivityResult中处理
    public void openPhotoPicker() {
        Intent intent = new Intent(gameActivity, CameraAndPhotoSelector.class);
        // The result arrives in gameActivity, which must pass it to onActivityResult here for
        // headPortrait to be called.
        gameActivity.startActivityForResult(intent, CameraAndPhotoSelector.CAMERA_AND_PHOTO_SELECTOR_CODE);
    }

    /**
     * Checks the share image URL, then runs ShareImageTask on TaskRunner. The task loads the image
     * through ApiClient and hands the loaded object to SocialLoginManager.shareContent.
     */
    public void shareImage(final Activity activity, final ExtendCallBack callBack) {
        if (TextUtils.isEmpty(SdkManager.getInstance().config.shareImageUrl)) {
            ToastUtils.showToast(activity, gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_content_null_again_login", "string")));
            return;
        }
        TaskRunner.getInstance().execute(new ShareImageTask(this, activity, callBack));
    }

    /**
     * A static nested class with explicit fields instead of an implicit outer reference. Its
     * callback keeps a reference to the task to reach those fields.
     */
    static class ShareImageTask implements Runnable {

        private final GameSdkImpl gameSdkImpl;
        private final Activity activity;
        private final ExtendCallBack callBack;

        ShareImageTask(GameSdkImpl gameSdkImpl, Activity activity, ExtendCallBack callBack) {
            this.gameSdkImpl = gameSdkImpl;
            this.activity = activity;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            // shareImageUrl is read again here, on the task thread, not at the time of the emptiness
            // check.
            ApiClient.getInstance(activity).loadImage(SdkManager.getInstance().config.shareImageUrl, new ShareImageCallback(this));
        }

        /**
         * A null object means the image did not load. In that case a toast resolved through
         * gameActivity is shown on the task's activity, and nothing is shared.
         */
        static class ShareImageCallback implements ObjectCallback {

            private final ShareImageTask task;

            ShareImageCallback(ShareImageTask task) {
                this.task = task;
            }

            @Override
            public void onFinish(Object object) {
                if (object == null) {
                    String msg = task.gameSdkImpl.gameActivity.getResources().getString(ResourceUtils.getResourceId(task.gameSdkImpl.gameActivity, "ald_image_info_error", "string"));
                    ToastUtils.showToast(task.activity, msg);
                    return;
                }
                SocialLoginManager.getInstance().shareContent(task.activity, object, task.callBack);
            }
        }
    }

    /**
     * Same guards as the other role reports. It uses the delayed login report, and the advert
     * report receives the role id.
     */
    public void reportRoleLogin(Activity activity, RoleData roleData) {
        LogUtils.logObject("****角色登录统计**");
        LogUtils.logObject(roleData.toString());
        if (SdkManager.getInstance().session == null) return;
        if (roleData != null)
            SdkManager.getInstance().roleData = roleData;

        ApiClient.getInstance(activity).reportRoleLoginDelayed(SdkManager.getInstance().session.sessionId + "", roleData);
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_LOGIN_ROLE, roleData.getRoleId());
    }

    public void hideFloatWindow(Context con) {
        // The context argument is not used. Resetting is left to FloatBallManager.
        FloatBallManager.getInstance().reset();
    }

    /**
     * 应用内评价
     */
    public void launchReviewFlow(Activity activity) {
        // Uses the review manager that init set up.
        GoogleReviewManager.getInstance().launchReview(activity);
    }

    /**
     * 系统的注销，也就是账号的切换
     */
    public void logoutOnUiThread(final Activity activity) {
        // The steps run on the UI thread. The ball is hidden before ready and session are cleared,
        // because showFloatWindow returns early without a session and the hide would then be
        // skipped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //2.悬浮球的隐藏
                showFloatWindow(activity, false);

                // 3.设置正在登陆
                loginPending = true;

                // 5.将状态归为未初始化
                SdkManager.getInstance().ready = false;
                // Once the session is null, the role reports and showChargeView return early until
                // a new session exists.
                SdkManager.getInstance().session = null;

                //6.注销登录
                SocialLoginManager.getInstance().logout();
            }
        });
    }

    public final void startLoginActivity(Activity activity) {
        // Clears ready before starting LoginActivity. Unlike showLoginPage, this launch sends no
        // "type" extra.
        SdkManager.getInstance().ready = false;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 退出账号的时候重置浮窗
     */
    public void resetFloatWindow(Activity activity) {
        // The hide only takes effect while ready is set and a session exists, because of
        // showFloatWindow's guards.
        activity.runOnUiThread(() -> showFloatWindow(activity, false));
    }

    /**
     * onResume
     */
    public void onResume(Activity activity) {
        LogUtils.logObject("onResume() AldGameService.getInstance().isLogin=" + SdkManager.getInstance().ready);
        // The ready flag chooses between show and hide. Billing purchases are refreshed and
        // OneStoreHelper is notified on every resume.
        activity.runOnUiThread(!SdkManager.getInstance().ready ? () -> showFloatWindow(activity, false) : () -> showFloatWindow(activity, true));
        BillingManager.getInstance3().refreshPurchases();
        OneStoreHelper.onResume();
    }

    public void showExitDialog(Activity context) {
        // The strings are resolved through gameActivity, while the dialog is shown on the passed
        // context. Neither button quits here: the choice is handed to sdkCallback.onExit.
        TipsDialog tipsDialog = DialogUtils.showMessageDialog(context,
                gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_exit_game_prompt", "string")),
                gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_you_sure_quit_game_now", "string")),
                gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_get_out_immediately", "string")),
                gameActivity.getResources().getString(ResourceUtils.getResourceId(gameActivity, "ald_for_the_time_being", "string")));
        tipsDialog.setActionListener(new TipsDialog.OnActionListener() {
            @Override
            public void onAction() {
                sdkCallback.onExit(true);
            }
        });
        tipsDialog.setCancelListener(new TipsDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                sdkCallback.onExit(false);
            }
        });
    }

    /*=========================================================================================*/

    /**
     * showLoginView
     */
    public void showLoginView(Activity context) {
        // Either relaunches the login page after a logout, or goes through init data and the
        // update check before starting login.
        LogUtils.logObject("showLoginView ");
        // 1.如果正在登陆
        if (loginPending) {
            showLoginPage(context);
        } else {
            // 2.没有在登陆，重置loginPending
            loginPending = false;

            // 3. 初始化成功
            if (SdkManager.getInstance().initialized && SdkManager.getInstance().loadInitResult(context) != null) {
                // When the prompt is shown, starting login is left to the dialog's cancel listener
                // for non-forced levels.
                if (checkVersionUpdate(context)) { // 4.判断是否有跟新版本
                    return;
                }
                startLoginActivity(gameActivity);
            } else { // 5. 初始化重新请求
                LogUtils.logObject("!AldGameService.isInit && AldGameService.getInitData(activity) == null");
                SdkManager.getInstance().getInitData(true, context, sdkCallback);
            }
        }
    }

    /**
     * 显示登陆页面
     */
    public void showLoginPage(Activity activity) {
        // 1. 登出了隐藏浮窗
        showFloatWindow(activity, false);
        // Runs the logout steps, then sets up a new session through SdkManager before opening the
        // login page.
        logoutOnUiThread(activity);

        //2.初始化session
        SdkManager.getInstance().initSession(activity);

        //3.跳转到登陆页面
        Intent mIntent = new Intent(activity, LoginActivity.class);
        // The "type" value 1 marks this launch, as opposed to startLoginActivity, which sends no
        // extra.
        mIntent.putExtra("type", 1);
        activity.startActivity(mIntent);

        //4.重置为false
        loginPending = false;
    }

    /*=========================================================================================*/

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialised. JVM class initialisation makes sure this
         * happens exactly once.
         */
        public static final GameSdkImpl instance = new GameSdkImpl();

        public static GameSdkImpl getInstance() {
            return instance;
        }
    }
}
