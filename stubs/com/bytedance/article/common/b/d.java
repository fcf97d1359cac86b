// Stand-in for ByteDance's APM monitor reporting (not served by any registry): every sampling
// switch is off and reports are only logged at debug level.
package com.bytedance.article.common.b;

import android.util.Log;

import org.json.JSONObject;

public class d {
    private static final String TAG = "MonitorStandIn";

    public static void a(String eventName, JSONObject eventInfo) {
        Log.d(TAG, "event " + eventName + " " + eventInfo);
    }

    /** Always false: no monitor switch is ever on. */
    public static boolean a(String key) {
        return false;
    }

    /** An API error report; logged only. */
    public static void a(long duration, long sendTime, String url, String remoteIp, String traceCode,
                         int status, int networkType, JSONObject extra) {
        Log.d(TAG, "api error " + url + " status=" + status);
    }

    /** An API sample report; logged only. */
    public static void b(long duration, long sendTime, String url, String remoteIp, String traceCode,
                         int status, int networkType, JSONObject extra) {
        Log.d(TAG, "api sample " + url + " status=" + status);
    }
}
