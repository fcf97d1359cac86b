/*
 * Runs a sign-in screen: onCreate shows a LoginDialog, and a tap on Facebook, Twitter or Google
 * records loginType and requestCode and starts that provider's helper. onActivityResult hands each
 * returned result to the matching helper, and the success path of each callback passes its
 * credentials to doLogin, which shows a loading dialog and asks AccountManager to log in.
 * AccountManager reports back through onResult, which closes the login dialog once logged in, and
 * dismissing that dialog finishes the activity. Cancels and errors finish the activity through
 * onBackPressed.
 */
package com.calvanix.photoeditor.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bytedance.common.utility.g;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.social.login.GoogleSignInHelper;
import com.calvanix.photoeditor.social.login.FacebookLoginHelper;
import com.calvanix.photoeditor.social.login.TwitterLoginHelper;
import com.calvanix.photoeditor.social.callback.AccountListener;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.c;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.t;

public class SSOActivity extends FragmentActivity implements AccountListener {

    private FacebookLoginHelper facebookLogin;
    private TwitterLoginHelper twitterLogin;
    private GoogleSignInHelper googleLogin;
    private AccountManager accountManager;
    private LoginDialog loginDialog = null;
    private Dialog loadingDialog = null;

    /**
     * loginType and requestCode are set by the tapped choice and read later by doLogin, so they
     * describe the most recent tap; this requestCode is the value handed to AccountManager, not
     * the code onActivityResult receives.
     */
    private String loginType;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_authorize_activity);
        initLogin();
    }

    /**
     * A failed Google Play services init is caught, so the dialog still shows and the other two
     * choices stay usable; the AccountManager listener added here is removed in onDestroy.
     */
    protected void initLogin() {
        accountManager = AccountManager.getInstance();

        facebookLogin = FacebookLoginHelper.getInstance(getApplicationContext());
        twitterLogin = TwitterLoginHelper.getInstance();
        googleLogin = new GoogleSignInHelper(this);

        try {
            googleLogin.init(this, null);
        } catch (GooglePlayServicesNotAvailableException e) {
            g.a("SSOActivity", "init", e);
        }

        accountManager.addListener(this);

        loginDialog = new LoginDialog(this);
        loginDialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onFacebookClick() {
                g.b("SSOActivity", "start authoring facebook");
                loginType = "facebook";
                requestCode = 11226;
                facebookLogin.login(SSOActivity.this, facebookCallback, false);
            }

            @Override
            public void onTwitterClick() {
                g.b("SSOActivity", "start authoring twitter");
                loginType = "twitter";
                requestCode = 11227;
                twitterLogin.login(SSOActivity.this, twitterCallback);
            }

            @Override
            public void onGoogleClick() {
                g.b("SSOActivity", "start authoring google");
                try {
                    loginType = "google";
                    requestCode = 11228;
                    googleLogin.signIn();
                } catch (GooglePlayServicesNotAvailableException e) {
                    g.a("SSOActivity", "login google: ", e);
                }
            }
        });
        // Any dismissal, whether from the close control, from onResult after a login or from
        // backing out of the dialog, finishes the activity; onDestroy clears this listener before
        // its own dismiss.
        loginDialog.setOnDismissListener(di -> finish());
        loginDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        g.b("SSOActivity", "onActivityResult: " + loginType);
        // The parameter requestCode shadows the field set on tap, so this dispatch uses the code
        // delivered with the result; the Twitter code is read from its helper at call time, a
        // Google helper failure is caught, and codes matching no helper go to the superclass.
        if (requestCode == 64206) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == twitterLogin.getRequestCode()) {
            twitterLogin.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64207) {
            try {
                googleLogin.onActivityResult(requestCode, resultCode, data, googleCallback);
            } catch (GooglePlayServicesNotAvailableException e) {
                g.a("SSOActivity", "onActivityResult error", e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleSuccess(loginResult);
        }

        // Ignores results arriving after the activity is destroyed, and a null result does
        // nothing, leaving the login dialog open. The token goes first with no secret, and the
        // expiry Date is turned from milliseconds into whole seconds by integer division, so
        // 5,000,999 ms becomes "5000".
        public void handleSuccess(LoginResult loginResult) {
            if (isDestroyed()) {
                return;
            }
            if (loginResult != null) {
                g.b("SSOActivity", "facebook login success");
                doLogin(loginResult.getAccessToken().getToken(),
                        null,
                        String.valueOf(loginResult.getAccessToken().getExpires().getTime() / 1000));
            }
        }

        @Override
        public void onCancel() {
            if (isDestroyed()) {
                return;
            }
            g.b("SSOActivity", "facebook login canceled");
            // Cancel and error both close the whole screen through onBackPressed rather than
            // returning to the login dialog.
            onBackPressed();
        }

        @Override
        public void onError(FacebookException e) {
            if (isDestroyed()) {
                return;
            }
            g.b("SSOActivity", "facebook login error : " +
                    e.getMessage());
            onBackPressed();
        }
    };

    c<t> twitterCallback = new c<t>() {
        // Passes the token and secret taken from result.a.a(), with no expiry; a null result or a
        // destroyed activity makes it do nothing.
        public void a(j<t> result) {
            if (isDestroyed()) {
                return;
            }

            if (result != null) {
                g.b("SSOActivity", "twitter login success");
                doLogin(result.a.a().token,
                        result.a.a().secret, null);
            }
        }

        public void a(TwitterException e) {
            if (isDestroyed()) {
                return;
            }
            g.b("SSOActivity", "twitter login error : " +
                    e.getMessage());
            onBackPressed();
        }
    };

    GoogleSignInHelper.SignInListener googleCallback = new GoogleSignInHelper.SignInListener() {
        @Override
        public void onSignInResult(GoogleSignInResult result) {
            if (result != null) {
                if (result.isSuccess()) {
                    g.b("SSOActivity", "google login success");
                    doLogin(null,
                            result.getSignInAccount().getIdToken(),
                            null);
                } else {
                    g.e("SSOActivity", "google login error: " + result.getStatus());
                    if(!isDestroyed()) {
                        onBackPressed();
                    }
                }
            }
        }
    };

    /**
     * Relies on loginType and requestCode from the last tap; the loading dialog stays up until
     * onResult or onDestroy dismisses it.
     */
    void doLogin(String token, String secret, String expire) {
        loadingDialog = DialogUtils.showLoadingDialog(this);
        accountManager.requestLogin(this, loginType, requestCode, token, secret, expire);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SSOActivity.class));
    }

    @Override
    public void onResult(boolean success, int tag) {
        // Both arguments are ignored; only the account manager's current state decides whether to
        // close. The loading dialog goes either way, so a failed login stays on the login dialog.
        g.e("SSOActivity", "onAccountRefresh: is login --> " + accountManager.isLoggedIn());
        DialogUtils.dismissDialog(loadingDialog);
        if (accountManager.isLoggedIn()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Guarded so that a second cancel or error arriving while the activity is finishing does
        // not call finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            // Its finish() would close the screen recreated after a rotation.
            loginDialog.setOnDismissListener(null);
            loginDialog.dismiss();
        }
        // Each release is null-checked, so onDestroy does not depend on initLogin having assigned
        // these fields.
        if (accountManager != null) {
            accountManager.removeListener(this);
        }

        if (googleLogin != null) {
            try {
                // A Play services failure here is caught so the rest of destruction is unaffected.
                googleLogin.release(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }
}
