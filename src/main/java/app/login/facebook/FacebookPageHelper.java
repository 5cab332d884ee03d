package app.login.facebook;

import app.util.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cybenia.overseas.sdk.ExtendCallBack;

public class FacebookPageHelper {
	
	public static void openPage(Activity context, String adress, ExtendCallBack callBack) {
		// A null or empty address returns without calling the callback.
		if (!TextUtils.isEmpty(adress)) {
			final String uri = "fb://page/" + adress;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				context.startActivity(intent);
				callBack.onSuccess("onSuccess");
			} catch (Exception e) {
				ToastUtils.showToast(context, "no facebook app in phone");
				callBack.onFailed("no facebook app in phone");
			}
		}
	}
}
