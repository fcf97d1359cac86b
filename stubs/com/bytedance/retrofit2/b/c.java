// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.b.c, a multipart typed output), not served by any registry: a multipart/form-data body built from named parts.
package com.bytedance.retrofit2.b;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body. Parts are added with {@link #a(String, g)}; a body with no part is
 * just the closing boundary.
 */
public class c implements g {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String boundary = UUID.randomUUID().toString();
    private final List<byte[]> headers = new ArrayList<byte[]>();
    private final List<g> bodies = new ArrayList<g>();

    /** Adds the part name with its body (its file name and MIME type go into the part's headers). */
    public void a(String name, g body) {
        if (name == null || body == null) {
            throw new NullPointerException("part name and body are required");
        }
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (body.c() != null) {
            head.append("; filename=\"").append(body.c()).append('"');
        }
        head.append("\r\nContent-Type: ").append(body.a()).append("\r\n");
        if (body.b() >= 0) {
            head.append("Content-Length: ").append(body.b()).append("\r\n");
        }
        head.append("\r\n");
        headers.add(head.toString().getBytes(UTF_8));
        bodies.add(body);
    }

    @Override
    public String c() {
        return null;
    }

    @Override
    public String a() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** The exact length when every part knows its own, else -1. */
    @Override
    public long b() {
        long total = closing().length;
        for (int i = 0; i < bodies.size(); i++) {
            long length = bodies.get(i).b();
            if (length < 0) {
                return -1;
            }
            total += headers.get(i).length + length + 2;
        }
        return total;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            out.write(headers.get(i));
            bodies.get(i).a(out);
            out.write(new byte[]{'\r', '\n'});
        }
        out.write(closing());
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(UTF_8);
    }
}
