// Stand-in for ByteDance's APM monitor version-info callback (not served by any registry): the
// version values the app hands to the monitor stand-in.
package com.bytedance.article.common.b;

/** Version name, version code, update version code, manifest version code. */
public interface a_2 {
    String a();

    int b();

    int c();

    int d();
}
