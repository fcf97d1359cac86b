/*
 * Receives a broadcast, copies each extra of its intent into one JSON object, and logs that object
 * as an install event. The referrer extra is handled separately: it is URL-decoded and split into
 * name=value pairs, and each pair is stored under its name prefixed with ref_. If that parsing
 * throws, the raw referrer is stored instead.
 */
package com.calvanix.photoeditor.common.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.event.EventLogger;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 安装来源统计
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        g.b(TAG, "onReceive");

        // Intents without an action are ignored entirely, so no event is logged for them.
        if (intent != null && intent.getAction() != null) {

            try {
                Bundle extras = intent.getExtras();
                JSONObject data = new JSONObject();
                if (extras != null) {

                    for (String key : extras.keySet()) {
                        g.b(TAG, "[" + key + "]: " + extras.get(key));

                        if (key.equals("referrer")) {
                            try {
                                // The whole referrer is decoded once, and each name and value is
                                // decoded again below. For example, utm_source%3Dx%26c%3D gives
                                // ref_utm_source with value x and ref_c with an empty value. When
                                // a pair holds more than one '=', only the text between the first
                                // and second '=' is kept.
                                String referrer = URLDecoder.decode((String) extras.get(key), "UTF-8");
                                String[] params = referrer.split("&");
                                for (String param : params) {
                                    String[] parts = param.split("=");
                                    String name = URLDecoder.decode(parts[0], "UTF-8");
                                    String value = "";
                                    if (parts.length > 1) {
                                        value = URLDecoder.decode(parts[1], "UTF-8");
                                    }
                                    data.put("ref_" + name, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure partway through keeps the ref_ entries already added,
                                // and also stores the undecoded referrer under its own key.
                                data.put(key, extras.get(key));
                            }
                        } else {
                            data.put(key, extras.get(key));
                        }
                    }
                }
                // An intent with no extras still logs the event, with an empty object.
                EventLogger.log("install", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
