// Stand-in for ByteDance's collection helper (com.bytedance.common.utility.f), not served by any registry: null-or-empty check.
package com.bytedance.common.utility;

import java.util.Collection;

public final class f {
    private f() {
    }

    /** True when the collection is null or holds no element. */
    public static boolean a(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
