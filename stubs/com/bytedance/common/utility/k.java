// Stand-in for ByteDance's UI helper (com.bytedance.common.utility.k), not served by any registry: screen width from DisplayMetrics and resource toasts via android.widget.Toast.
package com.bytedance.common.utility;

import android.content.Context;

public final class k {
    private k() {
    }

    /** Screen width in pixels (the display metrics of the context's resources); 0 without a context. */
    public static int a(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Shows a short toast with the given string resource (posted to the main thread if needed). */
    public static void a(Context context, int resId) {
        com.bytedance.article.common.utility.e.a(context, resId);
    }
}
