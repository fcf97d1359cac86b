package com.calvanix.photoeditor.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// TODO(#4): run under the app's own start once EyeUApplication compiles
@Config(application = Application.class)
public class DownloadManagerTest {

    private static final byte[] TRACK = "not really an mp3, but bytes all the same".getBytes(StandardCharsets.UTF_8);
    private static final String TRACK_MD5 = "3f786f64d7b4357e20ab3eeb1d44a43c";

    // TODO(#3): the backend stand-in
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/music/Pluto.mp3", exchange -> {
            exchange.sendResponseHeaders(200, TRACK.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(TRACK);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/Pluto.mp3";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends DownloadManager.DownloadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String path;
        Exception error;

        @Override
        public void onSuccess(String path) {
            this.path = path;
            done.countDown();
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
            done.countDown();
        }
    }

    private Result download(File dest, String md5) throws InterruptedException {
        Result result = new Result();
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager.getInstance().download(app, dest.getPath(), url, md5, result, "music");
        assertTrue("finished", result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void fetchesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dest = new File(app.getFilesDir(), "music/Pluto.mp3");

        Result result = download(dest, TRACK_MD5);

        assertNull(result.error);
        assertEquals(dest.getPath(), result.path);
        assertArrayEquals(TRACK, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void refusesAFileWhoseMd5Differs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dest = new File(app.getFilesDir(), "music/Pluto.mp3");

        Result result = download(dest, "0123456789abcdef0123456789abcdef");

        assertNull(result.path);
        assertTrue(result.error.getMessage(), result.error.getMessage().contains("md5"));
        assertFalse(dest.exists());
    }
}
