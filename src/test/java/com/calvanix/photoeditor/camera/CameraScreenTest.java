/*
 * Drives MainActivity under Robolectric to check the camera screen it hosts: the permission
 * dialog, hardware keys, panels, capture modes, what happens after a shot, and settings kept
 * across launches. Each test first grants the four permissions on the shadow application, or
 * leaves them ungranted, and then starts the activity through launch(). It then clicks or touches
 * views and reads the camera fragment's private state through the helpers imported from
 * CameraCaptureTest. BACKEND is one class rule shared by every test. Between actions the tests
 * idle so that posted UI work runs before anything is asserted.
 */
package com.calvanix.photoeditor.camera;

import static com.calvanix.photoeditor.camera.CameraCaptureTest.get;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.shoot;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.shootCallback;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.touch;
import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.activity.EditDirectActivity;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.util.PermissionUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The camera screen as MainActivity joins it; frames handed to the renderer stand for the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Runs before each test, so that ClickGuard state left by an earlier test does not carry into
     * the next one.
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }

    /**
     * Most tests grant all four permissions together, and the permission test feeds the same array
     * to onRequestPermissionsResult alongside a four-entry result array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * setup() takes MainActivity through create, start and resume. The final 1000 ms idle lets
     * posted startup work run before the caller looks at views.
     */
    private static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (!PermissionUtils.checkPermissions(controller.get())) {
            await(() -> camera(controller.get()));
        }
        idle(1000);
        return controller;
    }

    /**
     * The fragment is looked up by its tag on every call. It therefore yields null whenever the
     * fragment has not been added, as happens while the permission dialog is up.
     */
    private static NewUICameraFragment camera(MainActivity activity) {
        return (NewUICameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment");
    }

    /**
     * Only the key-down event is delivered, straight to onKeyDown and not through the window. The
     * 300 ms idle afterwards lets any panel change or toast post before the caller checks.
     */
    private static void press(MainActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(300);
    }

    @Test
    public void startShowsTheCameraWithItsButtonsBound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            assertNotNull("camera fragment", camera(activity));
            // The fragment's root view must sit directly inside the fragment_content container.
            assertEquals(R.id.fragment_content, ((View) camera(activity).getView().getParent()).getId());

            // The more-options popup starts hidden, and one click on iv_more must make it visible.
            View popup = activity.findViewById(R.id.ll_pop_more);
            assertEquals(View.GONE, popup.getVisibility());
            activity.findViewById(R.id.iv_more).performClick(); // the listener set on the bound view
            assertEquals(View.VISIBLE, popup.getVisibility());
        }
    }

    @Test
    public void permissionGateShowsItsDialogUntilGrantedThenTheCamera() throws Exception {
        // No permissions are granted here, so startup should stop at the permission dialog and no
        // camera fragment should appear.
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("permission dialog shown", dialog != null && dialog.isShowing());
            assertNull(camera(activity));

            // Request code 1 with all four permissions denied: the dialog must stay showing and
            // the camera must stay absent.
            activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                    PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle(500);
            assertTrue("asked again after a denial", dialog.isShowing());
            assertNull(camera(activity));
            // denied with no rationale to show: never to be asked, so the button opens the settings
            dialog.findViewById(R.id.permission_action).performClick();
            // The settings intent is recorded on the application shadow, not on the activity, so
            // it is polled for there.
            Intent settings = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            // new int[4] is all zeros, and zero equals PERMISSION_GRANTED, so this reports all
            // four permissions as granted.
            activity.onRequestPermissionsResult(1, PERMISSIONS, new int[4]);
            assertNotNull("camera once granted", await(() -> camera(activity)));
            assertTrue("dismissed once granted", !dialog.isShowing());
        }
    }

    @Test
    public void volumeKeyShootsAndBackClosesAPanelThenAsksBeforeLeaving() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            // A further 3000 ms lets the camera and any panel that opens by itself settle before
            // keys are pressed.
            idle(3000);
            press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
            // A non-null pending shot callback on the fragment is taken as proof that the key
            // started a shot.
            assertNotNull("the volume key shoots", shootCallback(camera(activity)));

            // Opening the popup first gives the first BACK press something to close.
            activity.findViewById(R.id.iv_more).performClick();
            press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals(View.GONE, activity.findViewById(R.id.ll_pop_more).getVisibility());
            String leave = activity.getString(R.string.click_again_to_leave);
            // Presses BACK at most four more times and stops once the leave toast is the latest,
            // because each other open panel takes one press first.
            for (int i = 0; i < 4 && !leave.equals(ShadowToast.getTextOfLatestToast()); i++) {
                press(activity, KeyEvent.KEYCODE_BACK); // closes what else is open, then asks
            }
            assertEquals(leave, ShadowToast.getTextOfLatestToast());
            // The press that shows the toast must not finish the activity; only the following
            // press does.
            assertTrue(!activity.isFinishing());
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue("a second back within 2 s leaves", activity.isFinishing());
        }
    }

    @Test
    public void closingEachPanelGivesTheControlsBackShownAndTakingTaps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            idle(3000); // the sticker panel opens by itself
            View preview = activity.findViewById(R.id.gl_surface);
            // This first tap closes the panel that opened on its own, so every loop pass starts
            // from the plain controls.
            touch(preview);
            // Controls that must come back shown, enabled and at full alpha after any panel
            // closes.
            int[] controls = {R.id.recordButton, R.id.rv_feature_selector, R.id.iv_feature_indicator, R.id.iv_mask,
                    R.id.iv_beauty, R.id.iv_effect_store};
            // Each pair holds the button that opens a panel and the root view of that panel.
            int[][] panels = {{R.id.iv_mask, R.id.ll_mask_panel}, {R.id.iv_beauty, R.id.ll_beauty_panel},
                    {R.id.iv_filter, R.id.ll_filter_panel}};
            for (int[] panel : panels) {
                // The panel's resource entry name labels the assertion messages, so a failure
                // names the panel at fault.
                String name = activity.getResources().getResourceEntryName(panel[1]);
                touch(activity.findViewById(panel[0]));
                assertTrue(name + " opened", activity.findViewById(panel[1]).isShown());
                assertTrue("the mode row gives way to " + name, !activity.findViewById(R.id.rv_feature_selector).isShown());
                touch(preview); // a tap on the preview closes it
                for (int id : controls) {
                    View view = activity.findViewById(id);
                    // isShown checks every ancestor, so a hidden parent also fails this test. The
                    // alpha must be exactly 1f; a control that is visible but dimmed still fails.
                    assertTrue(view.getResources().getResourceEntryName(id) + " after " + name,
                            view.isShown() && view.isEnabled() && view.getAlpha() == 1f);
                }
            }
            // After every panel has been closed, the shutter must still take taps (isTakingPhoto
            // becomes true), and so must the mode row (its first child sets captureMode to 0).
            touch(activity.findViewById(R.id.recordButton));
            assertTrue("the shutter takes the tap", (Boolean) get(camera(activity), "isTakingPhoto"));
            View video = ((ViewGroup) activity.findViewById(R.id.rv_feature_selector)).getChildAt(0);
            touch(video);
            assertEquals("the mode row takes the tap", 0, get(camera(activity), "captureMode"));
        }
    }

    @Test
    public void photoModeAfterGifShowsTheCollageRowAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            idle(3000);
            // Closes the panel that opened by itself so that the mode row can be reached.
            touch(activity.findViewById(R.id.gl_surface));
            ViewGroup modes = activity.findViewById(R.id.rv_feature_selector);
            View collageRow = activity.findViewById(R.id.front_collage);
            // Mode-row child 2 is taken as GIF, where the collage row must be gone. Child 1 is
            // taken as photo, which must set captureMode to 1 and bring the row back.
            touch(modes.getChildAt(2));
            assertEquals("no collage in GIF", View.GONE, collageRow.getVisibility());
            touch(modes.getChildAt(1));
            assertEquals(1, get(camera(activity), "captureMode"));
            assertEquals(View.VISIBLE, collageRow.getVisibility());
        }
    }

    @Test
    public void shotWithAutoSaveOffOpensTheDirectEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            // Hands the fragment a 90x160 shot. Auto-save is left untouched, and the test expects
            // the direct editor to open rather than a gallery save.
            shoot(camera(controller.get()), 90, 160);

            // The editor intent must carry the MediaInfo of a non-empty written file and the
            // source tag camera_shoot. The height must stay at the uncropped 160.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(EditDirectActivity.class.getName(), next.getComponent().getClassName());
            MediaInfo info = (MediaInfo) next.getSerializableExtra("media_info");
            assertEquals("camera_shoot", next.getStringExtra("from"));
            assertTrue("photo written", new File(info.path).length() > 0);
            assertEquals(160, info.height);
        }
    }

    @Test
    public void shotWithAutoSaveOnLandsInTheGalleryCroppedToTheRatio() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            // Turns auto-save on and selects the 3:4 ratio, then idles so both take effect before
            // the shot.
            activity.findViewById(R.id.switch_auto_save).performClick();
            activity.findViewById(R.id.preview_3_4).performClick();
            idle(1000);

            // The latest path before the shot. The poll below treats that path as null, so only a
            // newly saved item ends the wait.
            String before = GalleryManager.getInstance().getLatestMediaPath();
            shoot(camera(activity), 90, 160);
            String latest = await(() -> {
                String path = GalleryManager.getInstance().getLatestMediaPath();
                return path == null || path.equals(before) ? null : path;
            });
            assertNotNull("saved to the gallery", latest);
            MediaInfo stored = GalleryManager.getInstance().getMediaInfo(activity, latest, MediaInfo.TYPE_PHOTO);
            // A 90x160 shot cropped to 3:4 keeps its width of 90 and becomes 90 * 4 / 3 = 120
            // high.
            assertEquals(90, stored.width);
            assertEquals("3:4 crop", 120, stored.height);
            assertNull("no editor with auto-save on", shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void timerFlashAndRatioSurviveARelaunch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            // Changes timer, flash and ratio in the first launch, then closes that activity so
            // that the second launch must read them back.
            activity.findViewById(R.id.iv_count_down).performClick();
            activity.findViewById(R.id.ll_flash).performClick();
            activity.findViewById(R.id.preview_1_1).performClick();
            idle(1000);
        }
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            // After the relaunch, the selected flash and 1:1 ratio sit at full alpha, while the
            // unselected 9:16 sits at 0.35.
            assertEquals(1f, activity.findViewById(R.id.ll_flash).getAlpha(), 0f);
            assertEquals(1f, activity.findViewById(R.id.preview_1_1).getAlpha(), 0f);
            assertEquals(0.35f, activity.findViewById(R.id.preview_9_16).getAlpha(), 0f);
            View countDown = activity.findViewById(R.id.iv_count_down);
            // getCreatedFromResId gives the drawable resource the timer icon was built from, which
            // shows the timer setting survived the relaunch.
            assertEquals(R.drawable.ic_count_down_three_black, shadowOf(((android.widget.ImageView) countDown).getDrawable()).getCreatedFromResId());
        }
    }
}
