// Stand-in for ByteDance's AppContext interface (not served by any registry): the getters an
// application hands to the analytics stand-ins; nothing else.
package com.ss.android.common;

import android.content.Context;

public interface AppContext {
    String getAbClient();

    long getAbFlag();

    String getAbVersion();

    String getAbGroup();

    String getAbFeature();

    Context getContext();

    String getStringAppName();

    String getAppName();

    String getVersion();

    String getFeedbackAppKey();

    String getChannel();

    String getTweakedChannel();

    int getVersionCode();

    String getDeviceId_2();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    String getManifestVersion();

    int getAid();
}
