// Stand-in: the project's wrapper around Google Sign-In (play-services-auth), which is not part of
// this build. Google Play services sign-in is unavailable here: every call reports it as missing.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Google sign-in for SSOActivity, asking for an ID token; results arrive under request code 64207.
 * Each call throws GooglePlayServicesNotAvailableException when Play services cannot be used.
 */
public class GoogleSignInHelper {

    /** The request code the sign-in screen answers under. */
    public static final int REQUEST_CODE = 64207;

    private FragmentActivity activity;

    public GoogleSignInHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * @param serverClientId the server client id the ID token is requested for; null for the
     *                       app's default
     */
    public void init(Activity activity, String serverClientId) throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public void signIn() throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SignInListener listener)
            throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public void release(Activity activity) throws GooglePlayServicesNotAvailableException {
        this.activity = null;
    }

    public interface SignInListener {
        void onSignInResult(GoogleSignInResult result);
    }
}
