// Stand-in for ByteDance's push SDK dependency holder (not served by any registry): keeps the
// object the app registers; nothing uses it.
package com.ss.android.pushmanager;

public class d {
    private static volatile Object pushDepend;

    /** Keeps the app's push dependency object (any type). */
    public static void a(Object depend) {
        pushDepend = depend;
    }
}
