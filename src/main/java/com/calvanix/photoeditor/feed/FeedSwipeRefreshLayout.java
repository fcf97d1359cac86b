package com.calvanix.photoeditor.feed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the feed lists; LoadMoreFrameLayout pairs it with the list's
 * load-more footer.
 */
public class FeedSwipeRefreshLayout extends SwipeRefreshLayout {

    public FeedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FeedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
