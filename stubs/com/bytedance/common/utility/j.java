// Stand-in for ByteDance's string helper (com.bytedance.common.utility.j), not served by any registry: null-or-empty check.
package com.bytedance.common.utility;

public final class j {
    private j() {
    }

    /** True when s is null or has no characters. */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
