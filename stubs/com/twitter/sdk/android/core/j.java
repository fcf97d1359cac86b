// Stand-in for Twitter Kit's Result (obfuscated name kept; the kit is not part of this build):
// field a is the result's data.
package com.twitter.sdk.android.core;

public final class j<T> {
    public final T a;

    public j(T data) {
        this.a = data;
    }
}
