// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.b.g, a typed output), not served by any registry: a request body that writes itself.
package com.bytedance.retrofit2.b;

import java.io.IOException;
import java.io.OutputStream;

/** A request body: its file name, MIME type, length in bytes (-1 when unknown) and its bytes. */
public interface g {
    /** The file name, or null. */
    String c();

    /** The MIME type. */
    String a();

    /** The length in bytes, or -1 when unknown. */
    long b();

    void a(OutputStream out) throws IOException;
}
