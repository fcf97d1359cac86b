/*
 * One linked third-party account: platform, its user id and name, avatar, and expiry as both a
 * number and a string.
 */
package com.calvanix.photoeditor.model;

public class ThirdPartyLoginUserInfo {

    public String platform_uid;

    public String platform_screen_name;

    public String platform;

    public String user_id;

    public String profile_image_url;

    public long expire_in;

    public String expire_time;

}
