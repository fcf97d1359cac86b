package com.calvanix.photoeditor.upload.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * A task whose work runs off the main thread and whose results are posted back to it. After
 * cancel(), results still pending or posted later are dropped; the work itself runs on.
 */
public abstract class MainThreadTask implements CancellableRunnable {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    protected void runOnMainThread(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs the task on a new background thread.
     */
    public void start() {
        new Thread(this, "MainThreadTask").start();
    }
}
