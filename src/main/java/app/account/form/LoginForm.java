/*
 * Builds the account-and-password login screen inside the inherited rootView and sends the login
 * request. The constructor stores the activity and listeners, then initViews finds the widgets,
 * pre-fills them from the SDK session, tags the navigation views for the shared click listener and
 * finally calls buildAccountPopup. The popup lists the accounts from AccountStore; choosing one
 * copies its username and password into the fields, and togglePopup shows or hides it below the
 * username row. login validates the fields, calls ApiClient and passes the JSON reply to the base
 * class's handleLoginResponse, then reports success or failure to loginListener.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.AccountStore;
import app.util.DialogUtils;
import app.util.UsernameTransformation;
import app.sdk.account.ui.AccountAdapter;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.SdkManager;
import app.dialog.EnvironmentSettingDialog;
import app.login.SocialLoginManager;
import app.model.LoginRecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import java.util.ArrayList;

public class LoginForm
  extends LoginFormBase
{
  public EditText usernameInput;
  public EditText passwordInput;
  public ImageView showPasswordIcon;
  public ImageView accountSelectIcon;
  public CheckBox savePasswordCheckBox;
  public RelativeLayout usernameLayout;
  public Activity activity;
  /**
   * Holds whether the password is shown as plain text; the show-password icon reads it to pick the
   * next state and then flips it.
   */
  public boolean passwordVisible = false;
  public View.OnClickListener clickListener;
  public LoginActivity.LoginResultListener loginListener;
  /**
   * Stays null until buildAccountPopup runs at the end of initViews; togglePopup does nothing
   * while it is null.
   */
  public PopupWindow accountPopup;
  
  public LoginForm(Activity activity, View.OnClickListener clickListener, LoginActivity.LoginResultListener loginListener)
  {
    super(activity, "ald_login_login");
    this.activity = activity;
    this.clickListener = clickListener;
    this.loginListener = loginListener;
    
    // initViews reads the inherited rootView, so it runs only after the super call has finished.
    initViews(activity, clickListener);
  }
  
  public final void initViews(final Activity activity, View.OnClickListener listener)
  {
    this.usernameInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_username", "id")));
    this.usernameInput.setTransformationMethod(new UsernameTransformation());
    this.usernameInput.addTextChangedListener(new TextWatcher()
    {
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void afterTextChanged(Editable s)
      {
        // Any change to the username, including setText calls from this class, wipes the password,
        // so a stored password never stays next to a different account name.
        LoginForm.this.passwordInput.setText("");
        // Without a loaded config there is no name to compare, so the check is skipped.
        if (SdkManager.getInstance().config == null) {
          return;
        }
        // Typing the configured account name opens the environment settings dialog
        if (SdkManager.getInstance().config.username.equals(s.toString())) {
          new EnvironmentSettingDialog(LoginForm.this.activity).show();
        }
      }
    });
    this.passwordInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_password", "id")));
    SpannableString spanStr = new SpannableString(activity.getResources().getString(ResourceUtils.getResourceId(activity, "ald_input_pwd", "string")));
    // The hint is drawn at a fixed 12 (the true flag makes it density-independent), whatever text
    // size the field itself uses.
    AbsoluteSizeSpan fsp = new AbsoluteSizeSpan(12, true);
    spanStr.setSpan(fsp, 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.passwordInput.setHint(new SpannedString(spanStr));
    this.usernameLayout = ((RelativeLayout)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_account_username_layout", "id")));
    this.showPasswordIcon = ((ImageView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_pwd_isshow_iv", "id")));
    
    final Button loginBtn = (Button)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_pwd_confirm", "id"));
    
    this.savePasswordCheckBox = ((CheckBox)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_pwd_save_checkbox", "id")));
    if (SdkManager.getInstance().session != null)
    {
      // The username is set before the password because the text watcher clears the password on
      // every username change; in the reverse order the session password would be wiped.
      this.usernameInput.setText(SdkManager.getInstance().session.userName);
      this.passwordInput.setText(SdkManager.getInstance().session.password);
    }
    TextView forget_password = (TextView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_account_forget_password", "id"));
    
    TextView fast_register = (TextView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_fast_register", "id"));
    
    this.accountSelectIcon = ((ImageView)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_pwd_account_select", "id")));
    
    ImageButton backBtn = (ImageButton)this.rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_back", "id"));
    // Each tagged view shares one listener, which tells the views apart by their Integer tag.
    backBtn.setTag(Integer.valueOf(5));
    backBtn.setOnClickListener(listener);
    
    this.showPasswordIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The typeface is reset on every toggle so that hidden and revealed text use the same
        // font.
        LoginForm.this.passwordInput.setTypeface(Typeface.DEFAULT);
        LoginForm.this.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // When the password is visible it is masked again and the icon switches back to the show
        // image; otherwise it is revealed and the icon switches to the hide image.
        if (LoginForm.this.passwordVisible)
        {
          LoginForm.this.showPasswordIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_show_icon", "drawable"));
          
          LoginForm.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
          
          LoginForm.this.passwordVisible = false;
        }
        else
        {
          LoginForm.this.showPasswordIcon.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_login_pwd_hide_icon", "drawable"));
          
          LoginForm.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          
          LoginForm.this.passwordVisible = true;
        }
      }
    });
    loginBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        LoginForm.this.login(activity);
      }
    });
    forget_password.setTag(Integer.valueOf(4));
    forget_password.setOnClickListener(listener);
    
    fast_register.setTag(Integer.valueOf(61));
    fast_register.setOnClickListener(listener);
    
    this.accountSelectIcon.setTag(Integer.valueOf(3));
    this.accountSelectIcon.setOnClickListener(listener);
    // The popup is built once here, so it lists only the accounts stored at the time the form is
    // created.
    buildAccountPopup(activity);
  }
  
  public void togglePopup(Context context)
  {
    // Icon and popup state change together: opening shows the pull-up icon and closing shows the
    // pull-down icon; the dismiss listener also restores the pull-down icon when the popup closes
    // some other way.
    if (this.accountPopup != null) {
      if (this.accountPopup.isShowing())
      {
        this.accountSelectIcon.setImageResource(ResourceUtils.getResourceId(context, "ald_center_personal_pulldown_icon", "drawable"));
        
        this.accountPopup.dismiss();
      }
      else
      {
        this.accountSelectIcon.setImageResource(ResourceUtils.getResourceId(context, "ald_center_personal_pullup_icon", "drawable"));
        
        this.accountPopup.showAsDropDown(this.usernameLayout);
      }
    }
  }
  
  public final void login(final Activity activity)
  {
    // The loading dialog appears before validation, so the failed-validation branch has to dismiss
    // it before returning.
    final Dialog progressDialog = DialogUtils.showLoadingDialog(
      this.activity, 
      
      this.activity.getResources().getString(ResourceUtils.getResourceId(this.activity, "ald_request", "string")), false);
    if (!validateAccount(0, activity, this.usernameInput
      .getText().toString(), this.passwordInput
      .getText().toString()))
    {
      progressDialog.dismiss();
      return;
    }
    ApiClient.getInstance(activity).requestLoginByAccount(
      this.usernameInput.getText().toString(), 
      this.passwordInput.getText().toString(), new JsonCallback()
      {
        public void onFinish(String jsonStr)
        {
          progressDialog.dismiss();
          SocialLoginManager.loginBlocked = false;
          // The save-password checkbox state and the current field texts go to the base class
          // together with the raw reply; its boolean result decides which loginListener method
          // runs.
          boolean loginSuccess = LoginForm.this.handleLoginResponse(0, LoginForm.this.savePasswordCheckBox.isChecked(), LoginForm.this.usernameInput.getText().toString(), LoginForm.this.passwordInput.getText().toString(), jsonStr, LoginForm.this.clickListener);
          if (loginSuccess) {
            LoginForm.this.loginListener.success();
          } else {
            LoginForm.this.loginListener.failure();
          }
        }
      });
  }
  
  public final void buildAccountPopup(final Activity activity)
  {
    // The adapter, the data-set observer and the item-click listener all use this one list, so a
    // click position and the name check refer to the same records.
    final ArrayList<LoginRecord> accounts = AccountStore.getInstance(activity).getAccounts();

    View loginSelectView = LayoutInflater.from(activity).inflate(
      ResourceUtils.getResourceId(activity, "ald_login_select", "layout"), null);
    
    ListView loginSelectListView = (ListView)loginSelectView.findViewById(ResourceUtils
      .getResourceId(activity, "gowan_login_select_list_view", "id"));
    
    BaseAdapter accountListAdapter = new AccountAdapter(activity, accounts);
    loginSelectListView.setAdapter(accountListAdapter);
    accountListAdapter.registerDataSetObserver(new DataSetObserver()
    {
      public void onChanged()
      {
        // Example: with records "a" and "b" and "b" typed in, a change notice that leaves only "a"
        // finds no match and empties both fields.
        boolean has_account = false;
        for (LoginRecord account : accounts) {
          if (LoginForm.this.usernameInput.getText().toString().equals(account.getUserName())) {
            has_account = true;
          }
        }
        if (!has_account)
        {
          // Clearing the username already fires the watcher that clears the password; the next
          // line makes the empty result explicit.
          LoginForm.this.usernameInput.setText("");
          LoginForm.this.passwordInput.setText("");
        }
        super.onChanged();
      }
      
      public void onInvalidated()
      {
        super.onInvalidated();
      }
    });
    loginSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The clicked position is used directly as an index into the list that was given to the
        // adapter.
        LoginRecord login_record = accounts.get(position);
        String user_name = login_record.getUserName();
        String password = login_record.getUserPassword();
        // The username is set first for the same reason as in initViews: setting it afterwards
        // would clear the password just filled in.
        LoginForm.this.usernameInput.setText(user_name);
        LoginForm.this.passwordInput.setText(password);
        LoginForm.this.accountPopup.dismiss();
      }
    });
    // The last argument makes the popup focusable, so it takes input focus while it is showing.
    this.accountPopup = new PopupWindow(loginSelectView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
    this.accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      public void onDismiss()
      {
        LoginForm.this.accountSelectIcon.setImageResource(ResourceUtils.getResourceId(activity, "ald_center_personal_pulldown_icon", "drawable"));
      }
    });
  }
}
