// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in user's ids and names.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String givenName;
    private final String familyName;

    /** Test hook: a Google user, to sign in with GoogleSignIn.setSignedInAccount. */
    public GoogleSignInAccount(String id, String idToken, String email, String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        // The name is joined from the two names, so a null one shows as the text null; Google's
        // returns the account's stored name.
        return givenName + " " + familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in's users have no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
