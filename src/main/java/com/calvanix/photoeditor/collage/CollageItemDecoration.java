/*
 * Adds horizontal gaps around each item in the template strip. Every item gets spacing on both
 * sides; the first item gets four times that on its left and the last item twice that on its
 * right.
 */
package com.calvanix.photoeditor.collage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.utility.e;

public class CollageItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;
    public CollageItemDecoration(Context context) {

        if (context != null) {
            // The spacing comes from e.b with 5 when a context exists, otherwise it is a fixed 10.
            spacing = (int) e.b(context, 5);
        } else {
            spacing = 10;
        }
    }
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //在这里控制item 距离父布局的距离，left,right,bottom,top
        outRect.left = spacing;
        outRect.right = spacing;

        // The first item gets a wider left margin, the last one a wider right margin
        int position = parent.getChildAdapterPosition(view);
        // With spacing 10, the first item gets a left gap of 40 and the last a right gap of 20. A
        // single item gets both.
        if (position == 0) {
            outRect.left = spacing * 4;
        }
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing * 2;
        }
    }
}
