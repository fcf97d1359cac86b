// Stand-in for ByteDance's network hooks (com.bytedance.frameworks.baselib.network.http.d_2), not served by any registry: keeps the app's request and monitor hooks, which the stand-in HTTP client calls.
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

/**
 * The process-wide hooks of the HTTP stack. TTNet's init ({@code com.bytedance.ttnet.d}) installs
 * the app's request hook and monitor hook here; the client ({@code com.bytedance.retrofit2})
 * passes every request URL through the request hook and reports each call to the monitor hook.
 */
public class d_2 {

    /** The app's request hook; T is the timing type ({@code com.bytedance.ttnet.b.b}). */
    public interface a_2<T> {
        /** Puts the common params into the map. */
        void a(Map<String, String> commonParams, boolean needEncrypt);

        /** Returns the URL to request, with the common params added. */
        String a(String url, boolean reqOpt);

        void a(String serviceApi, long time, T timing);

        void a(String cmd, Throwable error, long size, T timing);

        /** Called before a request goes out: the app may wait here until its ids are known. */
        void a();
    }

    /** The app's monitor hook; T is the timing type ({@code com.bytedance.ttnet.b.b}). */
    public interface e<T> {
        void a(long duration, long sendTime, String url, String traceCode, T timing, Throwable error);

        void a(long duration, long sendTime, String url, String traceCode, T timing);
    }

    private static volatile a_2<Object> requestHook;
    private static volatile e<Object> monitorHook;

    /** Installs both hooks (either may be null); used by TTNet's init. */
    @SuppressWarnings("unchecked")
    public static void setHooks(a_2<?> request, e<?> monitor) {
        requestHook = (a_2<Object>) request;
        monitorHook = (e<Object>) monitor;
    }

    /** Puts the common params through the request hook; nothing without one. */
    public static void a(Map<String, String> commonParams, boolean needEncrypt) {
        a_2<Object> hook = requestHook;
        if (hook != null && commonParams != null) {
            hook.a(commonParams, needEncrypt);
        }
    }

    /** Runs the request hook's wait step, then returns the URL it makes of url (url itself without a hook). */
    public static String filterUrl(String url) {
        a_2<Object> hook = requestHook;
        if (hook == null) {
            return url;
        }
        hook.a();
        String filtered = hook.a(url, false);
        return filtered != null ? filtered : url;
    }

    /** Reports a finished call (error null) or a failed one to the monitor hook. */
    public static void monitor(long duration, long sendTime, String url, String traceCode, Object timing,
                               Throwable error) {
        e<Object> hook = monitorHook;
        if (hook == null) {
            return;
        }
        if (error == null) {
            hook.a(duration, sendTime, url, traceCode, timing);
        } else {
            hook.a(duration, sendTime, url, traceCode, timing, error);
        }
    }
}
