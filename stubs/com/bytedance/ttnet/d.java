// Stand-in for ByteDance's TTNet init (com.bytedance.ttnet.d), not served by any registry: keeps the environment and installs the app's request and monitor hooks for the stand-in HTTP client.
package com.bytedance.ttnet;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.d_2;
import com.bytedance.ttnet.b.b;

public class d {
    private static volatile c_2 environment;

    public static void a(c_2 env) {
        environment = env;
    }

    /**
     * From here on every request of the client goes through requestHook (common params) and is
     * reported to monitorHook. commandListener (null in the app) and the last flag are not used.
     */
    public static void a(Context context, d_2.a_2<b> requestHook, d_2.e<b> monitorHook, Object commandListener,
                         boolean flag) {
        d_2.setHooks(requestHook, monitorHook);
    }
}
