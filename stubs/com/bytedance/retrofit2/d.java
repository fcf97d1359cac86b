// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.d, the callback), not served by any registry: the result of an enqueued call.
package com.bytedance.retrofit2;

/** Called on the main thread: a response (of any HTTP status), or the error when none came. */
public interface d<T> {
    void a(b_2<T> call, t<T> response);

    void a(b_2<T> call, Throwable error);
}
