package com.calvanix.photoeditor.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/** Display sizes in pixels. */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The size apps get: the display less the navigation bar. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    /**
     * The navigation bar's size: x is its width when it stands at the side, y its height when it
     * lies at the bottom; (0, 0) without one.
     */
    public static Point getNavigationBarSize(Context context) {
        Point app = getScreenSize(context);
        Point real = new Point();
        display(context).getRealSize(real);
        return new Point(Math.max(0, real.x - app.x), Math.max(0, real.y - app.y));
    }
}
