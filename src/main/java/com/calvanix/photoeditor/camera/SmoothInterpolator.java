package com.calvanix.photoeditor.camera;

import android.animation.TimeInterpolator;

/**
 * Starts and ends slowly (smoothstep: 3t² - 2t³).
 */
public class SmoothInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * (3f - 2f * input);
    }
}
