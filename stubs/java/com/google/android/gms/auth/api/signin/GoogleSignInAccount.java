// Stand-in for Google sign-in (a sign-in service): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds only the email, display name, photo and ID token it is built with; the real account also
 * has an ID and granted scopes.
 */
public class GoogleSignInAccount {
    private final String email, displayName, idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, Uri photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
