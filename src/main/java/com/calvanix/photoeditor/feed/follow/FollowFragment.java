/*
 * Shows the follow feed in a two-column grid with pull-to-refresh and load-more, fetching pages
 * through FollowFeedLoader. The first load waits until the page-event bus emits 5 while a user is
 * logged in, or until the logged-in user id changes; hasRefreshed limits the bus path to one load
 * per user. refreshData replaces the adapter contents with page one, and loadMore appends pages
 * until the loader reports no more. Subscriptions from view setup and requests go into one list
 * that is unsubscribed when the view is destroyed.
 */
package com.calvanix.photoeditor.feed.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.f;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.feed.FeedSwipeRefreshLayout;
import com.calvanix.photoeditor.feed.LoadMoreFrameLayout;
import com.calvanix.photoeditor.feed.detail.bus.FeedBus;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.model.ugc.FeedDetailItem;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.calvanix.photoeditor.view.LoadingStateView;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * follow 主界面
 */
public class FollowFragment extends Fragment {
    private static final String TAG = FollowFragment.class.getSimpleName();
    private GridLayoutManager layoutManager = null;
    private FeedAdapter feedAdapter = null;
    private FollowFeedLoader feedLoader;
    private PublishSubject<Integer> eventSubject;
    @BindView(R.id.swipe_layout) FeedSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view) FeedLoadMoreRecycleView mRecyclerView;
    @BindView(R.id.load_more_layout) LoadMoreFrameLayout mLoadMoreLayout;
    @BindView(R.id.loading_view) LoadingStateView mStateView;
    /**
     * Stays -1 until onViewCreated reads the real id, then is compared with each id emission to
     * detect an account change.
     */
    private long currentUserId = -1;
    private boolean hasRefreshed = false;

    @BindDimen(R.dimen.follow_feed_line)
    int spacing;

    /**
     * Collected here and unsubscribed in onDestroyView.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g.c(TAG, "onCreate.......");
        // Layout manager, adapter and loader are created here rather than in onCreateView, so they
        // and the loaded feed survive the view being destroyed and recreated.
        layoutManager = new GridLayoutManager(getContext(), 2);
        feedAdapter = new FeedAdapter(getContext());
        feedLoader = new FollowFeedLoader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        g.c(TAG, "onCreateView.......");
        View view = inflater.inflate(R.layout.fragment_follow_feed, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStateView.setup(getContext(), R.color.white_alpha_40, R.string.follow_data_empty, R.drawable.empty_data,
                R.string.ugc_network_unavailable, R.drawable.img_nointernet_white, R.drawable.ugc_loading);
        // A retry press switches to the loading state first, then asks for page one again.
        Subscription retrySubscription = mStateView.retryClicks.subscribe((Void v) -> {
            mStateView.showLoading();
            refreshData();
        });
        subscriptions.add(retrySubscription);
        eventSubject = FeedBus.pageEvents(getContext());
        g.c(TAG, "onViewCreated.......");
        mLoadMoreLayout.attach(mRefreshLayout, mRecyclerView);
        mRecyclerView.setAdapter(feedAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new FeedAdapter.SpacingItemDecoration(spacing));
        mRefreshLayout.setOnRefreshListener(() -> refreshData());
        mLoadMoreLayout.setLoadMoreListener(() -> loadMore());
        feedAdapter.setOnItemClickListener(new FeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int pos, final List<FeedDetailItem> data) {
                g.e(TAG, "onItemClick...pos = " + pos + ", mData = " + data);
            }
        });
        Subscription pageEventSubscription = eventSubject.subscribe((Integer integer) -> {
            // Only the value 5 is handled. A logged-out user is sent to SSOActivity instead of
            // loading; a logged-in user triggers one refresh until hasRefreshed is reset, and the
            // current user is republished on every such event.
            if (integer == 5) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    SSOActivity.start(getContext());
                } else {
                    if (!hasRefreshed) {
                        hasRefreshed = true;
                        mStateView.showLoading();
                        refreshData();
                    }
                    FeedBus.userChanges(getContext()).onNext(AccountManager.getInstance().getUser());
                }
            }
        });
        subscriptions.add(pageEventSubscription);
        // Read before subscribing so that an emission of the same id leaves the feed alone; the
        // Long is unboxed for the comparison.
        currentUserId = AccountManager.getInstance().getUserId();
        Subscription userIdSubscription = AccountManager.getInstance().getUserIdObservable().subscribe((Long userId) -> {
            if (currentUserId != userId) {
                feedAdapter.clear();
                currentUserId = userId;
                // Resetting hasRefreshed means the next page event with value 5 refreshes again,
                // on top of the refresh started here.
                hasRefreshed = false;
                mStateView.showLoading();
                refreshData();
            }
        });
        subscriptions.add(userIdSubscription);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Load-more state is reset together with the loader, since loadFirstPage also sets hasMore
        // back to true.
        mLoadMoreLayout.resetLoadMore();
        Observable<List<FeedDetailItem>> call = feedLoader.loadFirstPage();
        if (call == null) {
            mStateView.hide();
            showRefreshEmpty();
            mRefreshLayout.setRefreshing(false);
        } else {
            subscriptions.add(call.subscribe((List<FeedDetailItem> newsList) -> {
                g.c(TAG, "refreshData, onResponse .........");
                mStateView.hide();
                // A null list from the loader's failed checks and an empty list both end in the
                // empty state.
                if (newsList == null || newsList.size() == 0) {
                    showRefreshEmpty();
                } else {
                    bindRefreshData(newsList);
                }
                mRefreshLayout.setRefreshing(false);
            }, (Throwable t) -> {
                mStateView.hide();
                g.c(TAG, "refreshData, onFailure .........");
                if (t != null) {
                    t.printStackTrace();
                }
                // The network error view is shown only when no network is available; any other
                // failure, including the loader's 10-second timeout, is shown as empty.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mStateView.showNetworkError();
                } else {
                    showRefreshEmpty();
                }
                mRefreshLayout.setRefreshing(false);
            }));
        }
    }

    /**
     * 刷新或者第一页数据
     */
    private void bindRefreshData(List<FeedDetailItem> list) {
        if (list != null && list.size() > 0) {
            feedAdapter.setData(list);
            feedAdapter.notifyDataSetChanged();
        } else {
            g.d(TAG, "refreshDataSuccess, list is null");
        }
    }

    /**
     * 刷新结果为空
     */
    private void showRefreshEmpty() {
        g.c(TAG, "refreshDataEmpty.......");
        mStateView.showEmpty();
    }

    private void logLoadFailure() {
        // 翻页失败，无法继续加载
        g.c(TAG, "loadDataFail.......");
    }

    private void loadMore() {
        Observable<List<FeedDetailItem>> call = feedLoader.loadNextPage();
        // null means the loader already knows there are no more pages.
        if (call == null) {
            mLoadMoreLayout.showNoMore();
        } else {
            subscriptions.add(call.subscribe((List<FeedDetailItem> newsList) -> {
                g.c(TAG, "loadMore, onResponse .........");
                // An empty or null page counts as a failed load-more. A non-empty page is
                // appended, and the no-more footer is shown once the loader's hasMore turns false.
                if (newsList == null || newsList.size() == 0) {
                    logLoadFailure();
                    mLoadMoreLayout.loadMoreFailed();
                } else {
                    mLoadMoreLayout.finishLoadMore();
                    appendData(newsList);
                    if (!feedLoader.isHasMore()) {
                        mLoadMoreLayout.showNoMore();
                    }
                }
            }, (Throwable t) -> {
                g.c(TAG, "loadMore, onFailure .........");
                if (t != null) {
                    t.printStackTrace();
                }
                logLoadFailure();
                mLoadMoreLayout.loadMoreFailed();
            }));
        }
    }

    /**
     * 追加下一页数据
     */
    private void appendData(List<FeedDetailItem> list) {
        g.c(TAG, "loadDataSuccess.......");
        feedAdapter.addData(list);
    }

    @Override
    public void onDestroy() {
        g.c(TAG, "onDestroy.......");
        eventSubject = null;
        // By the time onDestroy runs, onDestroyView has normally already emptied this list, so
        // this loop only reaches subscriptions added after that.
        if (!f.a(subscriptions)) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && subscription.isUnsubscribed() == false) {
                    subscription.unsubscribe();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        g.c(TAG, "onPause.......");
        super.onPause();
    }

    @Override
    public void onStop() {
        g.c(TAG, "onStop.......");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        g.c(TAG, "onDestroyView.......");
        // Unsubscribing here stops callbacks from touching views that are being torn down, and
        // clearing lets the next onViewCreated start a fresh list.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        g.c(TAG, "onDetach.......");
        super.onDetach();
    }
}
