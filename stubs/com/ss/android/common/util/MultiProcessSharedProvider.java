// Stand-in for ByteDance's MultiProcessSharedProvider (com.ss.android.common.util.MultiProcessSharedProvider), not served by any registry: preferences shared between the app's processes, kept in a SharedPreferences file opened with MODE_MULTI_PROCESS.
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Not a ContentProvider here (that would need a manifest entry): every read reopens the file in
 * multi-process mode so values written by another process are picked up.
 */
public final class MultiProcessSharedProvider {
    private static final String NAME = "multi_process_shared";

    private MultiProcessSharedProvider() {
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    /** Preferences to read (getInt, getString, ...). */
    public static SharedPreferences getMultiprocessShared(Context context) {
        return prefs(context);
    }

    /** Editor whose changes are written together by commit(). */
    public static Editor edit(Context context) {
        return new Editor(prefs(context).edit());
    }

    public static final class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void commit() {
            editor.commit();
        }
    }
}
