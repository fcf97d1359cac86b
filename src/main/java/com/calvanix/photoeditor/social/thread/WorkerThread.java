package com.calvanix.photoeditor.social.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a looper, started on first use, for short account work that must run
 * in order off the main thread.
 */
public class WorkerThread {

    private static HandlerThread sThread;
    private static Handler sHandler;

    private WorkerThread() {
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sThread = new HandlerThread("WorkerThread");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }
}
