/*
 * Runs the request for camera, audio-recording and external-storage permissions for MainActivity,
 * with request code 1. requestCameraPermission takes one of three paths based on two b.a checks:
 * show the camera, hand the activity a CameraPermissionRequest through onShowRationale, or call
 * ActivityCompat.requestPermissions directly. handlePermissionResult maps the answer for code 1
 * back to showCamera, onCameraNeverAskAgain or onCameraDenied.
 */
package com.calvanix.photoeditor;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.a_2;
import permissions.dispatcher.b;

final class CameraPermissionHelper {
    /**
     * One array serves every check and both request paths, so a permission added here is covered
     * everywhere.
     */
    private static final String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final class CameraPermissionRequest implements a_2 {
        /**
         * Held weakly so a kept request does not keep a finished activity alive; a() then does
         * nothing.
         */
        private final WeakReference<MainActivity> activityRef;

        private CameraPermissionRequest(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // permissions.dispatcher.a_2
        public void a() {
            MainActivity activity = this.activityRef.get();
            if (activity != null) {
                // Code 1 must match the only case handlePermissionResult acts on.
                ActivityCompat.requestPermissions(activity, CameraPermissionHelper.permissions, 1);
            }
        }
    }

    static void requestCameraPermission(MainActivity activity) {
        if (b.a((Context) activity, permissions)) {
            activity.showCamera();
        } else if (b.a(activity, permissions)) {
            activity.onShowRationale(new CameraPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (b.a(grantResults)) {
                    activity.showCamera();
                    return;
                } else if (!b.a(activity, permissions)) {
                    activity.onCameraNeverAskAgain();
                    return;
                } else {
                    activity.onCameraDenied();
                    return;
                }
            // Any other request code is ignored.
            default:
                return;
        }
    }
}
