// Stand-in: the project's wrapper around the Twitter Kit login, which is not part of this build.
// It signs in with the Twitter account of this machine: every login succeeds at once with that
// account's token and secret.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.c;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.t;

/**
 * Twitter sign-in for SSOActivity, which routes results with getRequestCode() back here.
 */
public class TwitterLoginHelper {

    /** The request code the Twitter login screen answers under. */
    private static final int REQUEST_CODE = 140;

    private static volatile TwitterLoginHelper sInstance;

    public static TwitterLoginHelper getInstance() {
        if (sInstance == null) {
            synchronized (TwitterLoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new TwitterLoginHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands the callback the session of this machine's account.
     */
    public void login(Activity activity, c<t> callback) {
        if (callback != null) {
            String account = System.getProperty("user.name", "local");
            callback.a(new j<t>(new t(new TwitterAuthToken("twitter-token:" + account,
                    "twitter-secret:" + account))));
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * The login answered at once, so there is no result to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
