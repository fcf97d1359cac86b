// Stand-in for ByteDance's ToastUtils (com.bytedance.common.utility.ToastUtils), not served by any registry: shows toasts via android.widget.Toast.
package com.bytedance.common.utility;

import android.content.Context;

public final class ToastUtils {
    private ToastUtils() {
    }

    /** Shows a short toast with the given string resource. */
    public static void show(Context context, int resId) {
        com.bytedance.article.common.utility.e.a(context, resId);
    }
}
