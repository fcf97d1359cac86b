// Stand-in for the AppsFlyer ad-kit AppUtils helper (not bundled here): shows no rating prompt.
package com.appsflyer.adx.custom.utils;

import android.content.Context;

public class AppUtils {

    /** No-op: no rate-the-app prompt in this build. */
    public static void showRate(Context context) {
    }
}
