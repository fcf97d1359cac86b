// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.t, the response), not served by any registry: status and parsed body of one HTTP response.
package com.bytedance.retrofit2;

/** A response: its body is parsed only for a 2xx status; otherwise e() is null. */
public final class t<T> {
    private final int code;
    private final String message;
    private final String url;
    private final T body;
    private final String errorBody;

    t(int code, String message, String url, T body, String errorBody) {
        this.code = code;
        this.message = message;
        this.url = url;
        this.body = body;
        this.errorBody = errorBody;
    }

    /** True for a 2xx status. */
    public boolean d() {
        return code >= 200 && code < 300;
    }

    /** The parsed body (null for a non-2xx status or an empty body). */
    public T e() {
        return body;
    }

    /** The HTTP status code. */
    public int b() {
        return code;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", url=" + url
                + (errorBody != null ? ", body=" + errorBody : "") + "}";
    }
}
