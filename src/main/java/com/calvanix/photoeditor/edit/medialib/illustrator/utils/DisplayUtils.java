/*
 * Gives the utils package the display size by forwarding the context it is passed to
 * ScreenInfo.getScreenSize.
 */
package com.calvanix.photoeditor.edit.medialib.illustrator.utils;

import android.content.Context;
import android.graphics.Point;

import com.calvanix.photoeditor.util.ScreenInfo;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** The display's size in pixels. */
    public static Point getScreenSize(Context context) {
        return ScreenInfo.getScreenSize(context);
    }
}
