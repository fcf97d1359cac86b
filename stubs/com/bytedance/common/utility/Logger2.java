// Stand-in for ByteDance's secondary utility logger (com.bytedance.common.utility.Logger2), not served by any registry: logs through g, i.e. android.util.Log behind g's level gate.
package com.bytedance.common.utility;

/** d = debug, e = error; shares the level set with g.a(int). */
public final class Logger2 {
    private Logger2() {
    }

    public static void d(String tag, String msg) {
        g.b(tag, msg);
    }

    public static void e(String tag, String msg) {
        g.e(tag, msg);
    }
}
