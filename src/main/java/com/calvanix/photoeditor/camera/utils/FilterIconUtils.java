package com.calvanix.photoeditor.camera.utils;

import android.content.Context;

import com.calvanix.photoeditor.R;

/**
 * The face icon drawn under layered stickers, themed by the user's country and gender.
 */
public final class FilterIconUtils {
    private FilterIconUtils() {
    }

    /**
     * The resources hold one face icon for every country and gender, so that one is returned.
     */
    public static int getIconRes(Context context, String country, int gender) {
        return R.drawable.mask_default;
    }
}
