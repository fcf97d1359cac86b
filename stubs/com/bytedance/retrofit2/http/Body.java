// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.Body), not served by any registry: the argument (a com.bytedance.retrofit2.b.g) is the request body.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
}
