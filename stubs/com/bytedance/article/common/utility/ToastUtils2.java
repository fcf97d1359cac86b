// Stand-in for ByteDance's ToastUtils2 (com.bytedance.article.common.utility.ToastUtils2), not served by any registry: toasts via android.widget.Toast and dp to px via DisplayMetrics.
package com.bytedance.article.common.utility;

import android.content.Context;

public final class ToastUtils2 {
    private ToastUtils2() {
    }

    public static void show(Context context, int resId) {
        e.a(context, resId);
    }

    public static void showToast(Context context, int resId) {
        e.a(context, resId);
    }

    public static void displayToast(Context context, int resId) {
        e.a(context, resId);
    }

    /** dp to pixels. */
    public static float dip2Px(Context context, float dp) {
        return e.b(context, dp);
    }
}
