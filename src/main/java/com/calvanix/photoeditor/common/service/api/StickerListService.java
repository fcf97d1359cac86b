package com.calvanix.photoeditor.common.service.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.util.GsonHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stickers used when shooting, most recent first, kept in the app's storage ("used_stickers"
 * preferences). A sticker is kept by name, with its cloud file and download status when it has
 * one, and rebuilt from them when read.
 */
public class StickerListService {
    private static final String KEY = "stickers";

    private final SharedPreferences preferences;
    private List<Entry> entries;

    static class Entry {
        String name;
        CloudFile cloudFile;
        int status;
    }

    public StickerListService(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("used_stickers", Context.MODE_PRIVATE);
    }

    /**
     * A new list on every call, empty when no sticker has been used. Entries whose cloud file no
     * longer makes a sticker are left out.
     */
    public synchronized List<Sticker> getStickers() {
        List<Sticker> stickers = new ArrayList<>();
        for (Entry entry : load()) {
            try {
                if (entry.cloudFile != null) {
                    Sticker sticker = new Sticker(entry.cloudFile);
                    sticker.setStatus(entry.status);
                    stickers.add(sticker);
                } else {
                    stickers.add(new Sticker(entry.name));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return stickers;
    }

    /**
     * Puts the sticker first; an earlier entry with the same name is dropped.
     */
    public synchronized void addSticker(Sticker sticker) {
        List<Entry> list = load();
        for (Iterator<Entry> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().name, sticker.name)) {
                it.remove();
            }
        }
        Entry entry = new Entry();
        entry.name = sticker.name;
        entry.cloudFile = sticker.cloudFile;
        entry.status = sticker.getStatus();
        list.add(0, entry);
        save(list);
    }

    public synchronized void clear() {
        save(new ArrayList<Entry>());
    }

    private List<Entry> load() {
        if (entries == null) {
            entries = new ArrayList<>();
            String json = preferences.getString(KEY, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<Entry> stored = GsonHolder.getInstance().getGson()
                            .fromJson(json, new TypeToken<List<Entry>>() {}.getType());
                    if (stored != null) {
                        entries.addAll(stored);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return entries;
    }

    private void save(List<Entry> list) {
        entries = list;
        preferences.edit().putString(KEY, GsonHolder.getInstance().getGson().toJson(list)).apply();
    }
}
