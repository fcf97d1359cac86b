// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.FormUrlEncoded), not served by any registry: the request body is an application/x-www-form-urlencoded form of the @Field arguments.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormUrlEncoded {
}
