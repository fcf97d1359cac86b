/*
 * Opens EditDirectActivity on a camera-style MediaInfo and drives its tools one at a time: crop,
 * rotate, text, painter, stickers, art style and music. openPhoto writes a 400x300 JPEG with
 * ArtFilterActivityTest.photo and waits until the pager shows it. shown reads the pager's image
 * and overlay reads edit_layer's drawable, while panel, tap, item and find look views up inside
 * fragment_container, where the tool panels appear. Each test opens a tool from the bottom bar,
 * acts in its panel, applies or closes, then checks whether the shown bitmap or the overlay
 * changed and often that the bottom bar is visible again. The video test also runs ffmpeg and
 * ffprobe, which must be on the PATH.
 */
package com.calvanix.photoeditor.edit.panel;

import static com.calvanix.photoeditor.edit.artfilter.ArtFilterActivityTest.photo;
import static com.calvanix.photoeditor.edit.artfilter.ArtFilterActivityTest.style;
import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi;
import com.calvanix.photoeditor.edit.activity.EditDirectActivity;
import com.calvanix.photoeditor.edit.cache.EditCache;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.edit.medialib.illustrator.view.StickersFrameLayout;
import com.calvanix.photoeditor.model.MediaInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The photo editor's tools as the editor opens them: each result reaches the edited photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditToolsTest {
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

    /** A fresh 400x300 photo opened in the direct editor, as the camera opens it after a shot. */
    static ActivityController<EditDirectActivity> openPhoto() throws Exception {
        // Every call rewrites the same file, so each test starts from the same 400x300 picture.
        File file = photo("edit_tools.jpg", 400, 300);
        MediaInfo info = new MediaInfo();
        info.type = MediaInfo.TYPE_PHOTO;
        info.path = file.getPath();
        info.originalPath = file.getPath();
        info.width = 400;
        info.height = 300;
        // The source and the "camera_shoot" tag match what the camera passes.
        info.mediaSource = MediaInfo.SOURCE_CAMERA;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDirectActivity.class)
                .putExtra("media_info", info).putExtra("from", "camera_shoot");
        // Built straight from an Intent with no calling activity, so no result code is available
        // to these tests.
        ActivityController<EditDirectActivity> controller = Robolectric.buildActivity(EditDirectActivity.class, intent).setup();
        // shown gives null until the pager holds an ImageView showing a BitmapDrawable, so the
        // editor is ready once this returns.
        await(() -> shown(controller.get()));
        return controller;
    }

    /** The photo the editor shows. */
    static Bitmap shown(EditDirectActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Stops at the first ImageView child; if its drawable is not a BitmapDrawable the result
        // is null even when a later child would qualify.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ImageView) {
                Drawable drawable = ((ImageView) pager.getChildAt(i)).getDrawable();
                return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            }
        }
        return null;
    }

    /** The overlay drawn over the photo, or null. */
    static Bitmap overlay(EditDirectActivity activity) {
        // Null while no tool has put a bitmap on edit_layer; a new editor starts with none.
        Drawable drawable = ((ImageView) activity.findViewById(R.id.edit_layer)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static View panel(EditDirectActivity activity, int id) {
        // Searching only inside fragment_container keeps ids from matching views of the same id
        // elsewhere in the activity; the sticker test relies on this, since the editor's own pager
        // also uses R.id.viewPager.
        return ((ViewGroup) activity.findViewById(R.id.fragment_container)).findViewById(id);
    }

    static void tap(EditDirectActivity activity, int id) {
        // panel returns null when the open panel has no such id, and the click then throws a
        // NullPointerException.
        panel(activity, id).performClick();
        idle(600);
    }

    @Test
    public void cropAtOneToOneGivesTheEditorASquarePhoto() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            // The tool buttons sit outside fragment_container, so they are found on the whole
            // activity.
            activity.findViewById(R.id.item_crop).performClick();
            idle(1000);
            tap(activity, R.id.iv_aspect);
            tap(activity, R.id.item_1_1);
            tap(activity, R.id.iv_apply);
            // Waits for the shown photo to become square, which the 1:1 ratio should give.
            Bitmap photo = await(() -> shown(activity).getWidth() == shown(activity).getHeight() ? shown(activity) : null);
            assertNotNull("the cropped photo is shown", photo);
            assertTrue("cut from the 4:3 photo", photo.getWidth() < 720);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_bar).getVisibility());
            // Applying removes the crop panel, leaving the container empty.
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        }
    }

    @Test
    public void aQuarterTurnSurvivesTheFreeRatioAndCancelLeavesThePhoto() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            // Kept by reference: the later == comparisons check for the same Bitmap object, not
            // equal pixels.
            Bitmap original = shown(activity);
            activity.findViewById(R.id.item_crop).performClick();
            idle(1000);
            tap(activity, R.id.iv_rotate);
            tap(activity, R.id.iv_close);
            // Closing discards the rotation, so the editor still shows the very same object.
            assertTrue("cancel keeps the photo", shown(activity) == original);

            activity.findViewById(R.id.item_crop).performClick();
            idle(1000);
            tap(activity, R.id.iv_rotate);
            tap(activity, R.id.iv_aspect);
            tap(activity, R.id.item_free);
            tap(activity, R.id.iv_apply);
            // Any different Bitmap object counts as the new result.
            Bitmap turned = await(() -> shown(activity) != original ? shown(activity) : null);
            assertNotNull("the turned photo is shown", turned);
            // The 400x300 landscape photo turned a quarter turn becomes taller than wide, for
            // example 300x400.
            assertTrue("portrait after a quarter turn", turned.getHeight() > turned.getWidth());
        }
    }

    @Test
    public void closedTextAndStickerPanelsAddNoOverlay() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            activity.findViewById(R.id.item_text).performClick();
            idle(1000);
            // find skips views that are not shown, so a hidden EditText elsewhere in the tree is
            // not picked.
            EditText input = find(activity.findViewById(R.id.fragment_container), EditText.class);
            input.setText("Bye");
            ((ViewGroup) input.getParent()).getChildAt(0).performClick(); // close
            idle(1000);
            assertNull(overlay(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_bar).getVisibility());

            activity.findViewById(R.id.item_sticker).performClick();
            idle(1000);
            tap(activity, R.id.iv_apply); // nothing placed: the panel just closes
            assertNull(overlay(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_bar).getVisibility());
        }
    }

    @Test
    public void typedTextBecomesAnOverlay() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            assertNull(overlay(activity));
            activity.findViewById(R.id.item_text).performClick();
            idle(1000);
            EditText input = find(activity.findViewById(R.id.fragment_container), EditText.class);
            input.setText("Hello");
            ViewGroup row = (ViewGroup) input.getParent();
            // Apply is the view right after the input in its row.
            row.getChildAt(row.indexOfChild(input) + 1).performClick(); // apply
            idle(1000);
            assertNotNull("the text layer is the overlay", overlay(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_bar).getVisibility());
        }
    }

    @Test
    public void aStrokeDrawnInThePainterBecomesAnOverlay() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            activity.findViewById(R.id.item_graffiti).performClick();
            idle(1000);
            ViewGroup root = (ViewGroup) activity.findViewById(R.id.fragment_container);
            // The painter panel is the last child added to the container.
            ViewGroup panel = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1));
            // The drawing view is the first child of the panel's first child; the bar with the
            // actions is the panel's second child.
            View canvas = ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
            // All three events share the same down time, so they form one gesture.
            long now = SystemClock.uptimeMillis();
            // A stroke from (10, 10) to (60, 40) with events 20 ms apart, ended by ACTION_UP at
            // the last point.
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 40, 0));
            ViewGroup bar = (ViewGroup) panel.getChildAt(1);
            ViewGroup actions = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
            // Apply is the last child of the bar's last child.
            actions.getChildAt(actions.getChildCount() - 1).performClick(); // apply
            idle(1000);
            assertNotNull("the stroke layer is the overlay", overlay(activity));
        }
    }

    @Test
    public void aPickedStickerIsDrawnIntoTheOverlay() throws Exception {
        // the camera (the app's first screen) fetches the cloud sticker list the editor shows
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            CloudFileApi cloud = ServiceLocator.getInstance().getService(CloudFileApi.class);
            // The check stays false until the cloud service reports at least one sticker file.
            await(() -> !cloud.getStickerFiles().isEmpty());
        }
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            assertNull(overlay(activity));
            activity.findViewById(R.id.item_sticker).performClick();
            RecyclerView list = await(() -> {
                // The search runs inside the sticker panel's pager, and null is returned until its
                // shown list has rows.
                RecyclerView page = find(panel(activity, R.id.viewPager), RecyclerView.class);
                return page != null && page.getChildCount() > 0 ? page : null;
            });
            assertNotNull("the stand-in's stickers are listed", list);
            // Picking the first listed sticker places it on the sticker layer.
            list.getChildAt(0).performClick();
            StickersFrameLayout layer = (StickersFrameLayout) panel(activity, R.id.layout_sticker);
            // Exactly one child means exactly one sticker was placed.
            assertNotNull(await(() -> layer.getChildCount() == 1 ? layer : null));
            tap(activity, R.id.iv_apply);
            assertNotNull("the sticker layer is the overlay", overlay(activity));
            // After apply the layer is empty again, while the overlay now holds the drawing.
            assertEquals(0, layer.getChildCount());
        }
    }

    @Test
    public void anArtStyleFromTheStandInBecomesThePhoto() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openPhoto()) {
            EditDirectActivity activity = controller.get();
            Bitmap original = shown(activity);
            activity.findViewById(R.id.item_art_filter).performClick();
            // The style row is searched only inside the tool container, and await yields it once
            // it is laid out.
            View sketch = await(() -> style(activity.findViewById(R.id.fragment_container), "sketch"));
            assertNotNull("the preset styles are listed", sketch);
            sketch.performClick();
            // the stand-in styles the edited picture (the edit area's size) and the editor shows it
            Bitmap styled = await(() -> shown(activity) != original ? shown(activity) : null);
            assertNotNull(styled);
            assertEquals(((ImageView) activity.findViewById(R.id.edit_layer)).getWidth(), styled.getWidth());
            tap(activity, R.id.iv_apply);
            idle(1000);
            assertEquals("the styled photo stays", styled.getWidth(), shown(activity).getWidth());
            // The editor keeps the styled object, not the original one.
            assertTrue(shown(activity) != original);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_bar).getVisibility());
        }
    }

    @Test
    public void theChosenTrackIsMixedIntoTheExportedVideo() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edit_tools.mp4");
        // Generates a 1-second, 320x240, solid blue video with no audio track, so any audio found
        // later comes from the chosen track; inheritIO sends ffmpeg's own errors to the test
        // output, and a nonzero exit fails the test here.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=blue:s=320x240:d=1", "-c:v", "mpeg4", video.getPath()).inheritIO().start().waitFor());
        // the durations a device's MediaMetadataRetriever reads from the video and the track's audio
        // (the edit cache, an app-wide singleton, keeps the folder it was made with)
        Field cacheDir = EditCache.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        // Durations are in milliseconds, so "1000" is one second, matching the generated video's
        // length.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The file name must match the "Anemone" track picked below, or its duration is not found.
        ShadowMediaMetadataRetriever.addMetadata(cacheDir.get(EditCache.getInstance()) + "/Anemone.m4a",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MediaInfo info = new MediaInfo();
        info.type = MediaInfo.TYPE_VIDEO;
        info.path = video.getPath();
        info.originalPath = video.getPath();
        info.width = 320;
        info.height = 240;
        info.mediaSource = MediaInfo.SOURCE_CAMERA;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDirectActivity.class)
                .putExtra("media_info", info).putExtra("from", "camera_shoot");
        try (ActivityController<EditDirectActivity> controller = Robolectric.buildActivity(EditDirectActivity.class, intent).setup()) {
            EditDirectActivity activity = controller.get();
            idle(1000);
            List<Runnable> held = new ArrayList<>(); // a slow load: apply is tapped before the tracks arrive
            // Every io-scheduler task is only stored in held, so the music load cannot finish
            // before apply is tapped.
            RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(held::add));
            try {
                activity.findViewById(R.id.item_music).performClick();
                idle(1000);
                // Apply is tapped while the track list is still empty.
                tap(activity, R.id.iv_apply);
            } finally {
                // Resetting in finally restores the normal io scheduler even if a click throws, so
                // later code and tests are not left with held tasks.
                RxJavaHooks.reset();
            }
            // Each held task runs on its own thread once the hook is gone, letting the track list
            // load after the early apply.
            held.forEach(task -> new Thread(task).start());
            // item gives null until the music list shows a row labelled "Anemone".
            View anemone = await(() -> item(panel(activity, R.id.rv_music), "Anemone"));
            assertNotNull("the bundled tracks are listed", anemone);
            anemone.performClick();
            idle(500);
            tap(activity, R.id.iv_apply);
            idle(1000);
            // Saving the edited video adds it to the gallery, whose first item is read below.
            activity.findViewById(R.id.layout_save).performClick();
            MediaItem saved = await(() -> GalleryManager.getInstance().getMediaList().isEmpty()
                    ? null : GalleryManager.getInstance().getMediaList().get(0));
            assertNotNull("the video is saved", saved);
            // Only audio streams are selected, and each prints its codec_type on its own line, so
            // one audio stream gives exactly "audio", while none gives an empty string and two
            // give two lines.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                    "-show_entries", "stream=codec_type", "-of", "csv=p=0", saved.path).start();
            // The output is read fully before waitFor, so ffprobe cannot block on a full pipe.
            String streams = new String(probe.getInputStream().readAllBytes()).trim();
            probe.waitFor();
            assertEquals("the track's audio is in the video", "audio", streams);
            GalleryManager.getInstance().deleteMedia(saved.path, saved.type); // the store outlives the test
        }
    }

    static View item(View list, String name) {
        // instanceof is also false for null, so a missing list gives null instead of throwing.
        if (!(list instanceof RecyclerView)) {
            return null;
        }
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's first shown TextView is taken as its label and compared exactly.
            android.widget.TextView label = find(rv.getChildAt(i), android.widget.TextView.class);
            if (label != null && name.equals(label.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of the type under view, in its shown part. */
    static <T extends View> T find(View view, Class<T> type) {
        // View::isShown is true only when the view and all its ancestors are visible and it is
        // attached to a window; it is passed to Views.first as the filter.
        return Views.first(view, type, View::isShown);
    }
}
