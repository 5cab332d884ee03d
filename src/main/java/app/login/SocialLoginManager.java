/*
 * Fronts Facebook sharing and page opening, Play Store rating, and login state for Google,
 * Facebook and Naver through one shared instance. initLogin is meant to run first: it stores the
 * activity, initialises Naver from manifest metadata, replaces the Facebook CallbackManager, and
 * builds the Google sign-in client only when the Play Store package is present. isLoggedIn returns
 * false at once while the static signedOut flag is set, otherwise checks Google, then the Facebook
 * token, then Naver. logout sets that flag, clears the Facebook token and, when a Google client
 * exists, signs out of Google and Naver using the stored activity.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import app.device.AppMetaData;
import app.login.facebook.FacebookPageHelper;
import app.login.facebook.FacebookShareHelper;
import app.login.naver.NaverLoginManager;
import app.util.LogUtils;

import com.cybenia.overseas.sdk.ExtendCallBack;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * 所属模块：渠道接入
 * 功能：第三方渠道管理类
 */
public class SocialLoginManager {
	/**
	 * Null until initLogin runs; logout uses it to scope the Google listener and for the Naver
	 * logout.
	 */
	public Activity activity;
	/**
	 * signedOut is static and set by logout, and isLoggedIn reports false while it holds.
	 */
	public static boolean signedOut, loginBlocked;
	public CallbackManager callbackManager;
	public GoogleSignInClient googleSignInClient;

	/**
	 * The single instance is created when this holder class is first initialised, which is on the
	 * first getInstance call.
	 */
	public static class InstanceHolder {
		public static final SocialLoginManager instance = new SocialLoginManager();

		public static SocialLoginManager getInstance() {
			return instance;
		}
	}

	public static final SocialLoginManager getInstance() {
		return InstanceHolder.getInstance();
	}

	private SocialLoginManager() {

	}

	/**
	 * Creates a manager on first use, but initLogin always replaces it, so a manager obtained
	 * before initLogin is not the one held afterwards.
	 */
	public CallbackManager getCallbackManager() {
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		return callbackManager;
	}

	/**
	 * SDK分享
	 *
	 * @param context  上下文
	 * @param object   分享内容
	 * @param callBack 回调
	 */
	public void shareContent(Activity context, Object object, final ExtendCallBack callBack) {
		// Strings share as links and bitmaps as photos; null or any other type does nothing and
		// the callback is not called.
		if (object instanceof String)
			FacebookShareHelper.shareLink(context, (String) object, callBack);
		if (object instanceof Bitmap)
			FacebookShareHelper.shareBitmap(context, (Bitmap) object, callBack);
	}

	/**
	 * 打开FaceBook主页
	 *
	 * @param context  上下文
	 * @param adress   主页地址
	 * @param callBack 回调
	 */
	public void openFacebookPage(Activity context, String adress, ExtendCallBack callBack) {
		FacebookPageHelper.openPage(context, adress, callBack);
	}

	public void rateApp(Context context, final ExtendCallBack callBack) {
		try {
			// A market URI for this app's own package, pinned to the Play Store package so no
			// other store handles it.
			String myAppLink = "market://details?id=" + AppMetaData.getPackageName(context);
			Uri uri = Uri.parse(myAppLink);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage("com.android.vending");
			// Needed because the context may not be an Activity, and Android rejects starting an
			// activity from a non-Activity context without a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Reached only if startActivity did not throw; on any exception the callback is not
			// called.
			callBack.onSuccess();
		} catch (Exception e) {
		}
	}

	/**
	 * 判断当前设备是否正确安装Google市场
	 *
	 * @return Google应用市场已安装，则返回true，否则返回false
	 */
	public final boolean isGooglePlayInstalled(Activity context) {
		PackageManager packageManager = context.getPackageManager();
		boolean isInstalled;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// what makes the result false.
			packageManager.getPackageInfo("com.android.vending",
					PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SIGNATURES);
			isInstalled = true;

		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		if (!isInstalled) {
			LogUtils.logObject("没有Google商店框架");
		}

		return isInstalled;
	}

	public GoogleSignInClient getGoogleSignInClient() {
		return googleSignInClient;
	}

	/**
	 * 判断是否已登录第三方渠道
	 */
	public boolean isLoggedIn(Activity activity) {
		LogUtils.logObject("checkThirdLogining ");
		if (signedOut) {
			return false;
		}
		final boolean googleLoginIn = GoogleSignIn.getLastSignedInAccount(activity) != null;
		if (googleLoginIn) {
			LogUtils.logObject("checkThirdLogining " + "GoogleSignInAccount" + "==" + null);
			return true;
		}

		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A Facebook token counts only while it is present and unexpired.
		final boolean faceBookLogin = accessToken != null && !accessToken.isExpired();

		if (faceBookLogin) {
			return true;
		}
		if (NaverLoginManager.getInstance().isLoggedIn()) {
			return true;
		}
		return false;
	}

	public void initLogin(Activity activity) {
		this.activity = activity; //谷歌需要在初始化的时候设置
		//初始化naver登录服务
		final String clientId = AppMetaData.getMetaData(activity, "ALD_GAME_NAVER_CLIENT_ID");
		final String secret = AppMetaData.getMetaData(activity, "ALD_GAME_NAVER_SECRET");
		final String clientName = AppMetaData.getMetaData(activity, "ALD_GAME_NAVER_CLIENT_NAME");
		NaverLoginManager.getInstance().initialize(activity, clientId, secret, clientName);
		//初始化Google
		final String googleClientId = AppMetaData.getMetaData(activity, "google-signin-client_id");
		LogUtils.logObject("谷歌id是" + googleClientId);
		this.callbackManager = CallbackManager.Factory.create();
		// Without the Play Store the method returns here, so googleSignInClient stays null for
		// logout and getGoogleSignInClient.
		if (!isGooglePlayInstalled(activity)) return;
		// Asks for the email and an ID token issued for the client id read from metadata.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(googleClientId)
				.build();
		this.googleSignInClient = GoogleSignIn.getClient(activity, gso);
	}

	/**
	 * 登出流程
	 */
	public void logout() {
		// Set first, so isLoggedIn reports false at once even while the asynchronous Google
		// sign-out is still pending.
		signedOut = true;
		AccessToken.setCurrentAccessToken(null);
		//注销Google
		if (googleSignInClient == null) return;
		// Binding the listener to the activity ties it to that activity's lifecycle; the callback
		// only logs.
		googleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				LogUtils.logObject("谷歌帐号登出");
			}
		});
		//注销naver
		NaverLoginManager.getInstance().logout(activity);
	}
}
