// Stand-in for Google Sign-In's GoogleSignIn: nobody is signed in until a test's own call
// (setSignedInAccount) signs a user in; the sign-in screen's result then carries that user, or
// fails as cancelled when nobody is signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The status code of a sign-in that ended with nobody signed in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signedInAccount;

    /** Test hook: signs this user in; null signs out. */
    public static synchronized void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // This ignores the Intent and reads the account a test set, so any result, even a
        // cancelled one, gives that user.
        GoogleSignInAccount account = getLastSignedInAccount(null);
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return new Task<>(account, null);
    }
}
