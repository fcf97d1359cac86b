/*
 * Shows one paged message list inside a swipe-to-refresh container, with a full-screen state view
 * on top for the loading, empty and network-error states. onViewCreated wires the adapter and
 * listeners and then makes the first refresh call. refresh and loadMore both go through the
 * subclass's fetchMessages and write into the shared messages list, the footer state in
 * loadMoreState and the running request in loading. Only one request is tracked at a time: refresh
 * cancels whatever is running, while loadMore does nothing while a request is running.
 * onDestroyView drops the running request, the retry subscription and anything posted to handler.
 */
package com.calvanix.photoeditor.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.view.LoadingStateView;
import com.calvanix.photoeditor.view.SwipeRefreshView;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * One tab of the message list: a pull-to-refresh list of messages, paged by the subclass's
 * fetchMessages (null when there are no more pages), with a load-more footer. The first page is
 * asked for when the view is made; pulling down starts again from the first page. The tab's title
 * is the "title" argument.
 */
public abstract class BaseMessageFragment extends Fragment {

    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete tab rather than this
     * base class.
     */
    protected final String TAG = getClass().getSimpleName();

    protected BaseMessageAdapter adapter;
    /**
     * The list initAdapter hands to the adapter; refresh and loadMore change it in place and then
     * notify the adapter.
     */
    protected List<Msg> messages = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected MessageRepository repository = new MessageRepository();
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Footer state shared with the adapter through setLoadMoreState; a change shows only after
     * notifyDataSetChanged.
     */
    protected SwipeRefreshView.LoadMoreState loadMoreState = new SwipeRefreshView.LoadMoreState();

    private SwipeRefreshView refreshView;
    private LoadingStateView stateView;
    private Subscription loading;
    /**
     * Subscribed to the state view's retry taps in onViewCreated and unsubscribed in
     * onDestroyView.
     */
    private Subscription retrySubscription;

    /** Makes the adapter, gives it {@link #messages} and sets it on {@link #mRecyclerView}. */
    protected abstract void initAdapter();

    /** The next page, or null when the last page was already fetched. */
    protected abstract Observable<List<Msg>> fetchMessages();

    /**
     * Read after each page arrives to choose the footer state: ALL_LOADED when true, LOAD_MORE
     * otherwise.
     */
    abstract boolean isLastPage();

    public String getTitle() {
        Bundle args = getArguments();
        // Empty string when the fragment has no arguments or no title; MessageActivity sets the
        // title through its tab helper.
        return args != null ? args.getString("title", "") : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        refreshView = new SwipeRefreshView(inflater.getContext());
        mRecyclerView = new RecyclerView(inflater.getContext());
        refreshView.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(refreshView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stateView = new LoadingStateView(inflater.getContext());
        stateView.setVisibility(View.GONE);
        // Added after the refresh view, so the FrameLayout draws it on top and it covers the list
        // while it is visible.
        root.addView(stateView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new LastItemSpaceDecoration(getContext()));
        // Must run before the next line, since initAdapter is what assigns adapter.
        initAdapter();
        adapter.setLoadMoreState(loadMoreState);

        stateView.setup(getContext(), R.color.grey_999, 0, R.drawable.img_empty_gray,
                R.string.ugc_network_unavailable, R.drawable.img_nointernet_gray, R.drawable.loading);
        // A retry shows the spinner again and starts over from the first page.
        retrySubscription = stateView.retryClicks.subscribe(v -> {
            stateView.showLoading();
            refresh();
        });
        refreshView.setOnRefreshListener(this::refresh);

        // The state view covers the list with a spinner until the first page answers.
        stateView.setVisibility(View.VISIBLE);
        stateView.showLoading();
        refresh();
    }

    /** Starts again from the first page. */
    protected void refresh() {
        // Any running request, including a load-more, is dropped, so its late answer cannot append
        // to or overwrite the fresh first page.
        cancelLoading();
        repository = new MessageRepository();
        Observable<List<Msg>> call = fetchMessages();
        // No call means there is nothing to fetch; only the pull-to-refresh spinner is stopped.
        if (call == null) {
            refreshView.setRefreshing(false);
            return;
        }
        loading = call.subscribe(list -> {
            loading = null;
            refreshView.setRefreshing(false);
            // A null list counts as a failed load and is handled the same way as an error.
            if (list == null) {
                showFirstPageError();
                return;
            }
            // The first page replaces everything shown rather than being merged into it.
            messages.clear();
            messages.addAll(list);
            loadMoreState.state = isLastPage() ? SwipeRefreshView.LoadMoreState.ALL_LOADED
                    : SwipeRefreshView.LoadMoreState.LOAD_MORE;
            adapter.notifyDataSetChanged();
            if (messages.isEmpty()) {
                stateView.setVisibility(View.VISIBLE);
                stateView.showEmpty();
            } else {
                stateView.hide();
            }
        }, throwable -> {
            loading = null;
            g.a(TAG, "refresh failed", throwable);
            refreshView.setRefreshing(false);
            showFirstPageError();
        });
    }

    /** Asks for the next page and appends it; the footer shows how that went. */
    protected void loadMore() {
        // Skips while any request is running, so a refresh in progress or a second footer tap
        // cannot start a parallel page load.
        if (loading != null) {
            return;
        }
        Observable<List<Msg>> call = fetchMessages();
        // Null here means the last page was already fetched, so the footer switches to all loaded
        // without making a request.
        if (call == null) {
            loadMoreState.state = SwipeRefreshView.LoadMoreState.ALL_LOADED;
            adapter.notifyDataSetChanged();
            return;
        }
        // The footer shows its loading state while the page is fetched.
        loadMoreState.state = SwipeRefreshView.LoadMoreState.LOADING;
        adapter.notifyDataSetChanged();
        loading = call.subscribe(list -> {
            loading = null;
            if (list == null) {
                // A null page leaves the list unchanged and puts the footer into its error state.
                loadMoreState.state = SwipeRefreshView.LoadMoreState.ERROR;
            } else {
                for (Msg msg : list) {
                    // Messages already listed (by Msg.equals) are skipped, so a page that overlaps
                    // the previous one shows no duplicates.
                    if (!messages.contains(msg)) {
                        messages.add(msg);
                    }
                }
                loadMoreState.state = isLastPage() ? SwipeRefreshView.LoadMoreState.ALL_LOADED
                        : SwipeRefreshView.LoadMoreState.LOAD_MORE;
            }
            adapter.notifyDataSetChanged();
        }, throwable -> {
            loading = null;
            g.a(TAG, "load more failed", throwable);
            loadMoreState.state = SwipeRefreshView.LoadMoreState.ERROR;
            adapter.notifyDataSetChanged();
        });
    }

    /** With messages on screen they stay; otherwise the empty or network-error state shows. */
    private void showFirstPageError() {
        if (!messages.isEmpty()) {
            return;
        }
        stateView.setVisibility(View.VISIBLE);
        // When the network is up, a failed or empty load shows the empty state; when it is down,
        // the network error shows.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            stateView.showEmpty();
        } else {
            stateView.showNetworkError();
        }
    }

    private void cancelLoading() {
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
    }

    @Override
    public void onDestroyView() {
        cancelLoading();
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
            retrySubscription = null;
        }
        // Removes everything posted to handler, so none of it runs against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
