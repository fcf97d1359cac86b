/*
 * Holds the single user object returned by the personal home page request.
 */
package com.calvanix.photoeditor.model.ugc;

/**
 *
 * 个人中主页接口返回的数据结构
 */

public class UserHome {
    public User user;
}
