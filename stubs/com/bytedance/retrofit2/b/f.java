// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.b.f, a typed input), not served by any registry: a response body read as a stream.
package com.bytedance.retrofit2.b;

import java.io.IOException;
import java.io.InputStream;

/** A response body as bytes; the reader closes the stream. */
public interface f {
    InputStream d_() throws IOException;
}
