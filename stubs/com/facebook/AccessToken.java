// Stand-in for the Facebook SDK's AccessToken (the SDK is not part of this build): the token and
// expiry that the sign-in stand-in (social.login.FacebookLoginHelper) issues.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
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
