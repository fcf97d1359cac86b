// Stand-in for ByteDance's network-client holder (com.bytedance.common.utility.h), not served by any registry: keeps the app's default network client.
package com.bytedance.common.utility;

/**
 * Holds the process-wide default network client the application registers at start-up. The
 * client's type belongs to another package, so it is kept as an Object.
 */
public final class h {
    private static volatile Object client;

    private h() {
    }

    public static void a(Object networkClient) {
        client = networkClient;
    }
}
