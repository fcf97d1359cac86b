/*
 * Spaces out RecyclerView items by giving each one left and right offsets and a top offset, with a
 * bottom gap added only after the last item.
 */
package com.calvanix.photoeditor.effectStore;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.utility.e;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    /**
     * With a context, the spacing comes from e.b applied to 16 and 20. Without one, it falls back
     * to fixed pixel values of 32 and 40.
     */
    public SpacingItemDecoration(Context context) {
        if(context != null){
            horizontalSpacing = (int) e.b(context,16);
            verticalSpacing = (int) e.b(context,20);
        }else{
            horizontalSpacing = 32;
            verticalSpacing = 40;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.top = verticalSpacing;
        outRect.bottom = 0;
        // A view already removed from the adapter gives RecyclerView.NO_POSITION (-1), so it
        // matches neither branch and keeps the defaults above.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = horizontalSpacing;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = verticalSpacing;
        }
    }

}
