/*
 * Renders like-notification rows with the avatar, a text that puts the liker's name in bold before
 * the body, the date, and a cover image of the liked item. createViewHolder inflates the row
 * layout into a LikeViewHolder. Its bind fills these views and adds click handlers that reach the
 * adapter's listener only when it is a LikeActionListener. The avatar reports onUserClick and the
 * whole row reports onItemClick. Besides the holder's stored message and position, no state is
 * changed.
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

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ugc.Msg;

public class LikeMessageAdapter extends BaseMessageAdapter<LikeMessageAdapter.LikeViewHolder> {

    public LikeMessageAdapter(Context context) {
        super(context);
    }

    @Override
    BaseViewHolder createViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_like, parent, false);
        return new LikeViewHolder(convertView);
    }

    public class LikeViewHolder extends BaseViewHolder {
        protected ImageView avatarView;
        protected TextView contentView;
        protected TextView dateView;
        protected ImageView coverImage;

        /**
         * Stored on the holder so the click lambdas report the item most recently bound, not the
         * one bound when the lambda was created.
         */
        protected Msg msg;
        protected int position;

        public LikeViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.photo_avatar);
            contentView = (TextView) itemView.findViewById(R.id.msg_tv);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_img);
        }

        @Override
        public void bind(Msg msg, int position) {
            if (msg != null) {
                this.msg = msg;
                this.position = position;

                // The avatar and its click handler are set only when the message has a user.
                if (msg.user != null) {
                    ImageLoader.with(context)
                            .load(msg.user.avatar_url != null ? msg.user.avatar_url : "")
                            .placeholder(R.color.default_image_color)
                            .error(R.color.default_image_color)
                            .into(avatarView);
                    avatarView.setOnClickListener((v) -> {
                        if (listener != null && listener instanceof LikeActionListener) {
                            ((LikeActionListener) listener).onUserClick(this.position, this.msg);
                        }
                    });

                }

                // Worked example: name "Bo" and body "liked your photo" give "Bo liked your photo"
                // with userNameLen 3, so only "Bo " is bold. Without a user the span has length 0.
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

                // The cover is loaded even when the user is missing. A null ref_image_url becomes
                // an empty string, so the placeholder or error color shows.
                ImageLoader.with(context)
                        .load(msg.ref_image_url != null ? msg.ref_image_url : "")
                        .placeholder(R.color.default_image_color)
                        .error(R.color.default_image_color)
                        .into(coverImage);

                // The avatar has its own click listener, so a tap on it reports onUserClick rather
                // than onItemClick.
                itemView.setOnClickListener((v) -> {
                    if (listener != null && listener instanceof LikeActionListener) {
                        ((LikeActionListener) listener).onItemClick(this.position, this.msg);
                    }
                });

            }
        }


    }

    public interface LikeActionListener extends MessageActionListener {
        void onItemClick(int position, Msg msg);
    }
}
