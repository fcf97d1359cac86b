// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.Streaming), not served by any registry: the response body is handed over as a stream, not read into memory first.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Streaming {
}
