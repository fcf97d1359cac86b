package com.calvanix.photoeditor.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of a list whose last row is a load-more footer; the footer's state is
 * a {@link LoadMoreState} shared between the screen and the list's adapter.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * What the load-more footer shows: nothing, a spinner, a "load more" button, an
     * "all loaded" note, or the failed state.
     */
    public static class LoadMoreState {
        public static final int HIDDEN = 0;
        public static final int LOADING = 1;
        public static final int LOAD_MORE = 2;
        public static final int ALL_LOADED = 3;
        public static final int ERROR = 4;

        public int state = HIDDEN;
    }
}
