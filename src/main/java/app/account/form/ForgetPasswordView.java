/*
 * Runs a three-step password reset inside one layout: an email step, a code step and a
 * new-password step. Each step is a ViewStub that is inflated the first time it is reached and
 * only shown or hidden after that. Input fields are looked up only when their step inflates, so
 * each field stays null until then, and later steps read the email and code typed in earlier steps
 * when they call the server. The get-code and confirm buttons go to the caller's listener rather
 * than to requestResetCode and changePassword, which are public entry points that use these
 * fields. The confirmed flag, set from the code-request reply, gates the verify step, and every
 * move forward or back shows the target step before hiding the current one.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.callback.ObjectCallback;
import app.util.DialogUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码视图：内部包含 FORGET_1 / FORGET_2 / FORGET_3 三个 ViewStub，按需展开。
 */
public class ForgetPasswordView extends LoginFormBase implements View.OnClickListener {

    private Activity activity;
    private EditText accountInput;
    private EditText codeInput;
    private EditText pwd1Input;
    private EditText pwd2Input;
    private ImageView pwd1ToggleIcon;
    private ImageView pwd2ToggleIcon;
    /**
     * Each starts false, meaning masked; onClick flips the matching flag on every tap of its eye
     * icon.
     */
    private boolean pwd1Visible;
    private boolean pwd2Visible;
    /**
     * Set only when the verify step inflates; requestResetCode hands it to startCountdown, so that
     * method must not run before the code step exists.
     */
    private TextView getCodeView;

    /**
     * A stub's getParent() returns null once it has been inflated, because inflating replaces the
     * stub in its parent; each step method uses that to choose between first inflation and
     * re-showing.
     */
    private ViewStub accountStub;
    private ViewStub verifyStub;
    private ViewStub updatePwdStub;

    /**
     * Kept for the step inflaters, which run after the constructor and hand it to the account back
     * button, the get-code view and the confirm button.
     */
    private View.OnClickListener clickListener;
    /**
     * Only requestResetCode writes it, so it keeps its value across back navigation; the verify
     * button refuses to submit while it is false.
     */
    private boolean confirmed = false;

    public ForgetPasswordView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "ald_forget_main");
        this.activity = activity;
        this.clickListener = clickListener;
        bindViews(activity, clickListener);
    }

    /**
     * Inflates the account step at once, so accountInput exists before any other method uses it.
     */
    public final void bindViews(Activity activity, View.OnClickListener clickListener) {
        accountStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_1_account", "id"));
        verifyStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_2_verity", "id"));
        updatePwdStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_updatepwd", "id"));
        inflateAccountStep();
    }

    /**
     * Returns to the first step from anywhere, clearing the email field if that step was already
     * inflated. Only steps that have been inflated are hidden; a stub that was never inflated
     * still has a parent and is skipped.
     */
    public void showAccountStep() {
        inflateAccountStep();
        if (verifyStub.getParent() == null) {
            verifyStub.setVisibility(View.GONE);
        }
        if (updatePwdStub.getParent() == null) {
            updatePwdStub.setVisibility(View.GONE);
        }
    }

    public final void inflateAccountStep() {
        // Re-show path: after a ViewStub inflates, setVisibility on it is passed to the inflated
        // view, so this shows the step again and clears the old email instead of inflating a
        // second time, which would throw.
        if (accountStub.getParent() == null) {
            accountStub.setVisibility(View.VISIBLE);
            accountInput.setText("");
            return;
        }
        accountStub.inflate();
        accountInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_1_account_edt", "id"));
        // This lookup runs on rootView while only the account step is inflated, so the shared
        // back-button id resolves to this step's button. It goes to the caller's listener with tag
        // 105, unlike the later steps' back buttons, which are handled inside this class.
        ImageButton backBtn = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_back", "id"));
        backBtn.setOnClickListener(clickListener);
        backBtn.setTag(105);
        Button accountBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_account_btn", "id"));
        ViewUtils.resetView(accountBtn);
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email stops here. A valid one inflates or re-shows the code step
                // first and then hides this step.
                if (!validateEmail(activity, accountInput.getText().toString())) {
                    return;
                }
                inflateVerifyStep();
                accountStub.setVisibility(View.GONE);
            }
        });
    }

    private void inflateVerifyStep() {
        if (verifyStub.getParent() == null) {
            verifyStub.setVisibility(View.VISIBLE);
            codeInput.setText("");
            return;
        }
        View verifyView = verifyStub.inflate();
        // Searched in verifyView rather than rootView because every step's back button shares one
        // id, and a search from rootView could return the account step's button.
        ImageButton backBtn = (ImageButton) verifyView.findViewById(ResourceUtils.getResourceId(activity, "ald_back", "id"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountStub.setVisibility(View.VISIBLE);
                verifyStub.setVisibility(View.GONE);
            }
        });
        Button verifyBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_2_verity_confirm", "id"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_2_get_code", "id"));
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_2_verity_code_edt", "id"));
        // Tapping get-code goes to the caller's listener with tag 12; confirmed changes only
        // through requestResetCode.
        getCodeView.setOnClickListener(clickListener);
        getCodeView.setTag(12);
        ViewUtils.resetView(verifyBtn);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: an empty code shows a please-retry toast, and a code
                // typed before any successful code request shows a get-code toast. Only otherwise
                // is the email and code pair sent.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    String notNullAndTryAgain = activity.getString(ResourceUtils.getResourceId(activity, "ald_code_not_null_and_try", "string"));
                    ToastUtils.show(activity, notNullAndTryAgain);
                } else if (!confirmed) {
                    String getCode = activity.getString(ResourceUtils.getResourceId(activity, "ald_get_code", "string"));
                    ToastUtils.show(activity, getCode);
                } else {
                    submitAccountCode(activity, new JsonCallback() {
                        @Override
                        public void onFinish(String json) {
                            // An empty reply leaves the user on the code step with no message.
                            if (TextUtils.isEmpty(json)) {
                                return;
                            }
                            try {
                                JSONObject obj = new JSONObject(json);
                                int code = obj.optInt("code");
                                // A non-zero code shows the server's msg and keeps the user on
                                // this step. Code 0 opens the password step and then hides this
                                // one. A reply that is not JSON is only logged.
                                if (code != 0) {
                                    ToastUtils.show(activity, obj.optString("msg"));
                                } else {
                                    inflateUpdatePasswordStep();
                                    verifyStub.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void inflateUpdatePasswordStep() {
        // The re-show path clears both password fields so a second visit starts empty; pwd1Visible
        // and pwd2Visible keep their previous values.
        if (updatePwdStub.getParent() == null) {
            updatePwdStub.setVisibility(View.VISIBLE);
            pwd1Input.setText("");
            pwd2Input.setText("");
            return;
        }
        View updatePwdView = updatePwdStub.inflate();
        ImageButton backBtn = (ImageButton) updatePwdView.findViewById(ResourceUtils.getResourceId(activity, "ald_back", "id"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStub.setVisibility(View.VISIBLE);
                updatePwdStub.setVisibility(View.GONE);
            }
        });
        Button confirmBtn = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_confirm_btn", "id"));
        pwd1Input = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_updatepwd_pwd1", "id"));
        pwd2Input = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_updatepwd_pwd2", "id"));
        pwd1ToggleIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_updatepwd_pwd1_isshow_iv", "id"));
        pwd2ToggleIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_forget_3_updatepwd_pwd2_isshow_iv", "id"));
        // Both eye icons route to this class's onClick, not to the caller's listener.
        pwd1ToggleIcon.setOnClickListener(this);
        pwd2ToggleIcon.setOnClickListener(this);
        // Confirm goes to the caller's listener with tag 25; changePassword is the method here
        // that sends the reset.
        confirmBtn.setOnClickListener(clickListener);
        confirmBtn.setTag(25);
    }

    /**
     * Needs both accountInput and codeInput, so it only works once the code step has been
     * inflated; the callback receives the raw JSON reply.
     */
    public void submitAccountCode(Activity activity, JsonCallback callback) {
        String account = accountInput.getText().toString();
        String vcode = codeInput.getText().toString();
        ApiClient.getInstance(activity).verifyEmailCode(account, vcode, callback);
    }

    /**
     * Asks the server to email a reset code for the entered account. The countdown and confirmed =
     * true happen only when code is 0. The server's msg is shown either way; an empty or unreadable
     * reply shows the network error and clears confirmed.
     */
    public void requestResetCode(final Activity activity) {
        // The callback dismisses this dialog before it reads the reply, so the dialog closes on
        // every outcome.
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
        String account = accountInput.getText().toString();
        ApiClient.getInstance(activity).sendEmailCode(account, "forgot_pwd", new JsonCallback() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(json);
                    ToastUtils.show(activity, obj.optString("msg"));
                    int code = obj.optInt("code");
                    if (code == 0) {
                        startCountdown(getCodeView);
                        confirmed = true;
                    } else {
                        confirmed = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    confirmed = false;
                    ToastUtils.show(activity, ResourceUtils.getResourceId(activity, "ald_network_error_try", "string"));
                }
            }
        });
    }

    /**
     * Checks the first field with validatePassword, then requires an exact match: "abc123" against
     * "abc124" shows the mismatch toast and sends nothing. On code 0 the server's msg is shown and
     * callback receives {email, new password}. A non-zero code shows msg only, and an empty reply
     * just closes the dialog without calling callback.
     */
    public void changePassword(final Activity activity, final ObjectCallback callback) {
        String newPass = pwd1Input.getText().toString();
        String again = pwd2Input.getText().toString();
        if (!validatePassword(activity, pwd1Input.getText().toString())) {
            return;
        }
        if (!newPass.equals(again)) {
            String twoPasswordsDoNotCorrespondPleaseTryAgain = AldApplication.getAppContext().getResources()
                    .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_two_passwords_do_not_correspond_please_try_again", "string"));
            ToastUtils.show(activity, twoPasswordsDoNotCorrespondPleaseTryAgain);
            return;
        }
        final Dialog dialog = DialogUtils.showLoadingDialog(
                activity,
                AldApplication.getAppContext().getResources()
                        .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_change_account", "string")), false);
        // Sends the email and code from the earlier steps together with both password fields.
        ApiClient.getInstance(activity).resetPassword(accountInput.getText().toString(),
                pwd1Input.getText().toString(), pwd2Input.getText().toString(), codeInput.getText().toString(),
                new JsonCallback() {
                    @Override
                    public void onFinish(String json) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(json);
                            int code = obj.optInt("code");
                            if (code != 0) {
                                ToastUtils.show(activity, obj.optString("msg"));
                            } else {
                                ToastUtils.show(activity, obj.optString("msg"));
                                callback.onFinish(new String[]{accountInput.getText().toString(),
                                        pwd1Input.getText().toString()});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only the two eye icons reach this handler; any other view fails both checks. With
     * pwd1Visible starting false, a first tap reveals the text and switches to the hide icon, and
     * a second tap masks it again and restores the show icon.
     */
    @Override
    public void onClick(View v) {
        if (v == pwd1ToggleIcon) {
            pwd1Input.setTypeface(Typeface.DEFAULT);
            pwd1Input.setTransformationMethod(new PasswordTransformationMethod());
            if (pwd1Visible) {
                pwd1ToggleIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_show_icon", "drawable"));
                pwd1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd1Visible = false;
            } else {
                pwd1ToggleIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_hide_icon", "drawable"));
                pwd1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd1Visible = true;
            }
        }
        // Same toggle for the confirmation field, tracked separately by pwd2Visible, so the two
        // fields can be in different states.
        if (v == pwd2ToggleIcon) {
            pwd2Input.setTypeface(Typeface.DEFAULT);
            pwd2Input.setTransformationMethod(new PasswordTransformationMethod());
            if (pwd2Visible) {
                pwd2ToggleIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_show_icon", "drawable"));
                pwd2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd2Visible = false;
            } else {
                pwd2ToggleIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_hide_icon", "drawable"));
                pwd2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd2Visible = true;
            }
        }
    }
}
