// Stand-in for the Facebook SDK's AccessToken (the SDK is not part of this build): no token is
// ever issued, so no instance is ever made.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private final String token;
    private final Date expires;

    private AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
