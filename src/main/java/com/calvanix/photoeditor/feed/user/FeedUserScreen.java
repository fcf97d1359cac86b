/*
 * Builds a profile page in code inside the given root view and keeps it in step with what its
 * owner pushes in. bindUser and the methods that call it fill the header, setFeed and appendFeed
 * fill the grid, and the show methods switch between the spinner, the message and the content.
 * Taps leave only through the public subjects; no method here loads any data. The bound user is
 * the one piece of shared state: follow taps act on it, and onFollowed and onUnfollowed change the
 * given User object itself, then redraw the header only when it is that same object.
 */
package com.calvanix.photoeditor.feed.user;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.feed.LoadMoreFrameLayout;
import com.calvanix.photoeditor.feed.fans.FansAdapter;
import com.calvanix.photoeditor.feed.follow.FeedAdapter;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ugc.FeedResult;
import com.calvanix.photoeditor.model.ugc.User;

import de.hdodenhof.circleimageview.CircleImageView;
import rx.subjects.PublishSubject;

/**
 * A user's profile page: header (avatar, name, counts and, for other users, a follow button) over
 * a two-column grid of the user's posts that loads more at its end. Its views are built into the
 * root it is given. Taps come out as events for FeedUserFragment.
 */
public class FeedUserScreen extends FragmentScreen {

    /**
     * Events for the owner: retry comes from tapping the error message, load more from reaching
     * the grid's end, and follow and unfollow carry the bound User object itself.
     */
    public PublishSubject<Void> retryClicks = PublishSubject.create();
    public PublishSubject<Void> loadMoreClicks = PublishSubject.create();
    public PublishSubject<User> followClicks = PublishSubject.create();
    public PublishSubject<User> unfollowClicks = PublishSubject.create();

    private final Activity activity;
    /**
     * Compared with user_id in bindUser to decide whether the follow button shows.
     */
    private final long selfId;
    /**
     * Null until bindUser runs; follow taps are ignored while it is.
     */
    private User user;

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView countsView;
    private final TextView followButton;
    private final FeedAdapter adapter;
    private final LoadMoreFrameLayout loadMoreLayout;
    private final ProgressBar loadingView;
    private final TextView messageView;

    public FeedUserScreen(Activity activity, View rootView, long selfId, boolean isSelf,
                          PublishSubject<Void> refreshSubject) {
        this.activity = activity;
        this.selfId = selfId;

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) e.b(activity, 16);
        header.setPadding(padding, padding, padding, padding);
        avatarView = new CircleImageView(activity);
        int avatarSize = (int) e.b(activity, 64);
        header.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(activity);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setTextColor(0xFF333333);
        texts.addView(nameView);
        countsView = new TextView(activity);
        countsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        countsView.setTextColor(0xFF999999);
        texts.addView(countsView);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsParams.leftMargin = (int) e.b(activity, 12);
        header.addView(texts, textsParams);

        followButton = new TextView(activity);
        followButton.setGravity(Gravity.CENTER);
        followButton.setPadding((int) e.b(activity, 12), (int) e.b(activity, 4),
                (int) e.b(activity, 12), (int) e.b(activity, 4));
        // Initial state only; bindUser decides again from the bound user's id.
        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        followButton.setOnClickListener(v -> {
            if (user == null) {
                return;
            }
            // Chooses by the state shown now; the same User object is later handed to onFollowed
            // or onUnfollowed, which flip it.
            if (user.isFollowing()) {
                unfollowClicks.onNext(user);
            } else {
                followClicks.onNext(user);
            }
        });
        header.addView(followButton);
        page.addView(header);

        FrameLayout content = new FrameLayout(activity);
        loadMoreLayout = new LoadMoreFrameLayout(activity);
        FeedLoadMoreRecycleView recyclerView = new FeedLoadMoreRecycleView(activity);
        // Two posts to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = new FeedAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FeedAdapter.SpacingItemDecoration(
                activity.getResources().getDimensionPixelSize(R.dimen.follow_feed_line)));
        loadMoreLayout.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadMoreLayout.attach(null, recyclerView);
        // A Void subject takes null as its only value.
        loadMoreLayout.setLoadMoreListener(() -> loadMoreClicks.onNext(null));
        content.addView(loadMoreLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The spinner and the message sit in the same frame as the grid and are added after it, so
        // they draw on top of it.
        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(View.GONE);
        int loadingSize = (int) e.b(activity, 40);
        content.addView(loadingView, new FrameLayout.LayoutParams(loadingSize, loadingSize, Gravity.CENTER));

        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xFF999999);
        messageView.setVisibility(View.GONE);
        messageView.setOnClickListener(v -> {
            // Only the error state sets a tag, so tapping the empty-state text does nothing while
            // tapping the network error asks for a retry.
            if (messageView.getTag() != null) {
                retryClicks.onNext(null);
            }
        });
        content.addView(messageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Zero height with weight 1 gives the content all the height left under the header.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ((ViewGroup) rootView).addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bindUser(User user) {
        this.user = user;
        nameView.setText(user.name);
        // For 12 followings and 3 fans this reads 12, the following string, three spaces, 3 and
        // the followers string.
        countsView.setText(user.followings_count + " " + activity.getString(R.string.following)
                + "   " + user.fans_count + " " + activity.getString(R.string.follwers));
        ImageLoader.with(activity)
                .load(user.avatar_url != null ? user.avatar_url : "")
                .placeholder(R.color.default_image_color)
                .error(R.color.default_image_color)
                .into(avatarView);
        // Overrides the constructor's isSelf once a user is bound, and is recomputed on every
        // bind.
        boolean self = user.user_id == selfId;
        followButton.setVisibility(self ? View.GONE : View.VISIBLE);
        // The button's look and text come from the fans list's helper, chosen by follow state.
        FansAdapter.styleFollowButton(followButton, user.isFollowing());
    }

    /** Another user is shown: the old posts go at once, the new ones come with setFeed. */
    public void switchUser(User user) {
        adapter.clear();
        // Drops the previous user's load-more state, such as a shown end of list, together with
        // the old posts.
        loadMoreLayout.resetLoadMore();
        bindUser(user);
    }

    /**
     * Same user with fresh data: only the header is redrawn and the loaded posts stay.
     */
    public void refreshUser(User user) {
        bindUser(user);
    }

    public void showLoading() {
        messageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        messageView.setText(R.string.ugc_network_unavailable);
        // The tag marks this message as retryable for the click listener.
        messageView.setTag(Boolean.TRUE);
        messageView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        messageView.setText(R.string.follow_data_empty);
        // Cleared so a tap on the empty text fires no retry.
        messageView.setTag(null);
        messageView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    public void setFeed(FeedResult result) {
        // Reset first so an end-of-list state left from an earlier feed does not stay over a new
        // first page; it is set again below when hasMore is false.
        loadMoreLayout.resetLoadMore();
        adapter.setData(result.feedList);
        adapter.notifyDataSetChanged();
        if (!result.hasMore()) {
            loadMoreLayout.showNoMore();
        }
    }

    public void appendFeed(FeedResult result) {
        // Ends the pending load-more before the next page is added, so the end state below can
        // follow it.
        loadMoreLayout.finishLoadMore();
        adapter.addData(result.feedList);
        if (!result.hasMore()) {
            loadMoreLayout.showNoMore();
        }
    }

    public void onLoadMoreFailed() {
        loadMoreLayout.loadMoreFailed();
    }

    public void onFollowed(User user) {
        // Changes the given object in place; the header redraws only when it is the bound
        // instance, compared by reference and not by user_id. For fans_count 10 the header then
        // shows 11.
        user.is_following = 1;
        user.fans_count++;
        e.a(activity, R.string.follow_success);
        if (user == this.user) {
            bindUser(user);
        }
    }

    public void onUnfollowed(User user) {
        user.is_following = 0;
        // The count is kept at or above zero: 0 stays 0, 5 becomes 4.
        if (user.fans_count > 0) {
            user.fans_count--;
        }
        e.a(activity, R.string.unFollow_success);
        if (user == this.user) {
            bindUser(user);
        }
    }

    /**
     * Nothing in the user was changed, so the header keeps showing the old state.
     */
    public void onFollowFailed() {
        e.a(activity, R.string.follow_failed);
    }

    public void onUnfollowFailed() {
        e.a(activity, R.string.unFollow_failed);
    }
}
