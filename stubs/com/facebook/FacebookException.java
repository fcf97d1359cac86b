// Stand-in for the Facebook SDK's FacebookException (the SDK is not part of this build): the error
// a sign-in stand-in reports, e.g. "Facebook sign-in is unavailable".
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
