// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.Query), not served by any registry: the argument goes into the URL's query as a (a null argument is left out).
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    String a();
}
