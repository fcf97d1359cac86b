// Stand-in for ByteDance's article UI helper (com.bytedance.article.common.utility.e), not served by any registry: screen size and dp/px via DisplayMetrics, toasts via android.widget.Toast.
package com.bytedance.article.common.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

public final class e {
    private e() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    /** Screen width in pixels; 0 without a context. */
    public static int a(Context context) {
        DisplayMetrics dm = metrics(context);
        return dm == null ? 0 : dm.widthPixels;
    }

    /** Screen height in pixels available to the app (as DisplayMetrics reports it); 0 without a context. */
    public static int b(Context context) {
        DisplayMetrics dm = metrics(context);
        return dm == null ? 0 : dm.heightPixels;
    }

    /** dp to pixels. */
    public static float b(Context context, float dp) {
        DisplayMetrics dm = metrics(context);
        return dm == null ? dp : dp * dm.density;
    }

    /** Pixels to dp. */
    public static float c(Context context, float px) {
        DisplayMetrics dm = metrics(context);
        return dm == null || dm.density == 0f ? px : px / dm.density;
    }

    /** Short toast with a string resource; safe from any thread. */
    public static void a(Context context, int resId) {
        if (context == null) {
            return;
        }
        a(context, context.getString(resId));
    }

    /** Short toast with a text; safe from any thread. */
    public static void a(Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
