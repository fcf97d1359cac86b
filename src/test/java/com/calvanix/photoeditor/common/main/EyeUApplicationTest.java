/*
 * Checks, under Robolectric and against a BackendStandIn shared by the class, that the application
 * reports its remote settings to a listener and stores the face swap flags, and that one
 * screen-resume call then fills three cloud file lists. The test waits on the listener, reads
 * AppSettings, calls onActivityResume, then polls the main looper until all three lists have items
 * or ten seconds pass.
 */
package com.calvanix.photoeditor.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi2;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EyeUApplicationTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Test
    public void startStoresTheRemoteFlagsAndAResumeFillsTheCloudLists() throws Exception {
        EyeUApplication app = (EyeUApplication) RuntimeEnvironment.getApplication();
        // Stays null until the application calls the listener, which is what the wait below
        // watches for.
        AtomicReference<Boolean> ready = new AtomicReference<>();
        app.addSettingsListener(ready::set);

        assertTrue("settings ready", BackendStandIn.await(ready));
        assertEquals(1, AppSettings.getInstance().getFaceSwapEnable());
        assertEquals(1, AppSettings.getInstance().getFaceSwapPopupEnable());

        AppSettings.getInstance().onActivityResume(null); // what every screen's resume does
        ServiceLocator services = ServiceLocator.getInstance();
        List<CloudFile> stickers, emoji, music;
        // Ten-second deadline: the loop ends once no list is empty or the time runs out, and a
        // list still empty then fails at get(0) with an IndexOutOfBoundsException.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Running the main looper's queued work lets results posted back to the main thread
            // land; the short sleep leaves background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            stickers = services.getService(CloudFileDao.class).getCloudFiles();
            emoji = services.getService(CloudFileApi.class).getStickerFiles();
            music = services.getService(CloudFileApi2.class).getMusicFiles();
        } while ((stickers.isEmpty() || emoji.isEmpty() || music.isEmpty()) && System.currentTimeMillis() < end);
        assertEquals("fx_sticker", stickers.get(0).type);
        assertEquals("emoji", emoji.get(0).type);
        assertEquals("music", music.get(0).type);
    }
}
