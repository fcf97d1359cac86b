// Stand-in for ByteDance's CollectionUtils (com.bytedance.common.utility.CollectionUtils), not served by any registry: null-or-empty check.
package com.bytedance.common.utility;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
