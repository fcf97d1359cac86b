// Stand-in for ByteDance's utility logger (com.bytedance.common.utility.g), not served by any registry: logs through android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

/**
 * Level-gated logger. a(int) sets the lowest level that is written (android.util.Log constants);
 * a() says whether debug output is on. b = debug, c = info, d = warn, e = error,
 * a(tag, msg, throwable) = error with a stack trace. Until a(int) is called only warnings and
 * errors are written (the app switches to VERBOSE when /sdcard/debug.flag exists).
 */
public final class g {
    private static volatile int level = Log.WARN;

    private g() {
    }

    public static void a(int logLevel) {
        level = logLevel;
    }

    public static boolean a() {
        return level <= Log.DEBUG;
    }

    public static void b(String tag, String msg) {
        if (level <= Log.DEBUG && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void c(String tag, String msg) {
        if (level <= Log.INFO && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.WARN && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void a(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg == null ? "" : msg, tr);
        }
    }
}
