/*
 * Both methods give the same result, since dpToPx only forwards to dp2px. For example, 4 dp at
 * density 2.625 is 10.5, which rounds to 11.
 */
package com.calvanix.photoeditor.edit.medialib.illustrator.util;

import android.content.Context;

/** dp to pixels, rounded to the nearest pixel. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
