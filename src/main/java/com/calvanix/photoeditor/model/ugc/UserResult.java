/*
 * Response wrapper where Gson maps the JSON key "user" onto a User.
 */
package com.calvanix.photoeditor.model.ugc;

import com.google.gson.annotations.SerializedName;

public class UserResult{
    @SerializedName("user")
    public User user;
}
