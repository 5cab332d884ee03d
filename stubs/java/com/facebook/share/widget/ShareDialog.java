// Stand-in for the Facebook SDK's ShareDialog: show() keeps what is shared (a test reads it with
// getSharedContents()) and starts a (missing) share screen for a result; when the host hands that
// result to the CallbackManager, the registered callback gets onSuccess on RESULT_OK, else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** The request code of the share screen's activity result. */
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";

    private static final List<Object> sharedContents = new CopyOnWriteArrayList<>();

    /** Test hook: every ShareLinkContent / SharePhotoContent shown, in order (a live list). */
    public static List<Object> getSharedContents() {
        return sharedContents;
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            // The result Intent is never read and onError is never called, so any result other
            // than RESULT_OK counts as a cancel.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareLinkContent content) {
        share(content);
    }

    public void show(SharePhotoContent content) {
        share(content);
    }

    private void share(Object content) {
        sharedContents.add(content);
        activity.runOnUiThread(() -> activity.startActivityForResult(new Intent(ACTION_SHARE), REQUEST_CODE));
    }
}
