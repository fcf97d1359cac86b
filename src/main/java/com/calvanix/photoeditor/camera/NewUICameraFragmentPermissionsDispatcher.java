package com.calvanix.photoeditor.camera;

import permissions.dispatcher.b;

/**
 * What PermissionsDispatcher generates for NewUICameraFragment's @NeedsPermission(CAMERA) method
 * (written by hand, as no annotation processor runs): a granted result runs
 * requestCameraPermission; a refused one runs onCameraPermissionDenied, or
 * onCameraPermissionNeverAskAgain when the system no longer shows a rationale.
 */
final class NewUICameraFragmentPermissionsDispatcher {
    private static final int REQUEST_REQUESTCAMERAPERMISSION = 0;

    private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private NewUICameraFragmentPermissionsDispatcher() {
    }

    static void onRequestPermissionsResult(NewUICameraFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCAMERAPERMISSION:
                if (b.a(grantResults)) {
                    target.requestCameraPermission();
                } else if (target.getActivity() != null
                        && !b.a(target.getActivity(), PERMISSION_REQUESTCAMERAPERMISSION)) {
                    target.onCameraPermissionNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
