// Stand-in for the Facebook SDK's FacebookSdk (the SDK is not part of this build): initialises
// nothing; the sign-in stand-in (social.login.FacebookLoginHelper) needs no set-up.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "Facebook SDK not included in this build; sign-in is this machine's account");
    }
}
