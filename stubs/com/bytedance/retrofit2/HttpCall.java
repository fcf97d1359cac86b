// Part of the stand-in for ByteDance's Retrofit fork and TTNet (not served by any registry): one call of an API method over OkHttp, its body parsed with Gson.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.frameworks.baselib.network.http.d_2;
import com.bytedance.retrofit2.b.f;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The URL is base URL + path + query, passed through the app's request hook (common params) when
 * TTNet was initialised. A 2xx body is parsed into the method's T (a {@code b.f} gets the raw
 * bytes, streamed for a @Streaming method); other statuses give a response without a body.
 */
final class HttpCall<T> implements b_2<T> {
    private static volatile Handler mainHandler;

    private final m client;
    private final ServiceMethod method;
    private final Object[] args;

    HttpCall(m client, ServiceMethod method, Object[] args) {
        this.client = client;
        this.method = method;
        this.args = args != null ? args : new Object[0];
    }

    @Override
    public t<T> a() throws Exception {
        com.bytedance.ttnet.b.b timing = new com.bytedance.ttnet.b.b();
        Call call = newCall(timing);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            report(call, timing, e);
            throw e;
        }
        return parse(call, response, timing);
    }

    @Override
    public void a(final d<T> callback) {
        final com.bytedance.ttnet.b.b timing = new com.bytedance.ttnet.b.b();
        final Call call;
        try {
            call = newCall(timing);
        } catch (RuntimeException e) {
            deliver(callback, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                report(call, timing, e);
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                t<T> result;
                try {
                    result = parse(call, response, timing);
                } catch (Exception e) {
                    deliver(callback, null, e);
                    return;
                }
                deliver(callback, result, null);
            }
        });
    }

    private Call newCall(com.bytedance.ttnet.b.b timing) {
        HttpUrl url = method.url(client.baseUrl(), args);
        String filtered = d_2.filterUrl(url.toString());
        HttpUrl finalUrl = HttpUrl.parse(filtered);
        if (finalUrl == null) {
            throw new IllegalArgumentException("bad URL from the request hook: " + filtered);
        }
        Request request = new Request.Builder()
                .url(finalUrl)
                .method(method.httpMethod, method.body(args))
                .build();
        timing.a = finalUrl.host();
        timing.c = System.currentTimeMillis();
        return client.client().newCall(request);
    }

    @SuppressWarnings("unchecked")
    private t<T> parse(Call call, Response response, com.bytedance.ttnet.b.b timing) throws IOException {
        timing.d = System.currentTimeMillis();
        String url = response.request().url().toString();
        ResponseBody body = response.body();
        int code = response.code();
        if (code < 200 || code >= 300) {
            String text = null;
            try {
                if (body != null) {
                    text = body.string();
                    if (text.length() > 500) {
                        text = text.substring(0, 500);
                    }
                }
            } finally {
                response.close();
            }
            finish(timing);
            report(call, timing, new IOException("HTTP " + code + " " + response.message()));
            return new t<T>(code, response.message(), url, null, text);
        }
        Object value;
        if (method.responseType == f.class) {
            value = method.streaming ? stream(body) : bytes(body);
        } else {
            try {
                if (method.responseType == Void.class || body == null || code == 204 || code == 205) {
                    value = null;
                } else {
                    value = client.gson().fromJson(body.charStream(), method.responseType);
                }
            } catch (RuntimeException e) {
                report(call, timing, e);
                throw new IOException("cannot parse the body of " + url + " as " + method.responseType, e);
            } finally {
                response.close();
            }
        }
        finish(timing);
        report(call, timing, null);
        return new t<T>(code, response.message(), url, (T) value, null);
    }

    private static f stream(final ResponseBody body) {
        return new f() {
            @Override
            public InputStream d_() {
                return body.byteStream();
            }
        };
    }

    private static f bytes(ResponseBody body) throws IOException {
        final byte[] data = body.bytes();
        return new f() {
            @Override
            public InputStream d_() {
                return new ByteArrayInputStream(data);
            }
        };
    }

    private static void finish(com.bytedance.ttnet.b.b timing) {
        timing.e = System.currentTimeMillis();
        timing.f = timing.e;
        timing.p = timing.f - timing.c;
    }

    private void report(Call call, com.bytedance.ttnet.b.b timing, Throwable error) {
        if (timing.f == 0) {
            finish(timing);
        }
        d_2.monitor(timing.p, timing.c, call.request().url().toString(), method.path, timing, error);
    }

    private void deliver(final d<T> callback, final t<T> response, final Throwable error) {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (HttpCall.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                handler = mainHandler;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.a(HttpCall.this, error);
                } else {
                    callback.a(HttpCall.this, response);
                }
            }
        });
    }
}
