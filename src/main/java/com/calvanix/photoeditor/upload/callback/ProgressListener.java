/*
 * Turns byte counts into whole percentages and calls onProgress only when the value changes, for
 * example 40, 81, then 100.
 */
package com.calvanix.photoeditor.upload.callback;

public abstract class ProgressListener {

    private int progress = 0;

    final void update(long bytesWritten, long contentLength) {
        int curProgress = (int) (bytesWritten * 100 / contentLength);
        if (progress != curProgress) {
            onProgress(curProgress);
            progress = curProgress;
        }
    }

    protected abstract void onProgress(int progress);
}
