// Stand-in for ByteDance's TTNet client config (com.bytedance.ttnet.c.a_2), not served by any registry: the step that sets up each new client.
package com.bytedance.ttnet.c;

import com.bytedance.retrofit2.m;

import java.util.concurrent.TimeUnit;

/** Set-up of a client before its first call; subclasses add their own steps after this one. */
public class a_2 {
    /** The base step: 15 s connect, read and write timeouts. */
    public void a(m client) {
        client.a().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
    }
}
