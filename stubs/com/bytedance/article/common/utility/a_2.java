// Stand-in for ByteDance's article digest helper (com.bytedance.article.common.utility.a_2), not served by any registry: md5 of a file via java.security.MessageDigest.
package com.bytedance.article.common.utility;

import java.io.File;

public final class a_2 {
    private a_2() {
    }

    /** Lower-case hex md5 of the file, or "" when it is missing or unreadable (callers compare it with equals). */
    public static String a(File file) {
        String md5 = com.bytedance.common.utility.c_2.a(file);
        return md5 == null ? "" : md5;
    }
}
