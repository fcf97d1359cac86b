/*
 * Runs the collage flow end to end under Robolectric with native graphics. Photos are saved into
 * the gallery and picked in CollageGalleryActivity. The collage screen is started from the intent
 * the gallery recorded and then confirmed, and the saved collage is decoded and checked pixel by
 * pixel against the template's cells. emptyStore clears the gallery before each test.
 * pickThreePhotos stores and picks the photos, confirm presses OK and locates the single saved
 * collage, and assertCellsShowThePhotos samples each cell. The last test checks the template data
 * itself for both ratios and for every count from two to nine.
 */
package com.calvanix.photoeditor.collage;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.collage.view.CollageView;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.gallery.CollageGalleryActivity;
import com.calvanix.photoeditor.gallery.GalleryAdapter;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.Cell;
import com.calvanix.photoeditor.model.CollageTemplate;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Photos picked in the collage gallery become one collage photo in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * COLORS[i] is the colour expected in collage cell i. It matches the order in which the photos
     * are picked.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Before
    public void emptyStore() throws Exception {
        // Deletes every gallery item, so the grid later holds only this test's three photos and
        // only one collage can be found.
        for (MediaItem item : GalleryManager.getInstance().getMediaList()) {
            GalleryManager.getInstance().deleteMedia(item.path, item.type);
        }
        ClickGuard.reset();
    }

    /** A 300x100 photo in the gallery: black, its middle third in the colour. */
    private static void storePhoto(int color) throws InterruptedException {
        // A square cell centre-crops the 300x100 photo to x 100 through 199, which is exactly the
        // coloured band. Samples near the cell's edges therefore still land on the colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        MediaInfo info = new MediaInfo();
        info.type = MediaInfo.TYPE_PHOTO;
        info.path = FileUtils.saveBitmapWithPrefix(bitmap, "test_photo_");
        CountDownLatch saved = new CountDownLatch(1);
        // saveMedia reports completion through a callback. The latch turns that into a condition
        // the await lambda can check.
        GalleryManager.getInstance().saveMedia(info, stored -> saved.countDown());
        assertNotNull("stored", await(() -> saved.getCount() == 0 ? true : null));
        Thread.sleep(5);
    }

    /**
     * Kept in a field so a test can hand the collage's result back to this same gallery activity.
     */
    private CollageGalleryActivity gallery;

    /** Red, green and blue picked in that order in the collage gallery; the collage screen they open. */
    private CollageActivity pickThreePhotos() throws Exception {
        // Stores blue, green and then red. The helper's contract is that clicking grid children 0
        // to 2 then picks red, green and blue.
        for (int i = COLORS.length - 1; i >= 0; i--) {
            storePhoto(COLORS[i]);
        }
        gallery = Robolectric.buildActivity(CollageGalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Waits until the adapter holds all three photos. The short idle then lets the grid lay
        // out children before they are clicked.
        assertNotNull(await(() -> grid.getAdapter().getItemCount() == 3 ? grid : null));
        idle(100);
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
        }
        gallery.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // The collage screen is built from the intent the gallery started, so it receives the
        // picked photos exactly as the gallery passed them.
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        CollageView view = collage.findViewById(R.id.collageView);
        // The private bitmaps field becomes non-null once the view has decoded the photos. Waiting
        // on it keeps confirm from running on an empty view.
        Field bitmaps = CollageView.class.getDeclaredField("bitmaps");
        bitmaps.setAccessible(true);
        assertNotNull("photos decoded", await(() -> {
            try {
                return bitmaps.get(view);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        return collage;
    }

    /** OK on the collage screen: the collage it saved, once it has finished with RESULT_OK. */
    private static Bitmap confirm(CollageActivity collage, int width, int height) throws Exception {
        // Read before OK, so the test can require exactly one increment.
        int unread = AppSettings.getInstance().getUnreadMediaNumber();
        collage.findViewById(R.id.ok_action).performClick();
        assertNotNull("finished", await(() -> collage.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
        assertEquals("the saved count", unread + 1, AppSettings.getInstance().getUnreadMediaNumber());

        List<MediaItem> collages = new ArrayList<>();
        for (MediaItem item : GalleryManager.getInstance().getMediaList()) {
            // Only file paths with the collage prefix count, which separates the saved collage
            // from the three source photos.
            if (item.path.contains("calvanix_collage_")) {
                collages.add(item);
            }
        }
        assertEquals("in the gallery once", 1, collages.size());
        MediaInfo info = GalleryManager.getInstance().getMediaInfo(collage, collages.get(0).path, 1);
        assertEquals(MediaInfo.SOURCE_COLLAGE, info.mediaSource);
        Bitmap saved = BitmapFactory.decodeFile(info.path);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        return saved;
    }

    /** Each cell of a three-photo template shows its photo's colour, centre-cropped to its edges. */
    private static void assertCellsShowThePhotos(Bitmap collage, int template) {
        // Both pixel tests read cell rects from the one-to-one set for three photos. These are
        // fractions that get scaled by the collage's own width and height.
        List<Cell> cells = CollageTemplateManager.getInstance(RuntimeEnvironment.getApplication())
                .loadTemplates(CollageConstant.RatioType.oneToOne, 3).get(template).geTemplateData();
        for (int i = 0; i < 3; i++) {
            RectF cell = cells.get(i).getRectF();
            // Samples at 5%, 50% and 95% across the cell, along its centre row. For a cell
            // spanning 0 to 0.5 of a 1080-wide collage, x comes out as 27, 270 and 513.
            for (float fx : new float[]{0.05f, 0.5f, 0.95f}) {
                int x = (int) ((cell.left + fx * cell.width()) * collage.getWidth());
                int y = (int) (cell.centerY() * collage.getHeight());
                int pixel = collage.getPixel(x, y);
                int expected = COLORS[i];
                String where = "cell " + i + " at " + x + "," + y + ": " + Integer.toHexString(pixel);
                // Each channel may differ from the expected colour by less than 40, which
                // tolerates resampling and encoding of the saved file.
                assertTrue(where, Math.abs(Color.red(pixel) - Color.red(expected)) < 40
                        && Math.abs(Color.green(pixel) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 40);
            }
        }
    }

    @Test
    public void threePickedPhotosBecomeOneSquareCollageInTheGallery() throws Exception {
        CollageActivity collage = pickThreePhotos();
        assertCellsShowThePhotos(confirm(collage, 1080, 1080), 0);

        // Hands the OK result back to the gallery, which must then clear its selection and disable
        // Next.
        shadowOf(gallery).receiveResult(collage.getIntent(), Activity.RESULT_OK, null);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertTrue("selection cleared", ((GalleryAdapter) grid.getAdapter()).getSelectedItems().isEmpty());
        assertFalse(gallery.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void theTappedTemplateKeptAtThreeByFourGivesA1080x1440Collage() throws Exception {
        CollageActivity collage = pickThreePhotos();
        ViewGroup strip = collage.findViewById(R.id.templateRecyclerView);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        collage.findViewById(R.id.ll_ratioChange).performClick();
        idle(100);
        assertCellsShowThePhotos(confirm(collage, 1080, 1440), 1);
    }

    @Test
    public void everyCountFromTwoToNineHasTemplatesInBothRatios() {
        // For each ratio and each count from two to nine, there must be at least one template.
        // Every template needs a white background and one cell per photo. Every cell needs
        // positive width and height and must lie inside the unit square.
        CollageTemplateManager manager = CollageTemplateManager.getInstance(RuntimeEnvironment.getApplication());
        for (CollageConstant.RatioType ratio : CollageConstant.RatioType.values()) {
            for (int count = 2; count <= 9; count++) {
                List<CollageTemplate> templates = manager.loadTemplates(ratio, count);
                assertFalse(ratio + " " + count, templates.isEmpty());
                for (CollageTemplate template : templates) {
                    assertEquals(Color.WHITE, template.getBackgroundColor());
                    assertEquals(count, template.geTemplateData().size());
                    for (Cell cell : template.geTemplateData()) {
                        RectF r = cell.getRectF();
                        assertTrue(ratio + " " + count + " " + r, 0 <= r.left && r.left < r.right && r.right <= 1
                                && 0 <= r.top && r.top < r.bottom && r.bottom <= 1);
                    }
                }
            }
            // A count of ten is beyond the range checked above and must give no template asset
            // path.
            assertEquals("", com.calvanix.photoeditor.util.TemplateRepository.getTemplateAssetPath(ratio, 10));
        }
    }
}
