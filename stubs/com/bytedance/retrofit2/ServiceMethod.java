// Part of the stand-in for ByteDance's Retrofit fork (not served by any registry): reads one API method's http annotations and builds its requests.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.b.g;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Streaming;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

final class ServiceMethod {
    private static final int QUERY = 1;
    private static final int FIELD = 2;
    private static final int BODY = 3;

    final String httpMethod;
    final String path;
    final boolean formEncoded;
    final boolean streaming;
    /** The T of the method's {@code b_2<T>}. */
    final Type responseType;
    private final int[] kinds;
    private final String[] names;

    ServiceMethod(Method method) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if ((get == null) == (post == null)) {
            throw new IllegalArgumentException(method + ": needs exactly one of @GET and @POST");
        }
        httpMethod = get != null ? "GET" : "POST";
        path = get != null ? get.a() : post.a();
        formEncoded = method.isAnnotationPresent(FormUrlEncoded.class);
        streaming = method.isAnnotationPresent(Streaming.class);

        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != b_2.class) {
            throw new IllegalArgumentException(method + ": must return b_2<T>");
        }
        responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];

        Annotation[][] annotations = method.getParameterAnnotations();
        kinds = new int[annotations.length];
        names = new String[annotations.length];
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query) {
                    kinds[i] = QUERY;
                    names[i] = ((Query) annotation).a();
                } else if (annotation instanceof Field) {
                    kinds[i] = FIELD;
                    names[i] = ((Field) annotation).a();
                } else if (annotation instanceof Body) {
                    kinds[i] = BODY;
                }
            }
            if (kinds[i] == 0) {
                throw new IllegalArgumentException(method + ": parameter " + i + " has no http annotation");
            }
            if (kinds[i] == FIELD && !formEncoded) {
                throw new IllegalArgumentException(method + ": @Field needs @FormUrlEncoded");
            }
        }
    }

    /** The request URL for these arguments: base URL + path, then the query parameters. */
    HttpUrl url(String baseUrl, Object[] args) {
        HttpUrl url = HttpUrl.parse(baseUrl + path);
        if (url == null) {
            throw new IllegalArgumentException("bad URL " + baseUrl + path);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == QUERY) {
                for (String value : values(args[i])) {
                    builder.addQueryParameter(names[i], value);
                }
            }
        }
        return builder.build();
    }

    /** The request body for these arguments; null for a GET. */
    RequestBody body(Object[] args) {
        if ("GET".equals(httpMethod)) {
            return null;
        }
        if (formEncoded) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < kinds.length; i++) {
                if (kinds[i] == FIELD) {
                    for (String value : values(args[i])) {
                        form.add(names[i], value);
                    }
                }
            }
            return form.build();
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == BODY && args[i] != null) {
                return typedBody((g) args[i]);
            }
        }
        return RequestBody.create(null, new byte[0]);
    }

    /** A null argument gives no value; each element of an Iterable gives one. */
    private static Iterable<String> values(Object arg) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (arg instanceof Iterable) {
            for (Object item : (Iterable<?>) arg) {
                if (item != null) {
                    out.add(String.valueOf(item));
                }
            }
        } else if (arg != null) {
            out.add(String.valueOf(arg));
        }
        return out;
    }

    private static RequestBody typedBody(final g body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.a() == null ? null : MediaType.parse(body.a());
            }

            @Override
            public long contentLength() {
                return body.b();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.a(sink.outputStream());
            }
        };
    }
}
