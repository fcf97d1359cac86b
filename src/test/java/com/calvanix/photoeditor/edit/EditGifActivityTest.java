/*
 * Drives the GIF editor as the camera leaves it: JPEG frames written into the work folder, then
 * the activity started with both GIF paths and a MediaInfo, and checks what reaches the gallery
 * and the share intents. Saved GIFs are found by diffing the GalleryManager list before and after
 * a save, and their content is read back by running ffmpeg, which must be on the test machine's
 * path. Saves are awaited through toasts, so ShadowToast is reset before any save whose toast must
 * be new.
 */
package com.calvanix.photoeditor.edit;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.CameraConfig;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.share.SharePopupView;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.testing.Views;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The GIF editor as the camera opens it after a GIF capture: frames in the work folder, both GIFs' paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditGifActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }

    /**
     * Frame i gets COLORS[i], so frame_000 is red; captionCentre relies on the first frame being
     * red.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Only the latest toast counts, so an earlier toast with the same text makes this pass at once
     * unless ShadowToast was reset.
     */
    private static boolean awaitToast(String text) throws InterruptedException {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Frames where the camera's GifRecorder writes them, written out of order; then the editor the camera starts. */
    private static ActivityController<EditGifActivity> openAfterCapture() throws Exception {
        // Called before the work folder is resolved so that DCIM and the FileProvider roots match
        // this test's storage.
        shareRoots();
        File work = new File(FileUtils.getWorkDir(RuntimeEnvironment.getApplication()));
        work.mkdirs();
        // Writes frame_002 first and frame_000 last, so the write order is the reverse of the
        // numbered names; the save test expects the GIF in numbered order.
        for (int i = COLORS.length - 1; i >= 0; i--) {
            Bitmap frame = Bitmap.createBitmap(CameraConfig.DEFAULT_SIZE, CameraConfig.DEFAULT_SIZE, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLORS[i]);
            // %03d pads the index, giving frame_000.jpg to frame_002.jpg.
            try (OutputStream out = new FileOutputStream(new File(work, String.format("frame_%03d.jpg", i)))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        MediaInfo info = new MediaInfo();
        info.type = MediaInfo.TYPE_GIF;
        info.width = info.height = CameraConfig.DEFAULT_SIZE;
        info.mediaSource = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGifActivity.class);
        intent.putExtra("NORMAL_GIF_PATH", FileUtils.getNormalGifPath(RuntimeEnvironment.getApplication()));
        intent.putExtra("FAST_GIF_PATH", FileUtils.getFastGifPath(RuntimeEnvironment.getApplication()));
        intent.putExtra("media_param", info);
        // setup() takes the activity through create, start and resume to visible before the test
        // touches it.
        ActivityController<EditGifActivity> controller = Robolectric.buildActivity(EditGifActivity.class, intent).setup();
        idle(500);
        return controller;
    }

    /** Each frame of the GIF averaged to one RGB pixel, by ffmpeg. */
    private static byte[] framesOf(String gif) throws Exception {
        // scale=1:1 averages each frame into one pixel and rgb24 writes it as three bytes to
        // stdout, so a three-frame GIF gives nine bytes: r, g, b per frame in order.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", gif, "-vf", "scale=1:1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        // Reading stdout to its end before waitFor keeps ffmpeg from blocking on a full pipe.
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        return rgb;
    }

    /**
     * Returns a fresh list each call, so callers can removeAll on it to keep only new entries.
     */
    private static List<String> storedGifs() {
        List<String> gifs = new ArrayList<>();
        for (MediaItem item : GalleryManager.getInstance().getMediaList()) {
            if (item.type == MediaInfo.TYPE_GIF) {
                gifs.add(item.path);
            }
        }
        return gifs;
    }

    /** The caption's centre in the GIF's first frame, as parts of its size: the light pixels below the watermark. */
    private static float[] captionCentre(String gif) throws Exception {
        // Only the first frame, scaled to 100 by 100, so a pixel's index i sits at column i % 100
        // and row i / 100.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", gif, "-frames:v", "1", "-vf", "scale=100:100",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        float sum = 0, x = 0, y = 0;
        // Starts at index 2000, that is row 20, so the top fifth is left out of the sums.
        for (int i = 20 * 100; i < 100 * 100; i++) {
            int light = rgb[i * 3 + 1] & 0xFF; // the first frame is red: green is the white caption
            sum += light;
            x += light * (i % 100);
            y += light * (i / 100);
        }
        // Light-weighted mean position as fractions of the size: a single light pixel at index
        // 5050 gives column 50, row 50, so (0.5, 0.5). With no light pixel, sum stays 0 and both
        // values come out NaN.
        return new float[]{x / sum / 100f, y / sum / 100f};
    }

    @Test
    public void savedFramesBecomeAGifInTheGalleryInTheirOrderWithTheCaptionWhereShownOnceEvenWhenSavedTwice() throws Exception {
        // Snapshot taken so that only GIFs this test adds are left after removeAll.
        List<String> before = storedGifs();
        try (ActivityController<EditGifActivity> controller = openAfterCapture()) {
            EditGifActivity activity = controller.get();
            EditText caption = activity.findViewById(R.id.tv_text_add);
            caption.setText("hello");
            idle(100);
            // Both positions are in window coordinates, so subtracting the preview's from the
            // caption's gives the caption's place inside the preview.
            int[] at = new int[2];
            int[] layer = new int[2];
            caption.getLocationInWindow(at);
            View preview = activity.findViewById(R.id.fl_painter_writer_capture_layer);
            preview.getLocationInWindow(layer);
            activity.findViewById(R.id.iv_save).performClick();
            assertTrue("saved", awaitToast(activity.getString(R.string.success_saved_to_gallery)));

            List<String> gifs = storedGifs();
            gifs.removeAll(before);
            assertEquals(1, gifs.size());
            byte[] rgb = framesOf(gifs.get(0));
            // Three bytes per frame: nine bytes means exactly three frames, one per written JPEG.
            assertEquals("one GIF frame per camera frame", COLORS.length * 3, rgb.length);
            for (int i = 0; i < COLORS.length; i++) {
                int r = rgb[i * 3] & 0xFF, g = rgb[i * 3 + 1] & 0xFF, b = rgb[i * 3 + 2] & 0xFF;
                // Picks the channel with the largest value, which tolerates JPEG colour drift; a
                // JPEG red such as (254, 1, 0) still maps to RED. On a tie between red and another
                // channel, red is not chosen.
                int strongest = r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
                assertEquals("frame " + i + " in the camera's order", COLORS[i], strongest);
            }
            float[] centre = captionCentre(gifs.get(0));
            // Expected fraction: a caption at x 300 and 200 wide in a preview at x 100 and 800
            // wide gives (300 + 100 - 100) / 800 = 0.375; the GIF's value may differ by 0.05.
            assertEquals("caption across", (at[0] + caption.getWidth() / 2f - layer[0]) / preview.getWidth(), centre[0], 0.05);
            assertEquals("caption down", (at[1] + caption.getHeight() / 2f - layer[1]) / preview.getHeight(), centre[1], 0.05);

            // Clears the first save's toast so the wait below only passes on a toast from the
            // second save.
            ShadowToast.reset();
            activity.findViewById(R.id.iv_save).performClick();
            assertTrue(awaitToast(activity.getString(R.string.success_saved_to_gallery)));
            List<String> after = storedGifs();
            after.removeAll(before);
            // The same single path as after the first save: the second save adds no gallery entry.
            assertEquals("not added twice", gifs, after);
        }
    }

    /** Taps the speed's label in the chooser; the tapped speed takes effect at once. */
    private static void pickSpeed(EditGifActivity activity, int label) {
        // The speed chooser; each row holds a TextView with a speed label.
        ViewGroup chooser = activity.findViewById(R.id.rv_speed_chooser);
        for (int i = 0; i < chooser.getChildCount(); i++) {
            // Views.first is given a predicate that accepts any TextView, and its result is what
            // the label check reads.
            TextView text = Views.first(chooser.getChildAt(i), TextView.class, v -> true);
            // Every row whose text equals the label is clicked; a label absent from the chooser
            // clicks nothing and raises no error here.
            if (activity.getString(label).equals(text.getText().toString())) {
                text.performClick();
            }
        }
        idle(1000);
    }

    /**
     * Picks the speed, saves, and returns the GIF this save added to the gallery, or null if it
     * added none.
     */
    private static String savedWithSpeed(EditGifActivity activity, int label) throws Exception {
        pickSpeed(activity, label);
        List<String> before = storedGifs();
        ShadowToast.reset();
        activity.findViewById(R.id.iv_save).performClick();
        assertTrue(awaitToast(activity.getString(R.string.success_saved_to_gallery)));
        List<String> gifs = storedGifs();
        gifs.removeAll(before);
        // Null means the save reused a GIF already stored, as the second save in the first test
        // does.
        return gifs.isEmpty() ? null : gifs.get(0);
    }

    @Test
    public void eachSpeedSharesItsOwnGifAndNewTextMakesBothAgain() throws Exception {
        try (ActivityController<EditGifActivity> controller = openAfterCapture()) {
            EditGifActivity activity = controller.get();
            // Fast first, then normal: both saves must add a GIF, so the two speeds are stored as
            // separate files.
            String fast = savedWithSpeed(activity, R.string.quick_speed);
            assertNotNull(savedWithSpeed(activity, R.string.normal_speed));
            // Back to the fast speed with unchanged text: the share must offer the fast GIF saved
            // above, not a new one.
            pickSpeed(activity, R.string.quick_speed);
            activity.findViewById(R.id.iv_share).performClick();
            ViewGroup popup = await(() -> find((ViewGroup) activity.getWindow().getDecorView()));
            popup.getChildAt(popup.getChildCount() - 1).performClick();
            // The started activity is the system chooser; its EXTRA_INTENT holds the send intent,
            // whose EXTRA_STREAM is the shared file's URI.
            Uri uri = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri + " is the fast GIF " + fast, uri.getPath().endsWith(new File(fast).getName()));

            ((EditText) activity.findViewById(R.id.tv_text_add)).setText("hello");
            // After the caption changes, a normal-speed save adds a new gallery GIF again instead
            // of reusing the old one.
            assertNotNull("the normal GIF is made again with the text", savedWithSpeed(activity, R.string.normal_speed));
        }
    }

    /**
     * As on a device, DCIM lies in the external storage (Robolectric keeps them apart), and the
     * FileProvider reads its roots afresh (it keeps them in a static map, from an earlier test's
     * folders).
     */
    public static void shareRoots() throws Exception {
        // The external storage root becomes DCIM's parent, so paths under DCIM fall inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Read by reflection with setAccessible and get(null), as it is a non-public static field
        // of FileProvider.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The share popup shown in the view tree, or null. */
    public static SharePopupView find(ViewGroup parent) {
        // Depth first: each child is tested before its own children, so the first shown popup in
        // tree order wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            android.view.View child = parent.getChildAt(i);
            // isShown is true only if the view and all its ancestors are visible, so a hidden
            // popup left in the tree is passed over.
            if (child instanceof SharePopupView && child.isShown()) {
                return (SharePopupView) child;
            }
            SharePopupView found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareOffersTheSavedGif() throws Exception {
        try (ActivityController<EditGifActivity> controller = openAfterCapture()) {
            EditGifActivity activity = controller.get();
            activity.findViewById(R.id.iv_share).performClick();
            // await hands back the popup that find returns once the popup is in the tree.
            ViewGroup popup = await(() -> find((ViewGroup) activity.getWindow().getDecorView()));
            assertNotNull("share popup", popup);
            // Read after the share tap: the test takes the gallery's first GIF as the one the
            // share must offer.
            String gif = storedGifs().get(0);
            popup.getChildAt(popup.getChildCount() - 1).performClick(); // "More": the system's chooser
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The send intent's MIME type must mark the stream as a GIF.
            assertEquals("image/gif", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri + " is " + gif, uri.getPath().endsWith(new File(gif).getName()));
        }
    }
}
