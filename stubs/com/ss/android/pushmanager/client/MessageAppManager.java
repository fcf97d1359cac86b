// Stand-in for ByteDance's push SDK MessageAppManager (not served by any registry): keeps the app
// info and ids it is given, registers with no push service, receives nothing.
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.util.Log;

import com.ss.android.pushmanager.b;

import java.util.HashMap;
import java.util.Map;

public class MessageAppManager {
    private static final String TAG = "MessageAppManager";
    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private volatile b appInfo;
    private volatile Map<String, String> ssids = new HashMap<String, String>();

    private MessageAppManager() {
    }

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    public void initOnApplication(Context context, b info) {
        appInfo = info;
        Log.d(TAG, "initOnApplication (no push service in this build)");
    }

    public void handleAppLogUpdate(Context context, Map<String, String> ids) {
        ssids = ids == null ? new HashMap<String, String>() : new HashMap<String, String>(ids);
        Log.d(TAG, "handleAppLogUpdate " + ssids);
    }
}
