/*
 * Drives the followers or following list screen. It binds views from the activity's window, picks
 * title and empty-state text by isFollowers, and turns adapter clicks into the public subjects
 * followEvents, unfollowEvents and retryEvents for another component to consume. Results come back
 * through public methods such as onUsersLoaded, onFollowSuccess and onUnfollowFailed, which update
 * the adapter and the LoadingStateView. Every subscription goes through one SubscriptionManager,
 * which release unsubscribes and then nulls, so nothing may subscribe after release.
 */
package com.calvanix.photoeditor.feed.fans;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.BaseScreen;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.feed.user.UserActivity;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.model.ugc.UserList;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.calvanix.photoeditor.reactive.SubscriptionManager;
import com.calvanix.photoeditor.view.LoadingStateView;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class FansScreen extends BaseScreen {
    private Activity activity;
    private boolean isFollowers;

    @BindView(R.id.iv_back) ImageView mBackView;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.rv_fans)
    RecyclerView mFansView;

    @BindView(R.id.loading_state)     LoadingStateView mLoadingStateView;

    private FansAdapter adapter;
    private UserList userList;

    /**
     * Each pair carries the user and its adapter position; onFollowSuccess and onUnfollowSuccess
     * later pass that position to notifyItemChanged.
     */
    public PublishSubject<Pair<User, Integer>> followEvents = PublishSubject.create();
    public PublishSubject<Pair<User, Integer>> unfollowEvents = PublishSubject.create();
    public PublishSubject<Void> retryEvents = PublishSubject.create();

    private SubscriptionManager subscriptions = new SubscriptionManager();

    /**
     * Seeded from AccountManager and kept current by the user-id observable, so the self check in
     * the unfollow handler follows an account switch.
     */
    private long selfUserId;

    public FansScreen(Activity activity, boolean isFollowers) {
        this.activity = activity;
        this.isFollowers = isFollowers;

        AccountManager accountManager = AccountManager.getInstance();
        selfUserId = accountManager.getUserId();
        subscribe(accountManager.getUserIdObservable(), new Action1<Long>() {
            @Override
            public void call(Long userId) {
                selfUserId = userId;
            }
        });

        // Binding has to come before the title and loading-state setup below, since those fields
        // stay null until ButterKnife fills them from the decor view.
        ButterKnife.bind(this, activity.getWindow().getDecorView());

        if (this.isFollowers) {
            mTitle.setText(R.string.follwers);
        } else {
            mTitle.setText(R.string.following);
        }

        mLoadingStateView.setup(activity, R.color.grey_999,
                isFollowers ? R.string.ugc_followers_empty:R.string.ugc_followings_empty,
                R.drawable.img_empty_gray,
                R.string.ugc_network_unavailable,
                R.drawable.img_nointernet_gray,
                R.drawable.loading);

        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mFansView.setLayoutManager(manager);

        // retryEvents is passed into the adapter, so retry presses inside the list reach
        // subscribers of this screen's subject.
        adapter = new FansAdapter(mFansView, retryEvents);
        mFansView.setAdapter(adapter);

        mBackView.setOnClickListener(view -> this.activity.finish());

        subscribe(adapter.followClicks, pair -> followEvents.onNext(pair));

        subscribe(adapter.unfollowClicks, pair -> {
            // Unfollowing yourself gets a message instead of a dialog; for any other user the
            // unfollow event is emitted only when the dialog's positive button is pressed, and
            // cancel emits nothing.
            if(pair.first.user_id == selfUserId) {
                e.a(this.activity, R.string.always_follow_self);
            } else {
                AlertDialogHelper.create(this.activity)
                    .setMessage(this.activity.getString(R.string.unfollow_confirm, pair.first.name))
                    .setPositiveButton(R.string.unfollow, (dialog, which) -> unfollowEvents.onNext(pair))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            }
        });
        subscribe(adapter.userClicks, user -> UserActivity.start(this.activity, user));
    }

    private <T> void subscribe(Observable<T> observable, Action1<? super T> onNext) {
        subscriptions.subscribe(observable, onNext);
    }

    public void setUserList(UserList users) {
        userList = users;
        adapter.setUsers(users);
    }

    public void showLoading() {
        mLoadingStateView.showLoading();
    }

    public void hideLoading() {
        mLoadingStateView.hide();
    }

    public void showError() {
        mLoadingStateView.showNetworkError();
    }

    public void showEmpty() {
        mLoadingStateView.showEmpty();
    }

    public void onUsersLoaded(UserList users) {
        // The load state is set to -1 before the page is appended, and the list returned by
        // appendUsers replaces userList.
        adapter.setLoadState(-1);
        userList = adapter.appendUsers(users);
    }

    public void onFollowSuccess(Pair<User, Integer> pair) {
        e.a(activity, R.string.follow_success);
        // The User is changed in place and only its row is redrawn, so the adapter has to hold
        // this same object at position pair.second.
        pair.first.is_following = 1;
        adapter.notifyItemChanged(pair.second);
    }

    public void onFollowFailed() {
        e.a(activity, R.string.follow_failed);
    }

    public void onUnfollowFailed() {
        e.a(activity, R.string.unFollow_failed);
    }

    public void onUnfollowSuccess(Pair<User, Integer> pair) {
        e.a(activity, R.string.unFollow_success);
        pair.first.is_following = 0;
        adapter.notifyItemChanged(pair.second);
    }

    public void showLoadMoreFooter() {
        // Sets the adapter's load state to 2, the value this screen uses for the load-more footer.
        adapter.setLoadState(2);
    }

    @Override
    public void release() {
        // After this the activity and manager are null, so no other method of this screen should
        // be called.
        activity = null;
        subscriptions.unsubscribe();
        subscriptions = null;
    }
}
