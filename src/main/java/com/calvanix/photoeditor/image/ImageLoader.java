package com.calvanix.photoeditor.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide: {@code with(context)} gives the request manager that loads into views
 * and targets, {@code getInstance(context)} the Glide singleton (memory trimming).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static Glide getInstance(Context context) {
        return Glide.get(context);
    }
}
