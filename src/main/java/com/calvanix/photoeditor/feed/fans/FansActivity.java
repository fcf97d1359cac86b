/*
 * Wires a FansScreen to a FansRepository for one user and list kind, then loads the first page.
 * Each screen event (retry, next-page retry, follow, unfollow) starts a repository call whose
 * result goes back to a screen method. Every subscription, including the per-tap ones added inside
 * handlers, lands in one CompositeSubscription that onDestroy unsubscribes before the screen is
 * torn down.
 */
package com.calvanix.photoeditor.feed.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.social.data.AccountManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Hosts a followers or following list: FansScreen shows it, FansRepository pages it and carries
 * out follow and unfollow. Extras "user_id" (long; the signed-in user without it) and
 * "is_followers" (boolean; true without it).
 */
public class FansActivity extends BaseActivity {

    private FansScreen screen;
    private FansRepository repository;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void start(Context context, long userId, boolean isFollowers) {
        context.startActivity(new Intent(context, FansActivity.class)
                .putExtra("user_id", userId)
                .putExtra("is_followers", isFollowers));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        boolean isFollowers = getIntent().getBooleanExtra("is_followers", true);
        // Without a user_id extra, the id comes from AccountManager at creation time.
        long userId = getIntent().getLongExtra("user_id", AccountManager.getInstance().getUserId());
        screen = new FansScreen(this, isFollowers);
        repository = new FansRepository(userId, isFollowers);

        subscriptions.add(screen.mLoadingStateView.retryClicks.subscribe(v -> loadFirstPage()));
        // The load-more footer is shown before the request; a failed load reaches onUsersLoaded as
        // null rather than as an error, so the screen handles both outcomes in one method.
        subscriptions.add(screen.retryEvents.subscribe(v -> {
            screen.showLoadMoreFooter();
            subscriptions.add(repository.loadNextPage().subscribe(list -> screen.onUsersLoaded(list),
                    throwable -> screen.onUsersLoaded(null)));
        }));
        // The pair carries the tapped user and its row position; a false result and a thrown error
        // both end in onFollowFailed, and only true passes the pair on.
        subscriptions.add(screen.followEvents.subscribe(pair ->
                subscriptions.add(repository.follow2(pair.first.user_id).subscribe(success -> {
                    if (success) {
                        screen.onFollowSuccess(pair);
                    } else {
                        screen.onFollowFailed();
                    }
                }, throwable -> screen.onFollowFailed()))));
        subscriptions.add(screen.unfollowEvents.subscribe(pair ->
                subscriptions.add(repository.unfollow2(pair.first.user_id).subscribe(success -> {
                    if (success) {
                        screen.onUnfollowSuccess(pair);
                    } else {
                        screen.onUnfollowFailed();
                    }
                }, throwable -> screen.onUnfollowFailed()))));
        loadFirstPage();
    }

    private void loadFirstPage() {
        screen.showLoading();
        // A null list shows the error state, null or empty users show the empty state, and
        // anything else hides the loading view and hands the list over; an error acts like null.
        subscriptions.add(repository.loadFirstPage().subscribe(list -> {
            if (list == null) {
                screen.showError();
            } else if (list.users == null || list.users.isEmpty()) {
                screen.showEmpty();
            } else {
                screen.hideLoading();
                screen.setUserList(list);
            }
        }, throwable -> screen.showError()));
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        screen.onDestroy();
        super.onDestroy();
    }
}
