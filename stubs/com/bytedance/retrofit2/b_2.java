// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.b_2, the call), not served by any registry: one HTTP request of an API method.
package com.bytedance.retrofit2;

/** T is the parsed body type of the API method. */
public interface b_2<T> {
    /** Sends the request on this thread and returns the response; I/O and parse errors are thrown. */
    t<T> a() throws Exception;

    /** Sends the request on a background thread; the callback runs on the main thread. */
    void a(d<T> callback);
}
