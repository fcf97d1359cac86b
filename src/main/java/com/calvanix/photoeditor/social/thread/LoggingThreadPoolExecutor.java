/*
 * Thread pool that prints the exception of a task that failed inside a Future, which would
 * otherwise stay hidden until someone calls get().
 */
package com.calvanix.photoeditor.social.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPoolExecutor extends ThreadPoolExecutor {
    public LoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // With submit(), a thrown exception is captured in the Future and t arrives null, so the
        // result is read here to reach it.
        if (t == null && r instanceof Future) {
            Future<?> future = (Future<?>) r;
            // The isDone check keeps get() from blocking, and the cancelled check avoids a
            // CancellationException.
            if (future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    // ignore/reset
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                } catch (Throwable e) {
                    // ignore/reset
                }
            }
        }
    }
}
