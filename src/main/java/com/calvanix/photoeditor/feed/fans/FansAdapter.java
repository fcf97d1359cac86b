/*
 * Holds the rows in one list plus, while loadState is 2, one loading row at index users.size();
 * getItemCount, getItemViewType and setLoadState all follow that rule. The constructor's scroll
 * listener emits on the page subject when the last user row comes into view, gated by hasMore
 * (taken from each page) and by loadState, which the caller sets to 2 while a page is in flight.
 * setUsers replaces the rows; appendUsers adds to them and returns the merged list.
 */
package com.calvanix.photoeditor.feed.fans;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.model.ugc.UserList;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import rx.subjects.PublishSubject;

/**
 * Rows of a followers or following list: avatar, name and a follow / following button. Taps come
 * out as events; a user's row position travels with follow and unfollow so that row can be redrawn.
 * When the list is scrolled to its end and the server has more, the next page is asked for on the
 * subject given to the constructor. Load state 2 shows a loading row at the end, -1 hides it.
 */
public class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_FOOTER = 1;

    public PublishSubject<Pair<User, Integer>> followClicks = PublishSubject.create();
    public PublishSubject<Pair<User, Integer>> unfollowClicks = PublishSubject.create();
    public PublishSubject<User> userClicks = PublishSubject.create();

    private final Context context;
    private final PublishSubject<Void> nextPageEvents;
    private final List<User> users = new ArrayList<>();
    private boolean hasMore;
    /**
     * Any value other than 2 means no loading row; -1 is the start state.
     */
    private int loadState = -1;

    public FansAdapter(RecyclerView recyclerView, PublishSubject<Void> nextPageEvents) {
        this.context = recyclerView.getContext();
        this.nextPageEvents = nextPageEvents;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Scrolling up or a zero-distance call (dy <= 0), no further pages, or a page
                // already loading all skip the check.
                if (dy <= 0 || !hasMore || loadState == 2) {
                    return;
                }
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                    // Compares against the last user row, not the item count: with 20 users, a
                    // last visible position of 19 emits. The emit repeats on each downward scroll
                    // event that meets this until loadState becomes 2 or hasMore becomes false.
                    if (last >= users.size() - 1) {
                        FansAdapter.this.nextPageEvents.onNext(null);
                    }
                }
            }
        });
    }

    /** Replaces the rows with the first page. */
    public void setUsers(UserList list) {
        // A null list leaves no rows and hasMore false, so the scroll listener stops emitting.
        users.clear();
        hasMore = false;
        if (list != null) {
            if (list.users != null) {
                users.addAll(list.users);
            }
            hasMore = list.hasMore();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page. Returns a list of every row now shown, with the page's cursor and has_more.
     */
    public UserList appendUsers(UserList list) {
        // A null page changes nothing; an empty page inserts no rows but still updates hasMore, so
        // an empty page with has_more false stops further emits.
        if (list != null) {
            if (list.users != null && !list.users.isEmpty()) {
                int start = users.size();
                users.addAll(list.users);
                notifyItemRangeInserted(start, list.users.size());
            }
            hasMore = list.hasMore();
        }
        // The returned list holds a new copy of every row, so later changes to the adapter do not
        // alter it; cursor and has_more are copied only from a non-null page.
        UserList all = new UserList();
        all.users = new ArrayList<>(users);
        if (list != null) {
            all.cursor = list.cursor;
            all.has_more = list.has_more;
        }
        return all;
    }

    /**
     * The loading row is inserted or removed only when the state crosses into or out of 2, at
     * index users.size(): with 10 users, -1 to 2 inserts position 10 and the count becomes 11; 2
     * to 2 or -1 to 0 notifies nothing.
     */
    public void setLoadState(int state) {
        boolean hadFooter = loadState == 2;
        loadState = state;
        boolean hasFooter = loadState == 2;
        if (hadFooter && !hasFooter) {
            notifyItemRemoved(users.size());
        } else if (!hadFooter && hasFooter) {
            notifyItemInserted(users.size());
        }
    }

    @Override
    public int getItemCount() {
        return users.size() + (loadState == 2 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the user rows is the loading row.
        return position < users.size() ? TYPE_USER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            ProgressBar progress = new ProgressBar(context);
            LinearLayout footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, (int) e.b(context, 8), 0, (int) e.b(context, 8));
            int progressSize = (int) e.b(context, 24);
            footer.addView(progress, new LinearLayout.LayoutParams(progressSize, progressSize));
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so the loading row uses an empty anonymous
            // subclass; onBindViewHolder binds nothing for it.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new UserHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).bind(users.get(position));
        }
    }

    class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView followButton;
        /**
         * Null until the first bind, which is why both click handlers check it; it holds the user
         * last bound to this holder.
         */
        User user;

        UserHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) e.b(context, 16), (int) e.b(context, 10),
                    (int) e.b(context, 16), (int) e.b(context, 10));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new CircleImageView(context);
            int avatarSize = (int) e.b(context, 44);
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(0xFF333333);
            name.setSingleLine(true);
            // Zero width with weight 1 makes the name take whatever width the avatar and button
            // leave.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            nameParams.leftMargin = (int) e.b(context, 12);
            nameParams.rightMargin = (int) e.b(context, 12);
            row.addView(name, nameParams);

            followButton = new TextView(context);
            followButton.setGravity(Gravity.CENTER);
            followButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            followButton.setPadding((int) e.b(context, 12), (int) e.b(context, 4),
                    (int) e.b(context, 12), (int) e.b(context, 4));
            row.addView(followButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            row.setOnClickListener(v -> {
                if (user != null) {
                    userClicks.onNext(user);
                }
            });
            followButton.setOnClickListener(v -> {
                // The position is read at tap time, since the holder may have moved; NO_POSITION,
                // returned while the row's place is not yet known, drops the tap.
                int pos = getAdapterPosition();
                if (user == null || pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Which subject fires depends on the user's follow state at tap time; the button
                // is not restyled here, only when this row is bound again.
                if (user.isFollowing()) {
                    unfollowClicks.onNext(new Pair<>(user, pos));
                } else {
                    followClicks.onNext(new Pair<>(user, pos));
                }
            });
        }

        void bind(User user) {
            this.user = user;
            name.setText(user.name);
            // A null avatar_url goes to the loader as an empty string; the default image color
            // serves as both placeholder and error image.
            ImageLoader.with(context)
                    .load(user.avatar_url != null ? user.avatar_url : "")
                    .placeholder(R.color.default_image_color)
                    .error(R.color.default_image_color)
                    .into(avatar);
            styleFollowButton(followButton, user.isFollowing());
        }
    }

    /** Shows a follow button as "following" (grey outline) or "follow" (filled accent). */
    public static void styleFollowButton(TextView button, boolean following) {
        // Uses only its arguments, no adapter state; bind calls it for every row.
        if (following) {
            button.setBackgroundResource(R.drawable.shape_message_following);
            button.setText(R.string.following);
            button.setTextColor(button.getResources().getColor(R.color.msg_following));
        } else {
            button.setBackgroundResource(R.drawable.shape_message_follow);
            button.setText(R.string.follow);
            button.setTextColor(button.getResources().getColor(R.color.msg_follow));
        }
    }
}
