// Stand-in for ByteDance's TtProperties (com.ss.android.common.util.TtProperties), not served by any registry: build properties read from the APK asset "tt.properties".
package com.ss.android.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Key/value build properties (e.g. meta_umeng_channel) packed into the APK as the asset
 * "tt.properties" in java.util.Properties format. Without that asset every lookup gives the default.
 */
public final class TtProperties {
    private static volatile TtProperties instance;
    private final Properties props = new Properties();

    private TtProperties(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("tt.properties");
            props.load(in);
        } catch (Exception ignored) {
            // no asset: empty properties
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static TtProperties inst(Context context) {
        if (instance == null) {
            synchronized (TtProperties.class) {
                if (instance == null) {
                    instance = new TtProperties(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        String v = props.getProperty(key);
        return v == null ? defaultValue : v;
    }
}
