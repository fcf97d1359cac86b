// Stand-in: the project's wrapper around the Facebook login SDK, which is not part of this build.
// It signs in with the Facebook account of this machine: every login succeeds at once with that
// account's access token.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Facebook sign-in for SSOActivity (results arrive under request code 64206) and the Facebook
 * logout that ends a session in AccountManager.
 */
public class FacebookLoginHelper {

    private static volatile FacebookLoginHelper sInstance;

    private final Context context;

    private FacebookLoginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FacebookLoginHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FacebookLoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new FacebookLoginHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands the callback the token of this machine's account, valid for 60 days.
     */
    public void login(Activity activity, FacebookCallback<LoginResult> callback, boolean publishPermissions) {
        if (callback != null) {
            AccessToken token = new AccessToken("facebook-token:" + System.getProperty("user.name", "local"),
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            callback.onSuccess(new LoginResult(token));
        }
    }

    /**
     * The login answered at once, so there is no result to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The token is held by nobody but the server's session, so there is nothing to log out of.
     */
    public void logout() {
    }
}
