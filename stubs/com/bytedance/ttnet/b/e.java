// Stand-in for ByteDance's TTNet request context (com.bytedance.ttnet.b.e), not served by any registry: the retry indexes of a call (the stand-in never retries).
package com.bytedance.ttnet.b;

public class e {
    /** HTTP retry index. */
    public int f;
    /** Host-switch index. */
    public int g;
}
