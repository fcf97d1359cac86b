// Stand-in for ByteDance's TTNet request timing (com.bytedance.ttnet.b.b), not served by any registry: the times of one call as the stand-in client measures them.
package com.bytedance.ttnet.b;

/**
 * The stand-in client fills a (host), c (request start), d (response back), e (response read),
 * f (request end, all epoch ms) and p (total ms); the other fields stay at their defaults.
 */
public class b {
    public String a;
    public Object b;
    public long c;
    public long d;
    public long e;
    public long f;
    public int g;
    public long h;
    public long i;
    public long j;
    public long k;
    public long m;
    public boolean n;
    public long o;
    public long p;
    public long q;
    public long r;
    public String t;
    public boolean u;
}
