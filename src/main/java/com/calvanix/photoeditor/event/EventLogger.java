/*
 * Sends named analytics events with JSON parameters through AppLogNewUtils.onEventV3, and mirrors
 * each one to the remote debugger while it is connected. Every overload and alias ends in
 * logEvent(String, JSONObject), which adds a "face_detect" field before sending. The key/value
 * helpers wrap one pair in a new JSONObject first.
 */
package com.calvanix.photoeditor.event;

import com.calvanix.photoeditor.common.main.AppSettings;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    public static void logEvent(String eventName) {
        logEvent(eventName, new JSONObject());
    }

    /**
     * The caller's JSONObject is changed in place. The remote copy is made before "face_detect" is
     * added, so it lacks that field. Any exception, including one from a null object, is printed
     * and the event is dropped.
     */
    public static void logEvent(String eventName, JSONObject jsonObject) {
        try {
            if (RemoteDebugManager.getInstance().isConnected()) {
                RemoteDebugManager.getInstance().logRemote(String.format("%1$s: %2$s", eventName, jsonObject.toString()));
            }
            // Policy 0 gives "sense_time_detect", 1 gives "ai_lab_detect", and any other value
            // gives "default".
            jsonObject.put("face_detect", AppSettings.getInstance().getFaceDetectPolicy() == 0 ? "sense_time_detect" : (AppSettings.getInstance().getFaceDetectPolicy() == 1 ? "ai_lab_detect" : "default"));
            AppLogNewUtils.onEventV3(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logStringEvent(String eventName, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent(eventName, json);
    }

    public static void logIntEvent(String eventName, String key, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        logEvent(eventName, json);
    }

    public static void logEvent(String eventName, String key, String value) {
        logStringEvent(eventName, key, value);
    }

    public static void logEvent(String eventName, String key, int value) {
        logIntEvent(eventName, key, value);
    }

    public static void logJsonEvent(String eventName, JSONObject jsonObject) {
        logEvent(eventName, jsonObject);
    }

    public static void logSimpleEvent(String eventName) {
        logEvent(eventName);
    }

    public static void log(String eventName) {
        logEvent(eventName);
    }

    public static void log(String eventName, JSONObject jsonObject) {
        logEvent(eventName, jsonObject);
    }

    public static void log(String eventName, String key, String value) {
        logStringEvent(eventName, key, value);
    }

    public static void onEvent(String eventName) {
        logEvent(eventName);
    }

    public static void onEvent(String eventName, String key, String value) {
        logStringEvent(eventName, key, value);
    }

    public static void onEventWithParam(String eventName, String key, String value) {
        logStringEvent(eventName, key, value);
    }

    public static void onEventWithValue(String eventName, String key, int value) {
        logIntEvent(eventName, key, value);
    }

    /**
     * Sends the event named by a "send_event" intent extra, with no parameters.
     */
    public static void sendEvent(String eventName) {
        logEvent(eventName);
    }
}
