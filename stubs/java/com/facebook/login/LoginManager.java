// Stand-in for the Facebook SDK's LoginManager: a login starts a (missing) Facebook screen for a
// result; when the host hands that result to the CallbackManager, the registered callback gets
// onSuccess if the result is RESULT_OK and a user is signed in (AccessToken.getCurrentAccessToken(),
// which a test sets), else onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen's activity result. */
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, REQUEST_CODE));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // The result Intent is never read, and onError is never called.
            if (resultCode == Activity.RESULT_OK && token != null && !token.isExpired()) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregister(REQUEST_CODE);
    }
}
