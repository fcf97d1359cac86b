package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera device behind the preview renderers (Camera API 1). Sizes are the camera's own,
 * landscape ones. Calls made without an open camera do nothing and report failure.
 */
public class CameraProxy {
    private static final String TAG = "CameraProxy";

    private Camera camera;
    private int cameraId = -1;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera.Parameters parameters;

    /** The context is not needed by Camera API 1; the renderers pass theirs. */
    public CameraProxy(Context context) {
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the first camera with the given facing (Camera.CameraInfo.CAMERA_FACING_BACK or
     * _FRONT), or camera 0 when none has it. Any camera open before is released first.
     */
    public boolean openCamera(int facing) {
        releaseCamera();
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return false;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            if (camera == null) {
                return false;
            }
            cameraId = id;
            Camera.getCameraInfo(id, cameraInfo);
            parameters = camera.getParameters();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera " + id + " failed", e);
            if (camera != null) {
                camera.release();
            }
            camera = null;
            return false;
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "releaseCamera", e);
            }
            camera = null;
            parameters = null;
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            if (callback != null) {
                camera.setPreviewCallback(callback);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview", e);
            }
        }
    }

    /**
     * Picks the supported preview size closest to width x height (landscape) and sets it. False
     * without a camera or when the camera refuses it.
     */
    public boolean choosePreviewSize(int width, int height) {
        return camera != null && parameters != null && chooseSize("choosePreviewSize",
                parameters.getSupportedPreviewSizes(), width, height, parameters::setPreviewSize);
    }

    /** The preview size in use; null without a camera. */
    public Camera.Size getPreviewSize() {
        return parameters == null ? null : parameters.getPreviewSize();
    }

    /** Like choosePreviewSize, for the picture that takePicture delivers. */
    public boolean chooseShootPictureSize(int width, int height) {
        return camera != null && parameters != null && chooseSize("chooseShootPictureSize",
                parameters.getSupportedPictureSizes(), width, height, parameters::setPictureSize);
    }

    public Camera.Parameters getCameraParameters() {
        return parameters;
    }

    /** The id of the open camera; -1 before one was opened. */
    public int getCameraId() {
        return cameraId;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The facing of the camera opened last (Camera.CameraInfo.CAMERA_FACING_*). */
    public int getCameraFacing() {
        return cameraInfo.facing;
    }

    public boolean isFrontCamera() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Turns the torch on or off, where the camera has one. */
    public void setFlash(boolean on) {
        if (camera == null || parameters == null || !isFlashSupported()) {
            return;
        }
        changeParameters("setFlash", () -> {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        });
    }

    public boolean isFlashSupported() {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Focuses on an area in the camera's -1000..1000 coordinates. False without a camera or when
     * it cannot focus on areas.
     */
    public boolean setFocusArea(Rect area) {
        if (camera == null || parameters == null || parameters.getMaxNumFocusAreas() <= 0) {
            return false;
        }
        return changeParameters("setFocusArea", () -> {
            camera.cancelAutoFocus();
            List<Camera.Area> areas = new ArrayList<>(Collections.singletonList(new Camera.Area(area, 1000)));
            parameters.setFocusAreas(areas);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.autoFocus(null);
        });
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            try {
                camera.takePicture(null, null, callback);
            } catch (RuntimeException e) {
                Log.e(TAG, "takePicture failed", e);
            }
        }
    }

    /** Degrees the camera image must be turned clockwise to stand upright. */
    public int getOrientation() {
        return cameraInfo.orientation;
    }

    /** True when pictures must be mirrored to look like the preview: the front camera. */
    public boolean isMirrored() {
        return isFrontCamera();
    }

    private interface SizeSetter {
        void set(int width, int height);
    }

    /** Sets, through setter, the one of sizes closest to width x height; false when none is set. */
    private boolean chooseSize(String what, List<Camera.Size> sizes, int width, int height, SizeSetter setter) {
        Camera.Size size = closest(sizes, width, height);
        return size != null && changeParameters(what, () -> {
            setter.set(size.width, size.height);
            camera.setParameters(parameters);
        });
    }

    /**
     * Runs a change that ends in camera.setParameters. When it throws, the parameters are read back
     * from the camera, so they stay what the camera uses, and false is returned.
     */
    private boolean changeParameters(String what, Runnable change) {
        try {
            change.run();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, what, e);
            parameters = camera.getParameters();
            return false;
        }
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) width * height)
                    + Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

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
