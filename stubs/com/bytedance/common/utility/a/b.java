// Stand-in for ByteDance's manifest meta-data reader (com.bytedance.common.utility.a.b), not served by any registry: reads <meta-data> through PackageManager.
package com.bytedance.common.utility.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class b {
    private b() {
    }

    private static Object value(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The application's meta-data value for key as a string, or null when absent. */
    public static String a(Context context, String key) {
        Object v = value(context, key);
        return v == null ? null : String.valueOf(v);
    }

    /** The application's meta-data value for key as an int, or -1 when absent or not a number. */
    public static int b(Context context, String key) {
        Object v = value(context, key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
