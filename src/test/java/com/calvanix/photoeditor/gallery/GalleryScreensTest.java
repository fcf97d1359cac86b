/*
 * Tests the gallery screens and the pickers they launch, on media registered straight into
 * GalleryManager. Each test starts from an empty store and adds files with stored(), so each new
 * item counts as newer than the last. It then drives the screen by clicking grid cells, but only
 * after waiting for the grid's adapter to reach the expected count. Results move the way the
 * framework delivers them. The started intent is read off the caller's shadow, the next activity
 * is built from that intent, and its result is handed back with receiveResult. DevicePhotos
 * answers MediaStore queries, so the face-change picker also sees a file from outside the app's
 * store.
 */
package com.calvanix.photoeditor.gallery;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static com.calvanix.photoeditor.testing.Views.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.collage.CollageActivity;
import com.calvanix.photoeditor.edit.activity.EditActivity;
import com.calvanix.photoeditor.edit.artfilter.ArtFilterActivity;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The gallery and the pickers as their callers start them, over the app's media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScreensTest {
    /**
     * A class rule, so one BackendStandIn instance serves every test here; its static await and
     * idle helpers do all the waiting in this file.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void emptyStore() throws Exception {
        // ClickGuard is reset through a static call, so whatever it holds would carry over from
        // the previous test unless cleared here.
        ClickGuard.reset();
        // Every listed item is deleted first, so each test sees only what it stores itself. Exact
        // counts such as grid(root, 3) depend on this.
        for (MediaItem item : GalleryManager.getInstance().getMediaList()) {
            GalleryManager.getInstance().deleteMedia(item.path, item.type);
        }
    }

    /** A file of the given type in the app's store, stored after the ones before it. */
    private static MediaItem stored(int type) throws InterruptedException {
        // A real file has to exist, but its pixels are irrelevant. The type field alone decides
        // whether the item counts as a photo, video or GIF, so the same red bitmap serves for all
        // three.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        MediaInfo info = new MediaInfo();
        info.type = type;
        // Putting the type in the prefix keeps the file names of different types apart.
        info.path = FileUtils.saveBitmapWithPrefix(bitmap, "test_" + type + "_");
        info.mediaSource = MediaInfo.SOURCE_CAMERA;
        // Size, width and height are all set to 10 by the chained assignment rather than read from
        // the file.
        info.size = info.width = info.height = 10;
        GalleryManager.getInstance().store(info);
        // The short pause makes each stored item later than the one before. The newest-first order
        // the tests assert depends on that, for example gif, video, photo for three items stored
        // photo first.
        Thread.sleep(5);
        return new MediaItem(info.path, type);
    }

    /** A tap, then the frame after it. */
    private static void click(View view) {
        view.performClick();
        // Used for controls whose effect is posted. Grid cells below are clicked with performClick
        // directly, without this wait.
        idle(50);
    }

    /** The first grid under the view, once it shows count items. */
    private static RecyclerView grid(View root, int count) throws InterruptedException {
        RecyclerView grid = find(root, RecyclerView.class);
        // await gets null until the adapter reports count items, then gets the grid. The list is
        // filled after setup returns, so a single read could still see an empty adapter.
        assertNotNull("grid shows " + count, await(() -> grid.getAdapter().getItemCount() == count ? grid : null));
        // The extra idle lets the RecyclerView lay out its cells; without it getChildAt could
        // return null for cells that are not yet attached.
        idle(100);
        return grid;
    }

    private static View content(Activity activity) {
        // android.R.id.content is the frame holding the activity's own layout, so view searches
        // start below the window decor.
        return activity.findViewById(android.R.id.content);
    }

    /** Opens the picker the activity started (request 1), taps its cell and hands the result back. */
    private static Intent pick(Activity caller, int cell, int count) throws InterruptedException {
        // getNextStartedActivityForResult removes the recorded start, so a later call in the same
        // test sees the following request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SingleImageSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        ActivityController<SingleImageSelectActivity> picker =
                Robolectric.buildActivity(SingleImageSelectActivity.class, started.intent).setup();
        // A single tap on a cell must finish the picker with RESULT_OK at once; there is no
        // confirm step in this path.
        grid(content(picker.get()), count).getChildAt(cell).performClick();
        assertTrue(picker.get().isFinishing());
        ShadowActivity shadow = shadowOf(picker.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // receiveResult sends the picker's code and intent to the caller's onActivityResult. That
        // is what makes the caller start its next screen, which several tests then read off the
        // shadow.
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent();
    }

    @Test
    public void savedMediaIsListedNewestFirstAndATapOpensTheEditorOnIt() throws Exception {
        // Stored photo, then video, then GIF. Newest first, the grid reads gif, video, photo, so
        // cell 1 is the video.
        MediaItem photo = stored(MediaInfo.TYPE_PHOTO);
        MediaItem video = stored(MediaInfo.TYPE_VIDEO);
        MediaItem gif = stored(MediaInfo.TYPE_GIF);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                new Intent("com.calvanix.photoeditor.GALLERY")).setup();
        RecyclerView grid = grid(content(controller.get()), 3);
        assertEquals(Arrays.asList(gif, video, photo), GalleryManager.getInstance().getItems());

        // Tapping cell 1 must start the editor on that item. The intent carries the video's path
        // and type, position 1 and "gallery" as its origin.
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        MediaInfo info = (MediaInfo) edit.getSerializableExtra("media_info");
        assertEquals(video.path, info.path);
        assertEquals(MediaInfo.TYPE_VIDEO, info.type);
        assertEquals(1, edit.getIntExtra("position", -1));
        assertEquals("gallery", edit.getStringExtra("from"));
    }

    @Test
    public void whatTheEditorDeletesAndSavesIsListedOnReturn() throws Exception {
        // Newest first, cell 0 is the second stored photo, the one the editor goes on to delete.
        MediaItem kept = stored(MediaInfo.TYPE_PHOTO);
        MediaItem deleted = stored(MediaInfo.TYPE_PHOTO);
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        grid(content(gallery.get()), 2).getChildAt(0).performClick();
        Intent edit = shadowOf(gallery.get()).getNextStartedActivity();
        // The gallery is paused and stopped as it would be behind the editor, so restart and
        // resume below replay the return to it.
        gallery.pause().stop();
        // try-with-resources closes the editor controller, ending its lifecycle, before the
        // gallery is brought back.
        try (ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, edit).setup()) {
            EditActivity activity = editor.get();
            idle(500);
            // Delete asks for confirmation, and the positive button of the latest dialog gives it.
            click(activity.findViewById(R.id.iv_delete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The supplier returns null while the file still exists, so the wait ends only once
            // the delete has removed it from disk.
            assertNotNull(await(() -> new File(deleted.path).exists() ? null : true));
            idle(500);
            click(activity.findViewById(R.id.item_text));
            activity.onBackPressed();
            idle(1000);
            // The wait ends once the latest media path is no longer the kept photo, meaning the
            // save has added a newer item.
            click(activity.findViewById(R.id.tv_save));
            assertNotNull("saved", await(() -> kept.path.equals(GalleryManager.getInstance().getLatestMediaPath()) ? null : true));
            idle(500);
        }
        // restart then resume is the path back from the editor, where the gallery is expected to
        // reload its list.
        gallery.restart().resume();
        // This waits until getMediaList and getItems agree, so the grid check below runs on the
        // reloaded data.
        assertNotNull("read again", await(() -> GalleryManager.getInstance().getMediaList()
                .equals(GalleryManager.getInstance().getItems()) ? true : null));
        // Two items again: the kept photo and the newly saved one, with the deleted photo absent.
        grid(content(gallery.get()), 2);
        assertFalse(GalleryManager.getInstance().getItems().contains(deleted));
    }

    @Test
    public void optionsOpenArtAndCollageAndBackClosesPanelThenSelectionThenScreen() throws Exception {
        stored(MediaInfo.TYPE_PHOTO);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = grid(content(activity), 1);
        // The 600 ms covers the delay before the options button appears once media is in; the
        // floating gallery test below puts that delay at 500 ms.
        idle(600);
        View options = activity.findViewById(R.id.options_button);
        assertEquals("shown once media is in", View.VISIBLE, options.getVisibility());

        click(options);
        click(activity.findViewById(R.id.art_effect_btn));
        Intent art = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtGalleryActivity.class.getName(), art.getComponent().getClassName());
        assertEquals("gallery", art.getStringExtra("from"));
        click(options);
        click(activity.findViewById(R.id.collage_btn));
        // Collage is started for a result with request code 0, while the art screen above is a
        // plain start.
        ShadowActivity.IntentForResult collage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollageGalleryActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals(0, collage.requestCode);

        click(options);
        // Visibility is switched on the panel's parent, so that view is the one checked.
        View panel = (View) activity.findViewById(R.id.panel).getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back only closes the open panel and leaves the screen and selection alone.
        // idle(1000) lets the close complete before GONE is checked.
        activity.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, panel.getVisibility());
        // A long press enters selection mode. performLongClick returns true only if a listener
        // handled it, and the options button must hide meanwhile.
        assertTrue(grid.getChildAt(0).performLongClick());
        assertEquals("options hide while selecting", View.GONE, options.getVisibility());
        // The second back only leaves selection mode and shows options again. The back arrow,
        // standing in for a third back, then finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, options.getVisibility());
        click(activity.findViewById(R.id.back)); // the arrow does what back does
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingGallerySlidesOffTheScreenOnItsBackButton() throws Exception {
        // A bare FragmentActivity hosts the fragment, so only the fragment's own code reacts to
        // its back button.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FloatingGalleryFragment fragment = new FloatingGalleryFragment();
        // commitNow attaches the fragment and creates its view synchronously, so getView is usable
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.back).performClick();
        idle(400);
        // After the slide, translationY must equal IllustratorDimens.screenHeight within half a
        // pixel, which puts the view just off the bottom edge.
        assertEquals(IllustratorDimens.screenHeight, fragment.getView().getTranslationY(), 0.5f);
    }

    @Test
    public void floatingGalleryClosedBeforeItsOptionsButtonShowsDoesNotCrash() throws Exception {
        stored(MediaInfo.TYPE_PHOTO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FloatingGalleryFragment fragment = new FloatingGalleryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onAttachedToActivity();
        grid(fragment.getView(), 1); // the options button is due 500 ms after the photo is in
        // The fragment is removed before its delayed options step runs. idle(600) then lets that
        // step run against the removed fragment, and the test passes if nothing throws.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        idle(600);
    }

    @Test
    public void artPickLoopsThroughTheFilterUntilThePickerIsCancelled() throws Exception {
        MediaItem photo = stored(MediaInfo.TYPE_PHOTO);
        stored(MediaInfo.TYPE_VIDEO); // not offered outside the beautify mode
        ArtGalleryActivity activity = Robolectric.buildActivity(ArtGalleryActivity.class).setup().get();
        // Only the photo is offered, so the picker holds 1 item and cell 0 is the photo.
        Intent picked = pick(activity, 0, 1);
        assertEquals(photo.path, picked.getStringExtra("path"));
        assertEquals(MediaInfo.TYPE_PHOTO, picked.getIntExtra("type", 0));

        // After the pick, the art screen starts ArtFilterActivity on the picked path, marking the
        // origin as the album feature button.
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ArtFilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        assertEquals(photo.path, filter.intent.getStringExtra("extra_path"));
        assertEquals("album_feature_button", filter.intent.getStringExtra("from"));
        // An OK from the filter sends the art screen straight back to the picker, starting the
        // loop again.
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SingleImageSelectActivity.class.getName(), again.intent.getComponent().getClassName());
        // Cancelling the picker is what ends the loop and finishes the art screen.
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void beautifyPickOffersVideosAndEditsThePickedItemAlone() throws Exception {
        stored(MediaInfo.TYPE_PHOTO);
        MediaItem video = stored(MediaInfo.TYPE_VIDEO);
        stored(MediaInfo.TYPE_GIF);
        // Beautify offers videos but not GIFs. From photo, video and GIF, the picker shows video
        // then photo, so pick(activity, 0, 2) takes the video.
        BeautityGalleryActivity activity = Robolectric.buildActivity(BeautityGalleryActivity.class).setup().get();
        pick(activity, 0, 2);

        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with request code 2.
        assertEquals(2, edit.requestCode);
        MediaInfo info = (MediaInfo) edit.intent.getSerializableExtra("media_info");
        assertEquals(video.path, info.path);
        assertEquals(MediaInfo.SOURCE_CAMERA, info.mediaSource); // the stored record
        assertEquals(0, edit.intent.getIntExtra("position", -1));
        assertEquals("store_beautify", edit.intent.getStringExtra("from"));
        // getItems then holds only the picked video, which matches position 0 in the editor
        // intent.
        assertEquals(Arrays.asList(video), GalleryManager.getInstance().getItems());
    }

    /** The device's photos as MediaStore gives them: one file path. */
    public static class DevicePhotos extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // query ignores its uri, projection, selection and order and always returns the same
            // single DATA column of file paths.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            // The second row names a file that does not exist. With one stored photo the picker
            // shows 2 items, so rows whose file is missing are not offered.
            cursor.addRow(new Object[]{path + ".gone"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void faceChangePickHandsADevicePhotoBackAndACancelAsOne() throws Exception {
        stored(MediaInfo.TYPE_PHOTO);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // createFileName gives a path under the app's files, and saveBitmap writes the 10 by 10
        // bitmap there so the first provider row points at a real file.
        DevicePhotos.path = FileUtils.createFileName(org.robolectric.RuntimeEnvironment.getApplication(), "device_");
        FileUtils.saveBitmap(bitmap, DevicePhotos.path);
        // Registering under MediaStore.AUTHORITY routes the picker's MediaStore queries to
        // DevicePhotos.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);

        ActivityController<FaceChangeGalleryActivity> controller =
                Robolectric.buildActivity(FaceChangeGalleryActivity.class).setup();
        // Cell 1, after the app's own stored photo, is the device photo.
        pick(controller.get(), 1, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The face-change screen passes the picked path on to its own caller under imagePath.
        assertEquals(DevicePhotos.path, shadowOf(controller.get()).getResultIntent().getStringExtra("imagePath"));

        FaceChangeGalleryActivity cancelled = Robolectric.buildActivity(FaceChangeGalleryActivity.class).setup().get();
        Intent picker = shadowOf(cancelled).getNextStartedActivity();
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled pick finishes the screen with result code 1, which is neither RESULT_OK (-1)
        // nor RESULT_CANCELED (0).
        assertEquals(1, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    /** The picker's OK: the second view of its title bar. */
    private static View okButton(Activity picker) {
        // Depends on the picker's view nesting: content frame, then the page, whose first child is
        // the title bar.
        ViewGroup page = (ViewGroup) ((ViewGroup) content(picker)).getChildAt(0);
        return ((ViewGroup) page.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void postPickReturnsPhotosOrOneVideoNeverMixed() throws Exception {
        // Newest first, the grid reads newest photo, video, first photo: cells 0 and 2 are photos
        // and cell 1 is the video.
        MediaItem photo = stored(MediaInfo.TYPE_PHOTO);
        MediaItem video = stored(MediaInfo.TYPE_VIDEO);
        MediaItem newest = stored(MediaInfo.TYPE_PHOTO);
        SelectMediaActivity activity = Robolectric.buildActivity(SelectMediaActivity.class).setup().get();
        RecyclerView grid = grid(content(activity), 3);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick(); // a video next to a photo is refused
        grid.getChildAt(2).performClick();
        okButton(activity).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The paths follow pick order, cell 0 then cell 2, with the refused video left out.
        assertArrayEquals(new String[]{newest.path, photo.path}, result.getStringArrayExtra("paths"));
        assertEquals(MediaInfo.TYPE_PHOTO, result.getIntExtra("type", 0));

        SelectMediaActivity second = Robolectric.buildActivity(SelectMediaActivity.class).setup().get();
        RecyclerView grid2 = grid(content(second), 3);
        // Picking the video first limits the selection to that one video.
        grid2.getChildAt(1).performClick();
        grid2.getChildAt(0).performClick(); // a photo next to the video is refused
        okButton(second).performClick();
        assertArrayEquals(new String[]{video.path}, shadowOf(second).getResultIntent().getStringArrayExtra("paths"));
        assertEquals(MediaInfo.TYPE_VIDEO, shadowOf(second).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void collagePickTakesTwoToNinePhotosInPickOrder() throws Exception {
        // Ten photos stored in order, so newest first cell i holds items[9 - i]: cell 3 is
        // items[6] and cell 0 is items[9].
        MediaItem[] items = new MediaItem[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = stored(MediaInfo.TYPE_PHOTO);
        }
        CollageGalleryActivity activity = Robolectric.buildActivity(CollageGalleryActivity.class).setup().get();
        RecyclerView grid = grid(content(activity), 10);
        View next = activity.findViewById(R.id.next);
        // Cell 3 is picked first, then cell 0. The loop below adds eight more, so the tenth pick
        // is cell 9, which holds items[0].
        grid.getChildAt(3).performClick();
        assertFalse("one photo is no collage", next.isEnabled());
        grid.getChildAt(0).performClick();
        assertTrue(next.isEnabled());
        for (int i = 1; i < 10; i++) {
            if (i != 3) {
                grid.getChildAt(i).performClick();
            }
        }
        assertEquals("the tenth is refused", 9, ((GalleryAdapter) grid.getAdapter()).getSelectedItems().size());

        // Next passes the selected paths to CollageActivity in pick order: items[6] first, then
        // items[9].
        next.performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        String[] paths = collage.getStringArrayExtra("media_info");
        assertEquals(9, paths.length);
        assertEquals(items[6].path, paths[0]);
        assertEquals(items[9].path, paths[1]);
        assertFalse("the tenth photo", Arrays.asList(paths).contains(items[0].path));
    }
}
