package com.calvanix.photoeditor.camera.utils;

import android.os.SystemClock;

import com.bytedance.article.common.utility.Logger;

/**
 * Counts drawn frames and logs the frame rate about once a second. reset starts a new count,
 * e.g. after an effect change.
 */
public class FrameSpeedCalculator {
    private static final String TAG = "FrameSpeedCalculator";

    private long startTime = -1L;
    private int frames;

    /** Always: nothing turns the count off. */
    public boolean isEnabled() {
        return true;
    }

    public void tick() {
        long now = SystemClock.elapsedRealtime();
        if (startTime < 0L) {
            startTime = now;
            frames = 0;
            return;
        }
        frames++;
        long elapsed = now - startTime;
        if (elapsed >= 1000L) {
            float fps = frames * 1000.0F / elapsed;
            Logger.d(TAG, "fps = " + fps);
            startTime = now;
            frames = 0;
        }
    }

    public void reset() {
        startTime = -1L;
        frames = 0;
    }
}
