/*
 * Routes the camera, audio and storage permission request for FaceChangeCoverActivity through its
 * showCamera, showRationale and onCameraDenied callbacks. Every request uses code 0, which
 * handleRequestResult checks.
 */
package com.calvanix.photoeditor.faceChange.cover;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.b;

final class CameraPermissionHelper {
    private static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * If the Context-typed b.a check on PERMISSIONS is true, showCamera runs at once. Otherwise
     * the other b.a overload chooses between the rationale callback and a direct system request.
     */
    static void requestCamera(FaceChangeCoverActivity target) {
        if (b.a((Context) target, PERMISSIONS)) {
            target.showCamera();
        } else if (b.a(target, PERMISSIONS)) {
            target.showRationale(new CameraPermissionHelper.PermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, 0);
        }
    }

    static void handleRequestResult(FaceChangeCoverActivity target, int requestCode, int[] grantResults) {
        // Results for codes other than 0 are ignored.
        switch(requestCode) {
            case 0: {
                if (b.a(grantResults)) {
                    target.showCamera();
                } else {
                    target.onCameraDenied();
                }
                break;
            }
        }
    }

/**
 * Holds the activity weakly so a pending request doesn't keep it alive. a() re-requests only while
 * the activity still exists.
 */
private static final class PermissionRequest implements permissions.dispatcher.a_2 {
    private final WeakReference<FaceChangeCoverActivity> activityRef;

    private PermissionRequest(FaceChangeCoverActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void a() {
        FaceChangeCoverActivity activity = this.activityRef.get();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
        }

    }
}
}
