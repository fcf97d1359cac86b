package com.calvanix.photoeditor.common.service.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.util.GsonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One cloud file list, kept as JSON in the "cloud_files" preferences under its own key, so it
 * lasts until the next reply replaces it or the app's data is cleared.
 */
class CloudFileStore {
    private final SharedPreferences preferences;
    private final String key;
    private List<CloudFile> files;

    CloudFileStore(Context context, String key) {
        this.preferences = context.getApplicationContext().getSharedPreferences("cloud_files", Context.MODE_PRIVATE);
        this.key = key;
    }

    synchronized void write(List<CloudFile> newFiles) {
        files = newFiles == null ? new ArrayList<CloudFile>() : new ArrayList<>(newFiles);
        preferences.edit().putString(key, GsonHolder.getInstance().getGson().toJson(files)).apply();
    }

    /**
     * A copy, so callers may change it; empty when nothing is stored or the stored text is not
     * readable.
     */
    synchronized List<CloudFile> read() {
        if (files == null) {
            files = new ArrayList<>();
            String json = preferences.getString(key, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<CloudFile> stored = GsonHolder.getInstance().getGson()
                            .fromJson(json, new TypeToken<List<CloudFile>>() {}.getType());
                    if (stored != null) {
                        files.addAll(stored);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<>(files);
    }

    synchronized void clear() {
        files = new ArrayList<>();
        preferences.edit().remove(key).apply();
    }
}
