/*
 * Serializable feed entry that holds author, media and counters. Two items are equal when their id
 * matches, and the hash comes from the id alone, so sets and maps treat entries with the same id
 * as one. getUser copies follow data from relation into the user object before returning it.
 */
package com.calvanix.photoeditor.model.ugc;

import java.io.Serializable;
import java.util.List;

public class FeedDetailItem implements  Serializable {

    public long id;
    public long create_time;
    public String create_time_tips;
    public String title;
    public String content;
    public String dongtai_type;
    /**
     * Values that dongtai_type is compared against to tell single-picture, multi-picture and video
     * entries apart.
     */
    public static final String SINGLE_PIC = "single_pic";
    public static final String MULTI_PIC = "multi_pic";
    public static final String VIDEO = "video";

    public User user;
    public String location;
    public FeedDetailAction action;
    public FeedVideo video;
    public Image cover_image;
    public List<Image> images;
    public Relation relation;
    public Image  gif_cover_image;


    @Override
    public boolean equals(Object o) {
        return this == o
                || o instanceof FeedDetailItem && this.id == ((FeedDetailItem) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * This changes the shared user object in place, and every call overwrites its follow flags and
     * counts with the relation values. It returns null when there is no user, and returns the user
     * unchanged when relation is null.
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
