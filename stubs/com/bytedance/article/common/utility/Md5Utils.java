// Stand-in for ByteDance's Md5Utils (com.bytedance.article.common.utility.Md5Utils), not served by any registry: md5 of a file via java.security.MessageDigest.
package com.bytedance.article.common.utility;

import java.io.File;

public final class Md5Utils {
    private Md5Utils() {
    }

    /** Lower-case hex md5 of the file, or null when it is missing or unreadable. */
    public static String getFileMd5(File file) {
        return com.bytedance.common.utility.c_2.a(file);
    }
}
