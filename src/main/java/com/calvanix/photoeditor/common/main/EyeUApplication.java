/*
 * Boots the app's shared services when the process starts and gives libraries the app identity
 * (name, aid, channel, version codes) through AppContext. onCreate runs the config database, push
 * setup, locale capture and debug-mode check in every process, then returns early outside the main
 * process. Only the main process goes on to the database, settings, service locator, version info,
 * event logging, networking, cookies and the activity stack. The version and channel fields that
 * loadVersionInfo fills are read later by the push provider, the header setup and the request
 * listeners. Each new server device id and install id pair reported by AppLog triggers a remote
 * settings fetch, whose outcome is passed to every registered SettingsListener.
 */
package com.calvanix.photoeditor.common.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.bytedance.article.common.b.c_2;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.g;
import com.bytedance.common.utility.h;
import com.bytedance.common.utility.j;
import com.bytedance.frameworks.baselib.network.http.d_2;
import com.bytedance.framwork.core.monitor.c;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.t;
import com.bytedance.ttnet.b.e;
import com.facebook.FacebookSdk;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.calvanix.photoeditor.AppsFlyerTracker;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.common.AppConstants;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.api.StickerListService;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi2;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.crosspromotion.crossprovider.ConfigDatabaseHolder;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.event.RemoteDebugManager;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.lifecycle.ActivityStack;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.TTSettingsResponse;
import com.calvanix.photoeditor.push.PushManagerHolder;
import com.calvanix.photoeditor.util.MemoryUtils;
import com.calvanix.photoeditor.util.ProcessUtils;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.TtProperties;
import com.ss.android.crash.log.k;
import com.ss.android.pushmanager.client.MessageAppManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform constructs one instance per process, and the constructor stores it in the static
 * field. The AppContext getters further down just return the fields below.
 */
public class EyeUApplication extends MultiDexApplication implements AppContext {
    /**
     * Set in the constructor, so getInstance returns null until the platform has built the
     * application object.
     */
    private static EyeUApplication instance;

    protected String appName = "eyeu";
    protected String feedbackAppKey = "calvanix_android";
    /**
     * This numeric app id is passed to AppLog, the push provider, the header setup and the
     * monitoring map, where it becomes the string "1138".
     */
    protected int aid = 1138;
    /**
     * Stays "local" unless loadVersionInfo finds a non-empty channel property.
     */
    protected String channel = "local";
    /**
     * Null until loadVersionInfo copies channel into it. readChannelFromApk may then append a
     * suffix, so callbacks that run earlier see null.
     */
    protected String tweakedChannel = null;
    protected String versionName;
    /**
     * -1 means not loaded yet. loadVersionInfo replaces it with a lookup result, the package
     * versionCode or 1.
     */
    protected int versionCode = -1;
    /**
     * Has no fallback. It stays -1 when its lookup throws.
     */
    protected int updateVersionCode = -1;
    /**
     * Filled only from the package info, so it stays -1 and manifestVersion stays "" if the
     * package lookup failed.
     */
    protected int manifestVersionCode = -1;
    protected String manifestVersion = "";
    /**
     * Static and shared by every instance. loadVersionInfo turns null into "", so after it runs
     * getDeviceId_2 returns "" rather than null.
     */
    protected static String deviceId;
    /**
     * These one-shot guards make each cold-start timing event fire at most once per process.
     */
    private boolean coldStartReported;
    private boolean uiReadyReported;

    private boolean settingsLoaded;
    /**
     * This field is private and never assigned in this class, so isExtraFlag returns its default,
     * false.
     */
    private boolean extraFlag;

    public EyeUApplication() {
        // Assigned during construction, before onCreate runs, so code called from onCreate can
        // already use getInstance.
        instance = this;
        // The push holder is handed over here in the constructor, ahead of initPushManager in
        // onCreate.
        PushManagerHolder pushManager = PushManagerHolder.get();
        com.ss.android.pushmanager.d.a(pushManager);
    }

    public static EyeUApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // This runs first, before the process check, so secondary processes also get the config
        // database.
        ConfigDatabaseHolder.init(this);
        // elapsedRealtime is monotonic, so the startup cost logged at the end is not affected by
        // wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        initContext();
        // Push setup runs before super.onCreate and in every process. Its provider reads fields
        // lazily, so early calls see tweakedChannel null and versionCode -1.
        initPushManager();
        super.onCreate();
        try {
            // The country of the first configured locale becomes the request locale. For example,
            // en_US gives "US", and every rewritten URL then ends with "&locale=US". Any exception
            // leaves "" instead.
            Locale locale;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else{
                locale = getResources().getConfiguration().locale;
            }
            AppConstants.selectedCategory = locale.getCountry();
        } catch (Exception e) {
            AppConstants.selectedCategory = "";
        }
        // The debug flag is checked before the process split, so secondary processes also get
        // verbose logging when the flag file exists.
        initDebugMode();
        // Everything below runs only in the main process.
        if (!ToolUtils.isMainProcess(this)) {
            return;
        }
        initDatabase();
        // AppSettings must be ready before initAppLog, which reads the face detect policy and the
        // user country from it.
        AppSettings.init(this);
        registerServices();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Logs the heap limits, in megabytes, for normal and large-heap apps.
        Log.e("EyeUApplication", "onCreate memory=" + am.getMemoryClass() + ", large memory=" + am.getLargeMemoryClass());

        // This must precede initAppLog, which passes tweakedChannel to AppLog, and initTtNet,
        // whose listeners build URLs and headers.
        loadVersionInfo();

        h.a(new com.bytedance.article.common.network.a_2());

        Log.d("EyeUApplication", "applog channel=" + tweakedChannel + ", mDeviceId=" + deviceId);
        initAppLog();
        initNpth();

        // Network setup comes after initAppLog because the request listener rewrites URLs through
        // AppLog.addCommonParams.
        initTtNet();

        initCookies();

        FacebookSdk.sdkInitialize(this);

        initCrossPromotion();

        // Registered last, so activity tracking starts once the services it may reach are set up.
        ActivityStack.register(this);

        g.b("EyeUApplication", "onCreate cost " + (SystemClock.elapsedRealtime() - start));
    }

    /**
     * The cloud lists and the used-sticker list, each kept in the app's storage, for the camera,
     * the editor's sticker and music panels and the settings screen.
     */
    private void registerServices() {
        // Each service is registered under its own concrete class, and lookups must use that same
        // class. This runs only in the main process, after AppSettings.init.
        ServiceLocator locator = ServiceLocator.getInstance();
        locator.register(CloudFileDao.class, new CloudFileDao(this));
        locator.register(CloudFileApi.class, new CloudFileApi(this));
        locator.register(CloudFileApi2.class, new CloudFileApi2(this));
        locator.register(StickerListService.class, new StickerListService(this));
    }

    private void initDatabase() {
        FlowManager.a(this);
    }

    private void initContext() {
        getApplicationContext();
    }

    /**
     * The request is keyed by the user country, which is also saved as the account country first.
     * This does not touch settingsLoaded. Callers learn the outcome only through SettingsListener.
     */
    private void fetchTtSettings() {
        String country = AppSettings.getInstance().getUserCountry(this);
        AppSettings.getInstance().setAccountUserCountry(country);
        ApiFactory.getTTSettingsApi()
                .getSettings(country)
                .a(new com.bytedance.retrofit2.d<ResponseData<TTSettingsResponse>>() {
                    @Override
                    public void a(b_2<ResponseData<TTSettingsResponse>> call, t<ResponseData<TTSettingsResponse>> response) {
                        // Success depends only on whether the nested app settings object is
                        // present, not on whether applying its values worked.
                        boolean success = false;
                        TTSettingsResponse.EyeuAppSettings appSettings = null;
                        try {
                            // A null anywhere along data.app.eyeu_app_setting throws here. The
                            // exception is caught and appSettings stays null, so every listener is
                            // told false.
                            appSettings = response.e().data.app.eyeu_app_setting;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (appSettings != null) {
                            try {
                                // The face swap flags change only when the response carries a
                                // face_swap block. Otherwise the stored values are kept.
                                if (appSettings.face_swap != null) {
                                    AppSettings.getInstance().setFaceSwapEnable(appSettings.face_swap.face_swap_enable);
                                    AppSettings.getInstance().setFaceSwapPopupEnable(appSettings.face_swap.popup_enable);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            success = true;
                        }

                        // Listeners are not removed after being notified, so each one is called
                        // again on every later fetch, for example after the ids change.
                        for (SettingsListener listener : settingsListeners) {
                            listener.onSettingsReady(success);
                        }
                    }

                    @Override
                    public void a(b_2<ResponseData<TTSettingsResponse>> call, Throwable throwable) {
                        g.e("EyeUApplication", "ttSettingsInit onFailure " + throwable);
                        for (SettingsListener listener : settingsListeners) {
                            listener.onSettingsReady(false);
                        }
                    }
                });

    }

    private void initPushManager() {
        try {
            // Both switches are set before the provider is registered with MessageAppManager.
            com.ss.android.pushmanager.e.a().b(true);
            com.ss.android.pushmanager.e.a().a(true);
            // Each getter reads the field when the push library calls it, not when the provider is
            // built, so the values follow loadVersionInfo.
            MessageAppManager.inst().initOnApplication(this, new com.ss.android.pushmanager.b() {

                @Override
                public Context a() {
                    return EyeUApplication.this;
                }

                @Override
                public String b() {
                    return appName;
                }

                @Override
                public int c() {
                    return aid;
                }

                @Override
                public String d() {
                    return tweakedChannel;
                }

                @Override
                public String e() {
                    return versionName;
                }

                @Override
                public int f() {
                    return versionCode;
                }
            });
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * This is called from onConfigUpdate each time a new device id and install id pair arrives, so
     * the header JSON is rebuilt with the current server device id.
     */
    private void initDeviceHeaders() {
        JSONObject openUdIdddd = new JSONObject();
        // The version provider returns the fields at call time: versionName, versionCode,
        // updateVersionCode and manifestVersionCode.
        c_2.a(new com.bytedance.article.common.b.a_2() {

            @Override
            public String a() {
                return versionName;
            }

            @Override
            public int b() {
                return versionCode;
            }

            @Override
            public int c() {
                return updateVersionCode;
            }

            @Override
            public int d() {
                return manifestVersionCode;
            }
        });
        c_2.a(aid);
        c_2.a(tweakedChannel);
        c_2.a(openUdIdddd, this);

        // device_id is added only when j.a is false for the server device id.
        if (!j.a(AppLog.getServerDeviceId())) {
            try {
                openUdIdddd.put("device_id", AppLog.getServerDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (openUdIdddd != null && openUdIdddd.length() > 0) {
            g.c("headerInfo", openUdIdddd.toString());
        }
        // The lambda builds a fresh map on each call, so it reports the server device id current
        // at that moment. For example, the map holds aid "1138" and whatever device id AppLog
        // holds then.
        c.a(this, openUdIdddd, () -> {
            Map<String, String> map = new HashMap<String, String>();
            map.put("aid", String.valueOf(aid));
            map.put("device_id", AppLog.getServerDeviceId());
            return map;
        });
    }

    private void initCrossPromotion() {
        AppsFlyerTracker.initAppsFlyer(this);
    }

    private void initAppLocale() {
        // Combines the default locale's language, such as "en", with the region stored as the user
        // country in AppSettings.
        AppLog.setAppLanguageAndRegion(Locale.getDefault().getLanguage(), AppSettings.getInstance().getUserCountry(getContext()));
    }

    private void initAppLog() {
        // The context, channel, app id, encryption switches, custom header and locale are all set
        // before AppLog.init, and the update listener is attached after it.
        AppLog.setAppContext(this);
        AppLog.setChannel(tweakedChannel);
        AppLog.setAppId(aid);
        // The encryption config gives fixed answers: event v3 and recovery on, log encryption off.
        AppLog.setLogEncryptConfig(new AppLog.ILogEncryptConfig() {
            @Override
            public boolean getEventV3Switch() {
                return true;
            }

            @Override
            public boolean getRecoverySwitch() {
                return true;
            }

            @Override
            public boolean getEncryptSwitch() {
                return false;
            }
        });

        try {
            Bundle bundle = new Bundle();
            // Policy 0 maps to "sense_time_detect" and 1 to "ai_lab_detect"; any other value maps
            // to "default". If AppSettings throws, the header is skipped and startup goes on.
            bundle.putString("face_detect_policy", AppSettings.getInstance().getFaceDetectPolicy() == 0 ? "sense_time_detect" :
                    (AppSettings.getInstance().getFaceDetectPolicy() == 1 ? "ai_lab_detect" : "default"));
            AppLog.setCustomerHeader(bundle);
        } catch (Exception e){
            e.printStackTrace();
        }

        initAppLocale();
        AppLog.init(getContext());
        AppLog.setConfigUpdateListener(configUpdateListener);
    }

    /**
     * Reacts to AppLog config updates. It remembers the last device id and install id pair so that
     * the settings fetch and header rebuild run only when the pair changes.
     */
    private AppLog.ConfigUpdateListenerEnhanced configUpdateListener =
            new AppLog.ConfigUpdateListenerEnhanced() {

                // Both ids start as "", so the first update with two non-empty ids always counts
                // as a change.
                private String lastDeviceId = "";
                private String lastInstallId = "";

                @Override
                public void onConfigUpdate() {
                    g.e("EyeUApplication", "onConfigUpdate did=" + AppLog.getServerDeviceId() +
                            ", iid=" + AppLog.getInstallId());
                    String serverDeviceId = AppLog.getServerDeviceId();
                    String installId = AppLog.getInstallId();
                    // Updates with either id empty skip the fetch and header rebuild but still
                    // reach the thread below.
                    if (!TextUtils.isEmpty(serverDeviceId)
                            && !TextUtils.isEmpty(installId)) {
                        // A change in either id is enough. For example, did 123 with iid 456, then
                        // did 123 with iid 789, triggers a second fetch. Repeating 123 and 789
                        // triggers none.
                        if (!lastDeviceId.equals(serverDeviceId) || !lastInstallId.equals(installId)) {
                            lastDeviceId = AppLog.getServerDeviceId();
                            lastInstallId = AppLog.getInstallId();
                            fetchTtSettings();
                            initDeviceHeaders();
                            getApplicationContext();
                            if (TextUtils.isEmpty(serverDeviceId)) {
                            }
                        }
                    }
                    // This runs on the callback thread before the background thread starts.
                    AppLog.tryWaitDeviceInit();
                    // A new thread is started on every update, whether or not the ids changed. It
                    // collects the SSIDs and passes them to the push manager.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> ssidMap = new HashMap<>();
                            AppLog.getSSIDs(ssidMap);
                            MessageAppManager.inst().handleAppLogUpdate(getContext(), ssidMap);
                        }
                    }).start();
                }

                @Override
                public void handleConfigUpdate(JSONObject config) {
                    g.b("EyeUApplication", "handleConfigUpdate");
                }

                @Override
                public void onRemoteConfigUpdate(boolean isRemoteSuccess) {
                    g.b("EyeUApplication", "onRemoteConfigUpdate");
                }
            };

    private void initNpth() {
        // The crash setup runs in the overridden run method of this named task, which is started
        // at the end rather than run inline.
        new com.bytedance.common.utility.b.c("npthInit") {
            @Override
            public void run() {
                k.a(EyeUApplication.this).a(new k.a_2() {
                    @Override
                    public Map<String, Object> a() {
                        // Each call fills a new map through d_2.a with true and returns a copy of
                        // it, so the result is a separate map from the one d_2.a filled.
                        Map commonParams = new HashMap<>();
                        d_2.a(commonParams, true);
                        return new HashMap<>(commonParams);
                    }
                }, true, true, true);
            }
        }.start();
    }

    /**
     * Resolves version and channel fields through fallback chains. For example, when the
     * SS_VERSION_CODE lookup throws, versionCode stays -1 and falls back to the package
     * versionCode, or to 1 if the package info is also missing.
     */
    private void loadVersionInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lookup failures are swallowed on purpose so the next fallback in the chain takes over.
        try {
            versionName = com.bytedance.common.utility.a.b.a(getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e) {
        }
        // An empty or missing SS_VERSION_NAME result falls back to the package versionName. If
        // that is also null, the name becomes "-1" below.
        if (TextUtils.isEmpty(versionName) && packageInfo != null) {
            versionName = packageInfo.versionName;
        }

        try {
            versionCode = com.bytedance.common.utility.a.b.b(getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }
        // A result of 0 is treated like -1, meaning no usable value.
        if (versionCode == -1 || versionCode == 0) {
            versionCode = packageInfo != null ? packageInfo.versionCode : 1;
        }

        try {
            updateVersionCode = com.bytedance.common.utility.a.b.b(getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        if (packageInfo != null) {
            manifestVersionCode = packageInfo.versionCode;
            manifestVersion = packageInfo.versionName;
        }

        if (deviceId == null) {
            deviceId = "";
        }
        if (versionName == null) {
            versionName = "-1";
        }

        String tempChannel = null;
        try {
            // Only a non-empty property value replaces the default channel "local". A read failure
            // keeps the default.
            tempChannel = TtProperties.inst(this).getString("meta_umeng_channel", "");
        } catch (Exception e) {
        }
        if (tempChannel != null && tempChannel.length() > 0) {
            channel = tempChannel;
        }

        // tweakedChannel starts as an exact copy of channel, and the APK scan can only extend it.
        tweakedChannel = channel;
        readChannelFromApk();
    }

    private void initTtNet() {
        // The environment is registered before the init call that installs the request and monitor
        // listeners.
        com.bytedance.ttnet.d.a(new NetworkEnvironment());
        com.bytedance.ttnet.d.a(this, requestListener, monitorListener, null, false);
    }

    /**
     * Answers the network library's callbacks with this application's context, statistics
     * forwarding, location, a GET fallback, error classification, multi-process preferences and
     * fixed domain values.
     */
    class NetworkEnvironment implements com.bytedance.ttnet.c_2 {

        @Override
        public Context a() {
            return EyeUApplication.this;
        }

        @Override
        public boolean b() {
            return false;
        }

        @Override
        public void a(Context context, String stat, String tag) {
            if (context != null) {
                // The statistics service is looked up on every call. When none is registered, or
                // the context is null, the event is dropped.
                com.ss.android.a_2 statisticsService = com.bytedance.frameworks.a.a.d.a(com.ss.android.a_2.class);
                if (statisticsService != null) {
                    statisticsService.a(context, stat, tag);
                }
            }
        }

        @Override
        public void a(Context context, JSONObject logExtra) {
            com.ss.android.a_2 statisticsService = com.bytedance.frameworks.a.a.d.a(com.ss.android.a_2.class);
            if (statisticsService != null) {
                statisticsService.a(context, logExtra);
            }
        }

        @Override
        public Address a(Context context) {
            // Returns the address LocationHelper currently holds.
            return LocationHelper.getInstance(context).getAddress();
        }
        @Override
        public String a(int method, String url) throws Exception {
            // The method code is not used. Every call goes through executeGet with -1 as its first
            // argument.
            return NetworkUtils.executeGet(-1, url);
        }
        @Override
        public int a(Throwable ex, String[] msgFetcher) {
            // The result code and the message array are whatever NetUtil's classification fills
            // in.
            return NetUtil.checkHttpRequestException(ex, msgFetcher);
        }
        @Override
        public void a(String eventName, JSONObject eventInfo) {
            com.bytedance.article.common.b.d.a(eventName, eventInfo);
        }

        /**
         * These reads go to preferences shared across processes through
         * MultiProcessSharedProvider.
         */
        @Override public int a(Context context, String key, int defaultValue) {
            return MultiProcessSharedProvider.getMultiprocessShared(context).getInt(key, defaultValue);
        }

        @Override public String b(Context context, String key, String defaultValue) {
            return MultiProcessSharedProvider.getMultiprocessShared(context).getString(key, defaultValue);
        }

        /**
         * Only Integer, Long, Float, Boolean and String values are written; other types are
         * skipped. For example, {"a":1, "b":2.5} writes only "a", because 2.5 is a Double. Commit
         * happens only for a non-null map, and any Throwable is swallowed.
         */
        @Override public void a(Context context, Map<String, ?> map) {
            try {
                MultiProcessSharedProvider.Editor edit = MultiProcessSharedProvider.edit(context);
                if (map != null) {
                    for (Map.Entry<String, ?> item : map.entrySet()) {
                        Object value = item.getValue();
                        if (value instanceof Integer) {
                            edit.putInt(item.getKey(), (Integer) value);
                            continue;
                        } else if (value instanceof Long) {
                            edit.putLong(item.getKey(), (Long) value);
                            continue;
                        } else if (value instanceof Float) {
                            edit.putFloat(item.getKey(), (Float) value);
                            continue;
                        } else if (value instanceof Boolean) {
                            edit.putBoolean(item.getKey(), (Boolean) value);
                            continue;
                        } else if (value instanceof String) {
                            edit.putString(item.getKey(), (String) value);
                        }
                    }
                    edit.commit();
                }
            } catch (Throwable t) {}
        }

        @Override
        public String[] c() {
            return new String[]{"dm.toutiao.com", "dm.bytedance.com", "dm.pstatp.com"};
        }

        @Override
        public String d() {
            return ".snssdk.com";
        }

        @Override
        public String e() {
            return "ib";
        }
    }

    /**
     * Turns each finished request into monitoring events. Failures are classified into a status
     * code, and successes are reported with status 200.
     */
    private d_2.e<com.bytedance.ttnet.b.b> monitorListener = new d_2.e<com.bytedance.ttnet.b.b>() {

        @Override
        public void a(long put, long get, String host, String apiName, com.bytedance.ttnet.b.b timing, Throwable e) {
            g.c("EyeUApplication", "monitorApiError");
            try {
                String[] remoteIp = new String[1];
                // remoteIp is a one-slot out parameter that NetUtil may fill alongside the
                // returned status.
                int result = NetUtil.checkHttpRequestException(e, remoteIp);
                JSONObject event = new JSONObject();
                if (e != null && (!j.a(e.getClass().getName()))) {
                    event.put("ex_name", e.getClass().getName());
                    // Stack traces are attached only when the status is 1 and the
                    // "ex_message_open" switch is on. The exception, its cause and that cause's
                    // cause are written, three levels at most.
                    if (result == 1 && com.bytedance.article.common.b.d.a("ex_message_open")) {
                        String exceptionMsg = null;
                        StringWriter writer = null;
                        try {
                            writer = new StringWriter();
                            PrintWriter pw = new PrintWriter(writer);
                            e.printStackTrace(pw);
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                cause.printStackTrace(pw);
                                Throwable causeOfCause = cause.getCause();
                                if (causeOfCause != null) {
                                    causeOfCause.printStackTrace(pw);
                                }
                            }

                            exceptionMsg = writer.toString();
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (Throwable t) {
                                }
                            }
                        }
                        if (!j.a(exceptionMsg)) {
                            event.put("ex_message", exceptionMsg);
                        }
                    }
                }

                // When no remote IP was found, it is taken from the timing record. The index and
                // httpIndex values are added only when positive.
                if (j.a(remoteIp[0]) && timing != null) {
                    remoteIp[0] = timing.a;
                    if (timing.b != null) {
                        if (((e) timing.b).g > 0) {
                            event.put("index", ((e) timing.b).g);
                        }
                        if (((e) timing.b).f > 0) {
                            event.put("httpIndex", ((e) timing.b).f);
                        }
                    }
                }

                putTimingInfo(timing, event);

                int network = NetworkUtils.getNetworkType(getContext()).getValue();

                // Any status outside 200 to 399 counts as a failure for the host. For example, 404
                // or 0 triggers the host call, and 302 does not.
                if (((result >= 400) || (result < 200))) {
                    if (g.a()) {
                        g.b("AppConfig", "status = " + result + " tr = " + e.getMessage());
                    }
                    com.bytedance.ttnet.a.a_2.a(EyeUApplication.getInstance()).d(host);
                }
                // For download requests, each of the two reporters is called only when its switch
                // is on. Other requests reach both reporters unconditionally.
                if (timing != null && timing.u) {
                    if (com.bytedance.article.common.b.d.a("downloadFileError")) {
                        com.bytedance.article.common.b.d.a(put, get,  host, remoteIp[0], apiName, result, network, event);
                    }
                    if (com.bytedance.article.common.b.d.a("downloadFileSuccess")) {
                        com.bytedance.article.common.b.d.b(put, get,  host, remoteIp[0], apiName, result, network, event);
                    }
                } else {
                    com.bytedance.article.common.b.d.a(put, get,  host, remoteIp[0], apiName, result, network, event);
                    com.bytedance.article.common.b.d.b(put, get,  host, remoteIp[0], apiName, result, network, event);
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void a(long put, long get, String host, String apiName, com.bytedance.ttnet.b.b timing) {
            g.c("EyeUApplication", "monitorApiOk");
            try {
                String[] remoteIp = new String[1];
                JSONObject event = new JSONObject();
                // A host string containing "&config_retry=b" marks the event as a config retry.
                if (host.contains("&config_retry=b")) {
                    event.put("log_config_retry", 1);
                }
                if (j.a(remoteIp[0]) && timing != null) {
                    remoteIp[0] = timing.a;
                    if (timing.b != null) {
                        if (((e) timing.b).g > 0) {
                            event.put("index", ((e) timing.b).g);
                        }
                        if (((e) timing.b).f > 0) {
                            event.put("httpIndex", ((e) timing.b).f);
                        }
                    }
                }

                putTimingInfo(timing, event);
                int network = NetworkUtils.getNetworkType(getContext()).getValue();
                // Successful downloads are reported only when the "downloadFileSuccess" switch is
                // on. Other successes are always reported, with status 200.
                if (timing != null && timing.u) {
                    if (com.bytedance.article.common.b.d.a("downloadFileSuccess")) {
                        com.bytedance.article.common.b.d.b(put, get,  host, remoteIp[0], apiName, 200, network, event);
                    }
                } else {
                    com.bytedance.article.common.b.d.b(put, get,  host, remoteIp[0], apiName, 200, network, event);
                }
            } catch (Throwable t) {}
        }
    };

    private d_2.a_2<com.bytedance.ttnet.b.b> requestListener
            = new d_2.a_2<com.bytedance.ttnet.b.b>() {

        @Override
        public void a(Map<String, String> commonParams, boolean needEncrypt) {
            NetUtil.putCommonParams(commonParams, needEncrypt);
        }

        @Override
        public String a(String url, boolean reqOpt) {
            url = AppLog.addCommonParams(url, reqOpt);
            url += "&app=1";
            url += "&locale=" + AppConstants.selectedCategory;
            g.b("EyeUApplication", "addCommonParams " + url);
            return url;
        }

        // The send and failure hooks are left empty, so nothing is recorded at those points.
        @Override
        public void a(String serviceApi, long put, com.bytedance.ttnet.b.b timing) {

        }

        @Override
        public void a(String cmd, Throwable error, long size, com.bytedance.ttnet.b.b timing) {

        }

        @Override
        public void a() {
            // Called from the network library's try-init hook, this waits for AppLog's device
            // init.
            g.b("EyeUApplication", "onTryInit");
            AppLog.tryWaitDeviceInit();
        }
    };

    /**
     * Copies the timing record into the event under fixed keys. A null record or event adds
     * nothing. A JSONException stops the copy, leaving the keys added before it in place.
     */
    private static void putTimingInfo(com.bytedance.ttnet.b.b timingInfo, JSONObject event) {
        if (timingInfo != null && event != null) {
            try {
                event.put("requestStart", timingInfo.c);
                event.put("responseBack", timingInfo.d);
                event.put("completeReadResponse", timingInfo.e);
                event.put("requestEnd", timingInfo.f);
                event.put("recycleCount", timingInfo.g);

                event.put("timing_dns", timingInfo.h);
                event.put("timing_connect", timingInfo.i);
                event.put("timing_ssl", timingInfo.j);
                event.put("timing_send", timingInfo.k);
                event.put("timing_waiting", timingInfo.o);
                event.put("timing_receive", timingInfo.m);
                event.put("timing_total", timingInfo.p);
                event.put("timing_isSocketReused", timingInfo.n);
                event.put("timing_totalSendBytes", timingInfo.q);
                event.put("timing_totalReceivedBytes", timingInfo.r);
                event.put("timing_remoteIP", timingInfo.a);
                // A null trace cache is written as "" so the key is present in every event.
                if (timingInfo.t != null) {
                    event.put("trace_cache", timingInfo.t);
                } else {
                    event.put("trace_cache", "");
                }

                event.put("download", timingInfo.u);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on cookie acceptance in the WebView CookieManager and installs a handler built around
     * it as the JVM default CookieHandler. Any Throwable is swallowed, leaving the previous
     * handler in place.
     */
    void initCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieHandler.setDefault(new com.bytedance.frameworks.baselib.network.http.b.a_2(cookieManager));
        } catch (Throwable t) {
        }
    }


    /**
     * Only the main process reacts, checked here with ProcessUtils instead of the ToolUtils check
     * used in onCreate. It logs the level and memory info, then passes the level to the image
     * loader.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        g.c("EyeUApplication", "onTrimMemory " + MemoryUtils.formatLevel(level));
        g.c("EyeUApplication", "onTrimMemory " + MemoryUtils.formatInfo(memoryInfo));

        try {
            // An image loader failure is caught, so a trim request never crashes the app.
            ImageLoader.getInstance(this).trimMemory(level);
        } catch (Throwable tr) {
            g.e("EyeUApplication", tr.toString());
        }
    }

    /**
     * The A/B values are fixed: an empty client, flag 0, and null version, group and feature.
     */
    @Override
    public String getAbClient() {
        return "";
    }

    @Override
    public long getAbFlag() {
        return 0;
    }

    @Override
    public String getAbVersion() {
        return null;
    }

    @Override
    public String getAbGroup() {
        return null;
    }

    @Override
    public String getAbFeature() {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getStringAppName() {
        return appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * Returns the resolved name, which is "-1" when every source failed.
     */
    @Override
    public String getVersion() {
        return versionName;
    }

    @Override
    public String getFeedbackAppKey() {
        return feedbackAppKey;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    /**
     * This value, not channel, is what AppLog and the headers receive. For the "2345" channel it
     * may carry an extra suffix from the APK.
     */
    @Override
    public String getTweakedChannel() {
        return tweakedChannel;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getDeviceId_2() {
        return deviceId;
    }

    @Override
    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return manifestVersionCode;
    }

    @Override
    public String getManifestVersion() {
        return manifestVersion;
    }

    @Override
    public int getAid() {
        return aid;
    }

    /**
     * Debug mode is on when a file named debug.flag exists at the external storage root. Any error
     * reading that path counts as off. When on, both logging levels go to VERBOSE and remote
     * debugging is bound.
     */
    private void initDebugMode() {
        boolean debug = false;
        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            File ldebug = new File(sdcardPath, "debug.flag");
            debug = ldebug.exists();
        } catch (Exception e) {
            // ignore
        }
        if (debug) {
            g.a(Log.VERBOSE);
            Logger.setLogLevel(Log.VERBOSE);
            RemoteDebugManager.getInstance().bindService(this);
        }
    }

    /**
     * Runs only when channel equals "2345". It looks for the first APK entry starting with
     * "META-INF/channel_" and takes the third underscore-separated piece as the real channel.
     */
    private void readChannelFromApk() {
        if ("2345".equals(channel)) {
            String realChannel = null;

            ZipFile zFile = null;
            try {
                String apkPath = getApplicationInfo().sourceDir;
                zFile = new ZipFile(apkPath);
                for (Enumeration<? extends ZipEntry> entries = zFile.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = entries.nextElement();
                    String name = ToolUtils.handleZipEntryGetNameLeak(entry.getName());
                    if (name.startsWith("META-INF/channel_")) {
                        // The limit of 4 keeps any further underscores in the last piece. For
                        // example, "META-INF/channel_x_y" splits into
                        // ["META-INF/channel","x","y"], giving "y", while "META-INF/channel_x"
                        // gives only two pieces and no channel.
                        String[] desc = name.split("_", 4);
                        if (desc != null && desc.length >= 3) {
                            realChannel = desc[2];
                        }
                        // only the first channel entry is considered
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                // The zip file is closed even when reading fails. A failed read leaves realChannel
                // null, so tweakedChannel stays unchanged.
                if (zFile != null) {
                    try {
                        zFile.close();
                        zFile = null;
                    } catch (Exception e) {
                    }
                }
            }

            // The suffix must be 1 to 49 characters of ASCII letters, digits or hyphens. For
            // example, "y" makes tweakedChannel "2345_y", and "a.b" is rejected.
            if (realChannel != null && realChannel.length() > 0 && realChannel.length() < 50) {
                boolean match = true;
                for (int i = 0, N = realChannel.length(); i < N; ++i) {
                    char c = realChannel.charAt(i);
                    if (!((c >= 'a' && c <= 'z')
                            || (c >= 'A' && c <= 'Z')
                            || (c >= '0' && c <= '9')
                            || c == '-')) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    tweakedChannel = channel + "_" + realChannel;
                }
            }
        }
    }

    /**
     * Initialized during construction, before onCreate, so both cold-start durations include all
     * of onCreate.
     */
    private long launchTime = SystemClock.elapsedRealtime();
    public void onColdStartFrameReady() {
        if (!coldStartReported) {
            long duration = SystemClock.elapsedRealtime() - launchTime;
            // Durations of 0 or 20000 ms or more are dropped but still marked as reported. For
            // example, 2500 is logged as 2500, and 25000 logs nothing and never retries.
            if (duration > 0 && duration < 20000) {
                EventLogger.logIntEvent("cold_start_frame_ready", "duration", (int)duration);
            }
            coldStartReported = true;
        }
    }

    public void onUiReady() {
        if (!uiReadyReported) {
            long duration = SystemClock.elapsedRealtime() - launchTime;
            // This uses the same window and one-shot rule as the frame-ready event, measured from
            // the same launchTime.
            if (duration >0 && duration < 20000) {
                EventLogger.logIntEvent("cold_start_ui_ready", "duration", (int)duration);
            }
            uiReadyReported = true;
        }
    }


    public boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    /**
     * A plain flag with no side effects. Nothing in this class sets it, including the settings
     * fetch.
     */
    public void setSettingsLoaded(boolean settingsLoaded) {
        this.settingsLoaded = settingsLoaded;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    /**
     * Receives true when a settings response contained the app settings block, and false for a
     * missing block or a failed request.
     */
    public interface SettingsListener {
        void onSettingsReady(boolean ready);
    }

    /**
     * The list allows duplicates. A listener added twice is called twice per fetch, and each
     * remove takes out only the first occurrence.
     */
    List<SettingsListener> settingsListeners = new LinkedList<>();

    public void addSettingsListener(SettingsListener listener) {
        settingsListeners.add(listener);
    }

    public void removeSettingsListener(SettingsListener listener) {
        settingsListeners.remove(listener);
    }
}
