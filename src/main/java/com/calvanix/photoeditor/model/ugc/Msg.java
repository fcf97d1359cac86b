/*
 * Message entry with type, cursor, time, body text, image, style, open URL and sender. Identity
 * rests on id alone, and getUser merges relation data into the sender before returning it.
 */
package com.calvanix.photoeditor.model.ugc;

import android.content.Context;

import com.calvanix.photoeditor.util.TimeFormatter;

public class Msg {

    public long id;
    public String type;
    public long cursor;
    public long create_time;
    public String body_text;
    public String ref_image_url;
    public int style;

    public String open_url;

    public User user;
    public Relation relation;

    /**
     * Passes the raw create_time to TimeFormatter together with the context and returns its
     * display string.
     */
    public String getCreateTimeStr(Context context){
        return TimeFormatter.format(context, create_time);
    }

    /**
     * Equality and hash use only id, the same way FeedDetailItem does, so two messages with the
     * same id compare equal even if other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        return this == o
                || o instanceof Msg && this.id == ((Msg) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Changes user in place each time it is called and overwrites its follow fields from relation
     * when relation is set. It returns null when user is null.
     */
    public User getUser() {
        if (user == null) {
            return null;
        }
        if (relation == null) {
            return user;
        }
        user.is_following = relation.isFollowing;
        user.is_followed = relation.isFollowed;
        user.followings_count = relation.followingCount;
        user.fans_count = relation.fansCount;
        return user;
    }
}
