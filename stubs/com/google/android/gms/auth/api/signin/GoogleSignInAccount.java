// Stand-in for play-services-auth's GoogleSignInAccount (that library is not part of this build):
// sign-in never succeeds here, so no account is ever made.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String idToken;

    private GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
