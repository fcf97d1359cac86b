/*
 * Sets the spacing around each style icon: a small inset on both sides, a wider left inset on the
 * first item and a doubled right inset on the last. Sizes are converted from dp with dip2Px when a
 * context is available.
 */
package com.calvanix.photoeditor.faceChange;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.utility.ToastUtils2;

public class FaceChangeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing = 0;
    private int firstItemOffset = 0;

    public FaceChangeSpacingDecoration(Context context){
        if(context != null){
            edgeSpacing = (int) ToastUtils2.dip2Px(context,2);
            firstItemOffset = (int) ToastUtils2.dip2Px(context,10);
        }else{
            // Without a context, fixed pixel values are used, equal to 2dp and 10dp at 2x density.
            edgeSpacing = 4;
            firstItemOffset = 20;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = edgeSpacing;
        outRect.right = edgeSpacing;

        // e.g. with 5 items at 3x density, item 0 gets left 30px and right 6px, middle items get
        // 6px on each side, and item 4 gets left 6px and right 12px.
        int index = parent.getChildAdapterPosition(view);
        if (index == 0) {
            outRect.left = firstItemOffset;
        }
        if (index == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing*2;
        }

    }
}
