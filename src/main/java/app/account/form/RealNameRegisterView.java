/*
 * Binds the real-name registration form, which takes a phone number, a code, a name and an ID
 * number, plus an agreement box. Its links and buttons are wired to the caller's listener by
 * integer tag. Registration sends all four fields with the base class's code signature and
 * timeout. The reply is passed to handleLoginResponse together with the caller's listener, which
 * is why the listener is also kept in a field.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.util.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

/**
 * 实名注册视图：手机号 + 验证码 + 姓名 + 身份证号；横竖屏下登录按钮类型不同。
 */
public class RealNameRegisterView extends LoginFormBase {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText nameInput;
    private EditText idNumberInput;
    private CheckBox agreeBox;
    private TextView getCodeView;
    /**
     * Stored because the register callback runs later and needs the listener for
     * handleLoginResponse, while bindViews only receives it as a parameter.
     */
    private View.OnClickListener clickListener;

    public RealNameRegisterView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "gowan_register_real_name_phone");
        this.clickListener = clickListener;
        bindViews(activity, clickListener);
    }

    public final void bindViews(Activity activity, View.OnClickListener clickListener) {
        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_number", "id"));
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_code", "id"));
        nameInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name", "id"));
        idNumberInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_id_number", "id"));
        agreeBox = (CheckBox) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_acceptAgreement", "id"));
        // Both branches look up the same id and give it tag 2 and the shared listener. They differ
        // only in the widget type the view is cast to, which follows the screen orientation.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TextView loginBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_login", "id"));
            loginBtn.setTag(2);
            loginBtn.setOnClickListener(clickListener);
        } else {
            Button loginBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_login", "id"));
            loginBtn.setTag(2);
            loginBtn.setOnClickListener(clickListener);
        }

        TextView helpBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_help", "id"));
        TextView agreementBtn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_agreement", "id"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_get_code", "id"));
        Button registerBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_phone_register", "id"));
        helpBtn.setTag(7);
        helpBtn.setOnClickListener(clickListener);
        agreementBtn.setTag(9);
        agreementBtn.setOnClickListener(clickListener);
        getCodeView.setTag(12);
        getCodeView.setOnClickListener(clickListener);
        // Tag 18 sets this register button apart from the plain phone registration form's 14.
        registerBtn.setTag(18);
        registerBtn.setOnClickListener(clickListener);
    }

    public void requestCode(Activity activity) {
        if (!validatePhone(activity, phoneInput.getText().toString())) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
        // Uses a first argument of 2, as the phone registration form does, and starts the
        // countdown on any reply without reading it.
        ApiClient.getInstance(activity).sendPhoneCode(2, phoneInput.getText().toString(), new JsonCallback() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                RealNameRegisterView.this.startCountdown(getCodeView);
            }
        });
    }

    /** 注册 Dialog → requestRegisterWithRealName */
    public void register(Activity activity) {
        // The checks run in order: phone and code, then name and ID number, then the agreement
        // box. The first failure stops registration before any dialog or request.
        if (!validatePhoneAndCode(activity, phoneInput.getText().toString(), codeInput.getText().toString())) {
            return;
        }
        if (!validateIdCard(activity, nameInput.getText().toString(), idNumberInput.getText().toString())) {
            return;
        }
        if (!checkAgreement(activity, agreeBox)) {
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(
                activity,
                AldApplication.getAppContext().getResources()
                        .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_registration", "string")), false);
        ApiClient.getInstance(activity).requestRegisterWithRealName(phoneInput.getText().toString(),
                codeInput.getText().toString(), codeSign, codeTimeout, nameInput.getText().toString(),
                idNumberInput.getText().toString(), new JsonCallback() {
                    @Override
                    public void onFinish(String json) {
                        // The reply logs the new phone account in, or shows why it failed.
                        dialog.dismiss();
                        // Dismissing the dialog before the hand-off means it is gone whatever
                        // handleLoginResponse does with the reply, including an empty one.
                        handleLoginResponse(5, true, null, null, json, clickListener);
                    }
                });
    }
}
