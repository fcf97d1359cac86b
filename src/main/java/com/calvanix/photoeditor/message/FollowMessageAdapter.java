/*
 * Renders follow-notification rows and lets the user follow or unfollow the sender from the row.
 * createViewHolder inflates the row layout into a FollowViewHolder. Its bind fills the avatar, a
 * text with the sender's name in bold, the date, and a follow button whose look and click handler
 * depend on the message's relation. Clicks reach the adapter's listener only when that listener is
 * a FollowActionListener. After the listener is told, markFollowed or markUnfollowed sets the
 * following flag on every loaded message from the same user and redraws the whole list, so other
 * rows for that user switch too.
 */
package com.calvanix.photoeditor.message;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.model.ugc.User;

public class FollowMessageAdapter extends BaseMessageAdapter<FollowMessageAdapter.FollowViewHolder> {

    public FollowMessageAdapter(Context context) {
        super(context);
    }

    @Override
    BaseViewHolder createViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_follow, parent, false);
        return new FollowViewHolder(convertView);
    }

    public class FollowViewHolder extends BaseViewHolder {
        protected ImageView avatarView;
        protected TextView contentView;
        protected TextView dateView;
        protected TextView followButton;
        /**
         * Stored on the holder because the click handlers read these fields when the click
         * happens, so a recycled holder reports the item it was last bound to.
         */
        protected Msg msg;
        protected int position;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.photo_avatar);
            contentView = (TextView) itemView.findViewById(R.id.msg_tv);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            followButton = (TextView) itemView.findViewById(R.id.iv_follow);
        }

        @Override
        public void bind(Msg msg, int position) {
            // With a null message no view is touched.
            if (msg != null) {
                this.msg = msg;
                this.position = position;

                // A null avatar URL is passed as an empty string, so the placeholder or error
                // color shows instead.
                if (msg.user != null) {
                    ImageLoader.with(context)
                            .load(msg.user.avatar_url != null ? msg.user.avatar_url : "")
                            .placeholder(R.color.default_image_color)
                            .error(R.color.default_image_color)
                            .into(avatarView);
                    avatarView.setOnClickListener((v) -> {
                        if (listener != null && listener instanceof FollowActionListener) {
                            ((FollowActionListener) listener).onUserClick(this.position, this.msg);
                        }
                    });

                }

                // Worked example: name "Ann" and body "followed you" give "Ann followed you" with
                // userNameLen 4, so the bold span covers "Ann " at indices 0 to 4. Without a user
                // the length stays 0 and the span is empty.
                String userNameStr = "";
                int userNameLen = 0;
                if (msg.user != null) {
                    userNameStr = new StringBuilder(msg.user.name).append(" ").toString();
                    userNameLen = userNameStr.length();
                }
                String showMsg = new StringBuilder(userNameStr).append(msg.body_text).toString();
                SpannableString ss = new SpannableString(showMsg);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, userNameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);

                dateView.setText(msg.getCreateTimeStr(context));

                // The button's style and handler are set only when a relation is present.
                if (msg.relation != null) {
                    if (msg.relation.isFollowing()) {
                        showFollowingState();
                    } else {
                        showFollowState();
                    }
                }
            }
        }

        /**
         * The following state asks for confirmation first. The dialog names the user, and only its
         * positive button notifies the listener and then marks the user unfollowed.
         */
        private void showFollowingState() {
            followButton.setBackgroundResource(R.drawable.shape_message_following);
            followButton.setText(R.string.following);
            followButton.setTextColor(context.getResources().getColor(R.color.msg_following));

            followButton.setOnClickListener(v -> {
                if (context != null && msg != null && msg.user != null) {

                    User user = msg.user;
                    AlertDialogHelper.create(context)
                            .setMessage(context.getResources().getString(R.string.unfollow_confirm, user.name))
                            .setPositiveButton(R.string.unfollow, (dialog1, which) -> {
                                // The local flag changes only when a FollowActionListener is
                                // attached, so without one the button keeps its state.
                                if (listener != null && listener instanceof FollowActionListener) {
                                    ((FollowActionListener) listener).onUnfollowClick(position, msg);
                                    markUnfollowed(user);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                } else {
                    g.d(TAG, "setFollowingState onClick user is null");
                }
            });
        }

        private void showFollowState() {
            followButton.setBackgroundResource(R.drawable.shape_message_follow);
            followButton.setText(R.string.follow);
            followButton.setTextColor(context.getResources().getColor(R.color.msg_follow));

            // Following needs no confirmation. The listener is told first, then the flag is set
            // locally without waiting for any request result.
            followButton.setOnClickListener((v) -> {
                if (listener != null && listener instanceof FollowActionListener) {
                    ((FollowActionListener) listener).onFollowClick(position, msg);
                    if (msg != null && msg.user != null) {

                        User user = msg.user;
                        markFollowed(user);
                    }
                }
            });

        }

    }

    /**
     * Matches rows by User.equals, so every loaded message from that user gets isFollowing 0.
     * notifyDataSetChanged then rebinds all rows, and bind chooses the button state from
     * relation.isFollowing(). Rows with a null relation are skipped.
     */
    private void markUnfollowed(User user) {
        if (items != null && user != null) {
            for (Msg msg : items) {
                if (msg != null && msg.relation != null && user.equals(msg.user)) {
                    msg.relation.isFollowing = 0;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Mirror of markUnfollowed: every loaded message from the same user gets isFollowing 1, then
     * all rows are rebound.
     */
    private void markFollowed(User user) {
        if (items != null && user != null) {
            for (Msg msg : items) {
                if (msg != null && msg.relation != null && user.equals(msg.user)) {
                    msg.relation.isFollowing = 1;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The position and msg passed are the values last bound to the holder whose button was
     * clicked.
     */
    public interface FollowActionListener extends MessageActionListener {
        void onFollowClick(int position, Msg msg);

        void onUnfollowClick(int position, Msg msg);
    }
}
