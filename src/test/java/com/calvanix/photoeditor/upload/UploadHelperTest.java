package com.calvanix.photoeditor.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.upload.result.UploadResult;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the task off the main thread, as the app does, and waits for its result. */
    private static Object upload(File file, int type) throws InterruptedException {
        // Each callback writes into this reference from the worker thread: an UploadResult on
        // success, or the error message string on failure. The caller therefore casts the result
        // to match the outcome it expects.
        final AtomicReference<Object> result = new AtomicReference<>();
        new Thread(UploadHelper.createUploadTask(file, type, new UploadCallback.Adapter() {
            @Override
            public void onSuccess(UploadResult uploadResult) {
                result.set(uploadResult);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                result.set(errorMessage);
            }
        })).start();
        return BackendStandIn.await(result);
    }

    @Test
    public void photoIsCompressedUploadedAndKeptAtItsUrl() throws Exception {
        File photo = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // type 0, as the feedback screen sends: a JPEG copy, sampled by 2 even when small
        UploadResult uploaded = (UploadResult) upload(photo, 0);

        assertTrue(uploaded.imageUrl, uploaded.imageUrl.startsWith(BACKEND.url() + "/images.example/"));
        // 40x30 sampled by 2 gives 40/2 = 20 wide and 30/2 = 15 high.
        assertEquals(20, uploaded.width);
        assertEquals(15, uploaded.height);
        try (Response kept = new OkHttpClient().newCall(new Request.Builder().url(uploaded.imageUrl).build()).execute()) {
            assertTrue(kept.isSuccessful());
            assertEquals("image/jpeg", kept.header("Content-Type"));
        }
    }

    @Test
    public void refusedUploadReachesOnFailureWithTheServersToast() throws Exception {
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "not a photo".getBytes("UTF-8"));

        // type 1 sends the file as it is
        assertEquals("Only images can be uploaded", upload(notes, 1));
    }
}
