// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.http.Field), not served by any registry: the argument is a form field named a (a null is left out; each element of an Iterable is its own field).
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    String a();
}
