// Stand-in for ByteDance's TTNet RetrofitUtils (com.bytedance.ttnet.utils.RetrofitUtils), not served by any registry: builds clients of the stand-in Retrofit fork.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.m;
import com.bytedance.ttnet.c.a_2;
import com.google.gson.Gson;

public class RetrofitUtils {

    /** A client for baseUrl, set up by config (when given); gson null means a plain Gson. */
    public static m b(String baseUrl, a_2 config, Gson gson) {
        m client = new m(baseUrl, gson != null ? gson : new Gson());
        if (config != null) {
            config.a(client);
        }
        return client;
    }

    /** The implementation of the API interface service over client. */
    public static <T> T a(m client, Class<T> service) {
        return client.a(service);
    }
}
