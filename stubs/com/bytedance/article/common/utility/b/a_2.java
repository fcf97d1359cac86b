// Stand-in for ByteDance's SharedPreferences helper (com.bytedance.article.common.utility.b.a_2), not served by any registry: applies an Editor asynchronously.
package com.bytedance.article.common.utility.b;

import android.content.SharedPreferences;

public final class a_2 {
    private a_2() {
    }

    /** Writes the editor's changes with apply(). */
    public static void a(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
