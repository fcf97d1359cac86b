// Stand-in: the project's wrapper around Google Sign-In (play-services-auth), which is not part of
// this build. Sign-in opens the sign-in screen's stand-in, which answers with the ID token of this
// machine's Google account.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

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
    }

    public void signIn() throws GooglePlayServicesNotAvailableException {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, SignInHubActivity.class), REQUEST_CODE);
        }
    }

    /**
     * An OK answer with an ID token is a signed-in account; anything else a cancelled sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, SignInListener listener)
            throws GooglePlayServicesNotAvailableException {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        String idToken = data != null ? data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && idToken != null) {
            listener.onSignInResult(new GoogleSignInResult(new GoogleSignInAccount(idToken), Status.RESULT_SUCCESS));
        } else {
            listener.onSignInResult(new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED)));
        }
    }

    public void release(Activity activity) throws GooglePlayServicesNotAvailableException {
        this.activity = null;
    }

    public interface SignInListener {
        void onSignInResult(GoogleSignInResult result);
    }
}
