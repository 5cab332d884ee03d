/*
 * Base for the login and registration forms. It inflates the form layout into rootView, checks
 * user input and turns a server login reply into an SDK login. The validators each show a
 * localized toast and return false on the first failed rule. handleLoginResponse parses the reply,
 * decrypts the data when an encrypted "d" field is present, and passes it to
 * ApiClient.handleLoginResult, which fills the SdkManager session. It then reports advert events
 * and calls onLoginSuccess, which builds AldUserData and notifies sdkCallback. The
 * verification-code countdown lives in a static counter shared by every form instance.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.advert.AdvertManager;
import app.sdk.core.SdkManager;
import app.util.RegexUtils;
import app.util.GameVersionUtil;
import app.util.ToastUtils;
import app.login.SocialLoginManager;
import app.sdk.api.ApiClient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;
import com.cybenia.overseas.sdk.model.AldUserData;
import com.cybenia.overseas.sdk.model.AldUserHolder;
import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormBase {
    public static String loginData;
    public static String globalData;
    public static String codeSign;
    public static String codeTimeout;
    public static String newCodeTimeout;
    /**
     * Static, so every form and every running countdown reads and changes this same counter.
     * runCountdown resets it to 60 when it reaches zero.
     */
    public static int countdownSeconds = 60;
    public View rootView;

    /**
     * rootView is filled from the named layout resource.
     */
    public LoginFormBase(Activity activity, String layout) {
        initView(activity, layout);
    }

    /**
     * Builds an empty View instead of inflating a layout. Subclasses using this constructor get a
     * rootView with no children.
     */
    public LoginFormBase(Context act) {
        rootView = new View(act);
    }

    public static int getCountdown() {
        return countdownSeconds;
    }

    public static int setCountdown(int s) {
        countdownSeconds = s;
        return countdownSeconds;
    }

    /**
     * Post-decrement: it returns the value from before the change. At 60 it returns 60 and leaves
     * the counter at 59.
     */
    public static int decrementCountdown() {
        return countdownSeconds--;
    }

    /**
     * Decrypts the "d" field of the reply's data object. getJSONObject throws if "data" is missing
     * or is not an object.
     */
    public String decryptData(String response) throws JSONException {
        JSONObject jResult = new JSONObject(response);

        JSONObject jData = jResult.getJSONObject("data");
        String d = jData.optString("d");
        // ts
        String timeStamp = Base64Util.encodeToken(jData.optString("ts"));
        String key = ApiClient.buildKey(timeStamp + timeStamp);
        String decryptResult = CryptoFacade.decrypt(d, key);
        LogUtils.logObject("decrypt result: " + decryptResult);
        return decryptResult;
    }

    public final void notifyLoginFinished(int loginType, Context activity, View.OnClickListener onClick) {
        onLoginSuccess(activity, loginType, onClick);
    }

    /**
     * Builds the error toast from three parts: a network-error prefix when the response is empty,
     * a message chosen by login type, and ", " plus the server's msg.
     */
    public final void showLoginError(int loginType, Context activity, String responseString) {
        StringBuilder mBuilder = new StringBuilder();
        if (TextUtils.isEmpty(responseString)) {
            mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_network_error_try", "string")));
        }
        String msg = "";
        try {
            // An empty or non-JSON response makes the constructor throw. The exception is caught
            // and msg stays empty, so only the prefix and type message are shown.
            JSONObject response = new JSONObject(responseString == null ? "" : responseString);
            msg = ", " + response.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Types 0 to 6 each choose their own failure string. For any other type only the prefix
        // and msg are shown. Example: type 6 with {"msg":"x"} gives the auto-login-failed text
        // followed by ", x".
        switch (loginType) {
            case 0:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_login_failed", "string")));
                break;
            case 1:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_register_failed", "string")));
                break;
            case 2:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_login_failed", "string")));
                break;
            case 3:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_register_failed", "string")));
                break;
            case 4:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_real_name_failed", "string")));
                break;
            case 5:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_real_name_failed", "string")));
                break;
            case 6:
                mBuilder.append(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_auto_login_failed", "string")));
                break;
        }
        mBuilder.append(msg);
        ToastUtils.show(activity, mBuilder.toString());
    }

    /**
     * Shows the notice from the init result only when both the init result and its notice exist.
     */
    public void showNotice(Activity activity) {
        if (SdkManager.getInstance().initResult != null && SdkManager.getInstance().initResult.getNotice() != null) {
            String str = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_ok_i_know", "string"));
            SdkManager.getInstance().initResult.getNotice().show();
        }
    }

    /**
     * Runs only after handleLoginResponse has seen a non-null session. The null check here is a
     * second guard before sdkCallback is used.
     */
    public void onLoginSuccess(Context activity, int loginType, View.OnClickListener onClick) {
        if (SdkManager.getInstance().session != null) {
            AldUserData mUserData = new AldUserData();
            mUserData.setSign(SdkManager.getInstance().session.sign);
            mUserData.setTimestamp(SdkManager.getInstance().session.timestamp);
            mUserData.setUserId("" + SdkManager.getInstance().session.sessionId);
            mUserData.setUserName(SdkManager.getInstance().session.userName);
            // Only the third-party types 3, 4 and 7 are passed through as the open type. Account
            // and phone logins all report 0.
            if (loginType == 3
                    || loginType == 4
                    || loginType == 7) {
                mUserData.setOpenType(loginType);
            } else {
                mUserData.setOpenType(0);
            }
            AldUserHolder mUserResultHolder = new AldUserHolder();
            mUserResultHolder.setStateCode(0);
            mUserResultHolder.setMsg("登入成功");
            // ready is set before the callback runs, so code reacting to onLoginFinished already
            // sees the SDK as logged in.
            SdkManager.getInstance().ready = true;
            SdkManager.getInstance().sdkCallback.onLoginFinished(mUserData, mUserResultHolder);
        }

        // When a notice exists, the caller's click listener is triggered with tag 22 so it can
        // handle the notice step.
        if (SdkManager.getInstance().initResult != null && SdkManager.getInstance().initResult.getNotice() != null) {
            simulateClick(activity, onClick);
        }
    }

    /**
     * Creates a throwaway view tagged 22 and clicks it in code. The given listener receives it
     * exactly as it would a real press.
     */
    public final void simulateClick(Context activity, View.OnClickListener onClick) {
        View fakeView = new View(activity);
        fakeView.setTag(22);
        fakeView.setOnClickListener(onClick);
        fakeView.performClick();
    }

    /**
     * Greys out the given code button and counts down once a second.
     */
    public void startCountdown(TextView tv) {
        runCountdown(tv);
    }

    /**
     * The empty check must come first because the next rule reads charAt(0), which would throw on
     * an empty name.
     */
    public boolean validateAccount(int loginType, Context activity, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_user_and_pwd_cant_be_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        // A user name that starts with an underscore is rejected.
        if ("_".equals(String.valueOf(username.charAt(0)))) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_user_begin_error", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        if (!GameVersionUtil.isValidPassword(password)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_login_password_should_be_6_18_bit_letters_or_numbers", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    public boolean handleLoginResponse(int loginType, boolean needSavePwd, String username,
                                       String password, String response, View.OnClickListener onClick) {
        // signedOut is cleared on every login attempt, even a failing one. tryAutoLogin reads this
        // flag to decide whether a Google login may be sent.
        SocialLoginManager.signedOut = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jResult = new JSONObject(response);
                int code = jResult.optInt("code");
                if (code == 0) {
                    // optString returns "" when "data" is missing. Parsing "" throws a
                    // JSONException, which sends control to the generic error toast below.
                    String dataStr = jResult.optString("data");
                    JSONObject jData = new JSONObject(dataStr);
                    String d = jData.optString("d");
                    // A non-empty d means the data is encrypted. dataStr is then replaced by the
                    // decrypted text, and everything below reads that.
                    if (!TextUtils.isEmpty(d)) {
                        dataStr = decryptData(response);
                    }
                    // When saving is not wanted, an empty password is stored in place of the real
                    // one.
                    if (!needSavePwd) {
                        password = "";
                    }
                    ApiClient.getInstance(AldApplication.getAppContext()).handleLoginResult(loginType, username, password, dataStr);
                    // handleLoginResult is expected to create the session. If it did not, the
                    // login fails here without a toast.
                    if (SdkManager.getInstance().session == null) {
                        return false;
                    }

                    JSONObject mData = new JSONObject(dataStr);
                    if (mData.has("uuid")) {
                        // opt plus "" turns any JSON type into text, so a numeric uuid 123 becomes
                        // "123".
                        SdkManager.getInstance().session.uuid = mData.opt("uuid") + "";
                    }

                    if (mData.has("is_register")) {
                        // optInt falls back to 1 only when the value cannot be read as an int. A
                        // key that is absent skips this block entirely.
                        int register = mData.optInt("is_register", 1);
                        if (register == 1) {
                            LogUtils.logWithTag("註冊數據:" + mData.toString(), "TeaLog");
                            // Third-party types keep their own number in the register event. All
                            // other types report 0, matching the open type rule in onLoginSuccess.
                            int registerType = 0;
                            if (loginType == 3
                                    || loginType == 4
                                    || loginType == 7) {
                                registerType = loginType;
                            }
                            // 註冊事件
                            AdvertManager.getInstance().report(AldApplication.getAppContext(), AdvertStatusEnum.SDK_REGISTER, registerType);
                        }
                    }

                    // 登入事件
                    AdvertManager.getInstance().report(AldApplication.getAppContext(), AdvertStatusEnum.SDK_LOGIN, null);

                    // Only the success path reaches here. The register event, if any, and the
                    // login event have already been reported by this point.
                    notifyLoginFinished(loginType, AldApplication.getAppContext(), onClick);

                    return true;
                } else {
                    // A non-zero code shows just the server's msg. This path returns before
                    // showLoginError, so no type-specific text is added.
                    String msg = jResult.optString("msg");
                    ToastUtils.show(AldApplication.getAppContext(), msg);
                    return false;
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty response or a parse failure, never for a non-zero code.
        showLoginError(loginType, AldApplication.getAppContext(), response);
        return false;
    }

    /**
     * Blocks the form until the agreement box is ticked.
     */
    public boolean checkAgreement(Activity activity, CheckBox mAgreeCheckBox) {
        //游戏服务协议勾选框
        if (!mAgreeCheckBox.isChecked()) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_please_check_the_game_web_service_agreement", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    public boolean validateEmail(Activity activity, String email) {
        if (TextUtils.isEmpty(email)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_email_cant_be_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }

        // The only format rule is that the address contains "@".
        if (!email.contains("@")) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_email_format_error", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    /**
     * Rules are checked in order (phone empty, code empty, phone format), and only the first
     * failure is shown.
     */
    public boolean validatePhoneAndCode(Activity activity, String mInputPhoneNumText, String mInputPhoneCodeText) {
        if (TextUtils.isEmpty(mInputPhoneNumText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_cant_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        if (TextUtils.isEmpty(mInputPhoneCodeText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_code_cant_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        //手机号码格式验证
        if (!GameVersionUtil.isValidPhone(mInputPhoneNumText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_format_error", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    /**
     * The layout is looked up by name at runtime. A name that does not resolve gives id 0, which
     * inflate cannot load.
     */
    public final void initView(Activity activity, String layout) {
        int id = activity.getResources().getIdentifier(layout, "layout", activity.getPackageName());
        // Inflated with no parent, so layout parameters of the root element are not applied until
        // the caller adds rootView to a container.
        rootView = LayoutInflater.from(activity).inflate(id, null);
    }

    public void runCountdown(final TextView tv) {
        final String later = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_later", "string"));
        final String repeat = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_repeat", "string"));

        tv.setTextColor(Color.parseColor("#a9aba9"));
        tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "ald_gray_shape", "drawable"));
        tv.setClickable(false);
        // The button is disabled and shows the current counter before the first tick. The tick
        // moves it to the next second one second later.
        tv.setText(later + " " + countdownSeconds + "s " + repeat);

        tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick lowers the shared counter by one. Two countdowns running at the same
                // time each lower the same counter, so it falls faster.
                decrementCountdown();
                // At zero the counter is reset to 60 before the button is re-enabled and restyled,
                // so the next countdown starts from 60 again.
                if (getCountdown() <= 0) {
                    setCountdown(60);
                    tv.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_get_code", "string")));
                    tv.setClickable(true);
                    tv.setTextColor(tv.getResources().getColorStateList(ResourceUtils.getResourceId(tv.getContext(), "ald_text_color_5_selector", "drawable")));
                    tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "gowan_org_gray_shape", "drawable"));
                    return;
                }

                tv.setText(later + " " + getCountdown() + "s " + repeat);
                // The runnable posts itself again every second until the counter reaches zero.
                // Starting at 60, the button is restored after 60 ticks.
                tv.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Checks the name, then the ID number, then the ID number's format, and stops at the first
     * failure.
     */
    public boolean validateIdCard(Activity activity, String userName, String mInputIdCardText) {
        if (TextUtils.isEmpty(userName)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_name_cant_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        if (TextUtils.isEmpty(mInputIdCardText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_id_card_cant_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        //身份证格式
        if (!GameVersionUtil.isValidIdCard(mInputIdCardText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_id_card_format_error", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    /**
     * Uses the same empty and format rules as the password part of validateAccount, but with its
     * own empty-password message.
     */
    public boolean validatePassword(Activity activity, String password) {
        if (TextUtils.isEmpty(password)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_pwd_cant_be_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        if (!GameVersionUtil.isValidPassword(password)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_login_password_should_be_6_18_bit_letters_or_numbers", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }

    /**
     * The same phone checks as validatePhoneAndCode, without the code field.
     */
    public boolean validatePhone(Activity activity, String mInputPhoneNumText) {
        if (TextUtils.isEmpty(mInputPhoneNumText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_cant_empty", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        //手机号码格式验证
        if (!GameVersionUtil.isValidPhone(mInputPhoneNumText)) {
            String err = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_num_format_error", "string"));
            ToastUtils.show(activity, err);
            return false;
        }
        return true;
    }
}
