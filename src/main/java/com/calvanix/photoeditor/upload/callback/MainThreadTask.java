package com.calvanix.photoeditor.upload.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * A task whose work runs on whichever thread calls run() and whose results are posted to the main
 * thread. After cancel() the results not yet delivered are dropped.
 */
public abstract class MainThreadTask implements CancellableRunnable {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    protected void runOnMainThread(final Runnable runnable) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
