package com.calvanix.photoeditor.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * The icons' transition: an image from the memory cache appears at once, one that had to be
 * fetched or decoded fades in over the placeholder.
 */
public class ImageTransformation implements TransitionFactory<Drawable> {

    private static final int FADE_DURATION_MS = 300;

    private final TransitionFactory<Drawable> fade =
            new DrawableCrossFadeFactory.Builder(FADE_DURATION_MS).setCrossFadeEnabled(true).build();

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        if (dataSource == DataSource.MEMORY_CACHE) {
            return NoTransition.get();
        }
        return fade.build(dataSource, isFirstResource);
    }
}
