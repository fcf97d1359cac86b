/*
 * Keeps a 30-slot float array of adjustment parameters, and each setter writes its one value into
 * a fixed group of slots. Together the five setters cover slots 0 to 19 without overlap, so slots
 * 20 to 29 stay zero.
 */
package com.calvanix.photoeditor.camera.effect;

public class ColorAdjust {
    private static final String TAG = ColorAdjust.class.getSimpleName();

    private float[] values = new float[30];

    public ColorAdjust() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    /**
     * setSmoothing(0.5f) puts 0.5 into eight slots, and a later call overwrites all of them, so
     * nothing accumulates.
     */
    public void setSmoothing(float smoothness) {
        if (values != null) {
            values[2] = smoothness;
            values[4] = smoothness;
            values[5] = smoothness;
            values[6] = smoothness;
            values[10] = smoothness;
            values[12] = smoothness;
            values[15] = smoothness;
            values[18] = smoothness;
        }
    }

    public void setBrightness(float brightness) {
        if (values != null) {
            values[14] = brightness;
            values[19] = brightness;
        }
    }

    public void setContrast(float contrast) {
        if (values != null) {
            values[1] = contrast;
            values[11] = contrast;
        }
    }

    public void setSaturation(float saturation) {
        if (values != null) {
            values[3] = saturation;
            values[8] = saturation;
            values[17] = saturation;
        }
    }

    public void setSharpness(float sharpness) {
        if (values != null) {
            values[0] = sharpness;
            values[7] = sharpness;
            values[9] = sharpness;
            values[13] = sharpness;
            values[16] = sharpness;
        }
    }

    /**
     * Returns the live array, not a copy, so later setter calls show through it and writes by the
     * caller change this object.
     */
    public float[] getValues() {
        return values;
    }

    /**
     * Builds a fresh zeroed array of the same length and leaves this instance's values untouched.
     */
    public float[] createZeroValues() {
        float[] values = new float[30];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        return values;
    }
}
