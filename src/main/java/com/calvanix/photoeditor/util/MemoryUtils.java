package com.calvanix.photoeditor.util;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;

/**
 * Readable text for memory-trim levels and memory info, for the log.
 */
public class MemoryUtils {

    public static String formatLevel(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                return "TRIM_MEMORY_COMPLETE";
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                return "TRIM_MEMORY_MODERATE";
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                return "TRIM_MEMORY_BACKGROUND";
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                return "TRIM_MEMORY_UI_HIDDEN";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                return "TRIM_MEMORY_RUNNING_CRITICAL";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                return "TRIM_MEMORY_RUNNING_LOW";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                return "TRIM_MEMORY_RUNNING_MODERATE";
            default:
                return "level " + level;
        }
    }

    /**
     * Sizes in MB, e.g. "availMem=812MB, totalMem=3712MB, threshold=216MB, lowMemory=false".
     */
    public static String formatInfo(ActivityManager.MemoryInfo info) {
        if (info == null) {
            return "null";
        }
        return "availMem=" + toMb(info.availMem) + "MB, totalMem=" + toMb(info.totalMem)
                + "MB, threshold=" + toMb(info.threshold) + "MB, lowMemory=" + info.lowMemory;
    }

    private static long toMb(long bytes) {
        return bytes / (1024 * 1024);
    }
}
