/*
 * Runs ArtFilterActivity under Robolectric from an Intent carrying a photo path and a source tag,
 * picks the "sketch" style from its list, applies it and looks for a new styled JPEG in the
 * gallery. photo writes a solid reddish JPEG into the app's files folder, and style finds a list
 * row by its label; both are public so EditToolsTest can use them. The style is recognised by
 * pixels alone: the source photo has red far above green, so a pixel with red and green equal or
 * close means the style was drawn or saved.
 */
package com.calvanix.photoeditor.edit.artfilter;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The art filter page as ArtGalleryActivity starts it: a style from /prisma, saved into the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtFilterActivityTest {
    /**
     * JUnit applies a class rule once around all the tests of the class, not around each test.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * JUnit calls this before each test method, so every test starts right after
     * ClickGuard.reset().
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }


    /** A red JPEG of width x height in the app's files folder. */
    public static File photo(String name, int width, int height) throws Exception {
        // The file sits at a fixed name, so a second call with the same name overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Red minus green is 200 - 40 = 160 here, far above the tolerance of 8 used later, so the
        // unstyled photo can never pass the styled-pixel checks.
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        // Closing the stream before returning ensures the whole JPEG is written when callers read
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so decoded pixels only come close to the fill color, which is why
            // later pixel checks allow a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The style list's entry showing the name, or null (also while there is no list). */
    public static View style(View root, String name) {
        // Null when the view under root has no such list yet; the loop condition then ends at once
        // and null is returned.
        RecyclerView list = root.findViewById(R.id.rv_filter);
        // Only rows currently laid out are searched, so an entry scrolled out of view is not
        // found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Each row is expected to hold an R.id.tv_name view; a row without one throws a
            // NullPointerException here.
            TextView label = list.getChildAt(i).findViewById(R.id.tv_name);
            // An exact, case-sensitive match on the label text.
            if (name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static ActivityController<ArtFilterActivity> start(File photo) {
        // The photo path and source tag are the only extras given; setup() takes the activity to
        // resumed and visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtFilterActivity.class)
                .putExtra("extra_path", photo.getPath()).putExtra("from", "album_feature_button");
        return Robolectric.buildActivity(ArtFilterActivity.class, intent).setup();
    }

    @Test
    public void aStyledPhotoSavedFromThePageIsInTheGallery() throws Exception {
        File photo = photo("art_page.jpg", 320, 240);
        try (ActivityController<ArtFilterActivity> controller = start(photo)) {
            ArtFilterActivity activity = controller.get();
            ImageView preview = activity.findViewById(R.id.iv_art_filter);
            // the photo loads, then the preselected first style comes back from the stand-in
            await(() -> preview.getVisibility() == View.VISIBLE);
            // style returns null if the list has no "sketch" row laid out yet, and the click then
            // fails with a NullPointerException.
            style(activity.getWindow().getDecorView(), "sketch").performClick();
            Bitmap styled = await(() -> {
                // Only a BitmapDrawable is read; any other drawable counts as nothing shown yet.
                Bitmap shown = preview.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) preview.getDrawable()).getBitmap() : null;
                // Returns the bitmap once pixel (10, 10) has equal red and green, which the
                // reddish source photo never has.
                return shown != null && Color.red(shown.getPixel(10, 10)) == Color.green(shown.getPixel(10, 10)) ? shown : null;
            });
            assertNotNull("the stand-in's grey sketch is shown", styled);

            activity.findViewById(R.id.iv_apply).performClick();
            await(activity::isFinishing);
            // The activity ends with RESULT_OK after saving.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The list's first item is taken as the new save; null while the list is empty keeps
            // the check pending.
            MediaItem saved = await(() -> GalleryManager.getInstance().getMediaList().isEmpty()
                    ? null : GalleryManager.getInstance().getMediaList().get(0));
            assertNotNull("a new photo in the gallery", saved);
            // The save is a separate file, not an overwrite of the source photo.
            assertTrue(saved.path.endsWith(".jpg") && !saved.path.equals(photo.getPath()));
            Bitmap file = BitmapFactory.decodeFile(saved.path);
            // The saved picture keeps the source's 320-pixel width.
            assertEquals(320, file.getWidth());
            int pixel = file.getPixel(10, 10);
            // A tolerance of 8 absorbs JPEG rounding between red and green.
            assertTrue("the styled picture was saved", Math.abs(Color.red(pixel) - Color.green(pixel)) < 8);
            GalleryManager.getInstance().deleteMedia(saved.path, saved.type); // the store outlives the test
        }
    }
}
