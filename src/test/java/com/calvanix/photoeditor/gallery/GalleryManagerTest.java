/*
 * Takes one photo through GalleryManager from start to end. A red bitmap is saved to a file and
 * registered through addMedia, which reports completion through a callback. The test then reads
 * the photo back through the media list, the latest path and the stored record, and finally
 * deletes it. The latch keeps every read waiting until addMedia has called back.
 */
package com.calvanix.photoeditor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryManagerTest {

    @Test
    public void addedPhotoIsListedAndDeletedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // A 40 by 30 bitmap filled with red gives the saved file real content, which the size
        // check below depends on.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String path = FileUtils.saveBitmapWithPrefix(bitmap, "calvanix_single_");
        MediaInfo info = new MediaInfo();
        info.type = MediaInfo.TYPE_PHOTO;
        info.path = path;
        info.mediaSource = MediaInfo.SOURCE_CAMERA;

        // The latch starts at one and the addMedia callback counts it down. await returns false
        // after 10 seconds, so the test fails there rather than hanging.
        final CountDownLatch saved = new CountDownLatch(1);
        GalleryManager.getInstance().addMedia(info, stored -> saved.countDown());
        assertTrue("saved", saved.await(10, TimeUnit.SECONDS));

        GalleryManager gallery = GalleryManager.getInstance();
        assertTrue(gallery.getMediaList().contains(new MediaItem(path, MediaInfo.TYPE_PHOTO)));
        assertEquals(path, gallery.getLatestMediaPath());
        MediaInfo stored = gallery.getMediaInfo(app, path, MediaInfo.TYPE_PHOTO);
        assertEquals(MediaInfo.SOURCE_CAMERA, stored.mediaSource);
        // The stored record's originalPath is expected to be the same file path the info was
        // registered with.
        assertEquals(path, stored.originalPath);
        assertTrue("size read from the file", stored.size > 0);

        // Once deleteMedia returns true, the item must be gone from the list and the file gone
        // from disk, so both are checked.
        assertTrue(gallery.deleteMedia(path, MediaInfo.TYPE_PHOTO));
        assertFalse(gallery.getMediaList().contains(new MediaItem(path, MediaInfo.TYPE_PHOTO)));
        assertFalse(new File(path).exists());
    }
}
