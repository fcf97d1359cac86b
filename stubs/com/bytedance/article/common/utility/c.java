// Stand-in for ByteDance's article collection helper (com.bytedance.article.common.utility.c), not served by any registry: null-or-empty check.
package com.bytedance.article.common.utility;

import java.util.Collection;

public final class c {
    private c() {
    }

    /** True when the collection is null or holds no element. */
    public static boolean a(Collection<?> items) {
        return items == null || items.isEmpty();
    }
}
