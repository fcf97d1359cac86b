// Part of the stand-in for ByteDance's Retrofit fork and TTNet (not served by any registry): the cookie store that all API clients share.
package com.bytedance.retrofit2;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies go to the process's java.net.CookieHandler when the app has installed one (it bridges
 * to the WebView's cookies), else to one in-memory store of this process. Either way every client
 * sees the cookies any client received, such as the session cookie of a login.
 */
final class SharedCookieJar implements CookieJar {
    static final SharedCookieJar INSTANCE = new SharedCookieJar();

    private final CookieManager fallback = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    private CookieHandler handler() {
        CookieHandler handler = CookieHandler.getDefault();
        return handler != null ? handler : fallback;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> headers = new ArrayList<String>();
        for (Cookie cookie : cookies) {
            headers.add(cookie.toString());
        }
        try {
            handler().put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
        } catch (IOException ignored) {
            // a store that fails keeps nothing
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            headers = handler().get(url.uri(), Collections.<String, List<String>>emptyMap());
        } catch (IOException e) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(entry.getKey()) && !"Cookie2".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                // "a=1; b=2" (a handler may also join cookies with ',')
                for (String pair : header.split("[;,]")) {
                    int eq = pair.indexOf('=');
                    String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                    if (name.isEmpty() || name.startsWith("$")) {
                        continue;
                    }
                    String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    cookies.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
                }
            }
        }
        return cookies;
    }
}
