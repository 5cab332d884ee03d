/*
 * Builds a registration screen that also asks for a real name and an ID number, and sends these
 * fields to the server. initViews finds the fields, always pre-fills a default username, pre-fills
 * a default password only when the init result's auto-fill state is 1, and shows a
 * phone-registration control only when the phone-register state is 1. Every button just gets an
 * Integer tag and the shared click listener, which has to tell them apart. submit runs three
 * checks in order and sends the request only if all three pass, with a loading dialog open until
 * the callback fires.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.DialogUtils;
import app.util.GameVersionUtil;
import app.util.UsernameTransformation;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.SdkManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

public class RealNameForm
  extends LoginFormBase
{
  public EditText usernameInput;
  public EditText passwordInput;
  public EditText realNameInput;
  public EditText idNumberInput;
  public CheckBox agreementCheckBox;
  
  /**
   * The click listener is not kept in a field; initViews passes it straight to each tagged view.
   */
  public RealNameForm(Activity activity, View.OnClickListener clickListener)
  {
    super(activity, "gowan_register_real_name_account");
    
    initViews(activity, clickListener);
  }
  
  public final void initViews(final Activity activity, View.OnClickListener clickListener)
  {
    this.usernameInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_account_name_username", "id")));
    this.usernameInput.setTransformationMethod(new UsernameTransformation());
    this.passwordInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_account_password", "id")));
    this.realNameInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name", "id")));
    this.idNumberInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_id_number", "id")));
    this.agreementCheckBox = ((CheckBox)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_acceptAgreement", "id")));
    
    String defaultUsername = GameVersionUtil.getDefaultUsername();
    this.usernameInput.setText(defaultUsername);
    // A missing init result leaves the password field as the layout defines it, and it also hides
    // the phone-registration control below.
    if ((SdkManager.getInstance().initResult != null) && (SdkManager.getInstance().initResult.getAutoFillState() == 1))
    {
      String defaultPassword = GameVersionUtil.getDefaultPassword();
      this.passwordInput.setText(defaultPassword);
    }
    if ((SdkManager.getInstance().initResult != null) && (SdkManager.getInstance().initResult.getPhoneRegisterState() == 1)) {
      // The same id is cast to TextView in portrait and to Button in landscape; both branches then
      // make it visible and give it the same tag and listener.
      if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        TextView phone_register = (TextView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_account_phone_register", "id"));
        phone_register.setVisibility(View.VISIBLE);
        phone_register.setTag(Integer.valueOf(16));
        phone_register.setOnClickListener(clickListener);
      }
      else
      {
        Button phone_register = (Button)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_account_phone_register", "id"));
        phone_register.setVisibility(View.VISIBLE);
        phone_register.setTag(Integer.valueOf(16));
        phone_register.setOnClickListener(clickListener);
      }
    }
    TextView realNameHelp = (TextView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_help", "id"));
    
    TextView realNameAgreement = (TextView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_agreement", "id"));

    Button register_confirm = (Button)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_account_register", "id"));

    Button login = (Button)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_register_real_name_account_login", "id"));

    realNameHelp.setTag(Integer.valueOf(7));
    realNameHelp.setOnClickListener(clickListener);
    
    realNameAgreement.setTag(Integer.valueOf(9));
    realNameAgreement.setOnClickListener(clickListener);
    
    // This button only forwards its tagged click to the shared listener; submit is not attached to
    // it here.
    register_confirm.setTag(Integer.valueOf(17));
    register_confirm.setOnClickListener(clickListener);
    
    login.setTag(Integer.valueOf(11));
    login.setOnClickListener(clickListener);
  }
  
  public void submit(final Activity activity)
  {
    // The checks short-circuit in this order: account fields with mode 4, then name and ID number,
    // then the agreement checkbox. The first failure returns before any dialog or request, so a
    // later check never runs after an earlier one fails.
    if ((!validateAccount(4, activity, this.usernameInput
      .getText().toString(), this.passwordInput
      .getText().toString())) || 
      (!validateIdCard(activity, this.realNameInput.getText().toString(), this.idNumberInput.getText().toString())) || 
      (!checkAgreement(activity, this.agreementCheckBox))) {
      return;
    }
    // The dialog text is read through the application context, while the dialog itself is attached
    // to the given activity.
    final Dialog progressDialog = DialogUtils.showLoadingDialog(
      activity, 
      AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_registration", "string")), false);
    
    ApiClient.getInstance(activity).requestRegisterWithId(this.usernameInput.getText().toString(), this.passwordInput.getText().toString(), this.realNameInput.getText().toString(), this.idNumberInput.getText().toString(), new JsonCallback()
    {
      public void onFinish(String jsonStr)
      {
        progressDialog.dismiss();
      }
    });
  }
}
