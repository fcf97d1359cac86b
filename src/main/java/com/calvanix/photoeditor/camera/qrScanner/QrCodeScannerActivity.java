package com.calvanix.photoeditor.camera.qrScanner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.TextureView;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.CameraProxy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.ref.WeakReference;

/**
 * Scans a QR code with the camera. Opened from the camera's "more" menu ("from" = "main") and
 * from the notification toolbar ("from" = "notification", with the event BaseActivity sends in
 * "send_event"). Preview frames are decoded one at a time; a URL read is opened by ACTION_VIEW,
 * any other text is shown.
 */
public class QrCodeScannerActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        Camera.PreviewCallback {
    private CameraProxy cameraProxy;
    private TextView resultText;
    private SurfaceTexture surfaceTexture;
    /** A frame is being decoded: later frames are dropped until it is done. */
    private boolean decoding;
    /** A code was read: the camera stays closed. */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        resultText = (TextView) findViewById(R.id.settings_qr_result);
        ((TextureView) findViewById(R.id.settings_qr_preview)).setSurfaceTextureListener(this);
        cameraProxy = new CameraProxy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraProxy.releaseCamera();
    }

    /** Opens the back camera and starts its preview once the preview's surface is there. */
    private void startCamera() {
        if (done || surfaceTexture == null || cameraProxy.getCamera() != null) {
            return;
        }
        if (cameraProxy.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            cameraProxy.choosePreviewSize(1280, 720);
            cameraProxy.getCamera().setDisplayOrientation(cameraProxy.getOrientation());
            cameraProxy.startPreview(surfaceTexture, this);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        startCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        cameraProxy.releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = cameraProxy.getPreviewSize();
        if (done || decoding || data == null || size == null) {
            return;
        }
        decoding = true;
        new DecodeTask(this, data, size.width, size.height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A URL opens by ACTION_VIEW and the scanner closes; other text (or a URL no app opens) shows. */
    private void onCodeRead(String text) {
        done = true;
        cameraProxy.releaseCamera();
        if (URLUtil.isNetworkUrl(text)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        resultText.setText(text);
    }

    /**
     * Decodes one preview frame (NV21: its first width x height bytes are the luminance) off the
     * main thread. A weak reference lets a finished activity be collected while it runs.
     */
    private static class DecodeTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<QrCodeScannerActivity> activityRef;
        private final byte[] data;
        private final int width;
        private final int height;

        DecodeTask(QrCodeScannerActivity activity, byte[] data, int width, int height) {
            activityRef = new WeakReference<>(activity);
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        0, 0, width, height, false);
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame (or a frame smaller than its size says)
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            QrCodeScannerActivity activity = activityRef.get();
            if (activity != null) {
                activity.decoding = false;
                if (text != null && !activity.done) {
                    activity.onCodeRead(text);
                }
            }
        }
    }
}
