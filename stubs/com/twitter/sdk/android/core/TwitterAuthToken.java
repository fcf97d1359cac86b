// Stand-in for Twitter Kit's TwitterAuthToken (the kit is not part of this build): token and
// secret of a session.
package com.twitter.sdk.android.core;

public final class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
