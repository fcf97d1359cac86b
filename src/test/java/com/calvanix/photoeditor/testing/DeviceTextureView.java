/*
 * A Robolectric shadow for TextureView. It runs the real attach code, then posts a task that gives
 * the view a SurfaceTexture and reports it to the listener with the view's size, so code waiting
 * for onSurfaceTextureAvailable can go on.
 */
package com.calvanix.photoeditor.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A device's TextureView: its window draws on the GPU, so once attached and laid out it has its
 * SurfaceTexture and tells its listener, which Robolectric's software drawing never does.
 */
@Implements(TextureView.class)
public class DeviceTextureView extends ShadowView {
    @RealObject
    TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        // @Direct calls TextureView's own onAttachedToWindow, bypassing this shadow, so the normal
        // attach work still runs.
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        // Posting defers the work until after layout, so the width and height are laid out; the
        // checks skip a view that has since detached or already has a surface.
        view.post(() -> {
            if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                SurfaceTexture surface = new SurfaceTexture(false);
                // Writes the private mSurface field, so getSurfaceTexture returns this surface.
                reflector(TextureViewReflector.class, view).setSurface(surface);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
