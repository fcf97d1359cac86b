// Stand-in for ByteDance's LocationHelper (not served by any registry): reads no location and
// always reports that no address is known.
package com.ss.android.common.location;

import android.content.Context;
import android.location.Address;

public class LocationHelper {
    private static volatile LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /** Always null: this stand-in has no location source. */
    public Address getAddress() {
        return null;
    }
}
