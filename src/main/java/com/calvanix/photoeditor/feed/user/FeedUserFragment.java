/*
 * Shows one user's profile and feed, with paging, follow and unfollow, in an MVP fragment whose
 * presenter is a UserFeedRepository and whose view is a FeedUserScreen. The user arrives in one of
 * two ways: through setUser or setUserId before the view exists, or later through FeedBus user
 * changes. The awaitingUser, userLoaded and userChanged flags decide whether onViewCreated binds,
 * fetches or waits. Loading runs the profile first and then the feed, and every callback that
 * touches screen checks it for null first. FeedBus page events toggle resumed, run a feed load
 * deferred by a user switch, and refresh the logged-in user's own profile.
 */
package com.calvanix.photoeditor.feed.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.c;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpFragment;
import com.calvanix.photoeditor.feed.detail.bus.FeedBus;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.social.data.AccountManager;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class FeedUserFragment extends MvpFragment<UserFeedRepository, FeedUserScreen> {
    /**
     * Stays -1 until setUser, setUserId or a FeedBus user change supplies an id; it is compared
     * with loggedInUserId to decide whether this is the viewer's own profile.
     */
    private long userId = -1L;
    /**
     * Kept current by the AccountManager subscription made in onCreateView, so refreshOwnProfile
     * sees logins and account switches that happen after the view was built.
     */
    private long loggedInUserId;
    private Subscription userIdSubscription;
    private User user;

    public PublishSubject<Void> refreshSubject = PublishSubject.create();
    /**
     * True once a User is bound by setUser, a FeedBus switch or a successful loadProfile;
     * onViewCreated and retry use it to choose between loading the feed and fetching the profile.
     */
    private boolean userLoaded = false;
    private boolean awaitingUser = true; //等待传递进来的用户信息
    private boolean userChanged = false;
    private boolean resumed = false;
    /**
     * Only consulted for an injected user: the first event 2 while resumed is skipped, and later
     * ones refresh the own profile.
     */
    private boolean firstOpen = true;
    private boolean followInProgress = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_user, container, false);
        AccountManager accountManager = AccountManager.getInstance();
        loggedInUserId = accountManager.getUserId();
        // Stored so onDestroyView can unsubscribe; each emission overwrites loggedInUserId.
        userIdSubscription = accountManager.getUserIdObservable().subscribe((userId) -> {
            loggedInUserId = userId;
        });
        // The own-profile flag passed here is evaluated once, from whatever userId holds now; it
        // is true only if setUser or setUserId ran first with the logged-in id.
        screen = new FeedUserScreen(getActivity(), rootView, loggedInUserId, loggedInUserId == userId, refreshSubject);

        presenter = new UserFeedRepository();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the account listener, which would otherwise keep writing loggedInUserId after
        // the view is gone.
        if (userIdSubscription != null) {
            userIdSubscription.unsubscribe();
            userIdSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // With a user supplied up front, the given User is bound directly if setUser ran, or the
        // profile is fetched by id if only setUserId ran; otherwise the fragment waits for FeedBus
        // to deliver the user.
        if (!awaitingUser) {
            if (userLoaded) {
                screen.bindUser(user);
                loadFeed(userId);
            } else {
                loadProfile();
            }
        } else {
            subscribe(FeedBus.userChanges(getContext()), user -> {
                if (user != null) {
                    // Repeats of the current id are ignored; the feed is not loaded here but
                    // deferred to the next event 7 through userChanged.
                    if (user.user_id != userId) {
                        userId = user.user_id;
                        screen.switchUser(user);
                        userLoaded = true;
                        userChanged = true;
                    }
                }
            });
        }

        // Event 7 sets resumed and runs any feed load deferred by a user change; event 11 clears
        // resumed; event 2 refreshes the own profile only while resumed, skipping the first such
        // event for an injected user.
        subscribe(FeedBus.pageEvents(getContext()), ev -> {
            if (ev == 7) {
                if (userChanged) {
                    userChanged = false;
                    loadFeed(userId);
                }
                resumed = true;
            } else if (ev == 11) {
                resumed = false;
            } else if (ev == 2 && resumed) {
                if (awaitingUser) {
                    refreshOwnProfile();
                } else {
                    if (firstOpen) {
                        firstOpen = false;
                    } else {
                        refreshOwnProfile();
                    }
                }
            }
        });

        // Retry repeats whichever step failed: the feed once the profile is loaded, the profile
        // otherwise.
        subscribe(screen.retryClicks, a -> {
            if (userLoaded) {
                loadFeed(userId);
            } else {
                loadProfile();
            }
        });

        // Each click starts its own request; a null result from the repository is treated as a
        // failed page.
        subscribe(screen.loadMoreClicks, a -> presenter.loadMoreFeed(userId).subscribe(result -> {
            if (screen != null) {
                if (result != null) {
                    screen.appendFeed(result);
                } else {
                    screen.onLoadMoreFailed();
                }
            }

        }, throwable -> {
            if (screen != null) {
                screen.onLoadMoreFailed();
            }
            Logger.e("FeedUserFragment", Log.getStackTraceString(throwable));
        }));

        // A logged-out user is sent to SSOActivity instead; a false result and a thrown error both
        // end in onFollowFailed.
        subscribe(screen.followClicks, user -> {
            if (!AccountManager.getInstance().isLoggedIn()) {
                SSOActivity.start(getContext());
            } else {
                followInProgress = true;
                presenter.follow3(user.user_id).subscribe(success -> {
                    if (screen != null) {
                        if (success) {
                            screen.onFollowed(user);
                        } else {
                            screen.onFollowFailed();
                        }
                    }
                    followInProgress = false;

                }, throwable -> {
                    if (screen != null) {
                        screen.onFollowFailed();
                    }
                    followInProgress = false;
                    Logger.e("FeedUserFragment", Log.getStackTraceString(throwable));
                });

            }
        });

        // Mirrors the follow handler, using unfollow3 and the unfollow callbacks.
        subscribe(screen.unfollowClicks, user -> {
            if (!AccountManager.getInstance().isLoggedIn()) {
                SSOActivity.start(getContext());
            } else {
                followInProgress = true;
                presenter.unfollow3(user.user_id).subscribe(success -> {
                    if (screen != null) {
                        if (success) {
                            screen.onUnfollowed(user);
                        } else {
                            screen.onUnfollowFailed();
                        }
                    }
                    followInProgress = false;

                }, throwable -> {
                    if (screen != null) {
                        screen.onUnfollowFailed();
                    }
                    followInProgress = false;
                    Logger.e("FeedUserFragment", Log.getStackTraceString(throwable));
                });
            }
        });
    }

    /**
     * The profile must bind before the feed is requested, so the feed never loads for a user that
     * could not be fetched; a null user or an error shows the error state.
     */
    private void loadProfile() {
        screen.showLoading();
        presenter.loadUser(userId).subscribe(_user -> {
            if (screen != null) {
                if (_user != null) {
                    screen.bindUser(_user);
                    userLoaded = true;
                    loadFeed(userId);
                } else {
                    screen.showError();

                }
            }
        }, throwable -> {
            if (screen != null) {
                screen.showError();
            }
            Logger.e("FeedUserFragment", Log.getStackTraceString(throwable));
        });
    }

    /**
     * Does nothing unless the shown user is the logged-in one; it updates through refreshUser
     * without showing loading, and keeps the old data on null or error.
     */
    private void refreshOwnProfile() {
        if (loggedInUserId == userId) {
            presenter.loadUser(userId).subscribe(_user -> {
                if (screen != null) {
                    if (_user != null) {
                        screen.refreshUser(_user);
                    }
                }
            }, throwable -> Logger.e("FeedUserFragment", Log.getStackTraceString(throwable)));
        }
    }

    /**
     * Shows loading, then error for a null result or a failure; otherwise it shows empty when c.a
     * holds for result.feedList, or content.
     */
    private void loadFeed(long userId) {
        screen.showLoading();
        presenter.loadSelfFeed(userId).subscribe(result -> {
            if (screen != null) {
                if (result != null) {
                    if (c.a(result.feedList)) {
                        screen.showEmpty();
                    } else {
                        screen.showContent();
                        screen.setFeed(result);
                    }
                } else {
                    screen.showError();
                }
            }
        }, throwable -> {
            if (screen != null) {
                screen.showError();
            }
            Logger.e("FeedUserFragment", Log.getStackTraceString(throwable));
        });
    }

    /**
     * Takes effect in onViewCreated only when called before it: awaitingUser is cleared so the
     * profile is fetched by id, and resumed is set so event 2 is handled at once.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        userLoaded = false;
        awaitingUser = false;
        resumed = true;
    }

    /**
     * Like setUserId but with a ready User, so onViewCreated binds it and loads the feed without
     * fetching the profile; a null user throws here.
     */
    public void setUser(User user) {
        this.userId = user.user_id;
        this.user = user;
        userLoaded = true;
        awaitingUser = false;
        resumed = true;
    }

}
