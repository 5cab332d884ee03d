/*
 * Holds process-wide SDK state: the cached init result, the server config, the current session and
 * role, and the SDK callback. getInitData asks ApiClient to initialise; on a code 0 reply it
 * decrypts the payload into SdkConfig, marks the manager initialized, saves the raw reply and
 * reports success. initSession takes the newest stored session or builds one from a saved login
 * record, and clearLoginState drops the signed-in state. Only loadInitResult is synchronized;
 * every other field is read and written without locking.
 */
package app.sdk.core;

import app.util.ResourceUtils;
import app.dialog.EnvironmentSettingDialog;
import app.model.ApiResult;
import app.model.LoginRecord;
import app.model.RawPayload;
import app.model.SdkConfig;
import app.pay.order.OrderManager;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.storage.SessionStore;
import app.floatview.FloatBallManager;
import app.util.DialogUtils;
import app.util.LogUtils;
import app.util.SdkUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.model.RoleData;
import com.cybenia.overseas.sdk.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    public SdkConfig config;
    public boolean initialized = false;
    public boolean ready = false;
    public ApiResult initResult;

    public RoleData roleData;
    public Session session = null;

    public SdkManager() {
    }

    /**
     * INSTANCE is built when this nested class is first initialised, on the first getInstance
     * call. The public constructor can still make separate instances that do not share this state.
     */
    public static class InstanceHolder {
        public static final SdkManager INSTANCE = new SdkManager();

        public static SdkManager getInstance() {
            return INSTANCE;
        }
    }

    public static SdkManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Synchronized so concurrent callers parse at most once. An unparsable reply or a nonzero code
     * leaves initResult null, so the next call tries again.
     */
    public synchronized ApiResult loadInitResult(Activity activity) {
        if (initResult == null) {
            String result = SdkUtils.loadInitJson(activity);
            initResult = ApiResult.parse(result);
            if (initResult == null || initResult.getCode() != 0) {
                initResult = null;
                return null;
            }

            showOrientationDialog(activity, initResult.getMeta());
        }
        return initResult;
    }

    public final void showOrientationDialog(Activity activity, RawPayload meta) {
        if (meta == null) return;
        int oritentation = activity.getResources().getConfiguration().orientation;
        boolean portrait = (oritentation == Configuration.ORIENTATION_PORTRAIT);
        if (portrait) {
            meta.getMessage();
            throw null;
        }
        meta.getDetail();
        throw null;
    }

    /**
     * Set only when showLoading is true, and dismissed in the init callback under the same flag.
     */
    public Dialog loadingDialog;

    public void initSession(Context context) {
        SessionStore sessionDb = SessionStore.getInstance(context);
        // A session already in memory wins; stored data is read only when none is set.
        if (session == null) {
            Session[] sessions = sessionDb.getSessions();
            if (sessions != null && sessions.length > 0) {
                // getSessions orders rows by last_login_time descending, so index 0 is the most
                // recently saved session.
                session = sessions[0];
            } else {
                // The fallback copies only the name and password, so sessionId keeps its default.
                LoginRecord record = SdkUtils.readLoginRecord(context);
                if (record != null) {

                    session = new Session();
                    session.userName = record.getUserName();
                    session.password = record.getUserPassword();
                }
                // saveSession ignores a null session, so when no login record exists nothing is
                // written.
                sessionDb.saveSession(session);
            }
        } else {
            LogUtils.logObject("init no user");
        }
    }

    /**
     * showLoading both shows a waiting dialog and, on success, opens the login view. The callback
     * is stored in sdkCallback before the request starts.
     */
    public void getInitData(final boolean showLoading, final Activity activity, final AldGameManger.SDKCallback callback) {
        LogUtils.logObject("getInitData +islogin=" + showLoading);
        sdkCallback = callback;

        if (showLoading) {
            loadingDialog = DialogUtils.showLoadingDialog(activity, activity.getResources()
                    .getString(ResourceUtils.getResourceId(activity, "ald_request", "string")), false);
        }
        ApiClient.getInstance(activity).initSdk(activity, new JsonCallback() {
            @Override
            public void onFinish(String result) {

                if (showLoading) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // Any msg other than "success" shows a toast and the environment dialog
                    // whatever the code is, so code 0 with msg "ok" shows both and still
                    // initialises.
                    if (!object.isNull("msg") && !object.optString("msg").equals("success")) {
                        activity.runOnUiThread(() -> ToastUtils.show(activity, object.optString("msg")));

                        EnvironmentSettingDialog environmentSettingDialog = new EnvironmentSettingDialog(activity);
                        environmentSettingDialog.show();
                    }

                    // Only code 0 fills config, sets initialized and calls onInitFinished. Other
                    // codes never call the callback; a JSON error calls it with false.
                    if (code == 0) {
                        if (showLoading) {
                            GameSdkImpl.getInstance().showLoginView(activity);
                        }
                        OrderManager.resumePendingOrders(activity);
                        // code and msg come from the outer reply; config values come only from the
                        // decrypted payload.
                        JSONObject data = new JSONObject(ApiClient.getInstance(activity).decryptResponse(result));
                        // config is reused across calls, so values the new reply does not set keep
                        // their old ones.
                        if (config == null) {
                            config = new SdkConfig();
                        }
                        JSONObject shareJson = data.optJSONObject("share");
                        if (shareJson != null) {
                            config.shareUrl = shareJson.optString("share_url");
                            config.shareImageUrl = shareJson.optString("share_image");
                            config.invitation = shareJson.optString("invitation");
                            config.fansUrl = shareJson.optString("fans_url");
                        }
                        JSONObject cfgJson = data.optJSONObject("cfg");
                        if (cfgJson != null) {
                            // Update fields are set only when all three keys are present and
                            // update_level is nonzero; update_url is read only for update_way 1,
                            // so with update_way 0 an earlier URL stays.
                            if (!cfgJson.isNull("update_level") && !cfgJson.isNull("update_way")
                                    && !cfgJson.isNull("update_msg") && cfgJson.optInt("update_level") != 0) {
                                config.updateLevel = cfgJson.optInt("update_level");
                                config.updateWay = cfgJson.optInt("update_way");
                                if (config.updateWay == 1) {
                                    config.updateUrl = cfgJson.optString("update_url");
                                }
                                config.updateMessage = cfgJson.optString("update_msg");
                            }
                            // Each flag is true only for the value 1; a missing key or any other
                            // number gives false.
                            config.showFloatView = cfgJson.optInt("show_float_view") == 1;
                            config.logDebug = cfgJson.optInt("log_debug") == 1;
                            config.sandBoxMode = cfgJson.optInt("sand_box_mode") == 1;
                            config.cutPay = cfgJson.optInt("cut_pay") == 1;
                            config.advertSwitch = cfgJson.optString("report_type");
                            // Payment types are read only when cut_pay is 1; each enabled flag is
                            // set to true for a present key but never reset to false here.
                            if (!cfgJson.isNull("pay_types") && cfgJson.optJSONObject("pay_types") != null) {
                                if (config.cutPay) {
                                    config.payTypes = cfgJson.optJSONObject("pay_types");
                                    if (!config.payTypes.isNull("my_card")) {
                                        config.myCardPayEnabled = true;
                                    }

                                    if (!config.payTypes.isNull("chinag_on")) {
                                        config.unionPayOnlineEnabled = true;
                                    }

                                    if (!config.payTypes.isNull("chinag_ewm")) {
                                        config.unionPayQrCodeEnabled = true;
                                    }
                                    if (!config.payTypes.isNull("go_game")) {
                                        config.webPayEnabled = true;
                                    }
                                }
                            }
                        }

                        if (!data.isNull("switch_cipher")) {
                            config.username = data.optString("switch_cipher");
                        }
                        // Set before the reply is saved and the callback runs, so the callback
                        // already sees the manager as initialized.
                        initialized = true;

                        SdkUtils.saveInitResult(activity, result);
                        callback.onInitFinished(true);

                        LogUtils.logObject("initResultInfo.showFloatView " + config.showFloatView);
                        // The float ball is removed when the server disables it.
                        if (!config.showFloatView) {
                            FloatBallManager.getInstance().removeFlyingBall();
                        }
                        LogUtils.logObject(config.logDebug);
                        LogUtils.logObject("初始化信息：" + data.toString());

                    }
                } catch (JSONException e) {
                    // A JSON error anywhere in the reply or in the decrypted payload reports
                    // false.
                    e.printStackTrace();
                    callback.onInitFinished(false);
                }
            }
        });
    }

    /**
     * Replaced on every getInitData call.
     */
    public AldGameManger.SDKCallback sdkCallback;

    /**
     * Forgets the account that was signed in: not ready, no session, no role. Stored accounts
     * stay, so the login forms can still offer them.
     */
    public void clearLoginState(Activity activity) {
        ready = false;
        session = null;
        roleData = null;
    }
}
