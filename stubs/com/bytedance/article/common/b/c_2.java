// Stand-in for ByteDance's APM monitor setup (not served by any registry): keeps the values it is
// given, monitors and sends nothing.
package com.bytedance.article.common.b;

import android.content.Context;

import org.json.JSONObject;

public class c_2 {
    private static volatile a_2 versionInfo;
    private static volatile int appId;
    private static volatile String channel;

    public static void a(a_2 info) {
        versionInfo = info;
    }

    public static void a(int aid) {
        appId = aid;
    }

    public static void a(String value) {
        channel = value;
    }

    /** Adds nothing to the header: there is no monitor service to describe. */
    public static void a(JSONObject header, Context context) {
    }
}
