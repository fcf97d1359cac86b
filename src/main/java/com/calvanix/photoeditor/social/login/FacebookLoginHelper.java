// Stand-in: the project's wrapper around the Facebook login SDK, which is not part of this build.
// Facebook sign-in is unavailable here, so every login reports an error to its callback.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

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
     * Without the SDK no login screen can open, so the callback is told at once that sign-in is
     * unavailable.
     */
    public void login(Activity activity, FacebookCallback<LoginResult> callback, boolean publishPermissions) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sign-in is unavailable"));
        }
    }

    /**
     * No login was started, so there is no result to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * No Facebook session is ever held, so there is nothing to log out of.
     */
    public void logout() {
    }
}
