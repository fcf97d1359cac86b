// Stand-in for ByteDance's statistics service interface (com.ss.android.a_2), not served by any registry: the service TTNet's environment looks up to report events.
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

public interface a_2 {
    void a(Context context, String stat, String tag);

    void a(Context context, JSONObject logExtra);
}
