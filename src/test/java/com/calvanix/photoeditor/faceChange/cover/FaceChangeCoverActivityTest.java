/*
 * Robolectric test of FaceChangeCoverActivity's camera path, with DeviceCamera installed as a
 * shadow and native graphics on. The cover's face_change button opens a chooser dialog, and its
 * camera entry starts CommonCameraActivity for a result. The camera activity takes and saves a
 * photo, and that result, handed back to the cover, starts FaceChangeActivity with the photo's
 * path. Robolectric does not launch started activities, so the camera activity is built by hand
 * from the recorded intent and its result is delivered with receiveResult.
 */
package com.calvanix.photoeditor.faceChange.cover;

import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static com.calvanix.photoeditor.testing.Views.find;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.RecordButton;
import com.calvanix.photoeditor.camera.common.CommonCameraActivity;
import com.calvanix.photoeditor.faceChange.FaceChangeActivity;
import com.calvanix.photoeditor.testing.DeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The cover's camera choice: the simple camera takes a photo, and the photo opens face change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceChangeCoverActivityTest {
    /**
     * Runs before each test, so each test starts from a reset ClickGuard.
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }


    @Test
    public void cameraChoiceReturnsAPhotoThatOpensFaceChange() throws Exception {
        // Granted up front, so neither activity stops to ask for camera, audio or storage
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the camera's picture: a 64 x 48 JPEG
        DeviceCamera.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        // The file is written before any activity starts, so it already exists when the camera
        // takes its shot.
        try (FileOutputStream out = new FileOutputStream(DeviceCamera.picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers one front-facing camera at id 0 with orientation 270, which is the rotation
        // the final size check depends on.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);

        try (ActivityController<FaceChangeCoverActivity> cover = Robolectric.buildActivity(FaceChangeCoverActivity.class).setup()) {
            // Opens the chooser dialog. Its camera entry is then found by the R.string.camera text
            // inside the latest dialog's window.
            cover.get().findViewById(R.id.face_change).performClick();
            idle(500);
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    cover.get().getString(R.string.camera)).performClick();
            idle(500);
            // The cover must ask for a result with request code 1. The receiveResult call below is
            // matched to this request through the same intent.
            ShadowActivity.IntentForResult request = shadowOf(cover.get()).getNextStartedActivityForResult();
            assertEquals(CommonCameraActivity.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(1, request.requestCode);

            // Built from the very intent the cover sent, so any extras the cover set reach the
            // camera.
            try (ActivityController<CommonCameraActivity> camera =
                         Robolectric.buildActivity(CommonCameraActivity.class, request.intent).setup()) {
                // The RecordButton is found by type in the camera's view tree, and a tap takes the
                // picture.
                find(camera.get().getWindow().getDecorView(), RecordButton.class).performClick();
                idle(500);
                camera.get().findViewById(R.id.btn_photo_save).performClick(); // the photo is shown first
                idle(500);
                // The cover only goes on when it gets RESULT_OK and a result intent carrying
                // "imagePath".
                assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
                Intent result = shadowOf(camera.get()).getResultIntent();

                // Hands the camera's result to the cover, as onActivityResult would receive it.
                shadowOf(cover.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
                Intent faceChange = shadowOf(cover.get()).getNextStartedActivity();
                assertEquals(FaceChangeActivity.class.getName(), faceChange.getComponent().getClassName());
                assertEquals("camera", faceChange.getStringExtra("from"));
                String path = faceChange.getStringExtra("image_path");
                // The cover passes the camera's path on unchanged.
                assertEquals(result.getStringExtra("imagePath"), path);
                Bitmap photo = BitmapFactory.decodeFile(path);
                assertNotNull("the photo taken", photo);
                // turned upright by the front camera's 270 degrees
                assertEquals(48, photo.getWidth());
                // Worked numbers: a 64 x 48 picture turned by 270 degrees swaps its sides, giving
                // 48 wide and 64 tall.
                assertEquals(64, photo.getHeight());
                // Deleting the photo proves the file existed and also keeps it out of later tests.
                assertTrue(new File(path).delete());
            }
        }
    }
}
