/*
 * Finds the name of the process this code runs in by matching its own pid against the
 * ActivityManager's list of running app processes. The first name found is cached in a static
 * field. isMainProcess compares that name with the application's declared process name.
 */
package com.calvanix.photoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Iterator;

public final class ProcessUtils {
    private static String currentProcessName = null;
    private static long cachedTime = 0L;
    private static int cachedCount = 0;
    private static String cachedValue = null;
    private static String cachedExtraValue = null;

    public static String getCurrentProcessName(Context context) {
        String cached = currentProcessName;
        // Only a non-empty name is served from the cache. If no name was found, the cache stays
        // empty and the next call queries the system again.
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        String processName = null;
        try {
            int myPid = Process.myPid();
            Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                    currentProcessName = processName;
                    break;
                }
            }
            // Returns null when no running process has this pid, and the cache is then left unset.
            return processName;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public static boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        com.bytedance.common.utility.g.c("EP_Init", "currentProcessName: " + currentProcessName);
        // A null name counts as the main process. Otherwise the name must equal the application's
        // processName exactly, so any process with a suffix counts as not main.
        if (currentProcessName == null || TextUtils.equals(context.getApplicationInfo().processName, currentProcessName)) {
            return true;
        }
        return false;
    }
}
