/*
 * Follow-notification tab. It wires a FollowMessageAdapter to the shared message list and recycler
 * view, then turns the adapter's row callbacks into follow and unfollow requests, profile
 * navigation and paging. Messages come from the repository's follow cursor through the
 * fetchMessages and isLastPage hooks. The adapter already changes the row's follow state locally,
 * and the request callbacks here only log and do not touch the adapter.
 */
package com.calvanix.photoeditor.message;

import com.bytedance.common.utility.g;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.d;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.feed.user.UserActivity;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.view.SwipeRefreshView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.List;

import rx.Observable;

public class FollowMessageFragment extends BaseMessageFragment {
    @Override
    protected void initAdapter() {
        // The data is attached before the adapter is set on the recycler view.
        adapter = new FollowMessageAdapter(getContext());
        if (adapter != null) {
            adapter.setData(messages);
        }
        mRecyclerView.setAdapter(adapter);

        ((FollowMessageAdapter) adapter).setActionListener(new FollowMessageAdapter.FollowActionListener() {
            @Override
            public void onFollowClick(int position, Msg msg) {
                g.b(TAG, "onFollowClick ... pos = " + position);
                if (msg != null && msg.user != null) {
                    // The request is sent with the sender's user_id and the fixed value 303. Both
                    // outcome callbacks only log.
                    ApiFactory.getUgcApi().follow(msg.user.user_id, 303)
                            .a(new d<ResponseData<Object>>() {
                                @Override
                                public void a(b_2<ResponseData<Object>> call, t<ResponseData<Object>> response) {
                                    g.b(TAG, "follow success ");

                                }

                                @Override
                                public void a(b_2<ResponseData<Object>> call, Throwable t) {
                                    g.b(TAG, "follow success ");
                                }
                            });
                } else {
                    g.e(TAG, "onFollowClick ... " + position + ", data Illegal!");
                }
            }

            @Override
            public void onUnfollowClick(int position, Msg msg) {
                g.b(TAG, "onFollowingClick ... pos = " + position);
                // Unfollow needs only the sender's user_id, and its callbacks also only log.
                if (msg != null && msg.user != null) {
                    ApiFactory.getUgcApi().unfollow(msg.user.user_id)
                            .a(new d<ResponseData<Object>>() {
                                @Override
                                public void a(b_2<ResponseData<Object>> call, t<ResponseData<Object>> response) {
                                    g.b(TAG, "unfollow success ");
                                }

                                @Override
                                public void a(b_2<ResponseData<Object>> call, Throwable t) {
                                    g.b(TAG, "unfollow success ");
                                }
                            });
                } else {
                    g.e(TAG, "onFollowingClick ... " + position + ", data Illegal!");
                }
            }

            @Override
            public void onUserClick(int position, Msg msg) {
                g.e(TAG, "onUserClick ... pos = " + position);

                // The profile opens only when the message has a user.
                if (msg != null && msg.user != null) {
                    UserActivity.start(getContext(), msg.getUser());
                }
            }

            @Override
            public void onLoadMore() {
                g.e(TAG, "onClickLoadMore user ... ");
                // When offline, a toast is shown and loadMore is skipped. The footer is switched
                // to ERROR in a posted task that runs after this callback returns, and the list is
                // redrawn so the footer shows the error.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.please_check_network, 0);
                    handler.post(() -> {
                        loadMoreState.state = SwipeRefreshView.LoadMoreState.ERROR;
                        adapter.notifyDataSetChanged();
                    });
                    return;
                }

                loadMore();
            }
        });
    }

    @Override
    protected Observable<List<Msg>> fetchMessages() {
        // Once the follow cursor reports no more pages, the repository returns null here instead
        // of an Observable.
        return repository.fetchFollowMessages();
    }

    @Override
    boolean isLastPage() {
        // True only after a follow response has reported no more pages. Before the first response
        // it is false.
        return repository.isFollowEnd();
    }
}
