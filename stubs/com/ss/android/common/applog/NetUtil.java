// Stand-in for ByteDance's AppLog NetUtil helpers (not served by any registry): fills in the
// locally kept common params and classifies errors plainly; no network access.
package com.ss.android.common.applog;

import java.util.Map;

public class NetUtil {

    /** Puts the same common params that AppLog.addCommonParams appends. Nothing is encrypted. */
    public static void putCommonParams(Map<String, String> params, boolean needEncrypt) {
        if (params == null) {
            return;
        }
        AppLog.collectCommonParams(params);
    }

    /**
     * Returns 0 for no error and 1 ("unknown error") for any throwable; msgFetcher is left as it
     * is (no remote address is known).
     */
    public static int checkHttpRequestException(Throwable throwable, String[] msgFetcher) {
        return throwable == null ? 0 : 1;
    }
}
