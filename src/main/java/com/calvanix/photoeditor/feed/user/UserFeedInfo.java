/*
 * Plain holder grouping a User, its feed items and a loaded flag in public mutable fields.
 */
package com.calvanix.photoeditor.feed.user;

import com.calvanix.photoeditor.model.ugc.FeedDetailItem;
import com.calvanix.photoeditor.model.ugc.User;

import java.util.List;

public class UserFeedInfo {
    public User user;
    public List<FeedDetailItem> feedItems;
    public boolean loaded;
}
