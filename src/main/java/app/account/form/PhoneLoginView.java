/*
 * Binds a phone-number-and-code login form. It wires its buttons to the caller's listener with
 * integer tags, asks the server for a code and sends the login request. The code signature and
 * timeout sent on login come from the base class, as does the countdown started after a code
 * request.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.SdkManager;
import app.util.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

/**
 * 手机号 + 验证码登录视图。
 */
public class PhoneLoginView extends LoginFormBase {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;

    public PhoneLoginView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "gowan_login_phone");
        bindViews(activity, clickListener);
    }

    public final void bindViews(Context context, View.OnClickListener clickListener) {
        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_number", "id"));
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_code", "id"));
        TextView phoneRegisterBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_phone_register", "id"));
        // The register link is made visible only when init data exists and its visible flag is 1;
        // otherwise it keeps the visibility the layout gives it.
        if (SdkManager.getInstance().initResult != null
                && SdkManager.getInstance().initResult.getPhoneRegisterVisible() == 1) {
            phoneRegisterBtn.setVisibility(View.VISIBLE);
        }
        TextView helpBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_help", "id"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_get_code", "id"));
        Button gameLoginBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_game_login", "id"));
        Button accountLoginBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "gowan_login_phone_account_login", "id"));

        // The register link's tag depends on init data. Register mode 1 gives 16, and any other
        // mode or missing init data gives 8, so the listener receives a different tag for the same
        // link.
        int phoneRegisterClick = (SdkManager.getInstance().initResult != null
                && SdkManager.getInstance().initResult.getPhoneRegisterMode() == 1) ? 16 : 8;
        phoneRegisterBtn.setTag(phoneRegisterClick);
        phoneRegisterBtn.setOnClickListener(clickListener);
        helpBtn.setTag(7);
        helpBtn.setOnClickListener(clickListener);
        getCodeView.setTag(12);
        getCodeView.setOnClickListener(clickListener);
        gameLoginBtn.setTag(13);
        gameLoginBtn.setOnClickListener(clickListener);
        accountLoginBtn.setTag(11);
        accountLoginBtn.setOnClickListener(clickListener);
    }

    public void requestCode(Activity activity) {
        if (!validatePhone(activity, phoneInput.getText().toString())) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
        // The countdown starts once any reply arrives, whatever that reply contains, and the reply
        // itself is not read. The first argument is 1 here, whereas the register views pass 2.
        ApiClient.getInstance(activity).sendPhoneCode(1, phoneInput.getText().toString(), new JsonCallback() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                PhoneLoginView.this.startCountdown(getCodeView);
            }
        });
    }

    public void login(Activity activity) {
        if (!validatePhoneAndCode(activity, phoneInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(
                activity,
                AldApplication.getAppContext().getResources()
                        .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_into", "string")), false);
        // codeTimeout is the value sent with the request; newCodeTimeout appears only in this log
        // line.
        LogUtils.logObject("timeout:" + codeTimeout + " timeout_new:" + newCodeTimeout);
        ApiClient.getInstance(activity).requestPhoneLogin(phoneInput.getText().toString(),
                codeInput.getText().toString(), codeSign, codeTimeout, new JsonCallback() {
                    @Override
                    public void onFinish(String json) {
                        // Only the loading dialog is handled in this callback; nothing from the
                        // reply is read in this method.
                        dialog.dismiss();
                    }
                });
    }
}
