// Stand-in for ByteDance's push SDK settings (not served by any registry): keeps the two switches
// the app sets; no push service exists behind them.
package com.ss.android.pushmanager;

public class e {
    private static final e INSTANCE = new e();

    private volatile boolean switchA;
    private volatile boolean switchB;

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public void a(boolean enabled) {
        switchA = enabled;
    }

    public void b(boolean enabled) {
        switchB = enabled;
    }
}
