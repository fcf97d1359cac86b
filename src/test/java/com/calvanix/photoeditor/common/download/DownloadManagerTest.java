/*
 * Downloads the first track of the cloud music list and checks both outcomes: a file saved to its
 * destination, and a file refused when the expected md5 differs. Result records whichever callback
 * fires and releases its latch. download() waits up to ten seconds on that latch before handing
 * the result to the test.
 */
package com.calvanix.photoeditor.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Either callback stores its value and counts the latch down, so the test wakes on success or
     * failure alike.
     */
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

    /** Downloads the first track of the cloud music list, checked against md5, to dest. */
    private static Result download(File dest, String md5) throws Exception {
        // The URL and md5 are taken from the first entry of the returned file list.
        CloudFile track = ApiFactory.getEyeuApi().getFileList("us", "music", "0").a().e().data.files.get(0);
        Result result = new Result();
        Application app = RuntimeEnvironment.getApplication();
        // A null md5 argument means the track's own digest is passed, so the check is expected to
        // pass.
        DownloadManager.getInstance().download(app, dest.getPath(), track.url, md5 == null ? track.md5 : md5, result, "music");
        // Fails the test if neither callback fires within ten seconds.
        assertTrue("finished", result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void fetchesTheFile() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music/track.mp3");

        Result result = download(dest, null);

        assertNull(result.error);
        assertEquals(dest.getPath(), result.path);
        assertTrue(dest.length() > 0);
    }

    @Test
    public void refusesAFileWhoseMd5Differs() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music/track.mp3");

        // A fixed digest that the test expects not to match. The download must fail with a message
        // mentioning md5 and leave no file at dest.
        Result result = download(dest, "0123456789abcdef0123456789abcdef");

        assertNull(result.path);
        assertTrue(result.error.getMessage(), result.error.getMessage().contains("md5"));
        assertFalse(dest.exists());
    }
}
