// Stand-in for ByteDance's TTNet host config (com.bytedance.ttnet.a.a_2), not served by any registry: counts the failed requests per host; no host is ever switched.
package com.bytedance.ttnet.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    private final Map<String, Integer> failures = new HashMap<String, Integer>();

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Records a failed request to host. */
    public synchronized void d(String host) {
        Integer n = failures.get(host);
        failures.put(host, n == null ? 1 : n + 1);
    }
}
