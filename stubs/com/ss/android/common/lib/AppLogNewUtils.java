// Stand-in for ByteDance's AppLog v3 event helper (not served by any registry): logs the event
// locally at debug level, sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    private static final String TAG = "AppLogNewUtils";

    public static void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "onEventV3 " + event + " " + params);
    }
}
