// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.m, the client), not served by any registry: implements API interfaces over OkHttp and Gson.
package com.bytedance.retrofit2;

import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * A client for one base URL. Each method of an API interface (annotated with the http
 * annotations of {@code com.bytedance.retrofit2.http}, returning {@code b_2<T>}) becomes a call
 * whose path is appended to the base URL as it stands (so a base URL may carry a path of its own).
 * All clients share one cookie store.
 */
public final class m {
    private final String baseUrl;
    private final Gson gson;
    private final OkHttpClient.Builder builder;
    private volatile OkHttpClient client;
    private final Map<Method, ServiceMethod> methods = new ConcurrentHashMap<Method, ServiceMethod>();

    public m(String baseUrl, Gson gson) {
        if (baseUrl == null) {
            throw new NullPointerException("baseUrl");
        }
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.gson = gson;
        this.builder = new OkHttpClient.Builder().cookieJar(SharedCookieJar.INSTANCE);
    }

    /** The builder of the HTTP client, for set-up steps before the first call. */
    public OkHttpClient.Builder a() {
        return builder;
    }

    /** The implementation of the API interface service. */
    @SuppressWarnings("unchecked")
    public <T> T a(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException(service + " is not an interface");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            if ("equals".equals(method.getName())) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(proxy);
                            }
                            return service.getName() + "@" + baseUrl;
                        }
                        ServiceMethod serviceMethod = methods.get(method);
                        if (serviceMethod == null) {
                            serviceMethod = new ServiceMethod(method);
                            methods.put(method, serviceMethod);
                        }
                        return new HttpCall<Object>(m.this, serviceMethod, args);
                    }
                });
    }

    String baseUrl() {
        return baseUrl;
    }

    Gson gson() {
        return gson;
    }

    OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (this) {
                if (client == null) {
                    client = builder.build();
                }
                c = client;
            }
        }
        return c;
    }
}
