/*
 * Shares a link or a bitmap through Facebook's share dialog and turns the dialog's success, cancel
 * and error outcomes into ExtendCallBack calls. Both share methods build the content, get a new
 * dialog registered on SocialLoginManager's CallbackManager, then show it, so the result reaches
 * the callback through that manager.
 */
package app.login.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import app.login.SocialLoginManager;

import com.cybenia.overseas.sdk.ExtendCallBack;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShareHelper {
	/**
	 * Holds the most recently built dialog; each getShareDialog call overwrites it.
	 */
	public static ShareDialog shareDialog;

	/**
	 * The dialog is built anew for each share, bound to the activity and callback passed in.
	 */
	public static ShareDialog getShareDialog(Activity activity, final ExtendCallBack callBack) {
		shareDialog = new ShareDialog(activity);
		// Registered on whichever manager SocialLoginManager holds at this moment; a later
		// initLogin replaces that manager.
		shareDialog.registerCallback(SocialLoginManager.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				callBack.onSuccess("onSuccess");
			}

			@Override
			public void onCancel() {
				callBack.onFailed("onCancel");
			}

			@Override
			public void onError(FacebookException e) {
				// Cancel and error both go to onFailed and differ by prefix: "onCancel", or
				// "onError " followed by the exception message.
				callBack.onFailed("onError" + " " + e.getMessage());
			}
		});
		return shareDialog;
	}

	public static void shareBitmap(Activity activity, Bitmap bitmap, final ExtendCallBack callBack) {
		final SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
		final SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		ShareDialog shareDialog = getShareDialog(activity, callBack);
		shareDialog.show(content);
	}

	public static void shareLink(Activity activity, String website, final ExtendCallBack callBack) {
		final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(website)).build();
		ShareDialog shareDialog = getShareDialog(activity, callBack);
		shareDialog.show(content);
	}
}
