/*
 * Binds a phone-number registration form with an agreement checkbox. It wires its links and
 * buttons to the caller's listener by integer tag, requests a code and sends the registration.
 * Registration runs only after the phone and code pass validation and the agreement box passes
 * checkAgreement. The code signature and timeout it sends come from the base class.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.util.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

/**
 * 手机号快速注册视图：手机号 + 验证码 + 同意协议。
 */
public class PhoneRegisterView extends LoginFormBase {

    private EditText phoneInput;
    private EditText codeInput;
    private CheckBox agreeBox;
    private TextView getCodeView;

    public PhoneRegisterView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "gowan_register_phone");
        bindViews(activity, clickListener);
    }

    public final void bindViews(Activity activity, View.OnClickListener clickListener) {
        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_number", "id"));
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_code", "id"));
        agreeBox = (CheckBox) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_acceptAgreement", "id"));
        TextView loginBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_login", "id"));
        TextView helpBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_help", "id"));
        TextView agreementBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_agreement", "id"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_get_code", "id"));
        Button registerBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_phone_register", "id"));

        // Each control gets a distinct integer tag before it is handed to the shared listener; the
        // help and get-code tags, 7 and 12, are the same ones the phone login form uses.
        loginBtn.setTag(2);
        loginBtn.setOnClickListener(clickListener);
        helpBtn.setTag(7);
        helpBtn.setOnClickListener(clickListener);
        agreementBtn.setTag(9);
        agreementBtn.setOnClickListener(clickListener);
        getCodeView.setTag(12);
        getCodeView.setOnClickListener(clickListener);
        registerBtn.setTag(14);
        registerBtn.setOnClickListener(clickListener);
    }

    public void requestCode(Activity activity) {
        if (!validatePhone(activity, phoneInput.getText().toString())) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
        // Sends with a first argument of 2, unlike the login form's 1, and starts the countdown on
        // any reply without reading it.
        ApiClient.getInstance(activity).sendPhoneCode(2, phoneInput.getText().toString(), new JsonCallback() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                PhoneRegisterView.this.startCountdown(getCodeView);
            }
        });
    }

    public void register(Activity activity) {
        if (!validatePhoneAndCode(activity, phoneInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        // Checked after phone and code validation, so a bad phone number is reported before an
        // unticked agreement box.
        if (!checkAgreement(activity, agreeBox)) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(
                activity,
                AldApplication.getAppContext().getResources()
                        .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_registration", "string")), false);
        // Only codeTimeout is sent with the request; newCodeTimeout is logged alongside it.
        LogUtils.logObject("timeout:" + codeTimeout + " timeout_new:" + newCodeTimeout);
        ApiClient.getInstance(activity).requestRegisterBasic(phoneInput.getText().toString(),
                codeInput.getText().toString(), codeSign, codeTimeout, new JsonCallback() {
                    @Override
                    public void onFinish(String json) {
                        // The reply is not read; the callback only closes the loading dialog.
                        dialog.dismiss();
                    }
                });
    }
}
