package com.calvanix.photoeditor.common.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the page where the user grants this app's permissions: the system's app details page, or
 * a vendor's own permission manager. A vendor page that does not exist on the device throws, and
 * the caller then opens the default page.
 */
public class RomPermissionSettings {

    public static void openDefaultPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static void openVivoPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        intent.putExtra("packagename", context.getPackageName());
        start(context, intent);
    }

    public static void openMiuiPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        start(context, intent);
    }

    public static void openOppoPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity"));
        intent.putExtra("packageName", context.getPackageName());
        start(context, intent);
    }

    /**
     * MIUI has had its per-app permission editor since V5.
     */
    public static boolean isMiuiPermissionEditorAvailable() {
        String version = DeviceInfo.getProperty("ro.miui.ui.version.name");
        if (version.length() < 2 || (version.charAt(0) != 'V' && version.charAt(0) != 'v')) {
            return false;
        }
        try {
            return Integer.parseInt(version.substring(1)) >= 5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
