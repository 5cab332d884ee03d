// Stand-in for Google Sign-In's GoogleSignInClient: gives the sign-in screen's intent (no activity
// answers it; the host's activity result then reads GoogleSignIn's signed-in user) and signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stand_in.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("server_client_id", options.serverClientId);
        return intent;
    }

    /**
     * Clears the account at once, while Play services signs out asynchronously and completes the
     * task later.
     */
    public Task<Void> signOut() {
        GoogleSignIn.setSignedInAccount(null);
        return new Task<>(null, null);
    }
}
