/*
 * Checks through PermissionChecker2 whether a permission is granted, using one shared instance
 * reached through getInstance.
 */
package com.calvanix.photoeditor.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Answers whether this app's own process holds a permission.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not held.
        return PermissionChecker2.queryPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
