/*
 * Checks whether the running app's own process holds a permission and returns the PackageManager
 * result code. When the check throws, the stack trace is printed and a fallback based on the
 * platform release is returned instead.
 */
package com.calvanix.photoeditor.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PermissionChecker2 {
    public static int queryPermission(@NonNull Context context, @NonNull String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        int ret;
        try {
            // Checks against this process's own pid and uid, so the answer is about the calling
            // app and no other.
            int pid = android.os.Process.myPid();
            int uid = android.os.Process.myUid();
            ret = context.checkPermission(permission, pid, uid);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            // Runtime permissions: treat as denied on M+, granted on older releases
            ret = Build.VERSION_CODES.M <= Build.VERSION.SDK_INT
                    ? PackageManager.PERMISSION_DENIED
                    : PackageManager.PERMISSION_GRANTED;
        }

        return ret;
    }
}
