// Stand-in for the AppsFlyer attribution SDK's main class (its obfuscated name kept; not bundled
// here): every call is a no-op, nothing is tracked or sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class h {
    private static final h INSTANCE = new h();

    private h() {
    }

    public static h c() {
        return INSTANCE;
    }

    /** The app passes its Android id; ignored. */
    public void a(String androidId) {
    }

    /** Start-up with a dev key; no-op. */
    public void a(Application application, String devKey) {
    }

    /** An in-app event; no-op. */
    public void a(Context context, String eventName, Map<String, Object> values) {
    }
}
