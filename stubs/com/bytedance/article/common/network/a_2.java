// Stand-in for ByteDance's default network client (com.bytedance.article.common.network.a_2), not served by any registry: a marker the app registers; the stand-in utilities do their own HTTP.
package com.bytedance.article.common.network;

/** Registered with com.bytedance.common.utility.h at start; it carries no behaviour of its own. */
public class a_2 {
}
