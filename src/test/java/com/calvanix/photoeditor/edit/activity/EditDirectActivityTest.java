/*
 * Drives EditDirectActivity under Robolectric the way the camera launches it after a shot.
 * openShot writes a solid red bitmap to a temp file, starts the editor from a throwaway Activity
 * with startForResult, and rebuilds the activity from the Intent that Activity's shadow recorded.
 * The tests then press back or tap views, and read the outcome from shownDialog, the latest toast,
 * the finishing flag and result code, and the files GalleryManager reports. One test checks that
 * back on a freshly opened shot asks first, and that each dialog button keeps or discards. The
 * other saves with the picker's last entry chosen and checks the saved pixels.
 */
package com.calvanix.photoeditor.edit.activity;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.edit.activity.EditActivityTest.hasWatermark;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static com.calvanix.photoeditor.edit.activity.EditActivityTest.isRed;
import static com.calvanix.photoeditor.edit.activity.EditActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor the camera opens on a fresh shot (auto-save off), with the extras the camera gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDirectActivityTest {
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

    /** What the camera does with a shot while auto-save is off: a temp file and EditDirectActivity. */
    static ActivityController<EditDirectActivity> openShot(int width, int height) {
        // The save test checks the saved file's center pixel with isRed, so this fill color is
        // what that assertion sees.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        MediaInfo shot = new MediaInfo();
        shot.type = MediaInfo.TYPE_PHOTO;
        // The temp name uses a prefix other than the "snapedit_" one the save test looks for, so a
        // saved copy can be told apart from this file.
        shot.path = FileUtils.createFileName(RuntimeEnvironment.getApplication(), "calvanix_single_");
        FileUtils.saveBitmap(bitmap, shot.path);
        // These must match the bitmap's real size, since the editor receives only the MediaInfo.
        shot.width = width;
        shot.height = height;
        shot.mediaSource = 2;
        AppSettings.getInstance().setFirstDirectEdit(false); // the first-run guide was seen
        // A bare Activity set up only to act as the caller of startForResult; its shadow records
        // the started Intent instead of launching anything.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        EditDirectActivity.startForResult(camera, shot, "camera_shoot", 100);
        // getNextStartedActivity takes the Intent recorded on the camera's shadow, so the editor
        // gets exactly the extras startForResult put there; setup() takes it through create, start
        // and resume and makes it visible.
        ActivityController<EditDirectActivity> controller = Robolectric.buildActivity(EditDirectActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        idle(1000);
        return controller;
    }

    /**
     * Yields the latest dialog only while it is an AlertDialog that is still showing; a dismissed
     * dialog or another kind gives null, which the "not asked" check below depends on.
     */
    static AlertDialog shownDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void backWithUnsavedEditsAsksFirst() throws Exception {
        // Try-with-resources closes the controller when the block ends, even when an assertion
        // fails.
        try (ActivityController<EditDirectActivity> controller = openShot(90, 160)) {
            EditDirectActivity activity = controller.get();
            // The first exit goes through onBackPressed and the second through the on-screen back
            // view, so both routes to the dialog are covered.
            activity.onBackPressed();
            idle(500);
            assertNotNull("asked", shownDialog());
            assertFalse(activity.isFinishing());
            // The negative button must leave the editor open.
            shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(500);
            assertFalse("kept", activity.isFinishing());

            // shownDialog() is not null-checked on the next line, so if no dialog appears the test
            // fails with a NullPointerException.
            tap(activity, R.id.iv_back);
            shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(500);
            assertTrue("discarded", activity.isFinishing());
            // Discarding still hands RESULT_OK back to the caller.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void noneFromThePickerSavesWithoutAWatermarkAndBackThenLeavesWithoutAsking() throws Exception {
        try (ActivityController<EditDirectActivity> controller = openShot(360, 480)) {
            EditDirectActivity activity = controller.get();
            tap(activity, R.id.iv_water_mark);
            RecyclerView picker = activity.findViewById(R.id.rv_water_mark);
            // The last adapter entry is the one chosen; with 5 entries that is position 4.
            int none = picker.getAdapter().getItemCount() - 1;
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
            // list is scrolled to it first.
            picker.scrollToPosition(none);
            idle(500);
            picker.findViewHolderForAdapterPosition(none).itemView.performClick();
            idle(500);
            tap(activity, R.id.iv_hide);
            tap(activity, R.id.layout_save);

            String done = activity.getString(R.string.success_saved_to_gallery);
            // The check gives true once the latest toast text equals the success string and null
            // until then.
            assertNotNull(await(() -> done.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
            String saved = GalleryManager.getInstance().getLatestMediaPath();
            // "snapedit_" differs from the temp file's prefix, so this fails if the gallery only
            // reports the temp shot.
            assertTrue("saved to the gallery", saved.contains("snapedit_"));
            // Both the stored watermark flag and the drawn pixels (below) are checked.
            assertFalse(GalleryManager.getInstance().getMediaInfo(activity, saved, MediaInfo.TYPE_PHOTO).hasWaterMark);
            Bitmap out = BitmapFactory.decodeFile(saved);
            // For 360x480 the sampled pixel is (180, 240).
            assertTrue(isRed(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));
            assertFalse("no watermark drawn", hasWatermark(out));

            // Clearing the recorded dialogs means shownDialog can only see one opened by the back
            // press below.
            ShadowDialog.reset();
            activity.onBackPressed();
            idle(500);
            assertEquals("not asked after the save", null, shownDialog());
            assertTrue(activity.isFinishing());
        }
    }
}
