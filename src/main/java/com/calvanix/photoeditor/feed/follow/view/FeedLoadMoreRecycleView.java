package com.calvanix.photoeditor.feed.follow.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The follow feed's list; LoadMoreFrameLayout watches its scrolling to ask for the next page.
 */
public class FeedLoadMoreRecycleView extends RecyclerView {

    public FeedLoadMoreRecycleView(Context context) {
        super(context);
    }

    public FeedLoadMoreRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedLoadMoreRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
