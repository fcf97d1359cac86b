package com.calvanix.photoeditor.message;

import com.calvanix.photoeditor.model.ugc.Msg;

/**
 * Taps common to every message list: a user's avatar, and the load-more footer.
 */
public interface MessageActionListener {
    void onUserClick(int position, Msg msg);

    void onLoadMore();
}
