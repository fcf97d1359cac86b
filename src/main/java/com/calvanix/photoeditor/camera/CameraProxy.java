package com.calvanix.photoeditor.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * The camera device behind the preview renderers.
 */
public class CameraProxy {
    private static final String TAG = "CameraProxy";

    /**
     * Permission is judged by really opening the camera, as the microphone check starts a
     * recording: on some ROMs only the open fails. The camera is released at once; any failure
     * counts as no permission.
     */
    public static boolean hasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Throwable e) {
            Log.w(TAG, "camera cannot be opened", e);
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
