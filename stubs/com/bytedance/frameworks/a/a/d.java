// Stand-in for ByteDance's service manager (com.bytedance.frameworks.a.a.d), not served by any registry: no service is registered, so every look-up finds none.
package com.bytedance.frameworks.a.a;

public class d {
    /** The registered implementation of service; none is registered in the stand-in, so null. */
    public static <T> T a(Class<T> service) {
        return null;
    }
}
