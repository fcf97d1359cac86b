// Stand-in for ByteDance's ToastUtils (com.ss.android.common.util.ToastUtils), not served by any registry: shows toasts via android.widget.Toast.
package com.ss.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    /** Toast with a string resource; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Safe from any thread. */
    public static void showToast(Context context, int resId, final int duration) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String text = context.getString(resId);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
