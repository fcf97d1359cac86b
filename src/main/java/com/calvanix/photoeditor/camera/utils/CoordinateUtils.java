package com.calvanix.photoeditor.camera.utils;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Maps rectangles from the portrait screen to the camera sensor.
 */
public final class CoordinateUtils {
    private CoordinateUtils() {
    }

    /**
     * Turns rect, given inside bounds in screen orientation, into the orientation of the camera's
     * sensor: mirrored for a front camera, then turned back by the camera's orientation. The
     * result, written back into rect, is relative to bounds' top-left corner, so for bounds
     * (-1000, -1000, 1000, 1000) it lies in 0..2000.
     */
    public static void rotateRect(int cameraId, Rect bounds, Rect rect) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int orientation = 0;
        boolean front = false;
        try {
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            // An unknown camera keeps the rectangle unturned.
        }
        int width = bounds.width();
        int height = bounds.height();
        int left = rect.left - bounds.left;
        int top = rect.top - bounds.top;
        int right = rect.right - bounds.left;
        int bottom = rect.bottom - bounds.top;
        if (front) {
            int mirroredLeft = width - right;
            right = width - left;
            left = mirroredLeft;
        }
        switch (orientation) {
            case 90:
                rect.set(top, width - right, bottom, width - left);
                break;
            case 180:
                rect.set(width - right, height - bottom, width - left, height - top);
                break;
            case 270:
                rect.set(height - bottom, left, height - top, right);
                break;
            default:
                rect.set(left, top, right, bottom);
                break;
        }
    }
}
