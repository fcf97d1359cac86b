// Stand-in for Twitter Kit's Callback (obfuscated name kept; the kit is not part of this build):
// a(j) is success, a(TwitterException) failure.
package com.twitter.sdk.android.core;

public abstract class c<T> {
    public abstract void a(j<T> result);

    public abstract void a(TwitterException exception);
}
