// Stand-in for ByteDance's ToolUtils (com.ss.android.common.util.ToolUtils), not served by any registry: main-process check and zip entry name sanitising.
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.util.List;

public final class ToolUtils {
    private static volatile String processName;

    private ToolUtils() {
    }

    /** True when the current process is the app's main process (named after the package). */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = currentProcessName(context);
        // If the name cannot be found the process is taken to be the main one.
        return name == null || name.equals(context.getPackageName());
    }

    private static String currentProcessName(Context context) {
        String name = processName;
        if (name != null) {
            return name;
        }
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (name == null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/" + pid + "/cmdline");
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int len = 0;
                while (len < n && buf[len] != 0) {
                    len++;
                }
                if (len > 0) {
                    name = new String(buf, 0, len, "UTF-8").trim();
                }
            } catch (Exception ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        processName = name;
        return name;
    }

    /**
     * Zip entry name with every "../" step removed, so it cannot point outside the folder it is
     * unpacked into. Null stays null.
     */
    public static String handleZipEntryGetNameLeak(String name) {
        if (name == null) {
            return null;
        }
        String cleaned = name.replace('\\', '/');
        String prev;
        do {
            prev = cleaned;
            cleaned = cleaned.replace("../", "");
        } while (!cleaned.equals(prev));
        return cleaned;
    }
}
