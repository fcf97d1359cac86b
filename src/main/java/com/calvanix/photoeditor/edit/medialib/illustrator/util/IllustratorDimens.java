package com.calvanix.photoeditor.edit.medialib.illustrator.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.calvanix.photoeditor.util.ScreenInfo;

/**
 * Sizes the editors lay out by. screen* (and width, height) are the display's size in pixels;
 * canvas* the largest size a photo is decoded at for the pager, the screen's size; view* the
 * camera's content area, which MainActivity sets once laid out (the screen until then).
 */
public final class IllustratorDimens {

    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int viewWidth;
    public static int viewHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        width = screenWidth;
        height = screenHeight;
        canvasWidth = screenWidth;
        canvasHeight = screenHeight;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
    }

    private IllustratorDimens() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /** The activity's display size in pixels. */
    public static Point getScreenSize(Activity activity) {
        return ScreenInfo.getScreenSize(activity);
    }
}
