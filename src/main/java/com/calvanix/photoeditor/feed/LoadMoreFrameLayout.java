package com.calvanix.photoeditor.feed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;

/**
 * Wraps a pull-to-refresh list and asks for the next page when the list is scrolled to its end. A
 * footer at the bottom tells the state: loading, failed (tap to try again) or no more pages.
 */
public class LoadMoreFrameLayout extends FrameLayout {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    private TextView footer;

    private boolean loading;
    private boolean noMore;
    private boolean failed;

    public LoadMoreFrameLayout(Context context) {
        super(context);
    }

    public LoadMoreFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts watching the list; the refresh layout is consulted so no page is asked for during a
     * refresh.
     */
    public void attach(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        if (footer == null) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            footer.setTextColor(0xFF999999);
            int padding = (int) e.b(getContext(), 12);
            footer.setPadding(padding, padding, padding, padding);
            footer.setVisibility(View.GONE);
            footer.setOnClickListener(v -> {
                if (failed) {
                    startLoadMore();
                }
            });
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && isAtEnd()) {
                    startLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Paging starts over: the next scroll to the end asks for a page again. */
    public void resetLoadMore() {
        loading = false;
        noMore = false;
        failed = false;
        hideFooter();
    }

    /** The page did not come; the footer offers to try again. */
    public void loadMoreFailed() {
        loading = false;
        failed = true;
        showFooter(R.string.click_load_more);
    }

    /** The page came; the list shows it. */
    public void finishLoadMore() {
        loading = false;
        failed = false;
        hideFooter();
    }

    /** There are no more pages; no further page is asked for until resetLoadMore. */
    public void showNoMore() {
        loading = false;
        failed = false;
        noMore = true;
        showFooter(R.string.all_data_load_complete);
    }

    private void startLoadMore() {
        if (loading || noMore || loadMoreListener == null) {
            return;
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return;
        }
        loading = true;
        failed = false;
        showFooter(R.string.loading);
        loadMoreListener.onLoadMore();
    }

    private boolean isAtEnd() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return last >= count - 1;
    }

    private void showFooter(int textRes) {
        if (footer != null) {
            footer.setText(textRes);
            footer.setVisibility(View.VISIBLE);
            footer.bringToFront();
        }
    }

    private void hideFooter() {
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }
}
