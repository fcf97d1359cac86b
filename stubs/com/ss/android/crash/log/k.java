// Stand-in for ByteDance's crash-report SDK entry (not served by any registry): installs no crash
// handler and uploads nothing.
package com.ss.android.crash.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class k {
    private static volatile k instance;

    /** Supplies the common params a crash report would carry. */
    public interface a_2 {
        Map<String, Object> a();
    }

    private volatile a_2 paramsProvider;

    private k() {
    }

    public static k a(Context context) {
        if (instance == null) {
            synchronized (k.class) {
                if (instance == null) {
                    instance = new k();
                }
            }
        }
        return instance;
    }

    /** Keeps the provider; the three switches are ignored since nothing is collected. */
    public void a(a_2 provider, boolean b1, boolean b2, boolean b3) {
        paramsProvider = provider;
        Log.d("CrashStandIn", "crash reporting is not included in this build");
    }
}
