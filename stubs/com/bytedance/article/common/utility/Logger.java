// Stand-in for ByteDance's article Logger (com.bytedance.article.common.utility.Logger), not served by any registry: logs through android.util.Log.
package com.bytedance.article.common.utility;

import android.util.Log;

/**
 * Level-gated logger; setLogLevel takes an android.util.Log level (the lowest one written).
 * Until it is called only warnings and errors are written.
 */
public final class Logger {
    private static volatile int level = Log.WARN;

    private Logger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR && msg != null) {
            Log.e(tag, msg);
        }
    }
}
