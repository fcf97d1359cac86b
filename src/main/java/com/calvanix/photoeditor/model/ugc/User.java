/*
 * Serializable user profile that can be reset, copied and compared. Identity covers id, name,
 * avatar and login platforms. The follow flags and counts are plain ints that FeedDetailItem and
 * Msg overwrite from a Relation.
 */
package com.calvanix.photoeditor.model.ugc;

import java.io.Serializable;
import java.util.HashSet;

public class User implements Serializable {

    /**
     * Starts at -1 and reset puts it back to -1, so -1 is the default for an empty user.
     */
    public long user_id = -1;

    public String name;

    public String avatar_url;

    public String desc;
    public HashSet<String> loginPlatforms = new HashSet<>();

    public int is_followed;
    public int is_following;
    public int followings_count;
    public int fans_count;


    /**
     * Sets name and avatar to empty strings, not null, and empties the platform set. desc and the
     * follow fields keep their values.
     */
    public void reset() {
        name = "";
        user_id = -1;
        avatar_url = "";
        loginPlatforms.clear();
    }

    /**
     * Copies only id, name, avatar and a new platform set, so changes to the copy's platforms do
     * not touch this user. desc and the follow fields stay at their defaults in the copy.
     */
    @Override
    public User clone() {
        User newUser = new User();
        newUser.name = name;
        newUser.user_id = user_id;
        newUser.avatar_url = avatar_url;
        newUser.loginPlatforms = new HashSet<>();
        newUser.loginPlatforms.addAll(loginPlatforms);
        return newUser;
    }

    /**
     * Compares the same four fields that clone copies and ignores desc and the follow fields, so a
     * clone equals its source. hashCode below uses the same four fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return user_id == user.user_id
                && (name != null ? name.equals(user.name) : user.name == null)
                && (avatar_url != null ? avatar_url.equals(user.avatar_url) : user.avatar_url == null)
                && (loginPlatforms != null ? loginPlatforms.equals(user.loginPlatforms) : user.loginPlatforms == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (int) (user_id ^ (user_id >>> 32));
        result = 31 * result + (avatar_url != null ? avatar_url.hashCode() : 0);
        result = 31 * result + (loginPlatforms != null ? loginPlatforms.hashCode() : 0);
        return result;
    }

    /**
     * Only an exact value of 1 is true here.
     */
    public boolean isFollowing() {
        return is_following == 1;
    }

    public boolean isFollowed() {
        return is_followed == 1;
    }

}
