/*
 * Sends analytics events through com.appsflyer.h.c().a(...), each tagged with the server device ID
 * from AppLog, the user country from AppSettings and the default language. initAppsFlyer passes
 * the secure Android ID first, then the application with a key string. sendRelaunchEvent sends
 * af_relaunch_next_day only on the local calendar day right after the stored first launch.
 * sendEvent sends any named event. Both do nothing if AppSettings.getInstance() returns null.
 */
package com.calvanix.photoeditor;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.ss.android.common.applog.AppLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerTracker {
    private static final String TAG = AppsFlyerTracker.class.getSimpleName();

    public static void initAppsFlyer(Application app) {
        String android_id = Settings.Secure.getString(app.getContentResolver(), "android_id");
        com.appsflyer.h.c().a(android_id);
        com.appsflyer.h.c().a(app, "YOUR_APPSFLYER_DEV_KEY");
    }

    public static void sendRelaunchEvent(Context context) {
        AppSettings settings = AppSettings.getInstance();
        if (settings != null) {
            long installTime = settings.getFirstLaunchTime();
            // -1 means no first-launch time is stored, so nothing is sent.
            if (installTime != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(installTime);
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so both dates sit
                // at local midnight and the check compares calendar days, not elapsed hours.
                Date installDate = new Date(calendar.get(1), calendar.get(2), calendar.get(5));
                calendar.setTimeInMillis(System.currentTimeMillis());
                Date currentDate = new Date(calendar.get(1), calendar.get(2), calendar.get(5));
                // Rounding keeps a 23- or 25-hour day from a clock change at 1. Example: first
                // launch at 23:50 and now 00:10 the next day gives 86400000 ms between midnights,
                // so 1, and the event is sent. Nothing records the send, so each call on that day
                // sends it again.
                if (Math.round((currentDate.getTime() - installDate.getTime()) / 86400000.0) == 1) {
                    Map<String, Object> stringObjectHashMap = new HashMap<>();
                    stringObjectHashMap.put("deviceId", AppLog.getServerDeviceId());
                    stringObjectHashMap.put("region", settings.getUserCountry(context));
                    // Lower-casing under Locale.US keeps the result free of the default locale's
                    // own case rules.
                    stringObjectHashMap.put("language", Locale.getDefault().getLanguage().toLowerCase(Locale.US));
                    stringObjectHashMap.put("installTime", new Date(installTime));
                    stringObjectHashMap.put("currentTime", new Date(System.currentTimeMillis()));
                    com.appsflyer.h.c().a(context, "af_relaunch_next_day", stringObjectHashMap);
                    Logger.d(TAG, "sent af_relaunch_next_day event to appsflyer ");
                }
            }
        }
    }

    /**
     * Same tags as the relaunch event but without the install and current times; eventName is
     * passed through unchanged.
     */
    public static void sendEvent(Context context, String eventName) {
        AppSettings settings = AppSettings.getInstance();
        if (settings != null) {
            Map<String, Object> stringObjectHashMap = new HashMap<>();
            stringObjectHashMap.put("deviceId", AppLog.getServerDeviceId());
            stringObjectHashMap.put("region", settings.getUserCountry(context));
            stringObjectHashMap.put("language", Locale.getDefault().getLanguage().toLowerCase(Locale.US));
            com.appsflyer.h.c().a(context, eventName, stringObjectHashMap);
            Logger.d(TAG, "sent to appsflyer event: " + eventName);
        }
    }
}
