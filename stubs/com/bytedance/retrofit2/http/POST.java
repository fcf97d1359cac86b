// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.POST), not served by any registry: an HTTP POST to the path a, relative to the client's base URL.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String a();
}
