package com.calvanix.photoeditor.publish;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.Views.find;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.SelectMediaActivity;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.model.ugc.FeedDetailItem;
import com.calvanix.photoeditor.social.SocialTesting;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PublishPostActivityTest {
    /**
     * One server serves every test here, and uploaded image URLs are checked against its URL.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        // Without this, a debounce flag left off by an earlier test can make the bound post button
        // ignore its tap.
        ClickGuard.reset();
    }

    /** The screen, after the picker it opens on start answered with these paths of that type. */
    private static PublishPostActivity pickedFor(String[] paths, int type) {
        // setup() runs the lifecycle through to resumed, which is when the screen starts its
        // picker; the next line fetches that request so the answer goes to the same request.
        PublishPostActivity screen = Robolectric.buildActivity(PublishPostActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The answer carries the picked paths under "paths" and the media type under "type".
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("paths", paths).putExtra("type", type));
        return screen;
    }

    private static void post(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_content)).setText(text);
        // The tap only starts the upload; callers use await to wait for the outcome.
        screen.findViewById(R.id.btn_post).performClick();
    }

    private static List<FeedDetailItem> postsOf(long user) throws Exception {
        // Reads the given user's own feed through the app's API, the same way the app fetches it.
        return ApiFactory.getUgcApi().getSelfFeed(0, 0, 1, user).a().e().data.feedList;
    }

    @Test
    public void typingPastSixtyCharactersKeepsSixtyAndSaysSo() {
        PublishPostActivity screen = pickedFor(new String[]{"/sdcard/a.jpg"}, 1);
        EditText text = screen.findViewById(R.id.edit_content);
        // These are exactly 60 characters, so the appended X must be cut off by the field's limit
        // and must raise the reach_max_chars toast.
        text.setText("123456789012345678901234567890123456789012345678901234567890");
        text.append("X");
        assertEquals(60, text.getText().length());
        assertEquals(screen.getString(R.string.reach_max_chars), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoPickedInTheGalleryIsUploadedAndPosted() throws Exception {
        // Signs in with a fresh AccountManager and returns the user id whose feed is read at the
        // end.
        long me = SocialTesting.login("publisher");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        MediaInfo photo = new MediaInfo();
        photo.type = MediaInfo.TYPE_PHOTO;
        // The bitmap is written to a file so the gallery has a real photo to list.
        photo.path = FileUtils.saveBitmapWithPrefix(bitmap, "calvanix_single_");
        photo.mediaSource = MediaInfo.SOURCE_CAMERA;
        AtomicReference<MediaInfo> saved = new AtomicReference<>();
        // addMedia reports the stored entry through a callback; await runs the looper until that
        // entry is set.
        GalleryManager.getInstance().addMedia(photo, saved::set);
        assertNotNull(await(saved::get));

        PublishPostActivity screen = Robolectric.buildActivity(PublishPostActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        try {
            // The real picker is built from the screen's own request intent, so its result has the
            // shape the publish screen reads.
            SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, pick.intent).setup().get();
            RecyclerView grid = find(picker.getWindow().getDecorView(), RecyclerView.class);
            // The grid fills in the background, so the first item's holder exists only once the
            // gallery has loaded.
            assertNotNull(await(() -> grid.findViewHolderForAdapterPosition(0)));
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            findText(picker.getWindow().getDecorView(), picker.getString(android.R.string.ok)).performClick();
            // The picker's result code and intent are handed back to the publish screen's pending
            // request, as the system would do.
            shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            post(screen, "blue hour");
            // await counts null as not yet, so finishing is mapped to TRUE; the screen finishes
            // only after the upload and the post.
            assertNotNull(await(() -> screen.isFinishing() ? Boolean.TRUE : null));
        } finally {
            // the app's media store outlives the test
            GalleryManager.getInstance().deleteMedia(photo.path, MediaInfo.TYPE_PHOTO);
        }
        // Each test posts once, so the first entry is taken as the post under test.
        FeedDetailItem posted = postsOf(me).get(0);
        assertEquals("blue hour", posted.content);
        assertEquals(1, posted.images.size());
        assertTrue(posted.images.get(0).url, posted.images.get(0).url.startsWith(BACKEND.url() + "/images.example/"));
    }

    @Test
    public void aVideoIsUploadedWhereTheServerSaysAndPosted() throws Exception {
        long me = SocialTesting.login("video-publisher");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // Writes a short file into the app's files directory; the picker answer below names it as
        // a video.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        PublishPostActivity screen = pickedFor(new String[]{video.getPath()}, MediaInfo.TYPE_VIDEO);
        post(screen, "short clip");
        assertNotNull(await(() -> screen.isFinishing() ? Boolean.TRUE : null));
        FeedDetailItem posted = postsOf(me).get(0);
        // For a video, the assertions expect the post to be typed VIDEO and the typed text to be
        // in title, not content.
        assertEquals(FeedDetailItem.VIDEO, posted.dongtai_type);
        assertEquals("short clip", posted.title);
    }

    @Test
    public void aRefusedUploadClosesTheLoadingDialogAndStaysWithTheServersMessage() throws Exception {
        long me = SocialTesting.login("refused-publisher");
        File notPhoto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.jpg");
        // The file is named .jpg but holds plain text, so the upload is expected to be refused.
        Files.write(notPhoto.toPath(), "not a photo".getBytes("UTF-8"));

        PublishPostActivity screen = pickedFor(new String[]{notPhoto.getPath()}, MediaInfo.TYPE_PHOTO);
        post(screen, "nothing");
        // The tap shows the loading dialog at once, before any upload answer arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits until the dialog is dismissed, which means the failure has reached the main
        // thread.
        assertNotNull(await(() -> loading.isShowing() ? null : Boolean.TRUE));
        assertFalse(screen.isFinishing());
        assertEquals("Only images can be uploaded", ShadowToast.getTextOfLatestToast());
        // A refused upload must leave this user with no post at all.
        assertTrue(postsOf(me).isEmpty());
    }
}
