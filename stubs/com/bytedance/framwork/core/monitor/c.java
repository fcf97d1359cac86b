// Stand-in for ByteDance's APM monitor init (not served by any registry): keeps the header and the
// params provider it is given, monitors and sends nothing.
package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class c {

    /** Builds the params a monitor upload would carry (the app passes a lambda). */
    public interface ParamsProvider {
        Map<String, String> a();
    }

    private static volatile JSONObject header;
    private static volatile ParamsProvider paramsProvider;

    public static void a(Context context, JSONObject headerInfo, ParamsProvider provider) {
        header = headerInfo;
        paramsProvider = provider;
    }
}
