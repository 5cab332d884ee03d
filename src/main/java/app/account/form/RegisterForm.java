/*
 * Builds the quick-registration screen, pre-filled with a default username and password, and
 * registers that account with the server. The constructor stores the listeners before initViews
 * runs, because initViews attaches the stored click listener. register validates the fields and
 * sends the request; a successful reply goes through handleLoginResponse, which also logs the user
 * in. It then tries to save a screenshot of the screen to the photo album, shows a toast about the
 * result and notifies loginListener. saveScreenshot writes a PNG through MediaStore on Android 11
 * and later, and as a file in the public DCIM folder on older versions.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.util.DialogUtils;
import app.util.GameVersionUtil;
import app.util.PermissionUtils;
import app.util.UsernameTransformation;
import app.util.ViewUtils;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybenia.overseas.sdk.AldApplication;
import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class RegisterForm
  extends LoginFormBase
{
  public EditText usernameInput;
  public EditText passwordInput;
  public ImageButton backButton;
  public View.OnClickListener clickListener;
  public LoginActivity.LoginResultListener loginListener;
  
  public RegisterForm(Activity activity, View.OnClickListener clickListener, LoginActivity.LoginResultListener loginListener)
  {
    super(activity, "ald_register");
    
    this.clickListener = clickListener;
    this.loginListener = loginListener;
    
    // initViews attaches this.clickListener to the back and confirm buttons, so both fields have
    // to be set first or those buttons would get a null listener.
    initViews(activity);
  }
  
  public final void initViews(Context context)
  {
    this.usernameInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(context, "ald_register_account_username", "id")));
    this.usernameInput.setTransformationMethod(new UsernameTransformation());
    this.passwordInput = ((EditText)this.rootView.findViewById(ResourceUtils.getResourceId(context, "ald_register_account_password", "id")));
    String defaultUsername = GameVersionUtil.getDefaultUsername();
    this.usernameInput.setText(defaultUsername);
    String defaultPassword = GameVersionUtil.getDefaultPassword();
    this.passwordInput.setText(defaultPassword);
    
    this.backButton = ((ImageButton)this.rootView.findViewById(ResourceUtils.getResourceId(context, "ald_back", "id")));
    this.backButton.setOnClickListener(this.clickListener);
    this.backButton.setTag(Integer.valueOf(5));
    
    Button confirm_btn = (Button)this.rootView.findViewById(ResourceUtils.getResourceId(context, "ald_register_account_register", "id"));
    ViewUtils.resetView(confirm_btn);
    ImageView clear_btn = (ImageView)this.rootView.findViewById(ResourceUtils.getResourceId(context, "ald_register_account_clear", "id"));
    clear_btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Only the username is cleared; the password keeps its default value.
        RegisterForm.this.usernameInput.setText("");
      }
    });
    confirm_btn.setTag(Integer.valueOf(10));
    confirm_btn.setOnClickListener(this.clickListener);
  }
  
  public void updateBackButtonTag(int loginType)
  {
    // Example: loginType 0 gives the tag 5, and any other value gives 105, so the shared listener
    // can treat a back press differently for each login type.
    this.backButton.setTag(Integer.valueOf((this.backButton != null) && (loginType == 0) ? 5 : 105));
  }
  
  public void register(final Activity activity)
  {
    // Validation uses mode 1 and returns before any dialog is shown, so the failure branch has
    // nothing to dismiss.
    if (!validateAccount(1, activity, this.usernameInput
      .getText().toString(), this.passwordInput
      .getText().toString())) {
      return;
    }
    final Dialog progressDialog = DialogUtils.showLoadingDialog(
      activity, AldApplication.getAppContext().getResources()
      
      .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_account_registration", "string")), false);
    ApiClient.getInstance(activity).requestRegisterAccount(
      this.usernameInput.getText().toString(), this.passwordInput.getText().toString(), new JsonCallback()
      {
        public void onFinish(String jsonStr)
        {
          progressDialog.dismiss();
          // The save flag is always true here, so newly registered credentials are always passed
          // on as ones to keep, whatever the user chooses.
          boolean loginSuccess = RegisterForm.this.handleLoginResponse(10, true, RegisterForm.this.usernameInput.getText().toString(), RegisterForm.this.passwordInput.getText().toString(), jsonStr, RegisterForm.this.clickListener);
          if (loginSuccess)
          {
            // Save a screenshot of the new credentials to the album when storage access is granted
            if (PermissionUtils.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
              // The toast is posted through runOnUiThread so it runs on the UI thread whichever
              // thread delivers onFinish; it appears only if the screenshot was written.
              if (RegisterForm.this.saveScreenshot(activity)) activity.runOnUiThread(() -> 
              
                Toast.makeText(activity, 
                
                AldApplication.getAppContext().getResources()
                .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_you_account_pwd_success_save_album", "string")), Toast.LENGTH_LONG)
                
                .show());
            }
            else
            {
              activity.runOnUiThread(() -> 
              
                Toast.makeText(activity, 
                
                AldApplication.getAppContext().getResources()
                .getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_storage_permissions_missing", "string")), Toast.LENGTH_LONG)

                .show());
            }
            // Success is reported whether or not the screenshot was saved or the storage
            // permission was granted.
            RegisterForm.this.loginListener.success();
          }
          else
          {
            RegisterForm.this.loginListener.failure();
          }
        }
      });
  }
  
  public boolean saveScreenshot(Activity activity)
  {
    View mView = activity.getWindow().getDecorView();
    // The decor view's drawing cache captures the whole window, and createBitmap copies that cache
    // into a bitmap of its own.
    mView.setDrawingCacheEnabled(true);
    mView.buildDrawingCache();
    Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
    if (bitmap == null) {
      return false;
    }
    // A random UUID gives each screenshot a new name, so normally nothing is overwritten; the
    // older-version branch still deletes a file with the same name if one exists.
    String imgName = UUID.randomUUID().toString().trim();
    OutputStream fos = null;
    String path = null;
    
    LogUtils.logObject("保存截屏！");
    // On Android 11 and later the image is inserted as a MediaStore row with a display name, a
    // relative path under DCIM/Camera and a PNG mime type, and the bytes are written through the
    // returned Uri.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
    {
      ContentValues values = new ContentValues();
      values.put("_display_name", imgName);
      values.put("relative_path", "DCIM/Camera");
      values.put("mime_type", "image/png");
      
      ContentResolver resolver = activity.getContentResolver();
      Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      // A null Uri means the row was not created, so there is nothing to write to.
      if (insertUri == null) {
        return false;
      }
      try
      {
        LogUtils.logObject("保存路径为=" + insertUri);
        fos = resolver.openOutputStream(insertUri);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
      
        .getPath() + 
        "/" + imgName + ".png";
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
      try
      {
        LogUtils.logObject("保存路径为=" + path);
        fos = new FileOutputStream(file);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    // If opening the stream failed, the exception was only printed and fos is still null, so the
    // method reports failure without writing anything.
    if (fos == null) {
      return false;
    }
    // PNG is lossless, so the quality value 100 has no effect; the result of compress is what the
    // method returns.
    boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    if (fos != null) {
      try
      {
        fos.flush();
        // A failure to flush or close is printed but does not change the returned result.
        fos.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // below API 30 the gallery is told of the file once it is written
    if (path != null) {
      MediaScannerConnection.scanFile(activity, new String[] { path }, null, null);
    }
    return saved;
  }
}
