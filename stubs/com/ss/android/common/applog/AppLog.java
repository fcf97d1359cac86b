// Stand-in for ByteDance's AppLog analytics SDK (not served by any registry): keeps ids and
// settings, sends nothing.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.AppContext;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps what the app sets and a device id and install id generated locally (random UUIDs kept in
 * SharedPreferences "applog_stand_in", so they last until the app's data is cleared). Nothing is
 * registered with or sent to any server. After {@link #init} the config-update listener is called
 * once on the main thread, so the app's "ids ready" path runs.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static final String PREFS = "applog_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INSTALL_ID = "install_id";

    public interface ILogEncryptConfig {
        boolean getEventV3Switch();

        boolean getRecoverySwitch();

        boolean getEncryptSwitch();
    }

    public interface ConfigUpdateListenerEnhanced {
        void onConfigUpdate();

        void handleConfigUpdate(JSONObject config);

        void onRemoteConfigUpdate(boolean isRemoteSuccess);
    }

    private static volatile AppContext appContext;
    private static volatile String channel;
    private static volatile int appId;
    private static volatile ILogEncryptConfig logEncryptConfig;
    private static volatile Bundle customerHeader;
    private static volatile String appLanguage;
    private static volatile String appRegion;
    private static volatile ConfigUpdateListenerEnhanced configUpdateListener;

    private static volatile String serverDeviceId = "";
    private static volatile String installId = "";
    private static volatile boolean idsReady;

    private static final Object LOCK = new Object();
    private static boolean notifyPending;
    private static Handler mainHandler;

    public static void setAppContext(AppContext context) {
        appContext = context;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static void setLogEncryptConfig(ILogEncryptConfig config) {
        logEncryptConfig = config;
    }

    public static void setCustomerHeader(Bundle header) {
        customerHeader = header;
    }

    public static void setAppLanguageAndRegion(String language, String region) {
        appLanguage = language;
        appRegion = region;
    }

    /**
     * Reads the stored ids, or generates and stores them on first use, then schedules one call of
     * the config-update listener on the main thread (it may be set after this call).
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String did = sp.getString(KEY_DEVICE_ID, null);
            String iid = sp.getString(KEY_INSTALL_ID, null);
            boolean changed = false;
            if (TextUtils.isEmpty(did)) {
                did = UUID.randomUUID().toString();
                changed = true;
            }
            if (TextUtils.isEmpty(iid)) {
                iid = UUID.randomUUID().toString();
                changed = true;
            }
            if (changed) {
                sp.edit().putString(KEY_DEVICE_ID, did).putString(KEY_INSTALL_ID, iid).apply();
            }
            serverDeviceId = did;
            installId = iid;
            idsReady = true;
            // Each init is a new start: a call posted by an earlier one (whose looper may have been
            // reset since, as between tests) does not stand in for this one.
            notifyPending = false;
        }
        Log.d(TAG, "init did=" + serverDeviceId + ", iid=" + installId);
        postConfigUpdate();
    }

    /** Keeps the listener; if the ids are already known it is called (on the main thread). */
    public static void setConfigUpdateListener(ConfigUpdateListenerEnhanced listener) {
        configUpdateListener = listener;
        if (listener != null && idsReady) {
            postConfigUpdate();
        }
    }

    /** "" until {@link #init} has run. */
    public static String getServerDeviceId() {
        return serverDeviceId;
    }

    /** "" until {@link #init} has run. */
    public static String getInstallId() {
        return installId;
    }

    /** The ids are made synchronously in init, so there is nothing to wait for. */
    public static void tryWaitDeviceInit() {
    }

    /** Puts "device_id" and "install_id" when known. */
    public static void getSSIDs(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (!TextUtils.isEmpty(serverDeviceId)) {
            map.put("device_id", serverDeviceId);
        }
        if (!TextUtils.isEmpty(installId)) {
            map.put("install_id", installId);
        }
    }

    /**
     * Appends the common params (see {@link #collectCommonParams}) to the URL's query, starting it
     * with "?" when the URL has none and joining with "&" otherwise; a "#fragment" stays last.
     * reqOpt is accepted and makes no difference here.
     */
    public static String addCommonParams(String url, boolean reqOpt) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        collectCommonParams(params);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        if (query.length() == 0) {
            return url;
        }
        String base = url;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            base = url.substring(0, hash);
            fragment = url.substring(hash);
        }
        StringBuilder out = new StringBuilder(base);
        if (base.indexOf('?') < 0) {
            out.append('?');
        } else if (!base.endsWith("?") && !base.endsWith("&")) {
            out.append('&');
        }
        return out.append(query).append(fragment).toString();
    }

    public static void onActivityCreate(Context context) {
        Log.d(TAG, "onActivityCreate " + name(context));
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void activeUser(Context context) {
        Log.d(TAG, "activeUser " + name(context));
    }

    public static void onAppQuit() {
        Log.d(TAG, "onAppQuit");
    }

    /**
     * The common params: ids (when known), app id, app name, channel, versions (from the values
     * set on this class and the AppContext), the device's platform, OS, model and brand, and the
     * language and region set by the app. Empty values are left out.
     */
    static void collectCommonParams(Map<String, String> params) {
        AppContext ctx = appContext;
        put(params, "device_id", serverDeviceId);
        put(params, "iid", installId);
        int aid = appId;
        if (aid <= 0 && ctx != null) {
            aid = ctx.getAid();
        }
        if (aid > 0) {
            put(params, "aid", String.valueOf(aid));
        }
        String ch = channel;
        if (ctx != null) {
            put(params, "app_name", ctx.getAppName());
            if (TextUtils.isEmpty(ch)) {
                ch = ctx.getChannel();
            }
        }
        put(params, "channel", ch);
        if (ctx != null) {
            put(params, "version_code", String.valueOf(ctx.getVersionCode()));
            put(params, "version_name", ctx.getVersion());
            put(params, "update_version_code", String.valueOf(ctx.getUpdateVersionCode()));
            put(params, "manifest_version_code", String.valueOf(ctx.getManifestVersionCode()));
        }
        put(params, "device_platform", "android");
        put(params, "os_api", String.valueOf(Build.VERSION.SDK_INT));
        put(params, "os_version", Build.VERSION.RELEASE);
        put(params, "device_type", Build.MODEL);
        put(params, "device_brand", Build.BRAND);
        put(params, "language", appLanguage);
        put(params, "region", appRegion);
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }

    /** One pending call at a time; it reads the listener when it runs. */
    private static void postConfigUpdate() {
        synchronized (LOCK) {
            if (notifyPending) {
                return;
            }
            notifyPending = true;
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    notifyPending = false;
                }
                ConfigUpdateListenerEnhanced listener = configUpdateListener;
                if (listener == null || !idsReady) {
                    return;
                }
                try {
                    listener.onConfigUpdate();
                } catch (RuntimeException e) {
                    Log.e(TAG, "config update listener failed", e);
                }
            }
        });
    }
}
