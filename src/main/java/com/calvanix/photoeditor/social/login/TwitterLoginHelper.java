// Stand-in: the project's wrapper around the Twitter Kit login, which is not part of this build.
// Twitter sign-in is unavailable here, so every login reports a failure to its callback.
package com.calvanix.photoeditor.social.login;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.c;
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
     * Without the kit no login screen can open, so the callback gets a failure at once.
     */
    public void login(Activity activity, c<t> callback) {
        if (callback != null) {
            callback.a(new TwitterException("Twitter sign-in is unavailable"));
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * No login was started, so there is no result to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
