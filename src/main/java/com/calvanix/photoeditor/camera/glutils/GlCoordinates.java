package com.calvanix.photoeditor.camera.glutils;

/**
 * Coordinates of the full-screen quad the renderers draw, as a triangle strip.
 */
public final class GlCoordinates {
    /** x, y of the four corners: bottom left, bottom right, top left, top right. */
    public static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates for VERTICES, in the same order. */
    public static final float[] TEXTURE_COORDINATES = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GlCoordinates() {
    }
}
