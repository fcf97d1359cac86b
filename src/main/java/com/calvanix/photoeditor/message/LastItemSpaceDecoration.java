/*
 * Item decoration that zeroes the horizontal offsets of every row and adds equal top and bottom
 * space only around the adapter's last item.
 */
package com.calvanix.photoeditor.message;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.utility.e;

/**
 * Adds vertical spacing above and below the last item of the list.
 */
public class LastItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private int sidePadding = 0;
    private int bottomSpacing = 0;

    public LastItemSpaceDecoration(Context context) {
        if (context != null) {

            this.sidePadding = (int) e.b(context, 0.0f);
            // The spacing is computed from the context by the helper with 10.0f. Without a context
            // a fixed 20 pixels is used.
            this.bottomSpacing = (int) e.b(context, 10.0f);
        } else {
            sidePadding = 0;
            this.bottomSpacing = 20;
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = 0;
        outRect.right = 0;

        // Only the row whose adapter position equals itemCount - 1 gets spacing. For example, with
        // 15 items only position 14 does, and every other row keeps the offsets set by super.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.top = bottomSpacing;
            outRect.bottom = bottomSpacing;
        }
    }
}
