/*
 * Robolectric tests of face change with native graphics, so bitmaps hold real pixels. A photo of
 * one flat colour is opened in FaceChangeActivity, the backend returns a styled image, and the
 * centre pixel of the shown picture is compared with the expected tint. Saving then adds the
 * result to the GalleryManager list. A second test checks that FaceChangeCache keeps a separate
 * file for each style. A third sends an unreadable image and then a closed port, and checks the
 * two error toasts. BackendUrls.PROPERTY is a JVM-wide system property, so that test puts it back
 * to BACKEND.url() in a finally block.
 */
package com.calvanix.photoeditor.faceChange;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.BackendUrls;
import com.calvanix.photoeditor.faceChange.cache.FaceChangeCache;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Face change as the cover hands it a photo: the stand-in styles the photo, save puts it in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceChangeActivityTest {
    /**
     * As a class rule it wraps the whole class, so every test here shares one BackendStandIn.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Runs before each test, so each test starts from a reset ClickGuard.
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }

    /** The photo's one colour; the stand-in's man_cricket style averages it with #1565c0. */
    private static final int PHOTO = Color.rgb(200, 100, 50);


    /**
     * Writes a 32 x 32 bitmap of one colour as a lossless PNG into the app's files directory,
     * overwriting any file of that name. Decoding it gives back that colour unchanged.
     */
    static File photo(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts the activity with the photo path and the "blbum" source extra; setup runs the
     * lifecycle through to resume before the controller is returned.
     */
    private static ActivityController<FaceChangeActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceChangeActivity.class)
                .putExtra("image_path", path).putExtra("from", "blbum");
        return Robolectric.buildActivity(FaceChangeActivity.class, intent).setup();
    }

    /** The colour at the centre of the shown picture once it is no longer the photo's own. */
    private static Integer shownColour(FaceChangeActivity activity, int notThis) {
        // Callers get null while nothing is drawn or the drawable is not a BitmapDrawable, so they
        // can wait until a bitmap is shown.
        Drawable drawable = ((ImageView) activity.findViewById(R.id.cover_img)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel of whatever bitmap is shown is read.
        int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A colour within tolerance of notThis counts as unchanged and gives null, so waiting on
        // this means waiting for a different picture.
        return near(colour, notThis) ? null : colour;
    }

    /**
     * True when red, green and blue each differ by at most 6, and alpha is ignored. For example,
     * rgb(110,100,121) and rgb(114,96,125) are near, while a difference of 7 in any one channel is
     * not.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= 6 && Math.abs(Color.green(a) - Color.green(b)) <= 6
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 6;
    }

    /**
     * Clicks the style row at that adapter position; it throws if the row has not been laid out
     * yet.
     */
    private static void tapStyle(FaceChangeActivity activity, int position) {
        RecyclerView styles = activity.findViewById(R.id.rv_type);
        styles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void chosenStyleShowsTheStandInsImageAndSaveAddsItToTheGallery() throws Exception {
        File source = photo("face_source.png", PHOTO);
        try (ActivityController<FaceChangeActivity> controller = open(source.getAbsolutePath())) {
            FaceChangeActivity activity = controller.get();
            // The first colour that differs from the photo is style 0's result, and it becomes the
            // baseline the next wait must move away from.
            int first = await(() -> shownColour(activity, PHOTO)); // style 0 is asked for at once
            tapStyle(activity, 1);
            // Worked numbers, using integer division: (200+0x15)/2 = 110, (100+0x65)/2 = 100, and
            // (50+0xc0)/2 = 121.
            int tinted = Color.rgb((200 + 0x15) / 2, (100 + 0x65) / 2, (50 + 0xc0) / 2);
            // Waiting for a colour other than style 0's makes sure the picture shown now belongs
            // to the tapped style.
            Integer shown = await(() -> shownColour(activity, first));
            assertNotNull("man_cricket's result shown", shown);
            assertTrue("stand-in tint, got " + Integer.toHexString(shown), near(shown, tinted));

            // The count is taken first so the wait below can tell a newly added item from what the
            // gallery already held.
            int before = GalleryManager.getInstance().getMediaList().size();
            activity.findViewById(R.id.save_button).performClick();
            // The save is awaited through the latest toast text, which must be the success string.
            String saved = await(() -> ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.success_saved_to_gallery), saved);
            // The new item is read at index 0, so the gallery list is expected to put the newest
            // item first.
            MediaItem latest = await(() -> GalleryManager.getInstance().getMediaList().size() > before
                    ? GalleryManager.getInstance().getMediaList().get(0) : null);
            assertNotNull("added to the gallery", latest);
            Bitmap inGallery = BitmapFactory.decodeFile(latest.path);
            // The saved file itself, decoded at pixel 16,16, must hold the tint and not the
            // photo's own colour.
            assertTrue(near(inGallery.getPixel(16, 16), tinted));
        }
    }

    @Test
    public void resultsSavedInTheSameSecondKeepFilesOfTheirOwn() {
        // Exercises the cache directly, with no activity or backend.
        FaceChangeCache cache = FaceChangeCache.getInstance();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Both saves use the same "md5" key, run back to back, and differ only in the style name.
        cache.saveBitmap(green, "md5", "woman_cricket");
        cache.saveBitmap(blue, "md5", "man_cricket");
        File first = cache.getCachedFile("md5", "woman_cricket");
        // The two styles must map to different files; if they shared one file, the blue save would
        // overwrite the green one.
        assertNotEquals(first, cache.getCachedFile("md5", "man_cricket"));
        // The first file still decodes to green, so the second save left it alone.
        assertTrue(near(BitmapFactory.decodeFile(first.getPath()).getPixel(4, 4), Color.GREEN));
    }

    @Test
    public void noFaceAndNetworkErrorsShowTheirOwnMessages() throws Exception {
        // A text file with a .jpg name gives the activity a path that exists but does not decode
        // as an image.
        File notAnImage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not_a_photo.jpg");
        Files.write(notAnImage.toPath(), "no picture here".getBytes(StandardCharsets.UTF_8));
        try (ActivityController<FaceChangeActivity> controller = open(notAnImage.getAbsolutePath())) {
            FaceChangeActivity activity = controller.get();
            String noFace = activity.getString(R.string.face_change_fail_no_face);
            // The supplier yields the expected message only once it is the latest toast, so any
            // earlier toast does not satisfy the wait.
            assertEquals(noFace, await(() -> noFace.equals(ShadowToast.getTextOfLatestToast()) ? noFace : null));
            // With no result to keep, the save button stays disabled.
            assertFalse(activity.findViewById(R.id.save_button).isEnabled());

            int closedPort;
            // Binding to port 0 gets a free port. Closing the socket before use leaves nothing
            // listening there, so connections to it fail.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            // Every backend request made after this line goes to the closed port until the finally
            // block restores the URL.
            System.setProperty(BackendUrls.PROPERTY, "http://127.0.0.1:" + closedPort);
            try {
                tapStyle(activity, 1);
                String network = activity.getString(R.string.please_check_network);
                // A toast count above 1 waits for a toast after the no-face one, so the assertion
                // reads the network message and not the earlier toast.
                assertEquals(network, await(() -> ShadowToast.shownToastCount() > 1 ? ShadowToast.getTextOfLatestToast() : null));
            } finally {
                // The URL is restored even when the assertion fails, so later tests in the same
                // JVM reach the backend again.
                System.setProperty(BackendUrls.PROPERTY, BACKEND.url());
            }
        }
    }
}
