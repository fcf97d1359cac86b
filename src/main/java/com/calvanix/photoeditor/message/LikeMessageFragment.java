/*
 * Like-notification tab. It binds a LikeMessageAdapter to the shared message list and handles its
 * callbacks. A row tap opens the message's open_url with the current user's id appended, an avatar
 * tap opens the liker's profile, and load-more fetches the next page. Pages come from the
 * repository's like cursor through the fetchMessages and isLastPage hooks.
 */
package com.calvanix.photoeditor.message;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.feed.user.UserActivity;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.view.SwipeRefreshView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.List;

import rx.Observable;

public class LikeMessageFragment extends BaseMessageFragment {

    private static final String TAG = LikeMessageFragment.class.getSimpleName();

    @Override
    protected void initAdapter() {
        adapter = new LikeMessageAdapter(getContext());
        if (adapter != null) {
            adapter.setData(messages);
        }
        mRecyclerView.setAdapter(adapter);
        ((LikeMessageAdapter) adapter).setActionListener(new LikeMessageAdapter.LikeActionListener() {
            @Override
            public void onItemClick(int position, Msg msg) {
                g.e(TAG, "onItemClick ... pos = " + position);
                // Rows with a null or empty open_url do nothing on tap.
                if (msg != null && !TextUtils.isEmpty(msg.open_url)) {
                    try {
                        // buildUpon keeps the URL's existing path and query and adds user_id as
                        // one more query parameter. The "" + concatenation turns the account id
                        // into its string form.
                        Uri.Builder uriBuilder = Uri.parse(msg.open_url).buildUpon();
                        uriBuilder.appendQueryParameter("user_id", "" + com.calvanix.photoeditor.social.data.AccountManager.getInstance().getUserId());

                        // The system picks which app handles the VIEW intent. Any exception from
                        // parsing or from starting the activity, such as no matching handler, is
                        // caught and printed so the tap does not crash.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uriBuilder.build());
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onUserClick(int position, Msg msg) {
                g.e(TAG, "onAvatarClick ... pos = " + position);

                if (msg != null && msg.user != null) {
                    UserActivity.start(getContext(), msg.getUser());
                }
            }

            @Override
            public void onLoadMore() {
                g.e(TAG, "onClickLoadMore ... user ");
                // When offline, a toast is shown and the footer is set to ERROR in a posted task.
                // loadMore is not called.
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
        // Returns null once the repository's like cursor reports no more pages.
        return repository.fetchLikeMessages();
    }

    @Override
    boolean isLastPage() {
        return repository.isLikeEnd();
    }
}
