/*
 * Shows the auto-login screen and, two seconds after it is built, signs the user back in without
 * input. It tries a remembered Google, Facebook or Naver sign-in first and falls back to the saved
 * account in the SDK session only if none of them applies. Every route ends in the inherited
 * handleLoginResponse, and the outcome goes to resultListener: success() one second after a good
 * login, failure() otherwise. The stopped flag, set by stop() or switchAccount, is what stops the
 * delayed start from logging in after the user has chosen to change account.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.login.SocialLoginManager;
import app.login.naver.NaverLoginManager;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.SdkManager;
import app.util.LogUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登陆弹窗
 */
public class AutoLoginDialog extends LoginFormBase {

    /**
     * Receives the final outcome. failure() runs on the UI thread for network and server errors,
     * and success() is posted to rootView after a one-second delay.
     */
    public LoginActivity.LoginResultListener resultListener;

    public View.OnClickListener clickListener;
    public Activity activity;

    /**
     * Read only by the delayed runnable in the constructor. Setting it before the two seconds pass
     * cancels the whole automatic attempt.
     */
    public boolean stopped;
    /**
     * Cancelled, when non-null, by both stop() and switchAccount.
     */
    public AsyncTask<Integer, Void, String> loginTask;

    /**
     * The layout name goes to LoginFormBase, which inflates rootView. bindViews must therefore run
     * after super(), because it looks views up in rootView.
     */
    public AutoLoginDialog(final Activity activity, View.OnClickListener clickListener,
                           LoginActivity.LoginResultListener resultListener) {
        super(activity, "ald_login_auto");
        this.clickListener = clickListener;
        this.resultListener = resultListener;
        this.activity = activity;

        bindViews(activity, clickListener);
        // The 2000 ms delay gives the user time to press "change account" first. That press
        // reaches switchAccount through clickListener and sets stopped.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // tryAutoLogin returns true whenever a third-party sign-in was found, even if
                    // it sent no request. So the saved-account login is reached only when no
                    // Google, Facebook or Naver sign-in exists.
                    if (!tryAutoLogin(activity)) {
                        if (SdkManager.getInstance().session != null) {
                            loginWithSavedAccount();
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * Fills the greeting and starts the loading animation. The greeting strings are read through
     * this.activity, so the field must be assigned before this is called, as the constructor does.
     */
    public final void bindViews(Activity activity, View.OnClickListener clickListener) {
        TextView tvName = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_auto_username", "id"));
        ImageView ivIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_auto_usericon", "id"));

        String hello = this.activity.getResources().getString(ResourceUtils.getResourceId(activity, "ald_hello", "string")) + "  ";
        String welcomeBack = "  " + this.activity.getResources().getString(ResourceUtils.getResourceId(activity, "ald_welcome_back", "string"));
        if (SdkManager.getInstance().session != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(hello + SdkManager.getInstance().session.userName + welcomeBack);
            // The colour span covers just the user name. With a greeting of length 5 and user name
            // "abc", it spans indices 5 to 8, exclusive at both ends.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#f28c37")), hello.length(),
                    hello.length() + SdkManager.getInstance().session.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvName.setText(style);
        } else {
            tvName.setText(hello + welcomeBack);
        }

        // The cast assumes the loading image's drawable is an AnimationDrawable. Any other
        // drawable makes this line throw a ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) rootView.findViewById(
                ResourceUtils.getResourceId(activity, "gowan_loading_img", "id"))).getDrawable();
        anim.start();

        TextView tvChangeAccount = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_auto_change_account", "id"));
        // Tag 1 is set before the shared clickListener is attached, so the handler receives a view
        // carrying tag 1 when this text is pressed.
        tvChangeAccount.setTag(1);
        tvChangeAccount.setOnClickListener(clickListener);
    }

    /**
     * 第三方自动登陆
     */
    public boolean tryAutoLogin(Activity activity) {
        //谷歌
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Google is checked first. A last-signed-in account short-circuits the Facebook and Naver
        // checks even if another provider is also signed in.
        if (account != null) {
            // SocialLoginManager.signedOut suppresses the request, yet the method still returns
            // true below. The constructor then does not fall back to the saved account either.
            if (!SocialLoginManager.signedOut) {
                loginWithThirdParty(this.activity, 3, account.getId(), account.getIdToken());
            }
            return true;
        }
        //facebook
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A Facebook token counts only when present and not expired. An expired token falls
        // through to the Naver check.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) { //已经登录了
            LogUtils.logObject("facebook已经登录了，无需重复登录：id" + accessToken.getUserId());
            //请求登录
            loginWithThirdParty(this.activity, 4, accessToken.getUserId(), accessToken.getToken());
            return true;
        }

        //naver
        if (NaverLoginManager.getInstance().isLoggedIn()) { // 이미 로그인 상태라면
            // A token that needs refreshing is refreshed first. The profile request then waits for
            // the onSuccess callback instead of using the stale token.
            if (NaverLoginManager.getInstance().needsTokenRefresh()) {
                // callbacks arrive through a dynamic proxy and are dispatched by method name
                NaverLoginManager.getInstance().refreshAccessToken(this.activity, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String detail;
                        String tag;
                        // Only onSuccess continues the login. onError and onFailure are logged
                        // with their integer code (args[0]) and text (args[1]), and any other
                        // method name is ignored by returning null.
                        switch (method.getName()) {
                            case "onError":
                                detail = "  i:" + ((Integer) args[0]).intValue() + "  s:" + args[1];
                                tag = "NaverAutoLogin onError";
                                break;
                            case "onSuccess":
                                LogUtils.logObject("NaverAutoLogin onSuccess");
                                requestNaverUserInfo(activity, NaverLoginManager.getInstance().getAccessToken());
                                return null;
                            case "onFailure":
                                detail = "  i:" + ((Integer) args[0]).intValue() + "  s:" + args[1];
                                tag = "NaverAutoLogin onFailure";
                                break;
                            default:
                                return null;
                        }
                        LogUtils.logWithTag(detail, tag);
                        return null;
                    }
                });
            } else {
                // A token that is still fresh goes straight to the profile lookup with the current
                // access token.
                requestNaverUserInfo(activity, NaverLoginManager.getInstance().getAccessToken());
            }
            // True is returned as soon as a Naver request is started, before its result is known.
            return true;
        }
        // False tells the constructor that no third-party sign-in exists, so it may try the saved
        // account.
        return false;
    }

    /**
     * 第三方登陆
     */
    public void loginWithThirdParty(final Activity activity, final int loginType, String thirdId, String thirdToken) {
        // The login type passed in (3 Google, 4 Facebook, 7 Naver) travels to the server and on
        // into handleLoginResponse, which uses it for the open type and the register event.
        ApiClient.getInstance(activity).requestLoginDefault(loginType, thirdId, thirdToken, new JsonCallback() {
            @Override
            public void onFinish(final String response) {
                // An empty body is treated as a network failure. The toast and failure() are moved
                // to the UI thread because onFinish is not assumed to run there.
                if (TextUtils.isEmpty(response)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "網絡異常，請檢查");
                            resultListener.failure();
                        }
                    });
                } else {
                    LogUtils.logObject("第三方登录：" + response);
                    try {
                        JSONObject jResult = new JSONObject(response);
                        int code = jResult.optInt("code");
                        if (code == 0) {
                            // SocialLoginManager.loginBlocked is set to true only after a
                            // successful Google login (type 3) and cleared for every other type.
                            if (loginType == 3) {
                                SocialLoginManager.loginBlocked = true;
                            } else {
                                SocialLoginManager.loginBlocked = false;
                            }
                            // Null username and password are passed because a third-party login
                            // has no account credentials to save. When this returns false, it has
                            // already shown its own toast and resultListener is not called here.
                            boolean success = handleLoginResponse(loginType, true, null, null, response, clickListener);
                            if (success) {
                                // Success is reported one second later, posted on rootView, so the
                                // result screen does not close at once.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultListener.success();
                                    }
                                }, 1000);
                            }
                        } else {
                            // A non-zero code shows the server's msg text and reports failure on
                            // the UI thread.
                            final String msg = jResult.optString("msg");
                            activity.runOnUiThread(() -> {
                                ToastUtils.show(activity, msg);
                                resultListener.failure();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultListener.failure();
                    }
                }
            }
        });
    }

    /**
     * Looks up the Naver profile so the Naver user id, not the token alone, can be sent to
     * loginWithThirdParty as type 7.
     */
    public final void requestNaverUserInfo(final Activity activity, String accessToken) {
        ApiClient.getInstance(activity).requestNaverProfile(accessToken, response -> {
            LogUtils.logObject("Naver获取userid：" + response);
            JSONObject jResult = new JSONObject(response);
            int code = jResult.optInt("code");
            String message = jResult.optString("message");
            // optString returns an empty string for a missing key, so message is never null here.
            // Only the exact text "success" together with code 0 continues.
            if (code == 0 && message.equals("success")) {
                // The profile is carried as JSON text inside the "response" field, so it is parsed
                // a second time.
                JSONObject jsonObject = new JSONObject(jResult.optString("response"));
                String userId = jsonObject.optString("id");
                jsonObject.optString("nickname");
                jsonObject.optString("profile_image");
                jsonObject.optString("age");
                jsonObject.optString("gender");
                jsonObject.optString("email");
                jsonObject.optString("mobile");
                jsonObject.optString("mobile_e164");
                jsonObject.optString("name");
                jsonObject.optString("birthday");
                jsonObject.optInt("birthyear");
                // The same Naver access token goes to the server alongside the id taken from the
                // profile.
                loginWithThirdParty(activity, 7, userId, accessToken);
            } else {
                // On a failed profile lookup only a toast is shown and resultListener is never
                // called.
                activity.runOnUiThread(() -> ToastUtils.show(activity, message));

            }
        });
    }

    /**
     * 帐号登陆
     */
    public void loginWithSavedAccount() {
        // Also checked here because session can be cleared by switchAccount during the two-second
        // delay.
        if (SdkManager.getInstance().session == null) {
            return;
        }
        LogUtils.logObject("自动登录");
        ApiClient.getInstance(activity).requestLoginByAccount(SdkManager.getInstance().session.userName, SdkManager.getInstance().session.password,
                new JsonCallback() {
                    @Override
                    public void onFinish(String response) {
                        // Type 6 marks a saved-account login. The saved credentials are passed so
                        // handleLoginResponse can store them again.
                        boolean success = handleLoginResponse(6, true, SdkManager.getInstance().session.userName, SdkManager.getInstance().session.password,
                                response, clickListener);
                        if (!success) {
                            LogUtils.logObject("onPostExecute");
                            // On failure, loginBlocked is cleared and switchAccount wipes the
                            // session, so the next screen starts with no saved account.
                            SocialLoginManager.loginBlocked = false;
                            switchAccount(activity);
                            resultListener.failure();
                        } else {
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resultListener.success();
                                }
                            }, 1000);
                        }
                    }
                });
    }

    /**
     * 切换帐号
     */
    public void switchAccount(Activity activity) {
        LogUtils.logObject("切换帐号");
        // stopped is set before anything else so a still-pending delayed start does nothing.
        stopped = true;
        SocialLoginManager.getInstance().logout();
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        // ready and session are cleared before clearLoginState so no later code sees the old user
        // as logged in.
        SdkManager.getInstance().ready = false;
        SdkManager.getInstance().session = null;

        SdkManager.getInstance().clearLoginState(activity);
        // A throwaway view tagged 11 is clicked in code. The shared clickListener receives it the
        // same way it would receive a real press, which is how the account-change screen is
        // requested.
        View view = new View(activity);
        view.setTag(11);
        view.setOnClickListener(this.clickListener);
        view.performClick();
    }

    /**
     * Stops any automatic login that has not started yet and cancels loginTask if one is set.
     * Requests already sent are not cancelled.
     */
    public void stop() {
        stopped = true;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }
}
