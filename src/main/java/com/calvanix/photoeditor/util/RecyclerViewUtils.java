/*
 * Reports how far a RecyclerView has scrolled vertically, as a fraction of its scrollable range.
 */
package com.calvanix.photoeditor.util;

import android.support.v7.widget.RecyclerView;

public final class RecyclerViewUtils {

    /**
     * 返回垂直方向上recyclerview滚动的scrollProgress(可滚动范围=距离顶部长度+距离底部长度)
     */
    public static float getScrollProgress(RecyclerView recyclerView) {
        final int scrollOffset = recyclerView.computeVerticalScrollOffset();  //距离顶部的长度
        final int viewportHeight = recyclerView.computeVerticalScrollExtent(); //view的高度
        final int scrollableRange = recyclerView.computeVerticalScrollRange() - viewportHeight;
        if (scrollableRange <= 0) {
            return 0.f;
        }
        // Example: a range of 2000 and an extent of 500 leave 1500 to scroll, so an offset of 750
        // gives 0.5.
        return 1.f * scrollOffset / scrollableRange;
    }

}
