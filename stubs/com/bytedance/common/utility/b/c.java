// Stand-in for ByteDance's named worker thread (com.bytedance.common.utility.b.c), not served by any registry: a java.lang.Thread with a name; callers override run() and call start().
package com.bytedance.common.utility.b;

public class c extends Thread {
    public c(String name) {
        super(name);
    }
}
