/*
 * Checks camera, microphone, storage and notification access, and opens a device-specific
 * permission settings page. checkPermissions runs the camera, audio and storage checks and stores
 * their results in static flags, which other code can read later. The microphone check starts a
 * short real recording. The settings page is chosen by ROM name and version, and any unknown case
 * or error falls back to the default page.
 */
package com.calvanix.photoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.camera.CameraProxy;
import com.calvanix.photoeditor.common.rom.DeviceInfo;
import com.calvanix.photoeditor.common.rom.RomPermissionSettings;
import com.calvanix.photoeditor.helper.ActivityPermissionHelper;
import com.calvanix.photoeditor.permission.PermissionManager;

import rx.Observable;

public class PermissionUtils {
    /**
     * These three flags change only when checkPermissions runs and stay false until then.
     */
    public static boolean hasCamera = false;
    public static boolean hasAudio = false;
    public static boolean hasStorage = false;

    public static boolean checkPermissions(Context context) {
        hasCamera = CameraProxy.hasCameraPermission();
        hasAudio = hasAudioPermission();
        hasStorage = hasStoragePermission(context);
        Log.d("PermissionUtils", "hasCamera=" + hasCamera + ", hasAudio=" + hasAudio + ", hasStorage=" + hasStorage);
        // Returns true when at least one of the three permissions is missing, and false only when
        // all are granted.
        return !hasCamera || !hasAudio || !hasStorage;
    }

    public static ActivityPermissionHelper createPermissionHelper(Activity activity) {
        // A null activity gives null instead of a helper, so callers must check the result.
        if (activity == null) {
            return null;
        }
        return new ActivityPermissionHelper(activity);
    }

    public static void openRomPermissionSettings(Context context) {
        // ROM name and version are read off the main thread, the settings page is opened on the main thread
        Observable.fromCallable(() -> new Pair<>(DeviceInfo.getRomName(), DeviceInfo.getRomVersion()))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(pair -> {
            String romName = pair.first;
            String romVersion = pair.second;
            // An empty ROM name means the device could not be identified, so the default page is
            // used.
            if (TextUtils.isEmpty(romName)) {
                RomPermissionSettings.openDefaultPermissionSettings(context);
            } else if ("VIVO".equals(romName)) {
                if (TextUtils.isEmpty(romVersion)) {
                    RomPermissionSettings.openDefaultPermissionSettings(context);
                } else {
                    try {
                        // A VIVO version of 3.0 or higher uses the default page and a lower one,
                        // such as "2.5", uses the VIVO page. A version that is not a number makes
                        // Float.valueOf throw, which the catch below turns into the default page.
                        if (Float.valueOf(romVersion) >= 3.0F) {
                            RomPermissionSettings.openDefaultPermissionSettings(context);
                        } else {
                            RomPermissionSettings.openVivoPermissionSettings(context);
                        }
                    } catch (Throwable e) {
                        RomPermissionSettings.openDefaultPermissionSettings(context);
                    }
                }
            } else if ("EMUI".equals(romName)) {
                RomPermissionSettings.openDefaultPermissionSettings(context);
            } else if ("MIUI".equals(romName)) {
                // The MIUI page is opened only when the MIUI permission editor reports that it is
                // available.
                if (RomPermissionSettings.isMiuiPermissionEditorAvailable()) {
                    RomPermissionSettings.openMiuiPermissionSettings(context);
                } else {
                    RomPermissionSettings.openDefaultPermissionSettings(context);
                }
            } else if ("OPPO".equals(romName)) {
                RomPermissionSettings.openOppoPermissionSettings(context);
            } else {
                RomPermissionSettings.openDefaultPermissionSettings(context);
            }
        }, e -> {
            Logger.e("PermissionUtils", Log.getStackTraceString(e));
            RomPermissionSettings.openDefaultPermissionSettings(context);
        });
    }

    /**
     * Tests microphone access by starting a real recording rather than asking the permission API.
     * Access counts as granted only if the recorder actually reaches the recording state.
     */
    public static boolean hasAudioPermission() {
        boolean z = false;
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(44100, 3, 2);
            AudioRecord audioRecord = new AudioRecord(1, 44100, 3, 2, minBufferSize);
            if (audioRecord != null) {
                try {
                    audioRecord.startRecording();
                    // State 3 is AudioRecord.RECORDSTATE_RECORDING. Any other state means the
                    // recording did not start.
                    z = audioRecord.getRecordingState() == 3;
                    audioRecord.stop();
                } finally {
                    // Release runs in finally, so the native recorder is freed even when
                    // startRecording or stop throws.
                    audioRecord.release();
                }
            } else {
                z = false;
            }
        } catch (Throwable th) {
            // Any throwable from creating or starting the recorder leaves z false, so a failure
            // counts as no access.
            ThrowableExtension.printStackTrace(th);
        }
        return z;
    }

    public static boolean isOverlayAllowed(Context context) {
        return false;
    }

    public static boolean hasStoragePermission(Context context) {
        boolean z = false;
        try {
            // Both the platform check (0 is PERMISSION_GRANTED) and PermissionManager must report
            // the write permission, and either one can refuse it.
            if (PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 && PermissionManager.getInstance().hasPermission(context.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                z = true;
            }
            return z;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        boolean z;
        try {
            // An exception while querying the notification setting is logged and counts as
            // disabled.
            z = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            z = false;
        }
        return z;
    }
}
