// Stand-in for Twitter Kit's TwitterException (the kit is not part of this build): the error a
// sign-in stand-in reports, e.g. "Twitter sign-in is unavailable".
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
