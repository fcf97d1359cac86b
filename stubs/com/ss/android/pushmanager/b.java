// Stand-in for ByteDance's push SDK app-info callback (not served by any registry): the values
// the app hands to the push stand-in.
package com.ss.android.pushmanager;

import android.content.Context;

/** Context, app name, app id, channel, version name, version code — in that order. */
public interface b {
    Context a();

    String b();

    int c();

    String d();

    String e();

    int f();
}
