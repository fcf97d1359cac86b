// Stand-in for Twitter Kit's TwitterSession (obfuscated name kept; the kit is not part of this
// build): a() is the session's auth token.
package com.twitter.sdk.android.core;

public final class t {
    private final TwitterAuthToken authToken;

    public t(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken a() {
        return authToken;
    }
}
