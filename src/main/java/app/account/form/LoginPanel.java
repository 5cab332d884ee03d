/*
 * Shows the main login screen and signs a user in with Google, Facebook or Naver, each ending in
 * one server call. Each provider yields an id and a token, which loginThirdParty sends to
 * ApiClient with a type number (3 for Google, 4 for Facebook, 7 for Naver). The server's reply
 * decides between resultListener.success and failure. Facebook and the Google sign-in screen
 * answer through the host activity, so that activity must pass its results to onActivityResult.
 * Naver answers through NaverLoginClickListener and NaverLoginInvocationHandler into
 * fetchNaverUser.
 */
package app.account.form;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.sdk.account.ui.AccountAdapter;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.model.LoginRecord;
import app.login.SocialLoginManager;
import app.util.AccountStore;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPanel extends LoginFormBase {

    /**
     * Saved-account list popup; buildAccountSelector creates it during construction and an item
     * click dismisses it.
     */
    public PopupWindow popupWindow;

    /**
     * This code must match the one passed to startActivityForResult for Google, or
     * onActivityResult never handles the result.
     */
    public int requestCode = 9999;

    /**
     * Filled once in the constructor; its sign-in intent drives the Google screen when no account
     * is remembered.
     */
    public GoogleSignInClient googleClient;

    /**
     * clickListener serves the register and password-login views and is passed on to
     * handleLoginResponse; resultListener hears the outcome of loginThirdParty.
     */
    public View.OnClickListener clickListener;
    public LoginActivity.LoginResultListener resultListener;


    /**
     * super runs first because initViews looks up every view in the inherited rootView.
     */
    public LoginPanel(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener resultListener) {
        super(activity, "ald_login_main");

        this.clickListener = listener;
        this.resultListener = resultListener;

        if (null == googleClient) {
            googleClient = SocialLoginManager.getInstance().getGoogleSignInClient();
        }

        initViews(activity, listener);
    }

    public void onShow(Activity activity) {
    }

    /**
     * Every result goes to the Facebook callback manager first, which passes a login result on to
     * the FacebookCallback registered in initViews. Only a result carrying this panel's
     * requestCode is then read as a Google sign-in.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        SocialLoginManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // Google
        if (requestCode == this.requestCode) {
            // Holds either the signed-in account or the failure; handleGoogleSignInResult unwraps
            // it.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task, activity);
        }
    }

    /**
     * 第三方登录接口
     */
    public void loginThirdParty(final Activity activity, final int type, final String open_id, final String token) {
        // The reply comes back as a JSON string in onFinish.
        ApiClient.getInstance(activity).requestLoginDefault(type, open_id, token, new JsonCallback() {
            @Override
            public void onFinish(final String result) {
                LogUtils.logObject("第三方登录：" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when code is missing or not a number, so a reply with no
                    // code field takes the success branch below.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    // A non-zero code shows the server's msg and reports failure, both on the UI
                    // thread, where toasts must be shown.
                    if (code != 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, msg);
                                resultListener.failure();
                            }
                        });
                    } else {
                        // loginBlocked is set true only for type 3, the Google path, and cleared
                        // for Facebook and Naver.
                        if (type == 3) {
                            SocialLoginManager.loginBlocked = true;
                        } else {
                            SocialLoginManager.loginBlocked = false;
                        }
                        // success is reported only when handleLoginResponse returns true; a false
                        // return reports nothing here.
                        if (handleLoginResponse(type, true, null, null, result, clickListener)) {
                            resultListener.success();
                        }
                    }

                } catch (JSONException e) {
                    // An empty or unreadable reply counts as a failure.
                    e.printStackTrace();
                    resultListener.failure();
                }
            }
        });
    }

    /**
     * Controls are found by resource name through ResourceUtils, so the layout must define these
     * ids; a missing one leaves null and setOnClickListener then throws.
     */
    public final void initViews(final Activity activity, View.OnClickListener listener) {
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_account_username_layout", "id"));

        //快速注册
        ImageButton registerButton = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_fast_register", "id"));
        ViewUtils.resetView(registerButton);
        // This view and the password-login view share the caller's listener, so the tag is what
        // tells them apart in the View it receives.
        registerButton.setTag(6);
        registerButton.setOnClickListener(listener);

        // 密码登录 ald_login_account_pwd_login
        TextView tvPwdLogin = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_pwd_login", "id"));
        tvPwdLogin.setOnClickListener(listener);
        tvPwdLogin.setTag(105);

        // Naver
        Button btnNaver = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_naver", "id"));
        // Naver gets its own listener class, which keeps this panel and the activity for the later
        // fetchNaverUser call.
        btnNaver.setOnClickListener(new NaverLoginClickListener(this, activity));

        // Facebook
        ImageButton facebookButton = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_fast_facebook", "id"));
        ViewUtils.resetView(facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for public_profile; the result returns through the host activity's
                // onActivityResult and then reaches the callback below.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        });
        // 回调过程
        LoginManager.getInstance().registerCallback(SocialLoginManager.getInstance().getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The access token's user id and token string go to loginThirdParty as
                        // type 4; cancel and error are only logged, and neither result listener is
                        // called.
                        loginThirdParty(activity, 4, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
                        LogUtils.logObject("facebook登录后参数：id" + loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.logObject("facebook登录cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogUtils.logObject("facebook登录error： Message:" + exception.getMessage());
                    }
                });
        // Google
        ImageButton googleButton = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_login_account_fast_google", "id"));
        ViewUtils.resetView(googleButton);

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logObject("谷歌登录");
                // A remembered Google account skips the sign-in screen and logs in at once with
                // its id and id token as type 3.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
                if (account != null) {
                    String personName = account.getDisplayName();
                    String personGivenName = account.getGivenName();
                    String personFamilyName = account.getFamilyName();
                    String personEmail = account.getEmail();
                    String personId = account.getId();
                    Uri personPhoto = account.getPhotoUrl();
                    LogUtils.logObject("谷歌登录" +
                            "personId:" + account.getId()
                            + " personName:" + personName
                            + " personGivenName:" + personGivenName
                            + " personFamilyName:" + personFamilyName
                            + " personEmail:" + personEmail
                            + " personPhoto:" + personPhoto);

                    loginThirdParty(activity, 3, account.getId(), account.getIdToken());
                } else if (null != googleClient) {
                    Intent signInIntent = googleClient.getSignInIntent();
                    // The result returns through onActivityResult with this requestCode.
                    activity.startActivityForResult(signInIntent, requestCode);
                } else {
                    // With no client and no remembered account, the tap is ignored.
                    return;
                }
            }
        });

        // 帐号下拉列表
        buildAccountSelector(activity);
    }

    /**
     * getResult throws ApiException when sign-in failed; that case is only logged and neither
     * result listener is called. A success makes the same type 3 call as a remembered account.
     */
    public final void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask, Activity activity) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (null != account) {
                String personName = account.getDisplayName();
                String personGivenName = account.getGivenName();
                String personFamilyName = account.getFamilyName();
                String personEmail = account.getEmail();
                String personId = account.getId();
                Uri personPhoto = account.getPhotoUrl();
                LogUtils.logObject("谷歌登录" +
                        "personId:" + account.getId()
                        + " personName:" + personName
                        + " personGivenName:" + personGivenName
                        + " personFamilyName:" + personFamilyName
                        + " personEmail:" + personEmail
                        + " personPhoto:" + personPhoto);

                loginThirdParty(activity, 3, account.getId(), account.getIdToken());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            LogUtils.logObject("signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Builds the saved-account popup. The popup field is assigned before any
     * item can be clicked.
     */
    public final void buildAccountSelector(Activity activity) {
        // Loaded once; the adapter and the click handler share this list, so position indexes the
        // entry that was shown.
        final ArrayList<LoginRecord> accounts = AccountStore.getInstance(activity).getAccounts();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceUtils.getResourceId(activity, "ald_login_select", "layout"), null);
        ListView listView = v.findViewById(ResourceUtils.getResourceId(activity, "gowan_login_select_list_view", "id"));
        AccountAdapter accountAdapter = new AccountAdapter(activity, accounts);
        listView.setAdapter(accountAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginRecord loginRecord = accounts.get(position);
                String username = loginRecord.getUserName();
                String password = loginRecord.getUserPassword();
                popupWindow.dismiss();
            }
        });
        // The last argument makes the popup focusable, so it takes key input such as back while
        // shown.
        popupWindow = new PopupWindow(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceId(activity, "gowan_login_select_bg", "drawable")));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * NaverLoginInvocationHandler calls this after Naver authentication succeeds, passing the
     * token that NaverLoginManager holds. Only code 0 together with message "success" leads on to
     * login.
     */
    public final void fetchNaverUser(Activity activity, String access_token) {
        ApiClient.getInstance(activity).requestNaverProfile(access_token, response -> {
            LogUtils.logObject("Naver获取userid：" + response);
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");

            if (code == 0 && message.equals("success")) {
                String json_response = jsonObject.optString("response");
                // The profile sits under response as a JSON string, so it is parsed a second time;
                // only id is used, sent with the Naver access token as type 7.
                JSONObject object = new JSONObject(json_response);

                String id = object.optString("id");
                String nickname = object.optString("nickname");
                String profile_image = object.optString("profile_image");
                String age = object.optString("age");
                String gender = object.optString("gender");
                String email = object.optString("email");
                String mobile = object.optString("mobile");
                String mobile_e164 = object.optString("mobile_e164");
                String name = object.optString("name");
                String birthday = object.optString("birthday");
                int birthyear = object.optInt("birthyear");
                loginThirdParty(activity, 7, id, access_token);
            } else {
                // Any other reply only shows its message; neither result listener is told.
                activity.runOnUiThread(() -> ToastUtils.show(activity, message));
            }
        });
    }
}
