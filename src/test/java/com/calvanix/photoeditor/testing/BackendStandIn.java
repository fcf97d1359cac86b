package com.calvanix.photoeditor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.calvanix.photoeditor.api.BackendUrls;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Runs the backend stand-in on a free port and points the app's setting at it (a @ClassRule). */
public class BackendStandIn extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        System.setProperty(BackendUrls.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(BackendUrls.PROPERTY);
        server.stop();
    }

    public String url() {
        return server.url();
    }

    /**
     * Runs the main looper, and lets background work (AsyncTask, Rx io) arrive, until the value is
     * there (not null, not false), at most 30 s; then returns it.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        T got = value.get();
        long end = System.currentTimeMillis() + 30000;
        while ((got == null || Boolean.FALSE.equals(got)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            got = value.get();
        }
        return got;
    }

    /** Runs the main looper for the given time, as if it had passed. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and lets background work arrive: steps of 100 ms of the app's time. */
    public static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until value is set (at most 10 s), then returns it. */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }
}
