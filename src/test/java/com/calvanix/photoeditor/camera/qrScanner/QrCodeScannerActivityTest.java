/*
 * Checks the QR scanner activity under Robolectric by handing hand-built NV21 frames to the
 * preview callback of the shadow camera. scan() registers a back camera, starts the activity,
 * fires the preview surface's ready callback, and returns the camera held in the private
 * cameraProxy field. frame() then builds a frame at that camera's preview size, optionally with a
 * QR code drawn in. One test reaches the scanner from MainActivity's more popup and expects a URL
 * it reads to be opened. The other starts the scanner from a notification intent and checks the
 * event log, a frame with no code, and a code holding plain text.
 */
package com.calvanix.photoeditor.camera.qrScanner;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.CameraProxy;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The QR scanner: preview frames of the back camera handed to its preview callback stand for the camera. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }


    /** Starts the scanner for the intent with a back camera, its preview surface ready; returns its camera. */
    private static Camera scan(QrCodeScannerActivity[] scanner, Intent intent) throws Exception {
        // Registers camera id 0 as back-facing with orientation 90 before the activity starts, so
        // the scanner has a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The one-element array lets the caller keep the started activity while the method returns
        // the camera.
        scanner[0] = Robolectric.buildActivity(QrCodeScannerActivity.class, intent).setup().get();
        TextureView preview = scanner[0].findViewById(R.id.settings_qr_preview);
        // The ready callback is invoked directly with a 720x1280 size, so that the activity opens
        // the camera and starts its preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The CameraProxy is read by reflection to reach the Camera whose shadow will receive the
        // frames.
        Field proxy = QrCodeScannerActivity.class.getDeclaredField("cameraProxy");
        proxy.setAccessible(true);
        Camera camera = ((CameraProxy) proxy.get(scanner[0])).getCamera();
        assertTrue("previewing", shadowOf(camera).isPreviewing());
        return camera;
    }

    /** An NV21 preview frame: white, with the QR code of text (if any) in its top left square. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 stores a full-size luma plane followed by interleaved chroma at a quarter of that
        // size, so it needs width * height * 3 / 2 bytes. A 640x480 preview, for example, needs
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0xFF in the luma plane is full brightness, so a frame without a code reads as white.
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            // The code is drawn as a square the size of the shorter side, so it fits inside the
            // frame in either orientation.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only the luma byte at row y, column x is set to black. Rows are width
                        // bytes apart, and the chroma half is left as filled.
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void qrButtonOpensTheScannerWhichOpensTheUrlItReads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera fragment appearing shows that MainActivity got past its permission check.
        assertNotNull("camera shown", await(() -> main.getSupportFragmentManager().findFragmentByTag("camera_fragment")));
        main.findViewById(R.id.iv_more).performClick();
        main.findViewById(R.id.ll_scan_qr_code).performClick();
        // Robolectric records the scanner intent rather than starting it. scan() starts it below,
        // so the from extra, main, reaches the scanner.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeScannerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("main", opened.getStringExtra("from"));

        QrCodeScannerActivity[] scanner = new QrCodeScannerActivity[1];
        Camera camera = scan(scanner, opened);
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.com/qr?id=7"));

        // Polling allows for the decode to finish after invokePreviewCallback returns.
        Intent view = await(() -> shadowOf(scanner[0]).getNextStartedActivity());
        assertNotNull("link opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/qr?id=7", view.getDataString());
        // Once the link is opened, the scanner must finish and release its camera.
        assertTrue(scanner[0].isFinishing());
        assertTrue("camera released", shadowOf(camera).isReleased());
    }

    @Test
    public void fromTheBarItsEventIsSentOnceAndTextIsShownAndFramesWithoutACodeKeepScanning() throws Exception {
        // A notification launch carries both a from value and the name of the event to send.
        Intent fromBar = new Intent(RuntimeEnvironment.getApplication(), QrCodeScannerActivity.class)
                .putExtra("from", "notification").putExtra("send_event", "notification_qr");
        QrCodeScannerActivity[] scanner = new QrCodeScannerActivity[1];
        Camera camera = scan(scanner, fromBar);
        // Counts log lines under the AppLogNewUtils tag that begin with the event name. A count of
        // exactly one means startup sent the event once.
        long sent = ShadowLog.getLogsForTag("AppLogNewUtils").stream()
                .filter(item -> item.msg.startsWith("onEventV3 notification_qr ")).count();
        assertEquals("the bar's event, once", 1, sent);
        TextView result = scanner[0].findViewById(R.id.settings_qr_result);

        // A frame with no code must leave the hint text in place. The sleep and main-looper idle
        // give a decode time to post any change first.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scanner[0].getString(R.string.settings_qr_hint), result.getText().toString());

        shadowOf(camera).invokePreviewCallback(frame(camera, "WIFI:S:Home;T:WPA;P:secret;;"));
        // Text that is not a URL must appear in the result view. No screen opens and the scanner
        // keeps running.
        assertNotNull(await(() -> "WIFI:S:Home;T:WPA;P:secret;;".equals(result.getText().toString()) ? "" : null));
        assertNull("no screen opened for text", shadowOf(scanner[0]).getNextStartedActivity());
        assertTrue(!scanner[0].isFinishing());
    }
}
