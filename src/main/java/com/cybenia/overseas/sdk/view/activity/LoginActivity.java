/*
 * Hosts the SDK's login, registration, password-reset and real-name screens inside one activity by
 * swapping form views in a single FrameLayout. onCreate picks the first screen from the
 * social-login state, the stored session and the intent's "type" extra, then requests storage
 * permissions if they are missing. Clicks arrive in onClick, which treats each clicked view's tag
 * as an Integer operation code and uses it to switch screens, open web pages or run a form action.
 * Form instances are cached in fields and reused, and one shared LoginResultListener finishes the
 * activity on success or falls back to the account login panel on failure.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.ResourceUtils;
import app.sdk.core.SdkManager;
import app.sdk.callback.ObjectCallback;
import app.login.SocialLoginManager;
import app.util.ClipboardUtils;
import app.util.RegexUtils;
import app.util.DensityUtils;
import app.util.LogUtils;
import app.util.PermissionUtils;
import app.util.ToastUtils;
import app.dialog.BaseDialog;
import app.account.form.AutoLoginDialog;
import app.account.form.ForgetPasswordView;
import app.account.form.LoginForm;
import app.account.form.LoginFormBase;
import app.account.form.LoginPanel;
import app.account.form.PhoneLoginView;
import app.account.form.PhoneRegisterView;
import app.account.form.RealNameForm;
import app.account.form.RealNameRegisterView;
import app.account.form.RegisterForm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Operation codes matched against view tags in onClick. They must stay distinct because they
	 * are switch labels. Codes 19 to 21, 23 and 24 have no case there, so clicks carrying them are
	 * ignored.
	 */
	public static final int OPERATE_SWITCH_ACCOUNT = 1;
	public static final int OPERATE_JUMP_PHONE_LOGIN = 2;
	public static final int OPERATE_SELECT_ACCOUNT = 3;
	public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;
	public static final int OPERATE_ACCOUNT_LOGIN = 5;
	public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
	public static final int OPERATE_HELP = 7;
	public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
	public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
	public static final int OPERATE_ACCOUNT_REGISTER = 10;
	public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
	public static final int OPERATE_GET_CODE = 12;
	public static final int OPERATE_PHONE_LOGIN = 13;
	public static final int OPERATE_PHONE_REGISTER = 14;

	public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
	public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;

	public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
	public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
	public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;
	public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
	public static final int OPERATE_REAL_NAME_ADD = 21;

	public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
	public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;
	public static final int OPERATE_SHOW_LOGIN_WX = 24;

	public static final int OPERATE_FORGET_PASSWORD_UPDATE = 25;

	public static final int OPERATE_JUMP_ACCOUNT_REGISTER_FROM_LOGINPWD = 61;

	public static final int OPERATE_ACCOUNT_PWD_LOGIN = 105;
	public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;

	/**
	 * The only content view; replaceView keeps exactly one form's root inside it.
	 */
	public FrameLayout containerView;
	/**
	 * The form most recently passed to replaceView, read by onBackPressed.
	 */
	public LoginFormBase currentView;
	public LoginPanel accountLoginView;
	public LoginForm accountPwdLoginView;
	public RegisterForm accountRegisteView;
	public AutoLoginDialog autoLoginView;
	public PhoneLoginView phoneLoginView;
	public PhoneRegisterView phoneRegisteView;
	public ForgetPasswordView forgetPasswordView;

	public RealNameForm accountRealNameRegisteView;
	public RealNameRegisterView phoneRealNameRegisterView;

	/**
	 * Shared by every form built with it, so any of them can end the flow through success() or
	 * failure().
	 */
	public LoginResultListener loginResultListener;

	/**
	 * A bare LoginFormBase used only as a transparent host for the notice shown by
	 * OPERATE_SHOW_LOGIN_NOTICE.
	 */
	public LoginFormBase emptyView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		containerView = new FrameLayout(this);

		// Built before any form, because every form constructed below receives this listener.
		loginResultListener = new LoginResultListener() {

			@Override
			public void success() {
				// The float-view check runs on the UI thread and only logs when the config flag is
				// set.
				runOnUiThread(() -> {
					boolean enable = SdkManager.getInstance().config.showFloatView;
					if (enable) {
						LogUtils.logObject("FlyingBall.getInstance().init(AldGameSdkImpl.getInstance().mActivity, true);");
					}
				});
				LogUtils.logObject("LoginActivity.class--onCreate()--loginResultListener: success");
				// Detaches the social login callback manager from LoginManager before the activity
				// finishes.
				LoginManager.getInstance().unregisterCallback(SocialLoginManager.getInstance().getCallbackManager());
				LoginActivity.this.finish();
			}

			@Override
			public void failure() {
				LogUtils.logObject("LoginActivity.class--onCreate()--loginResultListener: failure");

				// Each failure builds a new LoginPanel, replacing any cached one, so later
				// onActivityResult calls go to this new instance.
				accountLoginView = new LoginPanel(LoginActivity.this, LoginActivity.this, loginResultListener);
				replaceView(accountLoginView);
			}
		};

		// Fetched up front but requested only at the end of onCreate; the social-login branch
		// returns first and never requests them.
		String[] storagePermissions = PermissionUtils.getStoragePermissions();

		// An active social login takes priority over any stored session and over the "type" extra.
		if (SocialLoginManager.getInstance().isLoggedIn(LoginActivity.this)) {
			LogUtils.logObject("第三方自动登录");
			if (autoLoginView == null) {
				autoLoginView = new AutoLoginDialog(this, this, loginResultListener);
			}
			replaceView(autoLoginView);
			// third-party auto login skips the permission request
			return;
		} else {
			// The session is initialised here, before its fields are read; each branch below calls
			// initSession again.
			SdkManager.getInstance().initSession(LoginActivity.this);

			LoginFormBase initialView;
			// A missing "type" extra reads as 0. A stored session with a non-empty password and no
			// type of 1 goes straight to auto login.
			if (SdkManager.getInstance().session != null && !TextUtils.isEmpty(SdkManager.getInstance().session.password)
					&& getIntent().getIntExtra("type", 0) != 1) {
				//自动登录
				LogUtils.logObject("自动登录");
				SdkManager.getInstance().initSession(LoginActivity.this);
				if (autoLoginView == null) {
					autoLoginView = new AutoLoginDialog(this, this, loginResultListener);
				}
				initialView = autoLoginView;
				replaceView(initialView);
			} else if (SdkManager.getInstance().session != null && TextUtils.isEmpty(SdkManager.getInstance().session.password)
					&& getIntent().getIntExtra("type", 0) != 1) {
				//不记住密码登录
				LogUtils.logObject("不記住密碼登录");
				SdkManager.getInstance().initSession(LoginActivity.this);
				// The LoginPanel is created too, even though the password form is shown, so
				// OPERATE_ACCOUNT_LOGIN and onActivityResult find a panel.
				accountLoginView = new LoginPanel(LoginActivity.this, LoginActivity.this, loginResultListener);
				accountPwdLoginView = new LoginForm(this, this, loginResultListener);
				initialView = accountPwdLoginView;
				replaceView(initialView);
			} else if (SdkManager.getInstance().session == null && getIntent().getIntExtra("type", 0) != 1) {
				//登录
				LogUtils.logObject("登录");
				SdkManager.getInstance().initSession(LoginActivity.this);
				accountLoginView = new LoginPanel(LoginActivity.this, LoginActivity.this, loginResultListener);
				initialView = accountLoginView;
				replaceView(initialView);
			}

			// Every branch above requires type != 1, so with type 1 this is the only screen set. A
			// saved password with type 1 therefore shows the account panel instead of auto login.
			if (getIntent().getIntExtra("type", 0) == 1) {
				//切换账号登录
				LogUtils.logObject("切换账号登录");
				SdkManager.getInstance().initSession(LoginActivity.this);
				accountLoginView = new LoginPanel(LoginActivity.this, LoginActivity.this, loginResultListener);
				initialView = accountLoginView;
				replaceView(initialView);
			}
		}

		// The request uses code 0. onRequestPermissionsResult only calls super, so this activity
		// does not act on the result.
		if (!PermissionUtils.checkPermissions(LoginActivity.this, storagePermissions)) {
			PermissionUtils.requestPermissions(LoginActivity.this, storagePermissions, 0);
		}
	}

	/**
	 * Cached forms are shown again through this method, so one instance may be attached, detached
	 * and re-attached many times.
	 */
	private void replaceView(LoginFormBase view) {
		// Detaches the previous form's root so it can be re-added later without already having a
		// parent.
		containerView.removeAllViews();
		containerView.addView(view.rootView);
		setContentView(containerView);
		containerView.requestFocus();
		currentView = view;

		// Only the auto-login and notice screens set a transparent background. Nothing resets the
		// color, so forms shown afterwards keep it.
		if (view == autoLoginView || view == emptyView) {
			containerView.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach only the account login panel; if it was never built, they are dropped.
		if (accountLoginView != null) {
			accountLoginView.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		LogUtils.logObject("onSaveInstanceState");
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		LogUtils.logObject("onRestoreInstanceState");
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back does not close this activity. Its only effect is stopping
		// the auto-login dialog while that dialog is on screen.
		if (currentView != null) {
			if (autoLoginView != null && currentView == autoLoginView) {
				autoLoginView.stop();
			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Every clickable view wired here must carry an Integer tag; a null tag fails on unboxing.
		switch ((Integer) view.getTag()) {
			case OPERATE_SWITCH_ACCOUNT:
				AutoLoginDialog autoLoginView = this.autoLoginView;
				if (autoLoginView != null) {
					// Switching accounts is left to the auto-login dialog; the click does nothing
					// if that dialog was never built.
					autoLoginView.switchAccount(this);
				}
				break;
			case OPERATE_JUMP_PHONE_LOGIN:
				if (phoneLoginView == null)
					phoneLoginView = new PhoneLoginView(this, this);
				replaceView(phoneLoginView);
				break;
			case OPERATE_SELECT_ACCOUNT:
				LoginForm loginForm = this.accountPwdLoginView;
				if (loginForm != null) {
					loginForm.togglePopup(this);
				}
				break;
			case OPERATE_ACCOUNT_PWD_LOGIN:
				if (accountPwdLoginView == null)
					accountPwdLoginView = new LoginForm(this, this, loginResultListener);
				replaceView(accountPwdLoginView);
				break;
			case OPERATE_JUMP_FORGET_PASSWORD:
				if (forgetPasswordView == null)
					forgetPasswordView = new ForgetPasswordView(this, this);
				// Called before every show, so a cached reset form always starts again at the
				// account step.
				forgetPasswordView.showAccountStep();
				replaceView(forgetPasswordView);
				break;
			case OPERATE_ACCOUNT_LOGIN:
				LoginPanel loginPanel = this.accountLoginView;
				if (loginPanel != null) {
					// An existing panel is refreshed with onShow before being shown again; a newly
					// built one is not.
					loginPanel.onShow(this);
				} else {
					accountLoginView = new LoginPanel(this, this, loginResultListener);
				}
				replaceView(accountLoginView);
				break;
			case OPERATE_FORGET_PASSWORD_UPDATE:
				if (forgetPasswordView != null) {
					// A String[] result is read as {username, password} and fills the password
					// form. That form must already exist, or these setText calls fail.
					forgetPasswordView.changePassword(this, new ObjectCallback() {
						@Override
						public void onFinish(Object object) {
							if (object instanceof String[]) {
								String[] account = (String[]) object;
								accountPwdLoginView.usernameInput.setText(account[0]);
								accountPwdLoginView.passwordInput.setText(account[1]);
								replaceView(accountPwdLoginView);
							}
						}
					});
				}
				break;
			case OPERATE_SHOW_LOGIN_NOTICE:
				if (emptyView == null) {
					emptyView = new LoginFormBase(this);
				}
				replaceView(emptyView);
				// The notice is shown after the empty view is placed, so it sits over a
				// transparent screen.
				emptyView.showNotice(this);
				break;
			case OPERATE_JUMP_ACCOUNT_REGISTER:
				if (accountRegisteView == null) {
					accountRegisteView = new RegisterForm(this, this, loginResultListener);
				}
				// One cached RegisterForm serves both register entry points. This path passes 0,
				// and OPERATE_JUMP_ACCOUNT_REGISTER_FROM_LOGINPWD passes 1.
				accountRegisteView.updateBackButtonTag(0);
				replaceView(accountRegisteView);
				break;

			case OPERATE_JUMP_ACCOUNT_REGISTER_FROM_LOGINPWD:
				if (accountRegisteView == null) {
					accountRegisteView = new RegisterForm(this, this, loginResultListener);
				}
				accountRegisteView.updateBackButtonTag(1);
				replaceView(accountRegisteView);
				break;
			case OPERATE_HELP:
				SdkManager sdkManager = SdkManager.getInstance();
				// A help value not starting with "http" is shown as text in a 280dp-wide dialog
				// with a copy button. Any value starting with "https" also starts with "http" and
				// opens the web page instead.
				if (!sdkManager.initResult.getHelpUrl().startsWith("http") && !sdkManager.initResult.getHelpUrl().startsWith("https")) {
					BaseDialog helpDialog = new BaseDialog(this);
					helpDialog.setContent(
							new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 280), LinearLayout.LayoutParams.MATCH_PARENT),
							getResources().getString(ResourceUtils.getResourceId(this, "ald_help", "string")),
							sdkManager.initResult.getHelpUrl(),
							getResources().getString(ResourceUtils.getResourceId(this, "ald_click_copy", "string")),
							v -> {
								// The copy button puts the regex extraction of the help text on
								// the clipboard, shows a toast and closes the dialog.
								String titleResult = RegexUtils.extractByRegex(".*?qq：", SdkManager.getInstance().initResult.getHelpUrl());
								ClipboardUtils.copyText(LoginActivity.this.getApplicationContext(), titleResult);
								ToastUtils.show(LoginActivity.this,
										LoginActivity.this.getResources().getString(ResourceUtils.getResourceId(LoginActivity.this, "ald_copy_success", "string")),
										1);
								helpDialog.dismiss();
							});
					helpDialog.show();
				} else {
					intent = new Intent(LoginActivity.this, WebviewPageActivity.class);
					String infourl = SdkManager.getInstance().initResult.getHelpUrl();
					intent.putExtra("webview_url", infourl);
					// The help, agreement and privacy pages all open WebviewPageActivity with the
					// same two extras, "webview_url" and "flag" 1.
					intent.putExtra("flag", 1);
					LoginActivity.this.startActivity(intent);
				}

				break;
			case OPERATE_JUMP_PHONE_REGISTER:
				if (phoneRegisteView == null)
					phoneRegisteView = new PhoneRegisterView(this, this);
				replaceView(phoneRegisteView);
				break;
			case OPERATE_DECLARE_REGISTER_AGREEMENT:
				intent = new Intent(this, WebviewPageActivity.class);
				final String url = SdkManager.getInstance().initResult.getAgreementUrl();
				intent.putExtra("webview_url", url);
				intent.putExtra("flag", 1);
				this.startActivity(intent);
				break;
			//隐私声明
			case OPERATE_DECLARE_REGISTER_SECRET:
				intent = new Intent(this, WebviewPageActivity.class);
				LogUtils.logObject("webview_url" + SdkManager.getInstance().initResult.getSecretUrl());
				final String secretUrl = SdkManager.getInstance().initResult.getSecretUrl();
				intent.putExtra("webview_url", secretUrl);
				intent.putExtra("flag", 1);
				this.startActivity(intent);
				break;
			case OPERATE_ACCOUNT_REGISTER:
				if (accountRegisteView != null) {
					accountRegisteView.register(this);
				}
				break;
			case OPERATE_JUMP_ACCOUNT_LOGIN:
				if (accountLoginView == null)
					accountLoginView = new LoginPanel(this, this, loginResultListener);
				replaceView(accountLoginView);
				break;
			case OPERATE_GET_CODE:
				// Four get-code buttons share this tag and are told apart by view id, with each id
				// resolved by name at runtime. Each call assumes the form that owns the button has
				// been built, and an id matching none of the four does nothing.
				final int viewId = view.getId();
				if (viewId == ResourceUtils.getResourceId(this, "gowan_login_phone_get_code", "id")) {
					phoneLoginView.requestCode(this);
				} else if (viewId == ResourceUtils.getResourceId(this, "gowan_register_phone_get_code", "id")) {
					phoneRegisteView.requestCode(this);
				} else if (viewId == ResourceUtils.getResourceId(this, "gowan_register_real_name_phone_get_code", "id")) {
					phoneRealNameRegisterView.requestCode(this);
				} else if (viewId == ResourceUtils.getResourceId(this, "ald_forget_2_get_code", "id")) {
					forgetPasswordView.requestResetCode(this);
				}
				break;
			case OPERATE_PHONE_LOGIN:
				// Like the other action cases below, this does nothing if its form has not been
				// created yet.
				if (phoneLoginView != null) {
					phoneLoginView.login(this);
				}
				break;
			case OPERATE_PHONE_REGISTER:
				if (phoneRegisteView != null) {
					phoneRegisteView.register(this);
				}
				break;
			case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:
				if (accountRealNameRegisteView == null) {
					accountRealNameRegisteView = new RealNameForm(this, this);
				}
				replaceView(accountRealNameRegisteView);
				break;
			case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:
				if (phoneRealNameRegisterView == null) {
					phoneRealNameRegisterView = new RealNameRegisterView(this, this);
				}
				replaceView(phoneRealNameRegisterView);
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
		}
	}

	/**
	 * Reports the end of a login attempt from any form: success() finishes the activity, and
	 * failure() returns to the account login panel.
	 */
	public interface LoginResultListener {
		void failure();

		void success();
	}

}
