package com.calvanix.photoeditor.common.rom;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs, read from the system properties each vendor sets.
 */
public class DeviceInfo {
    private static final String VIVO_VERSION = "ro.vivo.os.version";
    private static final String EMUI_VERSION = "ro.build.version.emui";
    private static final String MIUI_VERSION = "ro.miui.ui.version.name";
    private static final String OPPO_VERSION = "ro.build.version.opporom";

    /**
     * "VIVO", "EMUI", "MIUI", "OPPO", or "" for any other system.
     */
    public static String getRomName() {
        if (!TextUtils.isEmpty(getProperty(VIVO_VERSION))) {
            return "VIVO";
        }
        if (!TextUtils.isEmpty(getProperty(EMUI_VERSION))) {
            return "EMUI";
        }
        if (!TextUtils.isEmpty(getProperty(MIUI_VERSION))) {
            return "MIUI";
        }
        if (!TextUtils.isEmpty(getProperty(OPPO_VERSION))) {
            return "OPPO";
        }
        return "";
    }

    /**
     * The vendor system's own version, e.g. "3.0" on Vivo or "V10" on MIUI; "" when unknown.
     */
    public static String getRomVersion() {
        String name = getRomName();
        if ("VIVO".equals(name)) {
            return getProperty(VIVO_VERSION);
        } else if ("EMUI".equals(name)) {
            return getProperty(EMUI_VERSION);
        } else if ("MIUI".equals(name)) {
            return getProperty(MIUI_VERSION);
        } else if ("OPPO".equals(name)) {
            return getProperty(OPPO_VERSION);
        }
        return "";
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection; "" when the
     * property is unset or cannot be read.
     */
    static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value.trim();
        } catch (Throwable e) {
            return "";
        }
    }
}
