/*
 * Serializable follow relation between users, with Gson mapping snake_case JSON keys onto
 * camelCase fields.
 */
package com.calvanix.photoeditor.model.ugc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Relation implements Serializable{
    @SerializedName("is_following")
    public int isFollowing;
    @SerializedName("is_followed")
    public int isFollowed;
    @SerializedName("following_count")
    public int followingCount;
    @SerializedName("fans_count")
    public int fansCount;
    /**
     * Any positive value counts as true, so 1 and 2 both mean following, while User.isFollowing
     * needs exactly 1.
     */
    public boolean isFollowing() {
        return isFollowing > 0;
    }
    public boolean isFollowed() {
        return isFollowed > 0;
    }
}
