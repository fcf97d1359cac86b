// Stand-in for ByteDance's WebView cookie bridge (com.bytedance.frameworks.baselib.network.http.b.a_2), not served by any registry: a java.net.CookieHandler over android.webkit.CookieManager.
package com.bytedance.frameworks.baselib.network.http.b;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Cookies of the HTTP stack live in the WebView's CookieManager, so pages and API calls share them. */
public class a_2 extends CookieHandler {
    private final CookieManager cookieManager;

    public a_2(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        String cookies = cookieManager.getCookie(uri.toString());
        if (cookies == null || cookies.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                for (String value : header.getValue()) {
                    cookieManager.setCookie(uri.toString(), value);
                }
            }
        }
    }
}
