/*
 * Thread factory that names each thread with a prefix and a counter, and can lower a thread to
 * background priority.
 */
package com.calvanix.photoeditor.social.thread;

import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    /**
     * Static and shared by all factories, so numbering continues across prefixes: "a-1" then, from
     * another factory, "b-2".
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger(0);
    private String mNamePrefix;
    private SSThreadPriority mPriority = SSThreadPriority.NORMAL;

    public NamedThreadFactory(String namePrefix) {
        mNamePrefix = namePrefix;
    }

    public NamedThreadFactory(String namePrefix, SSThreadPriority priority) {
        mNamePrefix = namePrefix;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        String threadName = mNamePrefix + "-" + sThreadCount.incrementAndGet();
        Log.i("Thread","new Thread:"+threadName);
        return new Thread(r, threadName) {
            @Override
            public void run() {
                // setThreadPriority applies to the calling thread, so it runs inside run() on the
                // new thread itself. Only LOW changes anything.
                if (mPriority == SSThreadPriority.LOW) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                }
                super.run();
            }
        };
    }
}
