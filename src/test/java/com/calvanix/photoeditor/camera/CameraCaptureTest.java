/*
 * Drives MainActivity's camera screen under Robolectric through video, GIF and collage capture.
 * The test plays the camera by handing byte buffers to renderer callbacks it reads by reflection.
 * launch grants permissions, finds the camera fragment, closes the sticker panel that opens by
 * itself, and pins the renderer's shoot size to W x H. Each test then picks a mode and feeds
 * frames. It checks the Intent that opens the next editor and the files that Intent names. The
 * static helpers touch, set, get, shootCallback and shoot are also used by CameraEffectsTest.
 */
package com.calvanix.photoeditor.camera;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.EditGifActivity;
import com.calvanix.photoeditor.edit.activity.EditDirectActivity;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** Video, GIF and collage shots on the camera screen; frames handed to the renderer stand for the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Every buffer here is W x H RGBA, 4 bytes a pixel: 64*112*4 = 28672 bytes.
     */
    private static final int W = 64;
    private static final int H = 112;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NewUICameraFragment camera;

    @Before
    public void launch() throws Exception {
        // Cleared first so static state from an earlier test in this JVM can't change how this
        // test's taps are handled.
        ClickGuard.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Looked up through await rather than once, since the fragment is found by its tag after
        // setup returns.
        camera = await(() -> (NewUICameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment"));
        idle(3000);
        activity.findViewById(R.id.iv_close_sticker).performClick(); // the sticker panel opens by itself
        idle(500);
        // the camera's visible frame size, as the renderer measures it on a device
        set(renderer(), "shootVideoWidth", W);
        set(renderer(), "shootVideoHeight", H);
    }

    @After
    public void close() {
        controller.close();
    }

    /** A finger's tap on the middle of where the view lies, taken by whatever view lies on top there. */
    static void touch(View view) {
        // Dispatches through the root view instead of calling performClick, so a view covering the
        // target takes the tap. Coordinates are the view's centre in window space; e.g. a 100x40
        // view at (20, 300) is tapped at (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 50 ms, well under the long-press timeout, so the pair counts as a
        // tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared on a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private CameraPreviewRenderer renderer() throws Exception {
        // The fragment keeps its renderer in the field named cameraController.
        return (CameraPreviewRenderer) get(camera, "cameraController");
    }

    /** The callback that the camera screen has asked the renderer to hand its next frame to. */
    static CameraPreviewRenderer.ShootFrameCallback shootCallback(NewUICameraFragment camera) throws Exception {
        return (CameraPreviewRenderer.ShootFrameCallback) get(get(camera, "cameraController"), "shootCallback");
    }

    /** Takes a photo: the shutter, then one RGBA frame of width x height handed to the shoot callback. */
    static void shoot(NewUICameraFragment camera, int width, int height) throws Exception {
        camera.playShutterEffect();
        idle(500);
        // An all-zero frame of width*height*4 bytes; only its size matters to the shoot.
        shootCallback(camera).onShootFrame(ByteBuffer.allocate(width * height * 4), width, height);
        idle(500);
    }

    /** Taps a tab (Video, Photo, GIF) of the feature selector under the shutter. */
    private void selectTab(String name) throws Exception {
        ViewGroup tabs = activity.findViewById(R.id.rv_feature_selector);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // contentEquals compares against any CharSequence text, styled or not; every tab whose
            // text matches is clicked.
            if (tab instanceof TextView && name.contentEquals(((TextView) tab).getText())) {
                tab.performClick();
            }
        }
        // After switching tabs the ratio animation may be waiting for a frozen frame, which
        // nextFrame supplies.
        idle(2000);
        nextFrame();
    }

    /** Hands the renderer's pending one-shot request (the ratio animation's frozen frame) a frame. */
    private void nextFrame() throws Exception {
        // No real renderer runs to clear shootPending, so the test clears it before answering; a
        // second nextFrame then won't answer the same request again.
        if ((Boolean) get(renderer(), "shootPending")) {
            set(renderer(), "shootPending", false);
            shootCallback(camera).onShootFrame(ByteBuffer.allocate(W * H * 4), W, H);
            idle(1000);
        }
    }

    /** Taps the shutter: recording starts and asks the renderer for its frames. */
    private CameraPreviewRenderer.FrameCallback startRecording() throws Exception {
        // the shutter's progress ring asks for a frame each frame: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // touch goes through the root view, so the tap reaches the shutter only if nothing lies
        // over it.
        touch(activity.findViewById(R.id.recordButton));
        // Set once recording starts; null means the tap did not start a recording.
        CameraPreviewRenderer.FrameCallback callback = (CameraPreviewRenderer.FrameCallback) get(renderer(), "frameCallback");
        assertNotNull("recording asks the renderer for frames", callback);
        return callback;
    }

    /** Hands the callback some frames, then taps the shutter again, which stays shown and ends it. */
    private void stopAfter(CameraPreviewRenderer.FrameCallback callback, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            ByteBuffer frame = ByteBuffer.allocate(W * H * 4);
            // Frame i gets red byte i*20 and alpha 255, e.g. 0, 20, ... 180 over 10 frames, so no
            // two frames are alike; green and blue stay 0.
            for (int p = 0; p < W * H; p++) {
                frame.put(p * 4, (byte) (i * 20)).put(p * 4 + 3, (byte) 255);
            }
            callback.onFrame(frame);
            // 40 ms apart, so 10 frames span about 400 ms, the duration the video test's retriever
            // metadata reports.
            Thread.sleep(40);
        }
        touch(activity.findViewById(R.id.recordButton));
        assertEquals("the tap ends the recording", View.INVISIBLE, activity.findViewById(R.id.ll_recorder_time).getVisibility());
    }

    @Test
    public void videoIsCroppedToTheRatioAndOpensTheEditor() throws Exception {
        // Chooses the 1:1 ratio from the more menu, then answers the frozen frame the ratio change
        // may ask for.
        activity.findViewById(R.id.iv_more).performClick();
        activity.findViewById(R.id.preview_1_1).performClick();
        idle(1000);
        nextFrame();
        selectTab(activity.getString(R.string.take_recorder));
        CameraPreviewRenderer.FrameCallback frames = startRecording();
        // what the device's retriever reads from the encoded file
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource((String) get(camera, "videoPath")),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "400");
        // 10 frames at 40 ms match the 400 ms duration registered just above.
        stopAfter(frames, 10);

        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("editor opened", next);
        assertEquals(EditDirectActivity.class.getName(), next.getComponent().getClassName());
        MediaInfo info = (MediaInfo) next.getSerializableExtra("media_info");
        assertEquals(MediaInfo.TYPE_VIDEO, info.type);
        // Frames are 64 wide and a 1:1 crop makes the height equal the width: 64, not 112.
        assertEquals(W, info.width);
        assertEquals("1:1 crop", W, info.height);
        assertTrue("video encoded", new File(info.path).length() > 0);
    }

    @Test
    public void gifOpensTheGifEditorTwice() throws Exception {
        selectTab(activity.getString(R.string.take_GIF));
        // A second round checks that GIF capture works again after the first GIF editor has been
        // opened.
        for (int round = 0; round < 2; round++) {
            stopAfter(startRecording(), 8);
            Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
            assertNotNull("GIF editor opened, round " + round, next);
            assertEquals(EditGifActivity.class.getName(), next.getComponent().getClassName());
            byte[] gif = Files.readAllBytes(new File(next.getStringExtra("NORMAL_GIF_PATH")).toPath());
            // A GIF file starts with an ASCII signature; this requires the GIF89a form.
            assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
            assertTrue(new File(next.getStringExtra("FAST_GIF_PATH")).length() > 0);
            assertEquals(MediaInfo.TYPE_GIF, ((MediaInfo) next.getSerializableExtra("media_param")).type);
        }
    }

    @Test
    public void collageTakesItsShotsAndOpensTheComposedPhoto() throws Exception {
        activity.findViewById(R.id.iv_more).performClick();
        activity.findViewById(R.id.collage_1_1_2).performClick();
        idle(1000);
        nextFrame();
        // Two shots fill this collage layout; peek after the first leaves the started-activity
        // queue untouched for the await below.
        for (int shot = 0; shot < 2; shot++) {
            shoot(camera, W, H);
            if (shot == 0) {
                assertNull("the first shot only counts", shadowOf(activity).peekNextStartedActivity());
            }
        }

        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(EditDirectActivity.class.getName(), next.getComponent().getClassName());
        MediaInfo info = (MediaInfo) next.getSerializableExtra("media_info");
        assertEquals("a collage shot", 3, info.mediaSource);
        assertTrue("composed photo written", new File(info.path).length() > 0);
        assertEquals("two shots side by side", 1080, info.width);
    }
}
