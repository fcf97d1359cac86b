/*
 * Reads the height of the system navigation bar from the platform's own dimension resources. The
 * portrait or landscape entry is chosen by the current orientation.
 */
package com.calvanix.photoeditor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {
    /**
     * 返回NavigationBar的高度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int result = 0;
        // Below API 14 no lookup happens, so the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = getDimensionByName(res, isPortrait(activity) ? "navigation_bar_height" : "navigation_bar_height_landscape");
        }
        return result;
    }

    private static int getDimensionByName(Resources res, String name) {
        int result = 0;
        // The name is looked up in the "android" package. An id of 0 means the device defines no
        // such dimension, so the height stays 0.
        int resourceId = res.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断当前屏幕是否为竖屏
     */
    public static boolean isPortrait(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // Only ORIENTATION_PORTRAIT counts as portrait, so landscape and undefined orientations
        // both use the landscape entry.
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
