// Stand-in for ByteDance's Retrofit fork (com.bytedance.retrofit2.b.e, a typed file), not served by any registry: a file sent as a body or multipart part.
package com.bytedance.retrofit2.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A file with its MIME type; it is read when the request is written. */
public class e implements g {
    private final String mimeType;
    private final File file;

    public e(String mimeType, File file) {
        if (mimeType == null || file == null) {
            throw new NullPointerException("mimeType and file are required");
        }
        this.mimeType = mimeType;
        this.file = file;
    }

    @Override
    public String c() {
        return file.getName();
    }

    @Override
    public String a() {
        return mimeType;
    }

    @Override
    public long b() {
        return file.length();
    }

    @Override
    public void a(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
