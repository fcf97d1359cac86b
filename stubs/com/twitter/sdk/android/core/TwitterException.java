// Stand-in for Twitter Kit's TwitterException (the kit is not part of this build): the error of a
// failed or refused sign-in.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
