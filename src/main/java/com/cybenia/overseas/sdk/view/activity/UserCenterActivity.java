/*
 * Hosts the account-center screens inside one FrameLayout and swaps between them with replaceView,
 * which records the visible screen in currentView. Screens are built with this activity as their
 * click listener. Each clickable view carries an OPERATE_* int in its tag, and onClick switches on
 * that tag. Depending on the code it changes screens, opens web or payment activities, copies the
 * account id, confirms a logout, or forwards register, real-name and code-request actions to the
 * matching form field. The static user is built from the SdkManager session in onCreate and later
 * gets profile details from the decrypted getUserInfo reply before the member screen is shown.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.ResourceUtils;
import app.account.form.AutoLoginDialog;
import app.account.form.ForgetPasswordView;
import app.account.form.LoginForm;
import app.account.form.LoginFormBase;
import app.account.form.PhoneRegisterView;
import app.account.form.RealNameForm;
import app.account.form.RealNameRegisterView;
import app.account.form.RegisterForm;
import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.dialog.BaseDialog;
import app.floatview.FloatBallManager;
import app.model.UserInfo;
import app.sdk.api.ApiClient;
import app.sdk.api.UserApi;
import app.sdk.callback.JsonCallback;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;
import app.ui.account.MemberCenterDialog;
import app.ui.account.PersonalInfoPage;
import app.ui.account.UserCenterDialog;
import app.ui.account.VerifyDialogBase;
import app.util.RegexUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cybenia.overseas.sdk.AldApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户中心 Activity
 *
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {

    /**
     * Operation codes stored in view tags and dispatched by onClick. They serve as switch case
     * labels there, so handled values must stay distinct. Codes without a case in onClick do
     * nothing when clicked.
     */
    public static final int OPERATE_MAIN = 0;
    public static final int OPERATE_SWITCH_ACCOUNT = 1;

    public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
    public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;
    public static final int OPERATE_SHOW_LOGIN_WX = 24;

    public static final int OPERATE_MEMBER_INFO = 2;
    public static final int OPERATE_MEMBER_INFO_EMAIL = 5;
    public static final int OPERATE_MEMBER_INFO_PERSONAL = 4;
    public static final int OPERATE_CHARGE_PAGE = 3;

    public static final int OPERATE_HELP = 7;

    public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
    public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;

    public static final int OPERATE_ACCOUNT_REGISTER = 10;
    public static final int OPERATE_ACCOUNT_PWD_LOGIN = 105;
    public static final int OPERATE_PHONE_REGISTER = 14;
    public static final int OPERATE_PHONE_LOGIN = 13;
    public static final int COPY_ACCOUNT = 26;//复制id
    public static final int OPERATE_FINISH_ACTIVITY = 100;
    public static final int OPERATE_GET_CODE = 12;
    public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
    public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
    public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
    public static final int OPERATE_JUMP_ACCOUNT_REGISTER_FROM_LOGINPWD = 61;

    public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
    public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
    public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
    public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;

    public static final int OPERATE_REAL_NAME_ADD = 21;

    public static final int OPERATE_FORGET_PASSWORD_UPDATE = 25;


    /**
     * Static, so screens can read it without holding this activity. onCreate replaces it each time
     * the activity is created, and the member-info reply adds profile fields to it.
     */
    public static UserInfo user;
    public FrameLayout containerView;
    /**
     * The screen last passed to replaceView; onBackPressed compares it with centerMainView.
     */
    public VerifyDialogBase currentView;
    public LoginForm accountPwdLoginView;
    public UserCenterDialog centerMainView;
    public MemberCenterDialog centerMemberView;
    public AutoLoginDialog autoLoginView;

    public RegisterForm accountRegisteView;
    public RealNameForm accountRealNameRegisteView;
    public PhoneRegisterView phoneRegisteView;
    public RealNameRegisterView phoneRealNameRegisterView;
    public ForgetPasswordView forgetPasswordView;
    public PersonalInfoPage userInfoUpdateView;
    public BaseDialog baseHintDialog;
    public LoginFormBase emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replaceView uses containerView, so the container is created before the main screen is
        // shown.
        containerView = new FrameLayout(this);
        centerMainView = new UserCenterDialog(this, this);
        replaceView(centerMainView);

        // Copies the id, name, mobile (stored as extra), charge-limit settings and real-name
        // status from the current session. The session id is used as the user id.
        user = new UserInfo();
        user.setUserId(SdkManager.getInstance().session.sessionId);
        user.setUserName(SdkManager.getInstance().session.userName);
        user.setExtra(SdkManager.getInstance().session.mobile);
        user.setChargeLimit(SdkManager.getInstance().session.chargeLimit);
        user.setChargeLimitViewCfg(SdkManager.getInstance().session.chargeLimitViewCfg);
        user.setRealNameStatus(SdkManager.getInstance().session.realNameStatus);
    }

    /**
     * Removes the previous screen before adding the new one, so the container always holds exactly
     * one screen. Cached screens such as centerMainView can be added again later only because
     * removeAllViews detaches them, since a view that still has a parent cannot be added.
     */
    private void replaceView(VerifyDialogBase verifyView) {
        containerView.removeAllViews();
        containerView.addView(verifyView.rootView);
        setContentView(containerView);
        containerView.requestFocus();
        currentView = verifyView;
    }

    /**
     * Reads data.d and data.ts from the reply and passes ts through Base64Util.encodeToken. The
     * key comes from ApiClient.buildKey applied to that encoded value written twice, and the
     * method returns CryptoFacade.decrypt of d with that key. A missing data object throws
     * JSONException, while a missing d or ts becomes an empty string.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONObject data = jsonObject.getJSONObject("data");
        String d = data.optString("d");
        String ts = data.optString("ts");
        ts = Base64Util.encodeToken(ts);
        String keyDecode = ApiClient.buildKey(ts + ts);

        String decrypt = CryptoFacade.decrypt(d, keyDecode);
        LogUtils.logObject("decrypt result: " + decrypt);
        return decrypt;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from started activities are ignored.
        return;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when the main screen is showing. On any other screen, or
        // before any screen is set, it does nothing, because super.onBackPressed is never called.
        if (currentView != null) {
            boolean flag = centerMainView != null && currentView == centerMainView;
            if (flag) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The clicked view's tag must be an Integer; a view with no tag or a tag of another type
        // fails at this cast.
        int op = (int) v.getTag();
        switch (op) {
            case OPERATE_MAIN:
                if (centerMainView == null) {
                    centerMainView = new UserCenterDialog(this, this);
                }
                replaceView(centerMainView);
                break;
            // Puts the session id, the same value onCreate stores as the user id, on the clipboard
            // and confirms with a short toast.
            case COPY_ACCOUNT:
                ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(SdkManager.getInstance().session.sessionId));
                ToastUtils.show(getApplicationContext(), AldApplication.getAppContext().getResources()
                        .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_copy_success", "string")), Toast.LENGTH_SHORT);
                break;
            case OPERATE_SWITCH_ACCOUNT:
                // The hint dialog is built once and reused. The first listener only dismisses it;
                // the second also schedules a logout through GameSdkImpl and closes the account
                // center.
                if (baseHintDialog == null) {
                    baseHintDialog = new BaseDialog(this);
                }
                String str = getResources().getString(ResourceUtils.getResourceId(this, "ald_change_account_tip", "string"));
                baseHintDialog.setTitleText(str);
                String contentStr = getResources().getString(ResourceUtils.getResourceId(this, "ald_logout_role", "string"));
                String contentStr2 = getResources().getString(ResourceUtils.getResourceId(this, "ald_logout_role2", "string"));
                baseHintDialog.setContentText(contentStr + "\n" + contentStr2);
                baseHintDialog.hideActionView();
                baseHintDialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                        baseHintDialog.cancel();
                        GameSdkImpl.getInstance().scheduleLogout();
                        finish();
                    }
                });
                baseHintDialog.show();
                break;
            case OPERATE_MEMBER_INFO:
                // The member screen is created once but shown only after getUserInfo answers. The
                // decrypted reply fills real name, sex, phone, birthday and email on user before
                // replaceView, so the screen can read fresh values. On a parse error a
                // network-error toast is shown and the current screen stays.
                if (centerMemberView == null) {
                    centerMemberView = new MemberCenterDialog(this, this);
                }
                UserApi.getInstance(this).getUserInfo(new JsonCallback() {

                    @Override
                    public void onFinish(String result) {
                        String baseResult = null;
                        try {
                            baseResult = ApiClient.getInstance(UserCenterActivity.this).decryptResponse(result);
                            LogUtils.logObject("获取的个人信息：" + baseResult);
                            JSONObject jsonObject = new JSONObject(baseResult);

                            user.realName = jsonObject.optString("real_name");
                            user.sex = jsonObject.optString("sex");
                            user.phone = jsonObject.optString("phone");
                            user.birthday = jsonObject.optString("birthday");
                            user.email = jsonObject.optString("email");
                            replaceView(centerMemberView);

                        } catch (JSONException e) {
                            LogUtils.logObject("获取的个人信息失败：");
                            e.printStackTrace();
                            ToastUtils.show(UserCenterActivity.this, ResourceUtils.getResourceId(UserCenterActivity.this, "ald_network_error_try", "string"));
                        }
                    }
                });
                return;
            // These register and submit codes forward to the form held in the matching field, and
            // do nothing while that field is null.
            case OPERATE_ACCOUNT_REGISTER:
                if (accountRegisteView != null) {
                    accountRegisteView.register(this);
                }
                break;
            case OPERATE_ACCOUNT_REAL_NAME_REGISTER:
                if (accountRealNameRegisteView != null) {
                    accountRealNameRegisteView.submit(this);
                }
                break;
            case OPERATE_PHONE_REAL_NAME_REGISTER:
                if (phoneRealNameRegisterView != null) {
                    phoneRealNameRegisterView.register(this);
                }
                break;
            // Several send-code buttons share this code, so the clicked view's id picks the
            // target. The two bind-email ids go to centerMemberView, the real-name phone id goes
            // to phoneRealNameRegisterView, and the forget-password id goes to forgetPasswordView.
            // Any other id does nothing.
            case OPERATE_GET_CODE:
                LogUtils.logObject("发送验证码？");
                int id = v.getId();
                int bindEmailBtn = ResourceUtils.getResourceId(this, "gowan_login_phone_get_code", "id");
                int bindEmailBtn2 = ResourceUtils.getResourceId(this, "ald_center_member_email_send_btn", "id");
                int registerSendCodeBtn = ResourceUtils.getResourceId(this, "gowan_register_real_name_phone_get_code", "id");
                int forgetCodeBtn = ResourceUtils.getResourceId(this, "ald_forget_2_get_code", "id");
                if (id == bindEmailBtn || id == bindEmailBtn2) {
                    centerMemberView.sendBindCode(this);
                    return;
                }
                if (id == registerSendCodeBtn) {
                    phoneRealNameRegisterView.requestCode(this);
                    return;
                }
                if (id == forgetCodeBtn) {
                    forgetPasswordView.requestResetCode(this);
                    return;
                }
                break;
            case OPERATE_CHARGE_PAGE:
                // Opens WebPayActivity with no url extra.
                intent = new Intent(this, WebPayActivity.class);
                startActivity(intent);
                break;
            case OPERATE_DECLARE_REGISTER_SECRET:
                // Both declaration codes open WebviewPageActivity with a URL from SdkManager's
                // init result and flag 1; only the URL getter differs.
                intent = new Intent(this, WebviewPageActivity.class);
                LogUtils.logObject("webview_url" + SdkManager.getInstance().initResult.getSecretUrl());
                intent.putExtra("webview_url", SdkManager.getInstance().initResult.getSecretUrl());
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_DECLARE_REGISTER_AGREEMENT:
                intent = new Intent(this, WebviewPageActivity.class);
                intent.putExtra("webview_url", SdkManager.getInstance().initResult.getAgreementUrl());
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_MEMBER_INFO_PERSONAL:
                // The personal-info page is built on the first click and reused afterwards.
                if (userInfoUpdateView == null) {
                    userInfoUpdateView = new PersonalInfoPage(this, this);
                }
                replaceView(userInfoUpdateView);
                return;
            case OPERATE_FINISH_ACTIVITY:
                // Finishes first, then also closes the float ball's account popup when a
                // FloatBallManager instance exists.
                finish();
                if (FloatBallManager.getInstance() != null) {
                    FloatBallManager.getInstance().dismissAccountPopup();
                }
                return;
            default:
                break;
        }
    }
}
