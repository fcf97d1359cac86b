/*
 * User profile response: id, names, avatar url, and the linked third-party accounts.
 */
package com.calvanix.photoeditor.model;

import java.util.List;

public class GetUserInfoResponse {

    public long user_id;

    public String screen_name;

    public String name;

    public String avartar_url;

    public List<ThirdPartyLoginUserInfo> connects;
}
