package com.calvanix.photoeditor.util;

import com.google.gson.Gson;

/**
 * One shared Gson with default settings.
 */
public class GsonHolder {
    private static final GsonHolder INSTANCE = new GsonHolder();

    private final Gson gson = new Gson();

    private GsonHolder() {
    }

    public static GsonHolder getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
