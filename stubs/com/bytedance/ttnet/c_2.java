// Stand-in for ByteDance's TTNet environment interface (com.bytedance.ttnet.c_2), not served by any registry: what an app tells TTNet about itself; the stand-in keeps it and reads none of it.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface c_2 {
    Context a();

    boolean b();

    void a(Context context, String stat, String tag);

    void a(Context context, JSONObject logExtra);

    Address a(Context context);

    String a(int method, String url) throws Exception;

    int a(Throwable ex, String[] msgFetcher);

    void a(String eventName, JSONObject eventInfo);

    int a(Context context, String key, int defaultValue);

    String b(Context context, String key, String defaultValue);

    void a(Context context, Map<String, ?> map);

    String[] c();

    String d();

    String e();
}
