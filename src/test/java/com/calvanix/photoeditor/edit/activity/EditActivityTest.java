package com.calvanix.photoeditor.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The album editor as the gallery starts it: the gallery's list in GalleryManager, the tapped item's extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the value is there (background work included), at most 10 s. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T got = value.get();
        for (int i = 0; i < 200 && (got == null || Boolean.FALSE.equals(got)); i++) {
            idle(50);
            Thread.sleep(10);
            got = value.get();
        }
        return got;
    }

    /** A solid red photo stored in the gallery, as the camera's auto-save leaves one. */
    static MediaInfo storedPhoto(int width, int height) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String path = FileUtils.saveBitmapWithPrefix(bitmap, "calvanix_single_");
        MediaInfo info = GalleryManager.getInstance().createMediaInfo(RuntimeEnvironment.getApplication(), path, MediaInfo.TYPE_PHOTO);
        GalleryManager.getInstance().saveMedia(info, null);
        await(() -> path.equals(GalleryManager.getInstance().getLatestMediaPath()));
        return info;
    }

    /** What the gallery does on a tap: its list in GalleryManager, then EditActivity.start. */
    static ActivityController<EditActivity> openFromGallery(int position, MediaInfo... infos) throws InterruptedException {
        List<MediaItem> items = new ArrayList<>();
        for (MediaInfo info : infos) {
            items.add(new MediaItem(info.path, info.type));
        }
        GalleryManager.getInstance().setItems(items);
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EditActivity.start(gallery, infos[position], position, "gallery");
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle(500);
        return controller;
    }

    static void tap(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " shown", view.isShown());
        view.performClick();
        idle(500);
    }

    static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** The placeholder watermark is a light bar: light pixels in the bottom right quarter of a red photo. */
    static boolean hasWatermark(Bitmap out) {
        int light = 0;
        for (int y = out.getHeight() * 3 / 4; y < out.getHeight(); y += 2) {
            for (int x = out.getWidth() / 2; x < out.getWidth(); x += 2) {
                light += Color.green(out.getPixel(x, y)) > 120 ? 1 : 0;
            }
        }
        return light > 20;
    }

    @Test
    public void photoOpenedFromTheGalleryAndSavedLandsInTheGalleryWithItsWatermark() throws Exception {
        MediaInfo photo = storedPhoto(360, 480);
        try (ActivityController<EditActivity> controller = openFromGallery(0, photo)) {
            EditActivity activity = controller.get();
            ViewGroup pager = activity.findViewById(R.id.viewPager);
            assertNotNull("photo shown", await(() -> pager.getChildCount() > 0
                    && ((ImageView) pager.getChildAt(0)).getDrawable() != null ? true : null));

            tap(activity, R.id.item_text); // a tool opens: edit mode
            activity.onBackPressed(); // back closes the tool; save is shown
            idle(1000);
            tap(activity, R.id.tv_save);
            String saved = await(() -> {
                String latest = GalleryManager.getInstance().getLatestMediaPath();
                return photo.path.equals(latest) ? null : latest;
            });
            assertNotNull("saved to the gallery", saved);
            MediaInfo stored = GalleryManager.getInstance().getMediaInfo(activity, saved, MediaInfo.TYPE_PHOTO);
            assertTrue(stored.hasWaterMark);

            Bitmap out = BitmapFactory.decodeFile(saved);
            assertTrue("the photo", isRed(out.getPixel(out.getWidth() / 10, out.getHeight() / 10)));
            assertTrue("the watermark at the bottom right", hasWatermark(out));
        }
    }
}
